/*
 * Declares a connect callback with one error code, and a user-info holder.
 */
package io.rong.imlib;

/**
 * STAND-IN for the RongCloud IM client's types the app uses (see io.rong.imkit.RongIM).
 */
public class RongIMClient {

    public abstract static class ConnectCallback {

        public enum ErrorCode {
            TOKEN_INCORRECT
        }

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static class UserInfo {
        private final String userId;
        private final String name;
        private final String portraitUri;

        public UserInfo(String userId, String name, String portraitUri) {
            this.userId = userId;
            this.name = name;
            this.portraitUri = portraitUri;
        }
    }
}
