// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.f;

import jp.co.dalvolor.sdk.MfpInfo;

/** Device type request. */
public class b {
	/** The device type (see util.j.b); -1 without an MFP. */
	public static int b(MfpInfo info) {
		return info == null ? -1 : jp.co.dalvolor.sdk.util.j.b(info.productId);
	}
}
