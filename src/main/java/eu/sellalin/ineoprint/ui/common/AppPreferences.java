/*
 * Stores and reads the app's settings in one private SharedPreferences file through a single
 * instance created when the class loads. Public key-name constants pair with default values, and
 * each typed getter or setter goes through a loadX or saveX helper. Each helper opens the
 * "setting_pref" file in mode 0 (Context.MODE_PRIVATE) and either reads one key, falling back to a
 * caller-supplied default, or writes one key and commits synchronously. Grouped reads and writes
 * for the NFC authentication flags and the active-tag counters use the NfcAuthSettings and
 * AuthCountSettings holders, so several keys are written in one commit. Only the card
 * authentication count is written asynchronously, with apply().
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * This class handles the preference settings for the app.
 */
public class AppPreferences {

	/**
	 * Every load and save in this class opens this file, so values written under one file name are
	 * not visible under another.
	 */
	private static String prefFileName = "setting_pref";

	// eula
	public static String eulaAgreed = "eula_agreed";
	/**
	 * The key strings are the persisted identifiers; renaming one leaves values already stored
	 * under the old name unreadable through the new key.
	 */
	public static String docDelete = "doc_del";

	// other default value
	private static boolean defaultEnabled = true;

	// integration application
	public static String integrationAppInstalled = "integration_app_installed";
	public static String integrationAppDefault = "integration_app_default";

	// Mail Printer Settings
	public static String mailHistory = "mail_history";
	public static String mailDelete = "mail_del";
	/**
	 * getMailHistory returns 0 until a value has been saved under the mailHistory key.
	 */
	public static int mailHistoryDefault = 0;
	/**
	 * Each row pairs 1, 2, 3, 4 and 5 with 25, 50, 75, 100 and 200 respectively.
	 */
	public static int[][] zoomLevels = {
			{ 1, 25 },
			{ 2, 50 },
			{ 3, 75 },
			{ 4, 100 },
			{ 5, 200 } };
	public static boolean mailDeleteDefault = true;

	// Other
	public static String scanCheckPassword = "scan_check_pw";
	public static String scanUser = "scan_user";
	public static String scanPassword = "scan_pw";
	public static String scanPort = "scan_port";
	private static boolean scanCheckPasswordDefault = false;
	private static String scanUserDefault = "";
	private static String scanPasswordDefault = "";
	/**
	 * getScanPort falls back to 8080 only when the scanPort key has never been written.
	 */
	private static int scanPortDefault = 8080;
	public static String otherDefPaper = "other_def_paper";
	public static int otherDefPaperDefault = 0;
	/**
	 * getOtherDefPaperForLocale uses 1 instead of otherDefPaperDefault as the fallback for the
	 * locales it lists; a stored value always takes precedence.
	 */
	public static int otherDefPaperUs = 1;

	// Web PrinterSettings
	public static String webLatestPage = "web_latest_page";

	public static String dirTmpRoot = "dir_tmp_root";
	public static String dirTmpScan = "dir_tmp_scan";
	public static String dirTmpMail = "dir_tmp_mail";
	public static String dirTmpOnlineStorage = "dir_tmp_onlinestorage";

	public static String appVersionName = "app_version_name";
	public static String appVersionDefault = "";


	//NFC Authentication
	public static String nfcFuncSetting = "nfc_func_setting";
	public static boolean nfcFuncSettingDefault = true;
	public static String nfcAnnounceDisp = "nfc_announce_disp";
	public static boolean nfcAnnounceDefault = false;
	public static String activeTagAuthSetting = "active_tag_auth_setting";
	public static boolean activeTagAuthDefault = false;
	public static String cardReaderAuthSetting = "card_reader_auth_setting";
	public static boolean cardReaderAuthDefault = false;
	public static String cardIdMacAddress = "card_id_mac_address";
	public static String cardIdMacAddressDefault = "";

	public static String cardAuthCount = "card_auth_count";
	public static String activeTagAuthCountTypeDevice = "active_tag_auth_count_type_device";
	public static String activeTagAuthCountTypeExtServer = "active_tag_auth_count_type_ext_server";
	public static String activeTagAuthCountTypeCustomized = "active_tag_auth_count_type_customized";
	/**
	 * Shared starting value for both count holders and the fallback for every count read, so an
	 * unwritten counter reads as 0.
	 */
	public static long authCountDefault = 0;


