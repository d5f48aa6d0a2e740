/*
 * Fetches a JSON array of TwitterEntity items from a URL on a background thread, can show a loader
 * dialog while it runs, and gives the parsed list to an IAsyncTask listener on the main thread.
 * When the URL's second-to-last path segment is "1", the raw response text is also stored in
 * shared preferences under "Category" plus the segment before it. On cancellation the dialog is
 * dismissed and the listener's cancelSwipe is called instead of onTaskCompleted.
 */
package com.LorbeRex.LorbeRex.Apicalls;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.LorbeRex.LorbeRex.entities.TwitterEntity;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class IntegratedCategoryTask extends AsyncTask<String, Void, ArrayList<TwitterEntity>> {
    private IAsyncTask listner;
    private Context con;
    private boolean isdialog;
    private Dialog progress;

    public IntegratedCategoryTask(Context con, IAsyncTask listner,boolean isdialog) {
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
    protected ArrayList<TwitterEntity> doInBackground(String... urls) {
        // Returns null without connecting when offline, and onPostExecute still passes that null
        // to the listener; a null context skips the online check.
        if (con!=null && !UtilFunctions.getInstance().isOnline(con,false))
            return null;
        ArrayList<TwitterEntity> val=null;
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // The raw text, newlines included, is kept so that the same string can be
                    // parsed and also cached.
                    stringBuilder.append(line).append("\n");
                }
                bufferedReader.close();
                Type collectiontype = new TypeToken<ArrayList<TwitterEntity>>() {
                }.getType();
                Gson jsonParser = new Gson();
                val=jsonParser.fromJson(stringBuilder.toString(), collectiontype);
                // Cache the first page of each category
                String[] cat=urls[0].split("/");
                if(cat[cat.length-2].equals("1"))
                    SharedPreferenceWriter.getInstance(con).writeStringValue("Category"+cat[cat.length-3],stringBuilder.toString());
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    @Override
    protected void onPostExecute(ArrayList<TwitterEntity> response) {
        try {
            listner.onTaskCompleted(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loader is dismissed only after the listener has run, and also when the listener
        // throws, because that exception is caught above.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        try{
            listner.cancelSwipe();
        }catch (Exception e){
        }
    }
}
