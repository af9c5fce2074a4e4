/*
 * Bound service that runs folder lock and unlock work and relays progress and cancel-disabled
 * notices back to clients through AIDL callbacks. A client binds, registers a callback, then calls
 * startLock or startUnlock. The binder stub posts the matching starter onto mHandler, so the work
 * begins on the thread that created the service. Running work is reached through mCancelInterface,
 * which cancel, unbind and destroy all stop through cancelTask.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.log.Logger;

import java.util.List;

/**
 * Service class for lock and unlock.
 */
public class MyDocumentFolderLockService extends Service
        implements ProgressListener2 {

    static final String TAG = MyDocumentFolderLockService.class.getName();

    /**
     * Callback list of AIDL.
     */
    protected RemoteCallbackList<IMyDocumentFolderLockCallback> mCallbackList;

    // Interface to cancel the running task.
    protected CancelInterface mCancelInterface = null;

    /**
     * cancel2 is invoked by cancelTask. acknowledge relays a client's acknowledgeCancel call.
     */
    protected interface CancelInterface {
        boolean cancel2();
        void acknowledge();
    }

    /**
     * Handler for executing task.
     */
    protected Handler mHandler;

    /**
     * Constructor.
     */
    public MyDocumentFolderLockService() {
        super();
        // new Handler() binds to the looper of the constructing thread. Android creates services
        // on the main thread, so posted starters run there rather than on binder threads.
        mHandler = new Handler();
        mCallbackList = null;
    }
    /**
     * Called when a client binds to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebug(TAG, "onBind Start");
        return mServiceIf;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logDebug(TAG, "onUnbind Start");
        // When a client unbinds, any running task is stopped.
        cancelTask();
        return super.onUnbind(intent);
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy Start");
        cancelTask();
        super.onDestroy();
    }

    /**
     * Interface to service.
     */
    private final IMyDocumentFolderLockService.Stub mServiceIf = new IMyDocumentFolderLockService.Stub() {
        @Override
        public void addCallback(final IMyDocumentFolderLockCallback cb) throws RemoteException {
            // A fresh list is built on every call, so only the callback from the latest
            // addCallback receives broadcasts.
            mCallbackList = new RemoteCallbackList<IMyDocumentFolderLockCallback>();
            if (mCallbackList != null) {
                mCallbackList.register(cb);
            }
        }

        @Override
        public void removeCallback(final IMyDocumentFolderLockCallback cb) throws RemoteException {
            if (mCallbackList != null) {
                mCallbackList.unregister(cb);
                // kill unregisters whatever is left in the list. Nulling the field then stops all
                // broadcasts until addCallback runs again.
                mCallbackList.kill();
                mCallbackList = null;
            }
        }

        @Override
        public void startLock() throws RemoteException {
            // Binder calls arrive on binder threads. Posting hands the start to mHandler's thread
            // and returns at once.
            mHandler.post(new LockStarter(MyDocumentFolderLockService.this));
        }

        @Override
        public void startUnlock() throws RemoteException {
            mHandler.post(new UnlockStarter(MyDocumentFolderLockService.this));
        }

        @Override
        public boolean cancel() throws RemoteException {
            // cancel always returns true, whether or not a task was running.
            Logger.logDebug(TAG, "cancel Start");
            // Cancel the running task.
            cancelTask();
            // Stop the service itself.
            stopSelf();
            return true;
        }

        @Override
        public void acknowledgeCancel() throws RemoteException {
            acknowledgeCancelingDisabled();
        }
    };

    @Override
    public void onPublishProgress(long positionTotal, long sizeTotal,
            long positionIndividual, String fileName, long sizeIndividual,
            long progressState, final boolean isFlushed, List<String>fileList) {
        // The field is copied because removeCallback may null it from another thread. The copy
        // keeps one list from beginBroadcast through finishBroadcast.
        final RemoteCallbackList<IMyDocumentFolderLockCallback> callbackList = mCallbackList;
        if (callbackList != null) {
            // A RemoteCallbackList allows only one open broadcast at a time. The lock serialises
            // this method with notifyCancelingDisabled on the same list.
            synchronized (callbackList) {
                try {
                    int numListeners = callbackList.beginBroadcast();
                    if (numListeners > 0) {
                        for (int j = 0; j < numListeners; j++) {
                            IMyDocumentFolderLockCallback ILis = callbackList.getBroadcastItem(j);
                            if (ILis != null) {
                                // Distribute the progress to the registered clients.
                                ILis.onProgress(positionTotal, sizeTotal,
                                        positionIndividual, fileName, sizeIndividual,
                                        progressState, isFlushed, fileList);
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    // A RemoteException from one client ends the loop, so clients after it miss
                    // this update.
                    e.printStackTrace();
                } finally {
                    // finishBroadcast must pair with beginBroadcast even after an exception, or
                    // the next beginBroadcast on this list fails.
                    callbackList.finishBroadcast();
                }
            }
        }
    }

    protected void cancelTask() {
        if (null != mCancelInterface) {
            // The reference is cleared after cancel2. Repeated calls from cancel, onUnbind and
            // onDestroy therefore cancel at most once.
            mCancelInterface.cancel2();
            mCancelInterface = null;
        }
    }

    protected void acknowledgeCancelingDisabled() {
        if (null != mCancelInterface) {
            // Unlike cancelTask, this keeps the reference, so the task can still be canceled
            // afterwards.
            mCancelInterface.acknowledge();
        }
    }

    @Override
    public void notifyCancelingDisabled() {
        // Uses the same snapshot, lock and begin/finish pairing as onPublishProgress.
        final RemoteCallbackList<IMyDocumentFolderLockCallback> callbackList = mCallbackList;
        if (callbackList != null) {
            synchronized (callbackList) {
                try {
                    int numListeners = callbackList.beginBroadcast();
                    if (numListeners > 0) {
                        for (int j = 0; j < numListeners; j++) {
                            IMyDocumentFolderLockCallback ILis = callbackList.getBroadcastItem(j);
                            if (ILis != null) {
                                // Notify the registered clients that canceling is disabled.
                                ILis.onCancelDisabled();
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    callbackList.finishBroadcast();
                }
            }
        }
    }

}
