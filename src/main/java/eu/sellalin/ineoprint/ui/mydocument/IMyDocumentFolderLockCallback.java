/*
 * Defines the binder channel on which the folder-lock service reports to the UI, with a Stub that
 * receives calls and a Proxy that sends them. asInterface returns the local object when both sides
 * share a process, and otherwise wraps the binder in a Proxy. The Proxy packs the arguments into a
 * Parcel in a fixed order, and onTransact unpacks them in the same order before calling the
 * implementation.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface the service uses to push progress, and that cancelling is disabled, to the UI.
 * Both calls are one-way.
 */
public interface IMyDocumentFolderLockCallback extends IInterface {
    public static abstract class Stub extends Binder implements IMyDocumentFolderLockCallback {
        private static class Proxy implements IMyDocumentFolderLockCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * The write order here and the read order in onTransact must stay identical, since the
             * Parcel carries no field names. The boolean travels as 1 or 0, and a null list
             * arrives as null.
             */
            public void onProgress(long allPos, long allMax, long onePos, String path, long oneMax,
                    long oneLimit, boolean busy, List<String> files) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(allPos);
                    _data.writeLong(allMax);
                    _data.writeLong(onePos);
                    _data.writeString(path);
                    _data.writeLong(oneMax);
                    _data.writeLong(oneLimit);
                    _data.writeInt((busy) ? 1 : 0);
                    _data.writeStringList(files);
                    // FLAG_ONEWAY with no reply Parcel returns without waiting, so an exception
                    // thrown by the receiver never reaches this caller.
                    mRemote.transact(Stub.TRANSACTION_onProgress, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onCancelDisabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onCancelDisabled, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }

        /**
         * Written as the interface token and checked by enforceInterface, so both sides must use
         * this same string.
         */
        private static final String DESCRIPTOR = "eu.sellalin.ineoprint.ui.mydocument.IMyDocumentFolderLockCallback";

        /**
         * Sender and receiver must share this numbering from FIRST_CALL_TRANSACTION; renumbering
         * one side would send calls to the wrong method.
         */
        static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onCancelDisabled = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Registering this object under the descriptor lets queryLocalInterface find it, so
         * in-process callers skip the Parcel path.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMyDocumentFolderLockCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMyDocumentFolderLockCallback))) {
                return ((IMyDocumentFolderLockCallback) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // INTERFACE_TRANSACTION asks only for the descriptor; unknown codes fall through to
            // Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    long allPos = data.readLong();
                    long allMax = data.readLong();
                    long onePos = data.readLong();
                    String path = data.readString();
                    long oneMax = data.readLong();
                    long oneLimit = data.readLong();
                    boolean busy = (0 != data.readInt());
                    List<String> files = data.createStringArrayList();
                    this.onProgress(allPos, allMax, onePos, path, oneMax, oneLimit, busy, files);
                    return true;
                }
                case TRANSACTION_onCancelDisabled: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCancelDisabled();
                    return true;

                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    public void onProgress(long allPos, long allMax, long onePos, String path, long oneMax,
            long oneLimit, boolean busy, List<String> files) throws RemoteException;

    public void onCancelDisabled() throws RemoteException;
}
