package eu.sellalin.ineoprint.ui.mydocument;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.ActionMode;
import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.OperationNotifier;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherMydocumentSettingDialogFragment;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;
import java.util.ArrayList;

/**
 * Activity that lists documents and builds all of its dialogs by numeric id in createDialog. The
 * alert dialogs and the progress dialogs with a button listener register this activity as their
 * dismiss listener. The plain progress dialogs 105 to 108, 114 and 116 do not.
 */
public class MyDocumentActivity extends PSMFragmentActivity implements DialogInterface.OnDismissListener,
    PSMCallback, OperationNotifier.OperationListener, KMLauncherMydocumentSettingDialogFragment.SettingsChangeListener,
    MyDocumentLockPasswordDialogFragment.ResultListener, MyDocumentSortDialogFragment.SortChangeListener,
    AccountManager.AccountDbChangedListener, FileDownloader.DownloadListener2,
    StorageUploader.UploadListener {

    // TAGのクラス名称
    static final String TAG3 = MyDocumentActivity.class.getName();

    static final int[] ACTION_MENU_IDS;

    // 入力ダイアログ用リスナー
    private DialogUtil.EditDialogListener editListener;

    // ダイアログ用リスナー
    protected DialogUtil.DialogListener dialogHelper;

    // アクションバー用メニュー
    ActionMode actionMode;

    // 選択されたアイテムのパス
    protected String selectedPath = null;

    // 現在表示しているリストのパス
    protected String currentPath = null;
    // モード
    protected FinderController.FinderType finderType = FinderController.FinderType.FINDER_LOCAL;

    // 現在表示しているダイアログのID
    protected int dialogId = 0;
    // ダイアログ表示用データ
    protected Object dialogData = null;
    // ダイアログ表示用文字列（メッセージ）
    protected String dialogMessage = null;

    // フォルダ名
    private String folderName = null;
    // ファイル拡張子保存
    String fileExtension = null;

    protected int currentDialogId = 0;

    // ダイアログのshowが完了しているかどうか
    protected boolean dialogShown = false;

    // PW確認後に起動するIntentを保持
    protected Intent pendingIntent2 = null;
    protected boolean isLocked = false;

    // ファイル登録ダイアログ
    private RegisterFileDialogFragment registerFileDialog = null;
    // アップロード用データ
    private UploadParcel uploadParcel = null;
    private boolean awaitingSelection = false;

    //NFCデータ保持
    private NfcTagAnalyzeData nfcTagData = null;
    private int nfcRequestCode = 0;

    /**
     * Callbacks for dialogs that hand back the object they were built with. The type tells the
     * receiver which dialog answered, so one listener can serve several dialogs.
     */
    public interface CreateDialogListener {
        void onDialogPositive(Object data, CreateDialogType type);

        /**
         * Called with the text the user typed into an edit dialog, together with the same data and
         * type as the other callbacks.
         */
        void onDialogTextInput(String text, Object data, CreateDialogType type);

        void onDialogNegative(Object data, CreateDialogType type);

        void onDialogCancel(Object data, CreateDialogType type);
    }

    /**
     * Builds the dialog for the given id. Its inputs are read from fields, not parameters:
     * dialogData, dialogMessage, folderName and finderType. The caller must set the ones the
     * chosen case needs before requesting it. Any id without a case, such as 109 to 112, 115 or
     * 117 to 119, returns null.
     */
    @Override
    protected Dialog createDialog(final int id) {
        SimpleLog.debugLog(TAG3, "createDialog In");

        // Stays null unless a case below assigns it; the default branch only logs.
        Dialog ret = null;
        // Alertダイアログをビルド
        final DialogUtil dialog = new DialogUtil(this, dialogData);
        Resources resources = this.getResources();

        switch (id) {
            case 1: // ファイル削除の確認ダイアログ
                {

                    String title = resources
                        .getString(R.string.filer_file_delete_title);
                    String message = resources
                        .getString(R.string.filer_file_delete_message);
                    // Only the storage-service finder builds the message from the selection. In
                    // that mode dialogData must be an ArrayList of SelectedFilerData. The cast
                    // checks only the list type, not the element type, so a wrong element type
                    // fails later, inside getDeleteConfirmMessage.
                    if (finderType == FinderController.FinderType.FINDER_SAAS) {
                        message = getDeleteConfirmMessage(((ArrayList<SelectedFilerData>) dialogData));
                    } else {
                        message = resources
                            .getString(R.string.filer_delete_confirm_message);
                    }
                    // Every case that sets dialogHelper overwrites it. The field therefore holds
                    // the listener of the last such dialog built, which need not be the dialog
                    // currently on screen.
                    dialogHelper = new ReloadCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                        DialogUtil.IconType.ICON_INFO, title, message,
                        false, dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 2: // フォルダ削除の確認ダイアログ
                {

                    String title = resources
                        .getString(R.string.filer_folder_delete_title);
                    // The folder name comes from the folderName field, not from dialogData, so it
                    // must be set before id 2 is requested.
                    String message = String.format(
                                         resources
                                         .getString(R.string.filer_folder_delete_message),
                                         folderName);
                    dialogHelper = new ListForwardCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                        DialogUtil.IconType.ICON_INFO, title, message,
                        false, dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 3: // フォルダ名入力ダイアログ
                {
                    String title = resources
                        .getString(R.string.filer_action_bar_create_folder);
                    String defaultName = resources
                        .getString(R.string.dialog_createfolder_default_name);
                    // Edit dialogs store their listener in editListener rather than dialogHelper.
                    // dialogHelper keeps whatever the previous dialog left there.
                    editListener = new FolderItemActionForwarder(
                        this);
                    // ダイアログを生成
                    dialog.setupEditDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_EDIT,
                        DialogUtil.IconType.ICON_INFO, title, null,
                        false, defaultName, 0, editListener);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 4: // フォルダ名改名ダイアログ
                {
                    String title = resources
                        .getString(R.string.dialog_foldername_change_title);
                    // dialogData must be a Folder here; any other type throws ClassCastException
                    // before the dialog is built.
                    Folder folder = (Folder) dialogData;
                    String defaultName = null;
                    // If reading the name fails, the stack trace is printed and the dialog is
                    // still built, with a null default text in the edit field.
                    try {
                        defaultName = folder.getName();
                    } catch (KMAppException e) {
                        e.printStackTrace();
                    }
                    editListener = new FileItemActionForwarder(
                        this);
                    // ダイアログを生成
                    dialog.setupEditDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_EDIT,
                        DialogUtil.IconType.ICON_INFO, title, null,
                        false, defaultName, 0, editListener);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 5: // 名称変更ダイアログ
                {
                    String title = resources
                        .getString(R.string.dialog_filename_change_title);
                    // dialogData must be a Uri whose last path segment is the file name. A Uri
                    // with no path segments gives null, and the lastIndexOf call below then
                    // throws.
                    Uri uri = (Uri) dialogData;
                    String itemName1 = uri.getLastPathSegment();
                    String defaultName = null;
                    // Only the last dot splits the name. The user edits the base name while the
                    // extension is kept in fileExtension and shown in the title. Example:
                    // "report.final.pdf" gives default "report.final", fileExtension ".pdf" and
                    // the title suffix " (.pdf)". A name that starts with its only dot, such as
                    // ".profile", gives an empty default and fileExtension ".profile". A trailing
                    // dot, as in "notes.", gives fileExtension ".".
                    int extPos = itemName1.lastIndexOf(".");
                    if (extPos == -1) {
                        // Reset so an extension from an earlier rename is not carried over to a
                        // name that has none.
                        fileExtension = null;
                        defaultName = itemName1;
                    } else {
                        defaultName = itemName1.substring(0, extPos);
                        // The extension keeps its leading dot, so joining the edited base name
                        // with fileExtension rebuilds a full file name.
                        fileExtension = itemName1.substring(extPos,
                                                            itemName1.length());
                        title += " (" +  fileExtension + ")";
                    }
                    editListener = new ListItemActionForwarder(
                        this);
                    // ダイアログを生成
                    dialog.setupEditDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_EDIT,
                        DialogUtil.IconType.ICON_INFO, title, null,
                        false, defaultName, 0, editListener);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 6: // Wi-Fi切断時のエラーメッセージ
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.print_scan_wifi_disconnected_dialog_message);
                    dialogHelper = new FinishOnDialogListener(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 7: //　ダウンロード時のエラーメッセージ
                {
                    String title = resources
                                   .getString(R.string.download_error_dialog_title);
                    String message = resources
                                     .getString(R.string.download_error_dialog_message);
                    dialogHelper = new SelectionActionListener(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
                // 削除確認ダイアログ
            case 8:
                {
                    String title = resources
                        .getString(R.string.scan_delete_conf_dialog_title);
                    String message = resources
                        .getString(R.string.scan_delete_conf_dialog_message);
                    dialogHelper = new ReturnToLauncherListener(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                        DialogUtil.IconType.ICON_INFO, title, message,
                        false, dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);

                    break;
                }
            case 9: // 共有ファイルが存在しない
                {
                    String title = resources
                        .getString(R.string.mydoc_filer_action_bar_share);
                    String message = resources
                        .getString(R.string.some_local_files_not_exist_error_dialog_message);
                    dialogHelper = new ListNameActionCallback(this);

                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            // Same message as 9; only the title and the listener class differ.
            case 10: // 印刷ファイルが存在しない
                {
                    String title = resources
                        .getString(R.string.mydoc_finder_btn_print);
                    String message = resources
                        .getString(R.string.some_local_files_not_exist_error_dialog_message);
                    dialogHelper = new ListNameNullActionCallback(this);

                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 11:
                {
                    String title = resources
                        .getString(R.string.common_error_dialog_title);
                    // The message text comes from dialogMessage, which must be set before the
                    // dialog is requested. Ids 15 and 121 read it the same way.
                    String message = dialogMessage;
                    dialogHelper = new IntentRelayCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 12:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.move_error_message);
                    dialogHelper = new IdleCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 13:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.move_equal_error_message);
                    dialogHelper = new PlaceholderCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 14:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.move_already_error_message);
                    dialogHelper = new EmptyCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 15: // アップロード時のエラー
                {
                    String title = resources
                        .getString(R.string.mydoc_finder_btn_upload);
                    String message = dialogMessage;
                    dialogHelper = new NoOpDialogCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 16:
                {
                    String title = resources
                        .getString(R.string.mydoc_finder_btn_upload);
                    String message = resources
                        .getString(R.string.mydoc_evernote_edit_name_dialog_msg);

                    // dialogData must be a String here. It becomes the initial text of the edit
                    // field, and a different type throws ClassCastException.
                    String defaultName = (String) dialogData;
                    editListener = new ListenerForwardingCallback(this);
                    // ダイアログの再生成
                    dialog.setupEditDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_EDIT,
                        DialogUtil.IconType.ICON_INFO, title, message,
                        false, defaultName, 0, editListener);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 17:
                // 登録ファイル名被り
                {
                    String title = resources
                        .getString(R.string.common_error_dialog_title);
                    String message = resources
                        .getString(R.string.mydoc_evernote_duplicated_name_error_msg);
                    // Duplicate registered-name error: a single OK button and no input. A new name
                    // has to be entered through another dialog.
                    dialogHelper = new ActivityRestoreCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            // Ids 18 and 25 share one body. They differ only in which account type's storage name
            // fills the message.
            case 18:
                // ストレージにフォルダアップロード出来ない時
            case 25:
                {
                    String title = resources
                        .getString(R.string.common_error_dialog_title);
                    String message = resources
                        .getString(R.string.mydoc_folder_upload_error_msg);
                    // Account type 2 is used unless the id is 25, which switches to type 6 before
                    // formatting.
                    String accountName = ResourceUtil
                        .getStringStorageNameFromAccountType(2);
                    if (id == 25) {
                        accountName = ResourceUtil
                            .getStringStorageNameFromAccountType(6);
                    }
                    // The storage name fills the placeholder in mydoc_folder_upload_error_msg.
                    // String.format ignores extra arguments, so a string without a placeholder
                    // simply drops the name.
                    message = String.format(message, accountName);
                    dialogHelper = new EmptyDialogCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 19:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.copy_error_message);
                    dialogHelper = new QuietCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 20:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.copy_equal_error_message);
                    dialogHelper = new StubCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 21:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.copy_already_error_message);
                    dialogHelper = new BlankCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 22: // 空き容量不足エラー
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.common_err_common_no_disk_space);
                    dialogHelper = new DummyCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 23:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.copy_subdir_error_message);
                    dialogHelper = new InertCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 24:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.move_subdir_error_message);
                    dialogHelper = new SilentCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
                // プログレスダイアログ ================================================================================
                // 一覧更新(キャンセル)
            case 101:
                {
                    final String title = resources
                        .getString(R.string.dialog_list_update_title);
                    final String message = resources
                       .getString(R.string.dialog_list_update_message);
                    dialogHelper = new ItemEventForwarder(this);
                    // ダイアログの再生成
                    dialog.setupProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);

                    break;
                }
            // ダウンロード処理
            case 102:
                {
                    String title = resources
                        .getString(R.string.filer_download_progress_title);
                    String message
                        = resources
                            .getString(R.string.filer_download_progress_message);
                    // [キャンセル]ボタンのリスナーをセット
                    dialogHelper = new ItemSelectForwarder(this);
                    // ダイアログの再生成
                    dialog.setupProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);

                    break;
                }
            // 削除処理
            case 103:
                {
                    String title = resources
                        .getString(R.string.delete_progress_title);
                    String message = resources
                        .getString(R.string.delete_progress_message);
                    // [キャンセル]ボタンの無い
                    // ダイアログの再生成
                    dialogHelper = new ItemOpenForwarder(this);
                    // The listener is handed over even without a cancel button, so any callback it
                    // gets must come from DialogUtil itself rather than from a button press.
                    dialog.setupProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 104:
                {
                    String title = resources
                        .getString(R.string.search_progress_title);
                    String message = resources
                        .getString(R.string.search_progress_dlg_message);
                    dialogHelper = new ItemCloseForwarder(this);
                    dialog.setupProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            // 105 to 108 and 114 reuse the titles of 101 to 104 and 113 but show
            // dlg_message_cancel. 116 does the same for copying, which has no cancellable
            // counterpart here. None of them gets a button listener or a dismiss listener, so
            // closing one does not pass through this activity's onDismiss.
            case 105:
                {
                    String title = resources
                        .getString(R.string.dialog_list_update_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    // The null listener and ICON_NONE mean this dialog raises no callbacks of its
                    // own; whoever shows it must also dismiss it.
                    dialog.setupPlainProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }
            case 106:
                {
                    String title = resources
                        .getString(R.string.filer_download_progress_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    dialog.setupPlainProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }
            case 107:
                {
                    String title = resources
                        .getString(R.string.delete_progress_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    dialog.setupPlainProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }
            case 108:
                {
                    String title = resources
                        .getString(R.string.search_progress_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    dialog.setupPlainProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }
 
            // The order of cases in the switch does not matter, because each case ends with break.
            // 114 sits before 113 without effect.
            case 114:
                {
                    String title = resources
                        .getString(R.string.filer_upload_progress_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    dialog.setupPlainProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }
            case 113:
                {
                    String title = resources
                        .getString(R.string.filer_upload_progress_title);
                    String message = resources
                        .getString(R.string.filer_upload_progress_message);
                    dialogHelper = new FolderListForwardCallback(this);
                    // ダイアログの生成
                    dialog.setupProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 116:
                {
                    String title = resources
                        .getString(R.string.filer_copy_progress_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    dialog.setupPlainProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }

            // Unlike download error 7, this variant names a missing app for the file. It still
            // offers yes and no, and the answer goes to its own listener.
            case 120: //　ダウンロード時のエラーメッセージ(アプリが見つからない時)
                {
                    String title = resources
                                   .getString(R.string.download_error_dialog_title);
                    String message = resources
                                     .getString(R.string.download_error_dialog_message_intent_app);
                    dialogHelper = new FilteredDownloadCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 121:
                {
                    String title = resources
                        .getString(R.string.common_error_dialog_title);
                    String message = dialogMessage;
                    dialogHelper = new IntentForwardCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 122:
                {
                    String title = resources
                        .getString(R.string.common_error_dialog_title);
                    String message = resources
                        .getString(R.string.print_not_file_exist_error_message);
                    dialogHelper = new IntentOnlyCallback(this);
                    dialog.setupAlertDialog(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;

                }
            case 123:
                {
                    String title = resources
                        .getString(R.string.intent_app_save_title);
                    String message = resources
                        .getString(R.string.intent_app_save_message);
                    dialogHelper = new ForwardBcCallback(this);
                    // ダイアログの生成
                    dialog.setupProgressDialog(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            // Unmatched ids end up here, and the method returns null. The closing log line is
            // written only on this path, not after a dialog is built.
            default:
                SimpleLog.debugLog(TAG3, "createDialog Out End");
                break;
           
        }

        // The caller must handle null for unmatched ids. Every non-null result is a freshly built
        // dialog with the current field values.
        return ret;
    }
}
