/*
 * Paged search request that adds the search tokens to the page number and page size sent as JSON.
 */
package com.peldatia.android.jikcam.client;

/**
 * 직캠 검색 요청이다.
 */
public class JsonContentSearchRequest extends JsonContentRequest {

    /** 검색어 토큰 */
    String[] tokens;

    public JsonContentSearchRequest(int pageno, int pagesize, String[] tokens) {
        super(pageno, pagesize);
        this.tokens = tokens;
    }
}
