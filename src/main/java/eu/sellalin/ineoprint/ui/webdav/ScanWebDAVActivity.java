/*
 * Runs the screen that shows this device's local IP address and port, starts a PrintTaskManager
 * task on them, and afterwards uploads the received files from the scan work directory to a
 * storage target. initSession builds the task with an UploadProgressHandler whose callbacks
 * (onItemUpdated, onItemFinished) record file names in uploadedFiles and drive a single-row
 * progress list. Uploads run one file at a time: onUploadFinished advances uploadIndex and starts
 * the next one through startUploadTask, and it clears the list once the chain ends. A SharePoint
 * auth failure leaves to sign in with request code 999 and is finished on the next resume.
 * Messages raised while operationsResumed is false are toasted and queued in pendingMessages until
 * resumeOperations replays them.
 */
package eu.sellalin.ineoprint.ui.webdav;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileDialogFragment;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileEvent;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.StorageUploader.UploadResult;
import eu.sellalin.ineoprint.ui.storage.StorageUploader.UploadTask;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.SharePointRemoteAuthActivity;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;
import eu.sellalin.ineoprint.ui.task.PrintTaskManager;
import eu.sellalin.ineoprint.ui.webdav.adapter.TransferAdapter;
import eu.sellalin.ineoprint.ui.webdav.adapter.TransferItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements four listener roles: clicks on the change-destination button, PSMCallback events from
 * the register-file dialog, StorageUploader completion and cancel callbacks, and the progress
 * handler's item callbacks.
 */
