package com.peldatia.android.jikcam.client;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.client.util.MacUrlHelper;

import org.apache.http.entity.StringEntity;

/**
 * 직캠 서버에 접속하는 클래스이다. 모든 URL 은 MacUrlHelper 로 서명한다.
 */
public class JikCamClient {
    private static final String TAG = "JikCamClient";

    /** URL 서명 키 (서버와 같은 값) */
    public static final String MAC_KEY = "jikcam-standin-mac-key";

    private Context context;
    private AsyncHttpClient client = new AsyncHttpClient();
    /** 서버 주소 (설정: R.string.server_url) */
    private String serverUrl;

    public JikCamClient(Context context) {
        this.context = context;
        serverUrl = context.getString(R.string.server_url);
    }

    public void setTimeout(int timeout) {
        client.setTimeout(timeout);
    }

    /** 지금직캠(hot) 리스트 */
    public void post(JsonContentHotRequest request, AsyncHttpResponseHandler handler) {
        post(context, client, serverUrl + "/hot", request, handler);
    }

    /** 직캠 리스트 */
    public void search(JsonListContentRequest request, AsyncHttpResponseHandler handler) {
        post(context, client, serverUrl + "/list", request, handler);
    }

    /** 직캠 검색 */
    public void search(JsonContentSearchRequest request, AsyncHttpResponseHandler handler) {
        post(context, client, serverUrl + "/search", request, handler);
    }

    public void postLike(long jikcamId) {
        postCounter("/like/", jikcamId);
    }

    public void postUnlike(long jikcamId) {
        postCounter("/unlike/", jikcamId);
    }

    public void postView(long jikcamId) {
        postCounter("/view/", jikcamId);
    }

    private void postCounter(String path, long jikcamId) {
        post(context, client, serverUrl + path + jikcamId, new JsonContentHotRequest(), new AsyncHttpResponseHandler());
    }

    /**
     * android-async-http 1.4.4 holds a handler only weakly once its request is done: keep it until
     * the request is finished and its messages have run on this looper.
     */
    public static void hold(final RequestHandle request, final AsyncHttpResponseHandler handler) {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                return handler != null && !request.isFinished();
            }
        });
    }

    /**
     * 요청을 JSON 으로 서명된 URL 에 보낸다.
     */
    public static void post(Context context, AsyncHttpClient client, String url, Object request, AsyncHttpResponseHandler handler) {
        try {
            String signedUrl = MacUrlHelper.getEncryptUrl(MAC_KEY, url);
            StringEntity entity = new StringEntity(new Gson().toJson(request), "UTF-8");
            hold(client.post(context, signedUrl, entity, "application/json", handler), handler);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
