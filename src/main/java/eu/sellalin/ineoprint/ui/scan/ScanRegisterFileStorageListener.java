/*
 * Routes the storage selector's choice for ScanRegisterFileDialogFragment. Item 0 opens online
 * storage, item 1 opens My Documents, and any other value does nothing.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class ScanRegisterFileStorageListener implements
        DialogInterface.OnClickListener {
    final ScanRegisterFileDialogFragment fragment;  // this != ScanRegisterDirSettingDialogFragment..

    ScanRegisterFileStorageListener(
            ScanRegisterFileDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // selectedStorage is set before launching so the fragment can report the choice: 2 for
        // online storage, 1 for My Documents.
        if (which == 0) {
            // クラウド連携機能の格納先選択画面を呼び出す
            this.fragment.selectedStorage = 2;
            this.fragment.startOnlineStorageActivity();
        } else if (1 == which) {
            // マイドキュメントのフォルダ選択画面を呼び出す
            this.fragment.selectedStorage = 1;
            // When the DocLockVer210 preference is set, the password dialog comes first. The
            // picker then opens only after the lock flow reaches step 0.
            if (!LauncherSettingPrefs.getDocLockVer210(this.fragment.getActivity())) {
                this.fragment.startMyDocumentActivity();
            } else {
                // ロック解除のためのパスワード入力
                this.fragment.showLockPasswordDialog();
            }
        }
    }
}
