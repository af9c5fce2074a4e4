package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class LockStarter extends PSMRunnable {
    final MyDocumentFolderLockService$1 parent;

    LockStarter(MyDocumentFolderLockService$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // ロック処理を呼び出す
        UnlockFolderTask task = new UnlockFolderTask(parent.service.getApplicationContext());
        task.setCallback(parent.service);
        task.setFileName(parent.service.getApplicationContext().getString(R.string.mydoc_folderlock_zip_name));
        task.setPassword(LauncherSettingPrefs.getDocLockPassword(parent.service.getApplicationContext()));
        task.activate();
        parent.service.mCancelInterface = task;
        super.end();
    }
}
