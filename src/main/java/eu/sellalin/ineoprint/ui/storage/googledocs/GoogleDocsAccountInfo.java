/*
 * Holds a Google Drive account's access and refresh tokens and converts them to and from the root
 * path string kept with the account. The parsing constructor accepts only a two-part string with
 * the access field first; anything else invalidates the account and leaves both tokens null.
 * getRootPath rebuilds the two fields in the same prefixes and order that the parsing constructor
 * checks, and only the access token can be replaced after construction.
 */
package eu.sellalin.ineoprint.ui.storage.googledocs;

import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

/**
 * Account data for one Google Drive link: the OAuth access and refresh tokens. They travel as one
 * length-prefixed string of two fields, "access_token=" and "reflesh_token=", in that order (the
 * form the Gmail account uses).
 */
public class GoogleDocsAccountInfo extends AccountDataInfo {
	private static final String ACCESS_PREFIX = "access_token=";
	private static final String REFRESH_PREFIX = "reflesh_token=";
	private String accessToken = null;
	private String refreshToken = null;

	public GoogleDocsAccountInfo(int id, String accountName, String displayName, String authParam) {
		super(id, accountName, displayName);
		SimpleLog.debugLog("GoogleDocsAccountInfo", "GoogleDocsAccountInfo In");
		String[] strArray = AppUtility.splitLengthPrefixed(authParam);
		// Example: the two fields "access_token=abc" and "reflesh_token=xyz" give the tokens abc
		// and xyz; a null split, one field, three fields, or the two in swapped order all lead to
		// invalidate.
		if (strArray != null && strArray.length == 2 && strArray[0].startsWith(ACCESS_PREFIX)
				&& strArray[1].startsWith(REFRESH_PREFIX)) {
			accessToken = strArray[0].substring(ACCESS_PREFIX.length());
			refreshToken = strArray[1].substring(REFRESH_PREFIX.length());
		} else {
			this.invalidate();
		}
		SimpleLog.debugLog("GoogleDocsAccountInfo", "GoogleDocsAccountInfo Out End");
	}

	/**
	 * Takes the tokens as given, with no check and no invalidate, even when either is null.
	 */
	public GoogleDocsAccountInfo(int id, String accountName, String displayName, String accessToken, String refreshToken) {
		super(id, accountName, displayName);
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * The refresh path in KMAppGoogleDocs calls this with the new token before saving the account,
	 * so getRootPath then carries the new value.
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	@Override
	public String getAccountType() {
		// Asks ResourceUtil for the name of the same type number 0 that getStorageType returns, so
		// the two stay in step.
		return ResourceUtil.getStringStorageNameFromAccountType(0);
	}

	@Override
	public int getStorageType() {
		return 0;
	}

	@Override
	public String getRootPath() {
		// A null token is joined as the text "null" by string concatenation, for example
		// "access_token=null".
		return AppUtility.joinLengthPrefixed(new String[] { ACCESS_PREFIX + accessToken, REFRESH_PREFIX + refreshToken });
	}
}
