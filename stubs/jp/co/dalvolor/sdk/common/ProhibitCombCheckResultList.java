// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import java.util.ArrayList;

/** Results of a combination check: per hit the prohibit id (value id of the conflicting setting), message id and replacement value id. */
public class ProhibitCombCheckResultList {

	private final ArrayList<int[]> results = new ArrayList<int[]>();

	public void add(int prohibitId, int pcMsgId, int changeValueId) {
		results.add(new int[] {prohibitId, pcMsgId, changeValueId});
	}

	public int size() {
		return results.size();
	}

	public int getProhibitID(int index) {
		return results.get(index)[0];
	}

	/** 1: the value is changed (to getChangeValueID), 2: the combination is an error. */
	public int getPcMsgID(int index) {
		return results.get(index)[1];
	}

	public int getChangeValueID(int index) {
		return results.get(index)[2];
	}
}
