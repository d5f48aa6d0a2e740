/*
 * Runs a request for a URL on a background thread and returns the whole response body as one
 * string to an IAsyncTask listener, optionally behind a loader dialog. Subclasses can override
 * sendBody to write a request body before the response is read; here it writes nothing. A null
 * result, from being offline or from a failed request, never reaches the listener.
 */
package com.LorbeRex.LorbeRex.Apicalls;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.LorbeRex.LorbeRex.utils.UtilFunctions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostPageTask extends AsyncTask<String, Void, String>{
    private IAsyncTask listner;
    private Context con;
    private boolean isdialog;
    private Dialog progress;

    public PostPageTask(Context con, IAsyncTask listner,boolean isdialog) {
        this.listner=listner;
        this.con=con;
        this.isdialog=isdialog;
    }

    @Override
    protected void onPreExecute() {
        try {
            if (isdialog && con != null) {
                progress= UtilFunctions.getInstance().getLoader(con, true);
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        if (con!=null && !UtilFunctions.getInstance().isOnline(con,false))
            return null;
        String val=null;
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                // Must come before getInputStream, because reading the response sends the request
                // and nothing can be written to the connection after that.
                sendBody(urlConnection, urls);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                bufferedReader.close();
                val=stringBuilder.toString();
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * A GET sends no body; DownloadPostTask POSTs one here.
     */
    protected void sendBody(HttpURLConnection urlConnection, String... params) throws Exception {
    }

    @Override
    protected void onPostExecute(final String response) {
        try {
            // Unlike IntegratedCategoryTask, a null response skips the callback entirely, so on
            // failure the listener hears nothing.
            if(response!=null)
            listner.onTaskCompleted(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progress != null && progress.isShowing()) {
            // Dismissal is deferred by 100 ms through a Handler bound to the main thread's looper,
            // where onPostExecute runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                }
            },100);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation dismisses the loader at once and notifies the listener through cancelSwipe;
        // anything cancelSwipe throws is ignored.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        try{
            listner.cancelSwipe();
        }catch (Exception e){
        }
    }
}
