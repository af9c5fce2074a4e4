/*
 * Sends DELETE with the bearer access token to LSDelete, with the path as a URL-encoded query
 * value; configure must run before the connection is opened, because getUrl and the headers read
 * its fields.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import java.net.ProtocolException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Deletes one file or folder.
 */
class DeleteRequest extends LightStorageRequest {

	void configure(AuthToken token, String path) {
		this.token = token;
		this.path = path;
	}

	@Override
	String getUrl() {
		return apiBase() + "LSDelete?path=" + encode(path);
	}

	@Override
	void setRequestHeaders(HttpsURLConnection connection) throws ProtocolException {
		connection.setRequestMethod("DELETE");
		connection.setRequestProperty("Authorization", "Bearer " + token.accessToken);
	}
}
