// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

/** Device type by SNMP sysObjectID (see j.b). */
public class DeviceTypeUtil {
	public static int getDeviceType(String sysObjectId) {
		return j.b(sysObjectId);
	}
}
