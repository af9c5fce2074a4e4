// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import java.io.Serializable;

/** Stored authentication data read from the device: a result, b encryption word. */
public class j implements Serializable {
	private static final long serialVersionUID = 1L;
	public int a;
	public String b;
}
