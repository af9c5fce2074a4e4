/*
 * Checkbox listener that copies every checked-state change into the dialog fragment's
 * analyticsOptOut field, so the field follows the box.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.widget.CompoundButton;

class EtcDefaultPaperCheckListener implements CompoundButton.OnCheckedChangeListener {

    final KMLauncherEtcDefaultPaperDialogFragment fragment;

    EtcDefaultPaperCheckListener(KMLauncherEtcDefaultPaperDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        fragment.analyticsOptOut = checked;
    }
}
