// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.h.b;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;

/** Login through the device's customized login screen (TCP socket interface). */
public class b {

	/** Session of a customized login: a screen id, b whether it is open. */
	public static class b_2 {
		public String a;
		public boolean b;
	}

	/** Sends the entered screen values. Returns 0, or 20005 (refused user or password) when the device refuses (error 10005). */
	public static int a(MfpInfo info, CustomizedLoginInfo login, b_2 session) {
		if (info == null || info.ipAddr == null || login == null) {
			jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.set(10001);
			return -1;
		}
		boolean ok = !StandInDevice.getBoolean("auth.user", false)
				|| StandInDevice.acceptsLogin("users", login.findValue("UsrName"), login.findValue("UsrPass"));
		if (session != null) {
			session.a = login.screenId;
			session.b = ok;
		}
		jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.set(ok ? 500 : 10005);
		return ok ? 0 : 20005;
	}
}
