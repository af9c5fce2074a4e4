/*
 * Receives the result of the folder-lock password dialog opened by
 * RegisterFileDialogFragment.showLockPasswordDialog. On status 0 it shows a lock-progress dialog
 * whose step listener, LockProgressListener, later opens the folder picker through the same
 * fragment.
 */
package eu.sellalin.ineoprint.ui.filesave;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOff;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;

class LockPasswordListener
        implements MyDocumentLockPasswordDialogFragment.ResultListener {

	/**
	 * The fragment that opened the password dialog. LockProgressListener reaches it through this
	 * field.
	 */
	final RegisterFileDialogFragment fragment;

	/**
	 * コンストラクタ
	 */
	LockPasswordListener(RegisterFileDialogFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * ダイアログからの結果を受け取る
	 * 
	 * @param command
	 *            コマンド
	 * @param status
	 *            結果ステータス
	 * @param password
	 *            パスワード
	 * @param bundle
	 *            付加情報
	 */
	@Override
	public void onResult(int command, int status, String password,
			Bundle bundle) {
		if (status == 0) {
			MyDocumentFolderLockProgressFragmentOff dialog = new MyDocumentFolderLockProgressFragmentOff();
			dialog.show(fragment.getActivity().getSupportFragmentManager(),
					dialog.getClass().getName());
			dialog.setListener(new LockProgressListener(this));
		}
	}
}
