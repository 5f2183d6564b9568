package com.peldatia.android.jikcam.client;

/**
 * 지금직캠(hot) 조회 요청이다.
 */
public class JsonContentHotRequest {
}
