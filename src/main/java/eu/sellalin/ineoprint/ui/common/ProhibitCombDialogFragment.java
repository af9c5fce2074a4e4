/*
 * Builds an alert listing prohibited combination names and reports the user's answer to an
 * OnCombResultListener. Type 0 gives an error notice with a single OK button and firstComb placed
 * at the top of the list; any other type gives a yes/no confirmation titled by dialogId.
 * newInstance sets all state directly on the fields. Clicks pass the dialog's button constant
 * through unchanged, and cancelling reports BUTTON2, the same value as OK and No.
 */
package eu.sellalin.ineoprint.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.ArrayList;
import eu.sellalin.ineoprint.ui.log.Logger;

public class ProhibitCombDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {

	private static final String TAG = ProhibitCombDialogFragment.class.getName();

	public interface OnCombResultListener {
		void onResult(int dialogType, int result);
	}

	private AlertDialog alertDialog = null;
	/**
	 * 0 selects the print app title for a confirmation, any other value the scan app title.
	 */
	private int dialogId = 0;
	private ArrayList<String> combList = null;
	private int dialogType = 0;
	private String firstComb = null;
	private OnCombResultListener listener = null;

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog ret = null;

		Activity activity = getActivity();
		if (activity == null) {
			Logger.logError(TAG, "getActivity() is null. onCreateDialog() return null.");
			return ret;
		}

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.prohibit_comb_dialog_fragment, null);
		if (view != null) {
			TextView tvMsg = (TextView)view.findViewById(R.id.prohibit_comb_msg);
			if (tvMsg != null) {
			    // Only type 1 gets the change message; every other type, including 0, shows the
			    // error text.
			    if (dialogType == 1) {
			        tvMsg.setText(R.string.prohibit_comb_change_dlg_msg);
			    } else {
			        tvMsg.setText(R.string.prohibit_comb_error_dlg_msg);
			    }
			}

			LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.prohibit_comb_list_layout);
			if (linearLayout != null) {
				// A null list is treated as empty, so only firstComb can appear.
				if (combList == null) {
					combList = new ArrayList<String>();
				}

				if (dialogType == 0 && !TextUtils.isEmpty(firstComb)) {
				    // Error dialog: the first entry goes to the top of the list
				    combList.add(0, firstComb);
				}

				for (String comb : combList) {
					// Empty entries are logged and skipped rather than shown as blank rows.
					if (!TextUtils.isEmpty(comb)) {
						View combView = inflater.inflate(R.layout.prohibit_comb_list, null);
						TextView tvComb = (TextView)combView.findViewById(R.id.prohibit_comb_list_title);
						tvComb.setText(comb);
						linearLayout.addView(combView);
					} else {
						Logger.logError(TAG, "getStringFromProhibitComb() result is null. id is :" + comb);
					}
				}
			}
		}
		// This fragment handles both cancel and button clicks.
		alertDialog = new AlertDialog.Builder(activity).setOnCancelListener(this).create();

		if (dialogType == 0) {
		    // Error dialog
		    alertDialog.setTitle(R.string.common_error_dialog_title);
		    // OK sits in the BUTTON2 slot, so its click reports the same value as No and as
		    // cancel.
		    alertDialog.setButton(AlertDialog.BUTTON2, getString(R.string.dialog_ok), this);
		} else {
		    // Confirmation dialog
		    alertDialog.setIcon(R.drawable.dialog_info);
		    if (dialogId == 0) {
		        alertDialog.setTitle(R.string.print_app_name);
		    } else {
		        alertDialog.setTitle(R.string.scan_app_name);
		    }
		    alertDialog.setButton(AlertDialog.BUTTON1, getString(R.string.dialog_yes), this);
		    alertDialog.setButton(AlertDialog.BUTTON2, getString(R.string.dialog_no), this);
		}
		alertDialog.setView(view);
		// A touch outside cancels the dialog, which reports BUTTON2 through onCancel.
		alertDialog.setCanceledOnTouchOutside(true);
		ret = alertDialog;

		return ret;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			// which is the pressed button: BUTTON1 for Yes, BUTTON2 for OK or No.
			listener.onResult(dialogType, which);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onResult(dialogType, DialogInterface.BUTTON2);
		}
	}

	public static ProhibitCombDialogFragment newInstance(int dialogId, int type, String firstCombName, ArrayList<String> combList, OnCombResultListener resultListener)
	{
		ProhibitCombDialogFragment fragment = new ProhibitCombDialogFragment();
		fragment.dialogId = dialogId;
		// The caller's list is kept by reference, so onCreateDialog adds firstComb into that same
		// list.
		fragment.combList = combList;
		fragment.dialogType = type;
		fragment.firstComb = firstCombName;
		fragment.listener = resultListener;
		return fragment;
	}
}
