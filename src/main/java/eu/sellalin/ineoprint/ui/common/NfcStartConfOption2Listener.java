/*
 * Closes the fragment through dismissWithResult with result 2 when the attached view is clicked;
 * sibling listeners pass 0 and 1.
 */
package eu.sellalin.ineoprint.ui.common;

import android.view.View;

///////////////////////////////////////
// NfcStartConfOption2Listener
///////////////////////////////////////
class NfcStartConfOption2Listener implements View.OnClickListener {
	final NfcStartConfDialogFragment fragment;
	
	NfcStartConfOption2Listener(final NfcStartConfDialogFragment aFragment) {
		fragment = aFragment;
	}
	
	@Override
	public void onClick(final View view) {
		fragment.dismissWithResult(2);
	}
}
