// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;

/**
 * Model facts by product id (the device's SNMP sysObjectID). Only the stand-in device's own
 * product id is known (standin-device.properties).
 */
public class j {

	/** True when the MFP has a built-in data storage (hard disk). */
	public static boolean a(MfpInfo info) {
		return info != null && StandInDevice.isProduct(info.productId) && StandInDevice.getBoolean("hdd", false);
	}

	/** Device type: 0 TCP socket interface device, 1 OpenAPI device; 4 for an unknown product. */
	public static int b(String productId) {
		if (!StandInDevice.isProduct(productId)) {
			return 4;
		}
		return StandInDevice.getInt("device.type", 0);
	}

	/** True for a product the SDK supports (its only caller passes the device's sysObjectID). */
	public static boolean c(String productId) {
		return StandInDevice.isProduct(productId);
	}

	/** Product name of the product id (null when unknown). */
	public static String d(String productId) {
		return StandInDevice.isProduct(productId) ? StandInDevice.get("product.name", null) : null;
	}

	/** True when the product can scan. */
	public static boolean e(String productId) {
		return StandInDevice.isProduct(productId) && StandInDevice.getBoolean("scan", false);
	}

	/** True for a model that needs the special print handling (none here). */
	public static boolean g(String productId) {
		return false;
	}

	/** True for a model whose account login is always asked for. */
	public static boolean h(String productId) {
		return StandInDevice.isProduct(productId) && StandInDevice.getBoolean("auth.account", false);
	}

	/** True for a model that has no account password. */
	public static boolean i(String productId) {
		return false;
	}

	/** True for a legacy model (formats not reported by SNMP). */
	public static boolean j(String productId) {
		return false;
	}

	/** True when printing to the product is supported. */
	public static boolean k(String productId) {
		return StandInDevice.isProduct(productId);
	}

	/** Model name of the product id (null when unknown). */
	public static String m(String productId) {
		return StandInDevice.isProduct(productId) ? StandInDevice.get("model.name", null) : null;
	}
}
