package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API: why a YouTube view could not start.
 */
public enum YouTubeInitializationResult {
    /**
     * Only two of the real enum's values are defined here.
     */
    SUCCESS, SERVICE_MISSING
}
