/*
 * Closes the NFC start confirmation fragment with result 0 when its view is clicked; each option
 * button has its own listener with a fixed value.
 */
package eu.sellalin.ineoprint.ui.common;

import android.view.View;

///////////////////////////////////////
// NfcStartConfOption0Listener
///////////////////////////////////////
class NfcStartConfOption0Listener implements View.OnClickListener {
	final NfcStartConfDialogFragment fragment;

	NfcStartConfOption0Listener(final NfcStartConfDialogFragment aFragment) {
		fragment = aFragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.dismissWithResult(0);
	}
}
