package com.LorbeRex.LorbeRex.Apicalls;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.LorbeRex.LorbeRex.utils.UtilFunctions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a body to a URL: execute(url, body). The listener gets the reply, or null when offline or
 * when the request fails.
 */
public class DownloadPostTask extends AsyncTask<String, Void, String> {
    private IAsyncTask listner;
    private Context con;
    private boolean isdialog;
    private Dialog progress;

    public DownloadPostTask(Context con, IAsyncTask listner, boolean isdialog) {
        this.listner = listner;
        this.con = con;
        this.isdialog = isdialog;
    }

    @Override
    protected void onPreExecute() {
        try {
            if (isdialog && con != null) {
                progress = UtilFunctions.getInstance().getLoader(con, true);
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if (con != null && !UtilFunctions.getInstance().isOnline(con, false))
            return null;
        String val = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
            try {
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = urlConnection.getOutputStream();
                out.write(params[1].getBytes("UTF-8"));
                out.close();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                bufferedReader.close();
                val = stringBuilder.toString();
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    @Override
    protected void onPostExecute(String response) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        try {
            if (listner != null)
                listner.onTaskCompleted(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        try {
            listner.cancelSwipe();
        } catch (Exception e) {
        }
    }
}
