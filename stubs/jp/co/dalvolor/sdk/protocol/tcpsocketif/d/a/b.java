// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.d.a;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;

/** Extended PDF formats of the device's data storage. */
public class b {

	/** a searchable PDF (1 yes), b its languages, c Office Open XML, d PDF/A, e linearized PDF. */
	public static class a implements Serializable {
		private static final long serialVersionUID = 1L;
		public int a;
		public ArrayList<Integer> b = new ArrayList<Integer>();
		public int c;
		public int d;
		public int e;
	}

	/** Asks the device. Returns 0, -1 without address, -2 without data storage. */
	public static int a(MfpInfo info, a out) {
		if (info == null || info.ipAddr == null || out == null) {
			return -1;
		}
		if (!StandInDevice.getBoolean("hdd", false)) {
			return -2;
		}
		out.b = new ArrayList<Integer>();
		for (String s : StandInDevice.getList("scan.spdf.languages")) {
			try {
				out.b.add(Integer.valueOf(s));
			} catch (NumberFormatException e) {
				// skip
			}
		}
		out.a = out.b.isEmpty() ? 0 : 1;
		out.c = 0;
		out.d = 0;
		out.e = 0;
		return 0;
	}
}
