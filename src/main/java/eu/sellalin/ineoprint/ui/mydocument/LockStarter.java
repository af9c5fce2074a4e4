/*
 * Runnable that builds and starts an UnlockFolderTask with the service as callback, the lock ZIP
 * resource name and the stored document-lock password, then registers it with the service.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class LockStarter extends PSMRunnable {
    final MyDocumentFolderLockService service;

    LockStarter(MyDocumentFolderLockService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // ロック処理を呼び出す
        UnlockFolderTask task = new UnlockFolderTask(service.getApplicationContext());
        task.setCallback(service);
        task.setFileName(service.getApplicationContext().getString(R.string.mydoc_folderlock_zip_name));
        task.setPassword(LauncherSettingPrefs.getDocLockPassword(service.getApplicationContext()));
        // Every setter runs before activate so the task has them when it starts.
        task.activate();
        // Lets the service reach the running task through its cancel interface.
        service.mCancelInterface = task;
        super.end();
    }
}
