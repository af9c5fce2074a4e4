// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.protocol.openapi.e;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;

/**
 * The customized login screen of the device over OpenAPI. The screen comes from the device
 * settings: "login.screen.id" and "login.screen.controls" ("ID:label,ID:label,...", one text
 * control each; an ID ending in "Pass" is a secret entry).
 */
public class b {

	/** One control: a usage, b id, c long label, d short label, e message, f alignment, g type, h detail. */
	public static class b_2 implements Serializable {
		private static final long serialVersionUID = 1L;
		public int a;
		public int b;
		public String c;
		public String d;
		public String e;
		public int f;
		public int g;
		public Object h;
	}

	/** The screen: a screen id, b language, c controls. */
	public static class c implements Serializable {
		private static final long serialVersionUID = 1L;
		public String a;
		public String b;
		public ArrayList<b_2> c = new ArrayList<b_2>();
	}

	/** Date and time value. */
	public static class DateTime implements Serializable {
		private static final long serialVersionUID = 1L;
		public int a;
		public int b;
		public int c;
		public int d;
		public int e;
		public int f;
		public int g;
	}

	/** Date/time control: a default, b format, c auto secret. */
	public static class e implements Serializable {
		private static final long serialVersionUID = 1L;
		public DateTime a = new DateTime();
		public int b;
		public int c;
	}

	/** Numeric control: a maximum, b secret, d min, e max. */
	public static class f implements Serializable {
		private static final long serialVersionUID = 1L;
		public long a;
		public int b;
		public int d;
		public int e;
	}

	/** Callback of the asynchronous screen request. */
	public interface g {
		void a(c screen);
	}

	/** Search string control. */
	public static class h implements Serializable {
		private static final long serialVersionUID = 1L;
		public String a;
		public int b;
		public String d;
		public int e;
		public int f;
		public int g;
	}

	/** One choice: a id, b name. */
	public static class i implements Serializable {
		private static final long serialVersionUID = 1L;
		public String a;
		public String b;
	}

	/** Static selection control: a default, b width, c choices. */
	public static class j implements Serializable {
		private static final long serialVersionUID = 1L;
		public String a;
		public int b;
		public ArrayList<i> c = new ArrayList<i>();
	}

	/** Editable string control: a default, b secret, c input mode, d max, e min. */
	public static class k implements Serializable {
		private static final long serialVersionUID = 1L;
		public String a;
		public int b;
		public int c;
		public int d;
		public int e;
	}

	/** String control: a default, b width, e input mode, f max, g min. */
	public static class l implements Serializable {
		private static final long serialVersionUID = 1L;
		public String a;
		public int b;
		public int e;
		public int f;
		public int g;
	}

	/** Text control: a text. */
	public static class m implements Serializable {
		private static final long serialVersionUID = 1L;
		public String a;
	}

	/** Toggle control: a value, b/c labels. */
	public static class n implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean a;
		public String b;
		public String c;
	}

	/** The screen as the device settings describe it. */
	public static c screen() {
		c screen = new c();
		screen.a = StandInDevice.get("login.screen.id", "Screen1");
		screen.b = "En";
		int n = 1;
		for (String entry : StandInDevice.getList("login.screen.controls")) {
			int colon = entry.indexOf(':');
			String id = colon < 0 ? entry : entry.substring(0, colon);
			String label = colon < 0 ? entry : entry.substring(colon + 1);
			b_2 control = new b_2();
			control.a = 1;
			control.b = n++;
			control.c = label;
			control.d = id;
			control.e = "";
			control.f = 1;
			control.g = 1;
			k detail = new k();
			detail.a = "";
			detail.b = id.endsWith("Pass") ? 2 : 1;
			detail.c = 1;
			detail.d = 64;
			detail.e = 0;
			control.h = detail;
			screen.c.add(control);
		}
		return screen;
	}

	/** Fills out with the login screen. Returns 0, or -1 without an MFP address. */
	public static int a(Context context, MfpInfo info, int timeout, int retry, c out) {
		if (info == null || info.ipAddr == null || out == null) {
			return -1;
		}
		c s = screen();
		out.a = s.a;
		out.b = s.b;
		out.c = s.c;
		return 0;
	}

	/** Asks for the login screen; the answer (null on failure) goes to callback from a worker thread. */
	public static int a(Context context, final MfpInfo info, int timeout, int retry, final g callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// go on
				}
				if (callback != null) {
					callback.a(info == null || info.ipAddr == null ? null : screen());
				}
			}
		}, "standin-oap-screen").start();
		return 0;
	}
}
