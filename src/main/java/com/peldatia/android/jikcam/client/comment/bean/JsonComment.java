/*
 * Holds one comment on a jikcam as public fields to be sent, along with string constants for JSON
 * key names. build fills objectId from the numeric id, takes the user id and name from the
 * UserInfo singleton, and sets the registration time from the device clock. It leaves commentId
 * and modifiedDate at 0 and service at its default.
 */
package com.peldatia.android.jikcam.client.comment.bean;

import com.peldatia.android.jikcam.UserInfo;

/**
 * 직캠 Comment 전송을 위한 클래스이다.
 */
public class JsonComment {

    /** service id */
    public String service = "jikcam";

    /** 직캠 id */
    public String objectId;

    /** 사용자 ID */
    public String userId;

    /** 사용자명 */
    public String userName;

    /** 설정 시간 */
    public long registeredDate;

    /** 코멘트 내용 */
    public String contents;

    /** 코멘트 아이템 */
    public long commentId;

    /** 수정 시간 */
    public long modifiedDate;
    /**
     * These are key names for request and response JSON. Several of them spell the public field
     * names above exactly, such as objectId, userId, contents and commentId.
     */
    public static final String AFFECTED = "affected";
    public static final String COMMENT_COUNT = "commentCount";
    public static final String LIKE_COUNT = "likeCount";
    public static final String OBJECT = "object";
    public static final String OBJECT_ID_LIST = "objectIdList";
    public static final String OBJECT_LIST = "objectList";
    public static final String OFFSET = "offset";
    public static final String PAGENO = "pageno";
    public static final String PAGESIZE = "pagesize";
    public static final String ROW_COUNT = "rowCount";
    public static final String SERVICE = "service";
    public static final String OBJECT_ID = "objectId";
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String REGISTERED_DATE = "registeredDate";
    public static final String CONTENTS = "contents";
    public static final String COMMENT_LIST = "commentList";
    public static final String COMMENT_ID = "commentId";
    public static final String MODIFIED_DATE = "modifiedDate";
    public static final String HAS_MORE = "hasMore";

    public static JsonComment build(long jikCamId, String contents) {
        JsonComment comment = new JsonComment();
        // The id is stored as its decimal string, so 1234 becomes "1234".
        comment.objectId = Long.toString(jikCamId);
        UserInfo userInfo = UserInfo.getInstance();
        comment.userId = userInfo.getUserId();
        comment.userName = userInfo.getUserName();
        // The registration time comes from the device clock in epoch milliseconds, not from the
        // server.
        comment.registeredDate = System.currentTimeMillis();
        comment.contents = contents;
        return comment;
    }
}
