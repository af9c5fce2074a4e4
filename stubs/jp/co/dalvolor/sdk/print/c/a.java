// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.print.c;

import java.util.HashMap;

/**
 * Print authentication facts by product: a() the default password keys by product name (none
 * here), b(productName) the authentication settings of a product (none here).
 */
public class a {

	/** Authentication settings of one product: b() the job id kind. */
	public static class b {
		private final String jobIdKind;

		public b(String jobIdKind) {
			this.jobIdKind = jobIdKind;
		}

		public String b() {
			return jobIdKind;
		}
	}

	private static final HashMap<String, String> keys = new HashMap<String, String>();

	public static HashMap<String, String> a() {
		return keys;
	}

	public static b b(String productId) {
		return null;
	}
}
