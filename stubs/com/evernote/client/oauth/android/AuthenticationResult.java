// Stand-in for the old Evernote Android SDK 1.x: what a sign-in hands back.
package com.evernote.client.oauth.android;

public class AuthenticationResult {
    private final String authToken;
    private final String noteStoreUrl;
    private final String webApiUrlPrefix;
    private final int userId;

    public AuthenticationResult(String authToken, String noteStoreUrl, String webApiUrlPrefix, int userId) {
        this.authToken = authToken;
        this.noteStoreUrl = noteStoreUrl;
        this.webApiUrlPrefix = webApiUrlPrefix;
        this.userId = userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public String getWebApiUrlPrefix() {
        return webApiUrlPrefix;
    }

    public int getUserId() {
        return userId;
    }
}
