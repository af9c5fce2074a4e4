/*
 * Runnable that calls the fragment's startLockProgress and then the inherited end method, in that
 * order.
 */
package eu.sellalin.ineoprint.ui.launcher;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class MydocumentSettingTask extends PSMRunnable {

    final KMLauncherMydocumentSettingDialogFragment fragment;

    MydocumentSettingTask(KMLauncherMydocumentSettingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.startLockProgress();

        super.end();
    }
}
