package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API: loads a video's thumbnail into a
 * YouTubeThumbnailView.
 */
public interface YouTubeThumbnailLoader {
    void setVideo(String videoId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    enum ErrorReason {
        /**
         * The real enum has more reasons than this one.
         */
        NETWORK_ERROR
    }
}
