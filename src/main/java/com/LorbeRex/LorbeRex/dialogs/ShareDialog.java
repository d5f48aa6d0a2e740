/*
 * Shows a share sheet that sends a text, and optionally a PNG file, to one of several fixed social
 * or messaging apps or to the system chooser, then records the share. The constructors set
 * shareText. For a link not already on bit.ly they start DownloadPostTask with a shortening
 * request, and the share rows stay inert behind a spinner until onTaskCompleted appends the
 * returned link and calls enableClicks. onClick builds an ACTION_SEND intent from the shared
 * fields, calls IncreaseShareCount after a launch that does not throw, and dismisses. onDismiss
 * cancels a shortening request that is still running.
 */
package com.LorbeRex.LorbeRex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.LorbeRex.LorbeRex.Apicalls.PostPageTask;
import com.LorbeRex.LorbeRex.Apicalls.DownloadPostTask;
import com.LorbeRex.LorbeRex.Apicalls.IAsyncTask;
import com.LorbeRex.LorbeRex.R;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.APIHelper;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;

import java.io.File;

import org.json.JSONObject;

public class ShareDialog extends Dialog implements IAsyncTask,View.OnClickListener,DialogInterface.OnDismissListener {
	/**
	 * Default message, left unchanged only by the no-argument constructor; IncreaseShareCount
	 * recognises it by its install.html ending and logs an app-share event instead of counting a
	 * post share.
	 */
	private String shareText="Download App via http://sharehub.example/install.html";
	/**
	 * Set to true by both post constructors; when true, each share branch attaches the file at
	 * path as EXTRA_STREAM and switches the MIME type to image/png.
	 */
	private boolean image=false;
	private String path;
	/**
	 * Link-shortening request, kept so onDismiss can cancel it while it runs; it stays null when
	 * the link needed no shortening.
	 */
	private DownloadPostTask task;
	/**
	 * Original link, stored only by the four-argument constructor so onTaskCompleted can append it
	 * when the service reports the link is already shortened.
	 */
	private String url;
	/**
	 * Post id; when non-null, each counted share also sends a share report for that post through
	 * PostPageTask.
	 */
	private String trendid;
	
