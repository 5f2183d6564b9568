package com.peldatia.android.jikcam.client;

/**
 * 유튜브 데이터 API 의 영상 정보를 매핑하는 클래스이다.
 */
public class YoutubeJson {

    /** 재생 시간 (초) */
    public int duration;

    public Thumbnail thumbnail;

    public static class Thumbnail {
        public String hqDefault;
    }
}
