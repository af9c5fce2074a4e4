/*
 * Shows a non-cancelable alert with a message and either one OK button or yes and no buttons. The
 * action type, app index and file path are carried in the fragment arguments so that the button
 * listeners can pass them back along with the dialog type.
 */
package eu.sellalin.ineoprint.ui.integration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

public class IntentMessageDialogFragment extends PSMDialogFragment {
	/**
	 * Kept only in this field, not in the arguments Bundle.
	 */
	Listener listener = null;
	
	public static interface Listener {
		void onPositive(int dialogID, int actionType, int appIndex, String filePath);
		void onNegative(int dialogID, int actionType, int appIndex, String filePath);
		void onCancel(int dialogID, int actionType, int appIndex, String filePath);
	}

	/**
	 * actionType is stored under "index" and appIndex under "result"; onCreateDialog reads them
	 * back in that order, so the listeners get dialogid, actionType, appIndex, filePath.
	 */
	public static IntentMessageDialogFragment newInstance(int type, String message, int actionType, int appIndex, String filePath) {
		IntentMessageDialogFragment f = new IntentMessageDialogFragment();
		Bundle args = new Bundle();
		
		args.putString("message", message);
		args.putInt("dialogid", type);
		args.putInt("index", actionType);
		args.putInt("result", appIndex);
		args.putString("detail", filePath);
		
		f.setArguments(args);
		// The fragment cannot be dismissed by back or an outside tap; only the buttons close it.
		f.setCancelable(false);
		
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString("message");
		int dialogid = getArguments().getInt("dialogid");
		int index = getArguments().getInt("index");
		int actionType = getArguments().getInt("result");
		String filePath = getArguments().getString("detail");

		AlertDialog dialog = null;
		
		// 1: message with an OK button, 2: question with yes/no buttons
		if (dialogid == 1) {
			// Type 1 has only an OK button, wired to MessageDialogCancelListener.
			dialog = new AlertDialog.Builder(getActivity())
						.setCancelable(false)
						.setMessage(message)
						.setPositiveButton(R.string.dialog_ok, new MessageDialogCancelListener(IntentMessageDialogFragment.this,
																						dialogid, index, actionType, filePath))
						.create();
		} else if (dialogid == 2) {
			dialog = new AlertDialog.Builder(getActivity())
						.setCancelable(false)
						.setMessage(message)
						.setPositiveButton(R.string.dialog_yes, new MessageDialogPositiveListener(IntentMessageDialogFragment.this,
																						dialogid, index, actionType, filePath))
						.setNegativeButton(R.string.dialog_no, new MessageDialogNegativeListener(IntentMessageDialogFragment.this,
																						dialogid, index, actionType, filePath))
						.create();
		}
		
		// For any type other than 1 or 2 this returns null.
		return dialog;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
