/*
 * X509 trust manager whose client and server checks return without throwing, so every chain
 * passes; it reports null as its accepted issuers.
 */
package eu.sellalin.ineoprint.ui.mail.exchange;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class AcceptAllTrustManager implements X509TrustManager {
	public void checkClientTrusted(X509Certificate[] chain,	String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain,	String authType) {
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