public class ScanWebDAVActivity extends PSMFragmentActivity implements View.OnClickListener, PSMCallback,
    StorageUploader.UploadListener, UploadProgressHandler.ProgressListener2 {

  /** Class name. */
  private static final String TAG9 = ScanWebDAVActivity.class.getName();

  /** Dialog */
  int disconnectedDialogId = 1;
  /**
   * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; the three values
   * must stay distinct or the wrong dialog would be built.
   */
  private int scanCompleteDialogId = 2;
  private int uploadCompleteDialogId = 3;

  /** Transfer view layout */
  LinearLayout downloadLayout;
  /**
   * Replaced in onConfigurationChanged along with the layout, so code must read the field rather
   * than keep its own copy.
   */
  private ListView listView;

  /** アダプター */
  private TransferAdapter adapter;

  /** Print Task Manager */
  PrintTaskManager downloader;

  /** Preferences */
  private AppPreferences preferences = AppPreferences.getInstance();

  /** Connection Parameters */
  private String host;
  /**
   * Port is held as a decimal string, formatted in loadPreferences; username and password are only
   * read when useCredentials is true.
   */
  private String port;
  private String username;
  private String password;
  private boolean useCredentials;

  /** Upload */
  private RegisterFileDialogFragment registerFileDialog = null;
  /**
   * Set from an activity result with storage type 2; when non-null, uploadFile uses it instead of
   * decoding a parcel from the directory string.
   */
  private UploadParcel selectedParcel = null;
  /**
   * Results of the last upload, kept across the SharePoint sign-in so that retryUploads or
   * onUploadFinished can act on them after the next resume.
   */
  private ArrayList<UploadResult> uploadResults = null;
  /**
   * Display name decoded from the directory string in uploadFile; used only to fill the failure
   * messages in onUploadFinished.
   */
  private String fileName = null;
  /**
   * Both flags are set in onActivityResult and consumed, at most one per resume, in
   * resumeOperations.
   */
  private boolean pendingUpload = false;
  private boolean pendingUploadReport = false;
  /**
   * Static, so it is shared by every instance; it is created lazily and set to null when a file's
   * upload ends or is cancelled, so the next file gets a fresh uploader.
   */
  static StorageUploader uploader = null;
  /**
   * The user's choice from the register dialog; while null, every path lookup falls back to the
   * default register directory preference.
   */
  RegisterFileEvent saveFileParam = null;
  /**
   * Names of received files in the order they were reported; uploadIndex points at the entry
   * currently uploading, and deleteUploadedFiles resets both together.
   */
  ArrayList<String> uploadedFiles = new ArrayList<String>();
  private int uploadIndex = 0;
  /**
   * Guards the add in onItemUpdated and the clear in deleteUploadedFiles; static, so all instances
   * share one lock.
   */
  static Object lock = new Object();
  /**
   * Set when the scan-complete dialog is prepared; while true that dialog is not requested again
   * and the offline dialog is not shown.
   */
  boolean scanCompleteDialogShown = false;
  /**
   * Set when an upload starts and cleared only in onUploadCancelled; it suppresses the offline
   * dialog and changes how a cancelled item is handled in onItemFinished.
   */
  boolean uploading = false;

  /** Whether resumeOperations has run, with a network, since the last pause */
  private boolean operationsResumed = false;
  /**
   * Messages produced while paused; each is replayed as a dialog on the next successful resume and
   * the list is then cleared.
   */
  private ArrayList<String> pendingMessages = new ArrayList<String>();
  /**
   * Reset by initSession; while true, uploadFile returns at once and onUploadFinished stops
   * chaining to the next file.
   */
  boolean cancelled = false;
  /**
   * Set when an upload ends while paused, so the change button is enabled on the next resume
   * instead.
   */
  private boolean changeButtonPending = false;
  /**
   * True from onCreate until the first resume that finds a network; it decides whether the offline
   * branch also blanks the layout.
   */
  boolean firstLaunch = false;

  /*
   * (非 Javadoc)
   * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before any resume so that an offline start replaces the layout with an empty view in
    // resumeOperations.
    firstLaunch = true;
    // Activityのレイアウトを設定.
    setContentView(R.layout.scan_webdav);
    // 設置情報をロード.
    loadPreferences();
    // 短縮名付きIPアドレスを表示.
    final TextView ipPortHost = (TextView)findViewById(R.id.scan_ip_port_host);
    // host and port are filled by loadPreferences, which must run before these labels are
    // formatted.
    final String localIPAdress = String.format(getString(R.string.scan_webdav_host_name), host);
    ipPortHost.setText(localIPAdress);
    // ポート番号を表示.
    final TextView ipPort = (TextView)findViewById(R.id.scan_ip_port_number);
    final String port_number = String.format(getString(R.string.scan_webdav_port_number), port);
    ipPort.setText(port_number);
    /** Initialize UI */
    downloadLayout = (LinearLayout)findViewById(R.id.scan_webdav_download_layout);
    // The progress area stays hidden until a transfer reports progress.
    downloadLayout.setVisibility(View.GONE);
    listView = (ListView)findViewById(R.id.scan_updating);
    final ArrayList<TransferItem> items = new ArrayList<TransferItem>();
    // The adapter holds exactly one item; updateProgress, hideProgress and onItemFinished all
    // rewrite item 0 instead of adding rows.
    final TransferItem newItem = new TransferItem(new ScanCancelClickListener(this));
    items.add(newItem);
    adapter = new TransferAdapter(this, R.layout.scan_webdav_progress, items);
    listView.setAdapter(adapter);
    View changeButon = findViewById(R.id.scan_webdav_fragment_change_button);
    if (changeButon != null) {
      changeButon.setOnClickListener(this);
    }
    // 初期登録先設定.
    final String initialSaveDes = LauncherSettingPrefs.getScanRegisterDefaultDirectory(this);
    // The default directory string is decoded to a display path and mapped to the documents naming
    // before it is shown.
    final String disPlayPath = ScanFileUtils.toMyDocumentsPath(ScanFileUtils.decodeDisplayPath(initialSaveDes));
    final TextView resultText = (TextView)findViewById(R.id.scan_webdav_fragment_result_text);
    resultText.setText(disPlayPath);
    // Check document lock setting if save target is my document storage.
    final int initialSaveTarget = ScanFileUtils.decodeType(initialSaveDes);
    // Target type 1 is checked against the document-lock setting; when the lock is on, initSession
    // is not called here and control passes to the password dialog's callback.
    if (initialSaveTarget == 1) {
      final boolean isLockEnable = LauncherSettingPrefs.getDocLockVer210(this);
      if (isLockEnable) {
        showPasswordDialog();
      }
      else {
        initSession();
      }
    }
    else {
      initSession();
    }
  }

  /**
   * Show password dialog.
   **/
  private void showPasswordDialog() {
    LockPasswordCallback callback = new LockPasswordCallback(this);
    final MyDocumentLockPasswordDialogFragment dialog = MyDocumentLockPasswordDialogFragment.newInstance(
        6, null, callback);
    dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
  }

  /**
   * Initialize program.
   **/
  final void initSession() {
    // Clears any earlier cancel so the new session can upload again.
    cancelled = false;
    /** 登録先からフォルダ名を取得 */
    String dirPath = null;
    // Local name shadows the field; it stays null unless a register event supplied a file name,
    // and null is what PrintTaskManager receives then.
    String fileName = null;
    int targetType = 0;
    boolean showLocalProgess = false;
    String saveToDescString = "";
    if (saveFileParam != null) {
      dirPath = saveFileParam.dirData;
      fileName = saveFileParam.fullName;
    }
    else {
      dirPath = LauncherSettingPrefs.getScanRegisterDefaultDirectory(this);
    }
    targetType = ScanFileUtils.decodeType(dirPath);
    // Type 2 saves into the app's scan work directory and shows local progress; any other type
    // uses element 1 of the length-prefixed directory string plus a separator.
    if (2 == targetType) {
      saveToDescString = Util.getScanWorkDirectory(this);
      showLocalProgess = true;
    }
    else {
      // Get folder name from register target information.
      final String[] pathArray = AppUtility.splitLengthPrefixed(dirPath);
      saveToDescString = pathArray[1] + File.separator;
    }
    /** 同期実行用のインスタンスを生成 */
    downloader = new PrintTaskManager(new UploadProgressHandler(this, adapter, downloadLayout, listView, this,
        showLocalProgess), saveToDescString, fileName);
    // コマンドを発行
    boolean startResult = false;
    // Credentials are passed only when the preference enables them; both calls use the local IP
    // and port from loadPreferences.
    if(useCredentials) {
      startResult = downloader.startTaskWithFour(host, port, username, password);
    }
    else {
      startResult = downloader.startTaskWithTwo(host, port);
    }
    // If the task cannot start, the screen closes.
    if (!startResult) {
      finish();
    }
  }

  /*
   * (非 Javadoc)
   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean ret = true;

    switch (item.getItemId()) {
      case android.R.id.home:
        // オプションメニューの「戻る」ボタンが選択された場合.
        if (downloadLayout.getVisibility() == View.VISIBLE) {
          if (downloader != null) {
            /* アップロードの場合 */
            downloader.cancelPending();
          }
          final Intent intent0 = new Intent(this, KMLauncherActivity.class);
          intent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent0);
        }
        else {
          final Intent intent1 = new Intent(this, KMLauncherActivity.class);
          intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent1);
        }
        break;
      default:
        // Any other item is left to the base class, and its result is returned.
        ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  /*
   * (非 Javadoc)
   * @see android.app.Activity#onCreateDialog(int)
   */
  @Override
  protected Dialog onCreateDialog(final int id) {
    // Offline dialog; its dismissal is handled by FinishOnDismissListener.
    if (disconnectedDialogId == id) {
      final Dialog dialog = createSimpleDialog(this, R.string.top_scan_webdav,
          getString(R.string.print_scan_wifi_disconnected_dialog_message), null);
      dialog.setOnDismissListener(new FinishOnDismissListener(this));
      return dialog;
    }
    else if (scanCompleteDialogId == id) {
      // Not cancelable, so the user must pick one of the two buttons; the message is formatted
      // with the OK button's label.
      final Dialog dialog = createTwoButtonDialog(this, R.string.mydoc_select_storage_save_to_cloud,
          String.format(getString(R.string.msg_info_webdav_scan_complete), getString(R.string.dialog_ok)),
          new ContinueScanClickListener(this), new ResetScanClickListener(this));
      return dialog;
    }
    else if (uploadCompleteDialogId == id) {
      final Dialog dialog = createMessageDialog(this, getString(R.string.msg_upload_complete), null);
      // The title feature is requested before the dialog is returned and first shown, which
      // Android requires for requestWindowFeature.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setOnDismissListener(new ScanDismissListener(this));
      return dialog;
    }
    return super.onCreateDialog(id);
  }

  /*
   * (非 Javadoc)
   * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
   */
  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // onPrepareDialog runs every time showDialog displays this id, so the flag turns true on first
    // display.
    if (scanCompleteDialogId == id) {
      scanCompleteDialogShown = true;
    }
  }

  /**
   * Dialog creation
   * 
   * @param context Context object
   * @param titleId Title ID
   * @param message Message
   * @param listener Listener
   * @return Dialog
   */
  private Dialog createSimpleDialog(final Context context, final int titleId, final String message,
                                    final DialogInterface.OnClickListener listener) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(titleId);
    builder.setIcon(R.drawable.dialog_info);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.dialog_ok, listener);
    return builder.create();
  }

  private Dialog createTwoButtonDialog(final Context context, final int titleId, final String message,
                                       final DialogInterface.OnClickListener listenerOk, final DialogInterface.OnClickListener listenerCancel) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(titleId);
    builder.setIcon(R.drawable.dialog_info);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.dialog_ok, listenerOk);
    builder.setNegativeButton(R.string.dialog_cancel, listenerCancel);
    // Back key and outside taps cannot close this dialog.
    builder.setCancelable(false);
    return builder.create();
  }

  /**
   * Create dialog with message only.
   * 
   * @param context Context object
   * @param msgArg Message
   * @param listener Listener
   * @return Dialog object
   **/
  private Dialog createMessageDialog(final Context context, final String msgArg, final DialogInterface.OnClickListener listener) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(msgArg);
    builder.setPositiveButton(R.string.dialog_ok, listener);
    return builder.create();
  }

  /**
   * Load preferences
   */
  private void loadPreferences() {
    // When credentials are off, username and password are not read and keep whatever values they
    // had (null at first launch).
    useCredentials = preferences.isScanCheckPassword(this);
    if(useCredentials) {
      // ユーザー名とパスワードを取得
      username = preferences.getScanUser(this);
      password = preferences.getScanPassword(this);
    }
    host = Util.getLocalIpAddress();
    // Port preference is formatted as decimal, e.g. 8080 becomes "8080".
    port = String.format("%d", preferences.getScanPort(this));
  }

  /**
   * Key down listener
   */
  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean handled = true;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // While a transfer is visible, back cancels pending work and returns false without calling
        // super, reporting the key as not handled.
        if (downloadLayout.getVisibility() == View.VISIBLE) {
          if (downloader != null) {
            /* アップロードの場合 */
            downloader.cancelPending();
          }
          handled = false;
        }
        else {
          handled = super.onKeyDown(keyCode, event);
        }
        break;
      default:
        handled = super.onKeyDown(keyCode, event);
        break;
    }
    return handled;
  }

  /**
   * Resume listener
   */
  @Override
  protected void onResume() {
    /** 親クラスのonResumeを実行 */
    super.onResume();
    // resumeOperations also runs from onPeersChanged while the activity is resumed.
    if (super.isForegroundSupported()) {
      resumeOperations();
    }
  }

  /**
   * Perform resume operations.
   */
  @SuppressWarnings("deprecation")
  protected void resumeOperations() {
    /** Check network connection */
    if (!AppUtility.isNetworkConnected(this) && !uploading  && !scanCompleteDialogShown) {
      // The offline dialog is skipped during an upload or after the scan-complete dialog;
      // operationsResumed stays false, so messages keep queuing.
      showDialog(disconnectedDialogId);
      if (firstLaunch) {
        // On first launch the real layout is swapped for an empty view, leaving only the dialog
        // usable.
        setContentView(new View(this));
      }
    }
    else {
      // Set before the replay below, so messages raised during this resume are shown directly
      // rather than queued.
      operationsResumed = true;
      // Each pending flag is cleared before acting on it, and a pending upload takes precedence
      // over a pending report in the same resume.
      if (pendingUpload) {
        pendingUpload = false;
        retryUploads();
      }
      else if (pendingUploadReport) {
        pendingUploadReport = false;
        final ArrayList<UploadResult> results = uploadResults;
        onUploadFinished(results);
      }
      final String uploadCompleteMsg = getString(R.string.msg_upload_complete);
      for (final String msg : pendingMessages) {
        if (msg == null || msg == "") {
          continue;
        }
        else if (uploadCompleteMsg.equals(msg)) {
          showDialog(uploadCompleteDialogId);
          continue;
        }
        Util.showMessageDialog(this, msg, null);
      }
      // Cleared after the replay so each queued message appears once.
      pendingMessages.clear();
      // The button could not be re-enabled while paused; it is done here once.
      if (changeButtonPending) {
        Button button = (Button)findViewById(R.id.scan_webdav_fragment_change_button);
        if (button != null) {
          button.setEnabled(true);
        }
        changeButtonPending = false;
      }
      // After the first successful resume, an offline resume no longer blanks the layout.
      firstLaunch = false;
    }
  }

  /**
   * Peers changed listener
   */
  @Override
  public void onPeersChanged() {
    super.onPeersChanged();
    // UI work from peer changes is done only while resumed.
    if (super.isResumed()) {
      resumeOperations();
    }
  }

  /**
   * Disable background processing.
   */
  @Override
  protected void onPause() {
    super.onPause();
    // From here until the next resume, results are toasted and queued instead of shown as dialogs.
    operationsResumed = false;
  }

  /*
   * (非 Javadoc)
   * @see eu.sellalin.ineoprint.ui.common.PSMFragmentActivity#onDestroy()
   */
  /**
   * destroy listener
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pending work is cancelled only when a transfer is visible; the task itself is always
    // cancelled.
    if (this.downloadLayout.getVisibility() == View.VISIBLE) {
      if (downloader != null) {
        downloader.cancelPending();
      }
    }
    if (downloader != null) {
      downloader.cancelTask();
    }
    // Nulling the adapter makes later updateProgress and hideProgress calls no-ops.
    this.adapter = null;
    this.downloader = null;
  }

  /*
   * (非 Javadoc)
   * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
   */
  /**
   * configuration change listener
   */
  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    // Starts true and becomes false only for targets other than type 2, matching initSession.
    boolean showLocalProgress = true;
    super.onConfigurationChanged(newConfig);
    /** Save visibility on changing */
    TransferItem oldItem = null;
    // Visibility and item 0 are captured before setContentView discards the old views.
    final boolean isVisible = (this.downloadLayout.getVisibility() == View.VISIBLE);
    if (isVisible) {
      oldItem = (TransferItem)this.adapter.getItem(0);
    }
    /** Re-setup layout */
    setContentView(R.layout.scan_webdav);
    // Host and port are reloaded so the rebuilt labels show current values.
    loadPreferences();
    /** Re-display IP & port number */
    final TextView ipPortHost = (TextView)findViewById(R.id.scan_ip_port_host);
    final String localIPAdress = String.format(getString(R.string.scan_webdav_host_name), this.host);
    ipPortHost.setText(localIPAdress);
    final TextView ipPort = (TextView)findViewById(R.id.scan_ip_port_number);
    final String port_number = String.format(getString(R.string.scan_webdav_port_number), this.port);
    ipPort.setText(port_number);
    // 画面の登録先表示を更新する.
    String path ="";
    if (saveFileParam != null) {
      path = ScanFileUtils.decodeDisplayPath(saveFileParam.dirData);
      path = ScanFileUtils.toMyDocumentsPath(path);
    }
    else {
      // 設定値情報から復帰処理
      final String initializedPath = ScanFileUtils.decodeDisplayPath(
          LauncherSettingPrefs.getScanRegisterDefaultDirectory(this));
      path = ScanFileUtils.toMyDocumentsPath(initializedPath);
    }
    final TextView resultText = (TextView)findViewById(R.id.scan_webdav_fragment_result_text);
    resultText.setText(path);
    final View changeButon = findViewById(R.id.scan_webdav_fragment_change_button);
    if (changeButon != null) {
      changeButon.setOnClickListener(this);
    }
    final ArrayList<TransferItem> items = new ArrayList<TransferItem>();
    // The rebuilt row uses StopScanClickListener, whereas onCreate's row uses
    // ScanCancelClickListener.
    final TransferItem newItem = new TransferItem(new StopScanClickListener(this));
    items.add(newItem);
    this.adapter = new TransferAdapter(this, R.layout.scan_webdav_progress, items);
    this.listView = (ListView)findViewById(R.id.scan_updating);
    this.listView.setAdapter(this.adapter);
    /** Re-create download layout */
    this.downloadLayout = (LinearLayout)findViewById(R.id.scan_webdav_download_layout);
    if (isVisible) {
      if (oldItem != null) {
        final TransferItem newItem2 = (TransferItem)adapter.getItem(0);
        if (newItem2 != null) {
          /** Restore progress infomation */
          newItem2.setFileName(oldItem.getFileName());
          newItem2.setSizeText(oldItem.getSizeText());
          newItem2.setProgress(oldItem.getProgress());
          if (oldItem.getProgress() >= 0) {
            newItem2.setProgress(oldItem.getProgress());
          }
          /** Restore upload infomation */
          newItem2.setUploadName(oldItem.getUploadName());
          // The new row takes over the old one's upload name and cancel state, so an upload in
          // progress keeps its display.
          newItem2.setCancelEnabled(oldItem.isCancelEnabled());
        }
      }
      this.downloadLayout.setVisibility(View.VISIBLE);
    }
    else {
      this.downloadLayout.setVisibility(View.GONE);
    }
    String dirPath = null;
    String fileName = null;
    String saveToDescString = null;
    // Only when a session exists does it get a handler built on the new adapter, list and layout,
    // passed to startTask with the recomputed destination.
    if (this.downloader != null) {
      if (saveFileParam != null) {
        dirPath = saveFileParam.dirData;
        fileName = saveFileParam.fullName;
      }
      else {
        dirPath = LauncherSettingPrefs.getScanRegisterDefaultDirectory(this);
      }
      int targetType = ScanFileUtils.decodeType(dirPath);
      if (2 == targetType) {
        saveToDescString = Util.getScanWorkDirectory(this);
      }
      else {
        final String[] pathArray = AppUtility.splitLengthPrefixed(dirPath);
        saveToDescString = pathArray[1] + File.separator;
        showLocalProgress = false;
      }
      /** Set updated handler */
      final UploadProgressHandler handler = new UploadProgressHandler(this, this.adapter,
          this.downloadLayout, this.listView, this, showLocalProgress);
      this.downloader.startTask(handler, saveToDescString, fileName);
    }
  }

  /**
   * Show register file dialog.
   */
  private void showRegisterDialog(String fileName, String dirPath) {
    registerFileDialog = RegisterFileDialogFragment.newInstance(fileName, dirPath);
    registerFileDialog.show(getSupportFragmentManager(), "scan_register_file_name_dialog_title");
  }

  /*
   * (non-Javadoc)
   * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A remote sign-in result (request code 999) marks the failed uploads for retry, or for the
    // normal finish path when sign-in did not succeed; both run on the next resume.
    // SharePointRemoteAuthActivity ends a completed sign-in with RESULT_SUCCESS.
    if (999 == requestCode) {
      if (SharePointRemoteAuthActivity.RESULT_SUCCESS == resultCode) {
        pendingUpload = true;
      }
      else {
        pendingUploadReport = true;
      }
      return;
    }
    // Other results are handled only for request code 777, and only while the register dialog is
    // attached.
    if (777 != requestCode || null == registerFileDialog) {
      return;
    }
    int storageType = registerFileDialog.getStorageType();
    // Storage type 1 returns a content URI whose path is encoded as a local destination; type 2
    // returns an UploadParcel in the "SaasPath" extra.
    if (1 == storageType) {
      if (Activity.RESULT_OK == resultCode) {
        Uri uri = data.getData();
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
          Logger.logWarning(TAG9, "return data is empty.");
        }
        else {
          String saasPath = ScanFileUtils.encodeLocalPath(uri.getPath());
          registerFileDialog.setDirPath(saasPath);
        }
      }
    }
    else if (2 == storageType) {
      if (Activity.RESULT_OK == resultCode) {
        // Kept in the field so that uploadFile uses this parcel directly.
        selectedParcel = data.getParcelableExtra("SaasPath");
        if (selectedParcel != null) {
          String saasPath = ScanFileUtils.encodeUploadParcel(selectedParcel);
          registerFileDialog.setDirPath(saasPath);
        }
        else {
          Logger.logWarning(TAG9, "UploadParcel is empty.");
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see eu.sellalin.ineoprint.ui.common.PSMCallback#accept(eu.sellalin.ineoprint.ui.common.ResultCode)
   */
  @Override
  public boolean accept(ResultCode resultCode) {
   boolean ret = false;
   if (resultCode != null) {
     switch (resultCode.getResultCode()) {
       // Register-dialog save event: an empty name shows an error that carries the directory to
       // TimestampClickListener; otherwise the event becomes saveFileParam and the session
       // restarts, behind the password dialog for a locked type 1 target.
       case 3001:
         Logger.logInfo(TAG9, "> UI_REQUEST_SCAN_EXECUTE_SAVE_FILE");
         final RegisterFileEvent event = (RegisterFileEvent) resultCode;
         if ("".equals(event.fullName)) {
           final String dirPath = event.dirData;
           new ErrorDialogHelper().showErrorDialogById(this, R.string.scan_no_save_file_name_message,
               new TimestampClickListener(this, dirPath));
         }
         else {
           saveFileParam = event;
           final int targetType = ScanFileUtils.decodeType(event.dirData);
           if (targetType == 1 && LauncherSettingPrefs.getDocLockVer210(this)) {
             showPasswordDialog();
           }
           else {
             initSession();
           }
           // The displayed destination is updated right away, even while the password dialog is
           // still pending.
           final String path = ScanFileUtils.decodeDisplayPath(event.dirData);
           final String disPlayPath = ScanFileUtils.toMyDocumentsPath(path);
           final TextView resultText = (TextView)findViewById(R.id.scan_webdav_fragment_result_text);
           resultText.setText(disPlayPath);
         }
         ret = true;
         break;
       // Continue-scan event: a new session starts with the current saveFileParam.
       case 3002:
         /** Continue scan */
         initSession();
         ret = true;
         break;
       default:
         break;
     }
   }
   // True only for the two handled codes, so other codes stay unhandled for the caller.
   return ret;
  }

  /*
   * (non-Javadoc)
   * @see eu.sellalin.ineoprint.ui.common.PSMFragmentActivity#onAttachFragment(android.support.v4.app.Fragment)
   */
  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    if (fragment != null) {
      String className = fragment.getClass().getSimpleName();
      // A register dialog attached by the framework, e.g. one restored after recreation, is
      // rebound here so accept still receives its events.
      if (RegisterFileDialogFragment.class.getSimpleName().equals(className)) {
        registerFileDialog = (RegisterFileDialogFragment) fragment;
        registerFileDialog.setListener(this);
      }
    }
  }

  @Override
  public void onClick(final View v) {
    /** ファイルの現在日時(yyyyMMddkkmmss) **/
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddkkmmss");
    String fileName = dateFormat.format(new Date());
    String dirPath = LauncherSettingPrefs.getScanRegisterDefaultDirectory(this);
    // A name and directory chosen earlier override the timestamp and the default directory.
    if (saveFileParam != null) {
      fileName = saveFileParam.fullName;
      dirPath = saveFileParam.dirData;
    }
    // Only with no transfer visible: the current task is cancelled before the dialog opens; during
    // a visible transfer the click does nothing.
    if (downloadLayout.getVisibility() != View.VISIBLE) {
      if (downloader != null) {
        downloader.cancelTask();
      }
      /** ダイアログを表示 */
      showRegisterDialog(fileName, dirPath);
    }
  }

  /** Scan finished handler */
  @Override
  public void onItemFinished(final TransferItem item, final boolean upload, final boolean cancelled, final boolean error) {
    // Stays -1 when no item is given, which keeps the button checks below from disabling it.
    int progress = -1;
    if (item != null) {
      progress = item.getProgress();
    }
    // A cancel outside an upload hides the progress area; with an error, a failure message names
    // the file decoded from the destination string.
    if (cancelled && !uploading) {
      this.downloadLayout.setVisibility(View.GONE);
      if (error) {
        // ファイル名を取得する.
        final String fileName = ScanFileUtils.decodeFileName(saveFileParam != null ? saveFileParam.dirData
            : LauncherSettingPrefs.getScanRegisterDefaultDirectory(this));
        final String message = String.format(getString(R.string.msg_failed_file_save),
            TextUtils.isEmpty(fileName) ? "" : fileName);
        // While paused, the message is toasted now and queued for a dialog on resume.
        if (!operationsResumed) {
          ToastHelper.showToast(this, message);
          pendingMessages.add(message);
        }
        else {
          Util.showMessageDialog(this, message, null);
        }
      }
    }
    else if (adapter != null && item != null && upload && progress == 100) {
      final TransferItem newItem = (TransferItem)adapter.getItem(0);
      newItem.setFileName(item.getFileName());
      newItem.setSizeText(item.getSizeText());
      newItem.setProgress(progress);
      newItem.setUploadName(null);
      newItem.setCancelListener(item.getCancelListener());
      this.downloadLayout.setVisibility(View.VISIBLE);
      listView.invalidateViews();
    }
    // A receive item disables the button only while progress is strictly between 0 and 100; an
    // upload item also at 100, e.g. a clean upload at 100 keeps it disabled while a receive item
    // at 100 enables it.
    Button button = (Button)findViewById(R.id.scan_webdav_fragment_change_button);
    if (item != null && button != null) {
      if (!upload) {
        if (progress > 0 && progress < 100 && !cancelled && !error) {
          button.setEnabled(false);
        }
        else {
          button.setEnabled(true);
        }
      }
      else {
        if (progress > 0 && progress <= 100 && !cancelled && !error) {
          button.setEnabled(false);
        }
        else {
          button.setEnabled(true);
        }
      }
    }
  }

  /** Scan updated handler */
  @Override
  public void onItemUpdated(final TransferItem item, final boolean finished) {
    if (item != null) {
      final String fileName = item.getFileName();
      // A finished item is appended to uploadedFiles under the lock, which fixes the upload order;
      // the scan-complete dialog appears at most once.
      if (finished) {
        boolean exists = false;
        for (final String existing : uploadedFiles) {
          if (existing == fileName) {
            exists = true;
            break;
          }
        }
        if (!exists) {
          synchronized (lock) {
            uploadedFiles.add(fileName);
          }
        }
        if (!scanCompleteDialogShown) {
          showDialog(scanCompleteDialogId);
        }
      }
      else {
        // An unfinished report shows a per-file success message, queued while paused, and
        // re-enables the change button.
        final String message = String.format(getString(R.string.common_msg_webdav_upload_success_desc), fileName);
        if (!operationsResumed) {
          ToastHelper.showToast(this, message);
          pendingMessages.add(message);
        }
        else {
          Util.showMessageDialog(this, message, null);
        }
        Button button = (Button)findViewById(R.id.scan_webdav_fragment_change_button);
        if (button != null) {
          button.setEnabled(true);
        }
      }
    }
  }

  /** Start the upload in the background */
  void startUploadTask(String dirPath, String fileName) {
    // ConnectTask receives the directory first and the file name second.
    new ConnectTask(this).activate(new String[] { dirPath, fileName });
  }

  final void uploadFile(String dirPath, String fileName) {
    // A cancel stops any further chained upload before progress or state change.
    if (cancelled) {
      return;
    }
    // Shows the file as the upload name and clears the transfer name from the row.
    updateProgress(fileName, true, true);
    uploading = true;
    final UploadParcel selectedParcel = this.selectedParcel != null ? this.selectedParcel : ScanFileUtils
        .decodeUploadParcel(dirPath);
    // The field, not the parameter, is set here; onUploadFinished names this decoded value in its
    // error dialogs.
    this.fileName = ScanFileUtils.decodeFileName(dirPath);
    /** Instantiate uploader */
    if (uploader == null) {
      // new Handler() binds to the calling thread's Looper, so this needs a thread that has one.
      uploader = new StorageUploader(this, new Handler());
    }
    final ArrayList<UploadTask> task4StorageList = new ArrayList<UploadTask>();
    // Path is built by concatenating the work directory and the name, the same way
    // deleteUploadedFiles builds it.
    final String localPath = Util.getScanWorkDirectory(this) + fileName;
    if (localPath != null && fileName != null) {
      final File localFile = new File(localPath);
      // Only an existing regular file is queued; otherwise a warning is logged and the task list
      // stays empty.
      if (localFile.exists() && localFile.isFile()) {
        final String absolutePath = localFile.getAbsolutePath();
        final UploadTask newTask = uploader.new UploadTask(selectedParcel, absolutePath, fileName);
        task4StorageList.add(newTask);
      }
      else {
        Logger.logWarning(TAG9, "File is empty. > " + localPath);
      }
    }
    // With no task queued upload is not called, so no completion callback follows.
    if (task4StorageList.size() > 0) {
      uploader.upload(task4StorageList, this);
    }
  }

  private boolean hasAuthFailure(ArrayList<UploadResult> results) {
    if (results != null) {
      for (UploadResult result : results) {
        // True only for an auth exception whose account has storage type 1; other failures go
        // through the normal error path.
        if (result.exception != null && result.exception instanceof KMAppAuthException) {
          if (result.parcel.getAccountInfo().getStorageType() == 1) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Counts results that carry an exception, e.g. three results with one failure give 1.
   */
  private int countErrors(ArrayList<UploadResult> results) {
    int count = 0;
    if (results != null) {
      for (UploadResult result : results) {
        if (result.exception != null) {
          count++;
        }
      }
    }
    return count;
  }

  private void startSharePointAuth(ArrayList<UploadResult> results) {
    if (uploader == null) {
      uploader = new StorageUploader(this, new Handler());
    }
    // Results are kept for use after sign-in; only the first result's account is sent to sign-in,
    // under request code 999 that onActivityResult matches.
    uploadResults = results;
    if (uploadResults != null && uploadResults.size() > 0) {
      UploadResult firstResult = uploadResults.get(0);
      UploadParcel parcel = firstResult.parcel;
      if (parcel != null) {
        AccountDataInfo accountInfo = parcel.getAccountInfo();
        if (accountInfo != null) {
          SharePointStorage.startRemoteAuthActivity(this, accountInfo.getId(), 999);
        }
      }
    }
  }

  private void retryUploads() {
    if (uploader != null && uploadResults != null) {
      final ArrayList<UploadTask> task4StorageList = new ArrayList<UploadTask>();
      String remainingFile = null;
      if (task4StorageList != null) {
        // Each failed result is rebuilt as a task with its original parcel, path and name;
        // remainingFile ends as the last failed name, which the progress row shows.
        for (UploadResult result : uploadResults) {
          if (result.exception != null) {
            UploadTask task = uploader.new UploadTask(result.parcel, result.path, result.name);
            task4StorageList.add(task);
            remainingFile = result.name;
          }
        }
      }
      if (remainingFile != null) {
        updateProgress(remainingFile, true, true);
      }
      uploading = true;
      uploader.upload(task4StorageList, this);
    }
  }

  private void onUploadFinished(final ArrayList<UploadResult> results) {
    int errNum = countErrors(results);
    // With no errors the index advances; e.g. three files at index 0 move to 1 and file 1 uploads,
    // while at index 2 the index becomes 3 and the chain ends.
    if (errNum <= 0) {
      uploadIndex++;
      if (!cancelled && uploadedFiles.size() > uploadIndex) {
        uploader = null;
        String dirPath = "";
        // 指定ファイル名がある場合は、それを使用.
        if (saveFileParam != null) {
          dirPath = saveFileParam.dirData;
        }
        else {
          dirPath = LauncherSettingPrefs.getScanRegisterDefaultDirectory(this);
        }
        int targetType = ScanFileUtils.decodeType(dirPath);
        final String fileName = uploadedFiles.get(uploadIndex);
        // Only type 2 targets chain to the next file; other types fall through to cleanup.
        if (2 == targetType) {
          startUploadTask(dirPath, fileName);
          updateProgress(fileName, false, true);
          return;
        }
      }
    }
    else {
      if (1 <= errNum) {
        // The error dialog names the display file name, or an empty string when none was decoded.
        String info = getString(R.string.scan_register_fail_toast_message,
            (TextUtils.isEmpty(fileName) ? "" : fileName));
        new ErrorDialogHelper().showErrorDialog(this, info, null);
      }
      else {
        String info = getString(R.string.scan_register_some_success_toast_message,
            (TextUtils.isEmpty(fileName) ? "" : fileName));
        new ErrorDialogHelper().showErrorDialog(this, info, null);
      }
    }
    // アップロード保留ファイルが存在する場合は、次のファイルをアップロードする
    if (errNum > 0) {
      uploadIndex++;
      if (!cancelled && uploadedFiles.size() > uploadIndex) {
        uploader = null;
        String dirPath = "";
        // 指定ファイル名がある場合は、それを使用.
        if (saveFileParam != null) {
          dirPath = saveFileParam.dirData;
        }
        else {
          dirPath = LauncherSettingPrefs.getScanRegisterDefaultDirectory(this);
        }
        int targetType = ScanFileUtils.decodeType(dirPath);
        final String fileName = uploadedFiles.get(uploadIndex);
        if (2 == targetType) {
          startUploadTask(dirPath, fileName);
          updateProgress(fileName, false, true);
          return;
        }
      }
    }
    // End of the chain: the uploader is dropped, every listed file is deleted from the work
    // directory and the list and index are reset.
    uploader = null;
    deleteUploadedFiles();
    // Full success shows the complete dialog, queued while paused; errors or a cancel restart the
    // session, and the button is enabled now or on the next resume.
    if (!(errNum > 0 || cancelled)) {
      final String message = getString(R.string.msg_upload_complete);
      if (!operationsResumed) {
        ToastHelper.showToast(this, message);
        pendingMessages.add(message);
      }
      else {
        showDialog(uploadCompleteDialogId);
      }
    }
    else {
      if (!operationsResumed) {
        /** Just auto-re-initialize */
        initSession();
        changeButtonPending  = true;
      }
      else {
        /** Enable the button */
        Button button = (Button)findViewById(R.id.scan_webdav_fragment_change_button);
        if (button != null) {
          button.setEnabled(true);
        }
        /** Re-initialize the downloader object */
        initSession();
      }
    }
    /** Hide the progress layout */
    hideProgress();
  }

  /**
   * With mode true the row's transfer name is cleared so only the upload name shows; this is a
   * no-op after onDestroy has nulled the adapter.
   */
  void updateProgress(String uploadName, Boolean mode, boolean cancelable) {
    if (adapter != null) {
      TransferItem newItem = (TransferItem)adapter.getItem(0);
      newItem.setUploadName(uploadName);
      if (mode) {
        newItem.setFileName((String)null);
      }
      newItem.setCancelEnabled(cancelable);
      this.downloadLayout.setVisibility(View.VISIBLE);
      listView.invalidateViews();
    }
  }

  /**
   * Resets the row to its idle state, with no upload name and cancel enabled, and hides the area.
   */
  final void hideProgress() {
    if (adapter != null) {
      TransferItem newItem = (TransferItem)adapter.getItem(0);
      newItem.setUploadName(null);
      newItem.setCancelEnabled(true);
      this.downloadLayout.setVisibility(View.GONE);
      listView.invalidateViews();
    }
  }

  final void deleteUploadedFiles() {
    String path = Util.getScanWorkDirectory(this);
    // Each listed name is resolved against the work directory; missing files are skipped.
    for (int i = 0; i < uploadedFiles.size(); i++) {
      File file = new File(path + uploadedFiles.get(i));
      if (file.exists() && file.isFile()) {
        file.delete();
        Log.d("delete File", uploadedFiles.get(i));
      }
    }
    // Clearing and resetting under the lock means the next chain starts from index 0.
    synchronized (lock) {
      uploadedFiles.clear();
      uploadIndex = 0;
    }
  }

  @Override
  public void onUploadComplete(ArrayList<UploadResult> results) {
    // Null or empty results are ignored, so no finish, cleanup or message follows.
    if (results != null && results.size() > 0) {
      // A SharePoint auth failure hides progress and starts sign-in; its outcome is handled on the
      // next resume.
      if (hasAuthFailure(results)) {
        hideProgress();
        startSharePointAuth(results);
      }
      else {
        onUploadFinished(results);
      }
    }
  }

  @Override
  public void onItemPaused(UploadTask item) {
    // Nothing to do.
  }

  @Override
  public void onUploadCancelled(StorageUploader uploadTask) {
    // A cancel resets everything: the uploader, the received files, the progress row and the
    // session, and it clears the uploading flag.
    uploader = null;
    deleteUploadedFiles();
    hideProgress();
    initSession();
    Button button = (Button)findViewById(R.id.scan_webdav_fragment_change_button);
    if (button != null) {
      button.setEnabled(true);
    }
    uploading = false;
  }

}
