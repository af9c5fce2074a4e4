/*
 * Runs on the handler's thread once the connection check ends. Unless the controller was cancelled
 * in the meantime, success starts the actual scan command. Any other result reports result 2 with
 * error -1, which the fragment turns into notifyResult(5).
 */
package eu.sellalin.ineoprint.ui.easyconnect.scan;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import jp.co.dalvolor.bgmanagerif.IBGManager;

class LoadResultRunnable extends PSMRunnable
{
	final LoadCallback callback;
	final int result;
	final IBGManager manager;
	LoadResultRunnable(LoadCallback callback, int result, IBGManager manager)
	{
		this.callback = callback;
		this.result = result;
		this.manager = manager;
	}
	@Override
    public void run()
    {
		if (!callback.controller.cancelled)
        {
            if (result == ProhibitCombHelper.ConnectionTask.RESULT_SUCCESS)
            {
                callback.controller.startPendingExecution(callback.controller.scanParam, manager);
            }
            else if (callback.controller.listener != null)
            {
                callback.controller.listener.onScanLoadResult(2, -1);
            }
            // end is called only on the path that was not cancelled.
            super.end();
        }
    }
}
