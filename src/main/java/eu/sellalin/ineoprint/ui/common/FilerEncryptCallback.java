/*
 * Receives per-file results from the encryption service and sorts each reported entry of the
 * manager's pendingFiles into successFiles or failedFiles by its 1-based position. After a cancel,
 * or once the two lists together hold at least as many entries as pendingFiles, it posts the
 * matching completion task to the manager's handler.
 */
package eu.sellalin.ineoprint.ui.common;

import android.os.RemoteException;

/** 暗号化コールバック */
class FilerEncryptCallback extends IFilerEncryptCallback.Stub {

	final FilerEncryptManager manager;

	FilerEncryptCallback(FilerEncryptManager manager) {
		this.manager = manager;
	}

	/**
	 * 非同期処理通知コールバック
	 * @param status 処理結果(1:成功/2:失敗/3:キャンセル)
	 * @param position 処理したファイルの位置(1始まり)
	 * @param max 3番目の通知値
	 */
	@Override
	public void onEncryptResult(int status, int position, int max) throws RemoteException {

		if(FilerEncryptService.RESULT_OK == status) {
			// position is 1-based, so position 3 maps to pendingFiles[2]; the length check drops
			// positions past the end.
			if(manager.pendingFiles != null &&
					manager.pendingFiles.length > position - 1) {
				manager.successFiles.add(manager.pendingFiles[position - 1]);
			}
		} else if(FilerEncryptService.RESULT_NG == status) {
			if(manager.pendingFiles != null &&
					manager.pendingFiles.length > position - 1) {
				manager.failedFiles.add(manager.pendingFiles[position - 1]);
			}
		}

		// With 3 pending files, the completion task is posted on the result that brings successes
		// plus failures to 3; a cancel posts its task at once.
		if(FilerEncryptService.RESULT_CANCEL == status) {
			manager.handler.post(new EncryptCancelCompleteTask(this, status, position, max));
		} else if(manager.pendingFiles.length <= manager.successFiles.size() + manager.failedFiles.size()) {
			manager.handler.post(new EncryptCompleteTask(this, status, position, max));
		}

		return;
	}

	/**
	 * Same bookkeeping as onEncryptResult, but it posts the decrypt completion tasks.
	 */
	@Override
	public void onDecryptResult(int status, int position, int max) throws RemoteException {

		if(FilerEncryptService.RESULT_OK == status) {
			if(manager.pendingFiles != null &&
					manager.pendingFiles.length > position - 1) {
				manager.successFiles.add(manager.pendingFiles[position - 1]);
			}
		} else if(FilerEncryptService.RESULT_NG == status) {
			if(manager.pendingFiles != null &&
					manager.pendingFiles.length > position - 1) {
				manager.failedFiles.add(manager.pendingFiles[position - 1]);
			}
		}

		if(FilerEncryptService.RESULT_CANCEL == status) {
			manager.handler.post(new DecryptCancelCompleteTask(this, status, position, max));
		} else if(manager.pendingFiles.length <= manager.successFiles.size() + manager.failedFiles.size()) {
			manager.handler.post(new DecryptCompleteTask(this, status, position, max));
		}

		return;
	}
}
