// Stand-in for the maker's MFP SDK (background manager interface, not available here): written from the app's callers.
package jp.co.dalvolor.bgmanagerif;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One failed transaction: a number, b user, c error kind, d command kinds, e command error kinds. */
public class BGTransErrList implements Serializable {
	private static final long serialVersionUID = 1L;
	public int a;
	public String b;
	public int c;
	public List<Integer> d = new ArrayList<Integer>();
	public List<Integer> e = new ArrayList<Integer>();
}
