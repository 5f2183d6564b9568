/*
 * Shows a settings screen with two check toggles, a choice between two landscape orientations and
 * a Facebook login button. The three preferences are read into fields once at creation and changed
 * in memory by clicks. They are written back to PreferenceData only when the user leaves through
 * back or the up arrow. The base class reports Facebook login state through onLoginStatusUpdate,
 * which picks one of three button layouts to show. updateSetting redraws every control from the
 * fields after each change.
 */
package com.peldatia.android.jikcam.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.StaticData;
import com.peldatia.android.jikcam.activity.ui.Animation;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;

public class SettingActivity extends SimpleFacebookActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    /**
     * These constants are also indexes into layoutFacebookBtn, so they must stay 0, 1 and 2 to fit
     * the array of size 3 built in matchingResources.
     */
    private static final int LOADING = 0, LOGIN = 1, LOGOUT = 2;
    private ImageView checkHanToEng, checkWifiOnly, imgLandLeft, imgLandRight;
    private FrameLayout layoutFacebook;
    private FrameLayout[] layoutFacebookBtn;
    /**
     * Starts at LOADING so the loading button shows until the base class first reports a login
     * state.
     */
    private int loginStatus = LOADING;

    private PreferenceData pref;

    /**
     * In-memory copies that clicks edit. They reach PreferenceData only in onBackPressed.
     */
    private boolean korToEng;
    private boolean wifiOnly;
    private int landscapeDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        // Views must be bound before super.onCreate, because the base onCreate can call
        // onLoginStatusUpdate synchronously, which runs updateSetting on these views and on
        // layoutFacebookBtn before preferences are loaded.
        matchingResources();
        super.onCreate(savedInstanceState);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.logo);
        pref = new PreferenceData(context);
        // Load first, then draw, so the first full redraw shows stored values rather than field
        // defaults.
        loadPreferences();
        updateSetting();
    }

    @Override
    public void onLoginStatusUpdate(boolean loginstatus) {
        if (loginstatus) {
            loginStatus = LOGIN;
        } else
            loginStatus = LOGOUT;
        updateSetting();
    }

    @Override
    public void onBackPressed() {
        // Choices are persisted only on this path, so leaving the screen without back or the up
        // arrow keeps the stored values unchanged.
        pref.setLandscapeDirection(landscapeDirection);
        pref.setKorToEng(korToEng);
        pref.setWifiPlayOnly(wifiOnly);
        FlurryAgent.logEvent("setting landscape : " + landscapeDirection);
        FlurryAgent.logEvent("setting korToEng : " + korToEng);
        FlurryAgent.logEvent("setting wifiOnly : " + wifiOnly);
        super.onBackPressed();
        // Runs after super.onBackPressed, which by default finishes the activity.
        Animation.run(this, Animation.SLIDE_RIGHT_TO_LEFT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed to onBackPressed so it also saves. Returning true marks every
        // item as handled, including ones not matched.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }


    private void matchingResources() {
        layoutFacebook = (FrameLayout) findViewById(R.id.layout_facebook_login);
        // Sized 3 and filled in status order, so updateSetting can index it directly with
        // loginStatus.
        layoutFacebookBtn = new FrameLayout[3];
        layoutFacebookBtn[LOADING] = (FrameLayout) layoutFacebook.findViewById(R.id.btn_facebook_loading);
        layoutFacebookBtn[LOGIN] = (FrameLayout) layoutFacebook.findViewById(R.id.btn_facebook_on);
        layoutFacebookBtn[LOGOUT] = (FrameLayout) layoutFacebook.findViewById(R.id.btn_facebook_off);

        checkHanToEng = (ImageView) findViewById(R.id.check_hantoeng);
        checkWifiOnly = (ImageView) findViewById(R.id.check_wifi_only);
        imgLandLeft = (ImageView) findViewById(R.id.img_land_l);
        imgLandRight = (ImageView) findViewById(R.id.img_land_r);

        checkHanToEng.setOnClickListener(this);
        checkWifiOnly.setOnClickListener(this);
        imgLandLeft.setOnClickListener(this);
        imgLandRight.setOnClickListener(this);
        // login_layout is looked up on the whole activity, not inside layoutFacebook. It drives
        // login or logout in onClick.
        findViewById(R.id.login_layout).setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // The Flurry session opens here and closes in onStop, bracketing the visible period.
        FlurryAgent.onStartSession(this, StaticData.FLURRY_KEY);
        FlurryAgent.onPageView();
        super.onStart();
    }


    private void loadPreferences() {
        korToEng = pref.isOnKorToEng();
        landscapeDirection = pref.getLandscapeDirection();
        wifiOnly = pref.isWifiPlayOnly();
    }

    private void updateSetting() {
        if (korToEng) {
            checkHanToEng.setImageResource(R.drawable.ic_check_on);
        } else {
            checkHanToEng.setImageResource(R.drawable.ic_check_off);
        }
        if (wifiOnly) {
            checkWifiOnly.setImageResource(R.drawable.ic_check_on);
        } else {
            checkWifiOnly.setImageResource(R.drawable.ic_check_off);
        }
        // Any value other than SCREEN_ORIENTATION_LANDSCAPE highlights the right image. For
        // example, SCREEN_ORIENTATION_REVERSE_LANDSCAPE, or a stored value that is neither,
        // selects ic_landscape2_p.
        if (landscapeDirection == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            imgLandLeft.setImageResource(R.drawable.ic_landscape1_p);
            imgLandRight.setImageResource(R.drawable.ic_landscape2_n);
        } else {
            imgLandLeft.setImageResource(R.drawable.ic_landscape1_n);
            imgLandRight.setImageResource(R.drawable.ic_landscape2_p);
        }

        // Hiding all three and then showing the one at loginStatus keeps exactly one button
        // visible.
        for (FrameLayout fl_facebook : layoutFacebookBtn)
            fl_facebook.setVisibility(View.GONE);
        layoutFacebookBtn[loginStatus].setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_layout:
                // An open active session means logged in, so the click logs out; otherwise it
                // starts login. The new state arrives later through the base class callback, not
                // here.
                if (!Session.getActiveSession().isClosed() && Session.getActiveSession().isOpened()) {
                    logout();
                } else {
                    FlurryAgent.logEvent("facebook login try");
                    login();
                }

                break;
            case R.id.check_hantoeng:
                // Flips the flag. The image changes through updateSetting at the end of onClick.
                if (korToEng) {
                    korToEng = false;
                } else {
                    korToEng = true;
                }
                break;
            case R.id.check_wifi_only:
                if (wifiOnly) {
                    wifiOnly = false;
                } else {
                    wifiOnly = true;
                }
                break;
            case R.id.img_land_l:
                landscapeDirection = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case R.id.img_land_r:
                landscapeDirection = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        // Runs after every click. For the login click it still shows the old state until
        // onLoginStatusUpdate fires.
        updateSetting();
    }
}
