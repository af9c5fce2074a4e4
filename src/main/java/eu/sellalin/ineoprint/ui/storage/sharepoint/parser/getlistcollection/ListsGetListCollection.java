/*
 * Gathers the repeated List elements into one list of entries.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistcollection;

import com.google.api.client.util.Key;

import java.util.List;

public class ListsGetListCollection {

	@Key("List")
	public List< ListGetListCollection > list;
}
