/*
 * Represents one List element. Keys starting with "@" read attributes, so the ID, title, count,
 * date, view URL, template and web ID all arrive as strings.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistcollection;

import com.google.api.client.util.Key;

public class ListGetListCollection {

	@Key("@ID")
	public String id;	
	@Key("@Title")
	public String title;
	@Key("@ItemCount")
	public String itemCount;
	@Key("@Modified")
	public String modified;
	@Key("@DefaultViewUrl")
	public String url;
	@Key("@ServerTemplate")
	public String serverTemplate;
	@Key("@WebId")
	public String webId;	
		
}
