package com.peldatia.android.jikcam.client;

import java.util.List;

/**
 * 직캠 리스트를 가져오는 결과를 매핑하는 클래스이다.
 */
public class JsonJikCamList {

    /** 추가 데이터 존재 여부 */
    private boolean hasMore;

    /** 결과 */
    private List<JsonJikCam> jikCamList;

    /** 코드 */
    private int code;

    public boolean hasMore() {
        return hasMore;
    }

    public List<JsonJikCam> getJikCamList() {
        return jikCamList;
    }

    /**
     * Appends a further page to the current list.
     */
    public void add(List<JsonJikCam> jikCamList) {
        this.jikCamList.addAll(jikCamList);
    }
}
