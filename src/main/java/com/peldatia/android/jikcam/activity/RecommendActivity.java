/*
 * Shows a dialog-style screen that asks the user either to review the app in the store or, once a
 * review is recorded, to recommend it to others. For a recommendation it checks a fixed list of
 * messaging and social packages, builds a targeted text share for each installed one, and offers
 * them next to an SMS option in one chooser. If none is installed it falls back to a plain share
 * chooser. Each button records its outcome in PreferenceData and then closes the screen.
 */
package com.peldatia.android.jikcam.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.StaticData;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RecommendActivity";

    private Context context;
    private Button btnRecommend;
    private Button btnReview;
    private Button btnCancel;
    private TextView textMention;

    private PreferenceData pref;
    private List<PackageInfo> mPackageList;
    /**
     * Candidate share targets, filled by the instance initializer before onCreate runs;
     * getSharePossibleApplications keeps the installed ones in this order.
     */
    private List<String> mShareableList = new ArrayList<String>();

    {
        mShareableList.add("com.kakao.talk");
        mShareableList.add("jp.naver.line.android");
        mShareableList.add("com.nhn.android.band");
        mShareableList.add("com.nhn.android.navercafe");
        mShareableList.add("com.facebook.katana");
        mShareableList.add("com.twitter.android");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recommend);

        context = this;
        // Must come after context is set, because the lookup uses context's package manager.
        mPackageList = getSharePossibleApplications();
        textMention = (TextView) findViewById(R.id.text_mention);
        btnRecommend = (Button) findViewById(R.id.btn_recommend);
        btnReview = (Button) findViewById(R.id.btn_review);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        btnRecommend.setOnClickListener(this);
        btnReview.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        pref = new PreferenceData(getApplicationContext());

        // The stored review flag picks which of the two buttons and which message are shown.
        boolean reviewed = pref.isReviewed();

        if (reviewed) {
            btnReview.setVisibility(View.GONE);
            btnRecommend.setVisibility(View.VISIBLE);

            textMention.setText(getString(R.string.msg_recommend));
        } else {
            btnReview.setVisibility(View.VISIBLE);
            btnRecommend.setVisibility(View.GONE);

            textMention.setText(getString(R.string.msg_review));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Taps outside the window do not close it, so the user must choose a button or press
            // back.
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
    public void onBackPressed() {
        // Only shows the toast; super.onBackPressed does the finishing.
        closeActivity();

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recommend:
                // The share text is the message plus a store link built from this app's package
                // name.
                String recommendString = getString(R.string.msg_toast_recommend_text) + "\n" +
                        "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                if (mPackageList.size() != 0) {
                    List<Intent> shareIntent = new ArrayList<Intent>();
                    Intent tmpIntent;
                    for (PackageInfo info : mPackageList) {
                        tmpIntent = new Intent();
                        tmpIntent.setAction(Intent.ACTION_SEND);
                        tmpIntent.setType("text/plain");
                        tmpIntent.putExtra(Intent.EXTRA_TEXT, recommendString);
                        tmpIntent.setPackage(info.packageName);

                        shareIntent.add(tmpIntent);
                    }
                    if (shareIntent.size() != 0) {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setData(Uri.parse("sms:"));
                        smsIntent.putExtra("sms_body", recommendString); 
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        shareIntent.add(smsIntent);
                        // The SMS intent is taken from the end of the list to serve as the
                        // chooser's main intent. The per-app intents become EXTRA_INITIAL_INTENTS,
                        // shown as extra choices: with two apps installed the chooser offers those
                        // two plus the SMS targets.
                        Intent chooserIntent = Intent.createChooser(shareIntent.remove(shareIntent.size() - 1), getString(R.string.title_recommend_chooser));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntent.toArray(new Parcelable[]{}));
                        startActivity(chooserIntent);
                    }
                    else {
                        makeDefaultChooser(recommendString);
                    }
                } else {
                    makeDefaultChooser(recommendString);
                }

                FlurryAgent.logEvent("recommend jikcam");

                // Runs right after the chooser starts, before the user picks anything, so the
                // recommendation is recorded either way.
                Toast.makeText(context, getString(R.string.msg_toast_recommend_result), Toast.LENGTH_SHORT).show();
                pref.setRecommended();

                break;
            case R.id.btn_review:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                // Starts the store activity in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                    break;
                }

                Toast.makeText(context, getString(R.string.msg_toast_review_result), Toast.LENGTH_SHORT).show();
                FlurryAgent.logEvent("review jikcam");
                pref.setReviewed();

                break;
            case R.id.btn_cancel:
                FlurryAgent.logEvent("recommend cancel jikcam");
                closeActivity();

                break;
        }

        // Every button ends here, so any click closes the screen.
        finish();
    }

    /**
     * Plain text share that lets the system list every app accepting it.
     */
    private void makeDefaultChooser(String recommendString) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, recommendString);
        startActivity(Intent.createChooser(intent, getString(R.string.title_recommend_chooser)));
    }

    /**
     * getPackageInfo throws NameNotFoundException for packages that are not installed; those are
     * caught and skipped, so the result may be empty.
     */
    private List<PackageInfo> getSharePossibleApplications() {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> availableApplications = new ArrayList<PackageInfo>();
        String packageName;
        PackageInfo packageInfo;
        for (int j = 0; j < mShareableList.size(); j++) {
            packageName = mShareableList.get(j);
            packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                availableApplications.add(packageInfo);
            }
        }
        return availableApplications;
    }

    /**
     * Only shows the toast; callers finish the activity themselves.
     */
    private void closeActivity() {
        Toast.makeText(context, getString(R.string.msg_toast_next), Toast.LENGTH_SHORT).show();
    }
}
