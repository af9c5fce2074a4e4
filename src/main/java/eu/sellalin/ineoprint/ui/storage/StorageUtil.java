/*
 * Builds paths in the app's storage folders; the one helper joins the scan temporary folder and a
 * file name with the platform separator.
 */
package eu.sellalin.ineoprint.ui.storage;

import eu.sellalin.ineoprint.common.StorageFolders;

import java.io.File;

/**
 * Paths of files kept in the app's storage folders.
 */
public class StorageUtil {

	/**
	 * Path a received file takes when no destination folder was given: the scan temporary folder.
	 */
	public static String getFilePath(String fileName) {
		return StorageFolders.getInstance().getScanTempFolder() + File.separator + fileName;
	}
}
