/*
 * Runs as an AsyncTask whose one argument is the video URL, and returns the cached file's absolute
 * path or null. The cache name depends only on the URL, so a second request for a URL already
 * saved returns at once without touching the network.
 */
package com.LorbeRex.LorbeRex.Apicalls;

import android.content.Context;
import android.os.AsyncTask;

import com.LorbeRex.LorbeRex.utils.UtilFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a video to cache/Others/<md5 of its URL>.mp4, where IntegratedPostAdapter looks for it
 * before streaming. The file is written under a temporary name and renamed when complete, so a
 * half-written download is never played.
 */
public class DownloadFileFromURL extends AsyncTask<String, Void, String> {
    /**
     * Subfolder Others of the app cache; it is created on the first download, not in the
     * constructor.
     */
    private File folder;

    public DownloadFileFromURL(Context context) {
        folder = new File(context.getCacheDir(), "Others");
    }

    @Override
    protected String doInBackground(String... urls) {
        File target = new File(folder, UtilFunctions.getInstance().md5(urls[0]) + ".mp4");
        if (target.exists())
            return target.getAbsolutePath();
        // The thread id in the temporary name keeps two downloads of one URL on different pool
        // threads from writing into the same partial file.
        File temp = new File(folder, target.getName() + ".part" + Thread.currentThread().getId());
        try {
            folder.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // A connect or a read pause longer than 30000 ms throws, which ends in the catch and a
            // null result.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            try {
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
            } finally {
                // Disconnects whether the copy finishes or throws.
                connection.disconnect();
            }
            // If the rename fails, control falls through to delete the temporary file and return
            // null.
            if (temp.renameTo(target))
                return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception or a failed rename; removes whatever partial file was
        // written.
        temp.delete();
        return null;
    }
}
