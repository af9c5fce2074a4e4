/*
 * Click listener that asks its dialog fragment to show the password dialog with argument 1
 * whenever the attached view is clicked.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;

class MydocumentSelectOneListener implements View.OnClickListener{

    final KMLauncherMydocumentSettingDialogFragment fragment;

    MydocumentSelectOneListener(KMLauncherMydocumentSettingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showPasswordDialog(1);
    }
}
