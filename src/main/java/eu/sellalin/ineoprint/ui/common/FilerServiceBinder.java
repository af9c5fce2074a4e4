/*
 * Gives bound clients access to FilerEncryptService: it adds and removes callbacks in the
 * service's RemoteCallbackList, starts a new encrypt or decrypt thread per request, cancels
 * running threads and reports status. Every method reads or writes the service's package-level
 * fields directly. The service and this binder therefore share mMode, both thread references and
 * both status values.
 */
package eu.sellalin.ineoprint.ui.common;

import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

/** ファイル暗号化サービスのIFバインダー */
class FilerServiceBinder extends IFilerEncryptService.Stub {

	// Service指定参照用
	final FilerEncryptService service;

	/** コンストラクタ */
	FilerServiceBinder(FilerEncryptService service) {

		this.service = service;
	}

	/**
	 * コールバック登録I/F
	 * @param cb コールバック
	 */
	@Override
	public void registerCallback2(IFilerEncryptCallback cb) throws RemoteException {

		SimpleLog.debugLog(FilerEncryptService.TAG,
				"registerCallback() Start > pid = " + android.os.Process.myPid());
		if(service.mCallbackList != null) {
			// RemoteCallbackList also drops a registered callback when its process dies, so no
			// unregister call is needed in that case.
			service.mCallbackList.register(cb);
		}
		SimpleLog.debugLog(FilerEncryptService.TAG, "registerCallback() End");
	}

	/**
	 * コールバック登録解除I/F
	 * @param cb コールバック
	 */
	@Override
	public void unregisterCallback2(IFilerEncryptCallback cb) throws RemoteException {

		SimpleLog.debugLog(FilerEncryptService.TAG,
				"unregisterCallback() Start > pid = " + android.os.Process.myPid());
		if(service.mCallbackList != null) {
			service.mCallbackList.unregister(cb);
		}
		SimpleLog.debugLog(FilerEncryptService.TAG, "unregisterCallback() End");
	}

	/**
	 * ファイル暗号化の実行I/F(非同期)
	 * @param targets 暗号化対象ファイルリスト
	 * @param keySeed 鍵生成用文字列
	 */
	@Override
	public void encryptFiles(String[] targets, String keySeed) throws RemoteException {

		SimpleLog.debugLog(FilerEncryptService.TAG,
				"execute_encrypt_start() Start > pid = " + android.os.Process.myPid());
		// Mode 1 makes getProgress report mEncStatus. The thread starts at once, and this call
		// returns before any file is processed.
		service.mMode = 1;
		// Every call creates a new EncryptThread and replaces mEncThread; an earlier thread keeps
		// running but isBusy can no longer reach it.
		service.mEncThread = service.new EncryptThread(keySeed);
		service.mEncThread.execute(targets);
		SimpleLog.debugLog(FilerEncryptService.TAG, "execute_encrypt_start() End");
	}

	/**
	 * ファイル復号の実行I/F(非同期)
	 * @param targets 復号対象ファイルリスト
	 * @param keySeed 鍵生成用文字列
	 */
	@Override
	public void decryptFiles(String[] targets, String keySeed) throws RemoteException {

		SimpleLog.debugLog(FilerEncryptService.TAG,
				"execute_decrypt_start() Start > pid = " + android.os.Process.myPid());
		// Mode 2, like any value other than 1, makes getProgress report mDecStatus.
		service.mMode = 2;
		service.mDecThread = service.new DecryptThread(keySeed);
		service.mDecThread.execute(targets);
		SimpleLog.debugLog(FilerEncryptService.TAG, "execute_decrypt_start() End");
	}

	/**
	 * 処理中のスレッドにキャンセルを要求する
	 * @return true:キャンセル要求した false:処理中のスレッドなし
	 */
	@Override
	public boolean isBusy() throws RemoteException {

		SimpleLog.debugLog(FilerEncryptService.TAG,
				"execute_cancel() Start > pid = " + android.os.Process.myPid());

		boolean result = false;	// is not started
		// A thread is asked to stop only while its status is STATUS_RUNNING. true means at least
		// one stop was requested, and the outcome arrives later through the result notifications.
		if(service.mEncThread != null && service.mEncStatus == FilerEncryptService.STATUS_RUNNING) {
			// is started
			result = true;
			service.mEncThread.cancel();	// 結果通知は非同期
			SimpleLog.debugLog(FilerEncryptService.TAG, "execute_cancel() End > mEncThread.mCancel = true");
		}
		if(service.mDecThread != null && service.mDecStatus == FilerEncryptService.STATUS_RUNNING) {
			// is started
			result = true;
			service.mDecThread.cancel();	// 結果通知は非同期
			SimpleLog.debugLog(FilerEncryptService.TAG, "execute_cancel() End > mDecThread.mCancel = true");
		}

		SimpleLog.debugLog(FilerEncryptService.TAG, "execute_cancel() End > " + result);
		return result;
	}

	/**
	 * 現在のモードの処理状態を取得する
	 * @return 処理状態
	 */
	@Override
	public int getProgress() throws RemoteException {

		SimpleLog.debugLog(FilerEncryptService.TAG,
				"getStatus() Start > pid = " + android.os.Process.myPid());
		int status = FilerEncryptService.STATUS_NONE;
		// Any mode other than 1, including 0 before any request, returns mDecStatus; right after a
		// bind both values are STATUS_FINISH.
		if(1 == service.mMode) {
			status = service.mEncStatus;
		} else {
			status = service.mDecStatus;
		}
		SimpleLog.debugLog(FilerEncryptService.TAG, "getStatus() End > " + status);
		return status;
	}
}
