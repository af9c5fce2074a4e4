// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

/** Network facts of this phone. */
public class NetworkUtil {

	/** MAC address of the Wi-Fi interface as "xx:xx:..", or null when unknown. */
	public static String getMacAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.getName().startsWith("wlan")) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						if (sb.length() > 0) {
							sb.append(':');
						}
						sb.append(String.format("%02x", b & 0xff));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			// fall back to the Wi-Fi manager
		}
		if (context != null) {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					return info.getMacAddress();
				}
			}
		}
		return null;
	}
}
