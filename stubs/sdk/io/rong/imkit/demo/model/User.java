package io.rong.imkit.demo.model;

/**
 * STAND-IN (see io.rong.imkit.RongIM): the chat user the app signs in as.
 */
public class User {
    private String token;
    private String userId;
    private String username;
    private String portrait;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
