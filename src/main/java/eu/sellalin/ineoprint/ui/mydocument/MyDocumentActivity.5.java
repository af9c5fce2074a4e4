package eu.sellalin.ineoprint.ui.mydocument;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.OperationNotifier;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherMydocumentSettingDialogFragment;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountManageActivity;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteFile;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteNote;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteNotebookData;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteNotebooks;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user pick files or folders from the local, SMB or SaaS finders and returns the choice
 * to the caller through setResult. It also drives the progress, confirmation and error dialogs
 * used by these operations.
 */
public class MyDocumentActivity extends PSMFragmentActivity implements DialogInterface.OnDismissListener, PSMCallback,
        OperationNotifier.OperationListener, KMLauncherMydocumentSettingDialogFragment.SettingsChangeListener,
        MyDocumentLockPasswordDialogFragment.ResultListener, MyDocumentSortDialogFragment.SortChangeListener,
        AccountManager.AccountDbChangedListener, FileDownloader.DownloadListener2, StorageUploader.UploadListener {
//======================================================================================================================
// 定数
//======================================================================================================================
	static final String TAG3 = MyDocumentActivity.class.getName();

	public static final int REQUEST_CODE_PRIMARY;
	public static final int REQUEST_CODE_SECONDARY;

	static final int[] ACTION_MENU_IDS;

	//選択モード指定用
	public enum CabSelectItemType {
		NOT_SELECTED,           //未選択
		SELECTED_LIST_ITEM,     //リスト項目選択時
		FINDER_FOLDER_TREE,     //フォルダツリー選択時
		FINDER_FILE,            //ファイル終端選択時
		FINDER_FOLDER           //フォルダ終端選択時
	}
	//動作モード指定用
	protected enum FunctionType {
		FUNCTION_NONE,              //機能指定なし
		FUNCTION_FILE_SELECT,       //ファイル選択
		FUNCTION_FOLDER_SELECT,     //フォルダ選択
		FUNCTION_MOVEFOLDER_SELECT, //移動先フォルダ選択
		FUNCTION_FILE_SELECT_BY_SHORTCUT	//ショートカットからのファイル選択
	}
	//連携モード指定用
	public enum CooperationMode {
		COOP_MODE_NONE,         //連携なし
		COOP_MODE_GET,          //取得
		COOP_MODE_PRINT,        //印刷
		COOP_MODE_SHARE,        //共有
		COOP_MODE_INTENT_APP,   //外部アプリ連携
		COOP_MODE_FILE_SAVE		//ファイル保存
	}

	//実装インタフェース
	public interface DialogCallback {
		public void onDialogConfirm (final Object object, final CreateDialogType dlgType);
		public void onDialogConfirmWithText(final String inputText, final Object object, final CreateDialogType dlgType);
		public void onDialogCancel (final Object object, final CreateDialogType dlgType);
		public void onDialogDismissed(final Object object, final CreateDialogType dlgType);
	};


	//機能別処理切替用
	private FunctionType functionType= FunctionType.FUNCTION_FILE_SELECT;
	/**
	 * HOME_OK by default, so the home button goes straight back to the launcher.
	 */
	private HomeButtonType homeButtonType= HomeButtonType.HOME_OK;
	CooperationMode cooperationMode= CooperationMode.COOP_MODE_NONE;

	/**
	 * Action waiting on the password dialog; 0 means none.
	 */
	private int pendingActionId = 0;

	protected String currentPath = null;
	protected String currentFileName = null;

	//選択中の項目種別
	public CabSelectItemType cabSelectItem = CabSelectItemType.NOT_SELECTED;

	//ファインダー関連
	protected FinderController finderController = null;
	/**
	 * Chooses how a folder choice is returned: SaaS and SMB results travel as extras, and local
	 * ones as a file URI in the intent data.
	 */
	protected FinderController.FinderType finderType = FinderController.FinderType.FINDER_LOCAL;

//======================================================================================================================
// 画面表示関連
//======================================================================================================================
	//ContextualActionBar関連
	ActionMode actionMode;
	private ActionMode.Callback actionModeCallback;

	//画面表示関連
	public Menu optionsMenu;

	//ダイアログ表示用
	protected CreateDialogType dialogType = null;	//ダイアログの種別
	/**
	 * Every show method overwrites dialogType, dialogId and dialogData, so only the newest
	 * dialog's state is kept at any time.
	 */
	protected int dialogId = 0;						//ダイアログのID
	protected Object dialogData = null;				//ダイアログに渡すデータ
	protected String dialogMessage = null;

	//プログレスダイアログはRunnable経由で遅延表示する
	PSMRunnable leftHelper = null;
	private Handler handler = null;
	private String folderName = null;			//フォルダ削除ダイアログ用　表示フォルダ名
	private String currentTitle = null;

//======================================================================================================================
// 共通データ
//======================================================================================================================
	DialogCallback dialogCallback;
	protected DialogUtil.FragmentDialogHelper dialogHelper;

	// RegisterFileDialogFragment 用
	private RegisterFileDialogFragment registerFileDialog = null;

	//アップロード用パラメータ
	private UploadParcel uploadParcel = null;

	private boolean awaitingSelection = false;

//======================================================================================================================
// <DESC>
// 機能名:             削除確認メッセージ作成
// 関数名:             createDeleteConfirmMessage
// 引数:               ArrayList<SelectedFilerData> selectedList
// 戻り値:             確認メッセージ
// </DESC>
//======================================================================================================================
	private String createDeleteConfirmMessage(ArrayList<SelectedFilerData> selectedList) {
		SimpleLog.debugLog(TAG3, "createDeleteConfirmMessage" + " In");
		// Stays null for a null or empty list and for account types with no case below.
		String message = null;
		Resources resources = getResources();

		if (selectedList != null && selectedList.size() > 0) {
			// 先頭項目のストレージ種別でメッセージを切り替える
			switch (selectedList.get(0).account.getAccountType()) {
				case 0:
				case 1:
				case 3:
					if (resources != null) {
						message = resources.getString(R.string.filer_trash_confirm_message);
					}
					break;
				case 2:
				{
					ArrayList<String> notebookNames = new ArrayList<String>();
					ArrayList<String> noteNames = new ArrayList<String>();
					ArrayList<String> fileNames = new ArrayList<String>();
					for (SelectedFilerData selectedItem : selectedList) {
						DownloadItem item = selectedItem.item;
						// An item whose name cannot be read is left out of every list, so it
						// neither changes the message nor is listed by name.
						try {
							String name = item.getName();
							if (item instanceof EvernoteNotebookData) {
								notebookNames.add(name);
								continue;
							}
							if (item instanceof EvernoteNote) {
								noteNames.add(name);
								continue;
							}
							if (item instanceof EvernoteFile) {
								fileNames.add(name);
							}
						} catch (KMAppException e) {
							e.printStackTrace();
						}
					}
					// A notebook anywhere in the selection wins: the notebook message is used
					// alone, even when notes or files are also selected.
					if (notebookNames.size() > 0) {
						message = resources.getString(R.string.filer_delete_evernote_book_confirm_message);
						break;
					}
					if (noteNames.size() > 0 && fileNames.size() > 0) {
						// ゴミ箱へ移動する項目と削除する項目を列挙する
						String trashMessage = resources.getString(R.string.filer_trash_confirm_message) + "\n";
						for (String name : noteNames) {
							trashMessage = trashMessage + name + "\n";
						}
						// Builds the note part as "<trash text>\nA\nB\n\n", and the extra newline
						// leaves a blank line before the delete part. For example, notes A and B
						// with file c.pdf give "<trash text>\nA\nB\n\n<delete text>\nc.pdf".
						String headMessage = trashMessage + "\n";
						message = headMessage + resources.getString(R.string.filer_delete_confirm_message);
						for (String name : fileNames) {
							message = message + "\n" + name;
						}
						break;
					}
					if (noteNames.size() > 0) {
						message = resources.getString(R.string.filer_trash_confirm_message);
						break;
					}
					// Reached with files only, or when no item matched any of the three Evernote
					// classes.
					message = resources.getString(R.string.filer_delete_confirm_message);
					break;
				}
				case 4:
				case 6:
					if (resources != null) {
						message = resources.getString(R.string.filer_delete_confirm_message);
					}
					break;
				default:
					break;
			}
		}

		SimpleLog.debugLog(TAG3, "createDeleteConfirmMessage" + " Out End");
		return message;
	}

//======================================================================================================================
// <DESC>
// 機能名:             ファイル選択・確定時の処理
// 関数名:             selectComplete
// 引数:               int executeAfter
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	public void selectComplete(int executeAfter) {
		SimpleLog.debugLog(TAG3, "selectComplete" + " In");

		// FUNCTION_MOVEFOLDER_SELECT matches none of these branches and does nothing here.
		if(functionType== FunctionType.FUNCTION_FOLDER_SELECT)
			returnSelectCompletePath();							//パスのみを返すケース
		else if((functionType== FunctionType.FUNCTION_FILE_SELECT) || (functionType== FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT))
		{
			// 選択項目に暗号化ファイルが含まれている場合は、パスワード入力ダイアログを表示
			if(finderController.getEncryptedSelectedItems().size() > 0){							//暗号化ファイルが選択されている
				// パスワード入力画面の表示
				Bundle args = new Bundle();
				// Carried in the dialog arguments so that executeAfter is still available once the
				// password has been entered.
				args.putInt("execute_after", executeAfter);
				showLockPasswordDialogFor(5, args);
				// Records the decrypt action as the one pending behind the password dialog.
				pendingActionId = R.id.mydoc_action_bar_decrypt;
			}else{
				//暗号化ファイルが選択されていない場合
				handleSelectedFiles(null);
			}
		}
		else if( functionType == FunctionType.FUNCTION_NONE)
			returnSelectComplete();								//選択結果を返すケース

		SimpleLog.debugLog(TAG3, "selectComplete" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:             ファイル選択・選択解除時の処理
// 関数名:             selectCancel
// 引数:               なし
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	public void selectCancel() {
		SimpleLog.debugLog(TAG3, "selectCancel" + " In");
		selectCancelCore();
		finish();
		SimpleLog.debugLog(TAG3, "selectCancel" + " Out End");
	}
	public void selectCancelCore() {
		SimpleLog.debugLog(TAG3, "selectCancelCore" + " In");
		//画面終了処理
		Intent startIntent = new Intent();
		// The cancel result echoes the caller's intent action. This method does not finish, so the
		// caller decides when to close; selectCancel finishes straight after it.
		startIntent.setAction(getIntent().getAction());
		setResult(Activity.RESULT_CANCELED, startIntent);
		SimpleLog.debugLog(TAG3, "selectCancelCore" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:             選択完了処理
// 関数名:             returnSelectComplete
// 引数:               なし
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	private void returnSelectComplete() {
		SimpleLog.debugLog(TAG3, "returnSelectComplete" + " In");
		// Set before any result is built, marking that the selection goes back to the caller.
		cooperationMode = CooperationMode.COOP_MODE_GET;

		if (finderType == FinderController.FinderType.FINDER_SAAS)
		{
			getSaasUriList();
		}
		else
		{
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			// When getUriList returns null, no result is set and the activity stays open.
			if (getUriList(uriList) != null)
			{
				SimpleLog.debugLog(TAG3, "returnSelectComplete" + " Out End");
				returnSelectCompleteCore(uriList);
			}
		}
	}

//======================================================================================================================
// <DESC>
// 機能名:            選択完了処理（フォルダパスを返す）
// 関数名:            returnSelectCompletePath
// 引数:              なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	private void returnSelectCompletePath() {
		SimpleLog.debugLog(TAG3, "returnSelectCompletePath" + " In");
		cooperationMode = CooperationMode.COOP_MODE_GET;

		// 選択完了にする(Folder をUriにして正常終了とする。)
		if (finderType == FinderController.FinderType.FINDER_SAAS)
		{
			returnSaasPath();
		}
		else if(finderType == FinderController.FinderType.FINDER_SMB)
		{
			returnSmbPath();
		}
		else
		{
			// Entries from getUriList come first, so the folder URI appended below is the one
			// returned only when getUriList added nothing.
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			getUriList(uriList);
			Folder folder = finderController.getCurrentFolder();
			if(folder != null)
			{
				// If the folder path cannot be read, no result is set and the activity stays open.
				try
				{
					String folderPath = folder.getPath();
					uriList.add(Uri.fromFile(new File(folderPath)));
					returnSelectCompleteCore(uriList);
				}
				catch (KMAppException e)
				{
					e.printStackTrace();
				}
			}
			SimpleLog.debugLog(TAG3, "returnSelectCompletePath" + " Out End");
		}
	}

//======================================================================================================================
// <DESC>
// 機能名:             ファイル選択・確定時の処理(UriList)
// 関数名:             returnSelectCompleteCore
// 引数:               uriList
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	private void returnSelectCompleteCore(ArrayList<Uri> uriList) {
		SimpleLog.debugLog(TAG3, "returnSelectCompleteCore" + " In");

		//画面終了処理
		Intent startIntent = new Intent();
		startIntent.setAction(getIntent().getAction());
		// Only the first URI is returned, so the list must hold at least one entry or get(0)
		// throws IndexOutOfBoundsException.
		startIntent.setData(uriList.get(0));
		setResult(Activity.RESULT_OK, startIntent);
		finish();
		SimpleLog.debugLog(TAG3, "returnSelectCompleteCore" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            選択完了処理（アップロード先データを渡す）
// 関数名:            returnSaasPath
// 引数:              なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	private void returnSaasPath()
	{
		SimpleLog.debugLog(TAG3, "returnSaasPath" + " In");

		if(finderController != null)
		{
			Folder folder = finderController.getCurrentFolder();
			// With no current folder, no result is set and the activity stays open.
			if(folder != null)
			{
				UploadParcel parcel =new UploadParcel(finderController.getAccount(),folder);

				if (folder instanceof EvernoteNotebooks)
				{
					// Names that are null or fail to read are skipped, so the list can be shorter
					// than the folder stack. The local list below hides the field of the same
					// name.
					ArrayList<Folder> stackFolder = finderController.getFolderStack();
					if (stackFolder!=null)
					{
						//フォルダ名リストを作成する
						ArrayList<String> folderName = new ArrayList<String>();
						for (Folder fid : stackFolder){
							try
							{
								String name = fid.getName();
								if (name!=null)
								{
									folderName.add(name);
								}
							}
							catch (KMAppException e)
							{
								e.printStackTrace();
							}

						}
						parcel.setEvernoteFolderList(folderName);
					}
				}
				Intent startIntent = new Intent();
				startIntent.setAction(getIntent().getAction());
				startIntent.putExtra("SaasPath", parcel);
				setResult(Activity.RESULT_OK, startIntent);
				finish();
			}
			SimpleLog.debugLog(TAG3, "returnSaasPath" + " Out End");
		}
	}

//======================================================================================================================
// <DESC>
// 機能名:            選択完了処理（SMB用パスデータを渡す）
// 関数名:            returnSMBPath
// 引数:              なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	private void returnSmbPath()
	{
		SimpleLog.debugLog(TAG3, "returnSMBPath" + " In");

		if(finderController != null)
		{
			Intent startIntent = new Intent();
			Folder folder = finderController.getCurrentFolder();
			if (folder!=null)
			{
				try
				{
					startIntent.putExtra("extraSmbPath", folder.getPath());
					setResult(Activity.RESULT_OK, startIntent);
					finish();
				}
				catch (KMAppException e)
				{
					// On failure the error dialog is shown and the activity is left open with no
					// result set.
					new ErrorDialogHelper()
							.showErrorDialogById(this, R.string.error_dlg_message_206, null);
				}
			}
			else
			{// フォルダ未選択の場合
				// A missing folder is reported as RESULT_FIRST_USER with no path extra, so the
				// caller can tell it apart from RESULT_CANCELED.
				setResult(Activity.RESULT_FIRST_USER, startIntent);
				finish();
			}
			SimpleLog.debugLog(TAG3, "returnSMBPath" + " Out End");
		}
	}

//======================================================================================================================
// <DESC>
// 機能名:            名前入力ダイアログ表示
// 関数名:             showNameInputDialog
// 引数: CreateDialogType dlgType	--表示するダイアログの種別
//         DialogCallback callback 	--結果通知先
//         Object data　　  			--ダイアログに渡すデータ
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showNameInputDialog(CreateDialogType dlgType, DialogCallback callback, final Object data) {
		SimpleLog.debugLog(TAG3, "showNameInputDialog" + " In");
		dialogData = data;
		dialogCallback = callback;
		dialogType = dlgType;

		// Other types still overwrite the fields above but show nothing, and dialogId keeps its
		// previous value.
		switch (dialogType) {
			case DIALOG_TYPE_CREATE_FOLDER:
				dialogId = 3;
				// removeDialog discards the cached managed dialog, so showDialog rebuilds it from
				// the dialogData and callback set above instead of reusing the first instance.
				removeDialog(dialogId);
				showDialog(dialogId);
				break;
			case DIALOG_TYPE_RENAME_FOLDER:
				dialogId = 4;
				removeDialog(dialogId);
				showDialog(dialogId);
				break;
			case DIALOG_TYPE_RENAME_FILE:
				dialogId = 5;
				removeDialog(dialogId);
				showDialog(dialogId);
				break;
			case DIALOG_TYPE_EDIT_EVERNOTE_NAME:
				dialogId= 16;
				removeDialog(dialogId);
				showDialog(dialogId);
				break;
			default:
				break;

			}
		SimpleLog.debugLog(TAG3, "showNameInputDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            印刷用ダウンロードエラーダイアログ表示
// 関数名:            showDownloadForPrintErrorDialog
// 引数:              ArrayList<FileDownloader.DownloadResult> downloadResult
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showDownloadForPrintErrorDialog(ArrayList<FileDownloader.DownloadResult> downloadResult) {
		SimpleLog.debugLog(TAG3, "showDownloadForPrintErrorDialog" + " In");

		//ダイアログ表示
		dialogData = downloadResult;
		dialogType = CreateDialogType.DIALOG_TYPE_DOWNLOAD_FOR_PRINT_ERROR;
		dialogId = 7;
		removeDialog(dialogId);
		showDialog(dialogId);

		SimpleLog.debugLog(TAG3, "showDownloadForPrintErrorDialog" + " Out");
	}

//======================================================================================================================
// <DESC>
// 機能名:            共通ファイル削除ダイアログ
// 関数名:             showFileDeleteDialog
// 引数:               data
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	protected void showFileDeleteDialog(Object data) {
		SimpleLog.debugLog(TAG3, "showFileDeleteDialog" + " In");

		dialogData = data;
		dialogType = CreateDialogType.DIALOG_TYPE_ITEM_DELETE;
		dialogId = 1;
		removeDialog(dialogId);
		showDialog(dialogId);
		SimpleLog.debugLog(TAG3, "showFileDeleteDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            共通ファイル削除ダイアログ（スキャンファイル削除確認）
// 関数名:             showScanFileDeleteDialog
// 引数:               data
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	protected void showScanFileDeleteDialog(Object data) {
		SimpleLog.debugLog(TAG3, "showScanFileDeleteDialog" + " In");

		dialogData = data;
		dialogType = CreateDialogType.DIALOG_TYPE_SCAN_FILE_DELETE;
		dialogId = 8;
		removeDialog(dialogId);
		showDialog(dialogId);
		SimpleLog.debugLog(TAG3, "showScanFileDeleteDialog" + " Out End");
	}

	//======================================================================================================================
// <DESC>
// 機能名:            共通ファイル共有ダイアログ（共有画面への続行ダイアログ）
// 関数名:             showConfirmContinueShareDialog
// 引数:               data
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	protected void showConfirmContinueShareDialog(Object data) {
		SimpleLog.debugLog(TAG3, "showConfirmContinueShareDialog" + " In");

		dialogData = data;
		dialogType = CreateDialogType.DIALOG_TYPE_CONFIRM_CONTINUE_SHARE;
		dialogId = 9;
		removeDialog(dialogId);
		showDialog(dialogId);
		SimpleLog.debugLog(TAG3, "showConfirmContinueShareDialog" + " Out End");
	}

	//======================================================================================================================
// <DESC>
// 機能名:            共通ファイル印刷ダイアログ（印刷画面への続行ダイアログ）
// 関数名:            showConfirmContinuePrintDialog
// 引数:              data
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showConfirmContinuePrintDialog(Object data) {
		SimpleLog.debugLog(TAG3, "showConfirmContinuePrintDialog" + " In");

		dialogData = data;
		dialogType = CreateDialogType.DIALOG_TYPE_CONFIRM_CONTINUE_PRINT;
		dialogId = 10;
		removeDialog(dialogId);
		showDialog(dialogId);
		SimpleLog.debugLog(TAG3, "showConfirmContinuePrintDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:             共通フォルダ削除ダイアログ
// 関数名:             showFolderTreeDeleteDialog
// 引数:               String name, Object data, DialogCallback callback
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	protected void showFolderTreeDeleteDialog(String name, final Object data, DialogCallback callback) {
		SimpleLog.debugLog(TAG3, "showFolderTreeDeleteDialog" + " In");

		folderName = name;
		dialogData = data;
		dialogCallback = callback;
		dialogType = CreateDialogType.DIALOG_TYPE_FOLDER_TREE_DELETE;
		dialogId = 2;
		removeDialog(dialogId);
		showDialog(dialogId);
		SimpleLog.debugLog(TAG3, "showFolderTreeDeleteDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            アップロードエラーダイアログ表示
// 関数名:             showUploadErrorDialog
// 引数: String data		--表示するメッセージ
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showUploadErrorDialog(String data){
		SimpleLog.debugLog(TAG3, "showUploadErrorDialog" + " In");

		dialogMessage = data;
		dialogType = CreateDialogType.DIALOG_TYPE_UPLOAD_ERROR;
		dialogId = 15;
		removeDialog(dialogId);
		showDialog(dialogId);

		SimpleLog.debugLog(TAG3, "showUploadErrorDialog" + " Out End");
	}

	protected void showEditEvernoteNameErrorDialog(final String data,String name) {
		SimpleLog.debugLog(TAG3, "showEditEvernoteNameErrorDialog" + " In");

		dialogData= data;
		dialogMessage = name;
		dialogType= CreateDialogType.DIALOG_TYPE_EDIT_EVERNOTE_NAME_ERROR;
		dialogId= 17;
		removeDialog(dialogId);
		showDialog(dialogId);

		SimpleLog.debugLog(TAG3, "showEditEvernoteNameErrorDialog" + " Out");
	}

    /**
     * Evernoteフォルダアップロード時のエラーダイアログを表示します。
     * @param cloudErrorCode エラーコード
     */
    protected void showEvernoteFolderUploadErrorDialog(final int cloudErrorCode) {
		SimpleLog.debugLog(TAG3, "showEvernoteFolderUploadErrorDialog" + " In");

			dialogType = CreateDialogType.DIALOG_TYPE_FOLDER_UPLOAD_ERROR;
			dialogId = 18;
			// エラーコード6の場合は別のダイアログを表示する
			if (cloudErrorCode == 6) {
				// The dialog type stays DIALOG_TYPE_FOLDER_UPLOAD_ERROR in both cases; only the
				// dialog ID differs.
				dialogId = 25;
			}
			removeDialog(dialogId);
			showDialog(dialogId);

		SimpleLog.debugLog(TAG3, "showEvernoteFolderUploadErrorDialog" + " Out");
	}
	//======================================================================================================================
// <DESC>
// 機能名:            共通のプログレス表示
// 関数名:             showProgressDialog
// 引数:               CreateDialogType dlgType, DialogCallback callback, Object data
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showProgressDialog(CreateDialogType dlgType, DialogCallback callback, final Object data) {
		SimpleLog.debugLog(TAG3, "showProgressDialog" + " In");
		dialogData = data;
		dialogCallback = callback;
		dialogType = dlgType;
		// Types without a case leave dialogId unchanged from the previous dialog.
		switch (dialogType) {
			case DIALOG_TYPE_PROGRESS_UPDATE_LIST:
				dialogId = 101;
				break;
			case DIALOG_TYPE_PROGRESS_DOWNLOAD:
				dialogId = 102;
				break;
			case DIALOG_TYPE_PROGRESS_DELETE:
				dialogId = 103;
				break;
			case DIALOG_TYPE_PROGRESS_SEARCH:
				dialogId = 104;
				break;
			case DIALOG_TYPE_PROGRESS_MOVE:
				dialogId = 109;
				break;
			case DIALOG_TYPE_PROGRESS_UPLOAD:
				dialogId = 113;
				break;
			case DIALOG_TYPE_PROGRESS_INTENT_SAVE:
				dialogId = 123;
				break;
			default:
				break;
		}

		//プログレスダイアログ遅延実行
		if (handler == null)
			handler = new Handler();

		// Handler() binds to the looper of the calling thread, so the first call must come from a
		// thread that has one, normally the UI thread.
		if (handler != null) {
			// A task still pending from an earlier call is ended and unposted, so at most one
			// delayed task is queued at a time.
			if (leftHelper != null) {
				leftHelper.end();
				handler.removeCallbacks(leftHelper);
			}
			leftHelper = new RefreshDialogTask(this);
			// Posted with a 300 ms delay; dismissProgressDialog ends and unposts the task if it
			// has not run by then.
			handler.postDelayed(leftHelper, 300);
		}
		SimpleLog.debugLog(TAG3, "showProgressDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            キャンセル確認プログレスダイアログ表示
// 関数名:             showCancelProgressDialog
// 引数:               なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showCancelProgressDialog() {
		SimpleLog.debugLog(TAG3, "showCancelProgressDialog" + " In");
		int cancelType = -1;
		// Maps each progress ID to its cancel-confirmation ID: 101→105, 102→106, 103→107, 104→108,
		// 113→114, 115→116. IDs 109 and 123 have no cancel form, so nothing is shown for them.
		switch (dialogId) {
		case 101:
			cancelType = 105;
			break;
		case 102:
			cancelType = 106;
			break;
		case 103:
			cancelType = 107;
			break;
		case 104:
			cancelType = 108;
			break;
		case 113:
			cancelType = 114;
			break;
			case 115:
				cancelType = 116;
				break;
		default:
			break;
		}
		if (cancelType != -1) {
			// dialogId now holds the cancel ID, which is what dismissCancelProgressDialog checks.
			dialogId = cancelType;
			removeDialog(dialogId);
			showDialog(dialogId);
		}

		SimpleLog.debugLog(TAG3, "showCancelProgressDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            プログレスダイアログのdismiss
// 関数名:             dismissProgressDialog
// 引数:               なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	public void dismissProgressDialog() {
		SimpleLog.debugLog(TAG3, "dismissProgressDialog" + " In");
		// Cleared first, so a later dismissCancelProgressDialog finds no cancel ID and does
		// nothing.
		dialogId = 0;

		// When a delayed task is recorded, only that task is ended and unposted; dialogs are
		// removed by type only when no task is recorded. Dialogs 109 and 123 are never removed
		// here.
		if (leftHelper == null) {
			if (dialogType != null) {
				switch (dialogType) {
					case DIALOG_TYPE_PROGRESS_UPDATE_LIST:
						removeDialog(101);
						break;
					case DIALOG_TYPE_PROGRESS_DOWNLOAD:
						removeDialog(102);
						break;
					case DIALOG_TYPE_PROGRESS_DELETE:
						removeDialog(103);
						break;
					case DIALOG_TYPE_PROGRESS_SEARCH:
						removeDialog(104);
						break;
					case DIALOG_TYPE_PROGRESS_UPLOAD:
						removeDialog(113);
						break;
					default:
						break;
				}
				SimpleLog.debugLog(TAG3, "dismissProgressDialog" + " Out End");
			}
		} else {
			if (handler != null) {
				leftHelper.end();
				handler.removeCallbacks(leftHelper);
			}
		}

	}

//======================================================================================================================
// <DESC>
// 機能名:            キャンセルプログレスのdismiss
// 関数名:             dismissCancelProgressDialog
// 引数:               なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	public void dismissCancelProgressDialog() {
		SimpleLog.debugLog(TAG3, "dismissCancelProgressDialog" + " In");

		// Acts only while dialogId holds a cancel ID; any other value is left untouched.
		switch (dialogId) {
		case 105:
		case 106:
		case 107:
		case 108:
		case 114:
			removeDialog(dialogId);
			dialogId = 0;
			break;
			case 116:
				removeDialog(dialogId);
				dialogId = 0;
				break;
		default:
			break;
		}
		SimpleLog.debugLog(TAG3, "dismissCancelProgressDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:             ContextualActionBarを表示します
// 関数名:             showActionbarCab
// 引数:               CabSelectItemType selectItem
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	protected void showActionbarCab(CabSelectItemType selectItem) {
		SimpleLog.debugLog(TAG3, "showActionbarCab" + " In");
		// FUNCTION_NONE の場合はContextualActionBarを表示しない
		if(functionType != FunctionType.FUNCTION_NONE) {
			// すでに表示中でないことを確認する
			if(actionMode == null) {
				// Set before startActionMode because the framework calls the callback's
				// onCreateActionMode during that call. While a mode is already shown, later calls
				// are ignored, including calls with a different selectItem.
				cabSelectItem =selectItem;
				actionMode = startActionMode(actionModeCallback);

				// On Lollipop MR1 and later the bar is invalidated once more so its items are
				// refreshed.
				if (AppUtility.isLollipopMr1OrLater())
				{
					// Actionbarをリフレッシュする
					invalidateActionMode();
				}
			}

			SimpleLog.debugLog(TAG3, "showActionbarCab" + " Out End");
		}
	}

//======================================================================================================================
// <DESC>
// 機能名:             ContextualActionBarを終了します
// 関数名:             dismissActionbarCab
// 引数:               なし
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	public void dismissActionbarCab() {
		SimpleLog.debugLog(TAG3, "dismissActionbarCab" + " In");

		if(actionMode != null) {
			// finish() ends the mode through its callback; the actionMode field is not cleared
			// here.
			actionMode.finish();
		}

		SimpleLog.debugLog(TAG3, "dismissActionbarCab" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            ホームボタンの処理
// 関数名:             startHome
// 引数:               なし
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	private void startHome()
	{
		SimpleLog.debugLog(TAG3, "startHome" + " In");

		// HOME_NG does nothing, and HOME_OK_AFTER_CONFIRMING asks about deleting scan files
		// instead of leaving.
		switch (homeButtonType) {
			case HOME_OK:
			{
				//フラグの設定
				Intent startIntent = new Intent();
				startIntent.setClass(this, KMLauncherActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing launcher instance, closes the
				// activities above it and hands it the intent instead of creating a new one.
				startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(startIntent);
				break;
			}
			case HOME_OK_AFTER_CONFIRMING:
				//スキャンファイル削除ダイアログ表示
				showScanFileDeleteDialog(null);
				break;
			default:
				break;
		}

		SimpleLog.debugLog(TAG3, "startHome" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            アカウント管理画面の起動
// 関数名：            startAccountManager
// 引数:              なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	public void startAccountManager()
	{
		SimpleLog.debugLog(TAG3, "startAccountManager" + " In");

		Intent startIntent = new Intent();
		startIntent.setClass(this, AccountManageActivity.class);

		// Passes this screen's home-button policy on to the next activity; any other value starts
		// it with no extra.
		switch (homeButtonType) {
			case HOME_OK:
				startIntent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOk);
				break;
			case HOME_OK_AFTER_CONFIRMING:
				startIntent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOkAfterConfirming);
				break;
			case HOME_NG:
				startIntent.putExtra("HomeButtonType", AccountManageActivity.homeButtonNg);
				break;
			default:
				break;
		}
		startActivity(startIntent);

		SimpleLog.debugLog(TAG3, "startAccountManager" + " Out End");
	}

}
