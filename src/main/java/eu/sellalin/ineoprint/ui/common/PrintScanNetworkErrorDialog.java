/*
 * Single-button notice dialog whose title and message ids come from arguments. Pressing OK or
 * cancelling both tell a FinishListener, taken from the host activity's setting fragment, that the
 * activity should finish.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;

public class PrintScanNetworkErrorDialog extends PSMDialogFragment implements
		DialogInterface.OnClickListener {

	public static PrintScanNetworkErrorDialog newInstance(int titleId, int messegeId) {
		PrintScanNetworkErrorDialog dialog = new PrintScanNetworkErrorDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("title_id", titleId);
		bundle.putInt("message_id", messegeId);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int titleId = getArguments().getInt("title_id");
		int messageId = getArguments().getInt("message_id");
		return new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.dialog_info).setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(R.string.dialog_ok, this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		notifyFinish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		notifyFinish();
	}

	private FinishListener listener = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be an AbsPrintScanActivity; any other host throws
		// ClassCastException.
		AbsPrintScanActivity activity = (AbsPrintScanActivity) this
				.getActivity();
		if (activity != null) {
			// The listener is not saved, so it is fetched here again each time the activity is
			// created, including after recreation.
			listener = activity.getSettingFragment();
		}
	}

	private void notifyFinish() {
		// With a null listener, OK and cancel close the dialog without notifying anyone.
		if (listener != null) {
			listener.indicateFinishActivity();
		}
	}

	public interface FinishListener {
		void indicateFinishActivity();
	}
}
