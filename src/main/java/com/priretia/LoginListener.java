package com.priretia;

/**
 * One listener for every login provider. Java, so that Kotlin overrides may take the arguments as
 * non-null while callers hand on what the provider gave. Each event has an empty default.
 */
public abstract class LoginListener {
    public void onLoginSuccess(String uid, String userName, String accessToken, String appToken, String openType) {}

    public void onLoginError(String openType, String message) {}

    public void onLoginCancel(String openType) {}

    /** The provider has signed the user out. */
    public void logout() {}
}
