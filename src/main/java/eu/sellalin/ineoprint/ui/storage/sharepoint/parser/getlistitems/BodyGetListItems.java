/*
 * Maps the SOAP body's GetListItemsResponse element to a response object.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistitems;

import com.google.api.client.util.Key;

public class BodyGetListItems {
	
	@Key("GetListItemsResponse")
	public ResponseGetListItems response;

}