    /**
     * Plain app share: there is no link to shorten, so the share rows are enabled at once and the
     * default text is what gets shared.
     */
    public ShareDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.share_post_dialog);
        findViewById(R.id.iv_close).setOnClickListener(this);
        enableClicks();
         show();
        
    }
    /**
     * Post share with an image: link is shared with the text, and the image file at path is
     * attached to every share.
     */
    public ShareDialog(Context context,String link, String desc,
			String path) {
      super(context, R.style.CustomDialog);
        setContentView(R.layout.share_post_dialog);
        this.image=true;
        this.path=path;
        String subject="";
        // Subject keeps at most 53 characters: a 52-character description is used whole, a
        // 60-character one is cut to its first 53, and a null description leaves an empty subject.
        if(desc!=null && desc.length()<53)
        	subject=desc;
        else if(desc!=null)
        	subject=desc.substring(0, 53);
        shareText=subject;
        // Registered before the task starts, so closing the dialog early reaches onDismiss and
        // cancels the request.
        setOnDismissListener(this);
        try
        {
        	
        	// A link already on bit.ly needs no shortening, so the text is completed and the
        	// buttons are enabled immediately; with a null link the contains call throws, the
        	// catch prints it, and only the close button is wired.
        	if(link.contains("bit.ly"))
        	{
        		 enableClicks();
        		 shareText=subject+" "+link+" via sharehub.example";
        	}
        	else
        	{
        			// shorten the link first; the share buttons are enabled once it returns
        			this.url=link;
        			 task=new DownloadPostTask(context,this, false);
					task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{APIHelper.getBitly(),link});
        	}
		
        }
        catch(Exception ex)
        {
      	  ex.printStackTrace();
        }
        // The close button is wired in every case, so the dialog can be closed while the link is
        // still being shortened.
        findViewById(R.id.iv_close).setOnClickListener(this);
        show();
	}
    
    /**
     * Same flow as the four-argument constructor, plus a post id that makes IncreaseShareCount
     * report each share for that post; this constructor does not store url.
     */
    public ShareDialog(Context context, String link, String desc,
			String postID, String path) {
    	 super(context, R.style.CustomDialog);
         setContentView(R.layout.share_post_dialog);
         this.image=true;
         
         if(postID!=null)
        	 this.trendid=postID;
 
         this.path=path;
         String subject="";
         if(desc!=null && desc.length()<53)
         	subject=desc;
         else if(desc!=null)
         	subject=desc.substring(0, 53);
         shareText=subject;
         setOnDismissListener(this);
         try
         {
         	
         	if(link.contains("bit.ly"))
         	{
         		 enableClicks();
         		 shareText=subject+" "+link+" via sharehub.example";
         	}
         	else
         	{
         		task=new DownloadPostTask(context,this, false);
					task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{APIHelper.getBitly(),link});
         	}
 		
         }
         catch(Exception ex)
         {
       	  ex.printStackTrace();
         }
         findViewById(R.id.iv_close).setOnClickListener(this);
         show();
	}
   
	/**
	 * Receives the shortening response as a JSON string. On an ALREADY_A_BITLY_LINK status it
	 * appends the original url; otherwise it appends data.url, so subject "Hi" becomes "Hi", the
	 * short link, then the via-suffix. A null or empty response, or any parse failure such as a
	 * missing key, falls through to the bottom, which appends only the suffix and still enables
	 * the buttons.
	 */
	@Override
	public void onTaskCompleted(Object data) {
		
		if (data != null && !((String)data).equals("")) {
			Log.e("data", "result "+data);
			JSONObject obj;
			try {
				obj = new JSONObject((String)data);
				if(obj.getString("status_txt")!=null && obj.getString("status_txt").equalsIgnoreCase("ALREADY_A_BITLY_LINK"))
				{
					shareText=shareText+" "+url+" via sharehub.example";
				}
				else
				{
					JSONObject objresult=obj.getJSONObject("data");
					 shareText=shareText+" "+objresult.getString("url")+" via sharehub.example";
				}
				 // Returning here keeps the fallback suffix below from being appended a second
				 // time.
				 enableClicks();
				 return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		enableClicks();
		shareText=shareText+"  via sharehub.example";
	}

	/**
	 * Required by IAsyncTask; this dialog has nothing to do on it.
	 */
	@Override
	public void cancelSwipe() {
		
	}
	/**
	 * Wires the five share rows and hides the spinner; until this runs, taps on the rows do
	 * nothing. It is called directly when no shortening is needed, or from onTaskCompleted.
	 */
	private void enableClicks()
	{
		
		findViewById(R.id.ll_tw).setOnClickListener(this);
		findViewById(R.id.ll_fb).setOnClickListener(this);
		findViewById(R.id.ll_wp).setOnClickListener(this);
		findViewById(R.id.ll_mail).setOnClickListener(this);
		   findViewById(R.id.ll_more).setOnClickListener(this);
		   findViewById(R.id.rl_spin).setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		 try
		 {
              // Each targeted branch builds ACTION_SEND with shareText for one fixed app package.
              // If that app is missing, startActivity throws, a toast is shown, the share is not
              // counted, and the dialog still closes.
              if(v.getId() == R.id.ll_tw){
                  Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                  sharingIntent.setType("text/plain");
                  sharingIntent.setPackage("com.twitter.android");
                 sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
               // With an image, the file at path is attached as a file URI and the type changes
               // from text/plain to image/png; a null path makes new File throw, and the outer
               // catch prints it without dismissing.
               if(image)
                  {
	               	File photoFile = new File(path);
	               	Uri photoURI = Uri.fromFile(photoFile);
	               	sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
	                  sharingIntent.setType("image/png");
                  }
                  try{
                  v.getContext().startActivity(sharingIntent);
                  IncreaseShareCount();
                  }catch(Exception ex)
                  {
                	  Toast.makeText(v.getContext(), "App is not installed", Toast.LENGTH_SHORT).show();  
                  }
                  dismiss();
            }
              else if(v.getId() == R.id.ll_fb){
                  Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                  sharingIntent.setType("text/plain");
                  sharingIntent.setPackage("com.facebook.katana");
                 sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                 if(image)
                 {
	               	File photoFile = new File(path);
	               	Uri photoURI = Uri.fromFile(photoFile);
	               	sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
	                  sharingIntent.setType("image/png");
                 }
                  try{
                  v.getContext().startActivity(sharingIntent);
                  IncreaseShareCount();
                  }catch(Exception ex)
                  {
                	  Toast.makeText(v.getContext(), "App is not installed", Toast.LENGTH_SHORT).show();  
                  }
                  dismiss();
            }
              else if(v.getId() == R.id.ll_wp){
            	  Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                  sharingIntent.setType("text/plain");
                  if(image)
                  {
                	  	File photoFile = new File(path);
		               	Uri photoURI = Uri.fromFile(photoFile);
		               	sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
                        sharingIntent.setType("image/png");
                  
                  }
                  sharingIntent.setPackage("com.whatsapp");
                 sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                  try{
                  v.getContext().startActivity(sharingIntent);
                  IncreaseShareCount();
                  }catch(Exception ex)
                  {
                	  Toast.makeText(v.getContext(), "App is not installed", Toast.LENGTH_SHORT).show();  
                  }
                  dismiss();
            }
             else if(v.getId() == R.id.ll_mail){
            	 Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                 sharingIntent.setType("text/plain");
                 sharingIntent.setPackage("com.google.android.gm");
                 sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                 if(image)
                 {
	               	File photoFile = new File(path);
	               	Uri photoURI = Uri.fromFile(photoFile);
	               	sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
	                  sharingIntent.setType("image/png");
                 }
                 try{
                 v.getContext().startActivity(sharingIntent);
                 IncreaseShareCount();
                 }catch(Exception ex)
                 {
               	  Toast.makeText(v.getContext(), "App is not installed", Toast.LENGTH_SHORT).show();  
                 }
                 dismiss();
            }
             else if(v.getId() == R.id.ll_more){
            	
                 // Untargeted share through the system chooser. It has no inner catch, so a launch
                 // failure goes to the outer catch, and the dialog stays open without counting the
                 // share.
                 Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                 sharingIntent.setType("text/plain");
                 sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                 if(image)
                 {
	               	File photoFile = new File(path);
	               	Uri photoURI = Uri.fromFile(photoFile);
	               	sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
	                  sharingIntent.setType("image/png");
                 }
                 v.getContext().startActivity(Intent.createChooser(sharingIntent,"Share Via"));
                 IncreaseShareCount();
                 dismiss();
            }
             else if(v.getId() == R.id.iv_close)
            	 dismiss();
		 }catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
	}
	/**
	 * Records one launched share. A text still ending in install.html means the default app text
	 * was shared, so an app-share analytics event is logged; any post text instead bumps the
	 * stored ShareCount, so 4 becomes 5 through the prefix increment.
	 */
	public void IncreaseShareCount()
	  {
		  if(shareText!=null && !shareText.endsWith("install.html"))
		 {
		  int count=SharedPreferenceWriter.getInstance(getContext()).getInt("ShareCount");
		  SharedPreferenceWriter.getInstance(getContext()).writeIntValue("ShareCount", ++count);
		 }
		  else
		 {
			  UtilFunctions.getInstance().trackEvent(getContext(),"user shared app");
				UtilFunctions.getInstance().addEvent(getContext(),"user shared app", false, null);
				
		 }
		 
		  // Only the five-argument constructor can set trendid; the report runs on the thread pool
		  // and its result is not used here.
		  if(trendid!=null)
		  {
			  PostPageTask task=new PostPageTask(null, null,false);
			  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, APIHelper.shareTrendCount(trendid));
		  }
	  }
	/**
	 * Cancels the shortening request if it is still running, with interruption allowed, so it is
	 * not left working for a closed dialog.
	 */
	@Override
	public void onDismiss(DialogInterface arg0) {
		if(task!=null && task.getStatus()==android.os.AsyncTask.Status.RUNNING)
			task.cancel(true);
		
	}
}
