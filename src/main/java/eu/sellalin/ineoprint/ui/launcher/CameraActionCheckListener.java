/*
 * Copies the state of the dialog's check box into the fragment's checked field as soon as it
 * changes, so the fragment can read it later.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.widget.CompoundButton;

class CameraActionCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The fragment whose checked field this listener writes; this listener never reads it.
     */
    final CameraActionSelectDialogFragment fragment;

    CameraActionCheckListener(CameraActionSelectDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // "Don't show again": the chosen action is stored on OK only while this is checked.
        fragment.checked = checked;
    }
}
