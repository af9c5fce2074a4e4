// Stand-in for the old Dropbox Core SDK (com.dropbox.client2.android): sign-in is plain, the
// session is linked as soon as authentication is started (no Dropbox web page).
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
    private final AppKeyPair appKeys;
    private AccessTokenPair tokens;
    private boolean authenticated = false;

    public AndroidAuthSession(AppKeyPair appKeys, AccessType type) {
        this.appKeys = appKeys;
    }

    public AndroidAuthSession(AppKeyPair appKeys, AccessType type, AccessTokenPair tokens) {
        this.appKeys = appKeys;
        this.tokens = tokens;
    }

    public boolean isLinked() {
        return tokens != null;
    }

    public void startAuthentication(Context context) {
        authenticated = true;
    }

    public boolean authenticationSuccessful() {
        return authenticated;
    }

    public String finishAuthentication() throws IllegalStateException {
        if (!authenticated) {
            throw new IllegalStateException("authentication not completed");
        }
        // The tokens are built from the app key pair instead of being issued by Dropbox, and the
        // uid returned is always 1.
        tokens = new AccessTokenPair("token-" + appKeys.key, "secret-" + appKeys.secret);
        return "1";
    }

    public AccessTokenPair getAccessTokenPair() {
        return tokens;
    }
}
