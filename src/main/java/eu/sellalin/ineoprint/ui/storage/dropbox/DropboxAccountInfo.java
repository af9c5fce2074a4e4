/*
 * Holds the Dropbox app key, secret key and account uid for one stored account, on top of the
 * names kept by AccountDataInfo. The values come either as separate arguments or packed in one
 * auth string of three prefixed parts. The first constructor and setNames unpack that string, and
 * getRootPath packs it again in the same order.
 */
package eu.sellalin.ineoprint.ui.storage.dropbox;

import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

public class DropboxAccountInfo extends AccountDataInfo {
	/**
	 * These stay null until they are parsed or passed in. A part that lacks its prefix or its
	 * value leaves its field null.
	 */
	private String appKey = null;
	private String secretKey = null;
	private String uid = null;

	public DropboxAccountInfo(int type,
		String accountName,
		String displayName,
		String authParam) {
		super(type, accountName, displayName);
		SimpleLog.debugLog("DropBoxAccountInfo","DropBoxAccountInfo In"); 
		String[] strArray;
		int start;
		// Parsing happens only when the split gives exactly three parts, in the order app key,
		// secret key, uid. Any other result, including null, invalidates the account instead.
		strArray = AppUtility.splitLengthPrefixed(authParam);
		if(strArray != null && strArray.length == 3){
			// Keeps the text after the prefix, so "auth_app_key=abc" gives "abc". A part that is
			// only the prefix leaves appKey null, and the next two blocks follow the same pattern.
			if(strArray[0].contains("auth_app_key=") && strArray[0].length() > "auth_app_key=".length()){
				start = strArray[0].indexOf("auth_app_key=");
				appKey = strArray[0].substring(start + "auth_app_key=".length());
			}			

			if(strArray[1].contains("auth_secret_key=") && strArray[1].length() > "auth_secret_key=".length()){
				start = strArray[1].indexOf("auth_secret_key=");
				secretKey = strArray[1].substring(start + "auth_secret_key=".length());
			}			

			if(strArray[2].contains("account_uid=") && strArray[2].length() > "account_uid=".length()){
				start = strArray[2].indexOf("account_uid=");
				uid = strArray[2].substring(start + "account_uid=".length());
			}			
		}else{
			this.invalidate();	
		}
		SimpleLog.debugLog("DropBoxAccountInfo","DropBoxAccountInfo Out End");
	}

	/**
	 * Takes the three values as given, with no parsing and no validity check.
	 */
	public DropboxAccountInfo(int type,
			String accountName,
			String displayName,
			String appKey,
			String secretKey,
			String uid
			) {
		super(type, accountName, displayName);
		SimpleLog.debugLog("DropBoxAccountInfo","DropBoxAccountInfo In");
		this.appKey = appKey;
		this.secretKey = secretKey;
		this.uid = uid;
		SimpleLog.debugLog("DropBoxAccountInfo","DropBoxAccountInfo Out End");
	}
	
	public String getAppKey(){
		SimpleLog.debugLog("DropBoxAccountInfo","getAppKey In");
		SimpleLog.debugLog("DropBoxAccountInfo","getAppKey Out End");
		return appKey;
	}
	
	public String getSecretKey(){
		SimpleLog.debugLog("DropBoxAccountInfo","getSecretKey In");
		SimpleLog.debugLog("DropBoxAccountInfo","getSecretKey Out End");
		return secretKey;
	}
	
	public String getUid(){
		SimpleLog.debugLog("DropBoxAccountInfo","getUid In");
		SimpleLog.debugLog("DropBoxAccountInfo","getUid Out End");
		return uid;
	}

	@Override
	public String getAccountType() {
		SimpleLog.debugLog("DropBoxAccountInfo","getStorageServiceName In");
		SimpleLog.debugLog("DropBoxAccountInfo","getStorageServiceName Out End");
		// Uses the same account type number 3 that getStorageType returns, so the name and the
		// type stay consistent.
		return ResourceUtil.getStringStorageNameFromAccountType(3);
	}

	@Override
	public int getStorageType() {
		SimpleLog.debugLog("DropBoxAccountInfo","getType In");
		SimpleLog.debugLog("DropBoxAccountInfo","getType Out End");
		return 3;
	}

	@Override
	public String getRootPath() {
		SimpleLog.debugLog("DropBoxAccountInfo","getAuthParam In");
		// Writes the fields back with their prefixes in the order the constructor and setNames
		// expect. A null field becomes the text "null" through string concatenation.
		String authData = AppUtility.joinLengthPrefixed(new String[]{
					"auth_app_key=" + appKey,
					"auth_secret_key=" + secretKey,
					"account_uid=" + uid
		
		});
		
		SimpleLog.debugLog("DropBoxAccountInfo","getAuthParam Out End");
		return authData;
	}

	@Override
	public void setNames(String accountName,String displayName,String authParam) {
		// The base class gets the raw authParam first. Each field below is then replaced only by a
		// part that carries its prefix and a value, so the other fields keep their earlier values.
		super.setNames(accountName, displayName, authParam);
		String [] strArray;
		int start;
		if (authParam != null){
			strArray = AppUtility.splitLengthPrefixed(authParam);
			if(strArray[0].contains("auth_app_key=") && strArray[0].length() > "auth_app_key=".length()){
				start = strArray[0].indexOf("auth_app_key=");
				appKey = strArray[0].substring(start + "auth_app_key=".length());
			}			

			if(strArray[1].contains("auth_secret_key=") && strArray[1].length() > "auth_secret_key=".length()){
				start = strArray[1].indexOf("auth_secret_key=");
				secretKey = strArray[1].substring(start + "auth_secret_key=".length());
			}			

			if(strArray[2].contains("account_uid=") && strArray[2].length() > "account_uid=".length()){
				start = strArray[2].indexOf("account_uid=");
				uid = strArray[2].substring(start + "account_uid=".length());
			}			
							
		}
	}
	
}
