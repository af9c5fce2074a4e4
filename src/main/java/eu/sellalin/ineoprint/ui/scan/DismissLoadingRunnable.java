/*
 * Posted to the controller's handler by dismissLoading. It dismisses the loading dialog only while
 * that fragment is resumed and logs any exception from dismiss. It calls end on the PSMRunnable
 * base in every case.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.Logger;

class DismissLoadingRunnable extends PSMRunnable {
    final ScanLoadController owner;
    DismissLoadingRunnable(ScanLoadController value1) {
        owner = value1;
    }
    @Override
    public void run() {
        if (null != owner.loadingDialog) {
            if (owner.loadingDialog.isResumed()) {
            try {
                owner.loadingDialog.dismiss();
            } catch (Exception e) {
                Logger.logError(ScanLoadController.logTag, e.getClass().getName() + " : " + e.getMessage());
            }
            }
        }
        super.end();
    }
}