	/**
	 * The class keeps no per-instance state, so all state lives in the preferences file and this
	 * instance only gives a single access point.
	 */
	private static final AppPreferences instance;

	static {
		// Runs once, when the class is initialised, before any getInstance call can return.
		instance = new AppPreferences();
	}

	public static AppPreferences getInstance() {
		return instance;
	}

	public String getAppVersionName(Context context) {
		return loadString(context, appVersionName, appVersionDefault);
	}

	public boolean setAppVersionName(Context context, String versionName) {
		return saveString(context, appVersionName, versionName);
	}

	public boolean isEulaAgreed(Context context) {
		return loadBoolean(context, eulaAgreed, false);
	}

	/**
	 * This key is written as a literal rather than a constant, so a writer must use the same
	 * string exactly.
	 */
	public boolean isAnalyticsAgreed(Context context) {
		return loadBoolean(context, "analytics_agreed", false);
	}

	public int getMailHistory(Context context) {
		return loadInt(context, mailHistory, mailHistoryDefault);
	}

	public boolean isMailDelete(Context context) {
		return loadBoolean(context, mailDelete, mailDeleteDefault);
	}

	public boolean isScanCheckPassword(Context context) {
		return loadBoolean(context, scanCheckPassword, scanCheckPasswordDefault);
	}

	public String getScanUser(Context context) {
		return loadString(context, scanUser, scanUserDefault);
	}

	public String getScanPassword(Context context) {
		return loadString(context, scanPassword, scanPasswordDefault);
	}

	public int getScanPort(Context context) {
		return loadInt(context, scanPort, scanPortDefault);
	}

	public int getOtherDefPaper(Context context) {
		return loadInt(context, otherDefPaper, otherDefPaperDefault);
	}

	/**
	 * The locale only chooses the fallback. With nothing stored, Locale.US gives 1 and
	 * Locale.GERMANY gives 0. After 0 has been saved, Locale.US also reads 0.
	 */
	public int getOtherDefPaperForLocale(Context context, Locale locale) {
		String str;
		str = locale.toString();
		// The last three checks compare locale.toString(). For example, "es_MX" matches Spanish
		// with country MX only when the locale has no variant or script, because those are
		// appended to the string.
		if (locale.equals(Locale.US) || locale.equals(Locale.CANADA)
				|| locale.equals(Locale.CANADA_FRENCH)
				|| str.equals("en_HAW") || str.equals("es_MX")
				|| str.equals("es_US")) {
			return loadInt(context, otherDefPaper, otherDefPaperUs);
		} else {
			return loadInt(context, otherDefPaper, otherDefPaperDefault);
		}
	}

	public boolean isOtherDefAnalyticsOptout(Context context) {
		return loadBoolean(context, "other_def_analytics_optout", false);
	}

	/**
	 * The caller supplies the default URL, so a first launch returns whatever page the caller
	 * passes in.
	 */
	public String getWebLatestPage(Context context, String urlDefault) {
		return loadString(context, webLatestPage, urlDefault);
	}

