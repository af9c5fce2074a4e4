/*
 * Mirrors the encryption switch into the dialog fragment: each toggle records "ON" or "OFF" in
 * switchState, which the OK handler later reports, and enables or disables password entry to
 * match.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.widget.CompoundButton;

/**
 * implements onCheckedChangeListener for dialog.
 */
class EncPdfCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ScanSettingEncPdfDialogFragment fragment;

    EncPdfCheckedListener(ScanSettingEncPdfDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // スイッチの状態を保持する
        fragment.switchState = (isChecked)
                ? "ON"
                : "OFF";
        fragment.setPasswordEnabled(isChecked);
    }
}
