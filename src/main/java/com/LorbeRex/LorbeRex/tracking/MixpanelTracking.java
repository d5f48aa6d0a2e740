package com.LorbeRex.LorbeRex.tracking;

import android.content.Context;

import com.LorbeRex.LorbeRex.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * The Mixpanel project of the app; its token is the string resource mixpanel_token.
 */
public class MixpanelTracking {
	private static MixpanelTracking singleton = new MixpanelTracking();

	private MixpanelTracking() {
	}

	public static MixpanelTracking getInstance() {
		return singleton;
	}

	public MixpanelAPI initMixpanel(Context context) {
		// MixpanelAPI.getInstance gives the shared instance for this token, so calling this for
		// every event does not build a new one.
		return MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
	}

	/**
	 * Identifies this user for people updates (the experiments SplashScreen waits for) and sends
	 * the events tracked so far.
	 */
	public void sendEvents(Context context) {
		MixpanelAPI mixpanel = initMixpanel(context);
		// People updates are tied to the same distinct id as the tracked events.
		mixpanel.getPeople().identify(mixpanel.getDistinctId());
		mixpanel.flush();
	}
}
