/*
 * Represents one z:row element. Each field reads an ows_ attribute, covering the file path, object
 * type, size, modified time, program ID, icon and leaf name, and all of them are kept as strings.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistitems;

import com.google.api.client.util.Key;

public class RowGetListItems {
	
	@Key("@ows_FileRef")
	public String fileRef;
	@Key("@ows_FSObjType")
	public String objectType;	
	@Key("@ows_FileSizeDisplay")
	public String fileSize;
	@Key("@ows_Modified")
	public String modified;
	@Key("@ows_ProgId")
	public String progId;
	@Key("@ows_DocIcon")
	public String docIcon;
	@Key("@ows_FileLeafRef")
	public String filename;
	
}
