/*
 * Runs on a background thread and, when the controller holds a scan parameter, hands that
 * parameter's MfpInfo to the SDK's b.a call. ScanLoadController starts it when a finished scan
 * reports a nonzero error code.
 */
package eu.sellalin.ineoprint.ui.easyconnect.scan;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

class DisconnectTask extends PSMAsyncTask
{
    final ScanLoadController controller;

    DisconnectTask(ScanLoadController controller)
    {
        this.controller = controller;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return disconnect((Void[]) params);
    }

	protected Void disconnect(Void... voids)
	{
		if (controller.scanParam != null)
		{
			jp.co.dalvolor.sdk.protocol.tcpsocketif.j.b.a(controller.scanParam.mfpInfo);
		}
		return null;
	}
}
