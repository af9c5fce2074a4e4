/*
 * A bound service that encrypts or decrypts lists of files on a background thread with AES in CBC
 * mode. A client binds, receives a FilerServiceBinder and starts an EncryptThread or DecryptThread
 * with length-prefixed entries, each holding a source path and a destination path. A thread
 * converts one file at a time, writes the destination, deletes the source, and after each entry
 * posts its result and 1-based position to mHandler. mEncStatus and mDecStatus change only through
 * changeStatus, and a cancel flag set from the binder stops the loop between entries and during a
 * copy.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.util.Log;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ファイル暗号化/復号サービス
 */
public class FilerEncryptService extends Service {

	/** ログ用タグ */
	static final String TAG = FilerEncryptService.class.getName();

	/** 処理結果：成功 */
	public static final int RESULT_OK = 1;
	/** 処理結果：失敗 */
	public static final int RESULT_NG = 2;
	/** 処理結果：キャンセル */
	public static final int RESULT_CANCEL = 3;

	/** 処理中 */
	public static final int STATUS_RUNNING = 1;
	/** 処理終了 */
	public static final int STATUS_FINISH = 2;
	/** キャンセル */
	public static final int STATUS_CANCELED = 3;
	/** 未処理 */
	public static final int STATUS_NONE = 0;

	/** ステータス無効値(変更しない) */
	private static final int STATUS_INVALID = -1;

	private static final int MODE_ENCRYPT = 1;
	private static final int MODE_DECRYPT = 2;

	/** 暗号化ファイル拡張子 **/
	public static final String EXTENSION = ".ineopaenc";

	/** アプリケーションHandler */
	private Handler mHandler = new Handler();
	/** コールバックリスト */
	RemoteCallbackList<IFilerEncryptCallback> mCallbackList = new RemoteCallbackList<IFilerEncryptCallback>();
	/** 進捗比較用 */
	int mMax = 0;
	/**
	 * 1 after an encrypt request and 2 after a decrypt request; getProgress reports mEncStatus
	 * only when this is 1.
	 */
	int mMode = 0;

	/** Enc/Decスレッド */
	EncryptThread mEncThread = null;
	/**
	 * Each field holds the most recently started thread of that kind, and isBusy can reach only
	 * the thread held here.
	 */
	DecryptThread mDecThread = null;
	/** 各処理の状態変数 */
	int mEncStatus = 0;	// 各処理状態
	/**
	 * Holds one of STATUS_NONE, STATUS_RUNNING, STATUS_FINISH or STATUS_CANCELED.
	 */
	int mDecStatus = 0;

	/** サービスIF */
	private final IFilerEncryptService.Stub mServiceIf
				= new FilerServiceBinder(this);

	/**
	 * インデックス:変換元ファイルパス
	 */
	public static final int INDEX_OF_ORIGINAL_FILE_PATH = 0;

	/**
	 * インデックス:変換先ファイルパス
	 */
	public static final int INDEX_OF_CONVERTED_FILE_PATH = 1;

