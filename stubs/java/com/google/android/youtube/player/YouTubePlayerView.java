// Stand-in for the YouTube Android Player API: a renderer that plays nothing; its player reports the player events.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    /** How long each video "plays" on the main looper's clock. */
    public static final long PLAY_TIME_MS = 3000;

    private LocalPlayer player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (player == null) {
            player = new LocalPlayer();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // the player is released with its view
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDetachedFromWindow();
    }
}
