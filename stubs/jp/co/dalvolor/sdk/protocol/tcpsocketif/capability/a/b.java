// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.dalvolor.sdk.StandInDevice;

/** Authentication capability of the device (TCP socket interface). */
public class b {

	/**
	 * The capability: a user authentication mode (0 none, 1 device, 2 external server, 5 device
	 * and external server), b account authentication mode (0 none, 1 device), c public user
	 * (0 not allowed, 2 allowed), f external servers,
	 * h number of external servers, i default external server number.
	 */
	public static class a implements Serializable {
		private static final long serialVersionUID = 1L;
		public int a;
		public int b;
		public int c;
		public ArrayList<c> f = new ArrayList<c>();
		public int h;
		public int i;
	}

	/** One external authentication server: a number, b name. */
	public static class c implements Serializable {
		private static final long serialVersionUID = 1L;
		public int a;
		public String b;

		public c() {
		}

		public c(int a, String b) {
			this.a = a;
			this.b = b;
		}
	}

	/** Asks the device for its authentication capability. Returns 0, or -1 without an MFP address. */
	public static int a(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.c request, a out) {
		if (request == null || request.b == null || request.b.ipAddr == null || out == null) {
			jp.co.dalvolor.sdk.util.c.set(10001);
			return -1;
		}
		fill(out);
		return 0;
	}

	/** The capability as the device settings describe it. */
	public static void fill(a out) {
		boolean ext = StandInDevice.getBoolean("auth.extserver", false);
		out.a = StandInDevice.getBoolean("auth.user", false) ? (ext ? 5 : 1) : (ext ? 2 : 0);
		out.b = StandInDevice.getBoolean("auth.account", false) ? 1 : 0;
		out.c = StandInDevice.acceptsLogin("users", "public", "") ? 2 : 0;
		out.f = new ArrayList<c>();
		if (ext) {
			int n = 1;
			for (String name : StandInDevice.getList("ext.servers")) {
				out.f.add(new c(n++, name));
			}
		}
		out.h = out.f.size();
		out.i = out.f.isEmpty() ? 0 : out.f.get(0).a;
	}
}
