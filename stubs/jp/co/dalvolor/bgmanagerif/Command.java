// Stand-in for the maker's MFP SDK (background manager interface, not available here): written from the app's callers.
package jp.co.dalvolor.bgmanagerif;

import java.io.Serializable;

/**
 * One command of a background transaction. cmd_kind: 100 print, 101 scan, 102/103 box
 * read/write, 104 fax, 105/106 upload.
 */
public class Command implements Serializable {
	private static final long serialVersionUID = 1L;
	public int cmd_kind;
	public BGparameter bg_param = new BGparameter();
	public BGMFPparameter mfp_param = new BGMFPparameter();
}
