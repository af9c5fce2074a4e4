package eu.sellalin.ineoprint.ui.selectmfp;

import android.text.TextUtils;

/**
 * プリンタ情報.
 */
public class PrinterInfo2 {
	/**
	 * String fields start as "" rather than null, so getters return non-null unless a setter was
	 * given null.
	 */
	private String address = "";						// アドレス
	private String location = "";						// ロケーション
	private String alias = "";							// 機器別名
	private String vendor = "";							// ベンダ名
	private String name = "";							// 名称
	private String model = "";							// 機器名
	private String port = "";							// ポート
	private String serial = "";							// シリアルナンバー
	private String mac = "";							// MACアドレス
	private String group = "";							// プリンタグループ名
	private String domain = "";							// ドメイン名
	private int copies = 0;								// 既定部数
	private int sides = 0;								// 片面／両面指定
	private boolean enabled = false;					// 有効／無効
	private int timeout = 0;							// タイムアウト
	private String description = "";					// 説明
	private String comment = "";						// コメント
	private String features = "";						// 機能
	private long timestamp = 0;							// タイムスタンプ
	private int priority = 0;							// プライオリティ
	private String driver = "";							// ドライバ
	/**
	 * index has no initializer and so starts at 0.
	 */
	private int index;
	private String uri = "";							// URI
	private String extra = "";							// 予備
	/**
	 * retries starts at 3, while the other numeric fields start at 0.
	 */
	private int retries = 3;							// リトライ回数
	private String displayName = "";					// 表示用ドライバ名
	
	/**
	 * コンストラクタ.
	 */
	public PrinterInfo2() {
	}
	
	/**
	 * インデックスを設定する.
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * インデックスを取得する.
	 * @return index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * アドレスを設定する.
	 * @param address
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	
	/**
	 * アドレスを取得する.
	 * @return address
	 */
	public String getAddress() {
		return address;
	}
	
	/**
	 * 名称を設定する.
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 名称を取得する.
	 * @return name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 機器名を設定する.
	 * @param model
	 */
	public void setModel(String model) {
		this.model = model;
	}
	
	/**
	 * 機器名を取得する.
	 * @return model
	 */
	public String getModel() {
		return model;
	}
	
	/**
	 * 機器別名を設定する.
	 * @param alias
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	/**
	 * ベンダ名を設定する.
	 * @param vendor
	 */
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	
	/**
	 * ポートを設定する.
	 * @param port
	 */
	public void setPort(String port) {
		this.port = port;
	}
	
	/**
	 * シリアルナンバーを設定する.
	 * @param serial
	 */
	public void setSerial(String serial) {
		this.serial = serial;
	}
	
	/**
	 * プリンタグループ名を設定する.
	 * @param group
	 */
	public void setGroup(String group) {
		this.group = group;
	}
	
	/**
	 * プリンタグループ名を取得する.
	 * @return group
	 */
	public String getGroup() {
		return group;
	}
	
	/**
	 * MACアドレスを設定する.
	 * @param mac
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}
	
	/**
	 * ドメイン名を設定する.
	 * @param domain
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	/**
	 * ドメイン名を取得する.
	 * @return domain
	 */
	public String getDomain() {
		return domain;
	}
	
	
	/**
	 * シリアルナンバーを取得する.
	 * @return serial
	 */
	public String getSerial() {
		return serial;
	}
	
	/**
	 * MACアドレスを取得する.
	 * @return mac
	 */
	public String getMac() {
		return mac;
	}
	
	/**
	 * 既定部数を設定する.
	 * @param copies
	 */
	public void setCopies(int copies) {
		this.copies = copies;
	}
	
	/**
	 * 既定部数を取得する.
	 * @return copies
	 */
	public int getCopies() {
		return copies;
	}
	
	/**
	 * 片面／両面指定を設定する.
	 * @param sides
	 */
	public void setSides(int sides) {
		this.sides = sides;
	}
	
	/**
	 * 片面／両面指定を取得する.
	 * @return sides
	 */
	public int getSides() {
		return sides;
	}
	
