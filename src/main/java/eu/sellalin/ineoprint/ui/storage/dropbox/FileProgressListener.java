/*
 * Progress callback for DropboxFile.writeContent that keeps the file being fetched and turns each
 * report into a whole-number percentage.
 */
package eu.sellalin.ineoprint.ui.storage.dropbox;

import com.dropbox.client2.ProgressListener;

class  FileProgressListener extends ProgressListener {
	final DropboxFile file;
	FileProgressListener(DropboxFile file){
		this.file = file;
	}
	@Override
	public void onProgress(long progress, long total) {
		float progress1 = 100 * progress / total;


	}
}
