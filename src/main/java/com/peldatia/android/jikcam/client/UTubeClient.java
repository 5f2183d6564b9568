package com.peldatia.android.jikcam.client;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.peldatia.android.jikcam.R;

/**
 * 유튜브 데이터 API 에서 영상의 썸네일과 재생 시간을 가져온다.
 */
public class UTubeClient {

    private Context context;
    private AsyncHttpClient client = new AsyncHttpClient();

    public UTubeClient(Context context) {
        this.context = context;
    }

    /**
     * 응답의 "data" 에 duration 과 thumbnail.hqDefault 가 있다.
     */
    public void getThumbnail(String videoId, JsonHttpResponseHandler handler) {
        JikCamClient.hold(client.get(context, context.getString(R.string.youtube_data_url) + videoId, handler), handler);
    }
}
