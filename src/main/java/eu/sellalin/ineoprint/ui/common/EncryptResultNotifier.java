/*
 * Delivers one decryption result (current of total, with the service's mMax) to each registered
 * callback through onDecryptResult, using the same locked begin and finish broadcast. Construction
 * registers the runnable through PSMRunnable, and run releases it with end.
 */
package eu.sellalin.ineoprint.ui.common;

import android.os.RemoteException;
import android.util.Log;

/** 復号化コールバック通知
 *
 */
class EncryptResultNotifier extends PSMRunnable {
	final FilerEncryptService outer;

	final int current;
	final int total;
	EncryptResultNotifier(final FilerEncryptService aOuter
							, final int aCurrentValue
							, final int aTotalValue) {
		outer = aOuter;
		current = aCurrentValue;
		total = aTotalValue;
	}

	@Override
	public void run() {
	    if (outer.mCallbackList != null) {
	        synchronized (outer.mCallbackList) {
	            try {
	                int N = outer.mCallbackList.beginBroadcast();
	                if (N > 0) {
	                    for (int i = 0; i < N; i++) {
	                        IFilerEncryptCallback cb = outer.mCallbackList.getBroadcastItem(i);
	                        // A RemoteException from one callback ends the loop, so later
	                        // callbacks miss this result.
	                        cb.onDecryptResult(current, total, outer.mMax);
	                    }
	                }
	            } catch (NullPointerException e){
	                e.printStackTrace();
	            } catch (RemoteException e) {
	                Log.e(FilerEncryptService.TAG, "encCallBack() > " + e.getMessage());
	                e.printStackTrace();
	            } finally {
	               outer.mCallbackList.finishBroadcast();
	            }
	        }
	    }
		super.end();
	}

}
