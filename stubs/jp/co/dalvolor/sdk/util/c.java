// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

/** Last error of the device requests: a() reads it (500 when none), b() clears it. */
public class c {
	private static volatile int lastError = 500;

	public static int a() {
		return lastError;
	}

	public static void b() {
		lastError = 500;
	}

	public static void set(int error) {
		lastError = error;
	}
}
