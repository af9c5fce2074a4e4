// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.i.b;

import jp.co.dalvolor.sdk.MfpInfo;

/** Closes a customized login session. */
public class b {

	/** Result of the close: a whether a session was closed. */
	public static class b_2 {
		public boolean a;
	}

	public static int a(MfpInfo info, b_2 result) {
		if (result != null) {
			result.a = info != null;
		}
		return 0;
	}
}
