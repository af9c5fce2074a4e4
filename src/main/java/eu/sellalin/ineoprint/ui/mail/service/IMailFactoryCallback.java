/*
 * Binder plumbing for a callback through which a mail service reports a finished folder sync.
 * asInterface returns the local Stub when the binder lives in this process and otherwise wraps it
 * in Proxy. Proxy.onFoldersSynced packs its four arguments into a Parcel and sends transaction 1
 * one-way, and Stub.onTransact unpacks them in the same order before calling the implementation.
 * Writer and reader must keep the order error code, folder list, folder count, message count in
 * step.
 */
package eu.sellalin.ineoprint.ui.mail.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IMailFactoryCallback extends IInterface {
   void onFoldersSynced(int paramError, List<String> folders, int numberOfFolders, int numberOfMessages) throws RemoteException;

   public abstract static class Stub extends Binder implements IMailFactoryCallback {

      public Stub() {
         // The descriptor must match the string used by queryLocalInterface, enforceInterface and
         // writeInterfaceToken; if they differ, enforceInterface rejects the call.
         this.attachInterface(this, "eu.sellalin.ineoprint.ui.mail.service.IMailFactoryCallback");
      }

      public static IMailFactoryCallback asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("eu.sellalin.ineoprint.ui.mail.service.IMailFactoryCallback");
            // A same-process binder is returned directly, so calls skip parceling; any other
            // binder gets a Proxy.
            return (IMailFactoryCallback)(iin != null && iin instanceof IMailFactoryCallback?(IMailFactoryCallback)iin:new IMailFactoryCallback.Stub.Proxy(obj));
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            data.enforceInterface("eu.sellalin.ineoprint.ui.mail.service.IMailFactoryCallback");
            int _arg0 = data.readInt();
            // Pairs with writeStringList, so a null list sent by the Proxy arrives as null.
            ArrayList<String> _arg1 = data.createStringArrayList();
            int _arg2 = data.readInt();
            int _arg3 = data.readInt();
            // No reply is written, because the Proxy sends this call one-way with a null reply
            // parcel.
            this.onFoldersSynced(_arg0, _arg1, _arg2, _arg3);
            return true;
         case 1598968902:
            // Answers an interface query by writing the descriptor string.
            reply.writeString("eu.sellalin.ineoprint.ui.mail.service.IMailFactoryCallback");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements IMailFactoryCallback {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.mRemote;
         }

         @Override
         public void onFoldersSynced(int paramError, List<String> folders, int numberOfFolders, int numberOfMessages) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("eu.sellalin.ineoprint.ui.mail.service.IMailFactoryCallback");
               _data.writeInt(paramError);
               _data.writeStringList(folders);
               _data.writeInt(numberOfFolders);
               _data.writeInt(numberOfMessages);
               // Flag 1 marks the call one-way: transact returns without waiting, and any
               // exception thrown by the receiver never reaches this caller.
               this.mRemote.transact(1, _data, (Parcel)null, 1);
            } finally {
               // Recycled in finally so the pooled Parcel is returned even if transact throws.
               _data.recycle();
            }

         }
      }
   }
}
