// Stand-in for the Facebook SDK 3 session: a sign-in service doing a plain local sign-in as one local
// user, no network. State changes reach the callbacks through the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static final String TAG = "Session";
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;

    static final String USER_ID = "100001";
    static final String USER_NAME = "Local User";
    static final String USER_EMAIL = "local.user@localhost";

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    // No session is ever saved into a bundle here, so there is none to restore.
    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy, StatusCallback callback,
            Bundle bundle) {
        return null;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    // The local sign-in needs no application id.
    public String getApplicationId() {
        return null;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    // signs the local user in at once
    public void openForRead(OpenRequest request) {
        // The state is never checked, so a second open just makes a fresh token and reports OPENED
        // again, whereas the real SDK throws on opening a session that is not newly created.
        // OPENING is never reported.
        if (request != null) {
            addCallback(request.callback);
        }
        accessToken = "local-" + USER_ID + "-" + System.currentTimeMillis();
        setState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: the session is not open.");
        }
        // Every requested permission is granted at once with no user prompt, unlike the real SDK,
        // which asks the user and may be refused.
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    // Sign-in finishes at once, so no authorisation result is ever pending.
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void setState(final SessionState newState) {
        Log.i(TAG, state + " -> " + newState);
        state = newState;
        Handler handler = new Handler(Looper.getMainLooper());
        for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, null);
                }
            });
        }
    }
}
