// Stand-in for the maker's MFP SDK (background manager interface, not available here): written from the app's callers.
package jp.co.dalvolor.bgmanagerif;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Result of an executed transaction: number, user, error kind and per command kind and result. */
public class BGTransExecResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public int transaction_no;
	public String user_name;
	public int err_kind;
	public List<Integer> cmd_kind = new ArrayList<Integer>();
	public List<Integer> result = new ArrayList<Integer>();
}
