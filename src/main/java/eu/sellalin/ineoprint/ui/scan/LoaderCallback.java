/*
 * Takes the connection task's first data item as the IBGManager, so data must hold at least one
 * item. It posts a LoaderEventRunnable to the controller's handler so the result is handled on the
 * handler's thread.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import jp.co.dalvolor.bgmanagerif.IBGManager;

class LoaderCallback implements ProhibitCombHelper.ConnectionTask.Callback {
    final ScanLoadController owner;
    LoaderCallback(ScanLoadController value1) {
        owner = value1;
    }
    @Override
    public void onFinished(int resultCode,
            Object... data) {
        IBGManager iBGManager = (IBGManager)data[0];
        owner.handler.post(new LoaderEventRunnable(this, resultCode, iBGManager));
    }
}
