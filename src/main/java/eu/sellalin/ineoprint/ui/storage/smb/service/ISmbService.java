/*
 * Defines a Binder call contract for SMB storage operations between a client and a service.
 * Callers obtain an ISmbService through Stub.asInterface, which hands back the service object
 * itself when it lives in the same process and otherwise wraps the binder in Proxy. Each Proxy
 * method writes the interface token and then its arguments into a Parcel in a fixed order, sends
 * them under its transaction code and waits for the reply. On the service side Stub.onTransact
 * checks the token, reads the arguments in that same order and calls the implementation. Every
 * method returns void, so a reply carries only the exception status, and any change to one side's
 * write or read order must be made on the other side too.
 */
package eu.sellalin.ineoprint.ui.storage.smb.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack;
import eu.sellalin.ineoprint.ui.storage.smb.SmbAccountInfo;

/**
 * Binder interface of SmbService, written in the same form as IKMAppSmbCifsCallBack. Each method
 * has a fixed transaction code from 1 to 10, shared by Proxy and onTransact. Results come back
 * through the registered IKMAppSmbCifsCallBack.
 */
public interface ISmbService extends IInterface {
    /**
     * Carries only a bare int, with no account info, unlike most of the methods below.
     */
    void cancel(int id) throws RemoteException;

    void registerCallback(IKMAppSmbCifsCallBack callback) throws RemoteException;

    void getFolderInfo(SmbAccountInfo accountInfo, String path) throws RemoteException;

    void getFileInfo(SmbAccountInfo accountInfo, String path) throws RemoteException;

    /**
     * The three strings travel after the account info in the order localPath, remotePath, mode,
     * and upload uses the same order; swapping two of them on one side only would silently
     * exchange their values.
     */
    void download(SmbAccountInfo accountInfo, String localPath, String remotePath, String mode) throws RemoteException;

    void upload(SmbAccountInfo accountInfo, String localPath, String remotePath, String mode) throws RemoteException;

    void search(SmbAccountInfo accountInfo, String path, String keyword) throws RemoteException;

    /**
     * isDirectory has no boolean form on the wire: it is sent as the int 1 or 0 and read back as
     * nonzero.
     */
    void delete(SmbAccountInfo accountInfo, String path, boolean isDirectory) throws RemoteException;

    /**
     * Together with cancel, this is the only call that sends no SmbAccountInfo: just an int and a
     * string.
     */
    void connectShare(int taskId, String serviceKind) throws RemoteException;

    void createFolder(SmbAccountInfo accountInfo, String path) throws RemoteException;

