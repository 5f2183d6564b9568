package com.peldatia.android.jikcam.client.comment.bean;

import java.util.List;

/**
 * 직캠 코멘트를 가져오는 결과를 매핑하는 클래스이다.
 */
public class JsonCommentList {

    /** 추가 데이터 존재 여부 */
    private boolean hasMore;

    /** 결과 */
    private List<JsonComment> commentList;

    /** 코드 */
    private int code;

    /**
     * 추가 데이터가 있는지 반환한다.
     * 
     * @return boolean true 추가 데이터 있음
     */
    public boolean hasMore() {
        return hasMore;
    }

    public List<JsonComment> getCommentList() {
        return commentList;
    }

    /**
     * Appends a further page to the current list. commentList must already be non-null, so call
     * this only on a list filled from a response.
     */
    public void add(List<JsonComment> commentList) {
        this.commentList.addAll(commentList);
    }

}
