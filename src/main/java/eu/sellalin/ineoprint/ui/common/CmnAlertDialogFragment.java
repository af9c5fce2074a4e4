/*
 * Shows an alert with an info icon, a title and a message. The message comes from a string
 * resource id or from a plain string, depending on which newInstance overload built the fragment.
 * Both the OK button and cancellation go to cancelListener, which is null unless set, so by
 * default they only close the dialog.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;

/**
 * アラートダイアログ DialogFragment <br>
 *
 */
public class CmnAlertDialogFragment extends PSMDialogFragment {

	/**
	 * キャンセル時のリスナー <br> <br> デフォルトでNULL。<br>
	 */
	private DialogInterface.OnClickListener cancelListener = null;

	public static CmnAlertDialogFragment newInstance(int titleId, int messageId) {
		CmnAlertDialogFragment fragment = new CmnAlertDialogFragment();

		Bundle args = new Bundle();
		// These argument keys are read back in onCreateDialog.
		args.putInt("title_id", titleId);
		args.putInt("message_id", messageId);
		fragment.setArguments(args);

		return fragment;
	}

	public static CmnAlertDialogFragment newInstance(int titleId, String message) {
		CmnAlertDialogFragment fragment = new CmnAlertDialogFragment();

		Bundle args = new Bundle();
		args.putInt("title_id", titleId);
		args.putString("message", message);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int titleId = getArguments().getInt("title_id");
		int messageId = getArguments()
				.getInt("message_id", 0);
		String message = null;

		// A missing message_id reads as 0. For example, newInstance(t, "text") stores no id, so
		// the string argument is shown.
		if (messageId != 0) {
			message = getResources().getString(messageId);
		} else {
			message = getArguments().getString("message");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.dialog_info).setTitle(titleId)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_ok, cancelListener)
				.setOnCancelListener(this);

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (cancelListener != null) {
			// Cancellation is reported to the listener as a negative-button click.
			cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		}
	}
}
