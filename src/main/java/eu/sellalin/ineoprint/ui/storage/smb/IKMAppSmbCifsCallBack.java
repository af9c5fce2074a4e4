/*
 * Defines a Binder callback contract through which SMB/CIFS operation results (folder listings,
 * file info, download and upload progress, delete, search, unbind status and folder creation) are
 * reported to another object, possibly in another process. Proxy turns each call into a Parcel
 * written in a fixed field order and sends it with a numbered transaction code. Stub.onTransact
 * reads the fields back in that same order and calls the matching method on the implementing
 * subclass. asInterface decides whether a caller gets the local Stub directly or a Proxy around a
 * remote binder.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IKMAppSmbCifsCallBack extends IInterface {
    /**
     * Sent as transaction code 1. The two booleans travel as ints, 1 or 0, and are read back as
     * true for any non-zero value.
     */
    void onFolderInfo(List<SmbFileInfo> list, int errorCode, String errorMessage, boolean finished, boolean interrupted) throws RemoteException;

    void onFileInfo(List<SmbFileInfo> list, int errorCode, String errorMessage) throws RemoteException;

    /**
     * Sent as transaction code 3. Besides the counters it carries both paths and an error pair, so
     * a single call can report progress, completion and failure together.
     */
    void onDownload(int progress, int total, String sourcePath, String destPath, boolean finished, int errorCode, String errorMessage) throws RemoteException;

    void onUpload(int progress, int total, boolean finished, int errorCode, String errorMessage) throws RemoteException;

    void onDelete(int errorCode, String errorMessage) throws RemoteException;

    void onSearch(List<SmbFileInfo> list, int errorCode, String errorMessage, boolean finished, boolean interrupted) throws RemoteException;

    /**
     * Carries only a status int, as transaction code 7.
     */
    void onUnbind(int status) throws RemoteException;

    void onCreateFolder(int errorCode, String errorMessage) throws RemoteException;

    /**
     * Concrete subclasses supply the eight callback bodies. Instances act as the receiving Binder,
     * and onTransact unpacks incoming parcels into calls on those bodies.
     */
    public static abstract class Stub extends Binder implements IKMAppSmbCifsCallBack {
        /**
         * A Stub is its own Binder, so the object handed to other processes is this instance.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side used when the callback object lives behind a binder that isn't local. Every
         * method writes the interface token and then its arguments, calls transact with flags 0 (a
         * synchronous call that waits for the reply), and rethrows any exception the receiver
         * reported.
         */
        private static class Proxy implements IKMAppSmbCifsCallBack {
            /**
             * Binder of the receiving side. It is fixed at construction and returned by asBinder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onFolderInfo(List<SmbFileInfo> list, int errorCode, String errorMessage, boolean finished, boolean interrupted)throws RemoteException {
                // Stays 0 unless interrupted is true, so the parcel always holds an explicit int
                // for this flag.
                int interruptedFlag = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must come first, because the receiving case calls enforceInterface on this
                    // token before reading any argument.
                    data.writeInterfaceToken("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    // A null list is written as a count of -1, and createTypedArrayList on the
                    // other side turns it back into null rather than an empty list.
                    data.writeTypedList(list);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    // Booleans are sent as 1/0 ints to match the readInt() != 0 decoding in
                    // onTransact.
                    data.writeInt(finished ? 1 : 0);
                    if (interrupted) {
                        interruptedFlag = 1;
                    }
                    data.writeInt(interruptedFlag);
                    // Code 1 must equal the case 1 label in onTransact, otherwise another handler
                    // would read these bytes.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception written by the receiver, and reads past the
                    // no-exception marker otherwise.
                    reply.readException();
                } finally {
                    // Runs in finally so both pooled parcels are released even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onFileInfo(List<SmbFileInfo> list, int errorCode, String errorMessage)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    data.writeTypedList(list);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    // Code 2 pairs with case 2, which reads the same three fields.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onDownload(int progress, int total, String sourcePath, String destPath, boolean finished, int errorCode, String errorMessage)throws RemoteException {
                int finishedFlag = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    // Write order here is progress, total, source, dest, finished, errorCode,
                    // message, and case 3 reads in exactly this order. Example: onDownload(40,
                    // 100, "a", "b", false, 0, null) arrives as ints 40 and 100, strings "a" and
                    // "b", ints 0 and 0, and a null string.
                    data.writeInt(progress);
                    data.writeInt(total);
                    data.writeString(sourcePath);
                    data.writeString(destPath);
                    if (finished) {
                        finishedFlag = 1;
                    }
                    data.writeInt(finishedFlag);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    // Code 3 pairs with case 3.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onUpload(int progress, int total, boolean finished, int errorCode, String errorMessage)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    data.writeInt(progress);
                    data.writeInt(total);
                    // Same 1/0 encoding as the other flags: finished true writes 1.
                    data.writeInt(!finished ? 0 : 1);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    // Code 4 pairs with case 4.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onSearch(List<SmbFileInfo> list, int errorCode, String errorMessage, boolean finished, boolean interrupted)throws RemoteException {
                int interruptedFlag = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                data.writeTypedList(list);
                data.writeInt(errorCode);
                data.writeString(errorMessage);
                data.writeInt(finished ? 1 : 0);
                if (interrupted) {
                    interruptedFlag = 1;
                }
                data.writeInt(interruptedFlag);
                // Code 5 pairs with case 5. The codes follow the order used in onTransact, not the
                // order the methods are declared in the interface.
                this.remote.transact(5, data, reply, 0);
                reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onDelete(int errorCode, String errorMessage)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    data.writeInt(errorCode);
                data.writeString(errorMessage);
                // Code 6 pairs with case 6, which reads the error code and then the message.
                this.remote.transact(6, data, reply, 0);
                reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public void onUnbind(int status)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    data.writeInt(status);
                // Code 7 pairs with case 7.
                this.remote.transact(7, data, reply, 0);
                reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public void onCreateFolder(int errorCode, String errorMessage)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    // Code 8 pairs with case 8.
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object when caller and Stub share a process.
            attachInterface(this, "eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
        }
        /**
         * Returns null for a null binder. It returns the object itself when the binder is local
         * and implements this interface, which skips all parceling, and otherwise wraps the binder
         * in a new Proxy.
         */
        public static IKMAppSmbCifsCallBack asInterface(IBinder binder) {
            IInterface localInterface;
            if (binder == null) {
                return null;
            }
            localInterface = binder.queryLocalInterface("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
            // The instanceof check keeps a local object registered under the same descriptor but
            // of another type from being cast.
            if (localInterface == null || !(localInterface instanceof IKMAppSmbCifsCallBack)) {
                return new Proxy(binder);
            }
            return (IKMAppSmbCifsCallBack) localInterface;
        }

        /**
         * Dispatches on the transaction code. Each case checks the token and decodes the arguments
         * in the Proxy's write order, calls the subclass method, and writes the no-exception
         * marker.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            String descriptor;
            switch (code) {
                case 1:
                    data.enforceInterface("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    // Java evaluates arguments left to right, so the reads happen in parcel order:
                    // list, error code, message, finished, interrupted.
                    onFolderInfo(data.createTypedArrayList(SmbFileInfo.CREATOR), data.readInt(), data.readString(), data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    onFileInfo(data.createTypedArrayList(SmbFileInfo.CREATOR), data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
                case 3:
                    data.enforceInterface("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    // The first two readInt calls yield progress then total, and the string reads
                    // yield source then dest. Reordering the parameters here without changing the
                    // Proxy would swap these values.
                    onDownload(data.readInt(), data.readInt(), data.readString(), data.readString(), data.readInt() != 0, data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
                case 4:
                    data.enforceInterface("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    onUpload(data.readInt(), data.readInt(), data.readInt() != 0, data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
                case 5:
                    data.enforceInterface("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    // handled is always true at this point, so the conditional yields the same
                    // value as data.readInt() != 0.
                    onSearch(data.createTypedArrayList(SmbFileInfo.CREATOR), data.readInt(), data.readString(), data.readInt() != 0 ? handled : false, data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 6:
                    data.enforceInterface("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    onDelete(data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
                case 7:
                    data.enforceInterface("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    onUnbind(data.readInt());
                    reply.writeNoException();
                    break;
                case 8:
                    data.enforceInterface("eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack");
                    onCreateFolder(data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
                // Answered without enforceInterface. It replies only with the descriptor string
                // and does not write the no-exception marker.
                case 1598968902:
                    descriptor = "eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack";
                    reply.writeString(descriptor);
                    break;
                // Unknown codes go to Binder's own handling, which reports them as not handled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Every matched case, code 1598968902 included, counts as handled.
            return true;
        }
    }
}
