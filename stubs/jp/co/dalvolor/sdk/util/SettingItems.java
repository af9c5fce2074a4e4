// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import java.util.ArrayList;

/** Setting items of the combination check. */
public class SettingItems {

	/** One setting: its values, the selected one and the default. */
	public static class Item {
		public int id;
		public String selected;
		public String defaultValue;
		public ArrayList<String> values = new ArrayList<String>();
	}
}
