package com.kochava.tracker;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Kochava install-attribution tracker (an ad attribution service, not rebuilt):
 * it only records that the app started it, with which app id.
 */
public final class KochavaTracker {
    private KochavaTracker() {
    }

    public static void start(Context context, String appGuid) {
        Log.i("KochavaTracker", "started for " + appGuid + " in " + context.getPackageName());
    }
}
