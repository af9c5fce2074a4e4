/*
 * Binder interface between a client and a mail service. Through it the client starts and stops
 * mail work and registers or unregisters the callback that receives sync results. Stub.onTransact
 * maps four transaction codes to the abstract methods, and Proxy sends the same codes with
 * arguments in matching order. start and stop are one-way, so callers get neither a reply nor
 * remote exceptions, while the register calls wait for a reply and rethrow any exception recorded
 * in it. Callbacks travel as binders and are turned back into IMailFactoryCallback objects by that
 * interface's asInterface.
 */
package eu.sellalin.ineoprint.ui.mail.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.mail.PsMailAccount;

public interface IMailFactoryService extends IInterface {

	void start(PsMailAccount mailAccount, String deviceId, int mailBoxSize, String username, String password) throws RemoteException;
	
	void stop() throws RemoteException;
	
	void registerCallback(IMailFactoryCallback cb) throws RemoteException;
	
	void unregisterCallback(IMailFactoryCallback cb) throws RemoteException;
	
	public abstract static class Stub extends Binder implements IMailFactoryService {
		
		private static final String DESCRIPTOR = "eu.sellalin.ineoprint.ui.mail.service.IMailFactoryService";
		
		/**
		 * Stub and Proxy both use these codes, so changing one value changes which method a
		 * transaction reaches on both sides.
		 */
		static final int START_METHOD = 1;
		
		static final int STOP_METHOD = 2;
		
		static final int REGISTER_METHOD = 3;
		
		static final int UNREGISTER_METHOD = 4;
		
		public Stub() {
         	this.attachInterface(this, DESCRIPTOR);
		}

		public static IMailFactoryService asInterface(IBinder obj) {
			if(obj == null) {
				return null;
			} else {
				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	            // Returns the local implementation when one is attached in this process; otherwise
	            // every call goes through a Proxy and Binder transactions.
	            return (IMailFactoryService)(iin != null && iin instanceof IMailFactoryService ? (IMailFactoryService)iin : new IMailFactoryService.Stub.Proxy(obj));
	    	}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _status = false;
            switch (code) {
                case START_METHOD: {
                    data.enforceInterface(DESCRIPTOR);
                    PsMailAccount _arg0;
                    // A leading int tells whether an account follows: 0 means null, and any other
                    // value means the account's fields come next.
                    if (0 != data.readInt()) {
                        // createFromParcel must consume exactly what writeToParcel wrote,
                        // otherwise deviceId and every later field are read from the wrong
                        // position.
                        _arg0 = PsMailAccount.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    // Nothing is written to the reply, since start arrives one-way with no reply
                    // parcel.
                    this.start(_arg0, _arg1, _arg2, _arg3, _arg4);
                    _status = true;
                    break;
                }
                case STOP_METHOD: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    _status = true;
                    break;
                }
                case REGISTER_METHOD: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null callback, and that null is passed on to
                    // registerCallback as is.
                    IMailFactoryCallback _arg0 = IMailFactoryCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    // Paired with readException in the Proxy. If the reply lacked this header, the
                    // caller could not read it correctly.
                    reply.writeNoException();
                    _status = true;
                	break;
            	}
                case UNREGISTER_METHOD: {
                    data.enforceInterface(DESCRIPTOR);
                    IMailFactoryCallback _arg0 = IMailFactoryCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    _status = true;
            		break;
            	}
                case 1598968902: {
                    reply.writeString(DESCRIPTOR);
                    _status = true;
                    break;
                }
                default: {
                    // Unknown codes go to Binder's default handling, which decides the returned
                    // status.
                    _status = super.onTransact(code, data, reply, flags);
                	break;
            	}
        	}	
        	return _status;
		}

		private static class Proxy implements IMailFactoryService {
			
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public void start(PsMailAccount mailAccount, String deviceId, int mailBoxSize, String username, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag that onTransact checks before reading any account
                    // fields.
                    if (mailAccount != null) {
                        _data.writeInt(1);
                        mailAccount.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeString(deviceId);
                    _data.writeInt(mailBoxSize);
                    _data.writeString(username);
                    _data.writeString(password);
                    // One-way: the call returns at once and does not wait for the service to run
                    // start.
                    this.remote.transact(START_METHOD, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
			
			@Override
			public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(STOP_METHOD, _data, null, IBinder.FLAG_ONEWAY);
                }finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IMailFactoryCallback cb) throws RemoteException {
            	Parcel _data = Parcel.obtain();
            	Parcel _reply = Parcel.obtain();
            	try {
            		_data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than causing a failure here.
                    IBinder _cb = null;
                    if(cb != null) {
                    	_cb = cb.asBinder();
                    } 
                    _data.writeStrongBinder(_cb);
                    // Flags of 0 make this call synchronous, so the caller blocks until the
                    // service has handled registration.
                    this.remote.transact(REGISTER_METHOD, _data, _reply, 0);
                    // Rethrows on this side any exception the service recorded in the reply.
                    _reply.readException();
            	} finally {
            		// Both pooled parcels are recycled even when transact or readException throws.
            		_reply.recycle();
            		_data.recycle();
            	} 
            }

            @Override
            public void unregisterCallback(IMailFactoryCallback cb) throws RemoteException {
            	Parcel _data = Parcel.obtain();
            	Parcel _reply = Parcel.obtain();
            	try {
            		_data.writeInterfaceToken(DESCRIPTOR);
            		IBinder _cb = null;
                    if (cb != null) {
                        _cb = cb.asBinder();
                    }
                    _data.writeStrongBinder(_cb);
                    // Synchronous like registerCallback, so unregistration has finished before
                    // this method returns.
                    this.remote.transact(UNREGISTER_METHOD, _data, _reply, 0);
                    _reply.readException();
            	} finally {
            		_reply.recycle();
            		_data.recycle();
            	}
            }
		}
	}
}
