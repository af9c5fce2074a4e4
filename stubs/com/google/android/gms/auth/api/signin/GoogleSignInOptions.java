// Stand-in for Google Play services (not served on Maven Central): sign-in is plain, no Google
// service is reached.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * Starts with no scopes, while the Play services default asks for the user ID and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<Scope>(), false, null);
    private final List<Scope> scopes;
    private final boolean email;
    private final String serverClientId;

    GoogleSignInOptions(List<Scope> scopes, boolean email, String serverClientId) {
        this.scopes = scopes;
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {
        private final List<Scope> scopes;
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<Scope>(options.scopes);
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public Builder requestServerAuthCode(String clientId, boolean forceRefreshToken) {
            // forceRefreshToken is ignored here, unlike Play services.
            serverClientId = clientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, email, serverClientId);
        }
    }
}
