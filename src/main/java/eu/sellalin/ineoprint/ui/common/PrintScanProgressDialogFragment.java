/*
 * Shows a spinner progress dialog whose title, message and optional negative button text are
 * resource ids stored in the arguments by newInstance. An activity implementing PSMCallback
 * receives ResultCode(10) both on cancel and on a button press.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class PrintScanProgressDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {
	private PSMCallback listener = null;

	public static PrintScanProgressDialogFragment newInstance(int titleId, int messageId, boolean isCancel, int buttonMsg) {

		PrintScanProgressDialogFragment d = new PrintScanProgressDialogFragment();
		Bundle b = new Bundle();
		b.putInt("title_id", titleId);
		b.putInt("message_id", messageId);
		b.putBoolean("is_cancel_id", isCancel);
		b.putInt("button_string_id", buttonMsg);
		d.setArguments(b);

		return d;
	}

	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// An activity that does not implement PSMCallback leaves listener null.
		if (activity instanceof PSMCallback) {

			listener = (PSMCallback) activity;

		}

	}
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog result = new ProgressDialog(getActivity());

		result.setTitle(getArguments().getInt("title_id"));
		result.setMessage(getString(getArguments().getInt("message_id")));

		result.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Being cancelable lets back dismiss the dialog, which then reaches onCancel.
		result.setCancelable(true);

		if (getArguments().getBoolean("is_cancel_id")) {
			// The button is added only on request, and it is the only source of onClick calls.
			result.setButton2(getString(getArguments().getInt("button_string_id")), this);
		}

		return result;
	}

	public void onCancel(DialogInterface dialog) {

		listener.accept(new ResultCode(10));
	}

	public void onClick(DialogInterface dialog, int which) {
		listener.accept(new ResultCode(10));
	}
}
