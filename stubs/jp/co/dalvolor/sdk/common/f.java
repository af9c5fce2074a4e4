// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import java.io.Serializable;

/** One entry of the device's job history: a job number, b driver job id, c status, d type, e pages, f copies. */
public class f implements Serializable {
	private static final long serialVersionUID = 1L;
	public int a;
	public String b;
	public String c;
	public String d;
	public int e;
	public int f;
}
