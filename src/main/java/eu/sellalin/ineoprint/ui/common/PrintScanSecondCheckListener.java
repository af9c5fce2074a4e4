/*
 * Mirrors the second checkbox into the fragment's previewSwitch field on every change, so the
 * fragment holds the current state without reading the view.
 */
package eu.sellalin.ineoprint.ui.common;

import android.widget.CompoundButton;

///////////////////////////////////////
// PrintScanSecondCheckListener
///////////////////////////////////////
class PrintScanSecondCheckListener implements CompoundButton.OnCheckedChangeListener {
	final PrintScanLayoutSettingDialogFragment fragment;
	
	PrintScanSecondCheckListener(final PrintScanLayoutSettingDialogFragment aFragment) {
		fragment = aFragment;
	}
	
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		fragment.previewSwitch = isChecked;
	}
}
