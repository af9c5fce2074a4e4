// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import java.io.Serializable;

/** One integer job setting: whether it is set, and its value. */
public class MfpSettingInteger implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isEnable;
	private int value;

	public MfpSettingInteger() {
	}

	public MfpSettingInteger(boolean isEnable, int value) {
		this.isEnable = isEnable;
		this.value = value;
	}

	public boolean isIsEnable() {
		return isEnable;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return isEnable ? String.valueOf(value) : "-";
	}
}
