// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.StandInDevice;

/**
 * Print formats the selected MFP accepts, as the device query reports them: a() clears,
 * b() marks that the device reported a page description language, a(ext) adds a format,
 * c() lists them, d() tells whether the device can print documents at all.
 */
public class k {

	/** The file extensions the app knows, in the order they are matched. */
	public static final String[] a_4 = {".pdf", ".jpeg", ".jpg", ".tiff", ".tif", ".png", ".xps", ".oxps", ".pcl", ".ps", ".txt"};

	private static final ArrayList<String> formats = new ArrayList<String>();
	private static boolean supported;

	public static synchronized void a() {
		formats.clear();
		supported = false;
	}

	public static synchronized void b() {
		supported = true;
	}

	public static synchronized void a(String format) {
		if (format != null && !formats.contains(format.toLowerCase())) {
			formats.add(format.toLowerCase());
		}
	}

	public static synchronized ArrayList<String> c() {
		return new ArrayList<String>(formats);
	}

	public static synchronized boolean d() {
		return supported;
	}

	/**
	 * True when the product prints files with this extension: the formats the device reported,
	 * or else the device's print.formats setting.
	 */
	public static synchronized boolean a(String productName, String ext) {
		if (ext == null) {
			return false;
		}
		String e = ext.toLowerCase();
		if (e.startsWith(".")) {
			e = e.substring(1);
		}
		if (!formats.isEmpty()) {
			return formats.contains(e);
		}
		return StandInDevice.getList("print.formats").contains(e);
	}
}
