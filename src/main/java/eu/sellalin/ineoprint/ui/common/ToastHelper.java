/*
 * Shows long toasts, keeping one cached Toast for the last context used. A call with a different
 * context creates a new Toast. Repeated calls with the same context reuse the cached Toast,
 * replacing its text and showing it again. Exceptions are printed rather than thrown.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Helper class for displaying Toast messages for common notifications.
 */
public class ToastHelper {
	private static Context lastContext = null;
	private static Toast toast = null;

	public ToastHelper() {
		// do nothing
	}

	public static void showToastById(Context context, int resID) {
		showToast(context, context.getString(resID));
	}

	public static void showToast(Context context, CharSequence message) {
		try {
			if (lastContext != context) {
				lastContext = context;
				toast = null;
			}
			if (toast == null) {
				toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
			}
			toast.setText(message);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
