/*
 * Holds the GetListCollectionResult element inside the response.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistcollection;

import com.google.api.client.util.Key;

public class ResponseGetListCollection {
	
	@Key("GetListCollectionResult")
	public ResultGetListCollection result;
}
