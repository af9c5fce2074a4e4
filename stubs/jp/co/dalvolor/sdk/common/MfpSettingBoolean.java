// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import java.io.Serializable;

/** One on/off job setting: whether it is set, and its value. */
public class MfpSettingBoolean implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isEnable;
	private boolean value;

	public MfpSettingBoolean() {
	}

	public MfpSettingBoolean(boolean isEnable, boolean value) {
		this.isEnable = isEnable;
		this.value = value;
	}

	public boolean isIsEnable() {
		return isEnable;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public String toString() {
		return isEnable ? String.valueOf(value) : "-";
	}
}
