/*
 * Button listener that opens the file-register dialog rooted at the configured scan register
 * directory. It pre-fills the file name when the shared selected index points into the activity's
 * fileNames.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

/**
 * ファイル登録ダイアログを表示するハンドラ。
 */
class SendClickListener implements DialogInterface.OnClickListener {

    final MailBodyActivity activity;

    SendClickListener(MailBodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // selectedFileIndex is static. When it is at or past the list's end, for example index 2
        // with two names, the dialog gets no name and false; otherwise it gets the name at that
        // index and true.
        if (this.activity.fileNames.size() <= MailBodyActivity.selectedFileIndex) {
            String firstpath = LauncherSettingPrefs.getScanRegisterDefaultDirectory(this.activity);
            this.activity.showRegisterFileDialog(null, firstpath, false);
        } else {
            String tmpFileName = this.activity.fileNames.get(MailBodyActivity.selectedFileIndex);
            String firstpath = LauncherSettingPrefs.getScanRegisterDefaultDirectory(this.activity);
            this.activity.showRegisterFileDialog(tmpFileName, firstpath, true);
        }
    }
}
