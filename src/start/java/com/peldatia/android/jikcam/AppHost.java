package com.peldatia.android.jikcam;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.Session;
import com.peldatia.android.jikcam.activity.JikcamDetailActivity;
import com.peldatia.android.jikcam.activity.MainActivity;
import com.peldatia.android.jikcam.activity.ui.JikCamListUpdater;
import com.peldatia.android.jikcam.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * The app's host here: Robolectric, with the stand-in server on this machine. Used by the start
 * and the tests.
 */
public class AppHost {
    public static final String PACKAGE = "com.peldatia.android.jikcam";

    /**
     * Starts the stand-in server from its seed data and gives the app's package a signature, as an
     * installed APK has (Robolectric installs the app unsigned).
     */
    public static StandInServer setUp() {
        StandInServer server = StandInServer.start();
        server.reset();
        resetStatics();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(PACKAGE);
        info.signatures = new Signature[] { new Signature("0123456789abcdef") };
        return server;
    }

    /** Clears what the app keeps in static fields, as a new process would (Robolectric keeps them). */
    public static void resetStatics() {
        Session.setActiveSession(null);
        ReflectionHelpers.setStaticField(JikCamListUpdater.class, "updateNow", false);
        ReflectionHelpers.setStaticField(JikcamDetailActivity.class, "mFacebookLogin", false);
        MainActivity.searchMore = false;
        UserInfo.getInstance().setUserId(null);
        UserInfo.getInstance().setUserName(null);
        UserInfo.getInstance().setUserEmail(null);
    }

    /** Runs the main looper until the condition holds: network answers arrive on it. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
