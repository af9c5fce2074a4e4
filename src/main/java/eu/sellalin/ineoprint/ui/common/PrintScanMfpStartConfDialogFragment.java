/*
 * Yes/no confirmation dialog whose title and message resource ids come from arguments and whose
 * answer goes to the host activity as a PSMCallback result. Yes reports code 9, and No, a back
 * press or any other button reports 19. The listener given to newInstance is only checked for
 * null; the callback actually used is the activity found in onAttach.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.Logger;

public class PrintScanMfpStartConfDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {
	
	private static final String TAG = PrintScanMfpStartConfDialogFragment.class.getName();

	/**
	 * Null when the host activity does not implement PSMCallback, in which case clicks and cancels
	 * report nothing.
	 */
	private PSMCallback listener = null;
	
	private int mTitleResId = 0;
	
	private int mMessageResId = 0;
	
	private static final String KEY_TITLE_RES_ID = "key_title_res_id";
	private static final String KEY_MESSAGE_RES_ID = "key_message_res_id";
	
	public static PrintScanMfpStartConfDialogFragment newInstance(PSMCallback listener,
			int titleResId, int messageResId) {
		if (listener == null ) {
			throw new IllegalArgumentException();
		}
		
		PrintScanMfpStartConfDialogFragment frag = new PrintScanMfpStartConfDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(KEY_TITLE_RES_ID, titleResId);
		bundle.putInt(KEY_MESSAGE_RES_ID, messageResId);
		frag.setArguments(bundle);

		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity != null ) {
			if (activity instanceof PSMCallback) {
				listener = (PSMCallback) activity;
			} else {
				Logger.logError(TAG, "activity is not implemented PSMCallback.");
			}
		} else {
			Logger.logError(TAG, "activity is null.");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	
		// First creation reads the ids from the arguments; after recreation they come from the
		// values saved in onSaveInstanceState.
		if(savedInstanceState == null) {
			mTitleResId = getArguments().getInt(KEY_TITLE_RES_ID);
			mMessageResId = getArguments().getInt(KEY_MESSAGE_RES_ID);
		} else {
			mTitleResId = savedInstanceState.getInt("mTitleResId");
			mMessageResId = savedInstanceState.getInt("mMessageResId");
		}
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setIcon(R.drawable.dialog_info)
		.setTitle(mTitleResId)
		.setMessage(mMessageResId)
		.setPositiveButton(R.string.dialog_yes, this)
		.setNegativeButton(R.string.dialog_no, this)
		.create();
		// A touch outside does not cancel; the back key still cancels and reaches onCancel.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mTitleResId", mTitleResId);
		outState.putInt("mMessageResId", mMessageResId);		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			if (Dialog.BUTTON_POSITIVE == which) {
				listener.accept(new ResultCode(9));
			} else {
				// The negative button and any other non-positive value map to 19.
				listener.accept(new ResultCode(19));
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			// A cancel reports the same code as No.
			listener.accept(new ResultCode(19));
		}
	}
}
