// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.h.a;

import android.content.Context;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;

/** Account (department) login on the device (TCP socket interface). */
public class b {
	/** Logs the account of info in. Returns 0, or 20006 (refused department) when the device refuses (error 10005). */
	public static int a(Context context, MfpInfo info) {
		if (info == null || info.ipAddr == null) {
			jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.set(10001);
			return -1;
		}
		jp.co.dalvolor.sdk.protocol.openapi.commonstruct.d op = info.getOperatorInfo(context, 1);
		if (!StandInDevice.getBoolean("auth.account", false) || StandInDevice.acceptsLogin("accounts", op.d, op.e)) {
			jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.set(500);
			return 0;
		}
		jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.set(10005);
		return 20006;
	}
}
