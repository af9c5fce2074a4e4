/*
 * Builds and shows error alert dialogs that have a fixed title and a single OK button. Cancelling
 * reaches the same OK listener through DialogCancelListener2, so callers handle both exits in one
 * place. showErrorDialogById remembers its dialog and message resource, which lets
 * dismissWifiDisconnectedDialog close that dialog only when it shows the Wi-Fi-disconnected
 * message.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * Common helper class for displaying error dialogs.
 *
 */
public class ErrorDialogHelper {
	static private String logTag = ErrorDialogHelper.class.getName();

	private Dialog currentDialog = null;
	private int currentMessageRes = 0;

	public ErrorDialogHelper() {
		// do nothing
	}

	public Dialog createErrorDialog(Context context, String message,
			DialogInterface.OnClickListener okClickListener) {
		AlertDialog.Builder builder;
		AlertDialog alert = null;

		if (context != null) {
			// A null message becomes an empty string so the dialog still builds. A null context
			// returns null after logging a warning.
			if (message == null) {
				message = "";
			}
			builder = new AlertDialog.Builder(context);
			alert = builder
					.setMessage(message)
					.setIcon(null)
					.setTitle(R.string.common_error_dialog_title)
					.setPositiveButton(R.string.dialog_ok, okClickListener)
					.create();
			alert.setOnCancelListener(new DialogCancelListener2(this,
					okClickListener));
		} else {
			Logger.logWarning(logTag, "Context is null.");
		}

		return alert;
	}

	public void showErrorDialogById(Context context, int messageRes,
			DialogInterface.OnClickListener okClickListener) {
		if (context != null) {
			currentDialog = createErrorDialog(context,
					context.getString(messageRes), okClickListener);
			// Only this method records the dialog. A dialog shown through showErrorDialog leaves
			// currentDialog unchanged and cannot be dismissed by dismissWifiDisconnectedDialog.
			currentMessageRes = messageRes;
			if (currentDialog != null) {
				currentDialog.show();
			}
		} else {
			Logger.logWarning(logTag, "Context is null.");
		}
	}

	public void showErrorDialog(Context context, String message,
			DialogInterface.OnClickListener okClickListener) {
		Dialog dialog = null;

		if (context != null) {
			dialog = createErrorDialog(context, message, okClickListener);
			if (dialog != null) {
				dialog.show();
			}
		} else {
			Logger.logWarning(logTag, "Context is null.");
		}
	}

	public void dismissWifiDisconnectedDialog() {
		// If a second dialog shown by id replaced the Wi-Fi one, the earlier dialog is no longer
		// tracked and this does nothing.
		if (currentDialog != null
				&& currentMessageRes == R.string.print_scan_wifi_disconnected_dialog_message) {
			currentDialog.dismiss();
		}
	}
}
