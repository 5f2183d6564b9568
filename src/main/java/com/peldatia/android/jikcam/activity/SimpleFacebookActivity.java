/*
 * Base activity that keeps a Facebook SDK session active and tells subclasses whether a user is
 * logged in. onCreate logs signing-key hashes, then initFacebook reuses, restores or creates the
 * active Session, opening it when a cached token was loaded. Session state changes reach
 * SessionStatusCallback, which stores the token and app id and calls updateView. updateView
 * requests the "me" graph path on an open session, fills the UserInfo singleton and calls
 * onLoginStatusUpdate(true), or reports false otherwise. The callback is attached between onStart
 * and onStop, and login results arrive through onActivityResult.
 */
package com.peldatia.android.jikcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;
import com.peldatia.android.jikcam.UserInfo;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleFacebookActivity extends SherlockActivity {

    /**
     * A single instance is used for restore, open, and add and remove of the callback, so
     * removeCallback in onStop detaches the same object added in onStart.
     */
    public Session.StatusCallback statusCallback = new SessionStatusCallback();

    private static final String TAG = "Facebook";
    /**
     * onActivityResult forwards only results with this code to the session.
     */
    public static final int FACEBOOK_REQUESTCODE = Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE;
    /**
     * Refreshed from the session on every status callback.
     */
    String sns_token;
    String sns_appid;
    String sns_secret;

    protected Context context;
    /**
     * Skips re-initialising on the first onResume, since onCreate has just run initFacebook.
     */
    private boolean runFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Logs the hash of each signing key of the app
        try {
            // A missing package or SHA algorithm is swallowed, so initFacebook still runs.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.peldatia.android.jikcam", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        initFacebook(savedInstanceState);
    }

    Session mSession;

    private void initFacebook(Bundle savedInstanceState) {
        // An already active session is reused as is, and only the login status is refreshed.
        mSession = Session.getActiveSession();
        Log.i("facebook session init", "facebook session:" + mSession);

        if (mSession == null) {
            if (savedInstanceState != null) {
                Log.i("facebook session init", "facebook session:" + "savedInstanceState is not null");
                // Restoring needs saved state; a null bundle goes straight to creating a new
                // Session.
                mSession = Session.restoreSession(context, null, statusCallback, savedInstanceState);
            }
            if (mSession == null) {
                Log.i("facebook session init", "facebook session:" + "new session");
                mSession = new Session(context);
            }
            Session.setActiveSession(mSession);
            Log.i("facebook session init", "after facebook session:" + mSession);

            // CREATED_TOKEN_LOADED means a cached token exists. Opening it triggers the status
            // callback, which calls updateView, so updateView is not called directly on this
            // branch.
            if (mSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                Log.i("facebook session init", "call facebook session");
                mSession.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            } else {
                updateView();

            }
        } else {
            updateView();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (runFirst) {
            runFirst = false;
        } else {
            // Later resumes pass null state, so no restore is tried. When a session is already
            // active, this only refreshes the login status.
            initFacebook(null);
        }
    }

    public void login() {
        Log.i("facebook onClickLogin", "onClickLogin");
        Session session = Session.getActiveSession();
        Log.i("facebook onClickLogin", "session.isOpened:" + session.isOpened());
        Log.i("facebook onClickLogin", "session.isClosed:" + session.isClosed());
        // A session that is neither opened nor closed can be opened in place. A closed session
        // cannot reopen, so openActiveSession builds a new one, with true allowing the login UI.
        if (!session.isOpened() && !session.isClosed()) {
            Log.i("facebook onClickLogin", "onClickLogin if");
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));

        } else {
            Log.i("facebook onClickLogin", "onClickLogin else");
            Session.openActiveSession(this, true, statusCallback);
        }

    }

    public void logout() {
        Log.i("facebook onClickLogout", "onClickLogout");
        Session session = Session.getActiveSession();

        if (!session.isClosed()) {
            // Clearing the token as well as closing prevents the next start from finding a cached
            // token and opening automatically.
            session.closeAndClearTokenInformation();
        }
    }

    private void updateView() {
        mSession = Session.getActiveSession();
        if (mSession.isOpened()) {
            Log.i(TAG, "mSession.isOpened()");
            // The result arrives later in onCompleted. A null response or missing graph object is
            // reported as logged out.
            Request request = Request.newGraphPathRequest(mSession, "me", new Request.Callback() {

                @Override
                public void onCompleted(Response response) {
                    if (response != null && response.getGraphObject() != null) {
                        String email = (String) response.getGraphObject().getProperty("email");
                        String name = (String) response.getGraphObject().getProperty("name");
                        String id = (String) response.getGraphObject().getProperty("id");
                        Log.i("facebook response", "facebook response:" + response);
                        Log.i("facebook response", "facebook response:" + email);
                        Log.i("facebook response", "facebook response:" + name);
                        Log.i("facebook response", "facebook response:" + id);
                        // Login details are shared through the UserInfo singleton before
                        // subclasses are told of the login.
                        UserInfo u = UserInfo.getInstance();
                        u.setUserEmail(email);
                        u.setUserName(name);
                        u.setUserId(id);
                        onLoginStatusUpdate(true);
                    } else
                        onLoginStatusUpdate(false);
                }
            });
            request.executeAsync();

        } else {
            onLoginStatusUpdate(false);
        }

    }

    /**
     * Hook for subclasses; the default only logs. It can run before a subclass has finished its
     * own onCreate.
     */
    protected void onLoginStatusUpdate(boolean loginstatus) {
        Log.d(TAG, "onLoginStatusUpdate : " + loginstatus);
    }

    public Session getSession() {
        return mSession;
    }

    @Override
    protected void onStop() {
        // Uses getActiveSession without a null check. initFacebook in onCreate sets an active
        // session before onStart and onStop run.
        Session.getActiveSession().removeCallback(statusCallback);
        super.onStop();
    }

    @Override
    protected void onStart() {
        Session.getActiveSession().addCallback(statusCallback);
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult", "requestCode:" + requestCode);
        Log.i("onActivityResult", "resultCode:" + resultCode);

        switch (requestCode) {
            case FACEBOOK_REQUESTCODE:
                // Passes the login activity's result to the session so it can finish opening and
                // fire the status callback.
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Runs on every state change, including close, so the stored token follows the
            // session's current value.
            sns_token = session.getAccessToken();
            sns_appid = session.getApplicationId();
            Log.i("facebook", "session : " + session);
            Log.i("facebook", "state : " + state);
            updateView();
        }
    }
}
