/*
 * Plays a list of YouTube videos handed over in intent extras, which are three parallel arrays of
 * video ids, jikcam ids and orientations, and rotates the screen to suit each video. onCreate
 * reads the extras and decides repeat and shuffle from the favorites flags and saved preferences.
 * It then shuffles the arrays in step, requests the first track's orientation and starts player
 * initialization, after which onInitializationSuccess loads the list. The playlist listener moves
 * currentTrack and re-applies orientation, while onLoaded maps the loaded video back to its jikcam
 * id so onVideoStarted can report the view. On newer platforms a polling thread hides the
 * navigation bar again through a main-thread handler; onPause stops it and onResume starts a
 * replacement.
 */
package com.peldatia.android.jikcam.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.peldatia.android.jikcam.Cons;
import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.StaticData;
import com.peldatia.android.jikcam.activity.ui.Animation;
import com.peldatia.android.jikcam.client.JikCamClient;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.peldatia.android.jikcam.db.SeenDBHandler;
import com.flurry.android.FlurryAgent;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens both for player initialization and for player state changes, and also holds a separate
 * playlist listener.
 */
public class PlayerViewActivity extends YouTubeFailureRecoveryActivity implements YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.OnInitializedListener {

    private static final String TAG = "PlayerViewActivity";

    /*GUI*/
    private YouTubePlayerView youTubeView;
    /**
     * Set in onInitializationSuccess and dropped to null by onError after a service disconnection.
     */
    private YouTubePlayer mPlayer;
    private View rootView;

    private Context context;
    private PreferenceData pref;
    private JikCamClient client;
    private SeenDBHandler seenDBHandler;

    /**
     * This list and the next two arrays are indexed by the same track position, and makeList swaps
     * all three together so they stay aligned.
     */
    private ArrayList<String> mPlayList;
    private long[] mJikCamList;
    private int[] mJikCamOrientation;
    /**
     * Taken before the repeat copy is appended, so it counts only the original videos: three ids
     * with repeat on give a four-entry play list but listSize 3.
     */
    private int listSize;
    
    private boolean mRepeatState = false;
    private boolean mShuffleState = false;
    /**
     * -1 means the loaded video has no known jikcam id, and onVideoStarted then skips the server
     * and database calls.
     */
    private long currentJikCamId = -1L;
    /**
     * Index of the playing track into the orientation array, reset to 0 by makeList.
     */
    private int currentTrack = 0;
    private int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private int landscapeDirection;
    
    /**
     * These two flags come from the intent, choose repeat and shuffle, and decide whether the end
     * of a video closes the screen.
     */
    private boolean fromFav = false;
    private boolean favOne = false;
    /**
     * Loop condition of the soft-key thread, cleared by onPause and set again by onResume.
     */
    private boolean threadRun = true;

    private Thread softKeyCheckThread;
    /**
     * Kept so onResume can start a fresh thread running the same loop.
     */
    private Runnable softKeyCheck;
    
    
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /*** set Content View ***/
        setContentView(R.layout.activity_player_view);
        context = this;
        
        rootView = getWindow().getDecorView();
        
        /*** get intent extra info ***/
        mPlayList = getIntent().getStringArrayListExtra(StaticData.VIDEO_ID);
        mJikCamList = getIntent().getLongArrayExtra(StaticData.JIKCAM_ID);
        mJikCamOrientation = getIntent().getIntArrayExtra(StaticData.ORIENTATION);
        fromFav = getIntent().getBooleanExtra(StaticData.FROM_FAV, false);
        favOne = getIntent().getBooleanExtra(StaticData.FAV_ONE, false);
        
        listSize = mPlayList.size();
        
