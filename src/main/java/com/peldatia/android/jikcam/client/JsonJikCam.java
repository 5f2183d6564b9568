package com.peldatia.android.jikcam.client;

/**
 * 직캠 한 건을 매핑하는 클래스이다.
 */
public class JsonJikCam {

    public long jikcamId;

    public String userId;

    /** 유튜브 영상 id */
    public String videoId;

    public String title;

    public String song;

    public String group;

    public String person;

    /** "female", "male" 또는 "mixed" */
    public String sex;

    /** 촬영자 */
    public String photographer;

    /** 1 세로, 2 가로 */
    public int orientation;

    public long viewCount;

    public long likeCount;
}
