// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import android.util.Log;

/** The SDK's trace log: a(tag) enter, b(tag) leave, a(tag, msg) error, d(tag, msg) debug. */
public class a {
	public static void a(String tag) {
		Log.v(tag, "start");
	}

	public static void b(String tag) {
		Log.v(tag, "end");
	}

	public static void a(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void b(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void c(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
