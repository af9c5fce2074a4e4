/*
 * Lets the searchable PDF switch turn on only when the fragment's resolution is 300 dpi or lower;
 * above that it shows a prohibition dialog instead of saving ON.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.os.Handler;
import android.widget.CompoundButton;

class SearchablePdfSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final ScanSettingSearchablePdfDialogFragment fragment;

    SearchablePdfSwitchListener(ScanSettingSearchablePdfDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int dpi = 0;
            if (fragment.scanDpi != null) {
                try {
                    // "400dpi" parses to 400; text that is still not a number after removing "dpi"
                    // leaves dpi at 0, which allows the switch.
                    dpi = Integer.valueOf(fragment.scanDpi.replace("dpi", ""));
                } catch (NumberFormatException e) {}
            }
            if (300 < dpi) {
                // 禁則表示
                new Handler().post(new ShowProhibitCombDialog(this));
                return;
            }
        }
        fragment.switchState = (isChecked) ? "ON" : "OFF";
        fragment.setSpinnerEnabled(isChecked);
    }
}
