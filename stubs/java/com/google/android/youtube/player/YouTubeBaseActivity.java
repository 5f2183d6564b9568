// Stand-in for the YouTube Android Player API: the base activity a player view lives in.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
