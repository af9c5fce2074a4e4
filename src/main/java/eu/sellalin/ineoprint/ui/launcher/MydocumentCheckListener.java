package eu.sellalin.ineoprint.ui.launcher;

import android.widget.CompoundButton;

class MydocumentCheckListener implements CompoundButton.OnCheckedChangeListener {

    final KMLauncherMydocumentSettingDialogFragment fragment;

    MydocumentCheckListener(KMLauncherMydocumentSettingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Keeps deleteConfirm equal to the checkbox. It is later passed to onSettingsChanged.
        fragment.deleteConfirm = checked;
    }
}
