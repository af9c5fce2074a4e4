/*
 * Calls the manager's c method with 101 from doInBackground, the same value requestScan puts in a
 * scan command's cmd_kind. A null manager makes it a no-op, and a RemoteException is only printed.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

import jp.co.dalvolor.bgmanagerif.IBGManager;

class CancelScanTask extends PSMAsyncTask {
    final ScanLoadController owner;
    final IBGManager manager;
    CancelScanTask(ScanLoadController value1,
            IBGManager value2) {
        owner = value1;
        manager = value2;
   }
    @Override
    protected Object doInBackground(Object[] params) {
        return cancelScan((Void[])params);
    }
    protected Void cancelScan(Void... v1) {
        if (null != manager) {
            try {
                manager.c(101);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
