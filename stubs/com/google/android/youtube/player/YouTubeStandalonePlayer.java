package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube Android Player API: the intent that plays a video full screen. Here
 * it views the video's page, which the YouTube app or a browser opens.
 */
public final class YouTubeStandalonePlayer {
    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis,
            boolean autoplay, boolean lightboxMode) {
        // Ignores the key, start time, autoplay and lightbox, which the real player intent uses.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
