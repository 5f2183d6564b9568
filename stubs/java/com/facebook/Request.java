// Stand-in for the Facebook SDK 3 graph request, answered by the local sign-in service (no network):
// GET "me" gives the local user, POST "me/feed" needs publish_actions.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;

public class Request {

    private static final String TAG = "Request";
    private static int postCount = 0;

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    public RequestAsyncTask executeAsync() {
        return new RequestAsyncTask(this).execute();
    }

    // called on the main thread by RequestAsyncTask
    void run() {
        Response response = answer();
        Log.d(TAG, httpMethod + " " + graphPath + " : " + response);
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    /**
     * Only GET "me" and POST "me/feed" are answered here, with fixed values, and every other path
     * gives an error response, whereas the real Graph API serves many paths. Parameters are only
     * logged, never sent.
     */
    private Response answer() {
        if (session == null || !session.isOpened()) {
            return error("not signed in");
        }
        GraphObject graphObject = new GraphObject();
        if (httpMethod == HttpMethod.GET && "me".equals(graphPath)) {
            graphObject.setProperty("id", Session.USER_ID);
            graphObject.setProperty("name", Session.USER_NAME);
            graphObject.setProperty("email", Session.USER_EMAIL);
        } else if (httpMethod == HttpMethod.POST && "me/feed".equals(graphPath)) {
            if (!session.getPermissions().contains("publish_actions")) {
                return error("publish_actions not granted");
            }
            Log.i(TAG, "feed post : " + parameters);
            graphObject.setProperty("id", Session.USER_ID + "_" + (++postCount));
        } else {
            return error("unknown request: " + httpMethod + " " + graphPath);
        }
        return new Response(graphObject, null);
    }

    private static Response error(String message) {
        return new Response(null, new FacebookRequestError(message));
    }
}
