// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import android.content.Context;

/**
 * The stand-in device itself: its model, abilities and accepted logins come from
 * standin-device.properties (class path), optionally overridden by the file named by the system
 * property "mfp.standin.settings". Print jobs go to the spool folder named by the system
 * property "mfp.standin.spool" (default: java.io.tmpdir/mfp-standin-spool). It keeps the list
 * of jobs it was handed, for the job status requests.
 */
public final class StandInDevice {

	public static final String SETTINGS_PROPERTY = "mfp.standin.settings";
	public static final String SPOOL_PROPERTY = "mfp.standin.spool";
	private static final String RESOURCE = "/jp/co/dalvolor/sdk/standin-device.properties";

	/** One job the device holds. */
	public static final class Job {
		public final int id;
		public final String kind;
		public final String name;
		public final String user;
		public final long time;
		public String status;
		public int pages;
		public int copies = 1;
		public String driverJobId;
		public File file;

		Job(int id, String kind, String name, String user, File file) {
			this.id = id;
			this.kind = kind;
			this.name = name;
			this.user = user;
			this.file = file;
			this.time = System.currentTimeMillis();
			this.status = "Finished";
		}
	}

	private static Properties props;
	private static final List<Job> jobs = new ArrayList<Job>();
	private static int nextJobId = 1;

	private StandInDevice() {
	}

	/** The settings, loaded once. */
	public static synchronized Properties settings() {
		if (props == null) {
			Properties p = new Properties();
			InputStream in = StandInDevice.class.getResourceAsStream(RESOURCE);
			try {
				if (in != null) {
					p.load(in);
					in.close();
				}
				String path = System.getProperty(SETTINGS_PROPERTY);
				if (path != null && new File(path).isFile()) {
					InputStream fin = new FileInputStream(path);
					p.load(fin);
					fin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			props = p;
		}
		return props;
	}

	/** Drops the loaded settings, so that the next call reads them again. */
	public static synchronized void reload() {
		props = null;
	}

	public static String get(String key, String def) {
		String v = settings().getProperty(key);
		return v != null ? v.trim() : def;
	}

	public static int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static boolean getBoolean(String key, boolean def) {
		return Boolean.parseBoolean(get(key, String.valueOf(def)));
	}

	public static List<String> getList(String key) {
		ArrayList<String> list = new ArrayList<String>();
		for (String s : get(key, "").split(",")) {
			if (s.trim().length() > 0) {
				list.add(s.trim());
			}
		}
		return list;
	}

	/** True when the device is the one whose product id (sysObjectID) is given. */
	public static boolean isProduct(String productId) {
		return productId != null && productId.equals(get("product.id", ""));
	}

	/** Checks "name:password" against the list under key (users or accounts). */
	public static boolean acceptsLogin(String key, String name, String password) {
		if (name == null) {
			return false;
		}
		for (String entry : getList(key)) {
			int colon = entry.indexOf(':');
			String n = colon < 0 ? entry : entry.substring(0, colon);
			String p = colon < 0 ? "" : entry.substring(colon + 1);
			if (n.equalsIgnoreCase(name) && p.equals(password == null ? "" : password)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the login the app uses on the device (user, account or customized login) against the
	 * accepted logins of the settings. Devices without user and account authentication accept
	 * everybody.
	 */
	public static boolean checkLogin(Context context, MfpInfo info) {
		if (info == null) {
			return false;
		}
		boolean needUser = getBoolean("auth.user", false);
		boolean needAccount = getBoolean("auth.account", false);
		if (info.customizedLogin != null && info.customizedLogin.screenInfo != null
				&& !info.customizedLogin.screenInfo.isEmpty()) {
			String user = info.customizedLogin.findValue("UsrName");
			String pass = info.customizedLogin.findValue("UsrPass");
			return !needUser || acceptsLogin("users", user, pass);
		}
		jp.co.dalvolor.sdk.protocol.openapi.commonstruct.d op = info.getOperatorInfo(context, 0);
		if (needUser && !acceptsLogin("users", op.b, op.c)) {
			return false;
		}
		if (needAccount && !acceptsLogin("accounts", op.d, op.e)) {
			return false;
		}
		return true;
	}

	/** Fills info with the device's identity, abilities, protocol versions and ports. */
	public static void describe(String address, MfpInfo info) {
		info.ipAddr = address;
		info.productId = get("product.id", "");
		info.productName = get("product.name", "");
		info.modelName = get("model.name", "");
		if (info.hostName == null) {
			info.hostName = get("host.name", "");
		}
		info.color = new jp.co.dalvolor.sdk.common.Color(getBoolean("color", true));
		info.tcp = protocol("tcp");
		info.oap = protocol("oap");
		info.oap.port.sslEnable = getBoolean("oap.ssl", false);
		info.rawPortList = new java.util.ArrayList<jp.co.dalvolor.sdk.common.OapRawPortInfo>();
		info.rawPortList.add(new jp.co.dalvolor.sdk.common.OapRawPortInfo(getInt("raw.port", 9100), true));
		info.profile = new MfpInfo.Profile();
		info.profile.hasOap = info.oap.version.size() > 0;
		info.profile.isSupportedUserAuth = getBoolean("auth.user", false);
		info.profile.isSupportedAccountAuth = getBoolean("auth.account", false);
		info.profile.isSupportedExtServAuth = getBoolean("auth.extserver", false);
	}

	private static ProtocolVersion protocol(String name) {
		ProtocolVersion pv = new ProtocolVersion();
		String v = get(name + ".version", "");
		if (v.length() > 0) {
			String[] parts = v.split("\\.");
			try {
				pv.version.add(new jp.co.dalvolor.sdk.common.Version(Integer.parseInt(parts[0]),
						parts.length > 1 ? Integer.parseInt(parts[1]) : 0));
			} catch (NumberFormatException e) {
				// no version
			}
		}
		pv.port.ssl = getInt(name + ".port.ssl", 0);
		pv.port.nonSsl = getInt(name + ".port.nonssl", 0);
		return pv;
	}

	/** The spool folder for print jobs (created on first use). */
	public static File spoolDir() {
		String dir = System.getProperty(SPOOL_PROPERTY);
		File f = dir != null ? new File(dir)
				: new File(System.getProperty("java.io.tmpdir"), "mfp-standin-spool");
		f.mkdirs();
		return f;
	}

	public static synchronized Job addJob(String kind, String name, String user, File file) {
		Job job = new Job(nextJobId++, kind, name, user, file);
		jobs.add(job);
		return job;
	}

	public static synchronized List<Job> jobs() {
		return Collections.unmodifiableList(new ArrayList<Job>(jobs));
	}

	public static synchronized void clearJobs() {
		jobs.clear();
	}
}
