/*
 * Runs the scan screen. It picks the registered MFP, starts scans through a ScanLoadController and
 * shows the results in a preview. The results are then saved to a local folder, uploaded to a SaaS
 * folder, shared with other apps or returned to a calling app. UI events and job results arrive as
 * ResultCode messages in accept, whose switch sends each request to a helper. Saves and deletes
 * run behind a progress dialog in Runnables posted 500 ms later, and fragment listeners are
 * rebound in onAttachFragment after recreation. Flags such as scanSuccess, selectedIndex,
 * needUploadRetry, tokenRefreshFailed and pendingErrorCode carry state across lifecycle callbacks,
 * and initialize acts on them when the screen comes back.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.CmnAlertDialogFragment;
import eu.sellalin.ineoprint.ui.common.CmnProgressDialogFragment;
import eu.sellalin.ineoprint.ui.common.CmnYesNoDialogFragment;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.MfpFragment;
import eu.sellalin.ineoprint.ui.common.PrintScanLayoutSettingDialogFragment;
import eu.sellalin.ineoprint.ui.common.PrintScanMfpStartConfDialogFragment;
import eu.sellalin.ineoprint.ui.common.PrintScanPreviewFragment;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.SettingsRequest;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.common.buttonlayout.AbsButtonLayoutFragment;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.setting.AbsSettingFragment;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.SharePointRemoteAuthActivity;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.scan.ScanCapabilityFunc;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.getoptionalfunction.GetOptionalFunctionFunc;
import jp.co.dalvolor.sdk.scan.MfpScanParam;

/**
 * Receives the yes/no dialog answers through onResult and the upload callbacks onItemPaused,
 * onUploadComplete and onUploadCancelled, besides the ResultCode messages routed to accept.
 */
