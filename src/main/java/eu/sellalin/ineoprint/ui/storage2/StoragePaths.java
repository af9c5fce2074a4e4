/*
 * Turns a relative config path into an absolute one, under the external storage root when external
 * storage is mounted and under the internal directory otherwise.
 */
package eu.sellalin.ineoprint.ui.storage2;

import android.content.Context;

import eu.sellalin.ineoprint.common.Util;

import java.io.File;

public class StoragePaths {
	public static String resolvePath(String configPath) {
		if (eu.sellalin.ineoprint.common.StorageFolders.getInstance().isExternalStorageMounted()) {
			return (StoragePaths.getExternalPath(configPath));
		} 
			else {
			return (StoragePaths.getInternalPath(configPath));
		}
	}

	private static String getExternalPath(String configPath) {
		String result = "";
		// A config path docs becomes ROOT_PATH, then a separator, then docs.
		result = eu.sellalin.ineoprint.common.StorageFolders.ROOT_PATH + File.separator;
		return result + configPath;
	}

	public static String getInternalPath(String configPath) {
		String result = "";
		// No separator is added here, so configPath is appended directly to the internal directory
		// string.
		result = (Util.getInternalDirPath((Context) null)) + configPath;
		return result;
	}
}
