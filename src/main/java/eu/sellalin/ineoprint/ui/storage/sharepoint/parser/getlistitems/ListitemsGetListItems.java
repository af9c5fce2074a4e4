/*
 * Holds the rs:data element inside the listitems element.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistitems;

import com.google.api.client.util.Key;

public class ListitemsGetListItems {
	
	@Key("rs:data")
	public DataGetListItems data;
		
}
