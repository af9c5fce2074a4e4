// Stand-in for the old Evernote Android SDK 1.x session. Sign-in is plain (no OAuth web page):
// authenticate() stores a result at once and starts EvernoteOAuthActivity for request 10101,
// which answers RESULT_OK. The note store is the real evernote-api thrift client, talking to the
// server the host names: system property "evernote.server" (e.g. "http://127.0.0.1:8085"),
// otherwise https://<host given to init>.
package com.evernote.client.oauth.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.userstore.UserStore;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.THttpClient;
import com.evernote.thrift.transport.TTransportException;

import java.io.File;

public class EvernoteSession {
    private static EvernoteSession instance;
    private final String host;
    private AuthenticationResult result;
    private THttpClient transport;

    private EvernoteSession(String host) {
        this.host = host;
    }

    private String serverUrl() {
        return System.getProperty("evernote.server", "https://" + host);
    }

    public static EvernoteSession init(Context context, String consumerKey, String consumerSecret, String host, File cacheDir) {
        if (instance == null) {
            // consumerKey, consumerSecret and cacheDir are ignored, although the Evernote SDK uses
            // the key and secret for its OAuth sign-in.
            instance = new EvernoteSession(host);
        }
        return instance;
    }

    public void authenticate(Context context) {
        // The token, the note store URL and user id 1 are fixed, where a real sign-in hands back
        // the user's own.
        result = new AuthenticationResult("S=s1:U=1:stub-token", serverUrl() + "/shard/s1/notestore",
                serverUrl() + "/shard/s1/", 1);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(context, EvernoteOAuthActivity.class), 10101);
        }
    }

    public void login(Context context, String authToken, String noteStoreUrl, String webApiUrlPrefix, int userId) {
        result = new AuthenticationResult(authToken, noteStoreUrl, webApiUrlPrefix, userId);
    }

    public boolean isLoggedIn() {
        return result != null;
    }

    public void logOut(Context context) {
        result = null;
    }

    public String getAuthToken() {
        return result != null ? result.getAuthToken() : null;
    }

    public AuthenticationResult getmAuthenticationResult() {
        return result;
    }

    public NoteStore.Client createNoteStore() throws TTransportException {
        transport = new THttpClient(result.getNoteStoreUrl());
        return new NoteStore.Client(new TBinaryProtocol(transport));
    }

    public UserStore.Client createUserStore() throws TTransportException {
        transport = new THttpClient(serverUrl() + "/edam/user");
        return new UserStore.Client(new TBinaryProtocol(transport));
    }

    public void closeStore() {
        if (transport != null) {
            transport.close();
            transport = null;
        }
    }
}
