// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.print.a;

import android.content.Context;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;
import jp.co.dalvolor.sdk.common.j;

/** Reads the authentication data stored on the device: the encryption word. */
public class b {
	/** Fills out (b the encryption word, null when none). Returns 0, or -1 without an MFP. */
	public static int a(Context context, MfpInfo info, int timeout, int retry, j out) {
		if (info == null || info.ipAddr == null || out == null) {
			return -1;
		}
		String word = StandInDevice.get("encryption.word", "");
		out.a = 0;
		out.b = word.length() > 0 ? word : null;
		return 0;
	}
}
