/*
 * Holds a SharePoint account's site URL and two authentication cookie entries. It is built either
 * from one length-prefixed parameter string or from separate values, and getRootPath joins the
 * values back into that string. The string has three entries: "site_url=" followed by the URL,
 * then the rtFa entry and the FedAuth entry, each of which keeps its own key prefix. setNames lets
 * the base class update the names first, then parses the same layout again. The storage type is
 * fixed at 1, and the account type name is looked up for that same number.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint;

import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

public class SharePointAccountInfo extends AccountDataInfo {

	private String siteUrl = null;
	/**
	 * rtFa and fedAuth keep their key, because substring(pos) starts at the key rather than after
	 * it; for example, "x; rtFa=abc" is stored as "rtFa=abc".
	 */
	private String rtFa = null;
	private String fedAuth = null;
	
	// params holds three entries: "site_url=...", the rtFa cookie and the FedAuth cookie
	public SharePointAccountInfo(int authType, String accountID, String accountName, String params)
	{
		super(authType, accountID, accountName);
		SimpleLog.debugLog("SharePointAccountInfo", "SharePointAccountInfo In");
		String[] paramArray = AppUtility.splitLengthPrefixed( params );
		// A null split or a count other than three invalidates the account, and all three fields
		// stay null.
		if(paramArray==null || paramArray.length!=3) invalidate();
		else{
			// The length check requires something after the key. An entry that fails the check
			// leaves only that field null and does not invalidate the account. For example,
			// "site_url=abc" sets siteUrl to "abc".
			if( paramArray[0].contains("site_url=") && paramArray[0].length()>"site_url=".length() ){
				int pos = paramArray[0].indexOf("site_url=");
				this.siteUrl = paramArray[0].substring(pos+"site_url=".length());
			}
			if( paramArray[1].contains("rtFa=") && paramArray[1].length()>"rtFa=".length() ){
				int pos = paramArray[1].indexOf("rtFa=");
				this.rtFa = paramArray[1].substring(pos);
			}
			if( paramArray[2].contains("FedAuth=") && paramArray[2].length()>"FedAuth=".length() ){
				int pos = paramArray[2].indexOf("FedAuth=");
				this.fedAuth = paramArray[2].substring(pos);
			}			
		}
		SimpleLog.debugLog("SharePointAccountInfo", "SharePointAccountInfo Out End");
	}
	
	public SharePointAccountInfo (int authType, String accountID, String accountName, String siteUrl, String rtFa, String fedAuth)
	{
		super(authType, accountID, accountName);
		SimpleLog.debugLog("SharePointAccountInfo", "SharePointAccountInfo In");
		// siteUrl must not be null, since endsWith is called on it; a trailing slash is added only
		// here, not when parsing.
		this.siteUrl = (!siteUrl.endsWith("/"))? siteUrl+"/" : siteUrl;
		this.rtFa = rtFa;
		this.fedAuth = fedAuth;
		SimpleLog.debugLog("SharePointAccountInfo", "SharePointAccountInfo Out End");
	}	

	public String getSiteUrl()
	{
		SimpleLog.debugLog("SharePointAccountInfo", "getSiteUrl In");
		SimpleLog.debugLog("SharePointAccountInfo", "getSiteUrl Out End");
		return this.siteUrl;
	}
	
	public String getRtFa()
	{
		SimpleLog.debugLog("SharePointAccountInfo", "getrtFa In");
		SimpleLog.debugLog("SharePointAccountInfo", "getrtFa Out End");
		return this.rtFa;
	}
	
	public String getFedAuth()
	{
		SimpleLog.debugLog("SharePointAccountInfo", "getFedAuth In");
		SimpleLog.debugLog("SharePointAccountInfo", "getFedAuth Out End");
		return this.fedAuth;
	}
	
	@Override
	public String getAccountType()
	{
		SimpleLog.debugLog("SharePointAccountInfo", "getStorageServiceName In");
		SimpleLog.debugLog("SharePointAccountInfo", "getStorageServiceName Out End");
		// The name is looked up for the same number 1 that getStorageType returns.
		return ResourceUtil.getStringStorageNameFromAccountType( 1 );
	}

	@Override
	public int getStorageType()
	{
		SimpleLog.debugLog("SharePointAccountInfo", "getType In");
		SimpleLog.debugLog("SharePointAccountInfo", "getType Out End");
		return 1;
	}

	@Override
	public String getRootPath()
	{
		SimpleLog.debugLog("SharePointAccountInfo", "getAuthParamString In");
		// Produces the three-entry layout that the first constructor and setNames parse. The rtFa
		// and fedAuth entries go in unchanged because they already carry their keys.
		String authString = AppUtility.joinLengthPrefixed( new String[]{ "site_url="+this.siteUrl , this.rtFa, this.fedAuth } );		
		SimpleLog.debugLog("SharePointAccountInfo", "getAuthParamString Out End");
		return authString;
	}
	
	@Override
	public void setNames(String accountId, String accountName, String authParams) 
	{
		SimpleLog.debugLog("SharePointAccountInfo", "update In");
		super.setNames(accountId, accountName, authParams);
		// authParams must split into at least three entries, since the array is indexed with no
		// null or length check.
		String[] paramArray = AppUtility.splitLengthPrefixed( authParams );
		if( paramArray[0].contains("site_url=") && paramArray[0].length()>"site_url=".length() ){
			int pos = paramArray[0].indexOf("site_url=");
			this.siteUrl = paramArray[0].substring(pos+"site_url=".length());
		}
		if( paramArray[1].contains("rtFa=") && paramArray[1].length()>"rtFa=".length() ){
			int pos = paramArray[1].indexOf("rtFa=");
			this.rtFa = paramArray[1].substring(pos);
		}
		if( paramArray[2].contains("FedAuth=") && paramArray[2].length()>"FedAuth=".length() ){
			int pos = paramArray[2].indexOf("FedAuth=");
			this.fedAuth = paramArray[2].substring(pos);
		}			
		SimpleLog.debugLog("SharePointAccountInfo", "update Out End");
	}

}
