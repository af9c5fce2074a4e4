package eu.sellalin.ineoprint.ui.selectmfp;

import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;

/**
 * デバイスセッション.
 */
public class DeviceSession
{
	/**
	 * This field is public and also has accessors; both write the same flag. It starts as true.
	 */
	public boolean enabled = true;				// 一時有効／無効
	/**
	 * The string fields and loginInfo stay null until they are set.
	 */
	private String userName;					// ユーザ名
	private String password;					// パスワード
	private String host;						// ホスト名／IPアドレス
	/**
	 * port starts at 0 until setPort is called.
	 */
	private int port;							// ポート番号
	private String path;						// リソースパス
	/**
	 * retryCount and timeoutSeconds start at 0. The timeout is measured in seconds.
	 */
	private int retryCount = 0;					// リトライ回数
	private int timeoutSeconds = 0;				// タイムアウト間隔(秒)
	private String accessToken;					// アクセストークン
	private String deviceName;					// デバイス名／機器名
	/**
	 * jobId starts at -1, not 0, until setJobId is called.
	 */
	private int jobId = -1;						// 受付番号
	private String language;					// 表示言語
	/**
	 * The given object is kept, not copied, so later changes made through the caller's reference
	 * show up here.
	 */
	private CustomizedLoginInfo loginInfo;		// 認証情報
	
	/**
	 * ログイン情報を設定する.
	 * @param loginInfo ログイン情報
	 */
	public void setLoginInfo(CustomizedLoginInfo loginInfo) {
		// There is no validation here; any value, null included, is stored as given.
		this.loginInfo = loginInfo;
	}
	
	/**
	 * ログイン情報を取得する.
	 */
	public CustomizedLoginInfo getLoginInfo() {
		return this.loginInfo;
	}
	
	/**
	 * 一時有効／無効を設定する.
	 * @param enabled 有効／無効
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * 一時有効／無効を取得する.
	 * @return 有効／無効
	 */
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * ユーザ名を設定する.
	 * @param userName ユーザ名
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * ユーザ名を取得する.
	 * @return ユーザ名
	 */
	public String getUserName() {
		return this.userName;
	}
	
	/**
	 * パスワードを設定する.
	 * @param password パスワード名
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * パスワードを取得する.
	 * @return パスワード
	 */
	public String getPassword() {
		return this.password;
	}
	
	/**
	 * ホスト名／ＩＰアドレスを設定する.
	 * @param host ホスト名／IPアドレス
	 */
	public void setHost(String host) {
		this.host = host;
	}
	
	/**
	 * ホスト名／ＩＰアドレスを取得する.
	 * @return host ホスト名／IPアドレス
	 */
	public String getHost() {
		return this.host;
	}
	
	/**
	 * リソースパスを設定する.
	 * @param path リソースパス
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * リソースパスを取得する.
	 * @return リソースパス
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * アクセストークンを設定する.
	 * @param accessToken アクセストークン
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	/**
	 * アクセストークンを取得する.
	 * @return アクセストークン
	 */
	public String getAccessToken() {
		return this.accessToken;
	}
	
	/**
	 * リトライ回数を設定する.
	 * @param retryCount リトライ回数
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	/**
	 * リトライ回数を取得する.
	 * @return リトライ回数
	 */
	public int getRetryCount() {
		return this.retryCount;
	}

	/**
	 * タイムアウト値を設定する.
	 * @param timeoutSeconds タイムアウト値
	 */
	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}
	
	/**
	 * タイムアウト値を取得する.
	 * @return タイムアウト値
	 */
	public int getTimeoutSeconds() {
		return this.timeoutSeconds;
	}
	
	/**
	 * 受付番号を設定する.
	 * @param jobId 受付番号
	 */
	public void setJobId(int jobId) {
		this.jobId = jobId;
	}
	
	/**
	 * 受付番号を取得する.
	 * @return 受付番号
	 */
	public int getJobId() {
		return this.jobId;
	}
	
	/**
	 * ポート番号を設定する.
	 * @param port ポート番号
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * ポート番号を取得する.
	 * @return ポート番号
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * デバイス名を設定する.
	 * @param name デバイス名
	 */
	public void setDeviceName(String name) {
		this.deviceName = name;
	}
	
	/**
	 * デバイス名を取得する.
	 * @return デバイス名
	 */
	public String getDeviceName() {
		return this.deviceName;
	}

	
	/**
	 * 表示言語を設定する.
	 * @param language 表示言語
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
	
	/**
	 * 表示言語を取得する.
	 * @return language 表示言語
	 */
	public String getLanguage() {
		return this.language;
	}
}