public class ScanActivity extends AbsPrintScanActivity implements
        CmnYesNoDialogFragment.ResultListener,
        StorageUploader.UploadListener {

    /**
     * Log tag, the fully qualified class name.
     */
    static final String TAG = ScanActivity.class.getName();

    /**
     * True only in launch mode with the multiple-scan action; onCreate sets it from isMultipleScan
     * after the saved bundle has been read.
     */
    protected boolean multipleFlag;

    /**
     * Scanner capabilities held by this activity; onSaveInstanceState stores them under
     * saved_instance_key_capability, so a recreated activity gets them back in onCreate.
     */
    private DeviceCapability deviceCapability;

    /**
     * Package-private accessors, so other classes of the scan package can read and store the
     * capabilities held here.
     */
    DeviceCapability getDeviceCapability() {
        return deviceCapability;
    }

    void setDeviceCapability(DeviceCapability capability) {
        deviceCapability = capability;
    }

    /**
     * ボタンモード [状態][MFP有無]
     * 状態: 0=通常, 2=スキャン完了, 3=自動スキャン
     */
    private static final int[][] BUTTON_MODE_TABLE = {
            {3, 0},
            {4, 2},
            {2001, 2001},
            {5, 5}
    };

    /**
     * Set when createSettingFragment builds it, when the base class calls setSettingFragment, or
     * when onAttachFragment sees it reattached; startScan, createResultIntent and
     * buildPendingScanParam read the scan parameters from it.
     */
    private ScanSettingFragment settingFragment;

    /**
     * Holds the button bar whose mode (from getButtonMode) decides whether back, Up and MFP
     * selection first ask to delete unsaved results.
     */
    private ScanButtonLayoutFragment buttonLayoutFragment;

    /**
     * 直前リクエスト
     */
    ScanRegisterFileRequest pendingRequest = null;

    /**
     * ファイル名入力ダイアログ表示済みフラグ
     */
    private boolean inputDialogShown = false;
    /**
     * Destination passed with the NFC auto-start intent: 0 none, 1 local folder in
     * localFolderPath, 2 SaaS folder in saasFolder. A nonzero value makes an NFC-started scan save
     * itself as soon as it completes.
     */
    private int folderType = 0;
    /**
     * Read from extra_ec_folder_local only when folderType is 1; used as the local save folder
     * after an NFC scan.
     */
    private String localFolderPath;
    /**
     * Read from extra_ec_folder_saas only when folderType is 2; encoded with encodeUploadParcel
     * and passed to startSaveScan after an NFC scan.
     */
    private UploadParcel saasFolder;
    /**
     * プログレスダイアログ
     */
    private CmnProgressDialogFragment progressDialog = null;
    /**
     * ファイル名入力ダイアログ
     */
    private ScanRegisterFileDialogFragment registerFileDialog = null;
    /**
     * 登録先フォルダ設定ダイアログ
     */
    private ScanRegisterDirSettingDialogFragment registerDirDialog = null;
    /**
     * SharePoint保存フォルダ情報
     */
    private UploadParcel saasParcel = null;
    /**
     * スキャン・ロード・コントローラー
     */
    ScanLoadController loadController = new ScanLoadController(this);


    /**
     * Result context. Set when the Wi-Fi connection has to be restored after saving.
     */
    Context resultContext = null;

    /**
     * Set from the NFC scan result in handleNfcAutoScanResult and consumed once by startSaveScan,
     * which turns it into resultContext; startScan, accept case 25 and onTagError clear it before
     * a new scan starts.
     */
    private boolean wifiRestore = false;

    /**
     * 共有用のリスト
     */
    private ArrayList<String> shareList = new ArrayList<String>();

    /**
     * Created on demand by saveToServer or startSharePointAuth and set back to null at the end of
     * finishUpload.
     */
    private static StorageUploader uploader = null;
    /**
     * All results of the upload that hit an authentication error, kept so retryUploadSave can
     * resubmit the failed entries and finishUpload can report them when re-authentication fails.
     */
    private ArrayList<StorageUploader.UploadResult> uploadResults = null;
    /**
     * Display name decoded from the destination and inserted into the success and failure
     * messages, where a null or empty name becomes an empty string; it also survives recreation
     * through the saved bundle.
     */
    private String uploadFolderName = null;
    /**
     * SharePoint再認証後の再保存フラグ
     */
    private boolean needUploadRetry = false;
    /**
     * 共有ポイント再認証に失敗した際のエラーメッセージ表示フラグ
     */
    private boolean tokenRefreshFailed = false;
    /**
     * Set when a tag arrives but the scan cannot start yet; every onPause clears it, and
     * isNfcPending exposes it.
     */
    private boolean nfcPending = false;
    /**
     * スキャン完了済み
     */
    boolean scanSuccess = false;
    /**
     * onSaveInstanceState 以後かを判定するフラグ
     */
    private boolean savingState = false;
    /**
     * 保留中のエラーコード
     * <p> onSaveInstanceState以後にスキャンエラーが発生したら、エラーダイアログの表示を保留する</p>
     */
    private int pendingErrorCode = 0;
    /**
     * NFC用のスキャンパラメータ
     */
    private MfpScanParam pendingScanParam = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentView(int layoutResId) {
        // Ignores the requested layout id and always inflates scan_activity, so any caller of
        // setContentView gets the scan layout.
        super.setContentView(R.layout.scan_activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keys read here must match the ones onSaveInstanceState writes; missing keys give
        // false or null.
        if (savedInstanceState != null) {
            multipleFlag = savedInstanceState.getBoolean("mMultipleFlag");
            scanSuccess  = savedInstanceState.getBoolean("mScanSuccessComplete");
            needUploadRetry
                    = savedInstanceState.getBoolean("mNeedUploadRetry");
            tokenRefreshFailed
                    = savedInstanceState.getBoolean("mTokenRefreshFailed");
            uploadFolderName
                    = savedInstanceState.getString("mUploadFolderDisplayName");
            shareList
                    = savedInstanceState.getStringArrayList("mShareList");
            if (savedInstanceState.containsKey("saved_instance_key_capability")) {
                deviceCapability = (DeviceCapability)
                        savedInstanceState.getSerializable("saved_instance_key_capability");
            }
        }
        // Recomputed from the launch intent, replacing the value read from the bundle above.
        multipleFlag = isMultipleScan();

        super.onCreate(savedInstanceState);
        // The controller gets this activity and the saved bundle before anything else uses it,
        // then learns whether launch mode is on through setKeepFiles.
        loadController.attach(this, savedInstanceState);
        loadController.setKeepFiles(launchMode);

        // Only a fresh start reads the selected MFP from the database; a recreated activity does
        // not look it up again here.
        if (savedInstanceState == null) {
            super.setMfpInfo(findSelectedMfpInfo());
        }

        // Applies the current orientation once at start; later rotations come through
        // onConfigurationChanged.
        applyOrientation(getResources().getConfiguration().orientation);
        final LinearLayout displaySwitch
                = (LinearLayout) findViewById(R.id.print_preview_display_switch);
        if (displaySwitch != null) {
            displaySwitch.setOnClickListener(this);
        }

        // ECC
        Intent intent = getIntent();
        // The NFC auto-start extra switches the screen into auto-start mode: selectedIndex 1 makes
        // isAutoStart true, which picks button mode 5, disables the scan button on message 20 and
        // swallows the back key.
        nfcData = intent.getParcelableExtra("extra_ec_auto_start");
        if (nfcData != null) {
            selectedIndex = 1;
            // Missing extras default to 0, which turns off the immediate save after the NFC scan.
            folderType = intent.getIntExtra("extra_ec_folder_type", 0);
            if (folderType == 1) {
                localFolderPath = intent.getStringExtra("extra_ec_folder_local");
            } else if (folderType == 2) {
                saasFolder = intent.getParcelableExtra("extra_ec_folder_saas");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The controller sees every attached fragment first; then the activity keeps its own
        // references and registers itself as listener, so dialogs restored by the FragmentManager
        // after recreation report back to this instance.
        loadController.bindFragment(fragment);
        if (fragment != null) {
            // Matching is by simple class name, so a subclass of one of these fragments would not
            // be picked up.
            String className = fragment.getClass().getSimpleName();
            if (ScanRegisterFileDialogFragment.class.getSimpleName().equals(className)) {
                registerFileDialog = (ScanRegisterFileDialogFragment) fragment;
                registerFileDialog.setResultListener(this);
            } else if (ScanDataOverwriteConfDialogFragment.class.getSimpleName().equals(className)) {
                ((ScanDataOverwriteConfDialogFragment) fragment).setListener(this);
            } else if (ScanSettingFragment.class.getSimpleName().equals(className)) {
                settingFragment = (ScanSettingFragment) fragment;
            } else if (ScanButtonLayoutFragment.class.getSimpleName().equals(className)) {
                buttonLayoutFragment = (ScanButtonLayoutFragment) fragment;
            } else if (ScanDeleteConfDialogFragment.class.getSimpleName().equals(className)) {
                ((ScanDeleteConfDialogFragment) fragment).setListener(this);
            } else if (CmnYesNoDialogFragment.class.getSimpleName().equals(className)) {
                ((CmnYesNoDialogFragment) fragment).setListener(this);
            } else if (ScanLoadConfDialogFragment.class.getSimpleName().equals(className)) {
                ((ScanLoadConfDialogFragment) fragment).setListener(this);
            } else if (CmnProgressDialogFragment.class.getSimpleName().equals(className)) {
                progressDialog = (CmnProgressDialogFragment) fragment;
            } else if (ScanInputFileNameDialogFragment.class.getSimpleName().equals(className)) {
                ((ScanInputFileNameDialogFragment) fragment).setListener(this);
            } else if (ScanJobErrorDialogFragment.class.getSimpleName().equals(className)) {
                ((ScanJobErrorDialogFragment) fragment).setListener(this);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPeersChanged() {
        super.onPeersChanged();
        // Acts only when onDbUpdateFinished has marked a pending restore; the start dialog is
        // shown, and initialize runs again only if the activity is already resumed.
        if (super.isPendingRestore()) {
            showStartDialogIfNeeded();

            // Restore task
            if (super.isResumed()) {
                initialize();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // initialize is the shared setup step; it is reached from here and from onPeersChanged.
        if (super.isForegroundSupported()) {
            // Setup task
            initialize();
        }
    }

    /**
     * セットアップ処理
     */
    @Override
    protected void initialize() {
        super.initialize();
        // Clears the flag set in onSaveInstanceState, so a scan error from now on shows its dialog
        // at once instead of being parked in pendingErrorCode.
        savingState = false;

        // if there is any pending error (raised after onSaveInstanceState),
        // should display error dialog.
        if (pendingErrorCode != 0) {
            // Shows the error deferred by the scan-complete handler. It is cleared right after so
            // it is shown once, even if initialize runs again.
            ScanJobErrorDialogFragment fragment
                    = ScanJobErrorDialogFragment.newInstance(pendingErrorCode);
            fragment.show(getSupportFragmentManager(),
                    ScanJobErrorDialogFragment.class.getSimpleName());
            pendingErrorCode = 0;
        }

        // The controller's onPause is called during setup, before the buttons are refreshed from
        // the current state.
        loadController.onPause();
        refreshButtonLayout();
        // When the controller holds a pending scan it is reported now, unless the launch-mode file
        // name dialog has already been shown for it.
        if (loadController.hasPendingScan()) {
            if (!inputDialogShown) {
                loadController.notifyPendingScan();
            }
        }

        // SharePoint保存処理の再認証結果
        if (uploader != null) {
            // The static uploader may still point to an earlier instance of this activity;
            // rebinding lets its results reach this one.
            uploader.setUploadListener(this);
        }
        // Acts on the outcome of re-authentication request 999, recorded earlier by
        // onActivityResult. Each flag is cleared before use so the action runs once: a retry
        // resubmits only the failed uploads, and a failure reports the stored results.
        if (needUploadRetry) {
            needUploadRetry = false;
            retryUploadSave();
        } else if (tokenRefreshFailed) {
            tokenRefreshFailed = false;
            finishUpload(uploadResults);
        }

        // スマホの向きに合わせてレイアウトを行う
        updateLayoutForOrientation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();

        // A tag waiting while the activity was in the foreground is dropped when it leaves.
        nfcPending = false;

        // Assume that connection prohibition dialog is not required anymore.
        Fragment pPrev = getSupportFragmentManager()
                .findFragmentByTag("prohibit_comb_dialog");
        if (pPrev != null) {
            ((DialogFragment) pPrev).dismiss();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // From here until initialize runs again, accept parks scan error codes instead of showing
        // a dialog.
        savingState = true;
        loadController.saveState(outState);
        outState.putBoolean("mMultipleFlag", multipleFlag);
        outState.putBoolean("mScanSuccessComplete", scanSuccess);
        outState.putBoolean("mNeedUploadRetry", needUploadRetry);
        outState.putBoolean("mTokenRefreshFailed", tokenRefreshFailed);
        outState.putString("mUploadFolderDisplayName", uploadFolderName);
        outState.putStringArrayList("mShareList", shareList);
        if (deviceCapability != null) {
            // Written only when known, matching the containsKey check in onCreate.
            outState.putSerializable("saved_instance_key_capability", deviceCapability);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the controller's link to this activity, then deletes any temporary share copies
        // still on disk.
        loadController.detach();

        // 共有用一時ファイルを削除
        ScanFileUtils.deleteFiles(shareList);
        shareList.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation is skipped when the menu or inflater is null; returning true keeps the menu
        // displayed.
        if (menu != null) {
            MenuInflater inflator = getMenuInflater();
            if (inflator != null) {
                inflator.inflate(R.menu.scan_main_menu, menu);
            }
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        // The base class handles items first; only items it does not consume reach the switch.
        boolean bRet = super.onOptionsItemSelected(pItem);
        if (bRet) {
            return true;
        }

        switch (pItem.getItemId()) {
            case android.R.id.home:
                // Outside launch mode, Up returns to the launcher; in mode 2001 (a completed scan
                // that is not auto start) it first asks to delete the results with request code 2,
                // handled in onResult. In launch mode the item falls through and false is
                // returned.
                if(!this.isLaunchMode()){
                    if (buttonLayoutFragment != null) {
                        if (2001 == buttonLayoutFragment.getMode()) {
                            // 確認ダイアログを表示
                            CmnYesNoDialogFragment dlg = new CmnYesNoDialogFragment(
                                    2,
                                    getString(R.string.scan_delete_conf_dialog_title),
                                    getString(R.string.scan_delete_conf_dialog_message));
                            dlg.show(getSupportFragmentManager(),
                                    CmnYesNoDialogFragment.class.getSimpleName());

                            return true;
                        }
                    }
                    final Intent i2 = new Intent();
                    i2.setClass(this, KMLauncherActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing launcher back to the top
                    // instead of stacking a new instance.
                    i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i2);
                    return true;
                }
                break;

            case R.id.menu_print_scan_layout_setting:
                // 表示レイアウト設定ダイアログの表示
                showLayoutSettingDialog();
                return true;

            case R.id.menu_print_scan_select_mfp:
                selectMfp();
                return true;

            case R.id.menu_print_scan_my_document:
                // マイドキュメントを起動
                openMyDocument();
                return true;
            case R.id.menu_print_scan_register_dir_setting:
                // 登録先フォルダ設定ダイアログの表示
                showRegisterDirSettingDialog();
                return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration pConfig) {
        // The layout is adjusted before the base class processes the configuration change.
        applyOrientation(pConfig.orientation);
        super.onConfigurationChanged(pConfig);
    }

    /**
     * 画面の向きによる表示を制御する
     */
    protected final void applyOrientation(int pOrientation) {
        // 向きによる表示の変化
        if (Configuration.ORIENTATION_PORTRAIT == pOrientation) {
            // Orientations other than portrait and landscape leave the layout unchanged.
            applyPortraitLayout();
        } else if (Configuration.ORIENTATION_LANDSCAPE == pOrientation) {
            applyLandscapeLayout();
        }
    }

    /**
     * スマホをポートレートで使用している場合のレイアウトを制御します
     */
    private void applyPortraitLayout() {
        // メインレイアウト
        LinearLayout linear1 = (LinearLayout) findViewById(R.id.print_main_ll_parent);
        if (linear1 != null) {
            // Both containers stack vertically in portrait.
            linear1.setOrientation(LinearLayout.VERTICAL);
        }
        LinearLayout linear2 = (LinearLayout) findViewById(R.id.print_main_ll_child_parent);
        if (linear2 != null) {
            linear2.setOrientation(LinearLayout.VERTICAL);
        }
        // 幅管理
        layoutPortrait();

        // PreviewとListの大きさ合わせ
        LinearLayout subLayoutPreview
                = (LinearLayout) findViewById(R.id.print_main_ll_child_preview);
        if (subLayoutPreview != null) {
            // Height 0 with weight 1 on both preview and list splits the vertical space between
            // them equally.
            subLayoutPreview
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)
                    );
        }
        LinearLayout subLayoutList = (LinearLayout) findViewById(R.id.print_main_ll_child_list);
        if (subLayoutList != null) {
            subLayoutList.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)
            );
            // タブレットのPaddingを変更
            final float density = getResources().getDisplayMetrics().density;
            // The density is cut to an int before scaling: at density 2.0 the side padding is 48
            // px on a tablet and 20 px on a phone, while at 1.5 it becomes 24 px or 10 px.
            int padding = (int) density;
            if (ProhibitCombHelper.isTablet(this)) {
                padding *= 24;
            } else {
                padding *= 10;
            }
            subLayoutList.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * スマホをランドスケープで使用している場合のレイアウトを制御します
     */
    private void applyLandscapeLayout() {
        // メインレイアウト
        LinearLayout linear1 = (LinearLayout) findViewById(R.id.print_main_ll_parent);
        if (linear1 != null) {
            linear1.setOrientation(LinearLayout.VERTICAL);
        }
        LinearLayout linear2 = (LinearLayout) findViewById(R.id.print_main_ll_child_parent);
        if (linear2 != null) {
            linear2.setOrientation(2);
        }
        // 幅管理
        layoutLandscape();

        // PreviewとListの大きさ合わせ
        LinearLayout subLayoutPreview
                = (LinearLayout) findViewById(R.id.print_main_ll_child_preview);
        // A preview hidden in portrait is shown again in landscape, but only if the layout setting
        // allows it; width 0 with weight 1 gives preview and list half the width each.
        if (subLayoutPreview != null) {
            if (subLayoutPreview.getVisibility() == LinearLayout.GONE) {
                if (isPreviewVisible()) {
                    subLayoutPreview.setVisibility(LinearLayout.VISIBLE);
                }
            }
            subLayoutPreview
                    .setLayoutParams(new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    );
            FrameLayout fl
                    = (FrameLayout) findViewById(R.id.print_act_preview_frgment_container);
            // The preview fragment container is made visible as well, so the restored area is not
            // empty.
            if (fl != null) {
                if (fl.getVisibility() == LinearLayout.GONE) {
                    fl.setVisibility(LinearLayout.VISIBLE);
                }
            }
        }
        LinearLayout subLayoutList = (LinearLayout) findViewById(R.id.print_main_ll_child_list);
        if (subLayoutList != null) {
            subLayoutList.setLayoutParams(
                    new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1)
            );
            // タブレットのPaddingを変更
            final float density = getResources().getDisplayMetrics().density;
            // In landscape only tablets get padding, and only on the right (24 px per truncated
            // density unit); phones get none.
            int padding = (int) density;
            if (ProhibitCombHelper.isTablet(this)) {
                padding *= 24;
            } else {
                padding = 0;
            }
            subLayoutList.setPadding(0, 0, padding, 0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        // Request codes handled: 777 folder picked for the register-file dialog, 888 folder picked
        // for the register-dir dialog, 999 SharePoint re-authentication, 1111 NFC auto scan, 111
        // return from sharing.
        super.onActivityResult(pRequestCode, pResultCode, pData);
        if (777 == pRequestCode) {
            // ファイル保存/参照の選択ダイアログ
            if (registerFileDialog != null) {
                // The dialog's selected storage decides how the result is read: type 1 returns a
                // local folder as the data URI, type 2 a SaaS parcel under the SaasPath extra.
                // Both are encoded into the dialog's register-dir string; results are ignored when
                // no dialog is held or the result is not OK.
                int storageType = registerFileDialog.getSelectedStorage();
                if (1 == storageType) {
                    if (Activity.RESULT_OK == pResultCode) {
                        Uri value = pData.getData();
                        if ((value == null) || (TextUtils.isEmpty(value.getPath()))) {
                            Logger.logWarning(TAG, "return data is empty.");
                        } else {
                            String regDirData
                                    = ScanFileUtils.encodeLocalPath(value.getPath());
                            registerFileDialog.setRegDirData(regDirData);
                        }
                    }
                } else if (2 == storageType) {
                    if (Activity.RESULT_OK == pResultCode) {
                        // The parcel is also kept in saasParcel, which saveToServer uses in
                        // preference to decoding the destination string.
                        saasParcel = pData.getParcelableExtra("SaasPath");
                        if (saasParcel != null) {
                            String regDirData = ScanFileUtils.encodeUploadParcel(saasParcel);
                            registerFileDialog.setRegDirData(regDirData);
                        } else {
                            Logger.logWarning(TAG, "UploadParcel is empty.");
                        }
                    }
                }
            }
        } else if (888 == pRequestCode) {
            // 登録先フォルダの選択結果
            if (registerDirDialog != null) {
                // Same decoding as for 777, but the encoded folder goes to the register-dir dialog
                // stored by showRegisterDirSettingDialog.
                int storageType = registerDirDialog.getSelectedStorage();
                if (1 == storageType) {
                    if (Activity.RESULT_OK == pResultCode) {
                        Uri value = pData.getData();
                        if ((value == null) || (TextUtils.isEmpty(value.getPath()))) {
                            Logger.logWarning(TAG, "Path is empty.");
                        } else {
                            String regDirData
                                    = ScanFileUtils.encodeLocalPath(value.getPath());
                            registerDirDialog.setRegDirData(regDirData);
                        }
                    }
                } else if (2 == storageType) {
                    if (Activity.RESULT_OK == pResultCode) {
                        saasParcel = pData.getParcelableExtra("SaasPath");

                        if (saasParcel != null) {
                            String regDirData = ScanFileUtils.encodeUploadParcel(saasParcel);
                            registerDirDialog.setRegDirData(regDirData);
                        } else {
                            Logger.logWarning(TAG, "UploadParcel is empty.");
                        }
                    }
                }
            }
        } else if (999 == pRequestCode) {
            // SharePoint再認証
            if (pResultCode == SharePointRemoteAuthActivity.RESULT_SUCCESS) {
                // The outcome is only recorded here; onSetup acts on it after the activity
                // resumes. A cancel result (what SharePointRemoteAuthActivity returns after a
                // completed sign-in) leads to a retry of the failed uploads, and a failure result
                // leads to the error report.
                needUploadRetry = true;
            } else if (pResultCode == SharePointRemoteAuthActivity.RESULT_FAILURE) {
                tokenRefreshFailed = true;
            }
        } else if (1111 == pRequestCode) {
            // The NFC scan result is loaded into the controller, or its error code is acted on, in
            // handleNfcAutoScanResult.
            handleNfcAutoScanResult(pResultCode, pData);
        } else if (111 == pRequestCode) {
            // 共有用一時ファイルを削除
            ScanFileUtils.deleteFiles(shareList);
            shareList.clear();
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // In mode 2001 back asks for confirmation with request code 1; onResult then deletes the
        // results and finishes the activity. In any other mode back behaves as usual.
        if (buttonLayoutFragment != null) {
            if (2001 == buttonLayoutFragment.getMode()) {
                // 確認ダイアログを表示
                CmnYesNoDialogFragment dlg = new CmnYesNoDialogFragment(
                        1,
                        getString(R.string.scan_delete_conf_dialog_title),
                        getString(R.string.scan_delete_conf_dialog_message));
                dlg.show(getSupportFragmentManager(),
                        CmnYesNoDialogFragment.class.getSimpleName());

                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setSettingFragment(AbsSettingFragment pFragment) {
        // Called by the base class; any type other than ScanSettingFragment makes the cast throw
        // ClassCastException.
        settingFragment = (ScanSettingFragment) pFragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setButtonLayoutFragment(AbsButtonLayoutFragment pFragment) {
        buttonLayoutFragment = (ScanButtonLayoutFragment) pFragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(ResultCode pMessage) {
        // Null messages and messages the base class accepts are not handled here. Cases that end
        // in break return false even after acting, so the caller treats them as unhandled.
        boolean accepted = super.accept(pMessage);
        if (pMessage == null || accepted) {
            return accepted;
        }

        switch (pMessage.getResultCode()) {
            case 17: {
                // Passes the request priority and its first value to the setting fragment's
                // prohibited-combination check.
                final SettingsRequest msg = (SettingsRequest) pMessage;
                // 同時接続使用禁止チェック
                settingFragment.checkProhibit(msg.priority, msg.values[0]);
                break;
            }

            case 20:
                // In auto start the scan button stays disabled; otherwise it is enabled when the
                // MFP has a user name or Wi-Fi is connected, and disabled in the remaining case.
                if (isAutoStart()) {
                    onReady();
                } else if (hasMfpUserName()) {
                    enableScan();
                } else if (isWifiConnected()) {
                    enableScan();
                } else {
                    onReady();
                }
                break;

            case 24:
                startScan(1);
                break;

            case 25:
                // Only during auto start with NFC data: the NFC scan is relaunched without preset
                // parameters and selectedIndex moves to 2, so the following scan-complete message
                // saves automatically.
                if (isAutoStart() && nfcData != null) {
                    dismissErrorDialog2();
                    wifiRestore = false;
                    NfcTagLauncher.startScanWithParam(this, nfcData, null, false);
                    selectedIndex = 2;
                }
                break;

            case 2002:
                Logger.logInfo(TAG, "> UI_REQUEST_SCAN_START_PULL_SCANNING");
                // With an MFP user name and no easy connect, the Wi-Fi switch runs first;
                // otherwise the scan starts directly.
                if (getMfpInfo() == null) {
                    Logger.logError(TAG, "getSelectedMfpInfo() is null");
                } else if (hasMfpUserName() && !isEasyConnectAvailable()) {
                    startWifiSwitch(this);
                } else {
                    startScan(1);
                }
                return true;
            case 2005:
                Logger.logInfo(TAG, "> UI_REQUEST_SCAN_SCANNING_COMPLETE");

                final ScanResultMessage rcm = (ScanResultMessage) pMessage;
                // An error code, or success with an empty load history, counts as failure; code -3
                // shows no dialog.
                if (rcm.errorCode != 0 || loadController.getLoadHistory().size() <= 0) {
                    // スキャンエラー処理 (-3 はエラーダイアログを出さない)
                    if (rcm.errorCode != -3) {
                        // A dialog cannot be shown after onSaveInstanceState, so the code is
                        // parked in pendingErrorCode. initialize shows it and clears it back to 0,
                        // which is why 0 must never be used as a real error code here.
                        if (!savingState) {
                            // show can still throw IllegalStateException; it is logged and the
                            // dialog is dropped.
                            try {
                                ScanJobErrorDialogFragment fragment
                                        = ScanJobErrorDialogFragment.newInstance(rcm.errorCode);
                                fragment.show(getSupportFragmentManager(),
                                        ScanJobErrorDialogFragment.class.getSimpleName());
                            } catch (IllegalStateException ex) {
                                Logger.logError(TAG, ex.getClass().getName()
                                        + " : " + ex.getMessage());
                            }
                        } else {
                            pendingErrorCode = rcm.errorCode;
                        }
                    }
                } else {
                    // selectedIndex 2 means this scan was started from the NFC launch in case 25.
                    scanSuccess = true;
                    if (selectedIndex == 2) {
                        // スキャンが終了したらすぐに登録処理を行う
                        selectedIndex = 3;
                        updatePreview(loadController.getLoadHistory());
                        refreshButtonLayout();
                        // With a destination from the NFC intent the result is saved at once under
                        // a timestamp name plus the extension of the scan format. The return below
                        // skips the reset at the end, so selectedIndex stays 3.
                        if (folderType != 0) {
                            String fileName = ScanButtonLayoutFragment.createTimestamp()
                                    + getFileExtension();
                            if (saasFolder != null) {
                                // SaaS drive
                                String path = ScanFileUtils.encodeUploadParcel(saasFolder);
                                startSaveScan(path, fileName);
                            } else if (localFolderPath != null) {
                                // Local
                                ScanFileMessage message = new ScanFileMessage(fileName);
                                if (LauncherSettingPrefs.getDocLockVer210(this)) {
                                    showSaveLockDialog(localFolderPath, message);
                                } else {
                                    // The encoded local path is split and element 1 is the folder;
                                    // the file name is appended after a slash and saved with the
                                    // overwrite check on.
                                    String[] params
                                            = AppUtility.splitLengthPrefixed(
                                            ScanFileUtils.encodeLocalPath(localFolderPath));
                                    params[1] = params[1] + "/" + fileName;
                                    saveFileWithConfirm(params[1], true);
                                }
                            }
                            return true;
                        }
                    } else if (launchMode) {
                        // Launch mode hands the result to the calling app, starting from the first
                        // history entry.
                        String resultPath = loadController.getLoadHistory().get(0);
                        // With the chooser setting on, the name dialog is added with
                        // commitAllowingStateLoss so it can appear even after onSaveInstanceState;
                        // inputDialogShown stops initialize from reporting the pending scan again.
                        if (LauncherSettingPrefs.getScanRegisterChooserEnable(this)) {
                            // "名前を付けて保存"ダイアログを表示
                            ScanInputFileNameDialogFragment dialog
                                    = ScanInputFileNameDialogFragment.newInstance(
                                    loadController.getScanParam().getFileFormat(), resultPath);
                            try {
                                FragmentManager manager = getSupportFragmentManager();
                                if (manager != null) {
                                    FragmentTransaction ft = manager.beginTransaction();
                                    if (ft != null) {
                                        ft.add(dialog, "name_edit_fragment");
                                        ft.commitAllowingStateLoss();
                                    }
                                }
                                inputDialogShown = true;
                            } catch (IllegalStateException ex) {
                                Logger.logError(TAG, ex.getClass().getName()
                                        + " : " + ex.getMessage());
                            }
                        } else {
                            Intent result = new Intent();
                            result.setAction(getIntent().getAction());
                            // A multiple scan returns the folder of the first result in the
                            // SCAN_MULTIPLE_DATA extra; a single scan returns the file URI as
                            // data.
                            if (isMultipleScan()) {
                                String strPath = new File(resultPath).getParent();
                                result.putExtra("SCAN_MULTIPLE_DATA",
                                        new jp.co.dalvolor.sdk.util.d().a(new File(strPath)));
                            } else {
                                // シングルスキャン（パス）
                                result.setData(Util.toFileUri(resultPath));
                            }
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        }
                    } else {
                        // In normal mode the preview and buttons are refreshed, and saving waits
                        // for the user.
                        updatePreview(loadController.getLoadHistory());
                        refreshButtonLayout();
                    }
                }
                // Any state other than 0 ends here, so the next scan starts in normal mode.
                if (selectedIndex != 0) {
                    selectedIndex = 0;
                }

                return true;

            case 2007:
                Logger.logInfo(TAG, "> UI_REQUEST_SCAN_EXECUTE_SAVE_FILE");
                final ScanRegisterFileRequest rfr = (ScanRegisterFileRequest) pMessage;

                // A name that is only the extension means nothing was typed; an error dialog is
                // shown and the request is kept in pendingRequest.
                if (".pdf".equals(rfr.fileName)
                        || ".jpeg".equals(rfr.fileName)) {
                    // ファイル名未入力エラー
                    ErrorDialogHelper helper = new ErrorDialogHelper();
                    helper.showErrorDialogById(this,
                            R.string.scan_no_save_file_name_message,
                            new ScanActivityDialogListener(this));
                    pendingRequest = rfr;
                } else {
                    // decodeType reads the storage type from the encoded destination: 2 uploads to
                    // SaaS, 1 saves locally, behind the document lock password when that setting
                    // is on; other types do nothing.
                    int storageType = ScanFileUtils.decodeType(rfr.registerDirData);
                    if (2 == storageType) {
                        startSaveScan(rfr.registerDirData, rfr.fileName);
                    } else if (1 == storageType) {
                        if (LauncherSettingPrefs.getDocLockVer210(this)) {
                            // パスワードロックを起動
                            showLockForRequest(rfr);
                        } else {
                            String[] params = AppUtility.splitLengthPrefixed(rfr.registerDirData);
                            params[1] = params[1] + "/" + rfr.fileName;
                            // createNew from the request decides whether an existing file opens
                            // the overwrite confirmation.
                            saveFileWithConfirm(params[1], rfr.createNew);
                        }
                    }
                }
                return true;

            case 2008:
                Logger.logInfo(TAG, "> UI_REQUEST_SCAN_EXECUTE_DELETE");
                // Cleared before deletion so the button mode no longer shows unsaved results.
                scanSuccess = false;
                startDeleteScan();
                return true;

            case 2009:
                Logger.logInfo(TAG, "> UI_REQUEST_SCAN_EXECUTE_CANCEL");
                // ロード処理中にキャンセルする
                loadController.cancelLoading(bgManager);
                break;

            case 2100:
                Logger.logInfo(TAG, "> UI_REQUEST_SCAN_BUTTON_DELETE");

                showDeleteConfirm();
                return true;

            case 2101:
                Logger.logInfo(TAG, "> UI_REQUEST_SCAN_BUTTON_SHARE");

                shareScanResult();
                return true;

            case 2105:
                Logger.logInfo(TAG, "> UI_REQUEST_SCAN_BUTTON_PULL_SCAN");
                startPullScan();
                return true;

            case 2102:
                Logger.logInfo(TAG, "> UI_REQUEST_SCAN_BUTTON_SAVE");
                // With the chooser on, the register-file dialog opens with the scan file path and
                // the encoded result folder as default; otherwise the default folder from the
                // launcher settings is used with no dialog.
                if (LauncherSettingPrefs.getScanRegisterChooserEnable(this)) {
                    // "名前を付けて保存"ダイアログを表示
                    String defaultValue
                            = ScanFileUtils.encodeLocalPath(
                            ((ScanFileMessage) pMessage).resultPath);
                    String resultPath = ((ScanFileMessage) pMessage).filePath;
                    startRegisterFile(resultPath, defaultValue);
                } else {
                    // 設定済みデフォルトフォルダへ保存（ダイアログなし）
                    String regDirData = LauncherSettingPrefs.getScanRegisterDefaultDirectory(this);
                    int storageType = ScanFileUtils.decodeType(regDirData);
                    if (2 == storageType) {
                        // フォルダ（SharePoint）へファイルを保存
                        String resultPath = ((ScanFileMessage) pMessage).filePath;
                        startSaveScan(regDirData, resultPath);
                    } else if (1 == storageType) {
                        // フォルダ（端末内）へファイルを保存
                        final ScanFileMessage msg = (ScanFileMessage) pMessage;
                        if (LauncherSettingPrefs.getDocLockVer210(this)) {
                            // パスワードロックを起動
                            showSaveLockDialog(regDirData, msg);
                        } else {
                            String[] params
                                    = AppUtility.splitLengthPrefixed(regDirData);
                            // The file name is appended to the folder element of the split
                            // destination, the same step as in case 2007.
                            params[1] = params[1] + "/" + msg.filePath;
                            saveFileWithConfirm(params[1], true);
                        }
                    }
                }
                return true;

            case 2106:
                // Returns the given path as a file URI to the caller, with the caller's action,
                // and closes.
                String currentPath = ((ScanParamMessage) pMessage).path;

                Uri filePath = Util.toFileUri(currentPath);
                Intent i = new Intent();
                i.setAction(getIntent().getAction());
                i.setData(filePath);
                setResult(Activity.RESULT_OK, i);
                finish();
                return true;

            case 2006:
                // Restores the earlier Wi-Fi only if the scan changed it; break leaves the message
                // unhandled.
                if (hasWifiChanged()) {
                    startWifiRestore(this);
                }
                break;
        }

        return false;
    }

    @Override
    protected AbsSettingFragment createSettingFragment(MfpInfo pMfpInfo) {
        // Kept in settingFragment so later calls use it without a lookup.
        settingFragment = ScanSettingFragment.newInstance();
        return settingFragment;
    }

    @Override
    public AbsSettingFragment getSettingFragment() {
        return settingFragment;
    }

    @Override
    protected AbsButtonLayoutFragment createButtonLayoutFragment() {
        // The initial button mode is computed from the current state.
        buttonLayoutFragment = ScanButtonLayoutFragment.newInstance(getButtonMode());
        return buttonLayoutFragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void refreshData() {
        // The home button type follows launch mode first, then scanSuccess; putSelectMfpExtras
        // adds the extras for mode 1 before the intent is started with request code 666.
        Intent intent = new Intent();
        if (launchMode) {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_OK_ORDINAL);
        } else if (scanSuccess) {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_OK_AFTER_CONFIRMING_ORDINAL);
        } else {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_NG_ORDINAL);
        }
        super.putSelectMfpExtras(1, intent);
        startActivityForResult(intent, 666);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMfpPresence() {
        // A presence of 1 becomes -1 when no usable selected MFP is found, which
        // showStartDialogIfNeeded treats as an unsupported MFP.
        int presence = super.getMfpPresence();
        if (presence == 1
                && findSelectedMfpInfo() == null) {
            presence = -1;
        }
        return presence;
    }

    @Override
    protected void refreshPreview() {
        SharedPreferences pref = getSharedPreferences(
                "layout_setting_scan", Context.MODE_PRIVATE);
        // Both switches default to true, so with no saved preference the app name and the preview
        // are shown.
        boolean appname = pref.getBoolean("layout_setting_switch_appname", true);
        boolean preview = pref.getBoolean("layout_setting_switch_preview", true);

        // アプリ名表示判定
        View appNameLayout = findViewById(R.id.print_act_selectmfp_frgment_container);
        if (appNameLayout != null) {
            appNameLayout.setVisibility(appname ? View.VISIBLE : View.GONE);
        }

        // プレビュー（リスト）表示判定
        View displaySwitch = findViewById(R.id.print_preview_display_switch);
        if (displaySwitch != null) {
            displaySwitch.setVisibility(preview ? View.VISIBLE : View.GONE);
            // プレビュー有効時のみアイコン画像を変更
            ImageView previewIcon
                    = (ImageView) findViewById(R.id.print_preview_image_icon);
            // The icon shows the close image while the preview is on and the open image otherwise.
            if ((preview) && (previewIcon != null)) {
                previewIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.list_icon_close));
            } else {
                previewIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.list_icon_open));
            }
        }
        View previewLayout = findViewById(R.id.print_main_ll_child_preview);
        if (previewLayout != null) {
            previewLayout.setVisibility(preview ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * ボタンモードを選択します
     */
    final void refreshButtonLayout() {
        // Only the fragment's layout changes; before the button fragment exists nothing happens.
        int mode = getButtonMode();
        if (buttonLayoutFragment != null) {
            buttonLayoutFragment.changeLayout(mode);
        }
    }

    /**
     * 動的にスキャンボタンの状態を決定するメソッド
     *
     * @return ボタンタイプ
     */
    private int getButtonMode() {
        // Row is the stage (0 normal, 2 scan complete, 3 auto start, auto start taking priority
        // over a completed scan) and column is 1 when the MFP is present. Example: a completed
        // scan with the MFP present reads row 2, column 1, giving 2001; auto start gives 5 either
        // way; normal mode gives 3 with the MFP and 0 without.
        int mfpKey = 0;
        int stageKey = 0;
        if (getMfpPresence() == 1) {
            mfpKey = 1;
        }
        if (isAutoStart()) {
            stageKey = 3;
        } else if (scanSuccess) {
            stageKey = 2;
        }
        return BUTTON_MODE_TABLE[stageKey][mfpKey];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Intent createResultIntent() {
        // Packs the current settings as a serialized MfpScanParam under SCAN_SETTING; the
        // temporary format is set equal to the final format, as startScan does in launch mode.
        Intent intent = new Intent("eu.sellalin.ineoprint.ui.SCAN_SETTING");
        MfpScanParam scanParam = settingFragment.getMfpScanParam(false);
        scanParam.setTmpFileFormat(scanParam.getFileFormat());
        intent.putExtra(
                "SCAN_SETTING",
                (java.io.Serializable) scanParam);
        return intent;
    }

    /**
     * MFP開始確認ダイアログを表示します。
     */
    public void showMfpStartDialog() {
        // 情報
        dialogFragment = PrintScanMfpStartConfDialogFragment.newInstance(this,
                R.string.scan_app_name, R.string.scan_mfp_start_conf_dialog_message);
        // The dialog is kept in dialogFragment and shown under a tag named after its message.
        dialogFragment.show(getSupportFragmentManager(),
                "scan_mfp_start_conf_dialog_message");
    }

    /**
     * 未対応MFPが選択されている場合のダイアログを表示します。
     */
    public void showUnsupportedMfpDialog() {
        // 情報
        dialogFragment = PrintScanMfpStartConfDialogFragment.newInstance(this,
                R.string.scan_app_name, R.string.scan_unsupported_registered_mfp_dialog_message);
        dialogFragment.show(getSupportFragmentManager(),
                "scan_unsupported_registered_mfp_dialog_message");
    }

    /**
     * スキャン結果を共有します
     */
    private void shareScanResult() {
        shareList.clear();
        // スキャンした結果格納パス
        ArrayList<String> resultPath = loadController.getLoadHistory();
        //----------------------------------------
        // 共有用一時ファイル作成
        //----------------------------------------
        if (resultPath.size() > 0) {
            // PDFのときはPDFへの変換が必要
            int format = loadController.getScanParam().getFileFormat();
            String shareFileFormat;
            // Formats 131 and 132 are shared as PDF, and results still stored as JPEG are
            // converted first; a failed conversion aborts sharing. Any other format is shared as
            // JPEG.
            if (131 == format || 132 == format) {
                shareFileFormat = "pdf";
                // 未変換の場合は、変換し直す
                if (resultPath.get(0).toLowerCase().endsWith("jpeg")) {
                    if (!loadController.convertToPdf(resultPath)) {
                        Logger.logError(TAG, "Failed to convert to PDF.");
                        return;
                    }
                }
            } else {
                shareFileFormat = "jpeg";
            }
            //---------------------------------
            // 一時ファイル
            //---------------------------------
            // ファイル作成
            int scannedCount = resultPath.size();
            // All copies share one timestamp T (pattern yyyyMMddkkmmss, hours 01 to 24): the first
            // is T.ext, later ones T(1).ext, T(2).ext. The leading slash in the pattern separates
            // the name from the temp folder path.
            String fileNameFormat = "(x)";
            final String FILE_SEPARATOR = ".";
            // ファイル名の生成
            SimpleDateFormat dFormat = new SimpleDateFormat("/yyyyMMddkkmmss");
            String fileName = dFormat.format(new Date());
            for (int i = 0; i < scannedCount; ++i) {
                StringBuffer path = new StringBuffer(
                        StorageFolders.getInstance().getScanTempFolder());
                // ファイル名の作成
                path.append(fileName);
                if (i > 0) {
                    // 2枚目以降はファイル名に枝番をつける
                    String num
                            = fileNameFormat.replace("x", String.valueOf(i));
                    path.append(num);
                }
                // ファイル拡張子の付与
                path.append(FILE_SEPARATOR).append(shareFileFormat);
                //---------------------------------
                // 一時ファイルを作成
                //---------------------------------
                // ファイルコピー
                ProhibitCombHelper.copyFile(resultPath.get(i), path.toString());
                // ファイルパス記録
                shareList.add(path.toString());
            }

        }
        //----------------------------------------
        // Intent作成
        //----------------------------------------
        Intent i = null;
        // One copy uses ACTION_SEND and several use ACTION_SEND_MULTIPLE with the MIME type of the
        // first copy; if the single copy is missing, or nothing was copied, no intent is built and
        // nothing happens.
        int shareListSize = shareList.size();
        if (1 == shareListSize) {
            File sharedFile = new File(shareList.get(0));
            if (sharedFile != null && sharedFile.exists() && sharedFile.isFile()) {
                i = new Intent(Intent.ACTION_SEND);
                i.setType(ScanFileUtils.getMimeType(sharedFile.getName()));
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile));
            }
        } else if (1 < shareListSize) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String currentpath : shareList) {
                uris.add(Uri.fromFile(new File(currentpath)));
            }
            i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // ファイル拡張子から取得
            i.setType(ScanFileUtils.getMimeType(shareList.get(0)));
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        //----------------------------------------
        // Intent実行
        //----------------------------------------
        if (i != null) {
            try {
                // Request code 111 makes onActivityResult delete the copies when the chooser
                // returns; if no app can take the intent they are deleted at once.
                startActivityForResult(i, 111);
            } catch (ActivityNotFoundException ex) {
                // 共有可能なアプリがない場合はメッセージを表示
                CmnAlertDialogFragment.newInstance(R.string.common_error_dialog_title,
                        R.string.scan_no_app_available_share_dialog_message).show(
                        getSupportFragmentManager(),
                        "no_app_available_share");
                ScanFileUtils.deleteFiles(shareList);
                shareList.clear();
            }
        }
    }

    /**
     * スキャンを開始します (スキャン実行時のメソッド)
     */
    private void startScan(int index) {
        // Checks run in order: Wi-Fi connection, then mounted external storage; only then are the
        // parameters read and the load started.
        if (!super.isWifiConnected()) {
            super.showWifiDisconnectedDialog(0);
        } else if (!StorageFolders.getInstance().isExternalStorageMounted()) {
            // メディアがアンマウントされているとエラーダイアログ
            CmnAlertDialogFragment.newInstance(R.string.common_error_dialog_title,
                    R.string.common_err_camera_fail_media)
                    .show(getSupportFragmentManager(), DialogFragment.class.getName());
        } else {
            // Set param
            MfpScanParam scanParam
                    = settingFragment.getMfpScanParam(index == 0);
            // getMfpScanParam gets true only for index 0; outside launch mode the temporary format
            // is forced to 129, in launch mode it equals the chosen format.
            if (!launchMode) {
                scanParam.setTmpFileFormat(129);
            } else {
                scanParam.setTmpFileFormat(scanParam.getFileFormat());
            }
            // スキャンを開始する．スキャン完了後のイベントはハンドラでとる．
            wifiRestore = false;
            // Completion comes back later as message 2005 to accept; the settings are also
            // reported to analytics.
            loadController.startLoading(scanParam, bgManager);
            AppAnalyticsManager analysisMgr
                    = AppAnalyticsManager.getInstance();
            analysisMgr.sendScanSettings2(scanParam, 0);
        }
    }

    /**
     * スキャン結果をプレビューに表示します
     */
    private void updatePreview(ArrayList<String> list) {
        // The type is judged from the first path only: PDF shows a completion message, JPEG loads
        // every file as an image, and other endings just show the area; a null or empty list does
        // nothing.
        PrintScanPreviewFragment preview = getPreviewFragment();
        if (preview != null && list != null && list.size() > 0) {
            String path = list.get(0).toLowerCase();
            if (path.endsWith("pdf")) {
                preview.showCompletionMessage();
            } else if (path.endsWith("jpeg")) {
                preview.loadFiles(list.toArray(new String[0]), null);
            }
            showPreview();
        }
    }

    @Override
    public void onDbUpdateFinished() {
        // Marks a restore as pending so onPeersChanged can complete setup later; in the foreground
        // the start dialog is shown now.
        super.markPendingRestore();
        if (super.isForegroundSupported()) {
            showStartDialogIfNeeded();
        }
    }

    private void showStartDialogIfNeeded() {
        // Fragments are committed first; the start dialog is chosen only in normal mode
        // (selectedIndex 0): -1 opens the unsupported-MFP dialog, 0 the start confirmation, and
        // otherwise, without Wi-Fi, the scan is enabled when the MFP has a user name and the Wi-Fi
        // dialog appears when it has none.
        commitFragments();

        // Show appropriate start dialog depending on the MFP state
        if (selectedIndex == 0) {
            switch (getMfpPresence()) {
                case -1:
                    showUnsupportedMfpDialog();
                    break;

                case 0:
                    showMfpStartDialog();
                    break;

                default:
                    if (!isWifiConnected()) {
                        if (hasMfpUserName()) {
                            enableScan();
                        } else {
                            showWifiDisconnectedDialog(0);
                        }
                    }
                    break;
            }
        }
    }

    private void commitFragments() {
        // Adds the base fragments, a new preview fragment and the MFP name fragment in one
        // transaction, each only when its container exists in the current layout; commit throws
        // IllegalStateException if called after state is saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (ft != null) {
            // MFP
            super.addFragments(ft);

            // Preview
            if (findViewById(R.id.print_act_preview_frgment_container) != null) {
                ScanPreviewFragment preview = ScanPreviewFragment.newInstance();
                if (preview != null) {
                    setPreviewFragment(preview);
                    ft.add(R.id.print_act_preview_frgment_container, preview);
                }
            }

            // Product Name
            if (findViewById(R.id.print_act_selectmfp_frgment_container) != null) {
                MfpFragment mfp = ScanMfpFragment.newInstance(this);
                super.setMfpFragment(mfp);
                if (mfp != null) {
                    ft.add(R.id.print_act_selectmfp_frgment_container, mfp);
                }
            }
            ft.commit();
        }
    }

    private MfpInfo findSelectedMfpInfo() {
        // Reads the selected MFP from the registered-MFP database; an entry whose productId fails
        // j.e is returned as null, as if nothing were selected.
        RegisteredMfpDao dao = new RegisteredMfpDao(this);
        MfpInfo info = dao.getSelectedMfpInfo();
        if (info != null) {
            if (!jp.co.dalvolor.sdk.util.j.e(info.productId)) {
                info = null;
            }
        }
        return info;
    }

    /**
     * 確認ダイアログの結果を処理します
     */
    @Override
    public void onResult(int requestCode, int resultCode) {
        // Request codes come from the yes/no dialogs: 1 from back (finish), 2 from Up (reset the
        // preview, then open the launcher), 3 from MFP selection (reset the scan). Each follow-up
        // is posted with a 500 ms delay after startDeleteScan posted DeleteScanDataRunnable with
        // the same delay, so it runs after the delete.
        if (1 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                scanSuccess = false;
                startDeleteScan();
                new Handler().postDelayed(new FinishActivityRunnable(this), 500L);
            }
        } else if (2 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                scanSuccess = false;
                startDeleteScan();
                resetPreviewState();
                refreshButtonLayout();
                new Handler().postDelayed(new LaunchLauncherRunnable(this), 500L);
            }
        } else if (3 == requestCode && Activity.RESULT_OK == resultCode) {
            scanSuccess = false;
            startDeleteScan();
            refreshButtonLayout();
            new Handler().postDelayed(new ResetScanRunnable(this), 500L);
        }
    }

    @Override
    protected void onLayoutReady() {
        // Once the layout is ready, the controller checks the scan state through the background
        // manager.
        loadController.checkScanStatus(bgManager);
    }

    public void enableScan() {
        if (buttonLayoutFragment != null) {
            buttonLayoutFragment.setScanEnabled(true);
        }
    }

    @Override
    public void onReady() {
        // The opposite of enableScan: the scan button is disabled while the screen is not ready
        // for a manual scan.
        if (buttonLayoutFragment != null) {
            buttonLayoutFragment.setScanEnabled(false);
        }
    }

    /**
     * 削除確認ダイアログを表示します
     */
    private void showDeleteConfirm() {
        // The answer reaches this activity through the listener set in onAttachFragment and
        // arrives as message 2008.
        ScanDeleteConfDialogFragment.newInstance(this)
                .show(getSupportFragmentManager(), "scan_scanning_dialog_message");
    }

    /**
     * スキャン結果を削除する処理
     */
    private void startDeleteScan() {
        // メッセージを表示
        showSaveProgress(getString(R.string.scan_delete_title),
                getString(R.string.scan_delete_message));

        // The progress dialog appears first; deletion runs in DeleteScanDataRunnable 500 ms later
        // on this thread's Looper.
        Handler handler = new Handler();
        handler.postDelayed(new DeleteScanDataRunnable(this), 500);

    }

    /**
     * 出力ファイル名入力ダイアログを表示します。
     */
    void startRegisterFile(String pFileName, String pRegDirData) {
        // Without a loaded scan the dialog defaults to format 131; the dialog is kept in
        // registerFileDialog so the 777 result can put the chosen folder into it.
        MfpScanParam scanParam = loadController.getScanParam();
        registerFileDialog = ScanRegisterFileDialogFragment.newInstance(
                scanParam == null ? 131
                        : scanParam.getFileFormat(),
                pFileName, pRegDirData);
        registerFileDialog.show(getSupportFragmentManager(),
                "scan_register_file_name_dialog_title");
    }

    /**
     * ファイルを保存します
     */
    void saveFileWithConfirm(String pResultPath, boolean pCheckFile) {
        // With pCheckFile set, an existing file opens the overwrite confirmation, whose answer
        // returns through the listener set in onAttachFragment; otherwise saving runs in
        // RegisterFileRunnable 500 ms later behind a progress dialog.
        File targetFile = new File(pResultPath);
        // ファイルが存在する場合
        if (pCheckFile && (targetFile != null) && targetFile.exists()) {
            // 上書き確認
            ScanDataOverwriteConfDialogFragment fragment
                    = ScanDataOverwriteConfDialogFragment.newInstance(pResultPath);
            fragment.show(getSupportFragmentManager(),
                    ScanDataOverwriteConfDialogFragment.class.getSimpleName());
        } else {
            // メッセージを表示
            showSaveProgress(getString(R.string.scan_save_title),
                    getString(R.string.scan_save_message));

            Handler handler = new Handler();
            handler.postDelayed(new RegisterFileRunnable(this, pResultPath), 500);
        }
    }

    /**
     * スキャンセッティングの形式から拡張子を求めます
     *
     * @return 拡張子を返します
     */
    public String getFileExtension() {
        MfpScanParam scanParam = loadController.getScanParam();
        // Without a scan parameter the extension falls back to .pdf.
        return scanParam != null ? ScanFileUtils.getExtension(scanParam.getFileFormat())
                : ".pdf";
    }

    /**
     * プル型スキャンダイアログを表示します
     */
    private void startPullScan() {
        showLoadConfDialog(1);
    }

    private void showLoadConfDialog(int pDataIndex) {
        // MFPが存在する場合のみ表示
        if (getMfpPresence() == 1) {
            ScanLoadConfDialogFragment loadDialog
                    = ScanLoadConfDialogFragment.newInstance(this, pDataIndex);
            loadDialog.show(getSupportFragmentManager(), "scan_scan_conf_dialog_message");
        }
    }

    /**
     * マイドキュメントを起動します
     */
    private void openMyDocument() {
        Intent intent = new Intent();
        // Starts the document screen with no function; the home button type follows launch mode,
        // then scanSuccess, as in refreshData, and a missing activity only prints the stack trace.
        intent.setClassName(this, MyDocumentActivity.class.getName());
        intent.putExtra("FunctionType",
                MyDocumentActivity.FUNCTION_NONE_ORDINAL);
        if (launchMode) {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_OK_ORDINAL);
        } else if (scanSuccess) {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_OK_AFTER_CONFIRMING_ORDINAL);
        } else {
            intent.putExtra("HomeButtonType",
                    MyDocumentActivity.HOME_NG_ORDINAL);
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * MFP選択画面を起動します
     */
    public void selectMfp() {
        // In mode 2001 the user is first asked to delete the results with request code 3; onResult
        // then posts ResetScanRunnable.
        if (buttonLayoutFragment != null) {
            if (2001 == buttonLayoutFragment.getMode()) {
                // 確認ダイアログを表示
                CmnYesNoDialogFragment dlg = new CmnYesNoDialogFragment(
                        3,
                        getString(R.string.scan_delete_conf_dialog_title),
                        getString(R.string.scan_delete_conf_dialog_message));
                dlg.show(getSupportFragmentManager(),
                        CmnYesNoDialogFragment.class.getSimpleName());

                return;
            }
        }
        resetScan();
    }

    /**
     * Without pending results, the history and preview are cleared before another MFP is chosen.
     */
    final void resetScan() {
        // refreshData at the end starts the selection intent with request code 666.
        loadController.clearHistory();
        resetPreviewState();
        scanSuccess = false;
        refreshButtonLayout();
        refreshData();
    }

    /**
     * 表示レイアウト設定ダイアログを表示します
     */
    private void showLayoutSettingDialog() {
        PrintScanLayoutSettingDialogFragment dialog
                = PrintScanLayoutSettingDialogFragment.newInstance(this, 0);
        dialog.show(getSupportFragmentManager(),
                "PrintScanLayoutSettingDialogFragment_scan");
    }

    /**
     * プレビュー領域をリセットします
     */
    final void resetPreviewState() {
        // The area is hidden only in portrait; in landscape it stays in place but empty.
        PrintScanPreviewFragment preview = getPreviewFragment();
        if (preview != null) {
            preview.resetPreview();
        }
        if (super.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            hidePreview();
        }
    }

    /**
     * 登録先フォルダ設定ダイアログを表示します
     */
    private void showRegisterDirSettingDialog() {
        ScanRegisterDirSettingDialogFragment dialog
                = ScanRegisterDirSettingDialogFragment.newInstance(888);
        dialog.setHomeButtonType(
                launchMode ? MyDocumentActivity.HOME_OK_ORDINAL
                        : (scanSuccess ? MyDocumentActivity.HOME_OK_AFTER_CONFIRMING_ORDINAL
                        : MyDocumentActivity.HOME_NG_ORDINAL)
        );
        dialog.show(getSupportFragmentManager(), ScanRegisterDirSettingDialogFragment.class.getName());
        registerDirDialog = dialog;
    }

    /**
     * フラグの値を返します
     *
     * @return フラグを返します　true：マルチスキャン　false：シングルスキャン
     */
    private boolean isMultipleScan() {
        // True only in launch mode with the SCAN_MULTIPLE action.
        return isLaunchMode()
                && getIntent().getAction().equals("eu.sellalin.ineoprint.action.SCAN_MULTIPLE");
    }

    /*
     * 変換・転送処理
     */
    private void startSaveScan(String regDirData, String fileName) {
        // Clear resultContext
        resultContext = null;
        // リストアする必要があるなら resultContext を this にしておく．
        if (wifiRestore) {
            resultContext = this;
            wifiRestore = false;
        }

        // ファイル保存処理
        SaveScanTask task = new SaveScanTask(this);
        // SaveScanTask receives the encoded destination first and the file name second, the same
        // order saveToServer takes.
        final String args[] = {regDirData, fileName};
        task.activate(args);
    }

    /**
     * Uploads each file of the load history to the SaaS folder; the destination comes from
     * saasParcel when one was picked through onActivityResult, otherwise it is decoded from
     * regDirData.
     */
    final void saveToServer(String regDirData, String fileName) {
        // メッセージを表示
        showSaveProgress(getString(R.string.scan_save_title),
                getString(R.string.scan_save_message));
        // 保存ファイル情報
        UploadParcel accountInfo = saasParcel;
        if (accountInfo == null) {
            accountInfo = ScanFileUtils.decodeUploadParcel(regDirData);
        }
        // 共有ポイントフォルダ名を保持
        uploadFolderName
                = ScanFileUtils.decodeFileName(regDirData);
        // uploader is static, so it outlives a recreated activity while SharePoint
        // re-authentication is running. initialize rebinds its listener to the current instance.
        if (uploader == null) {
            uploader = new StorageUploader(this, new Handler());
        }
        ArrayList<StorageUploader.UploadTask> tasks
                = new ArrayList<StorageUploader.UploadTask>();
        // スキャンデータリスト
        ArrayList<String> dataList = loadController.getLoadHistory();
        if (dataList != null) {
            int listSize = dataList.size();
            for (int i = 0; i < listSize; ++i) {
                String filePath = dataList.get(i);
                if (filePath != null) {
                    // The first file keeps the name and later files get an index before the
                    // extension: with report.pdf, the second becomes report(1).pdf and the third
                    // report(2).pdf.
                    String outputFileNameMod = "";
                    if (i > 0) {
                        String extension = fileName.substring(fileName.lastIndexOf("."));
                        outputFileNameMod = fileName.substring(0, fileName.lastIndexOf("."))
                                + "(" + Integer.toString(i) + ")" + extension;
                    } else {
                        outputFileNameMod = fileName;
                    }
                    // ファイルの存在確認
                    File dataFile = new File(filePath);
                    // Null paths and missing or non-regular files are skipped with a warning, so
                    // there can be fewer tasks than history entries.
                    if ((dataFile != null) && (dataFile.exists()) && (dataFile.isFile())) {
                        // アップロード用パラメータ作成
                        StorageUploader.UploadTask task
                                = uploader.new UploadTask(
                                accountInfo, dataFile.getAbsolutePath(), outputFileNameMod);
                        tasks.add(task);
                    } else {
                        Logger.logWarning(TAG, "File is empty. > " + filePath);
                    }
                }
            }
        }

        // When nothing can be uploaded the failure message appears at once and the progress dialog
        // closes, with no listener callback to follow.
        if (tasks.size() > 0) {
            uploader.upload(tasks, this);
        } else {
            String nodata = getString(R.string.scan_register_fail_toast_message,
                    TextUtils.isEmpty(uploadFolderName) ? "" : uploadFolderName);
            ErrorDialogHelper helper = new ErrorDialogHelper();
            helper.showErrorDialog(this, nodata, null);
            dismissSaveProgress();
            refreshButtonLayout();
        }
    }

    /**
     * SharePointUploadリスナ
     */
    @Override
    public void onItemPaused(StorageUploader.UploadTask task) {
    }

    @Override
    public void onUploadComplete(ArrayList<StorageUploader.UploadResult> results) {
        // An authentication error on a storage type 1 account closes the progress dialog and
        // starts re-authentication; any other outcome is reported. A null or empty result list
        // does nothing.
        if (results != null && results.size() > 0) {
            if (hasAuthError(results)) {
                dismissSaveProgress();
                startSharePointAuth(results);
            } else {
                finishUpload(results);
            }
        }
    }

    @Override
    public void onUploadCancelled(StorageUploader uploader) {
    }

    /**
     * True as soon as one result failed with KMAppAuthException on an account of storage type 1.
     */
    private boolean hasAuthError(ArrayList<StorageUploader.UploadResult> results) {
        if (results != null) {
            for (StorageUploader.UploadResult r : results) {
                if (r.exception != null
                        && r.exception instanceof KMAppAuthException
                        && ((UploadParcel) r.parcel).getAccountInfo().getStorageType()
                        == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts results that carry an exception; null input counts as zero.
     */
    private int countErrors(ArrayList<StorageUploader.UploadResult> results) {
        int errorCount = 0;
        if (results != null) {
            for (StorageUploader.UploadResult r : results) {
                if (r.exception != null) {
                    ++errorCount;
                }
            }
        }
        return errorCount;
    }

    /**
     * All results are kept for retryUploadSave, then remote sign-in opens for the first result's
     * account with request code 999; without an account nothing starts, but the results stay
     * stored.
     */
    private void startSharePointAuth(ArrayList<StorageUploader.UploadResult> results) {
        if (uploader == null) {
            uploader = new StorageUploader(this, new Handler());
        }
        uploadResults = results;
        if (uploadResults != null && uploadResults.size() > 0) {
            UploadParcel accountInfo = uploadResults.get(0).parcel;
            if (accountInfo != null) {
                AccountDataInfo info = accountInfo.getAccountInfo();
                if (info != null) {
                    SharePointStorage.startRemoteAuthActivity(this, info.getId(),
                            999);
                }
            }
        }
    }

    /**
     * New tasks are built only from failed results, reusing their parcel, path and name, so
     * successful files are not uploaded again.
     */
    private void retryUploadSave() {
        if (uploader != null && uploadResults != null) {
            ArrayList<StorageUploader.UploadTask> tasks
                    = new ArrayList<StorageUploader.UploadTask>();
            if (tasks != null) {
                for (StorageUploader.UploadResult result : uploadResults) {
                    if (result.exception != null) {
                        StorageUploader.UploadTask newTask
                                = uploader.new UploadTask(result.parcel, result.path, result.name);
                        tasks.add(newTask);
                    }
                }
            }
            // メッセージを表示
            showSaveProgress(getString(R.string.scan_save_title),
                    getString(R.string.scan_save_message));

            uploader.upload(tasks, this);
        }
    }

    /**
     * Errors are compared with the size of the load history: with 3 scanned files, 0 errors gives
     * the success toast and clears the results, 1 or 2 errors the partial-success dialog, 3 errors
     * the failure dialog. On any error the results stay; the uploader is released at the end, so
     * the next save creates a new one.
     */
    private void finishUpload(ArrayList<StorageUploader.UploadResult> results) {
        //  エラーが0件：登録完了
        //  全ファイルがエラー：失敗
        //  一部のファイルがエラー：一部成功
        int totalFiles = loadController.getLoadHistory().size();
        int totalErrors = countErrors(results);
        // エラーの数で処理を分岐
        if (totalErrors <= 0) {
            String message = getString(R.string.scan_register_success_toast_message,
                    TextUtils.isEmpty(uploadFolderName) ? "" : uploadFolderName);
            ToastHelper.showToast(this, message);
            scanSuccess = false;

            // スキャン結果プレビュー
            loadController.clearHistory();
            resetPreviewState();
            refreshButtonLayout();
        } else {
            if (totalFiles <= totalErrors) {
                String message = getString(R.string.scan_register_fail_toast_message,
                        TextUtils.isEmpty(uploadFolderName) ? "" : uploadFolderName);
                ErrorDialogHelper helper = new ErrorDialogHelper();
                helper.showErrorDialog(this, message, null);
            } else {
                String message = getString(R.string.scan_register_some_success_toast_message,
                        TextUtils.isEmpty(uploadFolderName) ? "" : uploadFolderName);
                ErrorDialogHelper helper = new ErrorDialogHelper();
                helper.showErrorDialog(this, message, null);
            }
        }
        dismissSaveProgress();
        uploader = null;
    }

    /**
     * ファイル保存中処理時に表示するダイアログを表示します
     */
    protected void showSaveProgress(String pTitle, String pMessage) {
        // A dialog already resumed with the same title and message is reused; otherwise a new one
        // is added with commitAllowingStateLoss so it can appear even after state is saved.
        boolean isShowing = false;
        if (progressDialog != null) {
            // 既に同じタイトル、メッセージで表示済み
            if (progressDialog.isResumed()
                    && progressDialog.getTitle().equals(pTitle)
                    && progressDialog.getMessage().equals(pMessage)) {
                isShowing = true;
            }
        }
        if (!isShowing) {
            progressDialog = CmnProgressDialogFragment.newInstance();
            progressDialog.setTitleAndMessage(pTitle, pMessage);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(progressDialog, null);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * ファイル保存処理のプログレスダイアログを消去します
     */
    protected void dismissSaveProgress() {
        // Dismisses the fragment when it is resumed and also closes its Dialog directly, covering
        // a dialog still on screen while the fragment is not resumed.
        if (progressDialog != null) {
            if (progressDialog.isResumed()) {
                progressDialog.dismiss();
            }
            Dialog dialog = progressDialog.getDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Opens the document lock password dialog and hands the save request to
     * PasswordDialogListener.
     */
    private void showLockForRequest(ScanRegisterFileRequest request) {
        MyDocumentLockPasswordDialogFragment fragment = MyDocumentLockPasswordDialogFragment.newInstance(6,
                null, new PasswordDialogListener(this, request));
        fragment.show(getSupportFragmentManager(), fragment.getClass().getName());
    }

    /**
     * Opens the same password dialog, handing the destination and the scan message to
     * SavePasswordListener.
     */
    private void showSaveLockDialog(String regDirData, ScanFileMessage message) {
        MyDocumentLockPasswordDialogFragment fragment = MyDocumentLockPasswordDialogFragment.newInstance(6,
                null, new SavePasswordListener(this, regDirData, message));
        fragment.show(getSupportFragmentManager(), fragment.getClass().getName());
    }

    /**
     * On RESULT_OK the scanned files and parameters are loaded into the controller, and
     * wifiRestore records whether Wi-Fi must be restored when saving; missing data or an empty
     * file list only logs. Codes 403 and 404 call refreshData, 405 posts FinishScanTask, and other
     * codes are ignored.
     */
    private void handleNfcAutoScanResult(int resultCode, Intent data) {
        // Handle result
        switch (resultCode) {
            case Activity.RESULT_OK:
                // 結果を受け取る
                if (data != null) {
                    ArrayList<String> files = data.getStringArrayListExtra("extra_scan_result_files");
                    MfpScanParam scanParam = (MfpScanParam) data.getSerializableExtra("extra_scan_result_param");
                    if (loadController == null || scanParam == null
                            || files == null || files.size() <= 0) {
                        Logger.logError(TAG, "mScanLoadHelper or scanParam is null at onNfcAutoScanResult");
                        break;
                    }

                    wifiRestore = data.getBooleanExtra("extra_scan_result_wifirestore", false);
                    loadController.restoreState(files, scanParam);
                } else {
                    Logger.logError(TAG, "data is null at onNfcAutoScanResult");
                }
                break;
            case 403:
            case 404:
                refreshData();
                break;
            case 405:
                new Handler().post(new FinishScanTask(this));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onTagError(NfcTagAnalyzeData data) {
        // After the previous error dialog is closed: if the NFC settings dialog is needed, the tag
        // is marked pending; if no results are waiting, the scan starts at once with the
        // parameters from onNfcReady, or new ones built now, which are then discarded; with
        // unsaved results the tag is also marked pending.
        dismissErrorDialog2();
        if (ensureNfcSettingDialog()) {
            nfcPending = true;
        } else if (allowsErrorDialog()) {
            // Start tag immediately
            wifiRestore = false;
            if (pendingScanParam == null) {
                pendingScanParam = buildPendingScanParam();
            }
            NfcTagLauncher.startScanWithParam(this, data, pendingScanParam, true);
            pendingScanParam = null;
        } else {
            nfcPending = true;
        }
    }

    @Override
    protected void onTagRead(NfcTagAnalyzeData data, Tag tag) {
        // A successfully read tag takes the same path as onTagError.
        onTagError(data);
    }

    @Override
    protected void onDataChanged() {
        // Kept in dialogFragment and shown with the no-matching-MFP message under its own tag.
        dialogFragment
                = CmnAlertDialogFragment.newInstance(R.string.scan_scan_conf_dialog_title,
                R.string.ec_nfc_scan_no_match_mfp_message);
        dialogFragment.show(getSupportFragmentManager(),
                "common_err_scan_no_match_mfp_err");
    }

    /**
     * Returns null when no setting fragment exists or its parameters lack mfpInfo; NfcTagLauncher
     * then receives null.
     */
    private MfpScanParam buildPendingScanParam() {
        MfpScanParam scanParam = null;
        if (settingFragment != null) {
            // Create scan parameter from current settings
            scanParam = settingFragment.getMfpScanParam(false);
            if (scanParam == null || scanParam.mfpInfo == null) {
                scanParam = null;
            }
        }
        return scanParam;
    }

    /**
     * True while a scan connection is pending.
     */
    boolean isBusy() {
        return loadController.activeLoader != null;
    }

    public boolean isNfcPending() {
        return nfcPending;
    }

    public boolean isAutoStart() {
        // selectedIndex 1 is set only by the NFC auto-start extra in onCreate, and accept sets it
        // to 2 in case 25.
        return selectedIndex == 1;
    }

    @Override
    protected boolean allowsErrorDialog() {
        // False while the controller holds any scan result; this also makes onTagError hold a tag
        // back instead of scanning.
        boolean allows = true;
        if (loadController != null) {
            ArrayList<String> history = loadController.getLoadHistory();
            if (history != null
                    && history.size() > 0) {
                allows = false;
            }
        }
        return allows;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event, press and release, is consumed while auto start is active; other
        // keys go to the base class. The && is evaluated before the conditional operator.
        final boolean KEY_DOWN = KeyEvent.KEYCODE_BACK == event.getKeyCode();
        return KEY_DOWN && isAutoStart() ? true : super.dispatchKeyEvent(event);
    }

    /**
     * Builds the scan parameters in advance so onTagError can use them without reading the
     * settings again.
     */
    @Override
    protected void onNfcReady() {
        // Prepare scan parameter
        pendingScanParam = buildPendingScanParam();
    }

    @Override
    protected boolean isPreviewVisible() {
        // 設定結果を取得
        SharedPreferences pref = getSharedPreferences("layout_setting_scan", Context.MODE_PRIVATE);
        // Reads the same preference as refreshPreview, with true as default.
        return pref.getBoolean("layout_setting_switch_preview", true);
    }

    @Override
    protected void showPreview() {
        // The base class preview is shown only when the layout setting allows it.
        if (isPreviewVisible()) {
            super.showPreview();
        }
    }

    @Override
    protected void updateLayoutForOrientation() {
        // Only portrait is adjusted here; in landscape the result of the base class stands.
        super.updateLayoutForOrientation();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait - Preview depends on preview result size
            if (previewFragment != null
                    && loadController.getLoadHistory().size() > 0) {
                // There are still preview image, display preview
                showPreview();
            } else {
                // No preview image, hide preview
                hidePreview();
            }
        }
    }


    /**
     * Serializable record of an MFP's scan support, saved in the instance bundle under
     * saved_instance_key_capability. When supportFormat is null the support fields stay 0 and the
     * language list stays empty.
     */
    public static class DeviceCapability implements Serializable {

        /**
         * A different value makes deserialization of objects serialized with this one fail with
         * InvalidClassException.
         */
        private static final long serialVersionUID = 6007531779448719771L;

        public String mIpAddr;
        public ScanCapabilityFunc.ScanCapability mCapability;
        public boolean mIsExtendedPDFSupported;
        public int mSPdfSupport = 0;
        public ArrayList<Integer> mSPdfSupportLang = new ArrayList<Integer>();
        public int mOfficeOpenXMLSupport = 0;
        public int mPdfASupport = 0;
        public int mLinearizedPdfSupport = 0;
        public GetOptionalFunctionFunc.OptionalFunction mOptFunc;

        public DeviceCapability(String ipAddr
                , ScanCapabilityFunc.ScanCapability scanCapability
                , boolean isExtendedPDFSupported
                , jp.co.dalvolor.sdk.protocol.tcpsocketif.d.a.b.a supportFormat
                , GetOptionalFunctionFunc.OptionalFunction optFunc) {
            mIpAddr = ipAddr;
            mCapability = scanCapability;
            mIsExtendedPDFSupported = isExtendedPDFSupported;
            mOptFunc = optFunc;
            if (supportFormat != null) {
                mSPdfSupport = supportFormat.a;
                mSPdfSupportLang = supportFormat.b;
                mOfficeOpenXMLSupport = supportFormat.c;
                mPdfASupport = supportFormat.d;
                mLinearizedPdfSupport = supportFormat.e;
            }
        }
    }
}
