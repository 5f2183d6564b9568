package com.peldatia.android.jikcam;

/**
 * The signed-in user, filled from the Facebook "me" answer. One instance for the app.
 */
public class UserInfo {
    private static final UserInfo instance = new UserInfo();

    private String userId;
    private String userName;
    private String userEmail;

    public static UserInfo getInstance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
