// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.i.a;

import jp.co.dalvolor.sdk.MfpInfo;

/** Logout from the device (TCP socket interface). */
public class b {
	/** Closes the login session of info; 0. */
	public static int b(MfpInfo info) {
		return 0;
	}
}
