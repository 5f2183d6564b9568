/*
 * Shows a title-less screen with two buttons, both of which close it. The btn_never button first
 * records through PreferenceData.wifiAlertSeen, while btn_close leaves preferences unchanged. A
 * Flurry session brackets onStart and onStop.
 */
package com.peldatia.android.jikcam.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.StaticData;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.flurry.android.FlurryAgent;

public class WifiWarnActivity extends Activity implements View.OnClickListener {
    private Button btnNever, btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi_warn);
        btnNever = (Button) findViewById(R.id.btn_never);
        btnClose = (Button) findViewById(R.id.btn_close);
        btnNever.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // setFinishOnTouchOutside only exists from Honeycomb, hence the version check. With false,
        // touches outside the window do not close it, leaving the buttons as the way out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
    }

    @Override
    protected void onStart() {
        FlurryAgent.onStartSession(this, StaticData.FLURRY_KEY);
        FlurryAgent.onPageView();
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Any click other than btn_never just finishes without saving anything.
        if (v.equals(btnNever)) {
            PreferenceData pref = new PreferenceData(getApplicationContext());
            pref.wifiAlertSeen();
        }
        finish();
    }
}
