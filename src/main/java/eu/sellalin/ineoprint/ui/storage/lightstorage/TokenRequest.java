/*
 * POSTs a form to the token endpoint and picks the grant by whether the token already holds a
 * refresh token; parseToken then copies the new tokens and the expiry into an AuthToken. No
 * Authorization header is sent.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ProtocolException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges the approval code for tokens, or the refresh token for a new access token once one is
 * held.
 */
class TokenRequest extends LightStorageRequest {

	void setToken(AuthToken token) {
		this.token = token;
	}

	@Override
	String getUrl() {
		return apiBase() + "OAuth/Token";
	}

	@Override
	void setRequestHeaders(HttpsURLConnection connection) throws ProtocolException {
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	}

	@Override
	void writeBody(HttpsURLConnection connection, BufferedOutputStream bos) throws IOException {
		String body;
		// Once a refresh token is stored it always takes this branch, so the approval code and
		// redirect URI are not sent again.
		if (token.refreshToken != null) {
			body = "grant_type=refresh_token&refresh_token=" + encode(token.refreshToken);
		} else {
			body = "grant_type=authorization_code&code=" + encode(token.authCode)
					+ "&redirect_uri=" + encode(token.redirectUri);
		}
		bos.write(body.getBytes("UTF-8"));
	}

	int parseToken(AuthToken target) throws JSONException {
		JSONObject json = new JSONObject(responseBody);
		target.accessToken = json.getString("access_token");
		target.refreshToken = json.getString("refresh_token");
		// expires_in is in seconds from now, so 3600 gives an expiry one hour past the current
		// clock. All three fields are required, and a reply without refresh_token throws after the
		// access token has already been written.
		target.expiryMillis = System.currentTimeMillis() + json.getLong("expires_in") * 1000L;
		return 0;
	}
}
