// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.j;

import jp.co.dalvolor.sdk.MfpInfo;

/** Last error of the TCP socket interface: a(info) reads it (500 when none). */
public class b {
	private static volatile int lastError = 500;

	public static int a(MfpInfo info) {
		return lastError;
	}

	public static void set(int error) {
		lastError = error;
		if (error != 500) {
			jp.co.dalvolor.sdk.util.c.set(error);
		}
	}
}
