// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import jp.co.dalvolor.sdk.StandInDevice;

/** Model names by product id. */
public class ProductNames {
	public static String toModelName(String productId) {
		return StandInDevice.isProduct(productId) ? StandInDevice.get("model.name", null) : null;
	}
}
