package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API (its host is the YouTube app, not on this device):
 * the base activity of screens that hold players.
 */
public class YouTubeBaseActivity extends Activity {
}
