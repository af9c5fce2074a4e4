/*
 * Handles the choice made in the storage selector: item 0 records storage type 2 and opens online
 * storage. Item 1 records type 1 and then, depending on a launcher setting, asks for the lock
 * password or opens the folder picker directly. Any other index changes nothing.
 */
package eu.sellalin.ineoprint.ui.filesave;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class StorageChoiceListener implements DialogInterface.OnClickListener {

    final RegisterFileDialogFragment fragment;

    StorageChoiceListener(RegisterFileDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * DialogInterface.OnClickListenerの実装
     *
     * @param dialog クリックされたDialog
     * @param which  クリックされたボタンまたはアイテムのID
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            fragment.storageType = 2;
            fragment.openOnlineStorage();
        } else if (1 == which) {
            fragment.storageType = 1;
            if (LauncherSettingPrefs.getDocLockVer210(fragment.getActivity())) {
                fragment.showLockPasswordDialog();
            } else {
                fragment.openMyDocument();
            }
        }
    }
}
