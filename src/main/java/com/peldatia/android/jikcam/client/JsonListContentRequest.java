package com.peldatia.android.jikcam.client;

/**
 * 직캠 리스트 조회 요청이다.
 */
public class JsonListContentRequest extends JsonContentRequest {

    /** "female", "male", 빈 문자열이면 전체 */
    String sex;

    /** StaticData.LIST_TYPE_POPUL 또는 LIST_TYPE_LATEST */
    int listType;

    public JsonListContentRequest(int pageno, int pagesize, String sex, int listType) {
        super(pageno, pagesize);
        this.sex = sex;
        this.listType = listType;
    }
}
