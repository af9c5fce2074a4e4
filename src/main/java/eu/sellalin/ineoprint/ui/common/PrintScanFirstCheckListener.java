/*
 * Mirrors the first checkbox into the fragment's appNameSwitch field on every change, so the
 * fragment holds the current state without reading the view.
 */
package eu.sellalin.ineoprint.ui.common;

import android.widget.CompoundButton;

///////////////////////////////////////
// PrintScanFirstCheckListener
///////////////////////////////////////
class PrintScanFirstCheckListener implements CompoundButton.OnCheckedChangeListener {
	final PrintScanLayoutSettingDialogFragment fragment;
	
	PrintScanFirstCheckListener(final PrintScanLayoutSettingDialogFragment aFragment) {
		fragment = aFragment;
	}
	
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		fragment.appNameSwitch = isChecked;
	}
}
