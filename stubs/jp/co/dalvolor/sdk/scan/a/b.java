// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.scan.a;

/** State of the running scan: d() cancels it, e() tells whether one is running. */
public class b {

	private static volatile boolean running;
	private static volatile boolean cancelled;

	/** Cancels the running scan. */
	public static void d() {
		cancelled = true;
	}

	/** True while a scan is running. */
	public static boolean e() {
		return running;
	}

	public static void start() {
		cancelled = false;
		running = true;
	}

	public static void finish() {
		running = false;
	}

	public static boolean isCancelled() {
		return cancelled;
	}
}
