/*
 * Builds a two-item chooser: the first item prints, the second opens the file with the current
 * default integration app, named after that app or a fallback string. Each tap is forwarded to a
 * stored click listener.
 */
package eu.sellalin.ineoprint.ui.integration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

public class PrintSelectorDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {
	
	/**
	 * These indexes match the order of the items array below, which is the which value passed to
	 * onClick.
	 */
	public static int ITEM_PRINT = 0; // Print
	public static int ITEM_OPEN_WITH = 1; // Open with
	
	private DialogInterface.OnClickListener clickListener = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		IntegrationAppInfo def = IntegrationAppManager.defaultApp;
		// The fallback string is used when no default app is cached or its name is null.
		String title = getString(R.string.mydoc_filer_action_bar_intent_apptitle_default);
		
		if (def != null) {
			String name = def.getAppName();
			if (name != null) {
				title = name;
			}
		}
		
		// Open with
		title = String.format(getString(R.string.mydoc_filer_action_bar_intent_app), title);
		
		String[] items = new String[] {
			getString(R.string.intent_app_select_print), title
		};

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
								.setTitle(R.string.intent_app_title_send_select)
								.setItems(items, this)
								.create();
		// Outside taps do not close the chooser; an item must be picked.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Taps are forwarded with the same dialog and index; they are ignored while no listener is
		// set.
		if (clickListener != null) {
			clickListener.onClick(dialog, which);
		}
	}
}
