package eu.sellalin.ineoprint.ui.mydocument;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.CallbackEvent;
import eu.sellalin.ineoprint.ui.common.ConfirmDialog;
import eu.sellalin.ineoprint.ui.common.FilerEncryptManager;
import eu.sellalin.ineoprint.ui.common.NfcStartConfDialogFragment;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileDialogFragment;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileEvent;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationInfoDbHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherMydocumentSettingDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorage;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MyDocumentActivity extends PSMFragmentActivity
        implements DialogInterface.OnDismissListener,
                   PSMCallback,
                   FilerEncryptManager.OperationListener,
                   KMLauncherMydocumentSettingDialogFragment.SettingsChangeListener,
                   MyDocumentLockPasswordDialogFragment.ResultListener,
                   MyDocumentSortDialogFragment.SortChangeListener,
                   AccountManager.AccountDbChangedListener,
                   FileDownloader.DownloadListener2,
                   StorageUploader.UploadListener {

    static final String TAG3 = MyDocumentActivity.class.getName();
    public static final int FUNCTION_FOLDER_SELECT_ORDINAL;

    public Menu optionsMenu;

    private int pendingActionId = 0;
    protected CreateDialogType dialogType = null;
    protected int dialogId = 0;
    protected Object dialogData = null;

    MyDocumentUploader copyHelper = null;

    protected Intent pendingIntent2 = null;
    String fileName = null;
    boolean pendingFlag = false;
    private String currentTitle = null;
    private RegisterFileDialogFragment registerFileDialog = null;
    private UploadParcel uploadParcel = null;
    private boolean awaitingSelection = false;
    private NfcTagAnalyzeData nfcTagData = null;
    private int nfcRequestCode = 0;

    /**
     * Puts the activity in intent-app mode and shows the integration app selector. The selector is
     * shown only when handleAutoSelection(true) returns true.
     */
    private void onItemPaused(IntegrationAppInfo intentAppInfo) {
        SimpleLog.debugLog(TAG3, "executeIntentApp In");

        cooperationMode = CooperationMode.COOP_MODE_INTENT_APP;
        // For SaaS storage the files still have to be downloaded, so pendingIntent2 is cleared
        // here and set again by the selection listener. Local and SMB selections are handed over
        // directly as file paths.
        if (finderType == FinderController.FinderType.FINDER_SAAS) {
            pendingIntent2 = null;
            Intent tempIntent = new Intent(Intent.ACTION_VIEW);
            IntegrationSelectorDialogFragment dialogFragment = IntegrationSelectorDialogFragment.newInstance(
                    getSafeContext(), intentAppInfo, tempIntent
            );
            dialogFragment.setSelectionListener(new IntegrationAppSelectedListener(this));
            if (dialogFragment.handleAutoSelection(true)) {
                dialogFragment.show(getSupportFragmentManager(), "register_file_name_dialog_title");
            }
        } else {
            ArrayList<Uri> arrayList = new ArrayList<Uri>();
            finderController.getSelectedItems();
            if (buildUriList(arrayList, finderController.getSelectedItems()) != null) {
                // Nothing is offered unless every selected local file is still present. The path
                // list keeps the order of the selected URIs.
                if (checkLocalFilesExistForPrint(arrayList)) {
                    ArrayList<String> cooperationFilePathList = new ArrayList<String>();
                    Iterator<Uri> it = arrayList.iterator();
                    while (it.hasNext()) {
                        Uri uri = it.next();
                        String path = Util.getPathFromUri(this, uri);
                        cooperationFilePathList.add(path);
                    }
                    Intent tempIntent = new Intent(Intent.ACTION_VIEW);
                    IntegrationSelectorDialogFragment dialogFragment = IntegrationSelectorDialogFragment.newInstance(
                            getSafeContext(), intentAppInfo, tempIntent
                    );
                    dialogFragment.setSelectionListener(new IntegrationSendListener(this, cooperationFilePathList));
                    if (dialogFragment.handleAutoSelection(true)) {
                        dialogFragment.show(getSupportFragmentManager(), "register_file_name_dialog_title");
                    }
                }
                SimpleLog.debugLog(TAG3, "executeIntentApp Out End");
            }
        }
    }

    /**
     * Hands successfully downloaded files to the pending intent app. If some downloads fail, the
     * per-file error dialog is shown. If all fail, only the general download error is shown. For
     * example, 1 failed of 3 shows the per-file dialog, and 3 failed of 3 shows the general one.
     */
    final void handleIntentFiles(ArrayList<FileDownloader.DownloadResult> downloadResultList) {
        SimpleLog.debugLog(TAG3, "executeIntentApp In");

        int errorCount = getDownloadFailedNum(downloadResultList);
        if (errorCount > 0) {
            if (downloadResultList.size() != errorCount) {
                showDownloadForIntentAppErrorDialog(downloadResultList);
                return;
            }
            String errorMessage = getString(R.string.print_file_delete_error_message);
            showDownloadErrorDialog(null, errorMessage);
        } else {
            ArrayList<Uri> arrayList = new ArrayList<Uri>();
            Iterator<FileDownloader.DownloadResult> it = downloadResultList.iterator();
            while (it.hasNext()) {
                FileDownloader.DownloadResult result = it.next();
                if (result.error == null) {
                    String filePath = result.filePath;
                    Uri uri = Uri.fromFile(new File(filePath));
                    arrayList.add(uri);
                }
            }
            // Reached only when no result reported an error, so the list is empty only if the
            // result list itself was empty.
            if (arrayList.size() <= 0) {
                return;
            }

            if (arrayList.size() == 1) {
                FileDownloader.DownloadResult singleResult = downloadResultList.get(0);
                String filePath = singleResult.filePath;
                ResourceUtil.getMimetypeFromFileName(filePath);
            }

            ArrayList<String> cooperationFilePathList = new ArrayList<String>();
            Iterator<Uri> it2 = arrayList.iterator();
            while (it2.hasNext()) {
                Uri uri = it2.next();
                String path = Util.getPathFromUri(this, uri);
                cooperationFilePathList.add(path);
            }

            // The app is launched only if a selection listener stored pendingIntent2 beforehand.
            // Otherwise the downloaded paths are dropped.
            if (pendingIntent2 != null) {
                startIntentSaveActivity(pendingIntent2, cooperationFilePathList, true);
            }
        }

        SimpleLog.debugLog(TAG3, "executeIntentApp Out End");
    }

    /**
     * The dialog state (type, id, data) must be set before showDialog, because the dialog is built
     * from these fields.
     */
    protected void showDownloadForIntentAppErrorDialog(ArrayList<FileDownloader.DownloadResult> downloadResultList) {
        SimpleLog.debugLog(TAG3, "showDownloadForPrintErrorDialog In");

        dialogData = downloadResultList;
        dialogType = CreateDialogType.DIALOG_TYPE_DOWNLOAD_FOR_INTENT_APP_ERROR;
        dialogId = 120;
        // showDialog reuses a dialog already created for the same id. Removing it first makes the
        // dialog rebuild with the current dialogData.
        removeDialog(dialogId);
        showDialog(dialogId);

        SimpleLog.debugLog(TAG3, "showDownloadForPrintErrorDialog Out");
    }

    /**
     * The lock password is asked for only when document lock is on and the destination decodes as
     * type 1. Every other destination saves at once.
     */
    public void handleSaveIntent(Intent intent) {
        cooperationMode = CooperationMode.COOP_MODE_FILE_SAVE;
        int fileType = ScanFileUtils.decodeType(currentTitle);
        if (LauncherSettingPrefs.getDocLockVer210(this) && fileType == 1) {
            showLockPasswordDialog(new DialogResultRouter(this));
        } else {
            startIntentSave(intent);
        }
    }

    private void resetSaveState() {
        cooperationMode = CooperationMode.COOP_MODE_NONE;
        fileName = null;
        pendingFlag = false;
        currentTitle = null;
        registerFileDialog = null;
        uploadParcel = null;
    }

    /**
     * Only a REQUEST_SAVE_FILE caller gets RESULT_OK and closes the activity. Any other intent
     * leaves the save state and activity untouched.
     */
    private void finishWithSaveResult(Intent intent) {
        if (!"eu.sellalin.ineoprint.action.REQUEST_SAVE_FILE".equals(intent.getAction())) {
            return;
        }
        resetSaveState();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Saves the files named by a REQUEST_SAVE_FILE intent into the destination held in
     * currentTitle. A type-1 destination is filled by download and any other by upload. Any
     * exception ends in the "not a file" error dialog.
     */
    private void startIntentSave(Intent intent) {
        // While another async request is running, the call returns without feedback, so the caller
        // must retry later. A null finderController does not block here.
        if (finderController != null && !finderController.canMakeAsyncRequest()) {
            SimpleLog.debugLog(TAG3, "intentSaveAaction. waiting for other request result.");
            return;
        }

        ArrayList<String> uris = extractIntentUris(intent);
        try {
            // A null list means the intent had the wrong action or no "content" extra.
            if (uris == null) {
                showIntentSaveNotFileErrorDialog();
                return;
            }

            LocalStorage localStorage = new LocalStorage();
            int noFilePathCount = 0;
            ArrayList<DownloadItem> itemArrayList = new ArrayList<DownloadItem>();
            Iterator<String> it = uris.iterator();
            while (it.hasNext()) {
                String uri = it.next();
                LocalStorageFile fileInfo = (LocalStorageFile) localStorage.getDataFromParam(uri, (Handler) null);
                // A URI that local storage cannot resolve is still queued, with size 0 and its
                // bare name, and is counted. A user-entered fileName is applied only to resolved
                // entries.
                if (fileInfo == null) {
                    File localFile = new File(uri);
                    fileInfo = new LocalStorageFile(null);
                    fileInfo.setDisplayName(localFile.getName());
                    fileInfo.setPath(localFile.getPath());
                    fileInfo.setFileName(localFile.getName());
                    fileInfo.setSize(0L);
                    noFilePathCount++;
                } else if (!TextUtils.isEmpty(fileName)) {
                    fileInfo.setFileName(fileName);
                }
                itemArrayList.add(fileInfo);
            }
            // The save is refused only when no URI resolved. For example, 1 unresolved of 3 still
            // proceeds with all 3 items, and an empty "content" extra gives 0 == 0, which is
            // refused.
            if (itemArrayList.size() == noFilePathCount) {
                showIntentSaveNotFileErrorDialog();
                return;
            }

            if (ScanFileUtils.decodeType(currentTitle) == 1) {
                downloadTask = new FileDownloader();
                showProgressDialog(CreateDialogType.DIALOG_TYPE_PROGRESS_INTENT_SAVE, new ReloadOnConfirmListener(this), null);
                // The second element of the split title is the destination folder. A separator is
                // appended so files go inside that folder.
                String[] parsed = AppUtility.splitLengthPrefixed(currentTitle);
                String folderPath = parsed[1] + File.separator;
                downloadTask.download(itemArrayList, folderPath, this);
                // Marks the controller busy, so further startIntentSave calls return early until
                // the flag is cleared.
                finderController.setCurrentAsyncRequestBusy(true);
            } else {
                copyHelper = new MyDocumentUploader(this, new Handler(), itemArrayList);
                // The upload target is decoded from currentTitle only once per save.
                // resetSaveState clears it for the next request.
                if (uploadParcel == null) {
                    uploadParcel = ScanFileUtils.decodeUploadParcel(currentTitle);
                }
                executeUpload(uploadParcel);
            }
        } catch (Exception e) {
            showIntentSaveNotFileErrorDialog();
        }
    }

    /**
     * Returns null for a null intent, a different action, or a missing "content" extra. An empty
     * extra gives an empty list, not null.
     */
    private final ArrayList<String> extractIntentUris(Intent intent) {
        ArrayList<String> uriList = null;
        if (intent != null && "eu.sellalin.ineoprint.action.REQUEST_SAVE_FILE".equals(intent.getAction())) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra("content");
            if (uris != null) {
                uriList = new ArrayList<String>();
                for (int i = 0; i < uris.size(); i++) {
                    String p = Util.getPathFromUri(this, uris.get(i));
                    uriList.add(p);
                }
            }
        }
        return uriList;
    }

    protected void showIntentSaveErrorDialog(Intent intent, String messageText) {
        SimpleLog.debugLog(TAG3, "showIntentSaveErrorDialog In");

        dialogData = intent;
        dialogMessage = messageText;
        dialogType = CreateDialogType.DIALOG_TYPE_INTENT_SAVE_ERROR;
        dialogId = 121;
        removeDialog(dialogId);
        showDialog(dialogId);

        SimpleLog.debugLog(TAG3, "showIntentSaveErrorDialog Out");
    }

    protected void showIntentSaveNotFileErrorDialog() {
        SimpleLog.debugLog(TAG3, "showIntentSaveNo\uff54FileErrorDialog In");

        dialogData = getIntent();
        dialogType = CreateDialogType.DIALOG_TYPE_INTENT_SAVE_NOTFILEERROR;
        dialogId = 122;
        removeDialog(dialogId);
        showDialog(dialogId);

        SimpleLog.debugLog(TAG3, "showIntentSaveNo\uff54FileErrorDialog Out");
    }

    protected void showLockPasswordDialog(StepListener stepListener) {
        MyDocumentLockPasswordDialogFragment dialogFragment = MyDocumentLockPasswordDialogFragment.newInstance(
                6, null, new LockPasswordResultListener(this, stepListener)
        );
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getName());
    }

    /**
     * Selection 1 routes to the intent-app flow, and any other selection routes to the save flow.
     * A null result list means nothing has been downloaded yet, so the flow starts from the
     * beginning.
     */
    private void handleSelectedFiles(ArrayList<FileDownloader.DownloadResult> downloadResultList) {
        IntegrationInfoDbHelper intInfoDbHelper = IntegrationInfoDbHelper.getInstance(this);
        if (intInfoDbHelper.getSelection() == 1) {
            if (downloadResultList == null) {
                onItemPaused(null);
            } else {
                handleIntentFiles(downloadResultList);
            }
        } else {
            if (downloadResultList == null) {
                startSaveFlow2();
            } else {
                showDownloadForIntentAppErrorDialog2(downloadResultList);
            }
        }
    }

    // --- NFC リーダ用処理 ---
    @Override
    protected void onTagRead(NfcTagAnalyzeData nfcData, Tag tag) {
        // Each new tag resets nfcRequestCode to 0. The tag data is kept only if the start dialog
        // actually opened, so a later mode choice can use it.
        if (!isNfcOperationAllowed() || isTagReadBlocked()) {
            return;
        }
        nfcRequestCode = 0;
        if (finderController.getSelectedItems().size() > 0) {
            handleNfcPrint(nfcData);
        } else if (showNfcStartDialog(1)) {
            nfcTagData = nfcData;
        }
    }

    @Override
    protected void onTagStatus(NfcTagAnalyzeData data) {
        if (isNfcOperationAllowed()) {
            if (finderController.getSelectedItems().size() > 0) {
                handleNfcPrint(data);
            } else {
                showErrorDialog(R.string.ec_nfc_print_not_select_message);
            }
        }
    }

    /**
     * A single folder in the selection blocks NFC printing. Items whose folder check throws are
     * skipped, not treated as folders. The folder check runs before the decrypt-menu check.
     */
    private void handleNfcPrint(NfcTagAnalyzeData nfcData) {
        boolean isFolderSelected = false;
        ArrayList<SelectedFilerData> selectedItems = finderController.getSelectedItems();
        if (selectedItems != null) {
            Iterator<SelectedFilerData> it = selectedItems.iterator();
            while (it.hasNext()) {
                SelectedFilerData item = it.next();
                try {
                    if (item.storageData.isFolder()) {
                        isFolderSelected = true;
                        break;
                    }
                } catch (KMAppException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isFolderSelected) {
            showErrorDialog(R.string.ec_nfc_print_not_support_folder_message);
        } else if (finderController == null || isDecryptMenuSelectable()) {
            showErrorDialog(R.string.ec_nfc_print_not_support_message);
        } else if (showNfcStartDialog(0)) {
            nfcTagData = nfcData;
        }
    }

    /**
     * Picks the scan destination from the current finder. SaaS with a selected folder scans to
     * that folder. Local and SMB use an empty path (mode 0) when document lock is on, and
     * otherwise the selected folder's path (mode 1). Everything else, including a missing folder
     * or a failed path lookup, falls back to a plain scan.
     */
    @Override
    protected void onTagError(NfcTagAnalyzeData data) {
        setEasyConnectMode(nfcRequestCode);
        if (finderType != FinderController.FinderType.FINDER_LOCAL && finderType != FinderController.FinderType.FINDER_SMB) {
            if (finderType == FinderController.FinderType.FINDER_SAAS) {
                Folder folder = finderController.getSelectedFolder();
                if (folder != null) {
                    NfcTagLauncher.startScanToSaas(
                            this, data, 2, new UploadParcel(finderController.getCurrentAccount(), folder), 10
                    );
                    return;
                }
            }
        } else {
            String folderPath = new String();
            Folder folder = finderController.getSelectedFolder();
            if (LauncherSettingPrefs.getDocLockVer210(this)) {
                NfcTagLauncher.startScanToFolder(this, data, 0, folderPath, 10);
                return;
            }
            if (folder != null) {
                try {
                    NfcTagLauncher.startScanToFolder(this, data, 1, folder.getPath(), 10);
                    return;
                } catch (KMAppException e) {
                    e.printStackTrace();
                }
            }
        }
        NfcTagLauncher.startScan(this, data);
    }

    @Override
    protected void onTagAdditional(NfcTagAnalyzeData data) {
        if (isNfcOperationAllowed()) {
            NfcTagLauncher.openSelectMfp(this, data);
        }
    }

    /**
     * Save state is cleared first, so a previous request cannot leak its name or destination. A
     * "folder" extra skips the register dialog and saves straight into that folder.
     */
    public void requestSaveFile(Intent intent) {
        resetSaveState();
        String folder = intent.getStringExtra("folder");
        if (folder == null) {
            ArrayList<String> uriList = extractIntentUris(intent);
            if (uriList != null && uriList.size() != 0) {
                // The name is prefilled, and pendingFlag set, only for exactly one URI. For
                // example, two URIs leave fileName null and pendingFlag false.
                if (uriList.size() == 1) {
                    pendingFlag = true;
                    fileName = uriList.get(0);
                    if (fileName != null) {
                        fileName = new File(fileName).getName();
                    } else {
                        fileName = "";
                    }
                }
                String defaultFolder = LauncherSettingPrefs.getDefaultSaveFolder(this);
                showRegisterFileDialog(fileName, defaultFolder, pendingFlag);
            } else {
                showIntentSaveNotFileErrorDialog();
            }
        } else {
            currentTitle = folder;
            handleSaveIntent(getIntent());
        }
    }

    private void showRegisterFileDialog(String name, String folder, boolean singleFile) {
        registerFileDialog = RegisterFileDialogFragment.newInstance(-1, name, folder, singleFile);
        registerFileDialog.show(getSupportFragmentManager(), "save_file_name_dialog_title");
    }

    /**
     * Returns true for events 3001 and 3002. Returns false for a null event or any other id.
     */
    @Override
    public boolean onCallback(CallbackEvent event) {
        boolean handled = true;
        if (event != null) {
            switch (event.getId()) {
                case 3001: {
                    RegisterFileEvent registerEvent = (RegisterFileEvent) event;
                    String defaultName = registerEvent.defaultFileName;
                    // In single-file mode, leaving the name unchanged (or empty when there was no
                    // default) asks for confirmation before saving under the original name.
                    if (pendingFlag && (defaultName == null && "".equals(registerEvent.fileName)
                            || defaultName != null && defaultName.equals(registerEvent.fileName))) {
                        String folder = registerEvent.saveFolder;
                        new ConfirmDialog().show(this, R.string.scan_no_save_file_name_message,
                                new SaveFileNameConfirmListener(this, folder));
                        return handled;
                    }
                    currentTitle = registerEvent.saveFolder;
                    fileName = registerEvent.fileName;
                    handleSaveIntent(getIntent());
                    return handled;
                }
                case 3002:
                    finishWithSaveResult(getIntent());
                    return handled;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * NFC is allowed only while selecting files and while no NFC start dialog is open. It is
     * denied at the root of a type-1 SaaS service when nothing is selected. A failure reading the
     * folder counts as allowed.
     */
    @Override
    protected boolean isNfcOperationAllowed() {
        boolean allowed = false;
        if ((functionType == FunctionType.FUNCTION_FILE_SELECT || functionType == FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT)
                && !NfcStartConfDialogFragment.isShowing(getSupportFragmentManager())) {
            if (finderController.getSelectedItems().size() == 0 && finderType == FinderController.FinderType.FINDER_SAAS) {
                Folder folder = finderController.getSelectedFolder();
                if (folder != null) {
                    try {
                        String serviceName = folder.getServiceName();
                        if (!TextUtils.isEmpty(serviceName) && serviceName.equals(ResourceUtil.getServiceName(1))
                                && folder.getParentFolder() == null) {
                            return allowed;
                        }
                    } catch (KMAppException e) {
                        e.printStackTrace();
                    }
                }
            }
            allowed = true;
        }
        return allowed;
    }

    /**
     * A "which" of 1 or 2 is kept in nfcRequestCode for setEasyConnectMode in onTagError. Mode 0
     * waits for a selection and mode 1 scans using the stored tag data. The inner switch always
     * returns, so case 2 never falls into default.
     */
    @Override
    public void onModeSelected(int which, int mode) {
        switch (which) {
            case 0:
                awaitingSelection = false;
                break;
            case 1:
            case 2:
                nfcRequestCode = which;
                switch (mode) {
                    case 0:
                        awaitingSelection = true;
                        startSaveFlow2();
                        return;
                    case 1:
                        onTagError(nfcTagData);
                        return;
                    default:
                        Logger.logInfo(TAG3, "result mode is other mode");
                        return;
                }
            default:
                Logger.logInfo(TAG3, "result which is other which");
                break;
        }
    }

    /**
     * Returns true as soon as one item is a folder. Items whose check throws count as non-folders,
     * and an empty list gives false.
     */
    final boolean containsFolder(ArrayList<SelectedFilerData> selectedItems) {
        boolean isFolder = false;
        for (SelectedFilerData item : selectedItems) {
            isFolder = false;
            try {
                isFolder = item.storageData.isFolder();
                if (!isFolder) {
                    continue;
                }
            } catch (KMAppException e) {
                continue;
            }
            break;
        }
        return isFolder;
    }

    /**
     * A null app info, a launch type other than 1, or skip set all give false.
     */
    private boolean shouldLaunchIntegration(boolean skip, IntegrationAppInfo intentAppInfo) {
        return intentAppInfo != null && intentAppInfo.getLaunchType() == 1 && !skip;
    }

    /**
     * Replaces the last extension with ".jpg" in folderPath. "/a/report.pdf" with "/out" gives
     * "/out/report.jpg". "a.tar.gz" gives "/out/a.tar.jpg", ".hidden" gives "/out/.jpg", and a
     * name without a dot just gets ".jpg" appended. Either argument null gives null.
     */
    final String buildJpgPath(String filePath, String folderPath) {
        String jpgPath;
        if (filePath != null && folderPath != null) {
            String name = new File(filePath).getName();
            int lastIndexOf = name.lastIndexOf('.');
            if (lastIndexOf != -1) {
                if (lastIndexOf == 0) {
                    name = "";
                } else {
                    name = name.substring(0, lastIndexOf);
                }
            }
            jpgPath = folderPath + "/" + name + ".jpg";
        } else {
            jpgPath = null;
        }
        return jpgPath;
    }

    /**
     * Returns null when StorageFolders has no instance, so callers must check the result.
     */
    private String getTempFolderPath(boolean primary) {
        StorageFolders storageFolders = StorageFolders.getInstance();
        String path;
        if (storageFolders == null) {
            Logger.logInfo(TAG3, "can not get tempFolder Path!!");
            path = null;
        } else {
            path = primary ? storageFolders.getPrimaryTempFolder() : storageFolders.getSecondaryTempFolder();
        }
        return path;
    }

    /**
     * Launches only with a non-null intent and at least one path. Otherwise the request is only
     * logged.
     */
    private void startIntentSaveActivity(Intent intent, ArrayList<String> filePathList, boolean flag) {
        if (intent != null && filePathList != null && filePathList.size() != 0) {
            Boolean flagValue = flag;
            new IntentAppLaunchTask(this).activate(filePathList, intent, flagValue);
        } else {
            Logger.logInfo(TAG3, "intent is null or file is none!!");
        }
    }

    public interface DialogCallback {
        void onDialogConfirmWithText(String value, Object context, CreateDialogType type);
        void onDialogConfirm(Object context, CreateDialogType type);
        void onDialogCancel(Object context, CreateDialogType type);
        void onDialogDismissed(Object context, CreateDialogType type);
    }

    public enum CreateDialogType {
        DIALOG_TYPE_ITEM_DELETE,
        DIALOG_TYPE_FOLDER_TREE_DELETE,
        DIALOG_TYPE_CREATE_FOLDER,
        DIALOG_TYPE_RENAME_FOLDER,
        DIALOG_TYPE_RENAME_FILE,
        DIALOG_TYPE_WIFI_ERROR,
        DIALOG_TYPE_DOWNLOAD_FOR_PRINT_ERROR,
        DIALOG_TYPE_SCAN_FILE_DELETE,
        DIALOG_TYPE_CONFIRM_CONTINUE_SHARE,
        DIALOG_TYPE_CONFIRM_CONTINUE_PRINT,
        DIALOG_TYPE_DOWNLOAD_ERROR,
        DIALOG_TYPE_MOVE_ERROR,
        DIALOG_TYPE_MOVE_EQUALERROR,
        DIALOG_TYPE_MOVE_ALREADYERROR,
        DIALOG_TYPE_MOVE_SUBDIRERROR,
        DIALOG_TYPE_UPLOAD_ERROR,
        DIALOG_TYPE_EDIT_EVERNOTE_NAME,
        DIALOG_TYPE_EDIT_EVERNOTE_NAME_ERROR,
        DIALOG_TYPE_FOLDER_UPLOAD_ERROR,
        DIALOG_TYPE_COPY_ERROR,
        DIALOG_TYPE_COPY_EQUALERROR,
        DIALOG_TYPE_COPY_ALREADYERROR,
        DIALOG_TYPE_COPY_DISKSPACEERROR,
        DIALOG_TYPE_COPY_SUBDIRERROR,
        DIALOG_TYPE_PROGRESS_UPDATE_LIST,
        DIALOG_TYPE_PROGRESS_DOWNLOAD,
        DIALOG_TYPE_PROGRESS_DELETE,
        DIALOG_TYPE_PROGRESS_SEARCH,
        DIALOG_TYPE_PROGRESS_CANCEL_UPDATE_LIST,
        DIALOG_TYPE_PROGRESS_CANCEL_DOWNLOAD,
        DIALOG_TYPE_PROGRESS_CANCEL_DELETE,
        DIALOG_TYPE_PROGRESS_CANCEL_SEARCH,
        DIALOG_TYPE_PROGRESS_MOVE,
        DIALOG_TYPE_PROGRESS_UPLOAD,
        DIALOG_TYPE_PROGRESS_CANCEL_UPLOAD,
        DIALOG_TYPE_PROGRESS_COPY,
        DIALOG_TYPE_DOWNLOAD_FOR_INTENT_APP_ERROR,
        DIALOG_TYPE_INTENT_SAVE_ERROR,
        DIALOG_TYPE_INTENT_SAVE_NOTFILEERROR,
        DIALOG_TYPE_INTENT_SAVE_DISKSPACEERROR,
        DIALOG_TYPE_PROGRESS_INTENT_SAVE
    }

    public enum CabSelectItemType {
        NOT_SELECTED,
        SELECTED_LIST_ITEM,
        FINDER_FOLDER_TREE,
        FINDER_FILE,
        FINDER_FOLDER
    }

    protected enum HomeButtonType {
        HOME_OK,
        HOME_OK_AFTER_CONFIRMING,
        HOME_NG
    }

    protected enum FunctionType {
        FUNCTION_NONE,
        FUNCTION_FILE_SELECT,
        FUNCTION_FOLDER_SELECT,
        FUNCTION_MOVEFOLDER_SELECT,
        FUNCTION_FILE_SELECT_BY_SHORTCUT
    }

    public enum CooperationMode {
        COOP_MODE_NONE,
        COOP_MODE_GET,
        COOP_MODE_PRINT,
        COOP_MODE_SHARE,
        COOP_MODE_INTENT_APP,
        COOP_MODE_FILE_SAVE
    }

    public enum MfpExcuteMode {
        ONLY_DATA_SELECT,
        ON_EXCUTE,
        ON_TEST_EXCUTE
    }

    public static final int HOME_OK_AFTER_CONFIRMING_ORDINAL;
    public CabSelectItemType cabSelectItem = CabSelectItemType.NOT_SELECTED;
    protected String selectedPath = null;
    protected String currentPath = null;
    protected FinderController finderController = null;
    protected FinderController.FinderType finderType = FinderController.FinderType.FINDER_LOCAL;
    private FunctionType functionType = FunctionType.FUNCTION_FILE_SELECT;
    CooperationMode cooperationMode = CooperationMode.COOP_MODE_NONE;
    FileDownloader downloadTask = null;
    protected String dialogMessage = null;
    private String folderName = null;
}
