/*
 * Collects the repeated z:row elements into a list and keeps the ListItemCollectionPositionNext
 * attribute as a string.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistitems;

import com.google.api.client.util.Key;

import java.util.List;

public class DataGetListItems {
	
	@Key("z:row")
	public List< RowGetListItems > row;
	@Key("@ListItemCollectionPositionNext")
	public String nextPositionInfo;

}
