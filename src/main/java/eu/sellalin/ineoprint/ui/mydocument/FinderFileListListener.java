/*
 * Handles the end of a decryption started from the password dialog. Only when no file failed and
 * at least one succeeded does it update the local storage node from the first result and, unless
 * canceled, open the item.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import java.io.File;
import java.util.ArrayList;

import eu.sellalin.ineoprint.ui.common.FilerEncryptManager;
import eu.sellalin.ineoprint.ui.log.AppUtility;

class FinderFileListListener implements FilerEncryptManager.OperationListener {

	FinderFileListListener(FinderPasswordResultListener outer) {

		this.owner = outer;
	}

	final FinderPasswordResultListener owner;

	@Override
	public void onDecryptFinished(ArrayList<String> successedList, ArrayList<String> errorFiles, boolean isCanceled) {

		if (errorFiles != null && 0 == errorFiles.size() &&
				successedList != null && 0 < successedList.size()) {


			// The first success entry is split into two parts: index 0 goes to the node update and
			// index 1 is the file path. Any other part count is ignored.
			String [] fileInfo = AppUtility.splitLengthPrefixed(successedList.get(0));
			if (fileInfo != null && 2 == fileInfo.length) {

				String filePath = fileInfo[1];
				// lastIndexOf returns -1 when there is no separator, so the name is then the whole
				// path.
				String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);

				this.owner.controller.updateLocalStorageNode(fileInfo[0], filePath, fileName);

				if (!isCanceled) {
					this.owner.controller.openFileItem(this.owner.filer);
				}
			}
		}
	}

	@Override
	public void onEncryptFinished(ArrayList<String> successedList, ArrayList<String> errorFiles, boolean isCanceled) {

	}
}
