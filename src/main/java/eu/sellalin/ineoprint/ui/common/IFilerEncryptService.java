/*
 * Declares a Binder interface through which a client drives file encryption and decryption in
 * another component and polls its progress and busy state. A client passes the IBinder it received
 * to Stub.asInterface. Inside the same process this returns the service object itself. Otherwise
 * it returns a Proxy that packs each call into a Parcel under transaction codes 1 to 6. On the
 * service side, Stub.onTransact reads the same fields in the same order and calls the abstract
 * methods that a concrete service implements. Proxy and onTransact must agree on codes, argument
 * order and the interface token, or calls are rejected or misread.
 */
package eu.sellalin.ineoprint.ui.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFilerEncryptService extends IInterface {
    /**
     * Registers a callback object that is sent across the process boundary as its binder;
     * unregisterCallback2 sends the same binder under code 2.
     */
    void registerCallback2(IFilerEncryptCallback cb) throws RemoteException;
    void unregisterCallback2(IFilerEncryptCallback cb) throws RemoteException;
    /**
     * The files array and alias travel as a string array followed by a string. Because the Proxy
     * uses a synchronous transact, the caller blocks until the service method returns.
     */
    void encryptFiles(final String[] files, String alias) throws RemoteException;
    void decryptFiles(final String[] files, String alias) throws RemoteException;
    public abstract int getProgress() throws RemoteException;
    public abstract boolean isBusy() throws RemoteException;

    public static abstract class Stub extends Binder implements IFilerEncryptService {
        /**
         * Every Proxy call writes this token, and every onTransact case checks it with
         * enforceInterface. It is also the key for queryLocalInterface, so changing it on one side
         * breaks all calls.
         */
        private static final String DESCRIPTOR = "eu.sellalin.ineoprint.ui.common.IFilerEncryptService";

        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it, which
            // lets asInterface skip the Proxy for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local binder of this type is cast and returned directly. Any
         * other binder is wrapped in a new Proxy on each call.
         */
        public static IFilerEncryptService asInterface(IBinder binder) {
            IFilerEncryptService ifces;
            if (binder == null) {
                ifces = null;
            } else {
                IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
                if (iface != null && iface instanceof IFilerEncryptService) {
                    ifces = (IFilerEncryptService) iface;
                } else {
                    ifces = new Proxy(binder);
                }
            }
            return ifces;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token, unmarshals arguments in the order the Proxy wrote
         * them, and calls the method. It then writes writeNoException before any result so that
         * the Proxy's readException finds a status first. Returning true marks the code as
         * handled; unknown codes fall to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean bRet;
            switch (code) {
                // Binder's built-in descriptor query is answered with the descriptor alone,
                // without a token check.
                case INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(DESCRIPTOR);
                    bRet = true;
                    break;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback2(IFilerEncryptCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    bRet = true;
                    break;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback2(IFilerEncryptCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    bRet = true;
                    break;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the array first and the alias second, matching the write order in
                    // Proxy.encryptFiles; swapping either side misreads both values.
                    encryptFiles(data.createStringArray(), data.readString());
                    reply.writeNoException();
                    bRet = true;
                    break;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    this.decryptFiles(data.createStringArray(), data.readString());
                    reply.writeNoException();
                    bRet = true;
                    break;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    int i = this.getProgress();
                    reply.writeNoException();
                    reply.writeInt(i);
                    bRet = true;
                    break;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    // bRet briefly holds isBusy's answer so it can be written as 1 or 0. It is
                    // then reset to true to report the transaction as handled.
                    bRet = this.isBusy();
                    reply.writeNoException();
                    reply.writeInt(bRet?1:0);
                    bRet = true;
                    break;
                default:
                    bRet = super.onTransact(code, data, reply, flags);
                    break;
            }
            return bRet;
        }

        private static class Proxy implements IFilerEncryptService {
            /**
             * The service's binder. asBinder hands it back so that this proxy can itself be passed
             * on in another transaction.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            /**
             * Each proxy method follows the same steps: obtain two parcels, write the token and
             * arguments, make a synchronous transact (flags 0), then call readException, which
             * throws if the service side reported an exception. The finally block recycles both
             * parcels even when transact or readException throws.
             */
            public void registerCallback2(IFilerEncryptCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing here.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback2(IFilerEncryptCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void encryptFiles(final String[] files, String alias) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(files);
                    data.writeString(alias);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void decryptFiles(final String[] files, String alias) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(files);
                    data.writeString(alias);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getProgress() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    // The value is read inside try, so finally recycles the reply only after
                    // readInt has taken the result.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isBusy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, mirroring the 1 or 0 written in onTransact.
                    return (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
