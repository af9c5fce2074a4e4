/*
 * Maps the SOAP body's GetListCollectionResponse element to a response object.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistcollection;

import com.google.api.client.util.Key;

public class BodyGetListCollection {
	
	@Key("GetListCollectionResponse")
	public ResponseGetListCollection response;
}
