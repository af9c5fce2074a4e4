/*
 * Maps the SOAP body's GetCurrentUserInfoResponse element to a response object.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getcurrentuserinfo;

import com.google.api.client.util.Key;

public class BodyGetCurrentUserInfo {
	
	@Key("GetCurrentUserInfoResponse")
	public GetCurrentUserInfoResponse response;
}
