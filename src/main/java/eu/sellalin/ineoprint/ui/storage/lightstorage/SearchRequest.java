/*
 * Changes only the URL, to LSSearch with the encoded word added, so search hits come back through
 * the inherited parseFileList as FileEntry rows.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

/**
 * Finds the entries under a folder whose names contain a word.
 */
class SearchRequest extends FileListRequest {
	private String word = null;

	void configure(AuthToken token, String folderPath, String word) {
		configure(token, folderPath);
		this.word = word;
	}

	@Override
	String getUrl() {
		return apiBase() + "LSSearch?path=" + encode(path) + "&word=" + encode(word);
	}
}
