// Stand-in for the maker's MFP SDK (background manager interface, not available here): written from the app's callers.
package jp.co.dalvolor.bgmanagerif;

import java.io.Serializable;

/** Background-side data of a command: where its input is kept and which app asked. */
public class BGparameter implements Serializable {
	private static final long serialVersionUID = 1L;
	public String inputdata_savepath;
	public String app_name;
}
