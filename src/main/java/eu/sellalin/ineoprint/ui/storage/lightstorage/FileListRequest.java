/*
 * Lists one folder through LSFileList; once the response has been read, parseFileList turns the
 * stored body's files array into FileEntry rows appended to the caller's list.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one folder.
 */
class FileListRequest extends LightStorageRequest {

	void configure(AuthToken token, String folderPath) {
		this.token = token;
		this.path = folderPath;
	}

	@Override
	String getUrl() {
		return apiBase() + "LSFileList?path=" + encode(path);
	}

	void parseFileList(ArrayList<FileEntry> list) throws JSONException {
		// name and is_file are required, and a missing one throws JSONException, leaving the rows
		// parsed before it already in the list; size and last_modified default to 0.
		JSONArray files = new JSONObject(responseBody).getJSONArray("files");
		for (int i = 0; i < files.length(); i++) {
			JSONObject file = files.getJSONObject(i);
			FileEntry entry = new FileEntry();
			entry.name = file.getString("name");
			entry.isFile = file.getBoolean("is_file");
			entry.size = file.optInt("size", 0);
			entry.lastModified = file.optLong("last_modified", 0);
			list.add(entry);
		}
	}
}
