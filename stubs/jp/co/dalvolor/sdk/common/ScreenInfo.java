// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import java.io.Serializable;
import java.util.ArrayList;

/** The values entered for one control of a customized login screen. */
public class ScreenInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public int controlType;
	public ArrayList<String> valueList;
}
