package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API: a player in a YouTubePlayerView.
 */
public interface YouTubePlayer {
    /**
     * Only two of the real player's methods are declared here.
     */
    boolean isPlaying();

    void pause();
}
