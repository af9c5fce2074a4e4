/*
 * Holds the GetCurrentUserInfoResult element inside the response.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getcurrentuserinfo;

import com.google.api.client.util.Key;

public class GetCurrentUserInfoResponse { 
	
	@Key("GetCurrentUserInfoResult")
	public GetCurrentUserInfoResult result;

}
