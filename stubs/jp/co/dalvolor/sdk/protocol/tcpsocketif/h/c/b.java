// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.h.c;

import android.content.Context;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;

/** User login on the device (TCP socket interface). */
public class b {
	/** Logs the user of info in. Returns 0, or 20005 (refused user or password) when the device refuses (error 10005). */
	public static int a(Context context, MfpInfo info) {
		if (info == null || info.ipAddr == null) {
			jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.set(10001);
			return -1;
		}
		jp.co.dalvolor.sdk.protocol.openapi.commonstruct.d op = info.getOperatorInfo(context, 0);
		if (!StandInDevice.getBoolean("auth.user", false) || StandInDevice.acceptsLogin("users", op.b, op.c)) {
			jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.set(500);
			return 0;
		}
		jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.set(10005);
		return 20005;
	}
}
