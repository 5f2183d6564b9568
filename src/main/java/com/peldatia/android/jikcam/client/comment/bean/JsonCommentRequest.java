package com.peldatia.android.jikcam.client.comment.bean;

import com.peldatia.android.jikcam.client.JsonContentRequest;

/**
 * 직캠 코멘트 리스트를 가져올때 사용되는 클래스이다.
 */
public class JsonCommentRequest extends JsonContentRequest {

    /** service id */
    String service = "jikcam";

    /** 직캠 id  */
    String objectId;

    /**
     * 코멘트 조회 요청을 생성한다.
     * 
     * @param jikCamId 직캠id
     * @param pageno 페이지
     * @param page 페이지 크기
     */
    public JsonCommentRequest(long jikCamId, int pageno, int page) {
        // Paging values go to JsonContentRequest. objectId is the decimal string of the jikcam id.
        super(pageno, page);
        objectId = Long.toString(jikCamId);
    }
}
