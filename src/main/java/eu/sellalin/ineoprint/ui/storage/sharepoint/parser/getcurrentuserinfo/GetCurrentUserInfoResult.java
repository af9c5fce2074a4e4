/*
 * Holds the GetUserInfo element nested inside the result.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getcurrentuserinfo;

import com.google.api.client.util.Key;

public class GetCurrentUserInfoResult {
	
	@Key("GetUserInfo")
	public GetUserInfo info;

}
