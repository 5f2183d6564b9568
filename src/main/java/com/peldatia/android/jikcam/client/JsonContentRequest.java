package com.peldatia.android.jikcam.client;

/**
 * 페이지 단위 조회 요청이다.
 */
public class JsonContentRequest {

    /** 페이지 (1부터) */
    int pageno;

    /** 페이지 크기 */
    int pagesize;

    public JsonContentRequest(int pageno, int pagesize) {
        this.pageno = pageno;
        this.pagesize = pagesize;
    }
}
