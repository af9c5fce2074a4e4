/*
 * Holds the saved credentials for one account of storage type 6: an approval code, an access
 * token, a refresh token, a long term value and a redirect URI. All five travel as one
 * length-prefixed string in the root path. Either the string constructor or setNames unpacks it
 * with AppUtility.splitLengthPrefixed, and getRootPath packs it again with joinLengthPrefixed. The
 * index order used in those three places must stay identical.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

/**
 * Account record for storage type 6. The tokens, refreshToken, expiry and root folder are packed into one
 * length-prefixed root path string.
 */
public class LightStorageAccountInfo extends AccountDataInfo {

	private String approvalCode = null;

	private String accessToken = null;

	private String refreshToken = null;

	private long availableTerm = 0;

	private String redirectUri = null;

	public LightStorageAccountInfo(int storagePos, String accountName,
			String displayName, String rootPath) {
		super(storagePos, accountName, displayName);
		
		// ストレージ情報を保存する
		String[] paramStrings = AppUtility.splitLengthPrefixed(rootPath);
		// If the split fails, the fields keep their null and zero defaults and only an error is
		// logged. Indices 0 to 4 need at least five parts, and part 3 must be decimal text, or
		// Long.parseLong throws NumberFormatException.
		if (paramStrings != null) {
			this.approvalCode = paramStrings[0];
			this.accessToken = paramStrings[1];
			this.refreshToken = paramStrings[2];
			this.availableTerm = Long.parseLong(paramStrings[3]);
			this.redirectUri = paramStrings[4];
		} else {
			Logger.logError("LightStorageAccountInfo", "KMAppUtility.unbindParamString return null");		
		}
	}

	/**
	 * Takes the parts directly with no parsing; getRootPath later packs them in this same order.
	 */
	public LightStorageAccountInfo(int storagePos, String accountName,
			String displayName, String approvalCode, String accessToken,
			String refreshToken, long availableTerm, String redirectUri) {
		super(storagePos, accountName, displayName);
		this.approvalCode = approvalCode;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.availableTerm = availableTerm;
		this.redirectUri = redirectUri;
	}

	@Override
	// ストレージ種別を返す
	public String getAccountType() {
		String accountType = ResourceUtil.getStringStorageNameFromAccountType(6);
		return accountType;
	}

	@Override
	// ストレージ種類を返す
	public int getStorageType() {
		return 6;
	}

	@Override
	// ルートパスを返す
	public String getRootPath() {
		// Position 0 is the approval code, 1 the access token, 2 the refresh token, 3 the term as
		// decimal text and 4 the redirect URI. For example, a term of 3600 is stored as the text
		// 3600 and read back by Long.parseLong.
		String[] paramStrings = { this.approvalCode, this.accessToken, this.refreshToken, Long.toString(this.availableTerm), this.redirectUri };
		String rootPath = AppUtility.joinLengthPrefixed(paramStrings);
		return rootPath;
	}

	// アクセストークンを返す
	public String getApprovalCode() {
		return this.approvalCode;
	}

	// アクセストークンを設定する
	public void setApprovalCode(String approvalCode) {
		this.approvalCode = approvalCode;
	}

	// リフレッシュトークンを返す
	public String getAccessToken() {
		return this.accessToken;
	}

	// リフレッシュトークンを設定する
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	// スコープを返す
	public String getRefreshToken() {
		return this.refreshToken;
	}

	// スコープを設定する
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	// 満了時間を返す
	public long getAvailableTerm() {
		return this.availableTerm;
	}

	// 満了時間を設定する
	public void setAvailableTerm(long availableTerm) {
		this.availableTerm = availableTerm;
	}

	// ルートフォルダを返す
	public String getRedirectUri() {
		return this.redirectUri;
	}

	// ルートフォルダを設定する
	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	// ネーム系統設定
	@Override
	public void setNames(String accountName, String displayName, String rootPath) {
		super.setNames(accountName, displayName, rootPath);
		// ストレージ情報を保存する
		if (rootPath != null) {
			String[] paramStrings = AppUtility.splitLengthPrefixed(rootPath);
			if (paramStrings != null) {
				this.approvalCode = paramStrings[0];
				this.accessToken = paramStrings[1];
				this.refreshToken = paramStrings[2];
				this.availableTerm = Long.parseLong(paramStrings[3]);
				this.redirectUri = paramStrings[4];
			} else {
				Logger.logError("LightStorageAccountInfo", "KMAppUtility.unbindParamString return null");		
			}
		}
	}
}
