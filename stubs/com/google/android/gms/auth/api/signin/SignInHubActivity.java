// Stand-in for Google Play services (not served on Maven Central): sign-in is plain, no Google
// service is reached.
// The sign-in screen: it answers at once with the account this machine plays (system property
// "google.account", default "user@example.com") and a one-time server auth code.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SignInHubActivity extends Activity {
    static final String EXTRA_EMAIL = "googleSignInAccount.email";
    static final String EXTRA_AUTH_CODE = "googleSignInAccount.serverAuthCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, signIn());
        finish();
    }

    public static Intent signIn() {
        Intent data = new Intent();
        data.putExtra(EXTRA_EMAIL, System.getProperty("google.account", "user@example.com"));
        data.putExtra(EXTRA_AUTH_CODE, UUID.randomUUID().toString());
        return data;
    }
}
