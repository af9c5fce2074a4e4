/*
 * Starts the list-collection parse chain by mapping the soap:Body element.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistcollection;

import com.google.api.client.util.Key;

public class EnvelopeGetListCollection {
	
	@Key("soap:Body")
	public BodyGetListCollection body;
}
