package com.LorbeRex.LorbeRex.tracking;

import android.content.Context;

import com.LorbeRex.LorbeRex.R;
import com.kochava.tracker.KochavaTracker;

/**
 * Starts the Kochava install-attribution tracker with the app's id (string resource
 * kochava_app_id).
 */
public class KochavaTracking {
	private static KochavaTracking singleton = new KochavaTracking();

	private KochavaTracking() {
	}

	public static KochavaTracking getInstance() {
		return singleton;
	}

	public void initKochava(Context context) {
		// The application context is passed, so the tracker is not handed an activity context.
		KochavaTracker.start(context.getApplicationContext(), context.getString(R.string.kochava_app_id));
	}
}
