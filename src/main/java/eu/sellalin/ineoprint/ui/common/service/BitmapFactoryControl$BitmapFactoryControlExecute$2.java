/*
 * Result callback registered by BitmapFactoryControlExecute.start: each result clears the shared
 * running flag and is posted as message 1 (code in arg1, path in obj) to that execution's handler,
 * so the listener runs on the handler's thread.
 */
package eu.sellalin.ineoprint.ui.common.service;

import android.os.RemoteException;

class BitmapFactoryControl$BitmapFactoryControlExecute$2 extends IBitmapFactoryCallback.Stub
{
    BitmapFactoryControl.BitmapFactoryControlExecute execute;

    @Override
    public void onResult(final int n, final String s) throws RemoteException {
        BitmapFactoryControl.running = false;
        if (this.execute.handler != null) {
            this.execute.handler.sendMessage(this.execute.handler.obtainMessage(1, n, 0, (Object)s));
        }
    }
}
