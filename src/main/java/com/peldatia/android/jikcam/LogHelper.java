/*
 * Builds an e-mail intent to the given address, with a tagged subject and a body footer giving the
 * app version, device model and Android release, and starts it through a chooser.
 */
package com.peldatia.android.jikcam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Sends an e-mail to the developer with the app's and the device's details.
 */
public class LogHelper {
    private Activity activity;
    private String email;
    private String tag;

    public LogHelper(Activity activity, String email, String tag) {
        this.activity = activity;
        this.email = email;
        this.tag = tag;
    }

    public void send() {
        // Stays empty if the package lookup fails, so the mail still goes out with a blank
        // version.
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        // The tag in brackets, then the app name: tag "bug" gives "[bug] " followed by the app
        // name.
        intent.putExtra(Intent.EXTRA_SUBJECT, "[" + tag + "] " + activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n----\nApp version : " + version + "\nDevice : " + Build.MODEL
                + "\nAndroid : " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n");
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.logHelper_send_email_to_developer)));
    }
}
