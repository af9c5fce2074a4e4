// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import java.io.Serializable;

/** One RAW print port of the device. */
public class OapRawPortInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int portNo;
	public boolean isEnabled;

	public OapRawPortInfo() {
	}

	public OapRawPortInfo(int portNo, boolean isEnabled) {
		this.portNo = portNo;
		this.isEnabled = isEnabled;
	}
}