	/**
	 * 有効／無効を設定する.
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * 有効／無効を取得する.
	 * @return enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * タイムアウト値を設定する.
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * タイムアウト値を取得する.
	 * @return timeout
	 */
	public int getTimeout() {
		return timeout;
	}
	
	/**
	 * コメントを設定する.
	 * @param comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/**
	 * コメントを取得する.
	 * @return comment
	 */
	public String getComment() {
		return comment;
	}
	
	/**
	 * 機能を設定する.
	 * @param features
	 */
	public void setFeatures(String features) {
		// The comma-separated list is normalised: empty entries are dropped, entries are
		// lowercased and dots are removed. Spaces are kept. For example, "IPP,,Duplex.2" becomes
		// "ipp,duplex2". Null or empty input stores "".
		if (!TextUtils.isEmpty(features)) {
			StringBuffer sb = new StringBuffer();
			String[] array = features.split(",");
			for (String str : array) {
				if (!TextUtils.isEmpty(str)) {
					// A comma is added only once something has been appended, so there is never a
					// leading comma.
					if (!TextUtils.isEmpty(sb)) {
						sb.append(",");
					}
					String _str = str.toLowerCase().replace(".", "");
					sb.append(_str);
				}
			}
			this.features = sb.toString();
		}
		else {
			this.features = "";
		}
	}

	/**
	 * 機能を取得する.
	 * @return features
	 */
	public String getFeatures() {
		return features;
	}
	
	/**
	 * 説明を設定する.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * 説明を取得する.
	 * @return
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * タイムスタンプを設定する.
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * タイムスタンプを取得する.
	 * @return
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * プライオリティを設定する.
	 * @param priority
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	/**
	 * プライオリティを取得する.
	 * @return
	 */
	public int getPriority() {
		return priority;
	}
	
	/**
	 * ドライバを設定する.
	 * @param driver
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}
	
	/**
	 * ドライバを取得する.
	 * @return
	 */
	public String getDriver() {
		return driver;
	}
	
	/**
	 * URIを設定する.
	 * @param uri
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	/**
	 * URIを取得する.
	 * @return
	 */
	public String getUri() {
		return uri;
	}
	
	/**
	 * 表示用ドライバ名を取得する.
	 * @return
	 */
	public String getDisplayName() {
		return this.displayName;
	}
	
	/**
	 * 表示用ドライバ名を設定する.
	 * @param displayName
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * ドライバ名を取得する.(優先順位あり)
	 * 	①表示用ドライバ名 →②ドライバ
	 * @return
	 */
	public String getPreferredDriver() {
		// A non-empty displayName wins; otherwise driver is returned even if it is empty. For
		// example, displayName "" and driver "X" give "X".
		String ret = this.driver;
		if (!TextUtils.isEmpty(displayName)) {
			ret = displayName;
		}
		return ret;
	}
	
	
	/**
	 * 引数のプリンタインフォが同一かどうか調べる.
	 * @param o
	 */
	@Override
	public boolean equals(Object o) {
		// Two entries are equal when group and address match, whatever the other fields hold. A
		// null argument or another type gives false. A null group or address on the argument
		// throws.
		if (o instanceof PrinterInfo2) {
			PrinterInfo2 printerInfo = (PrinterInfo2) o;
			if((printerInfo.getGroup().equals(this.group) == true) &&
			   (printerInfo.getAddress().equals(this.address) == true)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 予備を設定する.
	 * @param extra
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	/**
	 * 予備を取得する.
	 * @return
	 */
	public String getExtra() {
		return extra;
	}

	/**
	 * ロケーションを設定する.
	 * @param location
	 */
	public void setLocation(String location) {
		this.location = location;
	}
	
	/**
	 * ロケーションを取得する.
	 * @return
	 */
	public String getLocation() {
		return this.location;
	}

	/**
	 * リトライ回数を設定する.
	 * @param retry
	 */
	public void setRetries(int retry) {
		this.retries = retry;
	}
	
	/**
	 * リトライ回数を取得する.
	 * @return
	 */
	public int getRetries() {
		return this.retries;
	}

}
