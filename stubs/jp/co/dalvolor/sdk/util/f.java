// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Host name check for MFPs, which are reached by IP address with the device's own certificate. */
public class f implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
