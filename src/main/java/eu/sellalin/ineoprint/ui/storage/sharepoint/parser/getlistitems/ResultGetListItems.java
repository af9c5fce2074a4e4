/*
 * Holds the listitems element inside the result.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistitems;

import com.google.api.client.util.Key;

public class ResultGetListItems {
	
	@Key("listitems")	
	public ListitemsGetListItems listitems;
}
