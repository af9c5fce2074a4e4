package eu.sellalin.ineoprint.ui.mydocument;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.FilerEncryptManager;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherMydocumentSettingDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.account.AccountDbManager;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;
import eu.sellalin.ineoprint.ui.storage.smb.SmbCifsClient;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Document browser screen for local, SAAS and SMB storage. It drives the options menu and the
 * contextual action mode, and receives results from the dialogs, encryption, download and upload
 * it starts.
 */
public class MyDocumentActivity extends PSMFragmentActivity implements DialogInterface.OnDismissListener,
        PSMCallback, FilerEncryptManager.OperationListener,
        KMLauncherMydocumentSettingDialogFragment.SettingsChangeListener,
        MyDocumentLockPasswordDialogFragment.ResultListener,
        MyDocumentSortDialogFragment.SortChangeListener,
        AccountDbManager.AccountDbChangedListener,
        FileDownloader.DownloadListener2,
        StorageUploader.UploadListener {

    static final String TAG3 = MyDocumentActivity.class.getName();

    public static final int HOME_OK_AFTER_CONFIRMING_ORDINAL;

    private ActionMode.Callback actionModeCallback;
    public Menu optionsMenu;
    protected DialogUtil.DialogListener dialogListener;
    protected String currentPath = null;
    protected String currentName = null;
    protected FinderController finderController = null;
    /**
     * The screen opens in single-file selection mode unless changed.
     */
    private FunctionType functionType = FunctionType.FUNCTION_FILE_SELECT;
    /**
     * Starts at 0 and is set to a menu item id when an action must wait for a password dialog.
     */
    private int pendingActionId = 0;
    protected int dialogMode = 0;
    protected Object dialogData = null;
    FragmentManager fragmentManager = null;
    String fragmentTag = null;
    private NfcTagAnalyzeData nfcTagAnalyzeData = null;

    /**
     * 機能タイプ
     */
    protected static enum FunctionType {
        FUNCTION_NONE,
        FUNCTION_FILE_SELECT,
        FUNCTION_FOLDER_SELECT,
        FUNCTION_MOVEFOLDER_SELECT,
        FUNCTION_FILE_SELECT_BY_SHORTCUT
    }

    public interface DialogCallback {
        public void onDialogConfirm(Object dialogData, CreateDialogType type);

        public void onDialogConfirmWithText(String inputText, Object dialogData, CreateDialogType type);

        public void onDialogCancel(Object dialogData, CreateDialogType type);

        public void onDialogDismissed(Object dialogData, CreateDialogType type);
    }

    static final int[] ACTION_MENU_IDS;

    /**
     * Rebuilds titles and visibility of the options menu for the current finder type and mode.
     * Does nothing until optionsMenu is set, and does nothing to visibility when there is no
     * finder controller or the finder type is none of local, SAAS or SMB.
     */
    public void updateOptionsMenu() {
        SimpleLog.debugLog(TAG3, "setOptionsMenu In");
        //登録されているアプリがあればIDにマッピングし、UIに反映する。
        if (optionsMenu != null) {
            IntegrationAppManager manager = IntegrationAppManager.getInstance(getApplicationContext(), false);
            // Ids must be mapped to apps before getAppByKey reads them below; an id with no mapped
            // app keeps its current title.
            manager.mapIdsToApps(ACTION_MENU_IDS, manager.getMenuApps());
            for (int id : ACTION_MENU_IDS) {
                MenuItem item = optionsMenu.findItem(id);
                if (item != null) {
                    IntegrationAppInfo info = manager.getAppByKey(id);
                    if (info != null) {
                        item.setTitle(IntegrationSelectorDialogFragment.buildTitle(getApplicationContext(), info));
                    }
                }
            }
            if (finderController != null) {
                // In a local finder where the document lock setting is on and the my-document
                // folder is shown, only the settings item stays visible; every file action and
                // every integration slot is hidden.
                if (finderController.getCurrentFinderType() == FinderController.FinderType.FINDER_LOCAL) {
                    //ローカルフォルダ
                    if (LauncherSettingPrefs.getDocLockVer210(MyDocumentActivity.this) && finderController.isMyDocumentFolder()) {
                        optionsMenu.findItem(R.id.reload).setVisible(false);
                        optionsMenu.findItem(R.id.search).setVisible(false);
                        optionsMenu.findItem(R.id.search_close).setVisible(false);
                        optionsMenu.findItem(R.id.title_change).setVisible(false);
                        optionsMenu.findItem(R.id.delete).setVisible(false);
                        optionsMenu.findItem(R.id.sort).setVisible(false);
                        optionsMenu.findItem(R.id.createFolder).setVisible(false);
                        optionsMenu.findItem(R.id.upload).setVisible(false);
                        optionsMenu.findItem(R.id.download).setVisible(false);
                        optionsMenu.findItem(R.id.move).setVisible(false);
                        optionsMenu.findItem(R.id.menu_item_share_action_provider_action_bar).setVisible(false);
                        optionsMenu.findItem(R.id.setting).setVisible(true);
                        optionsMenu.findItem(R.id.add_account).setVisible(false);
                        optionsMenu.findItem(R.id.mydoc_action_bar_encrypt).setVisible(false);
                        optionsMenu.findItem(R.id.mydoc_action_bar_decrypt).setVisible(false);
                        optionsMenu.findItem(R.id.select_files).setVisible(false);
                        optionsMenu.findItem(R.id.copy).setVisible(false);
                        for (int id : ACTION_MENU_IDS) {
                            optionsMenu.findItem(id).setVisible(false);
                        }
                    } else {
                        optionsMenu.findItem(R.id.reload).setVisible(true);

                        // Search and search-close are shown as a mutually exclusive pair depending
                        // on whether the search view is open.
                        if (finderController.isSearchViewVisible()) {
                            optionsMenu.findItem(R.id.search).setVisible(false);
                            optionsMenu.findItem(R.id.search_close).setVisible(true);
                        } else {
                            optionsMenu.findItem(R.id.search).setVisible(true);
                            optionsMenu.findItem(R.id.search_close).setVisible(false);
                        }

                        optionsMenu.findItem(R.id.title_change).setVisible(false);
                        optionsMenu.findItem(R.id.delete).setVisible(false);
                        // Sort is hidden while a search result list is showing and while the first
                        // page is shown.
                        if (finderController.isSearchViewVisible() &&
                                FinderController.SearchResultState.RESULT_LIST == finderController.getSearchResultState()) {
                            optionsMenu.findItem(R.id.sort).setVisible(false);
                        } else if (finderController.isFirstPageShown()) {
                            optionsMenu.findItem(R.id.sort).setVisible(false);
                        } else {
                            optionsMenu.findItem(R.id.sort).setVisible(true);
                        }
                        // A new folder cannot be created while search results are listed.
                        if (finderController.getSearchResultState() == FinderController.SearchResultState.RESULT_LIST) {
                            optionsMenu.findItem(R.id.createFolder).setVisible(false);
                        } else {
                            optionsMenu.findItem(R.id.createFolder).setVisible(true);
                        }

                        optionsMenu.findItem(R.id.upload).setVisible(false);
                        optionsMenu.findItem(R.id.download).setVisible(false);
                        optionsMenu.findItem(R.id.move).setVisible(false);
                        optionsMenu.findItem(R.id.menu_item_share_action_provider_action_bar).setVisible(false);
                        optionsMenu.findItem(R.id.setting).setVisible(true);
                        optionsMenu.findItem(R.id.add_account).setVisible(false);
                        optionsMenu.findItem(R.id.mydoc_action_bar_encrypt).setVisible(false);
                        optionsMenu.findItem(R.id.mydoc_action_bar_decrypt).setVisible(false);
                        // The select-files button appears only in the two file-select modes, never
                        // when picking a folder.
                        if (functionType == FunctionType.FUNCTION_FILE_SELECT
                                || functionType == FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT) {
                            optionsMenu.findItem(R.id.select_files).setVisible(true);
                        } else {
                            optionsMenu.findItem(R.id.select_files).setVisible(false);
                        }
                        optionsMenu.findItem(R.id.copy).setVisible(false);
                        for (int id : ACTION_MENU_IDS) {
                            optionsMenu.findItem(id).setVisible(false);
                        }
                    }
                    //状態ごとに共通して表示しないもの
                    if (functionType == FunctionType.FUNCTION_FOLDER_SELECT ||
                            functionType == FunctionType.FUNCTION_MOVEFOLDER_SELECT) {
                        optionsMenu.findItem(R.id.setting).setVisible(false);
                    }
                } else if (finderController.getCurrentFinderType() == FinderController.FinderType.FINDER_SAAS) {
                    //SAAS
                    optionsMenu.findItem(R.id.reload).setVisible(true);

                    if (finderController.isSearchViewVisible()) {
                        optionsMenu.findItem(R.id.search).setVisible(false);
                        optionsMenu.findItem(R.id.search_close).setVisible(true);
                    } else {
                        optionsMenu.findItem(R.id.search).setVisible(true);
                        optionsMenu.findItem(R.id.search_close).setVisible(false);
                    }

                    optionsMenu.findItem(R.id.title_change).setVisible(false);
                    optionsMenu.findItem(R.id.delete).setVisible(false);
                    if (finderController.isSearchViewVisible() &&
                            FinderController.SearchResultState.RESULT_LIST == finderController.getSearchResultState()) {
                        optionsMenu.findItem(R.id.sort).setVisible(false);
                    } else if (finderController.isFirstPageShown()) {
                        optionsMenu.findItem(R.id.sort).setVisible(false);
                    } else {
                        optionsMenu.findItem(R.id.sort).setVisible(true);
                    }
                    optionsMenu.findItem(R.id.createFolder).setVisible(false);
                    optionsMenu.findItem(R.id.upload).setVisible(false);
                    optionsMenu.findItem(R.id.download).setVisible(false);
                    optionsMenu.findItem(R.id.move).setVisible(false);
                    optionsMenu.findItem(R.id.menu_item_share_action_provider_action_bar).setVisible(false);
                    optionsMenu.findItem(R.id.setting).setVisible(false);
                    optionsMenu.findItem(R.id.add_account).setVisible(true);
                    optionsMenu.findItem(R.id.mydoc_action_bar_encrypt).setVisible(false);
                    optionsMenu.findItem(R.id.mydoc_action_bar_decrypt).setVisible(false);
                    if (functionType == FunctionType.FUNCTION_FILE_SELECT
                            || functionType == FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT) {
                        optionsMenu.findItem(R.id.select_files).setVisible(true);
                    } else {
                        optionsMenu.findItem(R.id.select_files).setVisible(false);
                    }
                    optionsMenu.findItem(R.id.copy).setVisible(false);
                    for (int id : ACTION_MENU_IDS) {
                        optionsMenu.findItem(id).setVisible(false);
                    }
                } else if (finderController.getCurrentFinderType() == FinderController.FinderType.FINDER_SMB) {
                    //SMB
                    optionsMenu.findItem(R.id.reload).setVisible(true);

                    if (finderController.isSearchViewVisible()) {
                        optionsMenu.findItem(R.id.search).setVisible(false);
                        optionsMenu.findItem(R.id.search_close).setVisible(true);
                    } else {
                        optionsMenu.findItem(R.id.search).setVisible(true);
                        optionsMenu.findItem(R.id.search_close).setVisible(false);
                    }

                    optionsMenu.findItem(R.id.title_change).setVisible(false);
                    optionsMenu.findItem(R.id.delete).setVisible(false);
                    if (finderController.isSearchViewVisible() &&
                            FinderController.SearchResultState.RESULT_LIST == finderController.getSearchResultState()) {
                        optionsMenu.findItem(R.id.sort).setVisible(false);
                    } else if (finderController.isFirstPageShown()) {
                        optionsMenu.findItem(R.id.sort).setVisible(false);
                    } else {
                        optionsMenu.findItem(R.id.sort).setVisible(true);
                    }
                    optionsMenu.findItem(R.id.createFolder).setVisible(false);
                    optionsMenu.findItem(R.id.upload).setVisible(false);
                    optionsMenu.findItem(R.id.download).setVisible(false);
                    optionsMenu.findItem(R.id.move).setVisible(false);
                    optionsMenu.findItem(R.id.menu_item_share_action_provider_action_bar).setVisible(false);
                    optionsMenu.findItem(R.id.setting).setVisible(false);
                    optionsMenu.findItem(R.id.add_account).setVisible(false);
                    optionsMenu.findItem(R.id.mydoc_action_bar_encrypt).setVisible(false);
                    optionsMenu.findItem(R.id.mydoc_action_bar_decrypt).setVisible(false);
                    optionsMenu.findItem(R.id.select_files).setVisible(false);
                    optionsMenu.findItem(R.id.copy).setVisible(false);
                    for (int id : ACTION_MENU_IDS) {
                        optionsMenu.findItem(id).setVisible(false);
                    }
                }
            }
        }
        SimpleLog.debugLog(TAG3, "setOptionsMenu Out End");
    }

    /**
     * 暗号化メニュー選択制限
     *
     * @return　true:暗号化実行可能、false:暗号化実行禁止
     */
    final boolean isEncryptMenuSelectable() {
        SimpleLog.debugLog(TAG3, "isEncryptMenuSelectableIn");

        // ret records that a qualifying file was seen, and encFlag records that a folder was seen.
        // A null or empty selection, or no finder controller, returns false.
        boolean ret = false;
        boolean encFlag = false;
        if (finderController != null) {
            ArrayList<SelectedFilerData> list = finderController.getSelectedItems();
            if (list != null) {
                for (SelectedFilerData data : list) {
                    try {
                        if (data.file.isDirectory()) {
                            //フォルダを含む場合は実行不可
                            encFlag = true;
                            break;
                        } else {
                            //ファイルの場合
                            String name = data.file.getName();
                            // The extension match ignores case using the default locale; files
                            // with a null name are ignored. One plain file is enough to enable
                            // encryption, even in a mixed selection.
                            if (name != null && !name.toLowerCase(Locale.getDefault()).endsWith(".ineopaenc")) {
                                ret = true;
                            }
                        }
                    } catch (KMAppException e) {
                        e.printStackTrace();
                    }
                }
                // A folder anywhere in the selection forces false, even when files before it had
                // already set ret to true.
                if (encFlag) {
                    ret = false;
                }
            }
        }
        SimpleLog.debugLog(TAG3, "isEncryptMenuSelectableOut End");
        return ret;
    }

    /**
     * 解読メニュー選択制限
     *
     * @return　true:解読実行可能、false:解読実行禁止
     */
    final boolean isDecryptMenuSelectable() {
        SimpleLog.debugLog(TAG3, "isDecryptMenuSelectableIn");
        boolean ret = false;
        boolean encFlag = false;
        if (finderController != null) {
            ArrayList<SelectedFilerData> list = finderController.getSelectedItems();
            if (list != null) {
                for (SelectedFilerData data : list) {
                    try {
                        if (data.file.isDirectory()) {
                            //フォルダを含む場合は実行不可
                            encFlag = true;
                            break;
                        } else {
                            //ファイルの場合
                            String name = data.file.getName();
                            // One encrypted file is enough to enable decryption, even when plain
                            // files are also selected.
                            if (name != null && name.toLowerCase(Locale.getDefault()).endsWith(".ineopaenc")) {
                                ret = true;
                            }
                        }
                    } catch (KMAppException e) {
                        e.printStackTrace();
                    }
                }
                if (encFlag) {
                    ret = false;
                }
            }
        }
        SimpleLog.debugLog(TAG3, "isDecryptMenuSelectableOut End");
        return ret;
    }


    private void initActionModeCallback() {
        SimpleLog.debugLog(TAG3, "setCab In");
        // The callback holds this activity so action mode item clicks can reach
        // onActionItemClicked.
        actionModeCallback = new MyDocumentActionModeCallback(this);
        SimpleLog.debugLog(TAG3, "setCab Out End");
    }

    boolean pendingFlag = false;
    private boolean awaitingSelection = false;

    public boolean onActionItemClicked(MenuItem item, boolean fromExternal) {
        SimpleLog.debugLog(TAG3, "setCab onActionItemClicked In");
        // Stays false for home, settings, sort, add-account and integration slots; search, reload,
        // create-folder and select-files return what the finder controller reports.
        boolean ret = false;
        final int itemId = item.getItemId();
        //ア）基本的なアプリケーションのボタンアクション
        switch (itemId) {
            //ア-1 ActionBarの共通メニュー
            case android.R.id.home: {
                // The SMB service is disconnected before leaving through the home button, and
                // likewise before opening the account manager.
                SmbCifsClient.disconnectService();
                closeSearchView();
                break;
            }
            case R.id.setting: {
                executeMydocSettings();
                break;
            }
            //ア-2 Search
            case R.id.search: {
                if (finderController != null) {
                    ret = finderController.onOptionsItemSelected2(item);
                    // The action mode is invalidated so its menu is rebuilt for the new search
                    // state.
                    invalidateActionMode();
                }
                break;
            }
            case R.id.search_close: {
                if (finderController != null) {
                    ret = finderController.onOptionsItemSelected2(item);
                    invalidateActionMode();
                }
                break;
            }
            case R.id.title_change: {
                if (finderController != null) {
                    ArrayList<SelectedFilerData> list = finderController.getSelectedItems();
                    // Renaming acts only on exactly one selected item; any other count does
                    // nothing, yet the click is still reported as handled.
                    if (list != null && list.size() == 1) {
                        SelectedFilerData data = list.get(0);
                        if (data != null) {
                            try {
                                if (data.file.isDirectory()) {
                                    //フォルダリネーム処理
                                    showNameInputDialog(CreateDialogType.DIALOG_TYPE_RENAME_FOLDER, finderController, data.file);
                                } else {
                                    //ファイルリネーム処理 暗号化フラグが立っていたらロック画面
                                    ArrayList<Uri> paths = new ArrayList<Uri>();
                                    String encryptPassword = getUriList(paths);
                                    if (".ineopaenc".equals(encryptPassword)) {
                                        // The rename id is kept in "execute_after" so renaming can
                                        // continue after the lock screen.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("execute_after", R.id.title_change);
                                        showLockPasswordDialogFor(5, bundle);
                                        pendingActionId = R.id.mydoc_action_bar_decrypt;
                                    } else {
                                        renameFile();
                                    }
                                }
                            } catch (KMAppException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                ret = true;
                break;
            }
            case R.id.reload: {
                if (finderController != null) {
                    ret = finderController.onOptionsItemSelected2(item);
                }
                break;
            }
            //ア-3 Sort
            case R.id.sort: {
                showSortDialog();
                break;
            }
            //ア-4 Delete
            case R.id.delete: {
                deleteFiles();
                ret = true;
                break;
            }
            //ア-5 CreateFolder
            case R.id.createFolder: {
                if (finderController != null) {
                    ret = finderController.onOptionsItemSelected2(item);
                }
                break;
            }
            //ア-6 Move
            case R.id.move: {
                moveData();
                ret = true;
                break;
            }
            //暗号化
            case R.id.mydoc_action_bar_encrypt: {
                // The pending id is set before either branch so the encrypt intent is recorded
                // whichever path runs. A stored non-empty lock password encrypts at once without a
                // prompt.
                pendingActionId = R.id.mydoc_action_bar_encrypt;
                String password = LauncherSettingPrefs.getDocLockPassword(this);
                if (password != null && !password.equals("")) {
                    executeEncrypt2(password);
                } else {
                    //パスワード入力ダイアログ処理
                    showLockPasswordDialog();
                }
                ret = true;
                break;
            }
            //解読
            case R.id.mydoc_action_bar_decrypt: {
                // Decryption always asks for the password, even when one is stored.
                pendingActionId = R.id.mydoc_action_bar_decrypt;
                //パスワード入力ダイアログ処理
                showLockPasswordDialog();
                ret = true;
                break;
            }
            //ファイル選択を完了するボタンが押された
            case R.id.select_files: {
                if (finderController != null) {
                    ret = finderController.onOptionsItemSelected2(item);
                }
                break;
            }
            //Upload
            case R.id.upload: {
                ArrayList<String> paths = finderController.getEncryptedFilePaths();
                // Any encrypted file in the selection must be unlocked first. The upload id and
                // the encrypted paths go with the dialog so the upload can resume afterwards, with
                // an upload-specific message. With none, folder selection starts directly.
                if (paths != null && paths.size() > 0) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("execute_after", R.id.upload);
                    bundle.putStringArrayList("decrypt_files", paths);
                    Bundle b2 = new Bundle();
                    b2.putInt("dailog_message_id", R.string.mydoc_filelock_is_lockrelease_dialog_message_upload);
                    showLockPasswordDialogWithExtras(5, bundle, b2);
                    // The pending id becomes decrypt, not upload; the original action travels in
                    // "execute_after".
                    pendingActionId = R.id.mydoc_action_bar_decrypt;
                } else {
                    startFolderSelectModeForUpload();
                }
                ret = true;
                break;
            }
            //Copy
            case R.id.copy: {
                try {
                    // The free-space check comes before folder selection for the copy. If the
                    // check itself throws, the general copy error is shown instead of the
                    // disk-space error.
                    if (hasEnoughDiskSpace()) {
                        startFolderSelectModeForCopy();
                    } else {
                        showCopyDiskspaceErrorDialog();
                    }
                } catch (KMAppException e) {
                    SimpleLog.debugLog(TAG3, "isCopyMemoryd KMAppException");
                    showCopyErrorDialog();
                }
                ret = true;
                break;
            }
            //Share action provider
            case R.id.menu_item_share_action_provider_action_bar: {
                // Encrypted items in the selection route sharing through the unlock dialog first,
                // with the share item recorded in "execute_after".
                if (finderController.getEncryptedSelectedItems().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("execute_after", R.id.menu_item_share_action_provider_action_bar);
                    showLockPasswordDialogFor(5, bundle);
                    pendingActionId = R.id.mydoc_action_bar_decrypt;
                } else {
                    executeShare();
                }
                ret = true;
                break;
            }
            case R.id.add_account: {
                SmbCifsClient.disconnectService();
                startAccountManager();
                break;
            }
            case R.id.mydoc_action_bar_intent_app1:
            case R.id.mydoc_action_bar_intent_app2:
            case R.id.mydoc_action_bar_intent_app3:
            case R.id.mydoc_action_bar_intent_app4:
            case R.id.mydoc_action_bar_intent_app5: {
                // As with sharing, encrypted items must be unlocked before handing files to an
                // integration app. The app is found by the tapped item id, as mapped by
                // mapIdsToApps in updateOptionsMenu.
                if (finderController.getEncryptedSelectedItems().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("execute_after", itemId);
                    showLockPasswordDialogFor(5, bundle);
                    pendingActionId = R.id.mydoc_action_bar_decrypt;
                } else {
                    IntegrationAppManager manager = IntegrationAppManager.getInstance(this, false);
                    IntegrationAppInfo appInfo = manager.getAppByKey(itemId);
                    onItemPaused(appInfo);
                }
                break;
            }


            default:
                break;

        }
        SimpleLog.debugLog(TAG3, "setCab onActionItemClicked Out End");
        return ret;
    }

    ActionMode actionMode;

    /**
     * 現在ActionModeが存在するかを返す
     *
     * @return 現在ActionModeが存在するならtrue。存在しかったらfalse
     */
    public boolean isActionModeActive() {
        // True exactly when an action mode object is held.
        SimpleLog.debugLog(TAG3, "isActionModeIn");
        boolean ret = false;
        if (actionMode != null) {
            ret = true;
        }
        SimpleLog.debugLog(TAG3, "isActionModeOut End");
        return ret;
    }

    /**
     * Does nothing when no action mode is open.
     */
    public void invalidateActionMode() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

}
