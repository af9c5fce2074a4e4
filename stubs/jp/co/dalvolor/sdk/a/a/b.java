// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.a.a;

import android.content.Context;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;

/** Reads the device information of the MFP at an address. */
public class b {

	/**
	 * Fills info with the device's model, abilities, protocol versions and ports and the login
	 * given in param. Returns 0, or -1 without an address.
	 */
	public static int a(Context context, c param, MfpInfo info) {
		if (param == null || info == null || param.b == null || param.b.trim().length() == 0) {
			jp.co.dalvolor.sdk.util.c.set(10001);
			return -1;
		}
		StandInDevice.describe(param.b.trim(), info);
		if (param.c == 1) {
			info.accountId = param.g;
			info.accountPass = param.h;
		} else if (param.c == 6) {
			info.customizedLogin = param.k;
		} else {
			info.userId = param.d;
			info.pass = param.e;
		}
		if (param.j >= 0) {
			info.extServerIndex = param.j;
		}
		return 0;
	}
}
