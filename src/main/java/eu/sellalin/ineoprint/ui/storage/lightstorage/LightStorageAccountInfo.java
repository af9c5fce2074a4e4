package eu.sellalin.ineoprint.ui.storage.lightstorage;

import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

/**
 * Account record for storage type 6. The tokens, scope, expiry and root folder are packed into one
 * length-prefixed root path string.
 */
public class LightStorageAccountInfo extends AccountDataInfo {

	private String accessToken = null;

	private String refreshToken = null;

	private String scope = null;

	private long expireTime = 0;

	private String rootFolder = null;

	public LightStorageAccountInfo(int storagePos, String accountName,
			String displayName, String rootPath) {
		super(storagePos, accountName, displayName);
		
		// ストレージ情報を保存する
		String[] paramStrings = AppUtility.splitLengthPrefixed(rootPath);
		// When the string cannot be split, the fields keep their defaults (null and 0). Indices 0
		// to 4 must follow the order used in getRootPath. A non-numeric expiry makes
		// Long.parseLong throw NumberFormatException.
		if (paramStrings != null) {
			this.accessToken = paramStrings[0];
			this.refreshToken = paramStrings[1];
			this.scope = paramStrings[2];
			this.expireTime = Long.parseLong(paramStrings[3]);
			this.rootFolder = paramStrings[4];
		} else {
			Logger.logError("LightStorageAccountInfo", "KMAppUtility.unbindParamString return null");		
		}
	}

	public LightStorageAccountInfo(int storagePos, String accountName,
			String displayName, String accessToken, String refreshToken,
			String scope, long expireTime, String rootFolder) {
		super(storagePos, accountName, displayName);
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.scope = scope;
		this.expireTime = expireTime;
		this.rootFolder = rootFolder;
	}

	@Override
	// ストレージ種別を返す
	public String getAccountType() {
		// The 6 here must stay equal to the value returned by getStorageType.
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
		// The constructor and setNames read the fields back in this order, so changing it breaks
		// root paths that are already stored.
		String[] paramStrings = { this.accessToken, this.refreshToken, this.scope, Long.toString(this.expireTime), this.rootFolder };
		String rootPath = AppUtility.joinLengthPrefixed(paramStrings);
		return rootPath;
	}

	// アクセストークンを返す
	public String getAccessToken() {
		return this.accessToken;
	}

	// アクセストークンを設定する
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	// リフレッシュトークンを返す
	public String getRefreshToken() {
		return this.refreshToken;
	}

	// リフレッシュトークンを設定する
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	// スコープを返す
	public String getScope() {
		return this.scope;
	}

	// スコープを設定する
	public void setScope(String scope) {
		this.scope = scope;
	}

	// 満了時間を返す
	public long getExpireTime() {
		return this.expireTime;
	}

	// 満了時間を設定する
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	// ルートフォルダを返す
	public String getRootFolder() {
		return this.rootFolder;
	}

	// ルートフォルダを設定する
	public void setRootFolder(String rootFolder) {
		this.rootFolder = rootFolder;
	}

	// ネーム系統設定
	@Override
	public void setNames(String accountName, String displayName, String rootPath) {
		super.setNames(accountName, displayName, rootPath);
		// ストレージ情報を保存する
		if (rootPath != null) {
			// A null rootPath, or one that cannot be split, leaves the current token fields
			// unchanged.
			String[] paramStrings = AppUtility.splitLengthPrefixed(rootPath);
			if (paramStrings != null) {
				this.accessToken = paramStrings[0];
				this.refreshToken = paramStrings[1];
				this.scope = paramStrings[2];
				this.expireTime = Long.parseLong(paramStrings[3]);
				this.rootFolder = paramStrings[4];
			} else {
				Logger.logError("LightStorageAccountInfo", "KMAppUtility.unbindParamString return null");		
			}
		}
	}
}
