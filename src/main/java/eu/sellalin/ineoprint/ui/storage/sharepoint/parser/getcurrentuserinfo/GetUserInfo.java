/*
 * Holds the User element, whose attribute gives the login name.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getcurrentuserinfo;

import com.google.api.client.util.Key;

public class GetUserInfo {
	
	@Key("User")
	public User user;

}
