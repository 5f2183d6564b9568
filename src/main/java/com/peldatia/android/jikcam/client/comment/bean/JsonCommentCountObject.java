package com.peldatia.android.jikcam.client.comment.bean;

/**
 * 직캠 코멘트 카운트를 가져오는 결과를 매핑하는 클래스이다.
 */
public class JsonCommentCountObject {

    public String objectId;

    public long registeredDate;

    /** 좋아요 */
    public long likeCount;

    /** 코멘트수 */
    public long commentCount;

    /**
     * Response code mapped alongside the counts.
     */
    public int code;

}
