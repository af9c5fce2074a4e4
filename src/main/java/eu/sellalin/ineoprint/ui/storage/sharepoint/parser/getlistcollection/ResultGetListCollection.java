/*
 * Holds the Lists element inside the result.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistcollection;

import com.google.api.client.util.Key;

public class ResultGetListCollection {

		@Key("Lists")
		public ListsGetListCollection lists;
}
