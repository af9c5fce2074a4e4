/*
 * Binder contract for the library service. Stub decodes incoming transactions by code and calls
 * the matching method on the service side, while Proxy, used by a client in another process,
 * writes the interface token and any int argument and reads back the reply. asInterface hands back
 * the local object when caller and service share a process, and a Proxy otherwise. Both sides must
 * agree on the descriptor, the codes and the order of values in each parcel.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

/**
 *
 * ライブラリ実行サービスのバインダインターフェース
 *
 *
 */
public interface IBGLibraryService extends android.os.IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements eu.sellalin.ineoprint.ui.common.bgmanagerservice.IBGLibraryService {

		/**
		 * Written by every Proxy call and checked by enforceInterface in onTransact, so a mismatch
		 * makes every call fail.
		 */
		private static final java.lang.String DESCRIPTOR = "eu.sellalin.ineoprint.ui.common.bgmanagerservice.IBGLibraryService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * eu.sellalin.ineoprint.ui.common.bgmanagerservice.IBGLibraryService
		 * interface, generating a proxy if needed.
		 */
		public static eu.sellalin.ineoprint.ui.common.bgmanagerservice.IBGLibraryService asInterface(android.os.IBinder obj) {
			// A null binder yields null rather than a proxy.
			if ((obj == null)) {
				return null;
			}
			// Returns the Stub itself within the same process, so calls skip parceling entirely.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof eu.sellalin.ineoprint.ui.common.bgmanagerservice.IBGLibraryService))) {
				return ((eu.sellalin.ineoprint.ui.common.bgmanagerservice.IBGLibraryService) iin);
			}
			return new eu.sellalin.ineoprint.ui.common.bgmanagerservice.IBGLibraryService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with the interface name.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_execute: {
				data.enforceInterface(DESCRIPTOR);
				this.execute();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setLibraryResult: {
				data.enforceInterface(DESCRIPTOR);
				// The single int is read in the same position Proxy.setLibraryResult wrote it.
				this.setLibraryResult(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_cancelFunction: {
				data.enforceInterface(DESCRIPTOR);
				// The cancelFunction code dispatches to cancelFunction2.
				this.cancelFunction2(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isScanExcute: {
				data.enforceInterface(DESCRIPTOR);
				boolean ret = this.isScanExcute();
				reply.writeNoException();
				// The boolean travels as 1 or 0; Proxy.isScanExcute treats any nonzero value as
				// true.
				reply.writeInt(ret ? 1 : 0);
				return true;
			}
			}
			// Unknown codes go to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements eu.sellalin.ineoprint.ui.common.bgmanagerservice.IBGLibraryService {

			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void execute() throws android.os.RemoteException {
				// Parcels come from the shared pool and are recycled in finally, even when
				// transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_execute, _data, _reply, 0);
					// Rethrows an exception the service side wrote into the reply; after
					// writeNoException it returns normally.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setLibraryResult(int result) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(result);
					mRemote.transact(Stub.TRANSACTION_setLibraryResult, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void cancelFunction2(int CommandType) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(CommandType);
					mRemote.transact(Stub.TRANSACTION_cancelFunction, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isScanExcute() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					boolean ret = false;
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isScanExcute, _data, _reply, 0);
					_reply.readException();
					// Must read after readException, matching the order onTransact writes the
					// reply.
					if (0 != _reply.readInt()) {
						ret = true;
					}
					return ret;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION; reordering them on one side sends calls to
		 * the wrong method.
		 */
		static final int TRANSACTION_execute = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setLibraryResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_cancelFunction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_isScanExcute = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
	}

	// Methods
	public void execute() throws android.os.RemoteException;

	public void setLibraryResult(int ret) throws android.os.RemoteException;

	public void cancelFunction2(int CommandType) throws android.os.RemoteException;

	public boolean isScanExcute() throws android.os.RemoteException;
}
