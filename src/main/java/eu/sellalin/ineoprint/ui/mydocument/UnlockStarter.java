/*
 * Runnable that builds a FolderUnlockTask with the service as progress listener, the lock ZIP
 * resource name as folder name and the stored document-lock password, starts it, then stores it on
 * the service.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class UnlockStarter extends PSMRunnable {
    final MyDocumentFolderLockService service;

    UnlockStarter(MyDocumentFolderLockService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // ロック解除処理を呼び出す
        FolderUnlockTask task = new FolderUnlockTask(service.getApplicationContext());
        task.setProgressListener(service);
        task.setFolderName(service.getApplicationContext().getString(R.string.mydoc_folderlock_zip_name));
        task.setPassword(LauncherSettingPrefs.getDocLockPassword(service.getApplicationContext()));
        task.activate();
        // Lets the service forward cancel2 and acknowledge calls to this task, which its wait loop
        // depends on.
        service.mCancelInterface = task;
        super.end();
    }
}
