/*
 * Binder interface through which a client queues work on the bitmap service, cancels it, and
 * registers or removes the callback that receives results. Each method has a fixed transaction
 * code that Proxy sends and Stub.onTransact dispatches on: enqueue 1, enqueueWithMode 2,
 * dequeueWithMode 3, enqueueAll 4, dequeue 5, cancelAll 6, registerCallback 7, unregisterCallback
 * 8. Proxy writes the interface token and then the arguments in declaration order, and Stub reads
 * them back in the same order, so the two sides must change together. The queue methods are
 * one-way with no reply; only the two callback methods wait for a reply and rethrow remote
 * exceptions.
 */
package eu.sellalin.ineoprint.ui.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBitmapFactoryService extends IInterface
{
    void cancelAll() throws RemoteException;

    void dequeue(String p0) throws RemoteException;

    void dequeueWithMode(String p0, int p1) throws RemoteException;

    void enqueue(String p0) throws RemoteException;

    /**
     * BitmapFactoryControl passes its output path, the file list and the mode here.
     */
    void enqueueAll(String p0, String[] p1, int p2) throws RemoteException;

    void enqueueWithMode(String p0, int p1) throws RemoteException;

    /**
     * A null callback travels as a null binder and arrives as null through asInterface.
     */
    void registerCallback(IBitmapFactoryCallback p0) throws RemoteException;

    void unregisterCallback(IBitmapFactoryCallback p0) throws RemoteException;

    public abstract static class Stub extends Binder implements IBitmapFactoryService
    {
        /**
         * Attaches this object under the descriptor so that asInterface hands it back directly to
         * callers in the same process.
         */
        public Stub() {
            this.attachInterface((IInterface)this, "eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
        }

        /**
         * A null binder gives null, a local implementation is returned as it is, and any other
         * binder is wrapped in a Proxy that marshals each call.
         */
        public static IBitmapFactoryService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
            if (queryLocalInterface != null && queryLocalInterface instanceof IBitmapFactoryService) {
                return (IBitmapFactoryService)queryLocalInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return (IBinder)this;
        }

        /**
         * Returns true for every code handled here; unknown codes go to Binder.onTransact, whose
         * result is returned.
         */
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            boolean b = true;
            switch (n) {
                default: {
                    b = super.onTransact(n, parcel, parcel2, n2);
                    break;
                }
                // Descriptor query: replies with the interface name so a remote caller can check
                // which interface the binder implements.
                case 1598968902: {
                    parcel2.writeString("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    break;
                }
                case 1: {
                    // enforceInterface throws SecurityException when the token written by Proxy is
                    // missing or names another interface.
                    parcel.enforceInterface("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    // No writeNoException here, because enqueue is sent one-way and the caller
                    // reads no reply.
                    this.enqueue(parcel.readString());
                    break;
                }
                case 2: {
                    parcel.enforceInterface("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    this.enqueueWithMode(parcel.readString(), parcel.readInt());
                    break;
                }
                case 3: {
                    parcel.enforceInterface("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    this.dequeueWithMode(parcel.readString(), parcel.readInt());
                    break;
                }
                case 4: {
                    parcel.enforceInterface("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    // createStringArray pairs with Proxy's writeStringArray, which also encodes a
                    // null array, so the array arrives as it was sent.
                    this.enqueueAll(parcel.readString(), parcel.createStringArray(), parcel.readInt());
                    break;
                }
                case 5: {
                    parcel.enforceInterface("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    this.dequeue(parcel.readString());
                    break;
                }
                case 6: {
                    parcel.enforceInterface("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    // Takes no arguments; only the interface token is checked.
                    this.cancelAll();
                    break;
                }
                case 7: {
                    parcel.enforceInterface("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    // readStrongBinder yields the callback's binder, which asInterface turns into
                    // a local object or a Proxy; null stays null.
                    this.registerCallback(IBitmapFactoryCallback.Stub.asInterface(parcel.readStrongBinder()));
                    // Writes the success header that Proxy's readException checks; codes 7 and 8
                    // are the only ones that reply.
                    parcel2.writeNoException();
                    break;
                }
                case 8: {
                    parcel.enforceInterface("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    // Unpacked the same way as registerCallback.
                    this.unregisterCallback(IBitmapFactoryCallback.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    break;
                }
            }
            return b;
        }

        /**
         * Client side: each method fills a pooled Parcel and transacts on the remote binder,
         * recycling its parcels in finally even when transact throws.
         */
        private static class Proxy implements IBitmapFactoryService
        {
            private IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void cancelAll() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    // Flag 1 is Binder's one-way flag, so the call returns without waiting for the
                    // service and no reply parcel is used.
                    this.remote.transact(6, obtain, (Parcel)null, 1);
                }
                finally {
                    obtain.recycle();
                }
            }

            @Override
            public void dequeue(final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    obtain.writeString(s);
                    // Code 5, read back by Stub with a single readString.
                    this.remote.transact(5, obtain, (Parcel)null, 1);
                }
                finally {
                    obtain.recycle();
                }
            }

            @Override
            public void dequeueWithMode(final String s, final int n) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    obtain.writeString(s);
                    obtain.writeInt(n);
                    // String then int, matching Stub's readString and readInt for code 3.
                    this.remote.transact(3, obtain, (Parcel)null, 1);
                }
                finally {
                    obtain.recycle();
                }
            }

            @Override
            public void enqueue(final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    obtain.writeString(s);
                    // Code 1 carries only the path; enqueueWithMode uses code 2 and adds the int
                    // mode.
                    this.remote.transact(1, obtain, (Parcel)null, 1);
                }
                finally {
                    obtain.recycle();
                }
            }

            @Override
            public void enqueueAll(final String s, final String[] array, final int n) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    // The order string, array, int must match Stub's readString, createStringArray
                    // and readInt for code 4.
                    obtain.writeString(s);
                    obtain.writeStringArray(array);
                    obtain.writeInt(n);
                    this.remote.transact(4, obtain, (Parcel)null, 1);
                }
                finally {
                    obtain.recycle();
                }
            }

            @Override
            public void enqueueWithMode(final String s, final int n) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    obtain.writeString(s);
                    obtain.writeInt(n);
                    // Code 2; BitmapFactoryControl uses this call when it has no file list.
                    this.remote.transact(2, obtain, (Parcel)null, 1);
                }
                finally {
                    obtain.recycle();
                }
            }

            @Override
            public void registerCallback(final IBitmapFactoryCallback bitmapFactoryCallback) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                // A second parcel receives the reply, because this call waits for the service.
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    IBinder asBinder;
                    // A null callback is written as a null binder instead of calling asBinder on
                    // it.
                    if (bitmapFactoryCallback != null) {
                        asBinder = bitmapFactoryCallback.asBinder();
                    }
                    else {
                        asBinder = null;
                    }
                    obtain.writeStrongBinder(asBinder);
                    // Flag 0 makes transact block until the service has run registerCallback.
                    this.remote.transact(7, obtain, obtain2, 0);
                    // Rethrows an exception the service reported in the reply; on success Stub
                    // writes the no-exception header.
                    obtain2.readException();
                }
                finally {
                    // Both parcels go back to the pool whether or not transact or readException
                    // threw.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void unregisterCallback(final IBitmapFactoryCallback bitmapFactoryCallback) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryService");
                    IBinder asBinder;
                    if (bitmapFactoryCallback != null) {
                        asBinder = bitmapFactoryCallback.asBinder();
                    }
                    else {
                        asBinder = null;
                    }
                    obtain.writeStrongBinder(asBinder);
                    // Same blocking shape as registerCallback, with code 8.
                    this.remote.transact(8, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
