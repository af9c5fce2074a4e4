/*
 * Runs on the controller's handler once a connection attempt ends. If a cancel was requested, it
 * only dismisses the loading dialog. Otherwise, a success result requests the scan with the
 * delivered manager, and any other result dismisses the dialog and shows a network error for the
 * scan target's address.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import jp.co.dalvolor.bgmanagerif.IBGManager;

class LoaderEventRunnable extends PSMRunnable {
    final LoaderCallback callback;
    final int eventType;
    final IBGManager manager;

    LoaderEventRunnable(LoaderCallback value1, int value2, IBGManager value3) {
        callback = value1;
        eventType = value2;
        manager = value3;
    }
    @Override
    public void run() {
        // Cleared first so ScanCheckTask stops counting a pending connection as a running scan.
        callback.owner.activeLoader = null;
        if (callback.owner.cancelled) {
            callback.owner.dismissLoading();
        } else {
            if (eventType == ProhibitCombHelper.ConnectionTask.RESULT_SUCCESS) {
                // スキャン依頼処理を実施
                callback.owner.requestScan(callback.owner.scanParam, manager);
            } else {
                // dismiss
                callback.owner.dismissLoading();
                ProhibitCombHelper.showNetworkError(callback.owner.activity,
                        callback.owner.scanParam.mfpInfo.ipAddr, 1);
            }
            super.end();
        }
    }

}
