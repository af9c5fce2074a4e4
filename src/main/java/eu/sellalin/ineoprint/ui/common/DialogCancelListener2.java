/*
 * Forwards a dialog cancel to the given click listener as a BUTTON2 click, so the handler that
 * ErrorDialogHelper uses for OK also runs on cancel. A null listener makes cancel do nothing.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.DialogInterface;

/**
 * Cancel事件监听器
 */
class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	final ErrorDialogHelper helper;
	final DialogInterface.OnClickListener listener;

	DialogCancelListener2(ErrorDialogHelper errordialoghelper,
			DialogInterface.OnClickListener onclicklistener) {
		super();
		helper = errordialoghelper;
		listener = onclicklistener;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		if (listener != null) {
			listener.onClick(arg0, DialogInterface.BUTTON2);
		}
	}
}
