/*
 * Holds the GetListItemsResult element inside the response.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistitems;

import com.google.api.client.util.Key;

public class ResponseGetListItems { 
	
	@Key("GetListItemsResult")
	public ResultGetListItems result;

}