    public static abstract class Stub extends Binder implements ISmbService {
        /**
         * Serves two purposes: it is the token written first in every request and checked by
         * enforceInterface, and it is the key under which attachInterface registers the local
         * object for queryLocalInterface; client and service must use the identical string.
         */
        private static final String DESCRIPTOR = "eu.sellalin.ineoprint.ui.storage.smb.service.ISmbService";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface on this binder
            // return it, so same-process callers skip parcelling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder whose local interface is an ISmbService gives that
         * object unchanged; anything else, including a binder from another process, is wrapped in
         * a new Proxy.
         */
        public static ISmbService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check also catches an object registered under this descriptor that
            // does not implement ISmbService; such a binder is treated as remote.
            if (localInterface == null || !(localInterface instanceof ISmbService)) {
                return new Proxy(binder);
            }
            return (ISmbService) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case must read in exactly the order the matching Proxy method writes, because a
         * Parcel has no field names, only a read position.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Checks the token at the head of the request and moves the read position past
                    // it, so the reads that follow start at the first argument; a request carrying
                    // a different token is rejected.
                    data.enforceInterface(DESCRIPTOR);
                    cancel(data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder and is turned back into an
                    // IKMAppSmbCifsCallBack before the implementation sees it.
                    registerCallback(IKMAppSmbCifsCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the presence flag and the account
                    // are read before the path. For example, a null account is sent as the int 0,
                    // so readInt gives 0, null is passed, and the next read is the path string.
                    getFolderInfo(data.readInt() != 0 ? SmbAccountInfo.CREATOR.createFromParcel(data) : null, data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    getFileInfo(data.readInt() != 0 ? SmbAccountInfo.CREATOR.createFromParcel(data) : null, data.readString());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // The three readString calls yield localPath, remotePath and mode in that
                    // order, matching the Proxy's writes.
                    download(data.readInt() != 0 ? SmbAccountInfo.CREATOR.createFromParcel(data) : null, data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    upload(data.readInt() != 0 ? SmbAccountInfo.CREATOR.createFromParcel(data) : null, data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    search(data.readInt() != 0 ? SmbAccountInfo.CREATOR.createFromParcel(data) : null, data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    // The trailing int is turned back into isDirectory: 1 becomes true and 0
                    // becomes false.
                    delete(data.readInt() != 0 ? SmbAccountInfo.CREATOR.createFromParcel(data) : null, data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    connectShare(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    createFolder(data.readInt() != 0 ? SmbAccountInfo.CREATOR.createFromParcel(data) : null, data.readString());
                    reply.writeNoException();
                    return true;
                // The interface-name query is answered with the descriptor alone and without
                // enforceInterface, since that request carries no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes outside 1 to 10 go to Binder's own handling, which serves the
                    // framework's reserved codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISmbService {
            /**
             * The binder that every transaction goes to; asBinder returns it, so passing this
             * proxy onward hands over the service's binder rather than the proxy.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void cancel(int id) throws RemoteException {
                // Parcels come from a shared pool, and the finally block returns both to it even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Flags 0 make this a two-way call that blocks until the service's onTransact
                    // returns. readException then rethrows any exception the service wrote, and
                    // does nothing after writeNoException.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(IKMAppSmbCifsCallBack callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, not skipped, so the service
                    // still finds a value at this read position.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void getFolderInfo(SmbAccountInfo accountInfo, String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A presence flag precedes the account, 1 followed by its fields or 0 alone,
                    // because a null cannot be flattened by writeToParcel.
                    if (accountInfo != null) {
                        data.writeInt(1);
                        accountInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(path);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void getFileInfo(SmbAccountInfo accountInfo, String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (accountInfo != null) {
                        data.writeInt(1);
                        accountInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(path);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void download(SmbAccountInfo accountInfo, String localPath, String remotePath, String mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (accountInfo != null) {
                        data.writeInt(1);
                        accountInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(localPath);
                    data.writeString(remotePath);
                    // mode is the last value written; onTransact's case 5 reads it last.
                    data.writeString(mode);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void upload(SmbAccountInfo accountInfo, String localPath, String remotePath, String mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (accountInfo != null) {
                        data.writeInt(1);
                        accountInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(localPath);
                    data.writeString(remotePath);
                    data.writeString(mode);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void search(SmbAccountInfo accountInfo, String path, String keyword) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (accountInfo != null) {
                        data.writeInt(1);
                        accountInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(path);
                    data.writeString(keyword);
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void delete(SmbAccountInfo accountInfo, String path, boolean isDirectory) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (accountInfo != null) {
                        data.writeInt(1);
                        accountInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(path);
                    // The boolean is written as 1 or 0 after the path, the last value case 8
                    // reads.
                    data.writeInt(isDirectory ? 1 : 0);
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void connectShare(int taskId, String serviceKind) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(taskId);
                    // The task id comes before the service kind, matching the order case 9 reads
                    // them.
                    data.writeString(serviceKind);
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void createFolder(SmbAccountInfo accountInfo, String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (accountInfo != null) {
                        data.writeInt(1);
                        accountInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(path);
                    // Uses the same account-then-path layout as getFolderInfo but under its own
                    // code, so only the code decides which operation the service runs.
                    this.remote.transact(10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
