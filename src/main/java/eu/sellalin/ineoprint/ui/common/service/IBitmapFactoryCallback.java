/*
 * Binder interface that sends one result, an int and a String, from the bitmap service back to its
 * client. Stub is the receiving side: it unpacks transaction 1 and calls onResult. Proxy is the
 * sending side and packs the same two values in the same order. asInterface returns the local
 * object when the binder lives in this process, so the call then skips parcels entirely.
 */
package eu.sellalin.ineoprint.ui.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBitmapFactoryCallback extends IInterface
{
    void onResult(int p0, String p1) throws RemoteException;

    public abstract static class Stub extends Binder implements IBitmapFactoryCallback
    {
        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface finds it for in-process callers.
            this.attachInterface((IInterface)this, "eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryCallback");
        }

        public static IBitmapFactoryCallback asInterface(final IBinder binder) {
            IBitmapFactoryCallback asInterface;
            if (binder == null) {
                asInterface = null;
            }
            else {
                final IInterface queryLocalInterface = binder.queryLocalInterface("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryCallback");
                if (queryLocalInterface != null && queryLocalInterface instanceof IBitmapFactoryCallback) {
                    asInterface = (IBitmapFactoryCallback)queryLocalInterface;
                }
                else {
                    asInterface = new Proxy(binder);
                }
            }
            return asInterface;
        }

        public IBinder asBinder() {
            return (IBinder)this;
        }

        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            boolean b = true;
            switch (n) {
                default: {
                    b = super.onTransact(n, parcel, parcel2, n2);
                    break;
                }
                // Answers a descriptor query by writing back the interface name.
                case 1598968902: {
                    parcel2.writeString("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryCallback");
                    break;
                }
                case 1: {
                    // Rejects parcels whose interface token does not match; onResult reads the int
                    // and then the String, the order Proxy writes them.
                    parcel.enforceInterface("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryCallback");
                    this.onResult(parcel.readInt(), parcel.readString());
                    break;
                }
            }
            return b;
        }

        private static class Proxy implements IBitmapFactoryCallback
        {
            private IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResult(final int n, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("eu.sellalin.ineoprint.ui.common.service.IBitmapFactoryCallback");
                    obtain.writeInt(n);
                    obtain.writeString(s);
                    // Flag 1 is Binder's one-way flag and no reply parcel is given, so the sender
                    // does not wait and sees no exception thrown inside onResult.
                    this.remote.transact(1, obtain, (Parcel)null, 1);
                }
                finally {
                    // Returns the parcel to the pool even when transact throws.
                    obtain.recycle();
                }
            }
        }
    }
}
