/*
 * Defines the binder channel through which the UI drives the folder-lock service, with a Stub for
 * the service side and a Proxy for the caller. Each Proxy method writes the interface token and
 * its arguments and sends a transaction. Before returning, it reads the reply, so an exception
 * raised by the service is rethrown to the caller; cancel also reads back a boolean. onTransact
 * checks the token, decodes the arguments, calls the implementation and writes a no-exception
 * marker plus any result. Callbacks travel as binder objects.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the folder-lock service. It covers callback registration, starting the lock
 * or the unlock, cancelling the task, and acknowledging that cancelling is disabled. Unlike the
 * callback interface, every call here is synchronous and waits for a reply.
 */
public interface IMyDocumentFolderLockService extends IInterface {
    public static abstract class Stub extends Binder implements IMyDocumentFolderLockService {
        private static class Proxy implements IMyDocumentFolderLockService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void addCallback(IMyDocumentFolderLockCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and the receiving side then gets
                    // null from asInterface.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addCallback, _data, _reply, 0);
                    // readException rethrows any exception the service wrote into the reply, so a
                    // failure inside addCallback reaches this caller.
                    _reply.readException();
                } finally {
                    // Both Parcels come from a pool and are recycled in finally, even when the
                    // transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void removeCallback(IMyDocumentFolderLockCallback callback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback goes as its binder, so the service can match it against the one
                    // passed to addCallback by comparing binders.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startLock() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startLock, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startUnlock() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startUnlock, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean cancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                    // The result follows the exception marker as 1 for true or 0 for false;
                    // readException must come first, or the marker would be read as the result.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void acknowledgeCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_acknowledgeCancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        private static final String DESCRIPTOR = "eu.sellalin.ineoprint.ui.mydocument.IMyDocumentFolderLockService";

        /**
         * Both sides rely on this order; inserting a method in the middle would shift every later
         * code.
         */
        static final int TRANSACTION_addCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_removeCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_startLock = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_startUnlock = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_acknowledgeCancel = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the service object itself when it lives in this process,
         * and otherwise a new Proxy around the binder.
         */
        public static IMyDocumentFolderLockService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMyDocumentFolderLockService))) {
                return ((IMyDocumentFolderLockService) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addCallback: {
                    // enforceInterface throws if the Parcel's token differs from DESCRIPTOR, so
                    // the call is refused before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    IMyDocumentFolderLockCallback _arg0;
                    // For a remote caller, asInterface makes a new Proxy on every call, so the
                    // same callback never arrives as the same Java object twice.
                    _arg0 = IMyDocumentFolderLockCallback.Stub.asInterface(data.readStrongBinder());
                    this.addCallback(_arg0);
                    // writeNoException must come before any result, matching the Proxy, which
                    // calls readException before readInt.
                    reply.writeNoException();
                    return true;

                }
                case TRANSACTION_removeCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IMyDocumentFolderLockCallback _arg0;
                    _arg0 = IMyDocumentFolderLockCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeCallback(_arg0);
                    reply.writeNoException();
                    return true;

                }
                case TRANSACTION_startLock: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startLock();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startUnlock: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startUnlock();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.cancel();
                    reply.writeNoException();
                    reply.writeInt((_result) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_acknowledgeCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.acknowledgeCancel();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which returns false for codes it does
            // not know.
            return super.onTransact(code, data, reply, flags);
        }
    }

    public void addCallback(IMyDocumentFolderLockCallback callback) throws RemoteException;

    public void removeCallback(IMyDocumentFolderLockCallback callback) throws RemoteException;

    public void startLock() throws RemoteException;

    public void startUnlock() throws RemoteException;

    public boolean cancel() throws RemoteException;

    public void acknowledgeCancel() throws RemoteException;
}
