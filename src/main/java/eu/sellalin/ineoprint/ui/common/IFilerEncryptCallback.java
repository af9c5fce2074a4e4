/*
 * A binder interface through which the encryption service reports each file's result, with a Stub
 * and Proxy in the usual AIDL shape. A receiver extends Stub, and the sender obtains an
 * IFilerEncryptCallback from asInterface. That is the receiver itself within one process, or a
 * Proxy that writes the three ints into a Parcel and sends them one way. On the receiving side
 * onTransact checks the interface token, reads the ints back in the same order and calls the
 * matching method.
 */
package eu.sellalin.ineoprint.ui.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 暗号化サービスから通知を受け取るコールバックIF.
 */
public interface IFilerEncryptCallback extends IInterface {

	/**
	 * 暗号化の処理終了時コールバック.
	 * @param result 処理結果
	 * @param progress 処理の進捗
	 */
	void onEncryptResult(int result, int progress, int max) throws RemoteException;
	/**
	 * 復号の処理終了時コールバック.
	 * @param result 処理結果
	 * @param progress 処理の進捗
	 */
	void onDecryptResult(int result, int progress, int max) throws RemoteException;

	/** IFインプリメント用Stubクラス */
	public abstract class Stub extends Binder implements IFilerEncryptCallback {

		/** コンストラクタ */
		public Stub() {
			// Attaching the descriptor lets queryLocalInterface in asInterface return this object
			// when sender and receiver share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 同一プロセスなら実体を、そうでなければProxyインスタンスを返すファクトリメソッド。
		 * @param boundService サービスconnection時に渡されるIBinder
		 * @return 該当インスタンス
		 */
		public static IFilerEncryptCallback asInterface(IBinder boundService) {
			if (boundService == null) { return null; }

			// A null from queryLocalInterface means the binder belongs to another process, so a
			// Proxy is returned instead.
			IInterface local = boundService.queryLocalInterface(DESCRIPTOR);
			if((local != null) && (local instanceof IFilerEncryptCallback)){
				return ((IFilerEncryptCallback)local);
			}
			return new IFilerEncryptCallback.Stub.Proxy(boundService);
		}

		@Override
		public IBinder asBinder() {

			return this;
		}

		/** IPC呼び出しを実体メソッドに導くI/F */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

			switch (code) {
				case INTERFACE_TRANSACTION: {
					// Answering INTERFACE_TRANSACTION with the descriptor lets a caller check
					// which interface this binder implements.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onEncryptResult: {
					// enforceInterface rejects a parcel whose leading token is not DESCRIPTOR. The
					// reads must keep the Proxy's write order (result, progress, max), or values
					// reach the wrong parameters.
					data.enforceInterface(DESCRIPTOR);
					// 受け取った生データをアプリ側で使う型に戻す
					int result = data.readInt();
					int progress = data.readInt();
					int max = data.readInt();
					onEncryptResult(result, progress, max);
					return true;
				}
				case TRANSACTION_onDecryptResult: {
					data.enforceInterface(DESCRIPTOR);
					// 受け取った生データをアプリ側で使う型に戻す
					int result = data.readInt();
					int progress = data.readInt();
					int max = data.readInt();
					onDecryptResult(result, progress, max);
					return true;
				}
			}
			// Codes not handled here fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/** プロクシクラス */
		private static class Proxy implements IFilerEncryptCallback {

			/** 通信担当Binder */
			private IBinder remote;

			/** コンストラクタ */
			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onEncryptResult(int result, int progress, int max) throws RemoteException {

				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(result);
					_data.writeInt(progress);
					_data.writeInt(max);
					// FLAG_ONEWAY with a null reply lets transact return without waiting for the
					// receiver to run onEncryptResult.
					remote.transact(TRANSACTION_onEncryptResult, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onDecryptResult(int result, int progress, int max) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(result);
					_data.writeInt(progress);
					_data.writeInt(max);
					remote.transact(TRANSACTION_onDecryptResult, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		// インターフェース記述子とトランザクションコード
		private static final String DESCRIPTOR = "eu.sellalin.ineoprint.ui.common.IFilerEncryptCallback";
		/**
		 * onTransact dispatches only on these codes, so the Proxy and the Stub must use the same
		 * values for each method.
		 */
		static final int TRANSACTION_onEncryptResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onDecryptResult = (IBinder.FIRST_CALL_TRANSACTION + 1);
	}
}
