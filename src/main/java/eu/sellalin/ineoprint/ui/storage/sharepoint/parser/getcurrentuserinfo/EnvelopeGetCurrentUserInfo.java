/*
 * Starts the current-user parse chain by mapping the soap:Body element.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getcurrentuserinfo;

import com.google.api.client.util.Key;

public class EnvelopeGetCurrentUserInfo {
	
	@Key("soap:Body")
	public BodyGetCurrentUserInfo body;
}
