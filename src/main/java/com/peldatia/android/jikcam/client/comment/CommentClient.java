/*
 * Sends comment requests to the comment server. Each method appends its path to the configured
 * base address and hands the object to JikCamClient.post, which signs the URL, sends the object as
 * JSON and holds the handler until the request finishes. The two count calls send a comment with
 * only objectId set to the video id, naming the video whose comment count is read or created.
 */
package com.peldatia.android.jikcam.client.comment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.client.JikCamClient;
import com.peldatia.android.jikcam.client.comment.bean.JsonComment;
import com.peldatia.android.jikcam.client.comment.bean.JsonCommentRequest;

/**
 * 직캠 코멘트 서버에 접속하는 클래스이다.
 */
public class CommentClient {

    private Context context;
    /**
     * One HTTP client per instance, reused for every request this class sends.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    /** 코멘트 서버 주소 (설정: R.string.comment_server_url) */
    private String serverUrl;

    public CommentClient(Context context) {
        this.context = context;
        serverUrl = context.getString(R.string.comment_server_url);
    }

    /** 코멘트 카운트 오브젝트, 없으면 code 500 */
    public void getCount(long jikcamId, AsyncHttpResponseHandler handler) {
        JikCamClient.post(context, client, serverUrl + "/count", countObject(jikcamId), handler);
    }

    public void addCountObject(long jikcamId, AsyncHttpResponseHandler handler) {
        JikCamClient.post(context, client, serverUrl + "/count/add", countObject(jikcamId), handler);
    }

    public void getList(JsonCommentRequest request, AsyncHttpResponseHandler handler) {
        JikCamClient.post(context, client, serverUrl + "/list", request, handler);
    }

    /** 응답: code, commentId */
    public void addComment(JsonComment comment, AsyncHttpResponseHandler handler) {
        JikCamClient.post(context, client, serverUrl + "/add", comment, handler);
    }

    /** 응답: code, 실패시 500 */
    public void removeComment(JsonComment comment, AsyncHttpResponseHandler handler) {
        JikCamClient.post(context, client, serverUrl + "/remove", comment, handler);
    }

    /** 응답: code, 실패시 500 */
    public void reportComment(JsonComment comment, AsyncHttpResponseHandler handler) {
        JikCamClient.post(context, client, serverUrl + "/report", comment, handler);
    }

    /**
     * Body for the count calls: for id 1002, objectId becomes "1002" and the other fields keep
     * their defaults.
     */
    private JsonComment countObject(long jikcamId) {
        JsonComment object = new JsonComment();
        object.objectId = Long.toString(jikcamId);
        return object;
    }
}
