/*
 * Keeps one shared instance that starts DownloadFileFromURL tasks on the AsyncTask thread pool
 * executor and tracks them in a static list, which each call prunes of finished tasks.
 */
package com.LorbeRex.LorbeRex.Apicalls;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

public class FileDownloadSync {
	private static FileDownloadSync singleton = new FileDownloadSync();
	private static ArrayList<DownloadFileFromURL> filetasks;
	/* A private Constructor prevents any other
	 * class from instantiating.
	 */
	private FileDownloadSync() { }

	/* Static 'instance' method */
	public static FileDownloadSync getInstance( ) {
		return singleton;
	}

	/**
	 * Each call first drops every tracked task whose status is FINISHED, then starts and records
	 * the new one, so the list holds only pending or running tasks plus the newest.
	 */
	public DownloadFileFromURL downloadfile(Context act,String str){
		if(filetasks==null)
			filetasks=new ArrayList<>();
		Iterator<DownloadFileFromURL> iterator = filetasks.iterator();
		while (iterator.hasNext()) {
			DownloadFileFromURL tasks = iterator.next();
			if(tasks!=null && tasks.getStatus()== AsyncTask.Status.FINISHED)
				iterator.remove();
		}
		DownloadFileFromURL newtask=new DownloadFileFromURL(act);
		newtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,str);
		filetasks.add(newtask);
		return newtask;
	}
}
