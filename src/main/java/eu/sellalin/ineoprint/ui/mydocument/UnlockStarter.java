package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class UnlockStarter extends PSMRunnable {
    final MyDocumentFolderLockService$1 parent;

    UnlockStarter(MyDocumentFolderLockService$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // ロック解除処理を呼び出す
        FolderUnlockTask task = new FolderUnlockTask(parent.service.getApplicationContext());
        task.setProgressListener(parent.service);
        task.setFolderName(parent.service.getApplicationContext().getString(R.string.mydoc_folderlock_zip_name));
        task.setPassword(LauncherSettingPrefs.getDocLockPassword(parent.service.getApplicationContext()));
        task.activate();
        parent.service.mCancelInterface = task;
        super.end();
    }
}
