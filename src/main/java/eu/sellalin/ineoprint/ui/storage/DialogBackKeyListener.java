/*
 * On release of the back key, calls dialogUtil.onBackKeyEvent with dialogUtil.callbackTarget. The
 * press, and every other key, is ignored. onKey always returns false, so the event is not consumed
 * and the dialog's own back handling still runs.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 
 * ダイアログ画面のバックキーイベントリスナクラス
 *
 */
class DialogBackKeyListener implements DialogInterface.OnKeyListener {
	final DialogUtil dialogUtil;
	
	/**
	 * コンストラクタ
	 * @param dialogUtil ダイアログ画面ユーティリティクラス
	 */
	DialogBackKeyListener(final DialogUtil dialogUtil) {
		this.dialogUtil = dialogUtil;
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		
		// Acting only on ACTION_UP makes one back press trigger a single callback instead of one
		// for down and one for up.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if (KeyEvent.ACTION_UP == event.getAction()) {
				this.dialogUtil.onBackKeyEvent(this.dialogUtil.callbackTarget);
			}			
		}
		return isConsumed;
	}
}
