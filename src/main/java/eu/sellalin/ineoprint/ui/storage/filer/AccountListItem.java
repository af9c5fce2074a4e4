/*
 * Holds one row of an account list, which is an account entry, a service-name header or an entry
 * leading to the account manager. The constructor used fixes the kind. Fields are assigned only in
 * the constructors, so an item never changes after creation. Each getter logs entry and exit
 * through SimpleLog and returns its field as stored.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.graphics.Bitmap;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

//======================================================== class AccountListItem
public class AccountListItem {
	// 項目の種類を表す列挙型
	public enum ItemType {
		ACCOUNT_NAME,		// アカウント名
		SERVICE_NAME,		// サービス名
		GO_TO_ACCOUNT_MANAGER,	// アカウントマネージャに移動
	}
	
	/**
	 * Defaults to -1 and only the four-argument constructor sets it, so service headers and
	 * account-manager entries report -1 from getId.
	 */
	private int id = -1;
	// サービス名
	private String saasName = null;
	// アイコン
	private Bitmap icon = null;
	// アカウント名
	private String accountName = null;
	// 項目の種類
	private ItemType itemType = ItemType.ACCOUNT_NAME;
	
	// コンストラクタ
	public AccountListItem(int id, String saasName, String accountName, Bitmap icon) {
		// An account entry keeps the ACCOUNT_NAME default for itemType.
		SimpleLog.debugLog("AccountListItem", "AccountListItem In");
		this.id = id;
		this.saasName = saasName;
		this.accountName = accountName;
		this.icon = icon;
		SimpleLog.debugLog("AccountListItem", "AccountListItem Out End");
	}
	// コンストラクタ
	public AccountListItem(String saasName) {
		SimpleLog.debugLog("AccountListItem", "AccountListItem In");
		this.saasName = saasName;
		// A service header sets only saasName: accountName and icon stay null and id stays -1.
		this.itemType = ItemType.SERVICE_NAME;
		SimpleLog.debugLog("AccountListItem", "AccountListItem Out End");
	}
	// コンストラクタ
	public AccountListItem(String saasName, String accountName, Bitmap icon) {
		SimpleLog.debugLog("AccountListItem", "AccountListItem In");
		// Carries the same data as an account entry but has no id, so getId returns -1; the type
		// is what tells it apart from a real account.
		this.itemType = ItemType.GO_TO_ACCOUNT_MANAGER;
		this.saasName = saasName;
		this.accountName = accountName;
		this.icon = icon;
		SimpleLog.debugLog("AccountListItem", "AccountListItem Out End");
	}
	//--------------------------------------------------- getSaasName
	public String getSaasName() {
		SimpleLog.debugLog("AccountListItem", "getSaasName In");
		SimpleLog.debugLog("AccountListItem", "getSaasName Out End");
		return this.saasName;
	}
	//--------------------------------------------------- getAccountName
	public String getAccountName() {
		SimpleLog.debugLog("AccountListItem", "getAccountName In");
		SimpleLog.debugLog("AccountListItem", "getAccountName Out End");
		return this.accountName;
	}
	//--------------------------------------------------- getItemType
	public ItemType getItemType() {
		SimpleLog.debugLog("AccountListItem", "getItemType In");
		SimpleLog.debugLog("AccountListItem", "getItemType Out End");
		return this.itemType;
	}
	//--------------------------------------------------- getIcon
	public Bitmap getIcon() {
		SimpleLog.debugLog("AccountListItem", "getIcon In");
		SimpleLog.debugLog("AccountListItem", "getIcon Out End");
		return this.icon;
	}
	//--------------------------------------------------- getId
	public int getId() {
		SimpleLog.debugLog("AccountListItem", "getId In");
		SimpleLog.debugLog("AccountListItem", "getId Out End");
		return this.id;
	}
}
//========================================================
