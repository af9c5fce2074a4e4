// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import java.io.Serializable;

/** A protocol version the device speaks (major.minor). */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
	public int major;
	public int minor;

	public Version() {
	}

	public Version(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}
