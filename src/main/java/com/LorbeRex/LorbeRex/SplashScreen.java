/*
 * Runs at launch: it prepares cache and storage folders, starts tracking, then routes the user
 * into a post from a push payload or, after a short pause, into country selection or the main
 * screen. Routing waits for the first Mixpanel update or a 6 second timeout, whichever comes
 * first, and Experiment_Loaded records which one it was. The enter field makes enterApp run once
 * across those two triggers. When no Mixpanel instance is obtained, routing starts at once.
 */
package com.LorbeRex.LorbeRex;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.LorbeRex.LorbeRex.entities.BlogEntity;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.tracking.KochavaTracking;
import com.LorbeRex.LorbeRex.tracking.MixpanelTracking;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.OnMixpanelUpdatesReceivedListener;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONObject;

public class SplashScreen extends Activity {
    /**
     * Set by whichever trigger calls enterApp first; both triggers run on the main thread, so the
     * check and the set cannot interleave.
     */
    boolean enter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        createDirectories();
        UtilFunctions.getInstance().updateNotificationPreferences(SplashScreen.this);
        final MixpanelAPI mixpanel = initializeTracking();
        if (mixpanel != null) {
            mixpanel.getPeople().addOnMixpanelUpdatesReceivedListener(new OnMixpanelUpdatesReceivedListener() {

                @Override
                public void onMixpanelUpdatesReceived() {
                    // The work is posted to the main thread so it shares enter with the timeout
                    // runnable without a race.
                    SplashScreen.this.runOnUiThread(new Runnable() {

                        public void run() {
                            if (!enter) {
                                enter = true;
                                Log.e("mixpanel", "added");
                                // Only the first update joins an experiment and routes; later
                                // updates just log.
                                mixpanel.getPeople().joinExperimentIfAvailable();
                                SharedPreferenceWriter.getInstance(SplashScreen.this).writeBooleanValue("Experiment_Loaded", true);
                                enterApp();
                            } else {
                                Log.e("mixpanel", "found");
                            }
                        }
                    });
                }
            });
            // Fallback after 6 × 1000 ms = 6 seconds: if no update has routed yet, enterApp runs
            // with Experiment_Loaded false.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!enter) {
                        enter = true;
                        Log.e("mixpanel", "not added");
                        SharedPreferenceWriter.getInstance(SplashScreen.this).writeBooleanValue("Experiment_Loaded", false);
                        enterApp();
                    }
                }
            }, 6 * 1000);
        } else {
            // With no Mixpanel instance there is nothing to wait for, so routing starts
            // immediately.
            enter = true;
            SharedPreferenceWriter.getInstance(SplashScreen.this).writeBooleanValue("Experiment_Loaded", false);
            enterApp();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
    }

    /**
     * With a PUSH_RECEIVE_EVENT extra, opens IntegratedPostPageScreen for the pushed trend;
     * otherwise it waits one second and opens country selection or the main screen. Either way the
     * splash finishes itself.
     */
    private void enterApp() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("PUSH_RECEIVE_EVENT")) {
            try {
                // The extra must be JSON with a userdata object holding _id, TrendName and
                // ImageLink; a missing key throws to the outer catch.
                JSONObject userdata = new JSONObject(intent.getStringExtra("PUSH_RECEIVE_EVENT")).getJSONObject("userdata");
                Intent postIntent = new Intent(this, IntegratedPostPageScreen.class);
                postIntent.putExtra("id", userdata.getString("_id"));
                postIntent.putExtra("title", userdata.getString("TrendName"));
                postIntent.putExtra("TrendImage", userdata.getString("ImageLink"));
                postIntent.putExtra("type", "Twitter");
                try {

                    // Blog data is optional. It is read only when BlogType is true, then
                    // URL-decoded and parsed by Gson into a BlogEntity. Any failure here is
                    // swallowed so the post still opens without it.
                    if (userdata.has("BlogType") && userdata.getBoolean("BlogType") && userdata.has("BlogData") && userdata.get("BlogData") != null) {
                        String str = URLDecoder.decode(userdata.getString("BlogData"), "UTF-8");
                        Gson gson = new Gson();
                        BlogEntity entity = gson.fromJson(str, BlogEntity.class);
                        postIntent.putExtra("BlogData", entity);
                    }
                } catch (Exception e) {

                }
                postIntent.putExtra("goto", "main");
                startActivity(postIntent);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                // A payload that can't open its post routes the user as a plain start does
                intent.removeExtra("PUSH_RECEIVE_EVENT");
                enterApp();
            }

        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // launching the CountrySelectionScreen if not selected
                    String country = SharedPreferenceWriter.getInstance(getApplicationContext()).getString(
                            "CountryId", "");
                    // No stored country id sends the user to choose one; HiddenIntegratedScreen
                    // opens only once an id exists.
                    if (country.equals("")) {
                        startActivity(new Intent(SplashScreen.this, CountrySelectionScreen.class));
                    } else {
                        // Any stored id other than "5" is overwritten with id "2", code "usa" and
                        // name "USA". For example, a stored "3" becomes "2", while "5" is kept.
                        if (!country.equals("5")) {
                            SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue(
                                    "countrycode", "usa");
                            SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue(
                                    "CountryId", "2");
                            SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue(
                                    "selected_country", "USA");

                        }
                        // The sequence tweak defaults to false and is stored only when true, so an
                        // earlier stored true is never reset to false here.
                        boolean sequence = MixpanelAPI.booleanTweak("sequence", false).get();
                        if (sequence)
                            SharedPreferenceWriter.getInstance(SplashScreen.this).writeBooleanValue("sequence", sequence);
                        startActivity(new Intent(getApplicationContext(), HiddenIntegratedScreen.class));
                    }
                    // The events, the transition and the finish apply to both branches, so the
                    // splash closes whichever screen was opened.
                    UtilFunctions.getInstance().trackEvent(SplashScreen.this, "User Entered");
                    UtilFunctions.getInstance().addEvent(SplashScreen.this, "user launched the app", false, null);
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    SplashScreen.this.finish();
                }

            }, 1000);
        }
    }

    /**
     * Returns whatever Mixpanel instance was obtained before any exception, or null if
     * initMixpanel itself failed, which sends onCreate down the no-wait path.
     */
    private MixpanelAPI initializeTracking() {
        MixpanelAPI mixpanel = null;
        try {
            mixpanel = MixpanelTracking.getInstance().initMixpanel(this);
            MixpanelTracking.getInstance().sendEvents(this);
            KochavaTracking.getInstance().initKochava(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mixpanel;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs an app activation event with the app events logger each time the splash resumes.
        AppEventsLogger.activateApp(this);
    }

    /**
     * Alongside the background file work, runs startup steps on the main thread right away.
     * Resetting InBackground here keeps ProfileScreen's onResume from seeing a stale background
     * flag from a previous run.
     */
    private void createDirectories() {
        // File work runs off the main thread; listFiles may return null, leaving nothing to delete.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String cacheDirPath = getCacheDir().getAbsolutePath();
                    // File.delete removes a directory only when it is empty, so each of these
                    // category cache folders goes away only if nothing is left inside it.
                    if (new File(cacheDirPath + "/News").exists())
                        new File(cacheDirPath + "/News").delete();
                    if (new File(cacheDirPath + "/Entertainment").exists())
                        new File(cacheDirPath + "/Entertainment").delete();
                    if (new File(cacheDirPath + "/Sports").exists())
                        new File(cacheDirPath + "/Sports").delete();

                    if (new File(cacheDirPath + "/Business").exists())
                        new File(cacheDirPath + "/Business").delete();

                    if (new File(cacheDirPath + "/Fashion").exists())
                        new File(cacheDirPath + "/Fashion").delete();

                    // The external LorbeRex folder is created if missing. When it exists, its
                    // entries are deleted instead, and subfolders are removed only if empty.
                    if (!new File(Environment.getExternalStorageDirectory() + "/LorbeRex").exists())
                        new File(Environment.getExternalStorageDirectory() + "/LorbeRex").mkdir();
                    else {// clean up the files left in the folder
                        File[] files = new File(Environment.getExternalStorageDirectory() + "/LorbeRex/").listFiles();
                        for (File file : files != null ? files : new File[0]) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    if (!new File(cacheDirPath + "/Others").exists())
                        new File(cacheDirPath + "/Others").mkdir();

                    // sendData runs last on this worker thread, after the folder work is done.
                    UtilFunctions.getInstance().sendData(SplashScreen.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
        SharedPreferenceWriter.getInstance(SplashScreen.this).writeBooleanValue("InBackground", false);
        SharedPreferenceWriter.getInstance(SplashScreen.this).removeUnusedKeys();
        if (UtilFunctions.getInstance().isLocationEnabled(SplashScreen.this))
            UtilFunctions.getInstance().getCurrentLocation(SplashScreen.this);

        UtilFunctions.getInstance().sendAnalyticsData(SplashScreen.this);
        UtilFunctions.getInstance().changeSession(SplashScreen.this);
    }
}
