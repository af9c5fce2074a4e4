/*
 * Closes the fragment through dismissWithResult with result 1 when the attached view is clicked;
 * sibling listeners pass 0 and 2.
 */
package eu.sellalin.ineoprint.ui.common;

import android.view.View;

///////////////////////////////////////
// NfcStartConfOption1Listener
///////////////////////////////////////
class NfcStartConfOption1Listener implements View.OnClickListener {
	final NfcStartConfDialogFragment fragment;
	
	NfcStartConfOption1Listener(final NfcStartConfDialogFragment aFragment) {
		fragment = aFragment;
	}
	
	@Override
	public void onClick(final View view) {
		fragment.dismissWithResult(1);
	}
}
