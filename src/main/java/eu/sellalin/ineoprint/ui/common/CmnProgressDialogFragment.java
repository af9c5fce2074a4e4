/*
 * Shows a spinner progress dialog that the back key and outside taps cannot cancel. Title and
 * message are set with setTitleAndMessage before the dialog is built, and they are saved across
 * recreation. Null or empty values are shown as empty text.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * プログレスダイアログのベースとなる DialogFragment <br> <br>
 */
public class CmnProgressDialogFragment extends PSMDialogFragment {

	/**
	 * タイトル <br>
	 */
	private String title = null;

	/**
	 * メッセージ <br>
	 */
	private String message = null;

	/**
	 * CmnProgressDialogFragment を生成します。<br>
	 *
	 * @return ダイアログフラグメント
	 */
	public static CmnProgressDialogFragment newInstance() {
		CmnProgressDialogFragment fragment = new CmnProgressDialogFragment();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// After recreation, the saved title and message replace the field values.
		if (savedInstanceState != null) {
			title = savedInstanceState
					.getString("mTitle");
			message = savedInstanceState
					.getString("mMessage");
		}

		ProgressDialog dialog = new ProgressDialog(getActivity());

		dialog.setTitle(TextUtils.isEmpty(title) ? "" : title);
		dialog.setMessage(TextUtils.isEmpty(message) ? "" : message);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Outside taps are blocked here, and setCancelable(false) on the fragment also blocks the
		// back key.
		dialog.setCanceledOnTouchOutside(false);

		setCancelable(false);

		return dialog;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys are read back in onCreateDialog.
		outState.putString("mTitle", title);
		outState.putString("mMessage", message);
		super.onSaveInstanceState(outState);
	}

	/**
	 * @param title
	 *            セットするタイトル
	 * @param message
	 *            セットするメッセージ
	 */
	public void setTitleAndMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}

	/**
	 * @return title タイトル
	 */
	public String getTitle() {
		// The getters return an empty string in place of null.
		return title == null ? "" : title;
	}

	/**
	 * @return message メッセージ
	 */
	public String getMessage() {
		return message == null ? "" : message;
	}

}
