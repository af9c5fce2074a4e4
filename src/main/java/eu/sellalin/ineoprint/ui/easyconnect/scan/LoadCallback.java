/*
 * Routes the end of the connection check back to the controller. It reads the first argument as
 * the IBGManager and the second as the Handler, then posts a LoadResultRunnable onto that handler.
 */
package eu.sellalin.ineoprint.ui.easyconnect.scan;

import android.os.Handler;

import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import jp.co.dalvolor.bgmanagerif.IBGManager;

class LoadCallback implements ProhibitCombHelper.ConnectionTask.Callback
{
	final ScanLoadController controller;
	LoadCallback(ScanLoadController controller)
	{
		this.controller = controller;
	}
	@Override
    public void onFinished(int result, Object... args)
    {
		IBGManager bgManager = (IBGManager) args[0];
		Handler handler = (Handler) args[1];
		handler.post(new LoadResultRunnable(this, result, bgManager));
    }
}
