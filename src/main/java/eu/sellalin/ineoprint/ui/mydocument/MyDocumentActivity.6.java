package eu.sellalin.ineoprint.ui.mydocument;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.FilerEncryptManager;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherMydocumentSettingDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.mydocument.FinderController.FinderType;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.print.PrintActivity;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.FileDownloader.DownloadResult;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;

import java.io.File;
import java.util.ArrayList;

public class MyDocumentActivity extends PSMFragmentActivity implements DialogInterface.OnDismissListener,
                                                                       PSMCallback,
                                                                       FilerEncryptManager.OperationListener,
                                                                       KMLauncherMydocumentSettingDialogFragment.SettingsChangeListener,
                                                                       MyDocumentLockPasswordDialogFragment.ResultListener,
                                                                       MyDocumentSortDialogFragment.SortChangeListener,
                                                                       AccountManager.AccountDbChangedListener,
                                                                       FileDownloader.DownloadListener,
                                                                       StorageUploader.UploadListener
{
    static final String TAG3 = MyDocumentActivity.class.getName();

    public static final int FUNCTION_FOLDER_SELECT_ORDINAL;
    public static final int HOME_OK_AFTER_CONFIRMING_ORDINAL;

    /**
     * onFinished uses this value to decide what to do once a download completes. COOP_MODE_NONE
     * means the downloaded files are not handed on.
     */
    public enum CooperationMode
    {
        COOP_MODE_NONE,
        COOP_MODE_GET,
        COOP_MODE_PRINT,
        COOP_MODE_SHARE,
        COOP_MODE_INTENT_APP,
        COOP_MODE_FILE_SAVE
    }

    protected String currentPath = null;
    public CabSelectItemType cabSelectItem = CabSelectItemType.NOT_SELECTED;
    protected FinderController finderController = null;
    protected FinderController.FinderType finderType = FinderType.FINDER_LOCAL;
    CooperationMode cooperationMode = CooperationMode.COOP_MODE_NONE;

    FileDownloader downloadTask = null;
    
    protected CreateDialogType dialogType = null;

    protected int dialogId = 0;

    protected Object dialogData = null;

    protected String dialogMessage = null;

    protected DialogUtil.DialogActionListener dialogHelper;
    private boolean allowBackWhenBusy = false;

    private boolean awaitingSelection = false;

    private NfcTagAnalyzeData nfcTagData = null;

    private int nfcRequestCode = 0;
    public Menu optionsMenu;

    public interface DialogCallback
    {
        public void onDialogConfirm(Object data, CreateDialogType dialogType);
        public void onDialogConfirmWithText(String text, Object data, CreateDialogType dialogType);
        public void onDialogCancel(Object data, CreateDialogType dialogType);
        public void onDialogDismissed(Object data, CreateDialogType dialogType);
    }

    /**
     * Adds the listener when add is true and removes it otherwise, so the two calls should be made
     * in pairs. If no manager instance exists, the call has no effect.
     */
    private void registerAccountListener(boolean add)
    {
        SimpleLog.debugLog(TAG3, "setAccountDbChangedListener In");
        AccountManager am = AccountManager.getInstance();
        if(am!=null)
        {
            if(add)
            {
                am.addListener(this);
            }
            else
            {
                am.removeListener(this);
            }
        }
        SimpleLog.debugLog(TAG3, "setAccountDbChangedListener Out End");
    }

    @Override
    public void onAccountChanged(int id)
    {
        SimpleLog.debugLog(TAG3, "setAccountDbChangedListener In");
        // Account changes are ignored until a finder controller exists.
        if(finderController!=null)
        {
            finderController.onAccountDbChanged(id);
        }
        SimpleLog.debugLog(TAG3, "setAccountDbChangedListener Out End");
    }

    public ArrayList<SelectedFilerData> getSelectedList()
    {
        SimpleLog.debugLog(TAG3, "getSelectedList In");
        SimpleLog.debugLog(TAG3, "getSelectedList Out End");
        return finderController.getSelectedItems();
    }

    public int getMaxRegistCount()
    {
        SimpleLog.debugLog(TAG3, "getMaxRegistCount In");
        SimpleLog.debugLog(TAG3, "getMaxRegistCount Out End");
        // No limit is placed on how many items can be registered.
        return Integer.MAX_VALUE;
    }

    /**
     * マイドキュメント設定ダイアログを表示
     */
    private void executeMydocSettings()
    {
        SimpleLog.debugLog(TAG3, "executeMydocSettings In");
        DialogFragment dlg = KMLauncherMydocumentSettingDialogFragment.newInstance();
        ((KMLauncherMydocumentSettingDialogFragment)dlg).setListener(this);
        dlg.show(getSupportFragmentManager(), "KMLauncherMydocDeleteConfDialogFragment");
        SimpleLog.debugLog(TAG3, "executeMydocSettings Out End");
    }

    @Override
    public void onSettingsChanged(boolean deleteChanged, boolean managementChanged)
    {
        SimpleLog.debugLog(TAG3, "onMydocumentSettingListener In");
        // Only a change to the management setting on the local finder refreshes the lock display.
        // A change to the delete setting is read when deleting.
        if(managementChanged)
        {
            if((finderController!=null)&&(finderType==FinderType.FINDER_LOCAL))
            {
                finderController.showMyDocLock();
            }
        }
        SimpleLog.debugLog(TAG3, "onMydocumentSettingListener In");
    }

    private void executeLocalPrint()
    {
        SimpleLog.debugLog(TAG3, "executePrint In");
        // The mode must be set before the SaaS branch starts its download, because onFinished
        // picks the follow-up action from cooperationMode once the files arrive.
        cooperationMode = CooperationMode.COOP_MODE_PRINT;
        if(finderType==FinderType.FINDER_SAAS)
        {
            getSaasUriList();
        }
        else
        {
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            ArrayList<SelectedFilerData> selectedData = finderController.getSelectedItems();
            String mimeType = buildUriList(uriList, finderController.getSelectedItems());
            if(mimeType!=null)
            {
                if(checkLocalFilesExistForPrint(uriList))
                {
                    executePrintCore(uriList, mimeType, null);
                }
                SimpleLog.debugLog(TAG3, "executePrint Out End");
            }
        }
    }

    /**
     * ダウンロード完了後の印刷を実行
     */
    private void executeDownloadedPrint(ArrayList<DownloadResult> downloadResultList)
    {
        String displayName;
        SimpleLog.debugLog(TAG3, "executePrint In");
        int downloadFailed = getDownloadFailedNum(downloadResultList);
        // Printing goes ahead only when every download succeeded. If all failed, one generic error
        // is shown. If only some failed, the failures are listed, and nothing is printed in either
        // case.
        if (downloadFailed > 0)
        {
            if (downloadResultList.size() == downloadFailed)
            {
                this.showDownloadErrorDialog((Intent)null, getString(R.string.print_file_delete_error_message));
            }
            else
            {
                this.showDownloadForPrintErrorDialog(downloadResultList);
            }
            SimpleLog.debugLog(TAG3, "executePrint Out End");
            return;
        }

        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (DownloadResult entry : downloadResultList)
        {
            if (entry.error == null)
            {
                uriList.add(Uri.fromFile(new File(entry.path)));
            }
        }

        // Only reached with no URIs when the result list itself was empty, since any failure has
        // already returned.
        if (uriList.size() <= 0)
        {
            return;
        }

        String mimeType;
        if (uriList.size() == 1)
        {
            // The type comes from the first result's path, which is the only entry once all
            // downloads succeeded.
            mimeType = ResourceUtil.getMimetypeFromFileName(downloadResultList.get(0).path);
        }
        else
        {
            mimeType = "*/*";
        }
        // The display name is the first result's path, with " ..." added when there are several.
        // For example, two results give "a.pdf ...".
        if ((downloadResultList != null) && (downloadResultList.size() > 0))
        {
            displayName = downloadResultList.get(0).resultPath;
            if (downloadResultList.size() > 1)
            {
                displayName += " ...";
            }
        }
        else
        {
            displayName = null;
        }
        executePrintCore(uriList, mimeType, displayName);
        SimpleLog.debugLog(TAG3, "executePrint Out End");
    }

    /**
     * 印刷を執行、次な画面に遷移
     */
    private void executePrintCore(ArrayList<Uri> uris, String mimeType, String displayName)
    {
        SimpleLog.debugLog(TAG3, "executePrintCore In");
        // While waiting for an NFC-initiated selection, the files go to the tag's printer instead
        // of PrintActivity. The flag is cleared afterwards, so the next print uses the normal
        // screen.
        if (this.awaitingSelection)
        {
            prepareNfcRequest(nfcRequestCode);
            NfcTagLauncher.printUris(this, nfcTagData, uris, 8);
            awaitingSelection = false;
        }
        else
        {
            Intent intent = new Intent(this, PrintActivity.class);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            if (displayName != null)
            {
                intent.putExtra("display_name", displayName);
            }
            // The source tag depends on the runtime class, so subclasses of OnlineStorageActivity
            // report "OnlineStorage".
            intent.putExtra("ineoPRINT_SendFrom", (this instanceof OnlineStorageActivity)?"OnlineStorage":"MyDocument");
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
            SimpleLog.debugLog(TAG3, "executePrintCore Out End");
        }
    }

    /**
     * 削除を執行
     */
    private void deleteFiles()
    {
        // The dialog payload depends on the finder. SaaS passes the selected items, while local
        // storage passes file URIs.
        ArrayList<?> selectedData;
        SimpleLog.debugLog(TAG3, "deleteFiles In");
        if(finderType==FinderType.FINDER_SAAS)
        {
            selectedData = finderController.getSelectedItems();
        }
        else
        {
            ArrayList<Uri> uri = new ArrayList<Uri>();
            String mimeType = getUriList(uri);
            if(mimeType==null)
            {
                return;
            }
            selectedData = uri;
        }
        // The confirmation dialog appears only when the delete-confirm setting is on. Otherwise
        // the selection is deleted at once.
        if(LauncherSettingPrefs.getDocDelete(this))
        {
            showFileDeleteDialog((Object)selectedData);
        }
        else if(finderController!=null)
        {
            finderController.deleteSelectedFile();
        }
        SimpleLog.debugLog(TAG3, "deleteFiles Out End");
    }

    /**
     * 名前変更を実行
     */
    private void renameFile()
    {
        SimpleLog.debugLog(TAG3, "renameFile In");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        String mimeType = getUriList(uris);
        if(mimeType==null)
        {
            return;
        }
        // Only the first selected item is offered for renaming, whatever the size of the
        // selection.
        Uri uri = uris.get(0);
        showNameInputDialog(CreateDialogType.DIALOG_TYPE_RENAME_FILE, new CreateNameListener(this), uri);
        SimpleLog.debugLog(TAG3, "renameFile Out End");
    }

    /**
     * 共有処理を開始する。
     */
    private void executeShare()
    {
        SimpleLog.debugLog(TAG3, "executeShare In");
        this.cooperationMode = CooperationMode.COOP_MODE_SHARE;
        if (finderType == FinderType.FINDER_SAAS)
        {
            getSaasUriList();
        }
        else
        {
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            String mimeType = buildUriList(uriList, finderController.getSelectedItems());
            if (mimeType != null)
            {
                if (checkLocalFilesExistForShare(uriList))
                {
                    executeShareCore(uriList, mimeType);
                }
                SimpleLog.debugLog(TAG3, "executeShare Out End");
            }
        }
    }

    private boolean checkLocalFilesExistForShare(ArrayList<Uri> uriList)
    {
        boolean result = false;

        SimpleLog.debugLog(TAG3, "checkLocalFilesExistForShareIn");

        int numUris = 0;
        if (uriList != null)
        {
            numUris = uriList.size();
        }

        ArrayList<Uri> existingUris = filterExistingLocalFiles(uriList);
        if (existingUris.size() <= 0)
        {
            // 存在しないファイル
            ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
            dialogHelper.showErrorDialogById(this, R.string.local_file_not_exist_error_dialog_message, null);
        }
        else
        {
            // Returns false here as well. The caller must not share, because the confirm dialog
            // carries only the files that still exist and continues the share on its own. For
            // example, with 3 selected and 2 present, the dialog gets those 2.
            if (numUris > existingUris.size())
            {
                // ファイルが一つ以上存在しないが存在した
                showConfirmContinueShareDialog((Object) existingUris);
            }
            else
            {
                // ファイルが存在
                result = true;
            }
        }

        SimpleLog.debugLog(TAG3, "checkLocalFilesExistForShareOut End");
        return result;
    }

    private boolean checkLocalFilesExistForPrint(ArrayList<Uri> uriList)
    {
        boolean result = false;

        SimpleLog.debugLog(TAG3, "checkLocalFilesExistForShareIn");

        int numUris = 0;
        if (uriList != null)
        {
            numUris = uriList.size();
        }

        ArrayList<Uri> existingUris = filterExistingLocalFiles(uriList);
        if (existingUris.size() <= 0)
        {
            // 存在しないファイル
            ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
            dialogHelper.showErrorDialogById(this, R.string.local_file_not_exist_error_dialog_message, null);
        }
        else
        {
            // Same rule as for sharing. True only when every selected file still exists. A partial
            // set is handed to the confirm dialog, and the caller does nothing.
            if (numUris > existingUris.size())
            {
                // ファイルが一つ以上存在しないが存在した
                showConfirmContinuePrintDialog((Object) existingUris);
            }
            else
            {
                // ファイルが存在
                result = true;
            }
        }

        SimpleLog.debugLog(TAG3, "checkLocalFilesExistForShareOut End");
        return result;
    }

    /**
     * A null list gives an empty result. URIs without a path, and paths that do not exist on disk,
     * are left out. Order is kept.
     */
    private ArrayList<Uri> filterExistingLocalFiles(ArrayList<Uri> uriList)
    {
        SimpleLog.debugLog(TAG3, "checkLocalFilesExistIn");
        ArrayList<Uri> foundUriList = new ArrayList<Uri>();
        if (uriList != null)
        {
            for (Uri u : uriList)
            {
                String path = u.getPath();
                if (path != null)
                {
                    File f = new File(path);
                    if (f != null)
                    {
                        if (f.exists())
                        {
                            foundUriList.add(u);
                        }
                    }
                }
            }
        }
        SimpleLog.debugLog(TAG3, "checkLocalFilesExistOut End");
        return foundUriList;
    }

    private void executeShareCore(ArrayList<Uri> uriList, String mimeType)
    {
        SimpleLog.debugLog(TAG3, "executeShareCore In");
        // This guard stops a second launch while an external app is already open. The flag is set
        // before startActivity, so repeated taps during the launch are ignored.
        if (allowBackWhenBusy == false)
        {
            Intent intent = new Intent();
            // Precondition: uriList is not empty. The callers only get here after the existence
            // check has confirmed at least one file, and get(0) below relies on that.
            if (uriList.size() > 1)
            {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType(mimeType);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            }
            else
            {
                intent.setAction(Intent.ACTION_SEND);
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            }
            try
            {
                allowBackWhenBusy = true;
                intent.putExtra("ineoPRINT_SendFrom", "MyDocument");
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
                dialogHelper.showErrorDialogById(this, R.string.scan_no_app_available_share_dialog_message, null);
            }
        }
        SimpleLog.debugLog(TAG3, "executeShareCore Out End");
    }

    /**
     * 選択中のUriリストを取得する。
     */
    private String getUriList(ArrayList<Uri> uriList)
    {
        SimpleLog.debugLog(TAG3, "getUriList In");
        // Returns null when there is no controller or no selection, before any URI is built.
        if(finderController!=null)
        {
            ArrayList<SelectedFilerData> selectedFiles = finderController.getSelectedItems();
            if (selectedFiles != null && selectedFiles.size() > 0)
            {
                String mimeType = buildUriList(uriList, selectedFiles);
                SimpleLog.debugLog(TAG3, "getUriList Out End");
                return mimeType;
            }
        }
        return null;
    }

    private String buildUriList(ArrayList<Uri> uriList, ArrayList<SelectedFilerData> selectedFiles)
    {
        SimpleLog.debugLog(TAG3, "getUriList In");
        // Items whose description throws are skipped. The URI list can therefore be shorter than
        // the selection, and it stays empty when nothing resolves.
        if (selectedFiles != null && selectedFiles.size() > 0)
        {
            for (SelectedFilerData selected : selectedFiles)
            {
                try
                {
                    String path = (selected.item).getDescription();
                    File f = new File(path);
                    Uri uri = Uri.fromFile(f);
                    uriList.add(uri);
                }
                catch (KMAppException e)
                {
                    e.printStackTrace();
                }
            }
        }
        String mimeType = getMimeType(uriList);
        SimpleLog.debugLog(TAG3, "getUriList Out End");
        return mimeType;
    }

    final String getMimeType(ArrayList<Uri> uriList)
    {
        SimpleLog.debugLog(TAG3, "getMimeType In");
        String mimeType = null;
        if (uriList != null)
        {
            if (uriList.size() == 1)
            {
                mimeType = ResourceUtil.getMimetypeFromFileName(uriList.get(0).getPath());
                if (mimeType == null)
                {
                    mimeType = "*/*";
                }
            }
            else if (uriList.size() > 1)
            {
                mimeType = "*/*";
            }
        }
        SimpleLog.debugLog(TAG3, "getMimeType Out End");
        return mimeType;
    }

    final void getSaasUriList()
    {
        SimpleLog.debugLog(TAG3, "getSaasUriList In");
        if (finderController != null)
        {
            ArrayList<SelectedFilerData> selectedFiles = finderController.getSelectedItems();
            if ((selectedFiles != null) && (selectedFiles.size() > 0))
            {
                // Another request is still pending, so this one is dropped silently. There is no
                // error dialog and the user must retry.
                if ((finderController!=null)&&(!finderController.canMakeAsyncRequest()))
                {
                    SimpleLog.debugLog(TAG3, "waiting for other request result");
                    SimpleLog.debugLog(TAG3, "getSaasUriList Out End");
                    return;
                }

                // Each download call gets its own timestamped folder. Files with the same name
                // from different calls therefore do not overwrite each other.
                String saasFolder = StorageFolders.getInstance().getTimestampedSaasFolder();
                long approxSize = 0;
                if (finderType == FinderType.FINDER_SAAS)
                {
                    // The downloader is created once and reused for later requests. Each entry is
                    // an inner instance bound to that downloader.
                    if (downloadTask == null)
                    {
                        downloadTask = new FileDownloader();
                    }
                    ArrayList<FileDownloader.DownloadEntry> list = new ArrayList<FileDownloader.DownloadEntry>();
                    String filepath;

                    for (SelectedFilerData selected : selectedFiles)
                    {
                        try
                        {
                            approxSize += ( ((DownloadableFile)selected.item).getSize2() );
                            filepath = saasFolder + File.separator + selected.item.getName2();
                            list.add(downloadTask.new DownloadEntry(filepath, ((DownloadableFile) selected.item)));
                        }
                        catch (KMAppException e1)
                        {
                            e1.printStackTrace();
                        }
                    }

                    // 空き容量を確認
                    long PADDING = (1024 * 1024); // 空き容量対策の余白分
                    // The download is refused unless the selected sizes plus a 1 MiB margin fit
                    // into free storage. For example, two 3 MiB files need more than 7 MiB
                    // (7340032 bytes) available. Items whose size could not be read add nothing to
                    // the sum.
                    if ((approxSize + PADDING) > StorageFolders.getInstance().getAvailableStorageBytes())
                    {
                        // 空き容量が不足しているエラーを表示して終了
                        ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
                        dialogHelper.showErrorDialogById(this, R.string.error_msg_sdcard_no_capacity, null);
                        return;
                    }

                    // The busy flag set here is cleared only in onFinished. The progress dialog is
                    // shown before the queue starts so that cancelling is possible while
                    // downloading.
                    showProgressDialog(CreateDialogType.DIALOG_TYPE_PROGRESS_DOWNLOAD, new ReloadOnCancelListener(this), null);
                    if(finderController!=null)
                    {
                        finderController.setCurrentAsyncRequestBusy(true);
                    }
                    downloadTask.downloadQueue(this, list);
                }
                SimpleLog.debugLog(TAG3, "getSaasUriList Out End");
            }
        }
    }

    public void saveScanData(ArrayList<DownloadResult> result)
    {
        String errorMessage = createDownloadErrorMessage(result);
        // An error opens the save-error dialog with the calling intent. Only a clean result shows
        // the toast and ends with the save result.
        if (errorMessage != null)
        {
            showIntentSaveErrorDialog(getIntent(), errorMessage);
        }
        else
        {
            ToastHelper.showToastById(this, R.string.scan_scandata_saved);
            finishWithSaveResult(getIntent());
        }
    }

    /**
     * ダウンロードが完了
     */
    @Override
    public void onFinished(ArrayList<DownloadResult> results)
    {
        SimpleLog.debugLog(TAG3, "onDownloadComplete In");

        dismissProgressDialog();
        if(finderController!=null)
        {
            finderController.setCurrentAsyncRequestBusy(false);
        }

        // Print is checked in its own if rather than joined to the else-if chain below. Only one
        // mode is active at a time, so at most one branch runs. The progress dialog is closed and
        // the busy flag cleared first, so that any error dialog or new request started by these
        // branches is not blocked.
        if (cooperationMode == CooperationMode.COOP_MODE_PRINT)
        {
            executeDownloadedPrint(results);
        }

        if (cooperationMode == CooperationMode.COOP_MODE_INTENT_APP)
        {
            handleIntentFiles(results);
        }
        else if (cooperationMode == CooperationMode.COOP_MODE_FILE_SAVE)
        {
            saveScanData(results);
        }

        SimpleLog.debugLog(TAG3, "onDownloadComplete Out End");
    }

    private int getDownloadFailedNum(ArrayList<DownloadResult> results)
    {
        SimpleLog.debugLog(TAG3, "getDownloadFailedNum In");
        // A null result list counts as zero failures.
        int failedNum = 0;
        if (results != null)
        {
            for (DownloadResult result : results)
            {
                if (result.error != null)
                {
                    failedNum++;
                }
            }
        }
        SimpleLog.debugLog(TAG3, "getDownloadFailedNum Out End");
        return failedNum;
    }

    @Override
    public void onSharePointTokenExpired(FileDownloader.DownloadEntry entry)
    {
        SimpleLog.debugLog(TAG3, "onSharePointTokenExpired In");
        ArrayList<SelectedFilerData> selectedItems = finderController.getSelectedItems();
        AccountDataInfo account = null;

        if (selectedItems != null)
        {
            // The account is found by matching the expired entry's item against the current
            // selection. If the selection has changed and nothing matches, no authentication
            // screen is shown.
            for (SelectedFilerData selected : selectedItems)
            {
                if (selected.item.equals(entry.item))
                {
                    account = selected.account;
                    break;
                }
            }
        }

        // show authentication activity
        if (account != null)
        {
            SharePointStorage.startRemoteAuthActivity(this, account.getId(), 2);
        }

        SimpleLog.debugLog(TAG3, "onSharePointTokenExpired Out End");
    }

    /**
     * Returns true even when the guard blocks a launch. False only means starting the viewer threw
     * an exception.
     */
    public boolean startPreview(String filePath, String mimeType)
    {
        SimpleLog.debugLog(TAG3, "startPreview In");
        boolean result = true;

        // Uses the same busy flag as sharing, so a preview and a share cannot be launched
        // together.
        if (allowBackWhenBusy == false)
        {
            try
            {
                allowBackWhenBusy = true;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.putExtra("ineoPRINT_SendFrom", "MyDocument");
                intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
                startActivityForResult(intent, 1);
            }
            catch (Exception e)
            {
                return false;
            }
        }
        SimpleLog.debugLog(TAG3, "startPreview Out End");
        return result;
    }
}
