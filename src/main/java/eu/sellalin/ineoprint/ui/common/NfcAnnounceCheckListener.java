/*
 * Copies the checkbox state into the fragment's checked field on every change, so the fragment
 * reads the latest choice from that field rather than from the view.
 */
package eu.sellalin.ineoprint.ui.common;

import android.widget.CompoundButton;

///////////////////////////////////////
// NfcAnnounceCheckListener
///////////////////////////////////////
class NfcAnnounceCheckListener implements CompoundButton.OnCheckedChangeListener {
	final NfcAnnounceDialogFragment fragment;
	
	NfcAnnounceCheckListener(final NfcAnnounceDialogFragment aFragment) {
		fragment = aFragment;
	}
	
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		fragment.checked = isChecked;
	}
}
