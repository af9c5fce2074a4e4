/*
 * Forwards each sign-in step to one LightStorageClient that it creates itself, so all calls on one
 * authenticator share that client; the int results are the client's codes, returned unchanged.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

/**
 * The sign-in steps of LightStorageAuthActivity: the page to open, reading the redirect it ends
 * on, and exchanging the approval code for tokens.
 */
public class LightStorageOAuthAuthenticator {
	private final LightStorageClient client = new LightStorageClient();

	public String getAuthenticateUrl(String redirectUri, String state) {
		return client.buildAuthorizeUrl(redirectUri, state);
	}

	public int analyzeAuthRedirect(String url, AuthToken token) {
		return client.parseAuthResponse(url, token);
	}

	public String extractState(String url) {
		return client.parseState(url);
	}

	public int getAuthResult(AuthToken token) {
		return client.fetchToken(token);
	}
}