	/**
	 * commit() writes to disk before returning and reports success as a boolean, so callers on the
	 * main thread block for the write.
	 */
	public boolean saveString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(prefFileName,
				0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public boolean saveInt(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(prefFileName,
				0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public boolean saveBoolean(Context context, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(prefFileName,
				0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public boolean saveLong(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences(prefFileName,
				0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	/**
	 * SharedPreferences throws ClassCastException if the key holds a value of another type. The
	 * load methods therefore must be called with the same type the key was saved with.
	 */
	public long loadLong(Context context, String key, long def) {
		SharedPreferences settings = context.getSharedPreferences(prefFileName,
				0);
		return settings.getLong(key, def);
	}

	public String loadString(Context context, String key, String def) {
		SharedPreferences settings = context.getSharedPreferences(prefFileName,
				0);
		return settings.getString(key, def);
	}

	public int loadInt(Context context, String key, int def) {
		SharedPreferences settings = context.getSharedPreferences(prefFileName,
				0);
		return settings.getInt(key, def);
	}

	public boolean loadBoolean(Context context, String key, boolean def) {
		SharedPreferences settings = context.getSharedPreferences(prefFileName,
				0);
		return settings.getBoolean(key, def);
	}


	//NFC Auth SettingFragment
	static public class NfcAuthSettings {
		/**
		 * These initial values match nfcFuncSettingDefault, activeTagAuthDefault and
		 * cardReaderAuthDefault, so a fresh holder equals the unsaved state.
		 */
		public boolean nfcFuncEnabled = true;
		public boolean activeTagAuthEnabled = false;
		public boolean cardReaderAuthEnabled = false;
	}

	public boolean isNfcFuncSetting(Context context) {
		return loadBoolean(context, nfcFuncSetting, nfcFuncSettingDefault);
	}

	public boolean setNfcFuncSetting(Context context, boolean isEnabled) {
		return saveBoolean(context, nfcFuncSetting, isEnabled);
	}


	public boolean isNfcAnnounceDisp(Context context) {
		return loadBoolean(context, nfcAnnounceDisp, nfcAnnounceDefault);
	}

	public boolean setNfcAnnounceDisp(Context context, boolean isEnabled) {
		return saveBoolean(context, AppPreferences.nfcAnnounceDisp, isEnabled);
	}




	/**
	 * Reads all three flags from one SharedPreferences lookup, each falling back to its own
	 * default.
	 */
	public NfcAuthSettings getNfcAuthSettings(Context context) {
		NfcAuthSettings settings = new NfcAuthSettings();
		SharedPreferences pref = context.getSharedPreferences(prefFileName, 0);

		settings.nfcFuncEnabled = pref.getBoolean(nfcFuncSetting, nfcFuncSettingDefault);
		settings.activeTagAuthEnabled = pref.getBoolean(activeTagAuthSetting, activeTagAuthDefault);
		settings.cardReaderAuthEnabled = pref.getBoolean(cardReaderAuthSetting, cardReaderAuthDefault);
		return settings;
	}

	/**
	 * All three flags go into one editor and one commit, so they are stored together; the returned
	 * boolean is that commit's result.
	 */
	public boolean saveNfcAuthSettings(Context context, NfcAuthSettings settings) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(nfcFuncSetting, settings.nfcFuncEnabled);
		editor.putBoolean(activeTagAuthSetting, settings.activeTagAuthEnabled);
		editor.putBoolean(cardReaderAuthSetting, settings.cardReaderAuthEnabled);

		return editor.commit();
	}

	public String getCardIdMacAddress(Context context) {
		return loadString(context, cardIdMacAddress, cardIdMacAddressDefault);
	}

	public boolean setCardIdMacAddress(Context context, String macAddress) {
		return saveString(context, cardIdMacAddress, macAddress);
	}


	//Count
	static public class AuthCountSettings {
		/**
		 * All three counters start at authCountDefault (0), matching what getActiveTagAuthCount
		 * returns for unwritten keys.
		 */
		public long deviceCount = authCountDefault;
		public long extServerCount = authCountDefault;
		public long customizedCount = authCountDefault;
	}

	/**
	 * Writes the three counters in one commit, so a reader sees either all of the new values or
	 * none of them.
	 */
	public boolean saveActiveTagAuthCount(Context context, AuthCountSettings authCount) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.putLong(activeTagAuthCountTypeDevice, authCount.deviceCount);
		editor.putLong(activeTagAuthCountTypeExtServer, authCount.extServerCount);
		editor.putLong(activeTagAuthCountTypeCustomized, authCount.customizedCount);

		return editor.commit();
	}

	/**
	 * Each counter is read with its own loadLong call, and each call looks the preferences up
	 * again.
	 */
	public AuthCountSettings getActiveTagAuthCount(Context context) {
		AuthCountSettings authCount = new AuthCountSettings();

		authCount.deviceCount = loadLong(context, activeTagAuthCountTypeDevice, authCountDefault);
		authCount.extServerCount = loadLong(context, activeTagAuthCountTypeExtServer, authCountDefault);
		authCount.customizedCount = loadLong(context, activeTagAuthCountTypeCustomized, authCountDefault);

		return authCount;
	}

	public long getCardAuthCount(Context context) {
		return loadLong(context, cardAuthCount, authCountDefault);
	}

	/**
	 * Returns nothing because the write is queued with apply(), so no success result is available
	 * to report.
	 */
	public void setCardAuthCount(Context context, long count) {
		saveLongAsync(context, cardAuthCount, count);
	}

	/**
	 * apply() updates the in-memory preferences at once, so a following loadLong in this process
	 * sees the new value, and the disk write completes later.
	 */
	private void saveLongAsync(Context context, String key, long value) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.apply();
	}
}
