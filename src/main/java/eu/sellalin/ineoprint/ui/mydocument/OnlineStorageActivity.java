/*
 * Online-storage variant of the document activity that downloads selected remote files into a
 * local folder. The download action, after an optional lock-password prompt, collects the selected
 * items and opens a folder picker. The picked path then starts a FileDownloader with a progress
 * dialog while the finder controller is marked busy. A paused item triggers SharePoint
 * re-authentication: success retries the download, and failure ends it with an error dialog.
 * onFinished clears the downloader, releases the busy flag, and then either shows errors or opens
 * the destination.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.SharePointRemoteAuthActivity;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;
import eu.sellalin.ineoprint.ui.storage.smb.SmbCifsClient;

import java.util.ArrayList;

public final class OnlineStorageActivity extends MyDocumentActivity {

    private static final String LOG_TAG = "OnlineStorageActivity";

    /** request code for selecting the download destination folder */
    private static final int REQ_CODE_DEVICE_FINDER_REMOTE = 101;
    /** request code for SharePoint re-authentication */
    private static final int REQ_CODE_SHAREPOINT_FINDER_REMOTE = 102;

    /**
     * Items queued by readIntentExtras for the next download, kept across the folder-picker round
     * trip. The list is replaced only when a non-empty selection is read.
     */
    private ArrayList<DownloadItem> pendingDownloadItems = null;
    /**
     * Non-null only while a download started here is running or paused. onFinished and the
     * auth-failure path use it to tell their own download apart from one run by the base class.
     */
    FileDownloader downloader = null;
    /**
     * Destination folder chosen in the picker, handed to the next file-select screen as
     * extra_mydoc_start_path.
     */
    private String startPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SimpleLog.debugLog(LOG_TAG, "onCreate In");

        // Set before super.onCreate runs, so the value is already in place during the base class's
        // setup.
        finderType = FinderController.FinderType.FINDER_SAAS;

        super.onCreate(savedInstanceState);

        SimpleLog.debugLog(LOG_TAG, "onCreate Out End");
    }

    @Override
    protected void onResume() {
        SimpleLog.debugLog(LOG_TAG, "onResume In");

        super.onResume();

        SimpleLog.debugLog(LOG_TAG, "onResume Out End");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SimpleLog.debugLog(LOG_TAG, "onActivityResult In");

        // Only the two request codes owned here are handled; any other code goes to the base
        // class.
        boolean isProcessed = true;

        if (REQ_CODE_DEVICE_FINDER_REMOTE == requestCode) {
            if (RESULT_OK == resultCode) {
                // The chosen folder comes back as the path of the data URI. It is kept in
                // startPath and used as the download target. A non-OK picker result starts
                // nothing.
                startPath = data.getData().getPath();
                executeEncrypt2(startPath);
            }
        } else if (requestCode == REQ_CODE_SHAREPOINT_FINDER_REMOTE) {
            // Auth results are ignored when no download is in flight. A result code other than
            // success or failure leaves the download paused.
            if (null != downloader) {
                if (SharePointRemoteAuthActivity.RESULT_SUCCESS == resultCode) {
                    if (null != downloader) {
                        // RESULT_SUCCESS retries the paused download.
                        downloader.retryDownload();
                    }
                } else if (SharePointRemoteAuthActivity.RESULT_FAILURE == resultCode) {
                    // On failure, the busy flag and the progress dialog are released first. Then
                    // the errors of the results so far are shown, with a route back to file
                    // selection at startPath, and finally the download state is dropped.
                    if (null != finderController) {
                        finderController.setCurrentAsyncRequestBusy(false);
                    }
                    dismissProgressDialog();
                    if (null != downloader) {
                        Intent nextIntent = new Intent();
                        nextIntent.setClass(this, MyDocumentActivity.class);
                        nextIntent.putExtra("FunctionType", MyDocumentActivity.FUNCTION_FILE_SELECT_ORDINAL);
                        nextIntent.putExtra("HomeButtonType", MyDocumentActivity.HOME_OK_ORDINAL);
                        nextIntent.putExtra("extra_mydoc_start_path", startPath);
                        // No dialog appears when createDownloadErrorMessage returns null.
                        final String message = createDownloadErrorMessage(downloader.getDownloadResult());
                        if (null != message) {
                            showDownloadErrorDialog(nextIntent, message);
                        }
                    }
                    downloader = null;
                    startPath = null;
                }
            }
        } else {
            isProcessed = false;
        }

        if (!isProcessed) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        SimpleLog.debugLog(LOG_TAG, "onActivityResult Out End");
    }

    /**
     * Locks the screen and opens the document activity in folder-select mode. The chosen folder
     * arrives in onActivityResult under REQ_CODE_DEVICE_FINDER_REMOTE.
     */
    private void initFinderView() {
        SimpleLog.debugLog(LOG_TAG, "startFolderSelectModeForDownload In");

        isLocked = true;
        currentDialogId = 2;

        final Intent nextIntent = new Intent();
        nextIntent.setClass(this, MyDocumentActivity.class);
        nextIntent.putExtra("FunctionType", MyDocumentActivity.FUNCTION_FOLDER_SELECT_ORDINAL);
        nextIntent.putExtra("HomeButtonType", MyDocumentActivity.HOME_OK_ORDINAL);
        nextIntent.putExtra("FolderSelectModeOkButtonType", 2);
        startActivityForResult(nextIntent, REQ_CODE_DEVICE_FINDER_REMOTE);

        SimpleLog.debugLog(LOG_TAG, "startFolderSelectModeForDownload Out End");
    }

    /**
     * Collects the DownloadItem of each selected entry, skipping entries whose item is null, and
     * opens the folder picker only if at least one item was queued. For example, three selected
     * entries with one null item queue two. finderController must be non-null here.
     */
    protected void readIntentExtras() {
        SimpleLog.debugLog(LOG_TAG, "executeDownload In");

        // collect the selected items to download
        final ArrayList<SelectedFilerData> selectedItems = finderController.getSelectedItems();

        if (selectedItems != null && selectedItems.size() > 0) {
            pendingDownloadItems = new ArrayList<DownloadItem>();
            for (final SelectedFilerData filerData : selectedItems) {
                if (null != filerData.item) {
                    pendingDownloadItems.add(filerData.item);
                }
            }
        }

        if (null != pendingDownloadItems && pendingDownloadItems.size() > 0) {
            initFinderView();
        }

        SimpleLog.debugLog(LOG_TAG, "executeDownload Out End");
    }

    /**
     * Returns at once if the finder controller already has an async request running. Otherwise it
     * shows the progress dialog, starts the download into startPath, and marks the controller
     * busy, so a second start is refused until onFinished or the auth-failure path clears the
     * flag.
     */
    private void executeEncrypt2(final String startPath) {
        SimpleLog.debugLog(LOG_TAG, "startDownload In");

        if (null != finderController && false == finderController.canMakeAsyncRequest()) {
            SimpleLog.debugLog(LOG_TAG, "waiting for other request result");
            SimpleLog.debugLog(LOG_TAG, "getSaasUriList Out End");
            return;
        }

        downloader = new FileDownloader();

        if (null != downloader) {
            showProgressDialog(CreateDialogType.DIALOG_TYPE_PROGRESS_DOWNLOAD, new MyDocumentDialogListener(this), null);
            downloader.download(pendingDownloadItems, startPath, this);
            finderController.setCurrentAsyncRequestBusy(true);
        }

        SimpleLog.debugLog(LOG_TAG, "startDownload Out End");
    }

    @Override
    public boolean onActionItemClicked(MenuItem item, boolean isContextMenu) {
        SimpleLog.debugLog(LOG_TAG, "onActionItemClicked In");

        boolean ret = false;

        switch (item.getItemId()) {
            case R.id.download:
                // When the document lock setting is on, the password dialog's listener continues
                // the flow; otherwise the selection is read and the picker opens directly.
                if (LauncherSettingPrefs.getDocLockVer210(this)) {
                    showLockPasswordDialog(new OnlineStorageSelectionListener(this));
                } else {
                    readIntentExtras();
                }
                ret = true;
                break;
            default:
                // All other menu items are handled by the base class.
                ret = super.onActionItemClicked(item, isContextMenu);
                break;
        }

        SimpleLog.debugLog(LOG_TAG, "onActionItemClicked Out End");

        return ret;
    }

    @Override
    public void onItemPaused(final FileDownloader.DownloadEntry cause) {
        SimpleLog.debugLog(LOG_TAG, "onSharePointTokenExpired In");

        AccountDataInfo accountInfo = null;
        if (null != finderController) {
            accountInfo = finderController.getCurrentAccount();
        }
        if (null != accountInfo) {
            SharePointStorage.startRemoteAuthActivity(this, accountInfo.getId(), REQ_CODE_SHAREPOINT_FINDER_REMOTE);
        }

        SimpleLog.debugLog(LOG_TAG, "onSharePointTokenExpired Out End");
    }

    @Override
    public void onFinished(final ArrayList<FileDownloader.DownloadResult> results) {
        SimpleLog.debugLog(LOG_TAG, "onDownloadComplete In");

        if (null != downloader) {
            downloader = null;

            // hide progress dialog
            dismissProgressDialog();
            if (null != finderController) {
                finderController.setCurrentAsyncRequestBusy(false);
            }

            final Intent nextIntent = new Intent();
            // For shortcut-driven file selection, the intent gets no target class or mode extras,
            // only the start path.
            if (getFunctionType() != MyDocumentActivity.FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT) {
                nextIntent.setClass(this, MyDocumentActivity.class);
                nextIntent.putExtra("FunctionType", MyDocumentActivity.FUNCTION_FILE_SELECT_ORDINAL);
                nextIntent.putExtra("HomeButtonType", MyDocumentActivity.HOME_OK_ORDINAL);
            }
            nextIntent.putExtra("extra_mydoc_start_path", startPath);

            // A non-null message shows the error dialog together with the intent to continue to. A
            // null one shows the completion toast and opens the destination directly.
            final String message = createDownloadErrorMessage(results);
            if (null != message) {
                showDownloadErrorDialog(nextIntent, message);
            } else {
                ToastHelper.showToastById(this, R.string.mydoc_download_complete_msg);
                startDownloadDestination(nextIntent);
            }
        } else {
            super.onFinished(results);
        }

        // For accounts whose storage type is 4, SmbCifsClient.disconnectService is called after
        // every finish, whichever class ran the download.
        if ((null != finderController) && (null != finderController.getCurrentAccount()) &&
                (4 == finderController.getCurrentAccount().getStorageType())) {
            SmbCifsClient.disconnectService();
        }

        SimpleLog.debugLog(LOG_TAG, "onDownloadComplete Out End");
    }

    @Override
    public void onCancelled2(FileDownloader downloadTask) {
        super.onCancelled2(downloadTask);
        startPath = null;
    }
}
