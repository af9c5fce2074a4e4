// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import java.io.Serializable;
import java.util.ArrayList;

/** A login through the device's customized login screen: screen, language and entered values. */
public class CustomizedLoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int lang;
	public String screenId;
	public ArrayList<ScreenInfo> screenInfo = new ArrayList<ScreenInfo>();

	/** The first value entered for the control with this id, or null. */
	public String findValue(String id) {
		if (screenInfo == null) {
			return null;
		}
		for (ScreenInfo s : screenInfo) {
			if (s != null && id.equals(s.id) && s.valueList != null && !s.valueList.isEmpty()) {
				return s.valueList.get(0);
			}
		}
		return null;
	}
}
