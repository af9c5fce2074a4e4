// Stand-in for the maker's MFP SDK (background manager interface, not available here): written from the app's callers.
package jp.co.dalvolor.bgmanagerif;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the background transaction manager (print/scan queue). The app's
 * BGManagerService implements it through Stub; callers in the app reach it through
 * Stub.a(IBinder) (asInterface). The short names a/b/c are the ones the callers use.
 */
public interface IBGManager extends IInterface {

	int startTransaction(List<Command> commandList) throws RemoteException;

	int startTransactionEx(List<Command> commandList, int priority) throws RemoteException;

	int restartTransaction(int transaction) throws RemoteException;

	int cancelTransaction(int transaction) throws RemoteException;

	int getTransactionList(List<BGTransList> list) throws RemoteException;

	int getTransactionErrorList(List<BGTransErrList> list) throws RemoteException;

	void cancelFunction(int notify) throws RemoteException;

	boolean isScanExcute() throws RemoteException;

	void setBGServiceMonitorInterval(long milliseconds) throws RemoteException;

	void setAuth(String token, String sptoken) throws RemoteException;

	void setDummyLib(boolean flg, int libRes) throws RemoteException;

	int callback(int value) throws RemoteException;

	void getGDataList(String apiKey, String token, String sptoken) throws RemoteException;

	void setUser(String user) throws RemoteException;

	void setUserResult(int result) throws RemoteException;

	void setAdmin(boolean flg) throws RemoteException;

	void setAdminResult(int result) throws RemoteException;

	/** = startTransaction */
	default int a(List<Command> commandList) throws RemoteException {
		return startTransaction(commandList);
	}

	/** = isScanExcute */
	default boolean a() throws RemoteException {
		return isScanExcute();
	}

	/** = getTransactionList */
	default int b(List<BGTransList> list) throws RemoteException {
		return getTransactionList(list);
	}

	/** = cancelFunction */
	default void c(int notify) throws RemoteException {
		cancelFunction(notify);
	}

	/** Local-side Binder of the interface. */
	public static abstract class Stub extends Binder implements IBGManager {
		private static final String DESCRIPTOR = "jp.co.dalvolor.bgmanagerif.IBGManager";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/** asInterface: the local object (the service runs in the app's process). */
		public static IBGManager a(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IBGManager) {
				return (IBGManager) iin;
			}
			return null;
		}

		public static IBGManager asInterface(IBinder obj) {
			return a(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}
