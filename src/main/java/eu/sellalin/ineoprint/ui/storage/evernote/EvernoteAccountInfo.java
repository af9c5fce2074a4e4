package eu.sellalin.ineoprint.ui.storage.evernote;

import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

/**
 * Evernote account whose credentials travel as one length-prefixed string of four fields: OAuth
 * token, note store URL, web API prefix and user id, in that order.
 */
public class EvernoteAccountInfo extends AccountDataInfo {
	// evernote info
	private String oauthToken = null;
	private String noteStoreUrl = null;
	private String webApiUrlPrefix = null;
	private int userId;

	/**
	 * Contruct with given info
	 */
	public EvernoteAccountInfo(int type, String authDisplayName,
			String authToken, String authInfo) {
		super(type, authDisplayName, authToken);

		SimpleLog.debugLog("EvernoteAccountInfo",
				"EvernoteAccountInfo In");

		// authInfo must split into at least four parts. Fewer throws
		// ArrayIndexOutOfBoundsException, and a non-numeric fourth part throws
		// NumberFormatException.
		String[] results = AppUtility
				.splitLengthPrefixed(authInfo);
		this.oauthToken = results[0];
		this.noteStoreUrl = results[1];
		this.webApiUrlPrefix = results[2];
		this.userId = Integer.parseInt(results[3]);

		SimpleLog.debugLog("EvernoteAccountInfo",
				"EvernoteAccountInfo Out End");
	}

	/**
	 * Construct
	 * 
	 * @param sType
	 *            storage type
	 * @param sDisplayedName
	 *            storage name displayed in the app
	 * @param sAuthenName
	 *            user name for authentication
	 * @param token
	 *            the authentication token
	 * @param url
	 *            the notestore url
	 * @param host
	 *            the web api url prefix
	 * @param id
	 *            user id
	 */
	public EvernoteAccountInfo(int sType, String sDisplayedName,
			String sAuthenName, String token, String url, String host, int id) {
		super(sType, sDisplayedName, sAuthenName);

		SimpleLog.debugLog("EvernoteAccountInfo",
				"EvernoteAccountInfo In");
		this.oauthToken = token;
		this.noteStoreUrl = url;
		this.webApiUrlPrefix = host;
		this.userId = id;

		SimpleLog.debugLog("EvernoteAccountInfo",
				"EvernoteAccountInfo Out End");
	}

	/**
	 * Get OAuth token
	 * 
	 * @return the OAuth token
	 */
	public String getOAuthToken() {

		SimpleLog.debugLog("EvernoteAccountInfo", "getOAuthToken In");
		SimpleLog.debugLog("EvernoteAccountInfo",
				"getOAuthToken Out End");

		return oauthToken;
	}

	/**
	 * Set OAuth token
	 * 
	 * @param token
	 *            the OAuth token
	 */
	public void setOAuthToken(String token) {

		SimpleLog.debugLog("EvernoteAccountInfo", "setOAuthToken In");

		this.oauthToken = token;

		SimpleLog.debugLog("EvernoteAccountInfo",
				"setOAuthToken Out End");
	}

	/**
	 * Get url of evernote note store
	 * 
	 * @return the url
	 */
	public String getNoteStoreUrl() {
		SimpleLog.debugLog("EvernoteAccountInfo", "getNoteStoreUrl In");
		SimpleLog.debugLog("EvernoteAccountInfo",
				"getNoteStoreUrl Out End");

		return noteStoreUrl;
	}

	/**
	 * get url of evernote webapi prefix
	 * 
	 * @return the url
	 */
	public String getWebApiUrlPrefix() {
		SimpleLog.debugLog("EvernoteAccountInfo",
				"getWebApiUrlPrefix In");
		SimpleLog.debugLog("EvernoteAccountInfo",
				"getWebApiUrlPrefix Out End");

		return webApiUrlPrefix;
	}

	/**
	 * Get Evernote user id
	 * 
	 * @return the user id
	 */
	public int getAccountUserId() {
		SimpleLog.debugLog("EvernoteAccountInfo",
				"getAccountUserId In");
		SimpleLog.debugLog("EvernoteAccountInfo",
				"getAccountUserId Out End");

		return userId;
	}

	@Override
	public String getAccountType() {
		SimpleLog.debugLog("EvernoteAccountInfo",
				"getStorageServiceName In");
		SimpleLog.debugLog("EvernoteAccountInfo",
				"getStorageServiceName Out End");

		// Uses the same storage type code, 2, as getStorageType; change both together.
		return ResourceUtil
				.getStringStorageNameFromAccountType(2);
	}

	@Override
	public int getStorageType() {
		SimpleLog.debugLog("EvernoteAccountInfo", "getType In");
		SimpleLog.debugLog("EvernoteAccountInfo", "getType Out End");

		return 2;
	}

	@Override
	public String getRootPath() {
		SimpleLog.debugLog("EvernoteAccountInfo", "getAuthParam In");

		// Packs the four fields in the order the constructor and setNames unpack them, so the
		// result can be passed back to either. The user id is written as decimal text.
		String authParam = AppUtility
				.joinLengthPrefixed(new String[] { oauthToken, noteStoreUrl,
						webApiUrlPrefix, Integer.toString(userId) });

		SimpleLog.debugLog("EvernoteAccountInfo",
				"getAuthParam Out End");
		return authParam;
	}

	@Override
	public void setNames(String sDisplayedName, String sAuthenName,
			String authParam) {
		super.setNames(sDisplayedName, sAuthenName, authParam);
		// A null authParam leaves the Evernote fields unchanged. Otherwise the same four-field
		// format and the same exceptions as the constructor apply.
		if (authParam != null) {
			String[] results = AppUtility.splitLengthPrefixed(authParam);
			this.oauthToken = results[0];
			this.noteStoreUrl = results[1];
			this.webApiUrlPrefix = results[2];
			this.userId = Integer.parseInt(results[3]);
		}
	}

}
