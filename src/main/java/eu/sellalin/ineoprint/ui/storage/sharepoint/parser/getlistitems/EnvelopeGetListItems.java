/*
 * Starts the list-items parse chain by mapping the soap:Body element.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistitems;

import com.google.api.client.util.Key;

public class EnvelopeGetListItems {
	
	@Key("soap:Body")
	public BodyGetListItems body;

}
