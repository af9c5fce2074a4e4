// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import java.io.Serializable;

/** Colour ability of the device. */
public class Color implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean isColor;

	public Color() {
	}

	public Color(boolean isColor) {
		this.isColor = isColor;
	}
}
