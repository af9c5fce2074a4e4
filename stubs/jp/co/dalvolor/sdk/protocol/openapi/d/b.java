// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.openapi.d;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;

/** Login through the customized login screen over OpenAPI. */
public class b {
	/** Returns the session id, or null when the device refuses the login. */
	public static Object a(String address, MfpInfo.OapAbility ability, CustomizedLoginInfo login, int timeout, int retry) {
		if (address == null || login == null) {
			return null;
		}
		boolean ok = !StandInDevice.getBoolean("auth.user", false)
				|| StandInDevice.acceptsLogin("users", login.findValue("UsrName"), login.findValue("UsrPass"));
		return ok ? "session-" + Integer.toHexString(System.identityHashCode(login)) : null;
	}
}