        // With no videos the player is never created and the activity closes at once.
        if(listSize == 0) {
            Toast.makeText(context, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            finish();       
        } else {
            pref = new PreferenceData(context);
            landscapeDirection = pref.getLandscapeDirection();
            seenDBHandler = new SeenDBHandler(context);
            // pref must exist first, and this must run before makeList because makeList reads
            // mShuffleState.
            loadRepeatShuffle(fromFav);
            makeList();
            
            // to work repeat infinite
            if(mRepeatState && listSize > 1) {
                mPlayList.add(mPlayList.get(0));
            }
            
            // set screen orientation
            setOrientation(mJikCamOrientation[currentTrack]);

            Log.d(TAG, "onCreate !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

            client = new JikCamClient(context);
        
            youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
            // Initialization completes asynchronously through onInitializationSuccess.
            youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
            
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                threadRun = true;
                // hides the soft keys again once they have been shown for a while
                softKeyCheckThread = new Thread(softKeyCheck = new Runnable() {
                    @Override
                    public void run() {
                        // Zero means the bar has not yet been seen visible during this timing
                        // round.
                        long uiShowTime = 0;
                        // A thread that onPause interrupted stops even if threadRun is true again.
                        while(threadRun && !Thread.currentThread().isInterrupted()) {
                            // SYSTEM_UI_FLAG_VISIBLE is 0, so this matches only when no visibility
                            // flags are set.
                            if(rootView.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
                                if(uiShowTime == 0) {
                                    uiShowTime = System.currentTimeMillis();
                                } 
                                else {
                                    // Polling every 500 ms means the bar is hidden about 2.5 to 3
                                    // seconds after it is first seen visible.
                                    if(System.currentTimeMillis() - uiShowTime > 2500) {
                                        // The view must be changed on the main thread, so the
                                        // request goes through the handler.
                                        systemUIHandler.sendEmptyMessage(0);
                                        uiShowTime = 0;
                                    }
                                }
                            }
                            SystemClock.sleep(500);
                        }
                    }
                });
                softKeyCheckThread.start();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Takes a jikcam's orientation. Landscape maps to the saved landscape direction; anything else
     * requests portrait.
     */
    private void setOrientation(int orientation) {
        if(orientation == StaticData.ORIENTATION_LAND) {
            currentOrientation = landscapeDirection;
        }
        else {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        Log.d(TAG, "current Orientation : " + currentOrientation);
        FlurryAgent.logEvent("orientation : " + orientation);

        setRequestedOrientation(currentOrientation);
    }

    @Override
    protected void onStart() {
        FlurryAgent.onStartSession(this, StaticData.FLURRY_KEY);
        FlurryAgent.onPageView();

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        threadRun = true;
        // onPause dropped the soft-key thread; a new one takes over
        if(softKeyCheckThread == null && softKeyCheck != null) {
            softKeyCheckThread = new Thread(softKeyCheck);
            softKeyCheckThread.start();
        }
    }

    @Override
    protected void onPause() {
        // Clearing the flag and interrupting both stop the loop, and nulling the field lets
        // onResume create a new thread.
        if(softKeyCheckThread != null) {
            threadRun = false;
            softKeyCheckThread.interrupt();
            softKeyCheckThread = null;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed has started finishing, so the slide applies to the exit.
        Animation.run(this, Animation.SLIDE_RIGHT_TO_LEFT);
    }

    /**
     * Outside favorites both modes are off. A single favorite repeats only when favOne is false
     * and the repeat preference is on, and never shuffles; several favorites take both
     * preferences.
     */
    private void loadRepeatShuffle(boolean fromFav) {
        if(!fromFav) {
            mRepeatState = false;
            mShuffleState = false;
        }
        else if(listSize == 1) {
            if(favOne) {
                mRepeatState = false;
            } 
            else {
                mRepeatState = pref.isRepeatAllOn();
            }
            mShuffleState = false;
        }
        else {
            mRepeatState = pref.isRepeatAllOn();
            mShuffleState = pref.isShuffleOn();
        }
        
        Log.d(TAG, "repeat : " + mRepeatState);
        Log.d(TAG, "shuffle : " + mShuffleState);
    }
    
    /**
     * Shuffles the first listSize entries in place by swapping each position i with a random index
     * from 0 to listSize-1, keeping all three arrays aligned, then resets currentTrack.
     */
    private void makeList() {
        Log.d(TAG, "prevList ( " + mShuffleState + " : ");
        for(int i = 0; i < listSize; i++){
            Log.d(TAG, i + " : " + mPlayList.get(i));
        }
        if(mShuffleState) {
            int tmpIndex;
            int tmp;
            // Read before shuffling so the track that ended the previous round can be kept out of
            // first place.
            String lastVideoId = mPlayList.get(listSize-1);
            for(int i = 0; i < listSize; i++) {
                tmpIndex = (int)(Math.random() * listSize);
                Log.d(TAG, "swap " + i + " - " + tmpIndex);
                Collections.swap(mPlayList, i, tmpIndex);
                tmp = mJikCamOrientation[i];
                mJikCamOrientation[i] = mJikCamOrientation[tmpIndex];
                mJikCamOrientation[tmpIndex] = tmp;
                swapJikCamId(i, tmpIndex);
            }
            // avoid playing the previous last video again first
            if(listSize > 2 && TextUtils.equals(lastVideoId, mPlayList.get(0))) {
                tmpIndex = (int)(Math.random() * listSize - 1) + 1;
                Collections.swap(mPlayList, 0, tmpIndex);
                tmp = mJikCamOrientation[0];
                mJikCamOrientation[0] = mJikCamOrientation[tmpIndex];
                mJikCamOrientation[tmpIndex] = tmp;
                swapJikCamId(0, tmpIndex);
            }

            Log.d(TAG, "rand List : ");
            for(int i = 0; i < listSize; i++){
                Log.d(TAG, i + " : " + mPlayList.get(i));
            }
        }
        currentTrack = 0;
    }

    // keep the JikCam ids in the same order as the shuffled play list
    private void swapJikCamId(int first, int second) {
        // The id array may be null or shorter than the play list; those ids are then left
        // unswapped.
        if(mJikCamList != null && first < mJikCamList.length && second < mJikCamList.length) {
            long tmpId = mJikCamList[first];
            mJikCamList[first] = mJikCamList[second];
            mJikCamList[second] = tmpId;
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A null player gets the same error toast and exit as an empty list.
        if (player == null) {
            Toast.makeText(context, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            finish();
        } 
        else {
            // set myPlayer
            mPlayer = player;

            // set PlayerStyle
            mPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

            // set Listener
            mPlayer.setPlaylistEventListener(mPlayListListener);
            mPlayer.setPlayerStateChangeListener(this);
            
            // On a restore the player keeps its own queue, so the list is not loaded again.
            if (!wasRestored) {
                mPlayer.loadVideos(mPlayList);
            }
        }
    }

    /*** Player Listener ***/
    private YouTubePlayer.PlaylistEventListener mPlayListListener = new YouTubePlayer.PlaylistEventListener() {

        @Override
        public void onPrevious() {
            Log.d(TAG, "onPrevious");
            // Clamped so that going back from the first track does not index below zero.
            currentTrack--;
            if(currentTrack < 0) currentTrack = 0;
            setOrientation(mJikCamOrientation[currentTrack]);
        }

        @Override
        public void onPlaylistEnded() {
            Log.d(TAG, "onPlayListEnded");
            // With repeat on the list is reshuffled and reloaded; otherwise the screen closes.
            if(mRepeatState) {
                makeList();
                if(mPlayer != null) {
                    mPlayer.loadVideos(mPlayList);                
                }
            }
            else {
                onBackPressed();
            }
            // Runs in both branches; with repeat, makeList has reset currentTrack to 0, so the new
            // first track's orientation applies.
            setOrientation(mJikCamOrientation[currentTrack]);
        }

        @Override
        public void onNext() {
            Log.d(TAG, "onNext");
            currentTrack++;
            // With repeat on, reaching listSize means the appended copy of the first video has
            // come up, so playback pauses and is handled as the end of the list.
            if(currentTrack >= listSize) {
                mPlayer.pause();
                onPlaylistEnded();
            }
            else {
                setOrientation(mJikCamOrientation[currentTrack]);
            }
        }
    };


    @Override
    public void onVideoStarted() {
        // call API
        if(currentJikCamId != -1L) {
            client.postView(currentJikCamId);
            seenDBHandler.seeJikCam(currentJikCamId);
        }
        Map<String, String> runMap = new HashMap<String, String>();
        // The analytics event is logged even when the id is -1.
        runMap.put("ID", Long.toString(currentJikCamId));
        FlurryAgent.logEvent("play jikcam", runMap);

        Cons.log("str onVideoStarted : " + currentJikCamId);
    }

    @Override
    public void onVideoEnded() {
        Cons.log("str onVideoEnded");

        FlurryAgent.logEvent("end jikcam");
        // Non-favorite or single-favorite playback closes after one video.
        if(!fromFav || favOne) {
            onBackPressed();
        }
    }

    @Override
    public void onLoading() {
        Cons.log("str onLoading");

    }

    @Override
    public void onLoaded(String videoId) {
        // indexOf finds the first match, so the appended repeat copy resolves to index 0 and its
        // correct id.
        int index = mPlayList.indexOf(videoId);
        Cons.log("str onLoaded : " + index);
        
        if(mJikCamList != null && mJikCamList.length > index) {
            currentJikCamId = mJikCamList[index];
        }
        else {
            currentJikCamId = -1L;
        }
        // Each loaded video starts playing immediately.
        mPlayer.play();

    }

    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {
        Cons.log("str onError : " + reason);

        FlurryAgent.onError("Error crash youtube", Long.toString(currentJikCamId), PlayerViewActivity.class.getSimpleName());

        // Only a service disconnection drops the player reference; onPlaylistEnded checks for null
        // before reloading.
        if (reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
            mPlayer = null;
        }
    }

    @Override
    public void onAdStarted() {
        Cons.log("str onAdStarted");

    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // Gives the base recovery activity the view to re-initialize.
        return youTubeView;
    }

    /**
     * Created as a field initializer on the main thread, so its messages run there and can touch
     * the decor view.
     */
    private Handler systemUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    };
}
