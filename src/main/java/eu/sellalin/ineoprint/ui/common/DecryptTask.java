package eu.sellalin.ineoprint.ui.common;

import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * Starts decryption of the controller's pendingFiles in the background, then posts the progress
 * dialog to the controller's handler.
 */
class DecryptTask extends PSMAsyncTask {

	final FilerEncryptManager controller;
	final String[] paths;

	DecryptTask(FilerEncryptManager controller, String[] paths) {
		this.controller = controller;
		this.paths = paths;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return decrypt((String[]) params);
	}

	protected Void decrypt(String... params) {
		if (this.controller.service != null) {
			try {
				// Nothing starts without a bound service and a non-null pendingFiles list.
				// params[0] is passed as the second argument to decryptFiles.
				if (controller.pendingFiles != null) {
					this.controller.service.decryptFiles(this.controller.pendingFiles, params[0]);
					// Posted only after decryptFiles returns without a RemoteException, so a
					// failed start shows no dialog.
					this.controller.handler.post(new ShowProgressTwo(this));
				}
			} catch (RemoteException e) {
				Logger.logError(FilerEncryptManager.TAG,
						"startDecrypt > " + e.getMessage());
			}
		}
		// Always returns null; failures are only logged.
		return null;
	}

}
