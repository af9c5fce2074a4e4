package eu.sellalin.ineoprint.ui.mydocument;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.FilerEncryptManager;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFileAttachmentException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFileSizeOver;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFolderUploadException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppMemoryFullException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNameLengthOverException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNotSupportFormatException;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherMydocumentSettingDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManageActivity;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;
import eu.sellalin.ineoprint.ui.storage.lightstorage.exception.KMAppLightStorageProbablySizeOverException;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;

import java.io.File;
import java.util.ArrayList;

/**
 * Hosts the My Document file browser and routes the results of upload, download, copy and cancel
 * back to the finder and to the calling intent.
 */
public class MyDocumentActivity extends PSMFragmentActivity implements
		DialogInterface.OnDismissListener, PSMCallback,
		FilerEncryptManager.OperationListener,
		KMLauncherMydocumentSettingDialogFragment.SettingsChangeListener,
		MyDocumentLockPasswordDialogFragment.ResultListener,
		MyDocumentSortDialogFragment.SortChangeListener,
		AccountManager.AccountDbChangedListener,
		FileDownloader.DownloadListener2,
		StorageUploader.UploadListener {

	static final String TAG = MyDocumentActivity.class.getName();
	
	/** システム連携方法 */
	public enum CooperationMode {
	    /** なし */
	    COOP_MODE_NONE,
	    /** データ取得 */
	    COOP_MODE_GET,
	    /** プリント */
	    COOP_MODE_PRINT,
	    /** シェア */
	    COOP_MODE_SHARE,
	    /** Intent(外部アプリ) */
	    COOP_MODE_INTENT_APP,
	    /** スキャン データ保存 **/
	    COOP_MODE_FILE_SAVE,
	}
	ActionMode actionMode;
	protected String currentPath = null;
	private FrameLayout contentFrame = null;
	protected FinderController finderController = null;
	private ActionMode.Callback actionModeCallback;
	public Menu optionsMenu;
	protected enum FunctionType {
		FUNCTION_NONE,
		FUNCTION_FILE_SELECT,
		FUNCTION_FOLDER_SELECT,
		FUNCTION_MOVEFOLDER_SELECT,
		FUNCTION_FILE_SELECT_BY_SHORTCUT,
	};
	private FunctionType functionType = FunctionType.FUNCTION_FILE_SELECT;
	/**
	 * These ordinals travel as int "FunctionType" extras, so reordering FunctionType or
	 * HomeButtonType changes the values that receivers see.
	 */
	public static final int FUNCTION_SHORTCUT_ORDINAL = FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT.ordinal();
	public static final int FUNCTION_FOLDER_SELECT_ORDINAL = FunctionType.FUNCTION_FOLDER_SELECT.ordinal();
	public static final int HOME_OK_AFTER_CONFIRMING_ORDINAL = HomeButtonType.HOME_OK_AFTER_CONFIRMING.ordinal();
	private HomeButtonType homeButtonType = HomeButtonType.HOME_OK;
	private MfpExcuteMode mfpExecuteMode = MfpExcuteMode.ONLY_DATA_SELECT;
	CooperationMode cooperationMode = CooperationMode.COOP_MODE_NONE;
	FileDownloader downloadTask = null;
	/** ダイアログタイプ(現在表示しようとしているダイアログ) */
	protected CreateDialogType dialogType = null; 
	/**ダイアログ ID*/  
	protected int dialogId = 0;
	/**ダイアログデータ*/
	protected Object dialogData = null;
	/**ダイアログメッセージ*/
	protected String dialogMessage = null;
	PSMRunnable copyProgressRunnable = null;
	private Handler handler2 = null;
	CopyProgressFragment copyProgressFragment = null;
	FragmentManager fragmentManager = null;
	
	/**
	 * showProgressDialog(){@link #showProgressDialog(CreateDialogType, eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback, Object)メソッド}
	 * で呼び出す際のコールバック
	 */
	public interface DialogCallback {
		/**
		 * ボタンの確認処理
		 * @param listener コールバックリスナー
		 * @param dialogType ダイアログタイプ
		 */
		public void onDialogConfirm(Object listener, CreateDialogType dialogType);
		
		/**
		 * テキストフィールドの確認処理
		 * @param text 入力テキスト
		 * @param listener コールバックリスナー
		 * @param dialogType ダイアログタイプ
		 */
		public void onDialogConfirmWithText(String text, Object listener, CreateDialogType dialogType);
		
		/**
		 * ダイアログのキャンセル処理
		 * @param listener コールバックリスナー
		 * @param dialogType ダイアログタイプ
		 */
		public void onDialogCancel(Object listener, CreateDialogType dialogType);
		
		/**
		 * ダイアログが閉じた時の処理
		 * @param listener コールバックリスナー
		 * @param dialogType ダイアログタイプ
		 */
		public void onDialogDismissed(Object listener, CreateDialogType dialogType);
	};
	/**
	 * Starts the pending upload held by copyHelper, unless the finder still has another async
	 * request in flight.
	 */
	final void startUpload()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startUpload In");
		if (finderController != null) {
			// Only one async request may run at a time; while another is pending, the upload is
			// not started and this call is dropped.
			if (finderController.canMakeAsyncRequest()) {
				
			} else {
				eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "waiting for other request result");
				eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "getSaasUriList Out End");
				return;
			}
		}
		
		if (copyHelper != null) {
			
			// The progress dialog goes up before the upload starts, so an immediate completion
			// callback finds a dialog to dismiss.
			showProgressDialog(CreateDialogType.DIALOG_TYPE_PROGRESS_UPLOAD, new ClearSelectionDialogListener(this), null);
			
			copyHelper.upload(this);
			
			// Marks the finder busy until onUploadComplete or onUploadCancelled clears the flag.
			finderController.setCurrentAsyncRequestBusy(true);
		}
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startUpload Out End");
	}
	@Override
	public void onUploadComplete(
			ArrayList<StorageUploader.UploadResult> uploadResult) {
		
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onUploadComplete In");
		
		// copyHelper is cleared first, so a second completion callback for the same upload does
		// nothing.
		if (copyHelper != null) {
			
			copyHelper = null;
			dismissProgressDialog();
			
			if (finderController != null) {
				finderController.setCurrentAsyncRequestBusy(false);
			}
			

			String message = createUploadErrorMessage(uploadResult);
			
			// In scan-save mode, success returns the save result to the caller and failure shows
			// the intent save error; otherwise only a toast or an error dialog is shown.
			if (cooperationMode == CooperationMode.COOP_MODE_FILE_SAVE) {
				if (message != null) {
					showIntentSaveErrorDialog(getIntent(), message);
				}
				else {
					ToastHelper.showToastById(this, R.string.scan_scandata_saved);
					finishWithSaveResult(getIntent());
				}
			}
			else {
				if (message != null) {
					showUploadErrorDialog(message);
				}
				else {
					ToastHelper.showToastById(this, R.string.mydoc_upload_complete_msg);
				}
			}
		}
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onUploadComplete Out End");
	}
	/**
	 * ユーザーの問題でアップロードが一時停止した場合のイベントハンドラ
	 * @param task 一時停止したアップロードの情報
	 */
	@Override
	public void onItemPaused(StorageUploader.UploadTask task) {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onSharePointTokenExpired In");
		AccountDataInfo account = null;
		if (task != null && task.parcel != null) {
			account = task.parcel.getAccount();
		}
		if (account != null) {
			SharePointStorage.startRemoteAuthActivity(this,
					account.getId(),
					3);
		}
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onSharePointTokenExpired Out End");
	}
		
	/**
	 * Builds one message from the per-item upload results, or returns null when no result carries
	 * an exception.
	 */
	private String createUploadErrorMessage(ArrayList<StorageUploader.UploadResult> errors)
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "createUploadErrorMessage In");
		String resultMessage = null;
		Resources res = this.getResources();
		boolean isStorageFull = false;
		ArrayList<String> failedPathes = new ArrayList<String>();
		ArrayList<String> attachmentPathes = new ArrayList<String>();
		ArrayList<String> sizeoverPathes = new ArrayList<String>();
		ArrayList<String> formatPathes = new ArrayList<String>();
		ArrayList<String> probablePathes = new ArrayList<String>();
		if (errors != null && errors.size() > 0) {
			for (StorageUploader.UploadResult e : errors) {
				String path = e.name;
				// Only the last path segment is shown, e.g. "docs/a/c.pdf" becomes "c.pdf".
				if (path != null && path.contains(File.separator)) {
					path = path.substring(path.lastIndexOf(File.separator) + 1);
				}
				if (e.exception != null) {
					if (e.exception instanceof KMAppMemoryFullException) {
						isStorageFull = true;
						failedPathes.add(path);
					} else if (e.exception instanceof KMAppFileSizeOver) {
						sizeoverPathes.add(path);
					} else if (e.exception instanceof KMAppNotSupportFormatException) {
						// The extension runs from the last dot, so "c.pdf" gives ".pdf", and each
						// extension is listed once. A name without a dot is left out of the
						// message entirely.
						if (!TextUtils.isEmpty(path) && path.contains(".")) {
						    String fileExtension = path.substring(path.lastIndexOf("."));
						    if(!TextUtils.isEmpty(fileExtension) && !formatPathes.contains(fileExtension)){
						    	formatPathes.add(fileExtension);
						    }
							failedPathes.add(path);
						}
					} else if (e.exception instanceof KMAppLightStorageProbablySizeOverException) {
						probablePathes.add(path);
						failedPathes.add(path);
					} else if (e.exception instanceof KMAppFileAttachmentException) {
						attachmentPathes.add(path);
					} else if (e.exception instanceof KMAppFolderUploadException) {
						KMAppFolderUploadException cause = (KMAppFolderUploadException)e.exception;
						failedPathes.add(cause.getFailedItemNames());
					} else {
						failedPathes.add(path);
					}
				}
			}
		}
		
		if (res != null) {
			if (failedPathes != null && failedPathes.size() > 0) {
				int resId = R.string.mydoc_upload_failed_msg;
				if (cooperationMode == CooperationMode.COOP_MODE_FILE_SAVE) {
					resId = R.string.msg_err_intent_app_file_save_message;
				}
				String formatText = res.getString(resId);
				String pathText = "";
				// Each failed name is put on its own line, e.g. ["a.pdf","b.doc"] gives
				// "\na.pdf\nb.doc\n" as the format argument.
				for (String path : failedPathes) {
					String separator = "\n";
					pathText += separator + path;
				}
				resultMessage = String.format(formatText, pathText + "\n");
				// The storage-full, unsupported-format and probable size-over notes are added only
				// under the failed block; every item that sets them is also in failedPathes.
				if (isStorageFull) {
					resultMessage += "\n" + res.getString(R.string.filer_online_storage_almost_full_message);
				}
				if(formatPathes !=null && formatPathes.size() > 0){
				    for (String path : formatPathes) {
				        resultMessage = !TextUtils.isEmpty(path)?resultMessage+"\n"+String.format(res.getString(R.string.mydoc_upload_not_supoort_format_error_msg),path):resultMessage;
                    }
				}
				if(probablePathes!=null && probablePathes.size() > 0){
				    for (String path : probablePathes) {
				        resultMessage = !TextUtils.isEmpty(path)?resultMessage+"\n"+String.format(res.getString(R.string.mydoc_upload_probably_size_over_error_msg),path):resultMessage;
                    }
				}
			}
			if (attachmentPathes!= null && attachmentPathes.size() > 0
					&& attachmentPathes != null && attachmentPathes.size() > 0) {
				// An extra newline leaves a blank line between the earlier section and this one;
				// when nothing came before, the section starts the message.
				resultMessage = resultMessage != null?resultMessage + "\n":resultMessage;
				String attachmentMessage = res.getString(R.string.mydoc_upload_duplicated_error_msg);
				for (String path : attachmentPathes) {
					String formatText = String.format(attachmentMessage, path);
					resultMessage = resultMessage!= null?(resultMessage + "\n" + formatText):formatText;
				}
			}
			if (sizeoverPathes != null && sizeoverPathes.size() > 0) {
				resultMessage = resultMessage != null?resultMessage + "\n":resultMessage;
				String sizeOverMessage = res.getString(R.string.mydoc_upload_file_size_error_msg);
				for (String path : sizeoverPathes) {
					String formatText = String.format(sizeOverMessage, path);
					resultMessage = resultMessage!= null?(resultMessage + "\n" + formatText):formatText;
				}
			}
		} else {
			eu.sellalin.ineoprint.ui.log.Logger.logError(TAG, "getResources() is null");
		}
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "createUploadErrorMessage Out End");
		return resultMessage;
	}
	
	MyDocumentUploader copyHelper = null;
	/**
	 * 処理キャンセル通知を受信します。
	 * @param aHelper 処理オペレータ 
	 */
	@Override
	public void onCancelled2(FileDownloader aHelper) {
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onCancelComplete In");
		
		if (finderController != null) {
			finderController.setCurrentAsyncRequestBusy(false);
		}
		
		dismissCancelProgressDialog();
		downloadTask = null;
		dialogId = 0;
		finishWithSaveResult(getIntent());
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onCancelComplete Out End");
	}
	@Override
	public void onUploadCancelled(StorageUploader helper) {
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onCancelComplete In");
		
		if (finderController != null) {
			finderController.setCurrentAsyncRequestBusy(false);
		}
		
		dismissCancelProgressDialog();
		copyHelper = null;
		dialogId = 0;
		finishWithSaveResult(getIntent());
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onCancelComplete Out End");
	}
	/**
	 * ロック解除完了の通知を受信します。
	 * @param enable true の場合ファインダーのロックを解除します
	 */
	@Override
	public void onDeleteConfirmChanged(boolean enable) {
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onUnlockComplete In");
		
		if (enable) {
			if (finderController != null) {
				finderController.unlockFinder();
			}
		}
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onUnlockComplete Out End");
	}
	/**
	 * ダウンロードエラーダイアログを表示します。
	 * @param task ダウンロードタスク
	 * @param message エラーメッセージ
	 */
	protected void showDownloadErrorDialog(Intent task, String message) {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showDownloadErrorDialog In");
		dialogData = task;
		dialogMessage = message;
		dialogType = CreateDialogType.DIALOG_TYPE_DOWNLOAD_ERROR;
		dialogId = 11;
		
		removeDialog(11);
		showDialog(11);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showDownloadErrorDialog Out End");
	}
	
	protected void startDownloadDestination(Intent aIntent) {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startDownloadDestination In");
		
		// In shortcut mode, the intent goes back to the caller as the result; otherwise it is
		// launched. In both cases this activity finishes. A null intent does nothing.
		if (aIntent != null) {
		    if (functionType == FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT) {
		        setResult(Activity.RESULT_OK,aIntent);
            } else {
                startActivity(aIntent);
            }
			finish();
		}
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startDownloadDestination Out End");
	}
	/**
	 * Returns null when there is nothing to report or errors is null. Paths are used as reported,
	 * without stripping the directory part.
	 */
	protected String createDownloadErrorMessage(ArrayList<FileDownloader.DownloadResult> errors) {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "createDownloadErrorMessage In");
		String resultMessage = null;
		Resources res = this.getResources();
		ArrayList<String> failedPathes = new ArrayList<String>();
		ArrayList<String> sizeoverPathes = new ArrayList<String>();
		if (errors != null && failedPathes != null) {
			for (FileDownloader.DownloadResult e : errors) {
				if (e.error != null) {
					// A full-memory error returns the capacity message at once and drops every
					// other error in the list.
					if (e.error instanceof KMAppMemoryFullException) {
						if (res != null) {
							return res.getString(R.string.error_msg_sdcard_no_capacity);
						}
					} else if (e.error instanceof KMAppNameLengthOverException) {
						if (res != null) {
							sizeoverPathes.add(e.resultPath);
						}
					} else {
						failedPathes.add(e.resultPath);
					}
				} 
			}
			if(failedPathes != null && failedPathes.size() > 0){
            	int resId = R.string.mydoc_download_failed_msg;
            	if (cooperationMode == CooperationMode.COOP_MODE_FILE_SAVE) {
            		resId = R.string.msg_err_intent_app_file_save_message;
            	}
            	String formatText = res.getString(resId);
            	String message = "";
            	for(String s : failedPathes)
            	{
            		message += "\n" + s;
            	}
            	resultMessage = String.format(formatText, message);
            }
			
			if(sizeoverPathes!= null && sizeoverPathes.size() > 0){
				resultMessage = resultMessage != null?resultMessage + "\n":resultMessage;
				if (res != null) {
					String string = res.getString(R.string.mydoc_download_file_name_error_msg);
					String sizeOverMessage = "";
					for (String path : sizeoverPathes) {
						sizeOverMessage = !TextUtils.isEmpty(path)?sizeOverMessage +"\n"+path:sizeOverMessage;
					}
					if(!TextUtils.isEmpty(sizeOverMessage)){
						resultMessage = resultMessage != null?(resultMessage + "\n"
							+ String.format(string, sizeOverMessage)):String.format(string, sizeOverMessage);
					}
				} else {
					eu.sellalin.ineoprint.ui.log.Logger.logError(TAG, "resources is null");
				}
			}
		}
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "createDownloadErrorMessage Out End");
		return resultMessage;
	}
	
	/**
	 * フォルダロックの移行処理を実行し、進捗ダイアログを表示します。
	 * */
	public void showFolderLockProgress() {
		
		// Runs the migration once: the lock flag is cleared before migrating, so a later call
		// skips it. The 2.1.0 flag marks the new folder layout.
		if (LauncherSettingPrefs.getDocLockEnable(this)) {
			LauncherSettingPrefs.setDocLockEnable(this, false);
			StorageFolders.getInstance().migrateOldFolders();
			LauncherSettingPrefs.setDocLockVer210(this, true);
			MyDocumentFolderLockProgressFragmentOn fragment = new MyDocumentFolderLockProgressFragmentOn();
			if (fragment != null) {
				FragmentManager manager = getSupportFragmentManager();
				if (manager != null) {
					fragment.show(manager, fragment.getClass().getName());
					fragment.setListener(new ActivateDialogResultListener(this));
				}
			}
		}
	}
	/**
	 * Tells whether filepath equals, or lies inside, one of the selected directories. Root "/a/b"
	 * matches "/a/b" and "/a/b/c", but not "/a/bc". Selected files are ignored, and
	 * finderController must be set.
	 */
	private boolean isPathUnderAnyRoot(String filepath)
			throws KMAppException {
		
		boolean underAnyRoot = false;
		ArrayList<SelectedFilerData> roots = finderController.getSelectedItems();
		for (SelectedFilerData item : roots) {
			String root = item.item.getPath();
			File f = new File(root);
			if (f.isDirectory()) {
				if (filepath.startsWith(root)) {
					if (filepath.length() == root.length()) {
						underAnyRoot = true;
						break;
					} else {
						if (filepath.charAt(root.length()) == File.separatorChar) {
							underAnyRoot = true;
							break;
						}
					}
				}
			}
		}
		return underAnyRoot;
	}
	
	public void startOnlineStorageActivity(int functionType, int requestCode) {
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startOnlineStorageActivity In");
		Intent intent = new Intent();
		intent.setClass(this, OnlineStorageActivity.class);
		intent.putExtra("FunctionType", functionType);
		// Maps homeButtonType to the AccountManageActivity constants; any other value adds no
		// "HomeButtonType" extra.
		switch (homeButtonType) {
		case HOME_OK:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOk);
			break;
			
		case HOME_OK_AFTER_CONFIRMING:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOkAfterConfirming);
			break;
			
		case HOME_NG:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonNg);
			break;
			
		default:
			break;
		}
		startActivityForResult(intent, requestCode);
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startOnlineStorageActivity Out End");
	}
	/**
	 * Opens a second instance of this activity in folder-select mode to choose the copy
	 * destination, using request code 6.
	 */
	private void startFolderSelectModeForCopy() {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startFolderSelectModeForCopy In");
		
		Intent intent = new Intent();
		intent.setClass(this, MyDocumentActivity.class);
		intent.putExtra("FunctionType", FUNCTION_FOLDER_SELECT_ORDINAL);
		switch (homeButtonType) {
		case HOME_OK:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOk);
			break;
			
		case HOME_OK_AFTER_CONFIRMING:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOkAfterConfirming);
			break;
			
		case HOME_NG:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonNg);
			break;
			
		default:
			break;
		}
		intent.putExtra("FolderSelectModeOkButtonType", 4);
		startActivityForResult(intent, 6);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startFolderSelectModeForCopy Out End");
	}
	
	/** ファイルコピーを行う。 */
	private void copyFile(String destPath) {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "copyFile In");
		
		if (finderController != null) {
			finderController.copySelectedFile(destPath, finderController.getSelectedItems());
		}
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "copyFile Out End");
	}
	/** コピーエラーダイアログを表示します。 */
	protected void showCopyErrorDialog()
	{	
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_COPY_ERROR;
	
		dialogId = 19;

		removeDialog(19);
		showDialog(19);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyErrorDialog Out");
	}
	/** コピー先同一エラーダイアログを表示します。 */
	protected void showCopyEqualErrorDialog()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyEqualErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_COPY_EQUALERROR;
		
		dialogId = 20;
		
		removeDialog(20);
		showDialog(20);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyEqualErrorDialog Out");
	}
	
	/** コピー重複エラーダイアログを表示します。 */
	protected void showCopyAlreadyErrorDialog()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyAlreadyErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_COPY_ALREADYERROR;
		
		dialogId = 21;
		
		removeDialog(21);
		showDialog(21);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyAlreadyErrorDialog Out");
	}
	
	/** コピー容量エラーダイアログを表示します。 */
	protected void showCopyDiskspaceErrorDialog()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyDiskspaceErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_COPY_DISKSPACEERROR;
		
		dialogId = 22;
		
		removeDialog(22);
		showDialog(22);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyDiskspaceErrorDialog Out");
	}
	/**
	 * Adds up the sizes of the selected items and reports whether available storage covers them.
	 * An equal amount counts as enough, and an empty selection needs 0 bytes.
	 */
	private boolean hasEnoughDiskSpace() throws KMAppException {
		
		long totalAvailable = StorageFolders.getInstance().getAvailableStorageBytes();
		long needtoCopySpace = 0;
		
		ArrayList<SelectedFilerData> roots = finderController.getSelectedItems();
		if (roots != null && roots.size() > 0) {
			for (SelectedFilerData item : roots) {
				needtoCopySpace += item.item.getSize();
			}
		}
		
		return (totalAvailable >= needtoCopySpace);
	}
	
	/** コピーサブディレクトリー同一エラーダイアログを表示します。
 	*/
	protected void showCopySubDirErrorDialog()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopySubDirErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_COPY_SUBDIRERROR;
		
		dialogId = 23;
		
		removeDialog(23);
		showDialog(23);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopySubDirErrorDialog Out");
	}
	
	/** コピーのプログレスダイアログを表示します。*/
	protected void showCopyProgressDialog(long totalsize)
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyProgressDialog In");
		
		copyProgressFragment = CopyProgressFragment.newInstance(totalsize);
		CopyProgressListener listener = new CopyProgressListener(this);
		copyProgressFragment.setListener(listener);
		fragmentManager = getSupportFragmentManager();
		// The handler is created on first use, on the thread that calls this method, and is reused
		// after that.
		if (handler2 == null) {
			handler2 = new Handler();
		}
		if (handler2 != null) {
			// Ends and unposts any earlier end task, so only one is pending at a time.
			if (copyProgressRunnable != null) {
				copyProgressRunnable.end();
				handler2.removeCallbacks(copyProgressRunnable);
			}
			copyProgressRunnable = new ProgressEndTask(this);
			
			/**
			 * 0.3秒後に実行する。
			 */	
			handler2.postDelayed(copyProgressRunnable, 300L);	
		}
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyProgressDialog Out End");
	}
	
	/** コピーのプログレスバー更新。*/
	protected void updateCopyProgressDialog(long handledsize,String newpath)
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "updateCopyProgressDialog In");
		
		if (copyProgressFragment != null) {
			copyProgressFragment.setProgress(handledsize, newpath);
			copyProgressFragment.updateProgress();
		}
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "updateCopyProgressDialog Out End");
	}
	
	/** コピーのプログレスバーを閉じる。*/
	public void dismissCopyProgressDialog()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "dismissCopyProgressDialog In");
		
		if (copyProgressRunnable != null && handler2 != null) {
			copyProgressRunnable.end();
			handler2.removeCallbacks(copyProgressRunnable);
		}
		
		copyProgressFragment.refreshViews();
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "dismissCopyProgressDialog Out End");
	}
	/**
	 * DialogFragmentを表示
	 */
	public void showMydocDialog () {
		// dialogId is set before showing, so the cancel progress dialog is tracked under id 115.
		dialogId = 115; 
		showCancelProgressDialog();
	}
	
	/** フォーカス中のビューのコンテキスト、無ければアプリケーションのコンテキストを返します。 */
	private Context getSafeContext() {
		Context context = null;
		try {
			View currentFocus = getCurrentFocus();
			context = currentFocus == null ? getApplication().getApplicationContext() : currentFocus.getContext();
		} catch (Exception e) {}
		return context;
	}
}
