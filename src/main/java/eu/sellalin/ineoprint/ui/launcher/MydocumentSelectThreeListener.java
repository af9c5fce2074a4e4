/*
 * Click listener that asks its dialog fragment to show the password dialog with argument 3 on
 * every click of the attached view.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;

class MydocumentSelectThreeListener implements View.OnClickListener{

    final KMLauncherMydocumentSettingDialogFragment fragment;

    MydocumentSelectThreeListener(KMLauncherMydocumentSettingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showPasswordDialog(3);
    }
}
