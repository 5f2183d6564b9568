// Stand-in for the YouTube Android Player API: the player. It shows nothing; it plays the loaded list
// on the main looper's clock (YouTubePlayerView.PLAY_TIME_MS per video) and reports the player events.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class LocalPlayer implements YouTubePlayer {

    private static final String TAG = "YouTubePlayer";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener stateListener;
    private PlaylistEventListener playlistListener;
    private List<String> videos = new ArrayList<String>();
    private int index;
    private boolean loaded;
    // bumped by loadVideos and release, so steps of an older list stop
    private int loadCount;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            ended();
        }
    };

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        Log.d(TAG, "style : " + style);
    }

    @Override
    public void setPlaylistEventListener(PlaylistEventListener listener) {
        playlistListener = listener;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void loadVideos(List<String> videoIds) {
        // The real player's loadVideos also starts playback; here the list is only loaded, and
        // nothing plays until play() is called.
        release();
        videos = new ArrayList<String>(videoIds);
        index = 0;
        load();
    }

    @Override
    public void play() {
        if (!loaded) {
            return;
        }
        handler.removeCallbacks(endRunnable);
        final int count = loadCount;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (count == loadCount && stateListener != null) {
                    stateListener.onVideoStarted();
                }
            }
        });
        handler.postDelayed(endRunnable, YouTubePlayerView.PLAY_TIME_MS);
    }

    @Override
    public void pause() {
        // Pausing only drops the pending end, so a later play() waits the full PLAY_TIME_MS again,
        // whereas the real player resumes from the paused position.
        handler.removeCallbacks(endRunnable);
    }

    void release() {
        handler.removeCallbacksAndMessages(null);
        loadCount++;
        loaded = false;
    }

    private void load() {
        loaded = false;
        if (index >= videos.size()) {
            return;
        }
        final int count = loadCount;
        final String videoId = videos.get(index);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (count != loadCount) {
                    return;
                }
                loaded = true;
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(videoId);
                }
            }
        });
    }

    private void ended() {
        int count = loadCount;
        if (stateListener != null) {
            stateListener.onVideoEnded();
        }
        if (count != loadCount) {
            return;
        }
        if (index + 1 < videos.size()) {
            index++;
            if (playlistListener != null) {
                playlistListener.onNext();
            }
            // the listener may have loaded another list meanwhile
            if (count == loadCount) {
                load();
            }
        } else if (playlistListener != null) {
            playlistListener.onPlaylistEnded();
        }
    }
}
