// Stand-in for the old Evernote Android SDK 1.x sign-in page: sign-in is plain, the activity
// answers RESULT_OK at once (EvernoteSession has already stored the result).
package com.evernote.client.oauth.android;

import android.app.Activity;
import android.os.Bundle;

public class EvernoteOAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
