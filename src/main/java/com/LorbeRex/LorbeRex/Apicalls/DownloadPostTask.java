package com.LorbeRex.LorbeRex.Apicalls;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * PostPageTask that POSTs a body: execute(url, body). Unlike a GET, a failed or offline POST still
 * reaches the listener, with null, so the caller can go on without the reply.
 */
public class DownloadPostTask extends PostPageTask {
    /**
     * The listener is kept here for onPostExecute, which passes on the null reply itself.
     */
    private IAsyncTask listner;

    public DownloadPostTask(Context con, IAsyncTask listner, boolean isdialog) {
        super(con, listner, isdialog);
        this.listner = listner;
    }

    @Override
    protected void sendBody(HttpURLConnection urlConnection, String... params) throws Exception {
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = urlConnection.getOutputStream();
        // params[0] is the URL and params[1] the body, which is sent as its UTF-8 bytes.
        out.write(params[1].getBytes("UTF-8"));
        out.close();
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            // Only a null reply is passed on here. Any other reply is left to
            // PostPageTask.onPostExecute.
            if (response == null && listner != null)
                listner.onTaskCompleted(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
