/*
 * Plain holder filled in stages by the sign-in and token requests; isExpired is true while no
 * access token is held or once the clock reaches expiryMillis, which stays 0 until a token is
 * parsed.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

/**
 * Sign-in state of one LightStorage account: the approval code from the sign-in redirect, the
 * tokens fetched with it, the time the access token stops being valid, and the redirect URI the
 * code was issued for.
 */
public class AuthToken {
	public String authCode = null;
	public String accessToken = null;
	public String refreshToken = null;
	public long expiryMillis = 0;
	public String redirectUri = null;

	public boolean isExpired() {
		return accessToken == null || System.currentTimeMillis() >= expiryMillis;
	}
}
