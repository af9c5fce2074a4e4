// Stand-in for the maker's MFP SDK (background manager interface, not available here): written from the app's callers.
package jp.co.dalvolor.bgmanagerif;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One queued transaction: a number, b user, c command kinds, d running. */
public class BGTransList implements Serializable {
	private static final long serialVersionUID = 1L;
	public int a;
	public String b;
	public List<Integer> c = new ArrayList<Integer>();
	public boolean d;
}
