package com.LorbeRex.LorbeRex.Apicalls;

import android.content.Context;

import com.LorbeRex.LorbeRex.utils.UtilFunctions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * PostPageTask that POSTs a body: execute(url, body). Unlike a GET, a failed or offline POST still
 * reaches the listener, with null, so the caller can go on without the reply.
 */
public class DownloadPostTask extends PostPageTask {
    private IAsyncTask listner;
    private Context con;

    public DownloadPostTask(Context con, IAsyncTask listner, boolean isdialog) {
        super(con, listner, isdialog);
        this.listner = listner;
        this.con = con;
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
        super.onPostExecute(response);
        try {
            if (response == null && listner != null)
                listner.onTaskCompleted(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