	@Override
	public IBinder onBind(Intent intent) {

		SimpleLog.debugLog(TAG, "onBind() Start -> End > " + mServiceIf);
		// Binding marks both directions finished, so isBusy finds nothing to cancel until a thread
		// sets STATUS_RUNNING.
		changeStatus(STATUS_FINISH, STATUS_FINISH);
		return mServiceIf;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		SimpleLog.debugLog(TAG, "onUnbind() Start -> End");
		// Both statuses go back to STATUS_NONE; a thread that is still running is not stopped
		// here.
		changeStatus(STATUS_NONE, STATUS_NONE);
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {

		SimpleLog.debugLog(TAG, "onDestroy() Start");
		super.onDestroy();
		SimpleLog.debugLog(TAG, "onDestroy() End");
		return;
	}

	/**
	 * 処理状態を更新する(STATUS_INVALIDを指定した方は変更しない)
	 * @param newEncStatus 新しいステータス(エンコード)
	 * @param newDecStatus 新しいステータス(デコード)
	 */
	private void changeStatus(int newEncStatus, int newDecStatus) {

		// STATUS_INVALID (-1) leaves that side as it is: changeStatus(STATUS_RUNNING,
		// STATUS_INVALID) sets mEncStatus to 1 and keeps mDecStatus.
		if(newEncStatus != STATUS_INVALID) {
			SimpleLog.debugLog(TAG, "changeStatus " + mEncStatus + " -> " + newEncStatus);
			mEncStatus = newEncStatus;
		}
		if(newDecStatus != STATUS_INVALID) {
			SimpleLog.debugLog(TAG, "changeStatus " + mDecStatus + " -> " + newDecStatus);
			mDecStatus = newDecStatus;
		}
	}

	/** 暗号化の処理終了時コールバック */
	private void encCallBack(final int result, final int progress) {

		// Called on the worker thread; posting moves the notification onto the looper thread
		// mHandler was created on.
		mHandler.post(new EncryptProgressNotifier(this, result, progress));	// Handlerのスレッドで処理
	}

	/** 復号の処理終了時コールバック */
	private void decCallBack(final int result, final int progress) {

		// Decrypt results go through EncryptResultNotifier, while encrypt results use
		// EncryptProgressNotifier; both get the result code and the 1-based position.
		mHandler.post(new EncryptResultNotifier(this, result, progress));	// Handlerのスレッドで処理
	}

	/** 暗号化本体非同期処理 */
	class EncryptThread extends FilerThreadBase {

		/**
		 * コンストラクタ
		 */
		public EncryptThread(String keySeed) {
			super(keySeed);
			SimpleLog.debugLog(TAG, "EncThread#EncThread() Start");
			SimpleLog.debugLog(TAG, "EncThread#EncThread() End");
			return;
		}

		/**
		 * スレッド処理実体(暗号化)
		 */
		@Override
		public void run() {

			SimpleLog.debugLog(TAG, "EncThread#run() Start");
			changeStatus(STATUS_RUNNING, STATUS_INVALID);

			File file = null;
			if(files != null) {
				int i = 0;
				int max = files.length;
				// mMax is shared with DecryptThread, so it holds the entry count of whichever
				// thread set it last.
				mMax = max;
				for(i=0; i<max; i++) {

					// キャンセルフラグONのときは抜ける
					if(cancelled) {
						SimpleLog.debugLog(TAG, "EncThread#run() Receive cancel... " + files[i]);
						// A cancel seen before entry i is reported as RESULT_CANCEL with position
						// i+1, and later entries get no result.
						changeStatus(STATUS_CANCELED, STATUS_INVALID);
						encCallBack(RESULT_CANCEL, i+1);
						break;
					}

					SimpleLog.debugLog(TAG, "EncThread#run() Processing... " + files[i]);

					int result = RESULT_OK;
					// An entry must split into exactly two strings, the source at
					// INDEX_OF_ORIGINAL_FILE_PATH and the destination at
					// INDEX_OF_CONVERTED_FILE_PATH; any other shape takes the else branch and is
					// reported as RESULT_NG.
					String[] data = AppUtility.splitLengthPrefixed(files[i]);
					if (data != null && data.length == 2) {
						if(data[INDEX_OF_ORIGINAL_FILE_PATH] == null || data[INDEX_OF_ORIGINAL_FILE_PATH].equals("") ||
								data[INDEX_OF_CONVERTED_FILE_PATH] == null || data[INDEX_OF_CONVERTED_FILE_PATH].equals("")) {
							Log.e(TAG, "Param Error");
							result = RESULT_NG;
						}
						else {
							file = new File(data[INDEX_OF_ORIGINAL_FILE_PATH]);
							if(file == null || !file.exists()) {
								Log.e(TAG, "file does not exist:" + data[INDEX_OF_ORIGINAL_FILE_PATH]);
								result = RESULT_NG;
							}
							else if(file.isFile()) {
								// Sources already ending in EXTENSION (compared in lower case) are
								// skipped, as are existing paths that are not regular files; both
								// are still reported as RESULT_OK.
								if(!data[INDEX_OF_ORIGINAL_FILE_PATH].toLowerCase().endsWith(EXTENSION)) {
									// Mode 0 encrypts. The key is Util.md5Digest of keySeed joined
									// to a fixed suffix, and DecryptThread derives it the same
									// way.
									if (!cipherFile2(0, data[INDEX_OF_ORIGINAL_FILE_PATH], data[INDEX_OF_CONVERTED_FILE_PATH], Util.md5Digest(keySeed +"_SALT_PLACEHOLDER"))){
										Log.e(TAG, "cipherFile failed:" + data[INDEX_OF_ORIGINAL_FILE_PATH]);
										result = RESULT_NG;
									}
								}
							}
						}

						// A cancel raised while this entry ran replaces its result with
						// RESULT_CANCEL and ends the loop; if it came during the copy, cipherFile2
						// has already deleted the partial output and kept the source.
						if(cancelled) {
							encCallBack(RESULT_CANCEL, i+1);
							break;
						}

						encCallBack(result, i+1);
					} else {
						// エラー扱いにし、レスポンスは返す
						Log.w(TAG, "EncThread#run() Input error.");
						encCallBack(RESULT_NG, i+1);
					}
				}
			}

			// This runs after a full pass, a cancel break or a null list, so a cancelled run also
			// ends with STATUS_FINISH.
			changeStatus(STATUS_FINISH, STATUS_INVALID);
			SimpleLog.debugLog(TAG, "EncThread#run() End");

			super.finishThread();
			return;
		}
	}

	/** 復号本体非同期処理 */
	class DecryptThread extends FilerThreadBase {

		boolean finished;

		/**
		 * コンストラクタ
		 */
		public DecryptThread(String keySeed) {

			super(keySeed);
			finished = false;
			SimpleLog.debugLog(TAG, "DecThread#DecThread() Start");
			SimpleLog.debugLog(TAG, "DecThread#DecThread() End");
			return;
		}

		/**
		 * スレッド処理実体(復号)
		 */
		@Override
		public void run() {

			SimpleLog.debugLog(TAG, "DecThread#run() Start");
			SimpleLog.debugLog(TAG, "DecThread#run() Processing...");
			// Mirrors EncryptThread but touches only the decrypt status, passing STATUS_INVALID
			// for the encrypt side.
			changeStatus(STATUS_INVALID, STATUS_RUNNING);

			if(files != null) {
				int i = 0;
				int max = files.length;

				mMax = max;
				for(i=0; i<max; i++) {
					// キャンセルフラグONのときは抜ける
					if(cancelled) {
						SimpleLog.debugLog(TAG, "DecThread#run() Receive cancel... " + files[i]);
						changeStatus(STATUS_INVALID, STATUS_CANCELED);
						decCallBack(RESULT_CANCEL, i+1);
						break;
					}

					SimpleLog.debugLog(TAG, "DecThread#run() Processing... " + files[i]);

					int result = RESULT_OK;
					String[] data = AppUtility.splitLengthPrefixed(files[i]);
					if (data != null && data.length == 2) {
						if (data[INDEX_OF_ORIGINAL_FILE_PATH] == null || data[INDEX_OF_ORIGINAL_FILE_PATH].equals("") ||
							data[FilerEncryptService.INDEX_OF_CONVERTED_FILE_PATH] == null || data[FilerEncryptService.INDEX_OF_CONVERTED_FILE_PATH].equals("")) {
							Log.e(TAG, "Param Error");
							result = RESULT_NG;
						}
						else{
							final File file = new File(data[INDEX_OF_ORIGINAL_FILE_PATH]);
							if (file == null || !file.exists()) {
								Log.e(TAG, "file does not exist:" + data[INDEX_OF_ORIGINAL_FILE_PATH]);
								result = RESULT_NG;
							} else if (file.isFile()) {
								// The filter is reversed from encryption: only sources ending in
								// EXTENSION are converted, and other regular files and directories
								// are reported as RESULT_OK untouched.
								if(data[INDEX_OF_ORIGINAL_FILE_PATH].toLowerCase().endsWith(EXTENSION)) {
									// Mode 1 selects DECRYPT_MODE in getCipher2, with the key
									// built as on the encrypt path, so keySeed must match the one
									// used to encrypt.
									if (!cipherFile2(1, data[INDEX_OF_ORIGINAL_FILE_PATH], data[INDEX_OF_CONVERTED_FILE_PATH], Util.md5Digest(keySeed +"_SALT_PLACEHOLDER"))){
										Log.e(TAG, "cipherFile failed:" + data[INDEX_OF_ORIGINAL_FILE_PATH]);
										result = RESULT_NG;
									}
								}
							}
						}

						// キャンセルフラグONのときは抜ける
						if(cancelled) {
							decCallBack(RESULT_CANCEL, i+1);
							break;
						}

						decCallBack(result, i+1);
					} else {
						// エラー扱いにし、レスポンスは返す
						Log.w(TAG, "DecThread#run() Input error.");
						decCallBack(RESULT_NG, i+1);
					}
				}
			}

			// As in EncryptThread, this overwrites a STATUS_CANCELED set in the loop with
			// STATUS_FINISH.
			changeStatus(STATUS_INVALID, STATUS_FINISH);
			super.finishThread();
			SimpleLog.debugLog(TAG, "DecThread#run() End");
			return;
		}
	}

	/** スレッド実行基底クラス */
	class FilerThreadBase extends PSMThread {

		/**
		 * Set by execute before the thread is started, so run sees the full list.
		 */
		protected String[] files = null;	// ファイルパスリスト
		/**
		 * Set by cancel from a binder call, and read by run between entries and by cipherFile2
		 * between 4096-byte chunks.
		 */
		protected boolean cancelled = false;		// キャンセルフラグ
		protected String keySeed = null;

		/**
		 * コンストラクタ
		 */
		protected FilerThreadBase(String keySeed) {

			SimpleLog.debugLog(TAG, "FilerThreadBase#FilerThreadBase() Start");
			this.keySeed = keySeed;
			SimpleLog.debugLog(TAG, "FilerThreadBase#FilerThreadBase() End");
			return;
		}

		/**
		 * 実行IF
		 * @param files pathのリスト
		 */
		public void execute(final String... files) {

			this.files = files;	// 渡すだけ渡してあとはrunの指示を出す
			super.start();
			return;
		}

		/**
		 * キャンセルリクエスト発行
		 * 結果はコールバックで通知
		 */
		public void cancel() {

			cancelled  = true;
			return;
		}

		/**
		 * ファイルを暗号化/復号して出力し、元ファイルを削除する
		 * @param mode 0:暗号化 それ以外:復号
		 */
		protected boolean cipherFile2(final int mode, final String inputPath, final String outputPath, final byte[] key){
			InputStream input  = null;
			OutputStream output = null;
			File out = null;
			boolean result = false;

			try {
				// mode 0 encrypts and any other value decrypts; the cipher converts while reading,
				// so output receives the converted bytes directly.
				if(mode==0){
					input = new CipherInputStream(new FileInputStream(inputPath), getCipher2(0,key));
				}
				else{
					input = new CipherInputStream(new FileInputStream(inputPath), getCipher2(1,key));
				}
				output = new FileOutputStream(outputPath);
				byte[] buff = new byte[4096];
				try {
					int    len  = input.read(buff);
					// Copies in 4096-byte chunks until read returns -1; a cancel stops at a chunk
					// boundary and leaves a partial output for the cleanup below.
					while (len != -1) {
						if (cancelled) {
							break;
						}
						output.write(buff, 0, len);
						len = input.read(buff);
					}
				}
				catch(IOException e){
					// The streams are closed and set to null before returning because the finally
					// block still runs after this return and would otherwise close them a second
					// time; the partial output is deleted.
					Log.e(TAG, "cipherFile() > " + e.getMessage());
					// 書きかけの出力ファイルを削除
					output.close();
					output = null;
					input.close();
					input = null;
					out = new File(outputPath);
					out.delete();
					return	false;
				}
				finally {
					if (output != null) {
						output.close();
						output = null;
					}
					if (input != null) {
						input.close();
						input = null;
					}
				}
				// A cancel deletes the partial output and keeps the source, while a finished copy
				// deletes the source. Either way the method returns true, and run reports a
				// cancelled entry through its own cancelled check.
				if (cancelled){
					out = new File(outputPath);
					if(out!=null){
						if(!out.delete()) Log.w(TAG, "Failed to remove the output file.");
					}
				}
				else{
					out = new File(inputPath);
					if(out!=null){
						if(!out.delete()) Log.w(TAG, "Failed to remove the input file.");
					}
				}
				result = true;
			} catch (FileNotFoundException e) {
				// An input or output file could not be opened; false is returned and no file is
				// deleted.
				Log.e(TAG, "cipherFile() > " + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "cipherFile() > " + e.getMessage());
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * 暗号器を取得する
		 * @param mode 0:暗号化 それ以外:復号
		 */
		protected Cipher getCipher2(final int mode, final byte[] key){

			// Stays null when the key is null or any of the four setup exceptions is caught; the
			// result goes straight into CipherInputStream.
			Cipher cipher = null;
			if (key != null) {
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
				try {
					Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
					// Every file uses the same Util.IV_BYTES, so decryption reuses the IV of
					// encryption without reading it from the file.
					IvParameterSpec iv = new IvParameterSpec(Util.IV_BYTES);
					if(mode==0) {
						instance.init(Cipher.ENCRYPT_MODE, keySpec, iv);
					} else {
						instance.init(Cipher.DECRYPT_MODE, keySpec, iv);
					}
					cipher = instance;
				} catch (InvalidKeyException e) {
					Log.e(TAG, "getCipher() > " + e.getMessage());
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					Log.e(TAG, "getCipher() > " + e.getMessage());
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					Log.e(TAG, "getCipher() > " + e.getMessage());
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					Log.e(TAG, "getCipher() > " + e.getMessage());
					e.printStackTrace();
				}
			}
			return cipher;
		}
	}
}
