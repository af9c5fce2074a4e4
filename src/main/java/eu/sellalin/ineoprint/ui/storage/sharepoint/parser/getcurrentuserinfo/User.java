/*
 * Reads the User element's LoginName attribute, marked by "@", into loginName.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getcurrentuserinfo;

import com.google.api.client.util.Key;

public class User {
	
	@Key("@LoginName")
	public String loginName;

}
