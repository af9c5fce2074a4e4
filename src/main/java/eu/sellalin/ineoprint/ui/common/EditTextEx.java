/*
 * An EditText that turns on select-all-on-focus when it gains focus, so focusing the field selects
 * its whole content; losing focus leaves the setting as it is.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText拡張クラス.
 * <p>テキストフォーカス時に、内容全選択のコントロールを追加。
 */
public class EditTextEx extends EditText {

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
	public EditTextEx(Context context) {
		super(context);
		return;
	}

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 */
	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * フォーカス変更通知.
	 * @param focused フォーカス状態(true:通知対象がフォーカスON)
	 * @param direction 未使用
	 * @param previouslyFocusedRect 未使用
	 */
	@Override
	protected void onFocusChanged(
			boolean focused, int direction, Rect previouslyFocusedRect) {

		// The flag is set before the base handler runs, so the base handler already sees it for
		// this same focus change.
		if(focused) {
			// 全選択指定をONにする
			this.setSelectAllOnFocus(true);
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		return;
	}
}
