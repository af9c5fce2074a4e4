package eu.sellalin.ineoprint.ui.mydocument;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.filer.FileListViewItem;

class FinderPasswordResultListener implements MyDocumentLockPasswordDialogFragment.ResultListener {

	FinderPasswordResultListener(FinderController outer, FileListViewItem filer) {

		this.controller = outer;
		this.filer = filer;
	}

	final FinderController  controller;
	final FileListViewItem  filer;

	@Override
	public void onResult(int requestCode, int result, String password, Bundle data) {

		// Result 0 decrypts the file at the item's description path with the entered
		// password. If getDescription throws, decryptFile is still called, with a null path.
		if (0 == result) {

			String path = null;

			try {

				path = this.filer.item.item.getDescription();

			} catch (KMAppException e) {

				e.printStackTrace();
			}
			controller.activity.executeDecryptWithListener(path, password, new FinderFileListListener(this));

		} else if (1 == result) {

			// Result 1 needs no action; any other value is only logged.
			;

		} else {

			SimpleLog.errorLog("FinderController", "onInputPassword unknown result = " + result);
		}
	}
}
