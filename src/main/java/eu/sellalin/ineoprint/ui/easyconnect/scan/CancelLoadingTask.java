/*
 * Runs off the UI thread and passes code 101 to the manager's c method. ScanLoadController also
 * uses 101 as the kind of the scan command it builds. A RemoteException is printed and swallowed,
 * so the caller never learns whether the call failed.
 */
package eu.sellalin.ineoprint.ui.easyconnect.scan;

import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

import jp.co.dalvolor.bgmanagerif.IBGManager;

class CancelLoadingTask extends PSMAsyncTask
{
	final ScanLoadController controller;
	final IBGManager manager;

	CancelLoadingTask(ScanLoadController controller, IBGManager manager)
	{
		this.controller = controller;
		this.manager = manager;
	}
	@Override
    protected Object doInBackground(Object... params)
    {
		return cancelRemote((Void[]) params);
    }

	protected Void cancelRemote(Void... voids)
	{
		// With no manager, nothing is sent and the task simply returns null.
		if (manager != null)
        {
            try
            {
                manager.c(101);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
		return null;
	}
}
