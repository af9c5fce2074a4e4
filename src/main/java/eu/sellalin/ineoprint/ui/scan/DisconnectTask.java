/*
 * Passes the controller's current scan parameter's mfpInfo to the static j.b.a call from
 * doInBackground. It does nothing when no scan parameter is set. onTransExecute starts it after a
 * completion with a non-zero error code.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

class DisconnectTask extends PSMAsyncTask {
    final ScanLoadController owner;
    DisconnectTask(ScanLoadController value1) {
        owner = value1;
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return disconnectMfp((Void[])params);
    }
    protected Void disconnectMfp(Void... v1) {
        if (null != owner.scanParam) {
            jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.a(owner.scanParam.mfpInfo);
        }
        return null;
    }
}
