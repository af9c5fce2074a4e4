/*
 * When the watched view gains focus, sets the soft input mode of dialogUtil's alertDialog window
 * to always visible; losing focus changes nothing.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.view.View;
import android.view.WindowManager;

/**
 * 
 * ソフトキーボードフォーカスリスナクラス
 *
 */
class SoftInputFocusListener implements View.OnFocusChangeListener {
	final DialogUtil dialogUtil;
	
	/**
	 * コンストラクタ
	 * @param dialogUtil ダイアログ画面ユーティリティクラス
	 */
	SoftInputFocusListener(final DialogUtil dialogUtil) {
		this.dialogUtil = dialogUtil;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus){
			dialogUtil.alertDialog.getWindow().
						setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}	
}
