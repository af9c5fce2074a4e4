/*
 * Handles a click in the fragment's list dialog by item index. Index 0 records storage 2 and opens
 * online storage. Index 1 records storage 1, then asks for the lock password or opens My Document
 * directly, depending on a launcher preference. Other indexes are ignored.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class DirSettingClickListener implements DialogInterface.OnClickListener {
    final ScanRegisterDirSettingDialogFragment fragment;
    DirSettingClickListener(ScanRegisterDirSettingDialogFragment value1) {
        fragment = value1;
    }
    @Override
    public void onClick(DialogInterface value1, int value2) {
        if (0 == value2) {
            fragment.selectedStorage = 2;
            fragment.startOnlineStorageActivity();
        } else if (1 == value2) {
            fragment.selectedStorage = 1;
            if (LauncherSettingPrefs.getDocLockVer210(fragment.getActivity())) {
                // password dialog
                fragment.showLockPasswordDialog();
            } else {
                fragment.startMyDocumentActivity();
            }
        }
    }
}
