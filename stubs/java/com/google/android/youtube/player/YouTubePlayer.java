// Stand-in for the YouTube Android Player API: the player interface and its listeners.
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaylistEventListener {
        void onPrevious();

        void onNext();

        void onPlaylistEnded();
    }

    /**
     * Each of these enums holds one value here, whereas the real API defines more player styles
     * and error reasons.
     */
    enum PlayerStyle { DEFAULT }

    enum ErrorReason { UNEXPECTED_SERVICE_DISCONNECTION }

    void setPlayerStyle(PlayerStyle style);

    void setPlaylistEventListener(PlaylistEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void loadVideos(List<String> videoIds);

    void play();

    void pause();
}
