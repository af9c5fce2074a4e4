/*
 * Immutable pair of a storage type code and a display name, used as the data of type rows in
 * AccountTreeAdapter. The type code is passed to ResourceUtil to choose the row icon.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

public class AccountTypeInfo {
	// Storage type codes, as StorageModuleFactory and ResourceUtil use them.
	public static final int TYPE_GOOGLE_DOCS = 0;
	public static final int TYPE_SHAREPOINT = 1;
	public static final int TYPE_EVERNOTE = 2;
	public static final int TYPE_DROPBOX = 3;
	public static final int TYPE_SMB = 4;
	public static final int TYPE_LIGHTSTORAGE = 6;
	/**
	 * Both fields are set once in the constructor and never change.
	 */
	private final int typeId;
	private final String name;
	
	/**
	 * 
	 * AccountTypeInfo
	 * @param typeId
	 * @param name
	 */
	public AccountTypeInfo(int typeId, String name) {
		SimpleLog.debugLog("AccountTypeInfo", "AccountTypeInfo In");
		this.typeId = typeId;
		this.name = name;
		SimpleLog.debugLog("AccountTypeInfo", "AccountTypeInfo Out End");
	}
	
	/**
	 * 
	 * getName
	 * @return
	 */
	public String getName() {
		SimpleLog.debugLog("AccountTypeInfo", "getName In");
		String name_out = name;
		SimpleLog.debugLog("AccountTypeInfo", "getName Out End");
		return name_out;
	}
	
	/**
	 * 
	 * getTypeId
	 * @return
	 */
	public int getTypeId() {
		SimpleLog.debugLog("AccountTypeInfo", "getTypeId In");
		int typeId_out = typeId;
		SimpleLog.debugLog("AccountTypeInfo", "getTypeId Out End");
		return typeId_out;
	}
}
