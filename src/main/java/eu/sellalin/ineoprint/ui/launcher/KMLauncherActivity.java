/*
 * Runs the launcher home screen. It wires the buttons to listener objects, shows the release notes
 * after a version change, and reacts to NFC tag reads and to launch extras with registration,
 * error or authentication dialogs. The camera flow inserts a media entry and starts a capture app.
 * On return it hands the image to a choice dialog, which leads to printing, an integration app, or
 * saving to My Document. The capture URIs live in static fields, so they outlive a single activity
 * instance. The photo flow merges the picked URIs, filters them by image extension and converts
 * them with a photo-to-PDF task, while the yes/no and alert helpers first close the other known
 * dialog tags so only one stays open.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.CmnAlertDialogFragment;
import eu.sellalin.ineoprint.ui.common.CmnYesNoDialogFragment;
import eu.sellalin.ineoprint.ui.common.DbUpgradeHelper;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.NfcAnnounceDialogFragment;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.integration.IntegrationInfoDbHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOn;
import eu.sellalin.ineoprint.ui.nfcutil.NfcAuthUtil;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAuthTask;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.print.PrintActivity;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;
import eu.sellalin.ineoprint.ui.selectmfp.SelectMfpActivity;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * ランチャー画面のアクティビティ
 *
 */
public class KMLauncherActivity extends PSMFragmentActivity implements
        CmnYesNoDialogFragment.ResultListener,
        NfcAnnounceDialogFragment.ConfirmListener,
        CameraActionSelectDialogFragment.ActionSelectionListener {
    static final String TAG10 = KMLauncherActivity.class.getName();

    // NFCアクティベータ
    NfcTagAuthTask nfcActivator;

    // 画面
    private Button mydocumentButton;
    private Button boxButton;
    private Button scanButton;
    private Button webdavScanButton;
    private Button emailButton;
    private Button webBrowserButton;
    private Button cameraButton;
    private Button photoAlbumButton;
    private Button oneTapSettingButton;

    private Button saasScrapButton;

    private LinearLayout otherSettingLayout;
    private LinearLayout printSettingLayout;

    Context activityContext;

    // プロパティ
    // 起動時の処理
    private int launchKey = 0;

    /**
     * Registered printer index handed to the printer edit screen by openSelectMfpForEdit; it comes
     * from the launch intent or from an NFC auth result of -400.
     */
    private int regmfpId = 0;

    // 画面の方向
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    // バージョンアップ検出ヘルパ
    DbUpgradeHelper dialogManager = null;
    /**
     * Dialog id of the release notes; onCreateDialog builds it, and the same value saved under
     * DISP_DIALOG_ID stops onCreate from requesting it twice after recreation.
     */
    private static final int RELEASE_NOTE_ID = 1;
    /**
     * Stays 0 until the release note dialog is built, and is written to the saved state in
     * onSaveInstanceState.
     */
    int dialogId = 0;
    /**
     * Tag analysis data kept between the registration question and its answer, so onResult can
     * pass it on to onTagAdditional.
     */
    private NfcTagAnalyzeData analyzeData = null;

    /**
     * Printer index from the last auth judgement that started an active tag authentication.
     */
    int nfcTagId = 0;
    
    /**
     * Suffixes checked case-insensitively by isImageFile; they carry no dot, so they are matched
     * against the end of the whole path.
     */
    private String[] imageExtensions = { "jpg", "jpeg", "gif", "bmp", "png" };

    /**
     * Busy flag, read and written only through the synchronized getProcessing and setProcessing.
     */
    private boolean processing = false;

    // 写真の種類（1:単一, 2:複数）
    private int photoKind = 0;
    /**
     * Reset to 0 whenever a photo selection holding at least one image is processed.
     */
    private int photoAlertFlag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ダイアログマネージャの初期化と起動
        dialogManager = new DbUpgradeHelper(this, null);
        // Order matters: the helper must exist and its check must start before showDialog below,
        // because onCreateDialog asks dialogManager first for every dialog id.
        dialogManager.startDbCheck(savedInstanceState);

        // 画面の方向
        Configuration config = getResources().getConfiguration();
        // Records the starting orientation, so onConfigurationChanged rebuilds the layout only
        // when the orientation really differs.
        if (config != null) {
            lastOrientation = config.orientation;
        }

        // レイアウトを初期化
        initViews();

        // バージョンが変わったらリリースノートを表示
        // 変わっていなければ、NFC同期解除経由の起動を確認
        if (hasVersionChanged()) {
            // リリースノートが表示済みでなければ表示する
            if (savedInstanceState == null
                    || savedInstanceState.getInt("DISP_DIALOG_ID", 0) != RELEASE_NOTE_ID) {
                // showDialog goes through onCreateDialog, which sets dialogId; a saved state
                // holding RELEASE_NOTE_ID means the framework is already restoring that managed
                // dialog, so it is not requested again.
                showDialog(RELEASE_NOTE_ID);
            }
        } else {
            // NFC同期解除時発行のインテント
            Intent launchIntent = getIntent();
            // Extra set when the launcher starts after NFC sync is released; a normal launch has
            // no extra and reads false.
            boolean launchedByNfcSync = launchIntent.getBooleanExtra("extra_boot_launcher", false);
            boolean nfcAnnounceDisp = AppPreferences.getInstance().isNfcAnnounceDisp(this);

            // An announce dialog that already exists, for example one restored after recreation,
            // suppresses both dialogs below.
            NfcAnnounceDialogFragment dialog = (NfcAnnounceDialogFragment)getSupportFragmentManager().findFragmentByTag("nfc_announce");
            if (dialog == null) {
                // The announcement shows only on a fresh launch from NFC sync while
                // isNfcAnnounceDisp is false. Otherwise the usage-statistics opt-out dialog shows
                // at once. Confirming the announcement shows the opt-out dialog later through
                // onConfirmed.
                if (!nfcAnnounceDisp && launchedByNfcSync && savedInstanceState == null) {
                    // NFC同期時
                    NfcAnnounceDialogFragment fragment = NfcAnnounceDialogFragment.newInstance(this);
                    fragment.show(getSupportFragmentManager(), "nfc_announce");
                } else {
                    // 使用状況の送信に関するダイアログの表示
                    AppAnalyticsManager.getInstance().showOptOutDialog(this);
                }
            }
        }

        // NFCタグ分析データ
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                // Launch extras are read only on a fresh start; after recreation launchKey stays
                // 0, so onResume does not repeat an NFC message.
                launchKey = intent.getIntExtra("launcher_launch_key", 0);
                analyzeData = intent
                        .getParcelableExtra("launcher_analyze_data_key");
                regmfpId = intent.getIntExtra("launcher_regmfp_id_key", 0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 画面の方向が変わったら画面を変更する
        int currentOrientation = newConfig.orientation;
        // The content view is rebuilt from the layout only when the orientation changed, which
        // also rebinds every button listener.
        if (currentOrientation != lastOrientation) {
            lastOrientation = currentOrientation;
            initViews();
        }
    }

    /**
     * レイアウトを初期化する
     */
    private void initViews() {
        // setContentView replaces the whole view hierarchy, so every view reference and listener
        // below must be looked up and set again on each call; this runs from onCreate and after
        // each orientation change.
        setContentView(R.layout.home_activity);
        // Kept for helpers that need the activity itself rather than the application context, such
        // as the progress dialog and the camera action dialog.
        activityContext = this;

        mydocumentButton = (Button) findViewById(R.id.km_home_top_btn_mydocument);
        mydocumentButton.setOnClickListener(new OpenMyDocumentListener(this));

        saasScrapButton = (Button) findViewById(R.id.km_home_top_btn_saas_scrap);
        saasScrapButton.setOnClickListener(new OpenOnlineStorageListener(this));

        scanButton = (Button) findViewById(R.id.km_home_top_btn_scan);
        scanButton.setOnClickListener(new OpenScanListener(this));

        webdavScanButton = (Button) findViewById(R.id.km_home_top_btn_webdav_scan);
        webdavScanButton.setOnClickListener(new ScanWebDavClickListener(this));

        emailButton = (Button) findViewById(R.id.km_home_top_btn_e_mail);
        emailButton.setOnClickListener(new MailClickListener(this));

        webBrowserButton = (Button) findViewById(R.id.km_home_top_btn_web_browser);
        webBrowserButton.setOnClickListener(new WebBrowserClickListener(this));

        cameraButton = (Button) findViewById(R.id.km_home_top_btn_camera);
        cameraButton.setOnClickListener(new CameraClickListener(this));

        photoAlbumButton = (Button) findViewById(R.id.km_home_top_btn_photo_album);
        photoAlbumButton.setOnClickListener(new PhotoAlbumClickListener(this));

        oneTapSettingButton = (Button) findViewById(R.id.km_home_top_btn_one_tap_setting);
        // The one-tap setting and box buttons are hidden with INVISIBLE, which keeps their space
        // in the layout; the box button still gets a listener.
        oneTapSettingButton.setVisibility(View.INVISIBLE);

        boxButton = (Button)findViewById(R.id.km_home_top_btn_box);
        boxButton.setVisibility(View.INVISIBLE);
        boxButton.setOnClickListener(new BoxClickListener(this));

        otherSettingLayout = (LinearLayout) findViewById(R.id.top_other_setting);
        otherSettingLayout.setOnClickListener(new OtherSettingClickListener(this));

        printSettingLayout = (LinearLayout) findViewById(R.id.top_print_setting);
        printSettingLayout.setOnClickListener(new PrintSettingClickListener(this));

    }

    @Override
    protected void onResume() {
        // Storage folders are ensured before the base class resume and before the folder lock step
        // below.
        Util.ensureDirectories(getApplicationContext());
        super.onResume();

        dialogManager.startUpdate();

        // ロック中、ロック解除中処理中の表示
        showFolderLockProgress();
        
        // NFC launch results are acted on only while tag reading is not inhibited. launchKey is
        // copied and cleared first, so each code is handled once even if onResume runs again.
        // While reading is inhibited the key is kept for a later resume.
        boolean isTagRead = this.isNfcInhibited() == false;
        // NFCタグ読み込みによる起動
        if (isTagRead) {
            int key = launchKey;
            launchKey = 0;

            // Codes 1, 2, 3 and 5 show an error only when NFC or active tag auth is enabled; 4
            // asks to register the printer from analyzeData; 6 and 7 match the -400 and -500
            // results of onTagRead.
            switch (key) {
            // NFCタグから、IDを見つけられなかった場合
            case 1:
                showErrorIfEnabled(R.string.ec_nfc_no_id_message);
                break;

            case 2:
                showErrorIfEnabled(R.string.ec_nfc_tag_error_message);
                break;

            case 3:
                // NFCタグにERPが記録されていない場合
                showErrorIfEnabled(R.string.nfc_message_erp);
                break;
                
            case 4:
                // 未登録のプリンターを検出した場合
                showRegistrationDialog(analyzeData);
                break;
                
            case 5:
                showErrorIfEnabled(R.string.nfc_addinfo_connect_error_dlg_message);
                break;
                
            case 6:
                showYesNoDialog(ASYNC_ID_ACTIVETAG_AUTH_NO_DATA,
                        DLGTAG_ACTIVETAG_AUTH_NO_DATA, R.string.error_dlg_title_authentication, R.string.nfc_auth_dlg_message_no_data);
                break;
                
            case 7:
                showAlertDialogWithResId(DLGTAG_ACTIVETAG_AUTH_SIZE_OVER,
                        R.string.common_error_dialog_title, R.string.nfc_auth_dlg_message_size_over);
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        dialogManager.stopUpdate();

        // Pairs with startUpdate in onResume. An active tag authentication does not survive
        // leaving the screen: the task is cancelled and dropped, and the user gets a toast with a
        // buzzer.
        if (nfcActivator != null) {
            nfcActivator.cancelAuth();
            nfcActivator = null;

            // キャンセルを通知
            showMessageWithSound(R.string.common_canceled_message, R.raw.buzzer0002);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogManager.unregisterReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate tell whether the release note dialog was already built before recreation.
        outState.putInt("DISP_DIALOG_ID", dialogId);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The upgrade helper gets the first chance at every id; this activity builds its own
        // dialog only when the helper returns null.
        Dialog loadDialog = dialogManager.createDialog(id);

        if (loadDialog != null) {
            return loadDialog;
        } else {
            switch (id) {
                case RELEASE_NOTE_ID :

                    // リリースノートダイアログ
                    WebView webView = new WebView(this);
                    loadReleaseNotes(webView);
                    
                    // アプリの色に合わせて、背景を透明にする
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                    // Not cancelable, so the dialog closes only through OK and its
                    // VersionUpdateConfirmListener.
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.release_note_title)
                            .setView(webView)
                            .setCancelable(false)
                            .setPositiveButton(R.string.dialog_ok,
                                    new VersionUpdateConfirmListener(this))
                            .create();
                    dialogId = RELEASE_NOTE_ID;

                    return dialog;

                default:
                    Logger.logDebug(TAG10,
                            "No match Dialog ID");
                    return super.onCreateDialog(id);
            }
        }
    }

    // //////////////////////////////////
    // オプションメニュー
    // //////////////////////////////////

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated on every prepare, so items never pile up.
        menu.clear();
        getMenuInflater().inflate(R.menu.km_lancher_home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item is handled, but every item is reported as consumed by returning true.
        switch (item.getItemId()) {
            case R.id.km_lancher_home_menu_help:
                // ヘルプ
                Intent intent = new Intent();
                intent.setClassName(this, HelpActivity.class.getName());
                startActivity(intent);
                break;
        }
        return true;
    }

    // //////////////////////////////////
    // カメラ動作用関数
    // //////////////////////////////////

    /**
     * 外部の撮影アプリを起動
     */
    void launchCamera() {
        // SDカードのマウント状態チェックと有無
        int state = 0;
        // Only a writable mount (state 1) goes on. A read-only mount (state 2), any other state,
        // or an exception while checking all end with the same media error.
        try {
            // SDカードに書込み可能か判定
            String cardState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(cardState)) {
                state = 1;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(cardState)) {
                state = 2;
            }

            if(state != 1) {
                // カメラ外部データ保存エラーメッセージ表示
                new ErrorDialogHelper().showErrorDialogById(this, R.string.common_err_camera_fail_media, null);
                return;
            }
        } catch (Exception e) {
            new ErrorDialogHelper().showErrorDialogById(this, R.string.common_err_camera_fail_media, null);
            return;
        }

        // 撮影ファイル名の生成
        String fileName = buildCaptureFileName() + ".jpg";

        // ContentValuesインスタンスの生成と格納
        ContentValues values = new ContentValues();

        // The entry's DATA column points into the DCIM/Camera folder under the generated file
        // name.
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA,
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera",
                fileName).getAbsolutePath());

        // 出力URIの設定
        captureUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // 撮影画像のもとになるURIを作成(次のIDを取得し、その値からURI作成)
        String contentUri = "" + captureUri;
        String[] sections = contentUri.split("/");
        int nextId = Integer.parseInt(sections[sections.length - 1]) + 1;

        sections[sections.length - 1] = "" + nextId;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.authority("media");
        builder.path("external/images/media/" + sections[sections.length - 1]); 

        captureOutputUri = builder.build();

        // Intentインスタンスの生成
        Intent intentCamera = new Intent();
        intentCamera.setAction("android.media.action.IMAGE_CAPTURE");
        // The capture app writes into the inserted entry. captureUri is static, so it is still set
        // when the result reaches a recreated instance.
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        // 外部の撮影アプリを起動
        try {
            startActivityForResult(intentCamera, REQUEST_CAMERA);

        } catch (Exception e) {
            new ErrorDialogHelper().showErrorDialogById(this, R.string.common_err_intent_access_app_camera, null);
        }
    }

    /**
     * フォトピッカーを起動
     */
    void launchPhotoPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE needs API 18; on older versions the extra is not set.
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        // フォトピッカーを呼び出す
        try {
            startActivityForResult(intent, REQUEST_PHOTO);
        } catch (Exception e) {
        	new ErrorDialogHelper().showErrorDialogById(this, R.string.common_err_intent_access_app_photo, null);
        }
    }

    /**
     * 設定を開く
     */
    void openSettings() {
        Intent intent = new Intent();
        intent.setClassName(this, KMLauncherSettingActivity.class.getName());
        startActivity(intent);
    }

    /**
     * 複合機選択
     */
    void openMfpSelector() {
        // Started by action string only, so the system resolves which screen handles it.
        startActivity(new Intent("eu.sellalin.ineoprint.action.SELECT_MFP"));
    }

    /**
     * 他アプリからの戻り値を処理する
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any cancelled result returns early. Only a cancelled capture also removes both media
        // entries and drops the pending image, so the entry inserted by launchCamera does not
        // remain.
        if (resultCode == RESULT_CANCELED) {
            // 相手アプリがキャンセル
            if (requestCode == REQUEST_CAMERA) {
                deleteMediaFile(captureUri);
                captureUri = null;
                deleteMediaFile(captureOutputUri);
                captureOutputUri = null;

                pendingPrintUri = null;
            }

            return;
        }

        if (requestCode == REQUEST_CAMERA) {
            // 撮影アプリの呼び出しから戻ってきた

            String captureUriFilePath = queryFilePath(captureUri);
            Uri data = captureUri;

            // カメラアプリの呼び出しからの戻り値をチェック
            String capturePath = queryFilePath(captureOutputUri);

            // A file found at the derived next id is deleted. A media-mounted broadcast on the
            // storage root then asks for a rescan.
            if (capturePath != null) {
                File captureFile = new File(capturePath);
                if (captureFile != null && captureFile.exists()) {
                    captureFile.delete();

                    // Broadcast Receiverにメディアをスキャンしてもらうインテントを投げる
                    String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    Uri rootUri = Util.toFileUri(rootPath);
                    Intent sendIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, rootUri);
                    sendBroadcast(sendIntent);
                }
            }

            // If the inserted entry has no file path, its row is deleted and the URI returned by
            // the capture app is used instead; without returned data nothing further happens.
            if (captureUriFilePath == null) {
                if (captureUri != null) {
                    getContentResolver().delete(captureUri, null, null);
                }

                if (intent == null) {
                    return;
                }
                data = intent.getData();
            }

            // 撮影画像を保持し、処理方法の選択ダイアログを表示
            pendingPrintUri = data;

            // The image waits in the static pendingPrintUri until onActionSelected reports the
            // choice; the dialog is passed to showIfDefault with its class name as tag.
            CameraActionSelectDialogFragment dialog = CameraActionSelectDialogFragment.newInstance(this);
            dialog.showIfDefault(activityContext,getSupportFragmentManager(), dialog.getClass().getName());

        } else if (requestCode == REQUEST_PHOTO) {

            // フォトピッカーの呼び出しから戻ってきた
            if(intent != null) {
                // 印刷対象ファイルパスの取得
                ArrayList<PhotoFileInfo> pathList = getPhotosFromIntent(intent);
                if(pathList != null) {
                    
                    // Example: three picks with one non-image give pathOnlyList size 3 and
                    // failurePathList size 1, so two images remain, photoKind becomes 2 and the
                    // confirm dialog lists the one rejected name. A single image alone gives
                    // photoKind 1 and goes straight to startPhotoPrintTask.
                    ArrayList<String> pathOnlyList = extractPaths(pathList);

                    // 画像以外が含まれているか確認
                    ArrayList<String> failurePathList = filterNonImageFiles(pathOnlyList);

                    if(failurePathList != null) {
                        // Every pick was rejected, so only the no-image alert is shown.
                        if(pathOnlyList.size() == failurePathList.size()) {
                            // 画像ファイルが選択されなかった場合はエラーメッセージ表示
                            showAlertDialogWithResId(PHOTO_NO_IMAGE_DLGTAG,
                                    R.string.photo_selection_alert_dialog_title, R.string.photo_selection_alert_dialog_noimage_message);
                        } else {

                            photoKind = 1;
                            photoAlertFlag = 0;
                            if((pathOnlyList.size() - failurePathList.size()) > 1) {
                                photoKind = 2;
                            }

                            if (failurePathList.size() != 0) {
                                // 画像以外を含むファイルが選択された場合はメッセージ表示
                                showPhotoConfirmDialog(pathList, failurePathList);
                            } else {
                                // No path was rejected, so this filter keeps every entry; the list
                                // still passes through filterImageFiles before the conversion
                                // task.
                                ArrayList<PhotoFileInfo> validPaths = filterImageFiles(pathList);
                                startPhotoPrintTask(validPaths);
                            }
                        }
                    }
                }
            }
        }


    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Each time one of these dialog fragments attaches, including after recreation, this
        // activity is set as its listener again, matched by simple class name.
        if (null != fragment) {
            String tagName = fragment.getClass().getSimpleName();

            if (CameraActionSelectDialogFragment.class.getSimpleName().equals(tagName)) {
                CameraActionSelectDialogFragment targetFragment = (CameraActionSelectDialogFragment) fragment;
                targetFragment.setListener(this);
            } else if (NfcAnnounceDialogFragment.class.getSimpleName().equals(tagName)) {
                NfcAnnounceDialogFragment targetFragment = (NfcAnnounceDialogFragment)fragment;
                targetFragment.setListener(this);
            } else if (CmnYesNoDialogFragment.class.getSimpleName().equals(tagName)) {
                CmnYesNoDialogFragment targetFragment = (CmnYesNoDialogFragment)fragment;
                // The photo confirm dialog keeps the LauncherYesNoListener given in
                // showPhotoConfirmDialog, which holds the picked file list; this activity's
                // onResult does nothing for that request code.
                if(targetFragment.getRequestCode() != REQUEST_PHOTO_CONFIRM) {
                    targetFragment.setListener(this);
                }
            }
        }
    }

    /**
     *  撮影画像から作成された印刷対象ファイルに対する制御処理
     * @param uri 対象ファイルURI
     */
    private void processCapturedImage(Uri uri) {
        // kk is the 1 to 24 hour field. The copy lands in the base folder as ineoPRINTPict_ plus
        // the timestamp plus the source extension, e.g. a source ending in .jpg gives
        // ineoPRINTPict_<timestamp>.jpg.
        String timestamp = new SimpleDateFormat("yyyyMMddkkmmss").format(new Date());
        String pictureName = StorageFolders.getInstance().getBaseFolder() + File.separator + "ineoPRINTPict_"
                + timestamp;
        String path = Util.getPathFromUri(getApplicationContext(), uri);

        pictureName += extensionOf(path);

        Uri fileUri = uri;
        // When copyFileTo returns false, for instance with no source path, the original content
        // URI is used instead of the copy.
        if (copyFileTo(pictureName, path)) {
            fileUri = Util.toFileUri(pictureName);
        }

        // 連携先の選択状態に応じて処理を分ける
        IntegrationInfoDbHelper helper = IntegrationInfoDbHelper.getInstance(this);
        int selection = helper.getSelection();
        // Selection 1 hands the file to an integration app; any other value prints directly and
        // clears captureUri.
        if (selection == 1) {
            // 連携先起動
            registerWithIntegration(fileUri);
        } else {
            // 直接PrintActivityを起動
            startPrintActivity(fileUri, null, PRINT_SEND_FROM_CAMERA);

            captureUri = null;
        }
    }

    /**
     *  撮影画像をマイドキュメントに保存する
     *
     * @param target 対象ファイルURI
     */
    private void saveToMyDocument(Uri target) {
        // The result comes back with REQUEST_MY_MEMO_COMPLETE, which onActivityResult does not
        // handle beyond its cancel check.
        Intent intent = new Intent("eu.sellalin.ineoprint.action.REQUEST_SAVE_FILE");
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(target);

        intent.putParcelableArrayListExtra("content", uris);
        intent.setClassName(this, MyDocumentActivity.class.getName());

        // マイドキュメント起動
        startActivityForResult(intent, REQUEST_MY_MEMO_COMPLETE);
    }

    /**
     * 指定した URI に対応するファイルパスを取得
     * @param uri   URI
     * @return ファイルパス。取得できない場合は null
     */
    private String queryFilePath(Uri uri) {
        String result = null;
        if (uri != null) {
            Cursor cursor = null;

            try {
                cursor = getContentResolver().query(uri, null, null, null,
                        null);
                // Reads the media DATA column of the first row; an empty cursor or any exception
                // leaves the result null.
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                // nullが返る
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * 指定した URI に対応するファイルを削除
     * @param uri   URI
     */
    private void deleteMediaFile(Uri uri) {
        if (uri != null) {
            Cursor cursor = null;
            String filePath = null;

            try {
                // URI からファイル Path 取得
                cursor = getContentResolver().query(uri, null, null, null, null);
                if(cursor.moveToFirst()) {
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }

                // URI 該当情報削除
                getContentResolver().delete(uri, null, null);

            } catch (Exception e) {
                // abort process
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if(filePath != null) {
                // ファイル削除
                File target = new File(filePath);
                if(target != null) {
                    try {
                        target.delete();
                    } catch (Exception e) {
                        // file don't exist
                    }
                }

            }
        }
    }

    /**
     * コンテンツ分離格納機能のフォルダロック用ダイアログ表示制御
     */
    private void showFolderLockProgress() {
        // フォルダロック処理が必要かチェック
        if (LauncherSettingPrefs.getDocLockEnable(this)) {

            // フォルダロック処理必要設定を解除
            LauncherSettingPrefs.setDocLockEnable(this, false);

            // The enable flag is cleared before the migration and the dialog, so this runs once
            // per request even when onResume repeats.
            StorageFolders folder = StorageFolders.getInstance();
            folder.migrateOldFolders();

            MyDocumentFolderLockProgressFragmentOn fragment = new MyDocumentFolderLockProgressFragmentOn();
            if (null != fragment) {
                FragmentManager manager = getSupportFragmentManager();
                if (null != manager) {
                    fragment.show(manager, fragment.getClass().getName());
                    fragment.setListener(new MyDocumentEventListener(this));
                }
            }
        }
    }

    /**
     * 撮影画像名を作成
     * @return 撮影画像名
     */
    private String buildCaptureFileName() {
        // Base name for captures; launchCamera appends .jpg.
        return "ineoPRINTPict_" + AppUtility.currentTimestamp();
    }

    /**
     * ファイルパスから拡張子（"."を含む）を取得する
     *
     * @param path ファイルパス
     * @return 拡張子。無い場合は空文字
     */
    private String extensionOf(String path) {
        // Takes everything from the last dot, dot included, e.g. /dcim/IMG_1.jpg gives .jpg; a
        // null path or a path without a dot gives an empty string.
        String name = "";

        if (path != null) {
            int index = path.lastIndexOf(".");
            if (index > -1) {
                name = path.substring(index);
            }
        }
        return name;
    }

    private boolean copyFileTo(String dstPath, String srcPath) {
        // False without a source path, so the caller keeps the original URI.
        if (srcPath == null) {
            return false;
        }
        File src = new File(srcPath);

        return Util.copyFileChannel(new File(dstPath), src);
    }

    /**
     * 印刷アクティビティを起動
     * @param printFile     印刷ファイル
     * @param pdfFile       pdf変換ファイル
     * @param sendFrom      印刷起動元
     */
    void startPrintActivity(Uri printFile, Uri pdfFile, String sendFrom) {
        // The class name is set as well, so the intent resolves to PrintActivity whatever else
        // handles the action.
        Intent intentPrint = new Intent("jp.co.dalvolor.action.PRINT");
        intentPrint.setData(printFile);
        intentPrint.putExtra("ineoPRINT_SendFrom", sendFrom);
        if (pdfFile != null) {
            intentPrint.putExtra("extra_print_file_landscape", pdfFile);
        }
        // The photo kind is sent only for album prints; camera prints send none.
        if("Album".equals(sendFrom)) {
            intentPrint.putExtra("PhotoKind", photoKind);
        }
        intentPrint.setClassName(this, PrintActivity.class.getName());
        startActivity(intentPrint);
    }

    /**
     * 連携アプリ登録ダイアログ表示
     * @param uri ファイルURI
     */
    private void registerWithIntegration(Uri uri) {
        // The selector gets a bare ACTION_VIEW intent, and IntegrationSelectedListener gets the
        // one-item path list and the original URI.
        ArrayList<String> itemList = new ArrayList<>();                            // 表示部リスト

        String path = Util.getPathFromUri(getApplicationContext(), uri);
        itemList.add(path);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        IntegrationSelectorDialogFragment fragment = IntegrationSelectorDialogFragment.newInstance(getApplicationContext(), null, intent);
        fragment.setSelectionListener(new IntegrationSelectedListener(this, itemList, uri));

        // The selector dialog is shown only when handleAutoSelection returns true.
        if (fragment.handleAutoSelection(true)) {
            fragment.show(getSupportFragmentManager(), REGISTER_FILE_NAME_DLGTAG);
        }
    }

    /**
     * リリースノートを読み込む
     *
     * @param webView 表示先
     */
    protected void loadReleaseNotes(WebView webView) {
        // The raw resource is decoded as UTF-8 and rebuilt line by line with \n separators; an
        // IOException leaves data null, and then only an error is logged.
        InputStream is = getResources().openRawResource(R.raw.appinfo);
        String data = null;
        try {
            StringBuffer buf = new StringBuffer();

            InputStreamReader isReader = new InputStreamReader(is, "UTF-8");
            BufferedReader bufReader = new BufferedReader(isReader);

            String tmp;
            while ((tmp = bufReader.readLine()) != null) {
                buf.append(tmp);
                buf.append("\n");
            }

            data = buf.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // HTMLの色を置き換え
        if (data != null) {
            TypedValue tv = new TypedValue();
            Resources.Theme theme = getTheme();
            if (theme != null) {
                // The theme's primary text color replaces white in the notes, so they stay
                // readable on the transparent web view background.
                if (theme.resolveAttribute(android.R.attr.textColorPrimary, tv, true)) {
                    int color = getResources().getColor(tv.resourceId);
                    // Each RGB channel is appended as two hex digits, e.g. (0x0E, 0xDD, 0xCC)
                    // becomes "#0eddcc". "color:white" is used as a regex, and it has no special
                    // characters.
                    data = data.replaceAll("color:white", "color:#"
                            + String.format("%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color)));
                }
            }

            webView.loadData(data, "text/html; charset=utf-8", "utf-8");

        } else {
            Logger.logError(TAG10, "html loading result is null");
        }
    }

    @Override
    protected void onTagError(NfcTagAnalyzeData data) {
        // Tag errors open the scan flow with the analysed data.
        NfcTagLauncher.startScan(this, data);
    }

    @Override
    protected void onTagAdditional(NfcTagAnalyzeData data) {
        NfcTagLauncher.openSelectMfp(this, data);
    }

    @Override
    protected void onTagRead(NfcTagAnalyzeData data, Tag tag) {
        // アクティブタグ認証の判定
        NfcAuthUtil.AuthJudgement authJudgement = NfcAuthUtil.judgeActiveTagAuth2(this, data);

        // -100 and -200 both ask to register the printer. Any code not listed starts active tag
        // authentication with the judgement's encryptWord.
        switch(authJudgement.resultCode) {
        case -100 :
        case -200 :
            showRegistrationDialog(data);
            break;

        case -300 :
            // アクティブA認証OFFの場合、不可メッセージを表示
            showMessageWithSound(R.string.nfc_auth_message_active_tag_setting_off, R.raw.buzzer0002);
            break;
        case -400 :
            // アクティブA認証データの存在チェックエラー場合
            regmfpId = authJudgement.mfpIndex;
            showYesNoDialog(ASYNC_ID_ACTIVETAG_AUTH_NO_DATA,
                    DLGTAG_ACTIVETAG_AUTH_NO_DATA,
                        R.string.error_dlg_title_authentication, R.string.nfc_auth_dlg_message_no_data);
            break;
        case -500 :
            // アクティブA認証データサイズが一定サイズを超える場合
            showAlertDialogWithResId(DLGTAG_ACTIVETAG_AUTH_SIZE_OVER,
                    R.string.common_error_dialog_title, R.string.nfc_auth_dlg_message_size_over);
            break;

        default :
            // Every known dialog is closed before the task starts; onPause cancels the task if the
            // screen is left.
            nfcTagId = authJudgement.mfpIndex;
            
            // ダイアログを閉じる
            dismissDialogsExcept(null);
            
            // アクティブA認証を開始
            nfcActivator = new NfcTagAuthTask(this, tag, new LauncherNfcAuthListener(this));
            nfcActivator.activate(new String[] { authJudgement.encryptWord });
        }
    }

    // //////////////////////////////////
    // 登録ダイアログ表示
    // //////////////////////////////////

    /**
     * プリンタ登録確認ダイアログを開く
     */
    protected void showRegistrationDialog(NfcTagAnalyzeData anaData) {

        // Runs only when ensureNfcSettingDialog returns false; otherwise nothing here is shown.
        if (!ensureNfcSettingDialog())
        {
            // ダイアログを閉じる
            dismissDialogsExcept(NFC_REGIST_CONF_DLGTAG);

            // 後でアプリを起動するために分析データを保存しておく
            analyzeData = anaData;

            RegisteredMfpDao regMfpDao = new RegisteredMfpDao(this);
            // A registered printer is looked up by the user id first and, failing that, by the
            // tag's additional info, both through findByIpAddress.
            PrinterInfo2 mfp = regMfpDao.findByIpAddress(anaData.getUserId());
            if (mfp == null) {
                mfp = regMfpDao.findByIpAddress(anaData.getTagAddInfo());
            }

            if(mfp != null) {

                // 既に登録されている場合はその旨を表示する
                String msg = getResources().getString(R.string.msg_settings_intent_app_regist_failed_registered);
                String mac = mfp.getMac();
                // The message names the printer by MAC, or by its group when the MAC is empty.
                if(android.text.TextUtils.isEmpty(mac))
                    mac =  mfp.getGroup();
                String infoString = String.format(msg, mac);
                showAlertDialog(ALREADY_REGIST_CONF_DLGTAG, R.string.nfctouch_regist_conf_dialog_title, infoString);
                return;

            }
            showYesNoDialog(ASYNC_ID_REGIST_MFP_NFC, NFC_REGIST_CONF_DLGTAG,
                    R.string.nfctouch_regist_conf_dialog_title, R.string.nfctouch_regist_conf_dialog_message);
        }
    }

    /**
     * アプリのバージョンが変わったかどうかを判定する
     *
     * @return 変わった場合 true
     */
    private boolean hasVersionChanged() {
        // Compares the stored version name with the installed one; an empty installed name counts
        // as unchanged, so no release notes show.
        String versionName = AppPreferences.getInstance().getAppVersionName(this);
        String appName = getAppVersionName();

        if (!TextUtils.isEmpty(appName)) {
            if (appName.equals(versionName)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * アプリのバージョン名を取得
     *
     * @return バージョン名
     */
    final String getAppVersionName() {
        // Returns an empty string when the package info cannot be read.
        String versionInfo = new String("");

        PackageInfo packageInfo = null;
        PackageManager packageManager = getPackageManager();
        if(packageManager != null) {
            try {
                packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (packageInfo != null) {
            versionInfo = packageInfo.versionName;
        }

        return versionInfo;
    }

    @Override
    public void onResult(int requestCode, int result) {

        // Only a positive button acts. Registration reuses the analyzeData stored by
        // showRegistrationDialog, and the no-data case opens the printer edit screen for regmfpId.
        switch (requestCode) {
            case ASYNC_ID_REGIST_MFP_NFC: {
                // プリンタ登録
                if (DialogInterface.BUTTON_POSITIVE == result) {
                    // Yesボタンを選択した場合、NFCタグによるプリンタ登録画面を起動させます。
                    onTagAdditional(analyzeData);
                }
            }
            break;

            case ASYNC_ID_ACTIVETAG_AUTH_NO_DATA: {
                if (DialogInterface.BUTTON_POSITIVE == result) {
                    openSelectMfpForEdit();
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Activity request codes for the capture app and the photo picker; onActivityResult branches
     * on them.
     */
    static final int REQUEST_CAMERA = 0;
    static final int REQUEST_PHOTO = 1;
    /**
     * Both are 3: REQUEST_MY_MEMO_COMPLETE is an activity request code, while
     * REQUEST_PHOTO_CONFIRM is the yes/no dialog code checked in onAttachFragment.
     */
    private static final int REQUEST_MY_MEMO_COMPLETE = 3;

    private static final int REQUEST_PHOTO_CONFIRM = 3;

    /**
     * Yes/no request codes routed through onResult.
     */
    private static final int ASYNC_ID_REGIST_MFP_NFC = 1;
    private static final int ASYNC_ID_ACTIVETAG_AUTH_NO_DATA = 2;

    private static final String NFC_SETTING_CONF_DLGTAG = "nfc_setting_conf";
    private static final String NFC_REGIST_CONF_DLGTAG = "DLGTAG_REGIST_CONF";
    private static final String ALREADY_REGIST_CONF_DLGTAG = "DLGTAG_ALREADY_REGIST_CONF";

    /**
     * Static, so the capture URIs stay set across activity recreation in the same process;
     * captureUri is the inserted media entry and captureOutputUri the derived next id.
     */
    static Uri captureUri;
    static Uri captureOutputUri;
    
    /** カメラからの情報が格納されるUri(一時保存) */
    static Uri pendingPrintUri;

    static final String PRINT_SEND_FROM_CAMERA = "Camera";

    private static final String DLGTAG_ACTIVETAG_AUTH_NO_DATA = "DLGTAG_ACTIVETAG_AUTH_NO_DATA";
    private static final String DLGTAG_ACTIVETAG_AUTH_SIZE_OVER = "DLGTAG_ACTIVETAG_AUTH_SIZE_OVER";

    private static final String PHOTO_NO_IMAGE_DLGTAG = "DLGTAG_PHOTO_NO_IMAGE";
    /**
     * A dialog is closed by dismissDialogsExcept only if its tag is in that method's list.
     */
    private static final String PHOTO_SELECT_PRINT_CONFIRM_DLGTAG = "DLGTAG_PHOTO_SELECT_PRINT_DIRECTION";
    private static final String PHOTO_SELECT_ALERT_CONFIRM_DLGTAG = "DLGTAG_PHOTO_SELECT_ALERT_DIRECTION";

    private static final String REGISTER_FILE_NAME_DLGTAG = "register_file_name_dialog_title";
    
    /**
     * 選択 取消
     */
    @Override
    public void onActionSelected(LaunchAction action) {
        
        if(action == null) {
            // A null action is handled exactly like a cancelled capture: both media entries are
            // removed and the pending image is dropped.
            onActivityResult(REQUEST_CAMERA, RESULT_CANCELED , null);
        } else {
            // isFinished sends the image to processCapturedImage for printing or an integration
            // app; otherwise it is saved to My Document. pendingPrintUri is cleared either way.
            if(action.isFinished()) {
                processCapturedImage(pendingPrintUri);
            } else {
                saveToMyDocument(pendingPrintUri);
            }
            pendingPrintUri = null;
        }
    }

    @Override
    public void onConfirmed() {
        // 使用状況の送信に関するダイアログの表示
        AppAnalyticsManager.getInstance().showOptOutDialog(this);
    }

    @Override
    protected boolean allowsErrorDialog() {
        return true;
    }

    /**
     * 複合機選択/編集画面の呼び出し
     */
    private void openSelectMfpForEdit() {
        Intent intent = new Intent();
        intent.setClass(this, SelectMfpActivity.class);
        // The edit screen opens directly on the printer with index regmfpId.
        intent.putExtra("selectmfp_auto_edit_key", true);
        intent.putExtra("selectmfp_auto_edit_id_key", regmfpId);
        startActivity(intent);
    }

    /**
     * 音を鳴らしてメッセージを表示する
     */
    final void showMessageWithSound(int messageId, int audioId) {

        // The sound plays first, then a short toast using the application context.
        Util.playSound(this, audioId);

        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void showErrorIfEnabled(int errorCodeId) {
        AppPreferences.NfcAuthSettings settings = AppPreferences.getInstance().getNfcAuthSettings(this);
        // Errors show when either the NFC function or active tag auth is enabled; with both off
        // they are dropped without a message.
        if (settings.nfcFuncEnabled || settings.activeTagAuthEnabled) {
            // エラーを通知する
            showErrorDialog(errorCodeId);
        }
    }

    /**
     * 指定したタグ以外の処理中のダイアログをすべて閉じる。
     */
    private void dismissDialogsExcept(String tag) {
        // Every tag this activity shows a dialog under; null closes them all, and one of these
        // tags keeps only that dialog open.
        final String[] excepts = {
                NFC_SETTING_CONF_DLGTAG,
                NFC_REGIST_CONF_DLGTAG,
                ALREADY_REGIST_CONF_DLGTAG,
                DLGTAG_ACTIVETAG_AUTH_NO_DATA,
                DLGTAG_ACTIVETAG_AUTH_SIZE_OVER,
                PHOTO_NO_IMAGE_DLGTAG,
                PHOTO_SELECT_PRINT_CONFIRM_DLGTAG,
                PHOTO_SELECT_ALERT_CONFIRM_DLGTAG,
                DLGTAG_PHOTO_PREPARE_FILED
        };

        for(String except : excepts) {
            if(!except.equals(tag)) {
                dismissDialogByTag(except);
            }
        }
    }

    private void showYesNoDialog(int requestCode, String dialogTag, int titleStrId, int messageStrId) {
        // ダイアログを閉じる
        dismissDialogsExcept(dialogTag);

        FragmentManager fragManager = getSupportFragmentManager();
        Fragment prev = null;
        prev = fragManager.findFragmentByTag(dialogTag);

        // An existing fragment with the same tag is left in place, so repeated triggers do not
        // stack copies.
        if (prev == null) {
            CmnYesNoDialogFragment dialog = new CmnYesNoDialogFragment(this,requestCode,
                    titleStrId, messageStrId);
            dialog.show(getSupportFragmentManager(), dialogTag);
        }
    }

    private void showAlertDialogWithResId(String dialogTag, int titleId, int msgId) {
        String msg = getResources().getString(msgId);
        showAlertDialog(dialogTag, titleId, msg);
    }

    private void showAlertDialog(String dialogTag, int titleId, String msg) {
        // ダイアログを閉じる
        dismissDialogsExcept(dialogTag);

        FragmentManager fragManager = getSupportFragmentManager();
        Fragment prev = null;
        prev = fragManager.findFragmentByTag(dialogTag);

        // Same single-instance rule as showYesNoDialog.
        if (prev == null) {
            CmnAlertDialogFragment dialog = CmnAlertDialogFragment.newInstance(titleId, msg);
            dialog.show(getSupportFragmentManager(), dialogTag);
        }
    }
    
    /**
     * Synchronized on the activity, so a value written on one thread is seen by reads on another.
     */
    final synchronized boolean getProcessing() {
        return this.processing;
    }
    synchronized void setProcessing(boolean processing) {
        this.processing = processing;
    }
    
    /**
     * Case-insensitive suffix test, e.g. IMG.JPEG gives true.
     */
    private boolean isJpegFile(String path) {
        if(path != null) {
            String fname = path.toLowerCase();
            if(fname.endsWith("jpg") || fname.endsWith("jpeg")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Suffix test against imageExtensions on the lower-cased path; an empty or null path is never
     * an image.
     */
    private boolean isImageFile(String path) {
        if(!TextUtils.isEmpty(path)) {
            for (String ext : imageExtensions) {
                if(path.toLowerCase().endsWith(ext))
                    return true;
            }
        }
        return false;
    }
    
    private String resolveFilePath(Context context, Uri uri) {
        // The real file path is tried first; the display name is only a fallback.
        String filePath = Util.getPathFromUri(this, uri);

        if(TextUtils.isEmpty(filePath)) {
            String displayName = Util.getDisplayName(this, uri, null, null);
            if(!TextUtils.isEmpty(displayName)) {
                // When there is no real path, a pseudo path is built from the display name, e.g.
                // "a.jpg" gives "/eu.sellalin.ineoprint/a.jpg". It is only used for name checks and
                // display. With no display name either, the result is empty and the item is
                // dropped.
                filePath = "/eu.sellalin.ineoprint/"+displayName;
            } else {
                filePath = "";
            }
        }
        return filePath;
    }
    
    /**
     * Keeps order and duplicates; a null input gives an empty list.
     */
    private ArrayList<String> extractPaths(ArrayList<PhotoFileInfo> fileList) {
        ArrayList<String> pathList = new ArrayList<String>();
        if(fileList != null) {
            for(PhotoFileInfo info : fileList) {
                pathList.add(info.path);
            }
        }
        return pathList;
    }
    
    private ArrayList<PhotoFileInfo> getPhotosFromIntent(Intent intent) {
        // The picker may return one item in getData, several in ClipData, or both, so both are
        // read and merged into one list.
        if(intent == null) {
            return null;
        }
        ArrayList<PhotoFileInfo> fileList = new ArrayList<PhotoFileInfo>();
        Uri uri = intent.getData();
        if (null != uri) {
            String path = resolveFilePath(this, uri);
            if(!TextUtils.isEmpty(path)) {
                fileList.add(new PhotoFileInfo(uri, path));
                Logger.logDebug(TAG10, "Photo getDataFromIntent -- "+path);
            }
        }
        
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            ClipData clip = intent.getClipData();
            if (null != clip) {
                int count = clip.getItemCount();
                for (int i = 0; i < count; i++) {
                    ClipData.Item item = clip.getItemAt(i);
                    uri = item.getUri();
                    if (null != uri) {
                        String path = resolveFilePath(this, uri);
                        if(!TextUtils.isEmpty(path)) {
                            // An item with the same path and URI as an earlier one is skipped. The
                            // same path with a different URI gets a timestamped name from
                            // uniqueFileName, so later steps can tell them apart; e.g. two URIs
                            // resolving to /p/a.jpg give /p/a.jpg and /p/a_<millis>.jpg.
                            boolean hasExist = false;
                            for(int j = 0 ; j < fileList.size(); j++) {
                                PhotoFileInfo existInfo = fileList.get(j);
                                boolean isSameUri = existInfo.uri.equals(uri);
                                if(existInfo.path.equals(path)) {
                                    if(isSameUri) {
                                        hasExist = true;
                                        break;
                                    } else {
                                        path = uniqueFileName(path, fileList);
                                    }
                                }
                            }
                            
                            if(!hasExist) {
                                fileList.add(new PhotoFileInfo(uri, path));
                                Logger.logDebug(TAG10, "Photo getClipDataFromIntent -- "+path);
                            }
                        }
                    }
                }
            }
        }
        
        return fileList;
    }
    
    private ArrayList<String> filterNonImageFiles(ArrayList<String> pathList) {
        // Returns the non-image paths and never null; a null or empty input gives an empty list.
        ArrayList<String> resultList = new ArrayList<String>();
        if(pathList != null && pathList.size() != 0) {
            for(String path : pathList) {
                if (!isImageFile(path)) {
                    resultList.add(path);
                    Logger.logDebug(TAG10, "Photo not image File -- "+path);
                }
            }
        }
        return resultList;
    }
    
    /**
     * Keeps, in order, the entries whose path passes isImageFile.
     */
    ArrayList<PhotoFileInfo> filterImageFiles(ArrayList<PhotoFileInfo> fileList){
        ArrayList<PhotoFileInfo> resultList = new ArrayList<PhotoFileInfo>();
        for(PhotoFileInfo info : fileList) {
            if (isImageFile(info.path)) {
                resultList.add(info);
            }
        }
        return resultList;
    }

    private void showPhotoConfirmDialog(ArrayList<PhotoFileInfo> fileList, ArrayList<String> noImageFileList) {
        if (fileList == null || noImageFileList == null) {
            return ;
        }

        // Lists only file names, one per line, with no trailing newline.
        StringBuilder files = new StringBuilder();
        int size = noImageFileList.size();
        for (int i = 0; i < size; i++) {
            String path = noImageFileList.get(i);
            File target = new File(path);
            files.append(target.getName());
            if (i != size - 1) {
                files.append("\n");
            }
        }

        String message = String.format(getResources()
                .getString(R.string.photo_selection_alert_dialog_message),
                files.toString());

        // Built with REQUEST_PHOTO_CONFIRM, so onAttachFragment leaves its listener alone; the
        // LauncherYesNoListener gets the full picked list, rejected names included.
        CmnYesNoDialogFragment confirmDialog = new CmnYesNoDialogFragment(
                REQUEST_PHOTO_CONFIRM, getResources().getString(
                        R.string.photo_selection_alert_dialog_title), message);

        confirmDialog.setListener(new LauncherYesNoListener(this, fileList));
        confirmDialog.show(getSupportFragmentManager(),
                PHOTO_SELECT_ALERT_CONFIRM_DLGTAG);
    }
    
    void startPhotoPrintTask(final ArrayList<PhotoFileInfo> infoList) {
        // Several photos become one PDF: the direction of its pages is asked first.
        if (infoList.size() > 1) {
            PhotoSelectDirectionDialogFragment.newInstance((dialog, which, direction) ->
                    new PhotoToPdfTask(this, direction).activate(infoList), infoList)
                    .show(getSupportFragmentManager(), PHOTO_SELECT_PRINT_CONFIRM_DLGTAG);
        } else {
            // A single photo is converted without asking for a direction.
            new PhotoToPdfTask(this).activate(infoList);
        }
    }
    
    static final String DLGTAG_PHOTO_PREPARE_FILED = "DLGTAG_PHOTO_PREPARE_FILED";
    /**
     * Progress dialog for photo preparation; a dialog under DLGTAG_PHOTO_PREPARE_FILED is also
     * closed by dismissDialogsExcept.
     */
    ProgressDialog createPhotoPrepareDialog(String tag) {
        ProgressDialog dialog = createProgressDialog(R.string.photo_prepare_print_dialog_title,
                R.string.photo_prepare_print_dialog_message, tag);
        return dialog;
    }
    
    private ProgressDialog createProgressDialog(int titleId, int msgId, String tag) {
        ProgressDialog dialog = null;

        // A null tag gives a null dialog; otherwise a cancellable progress dialog is built whose
        // cancel goes to StorageDialogListener.
        if (tag != null) {
            DialogUtil util = new DialogUtil(activityContext, tag);
            String title = getResources().getString(titleId);
            String msg = getResources().getString(msgId);
            util.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, null,
                    title, msg, false, new StorageDialogListener(this));
            dialog = util.createProgressDialog();
        }
        return dialog;
    }
    
    String toJpegName(String name) {
        String output = null;
        if(!TextUtils.isEmpty(name)) {
            // Splits on every dot and joins all parts but the last with no separator, e.g. IMG.png
            // gives IMG.jpg and a.b.png gives ab.jpg; an empty name or one without a dot gives
            // null.
            String[] tmp = name.split("\\.");
            if(tmp.length > 1) {
                String ext = tmp[tmp.length-1];
                String buffer = "";
                for(int i = 0; i < tmp.length-1; i++) {
                    buffer += tmp[i];
                }
                output = buffer + ".jpg";
            }
            
        }
        return output;
    }
    
    String toPdfName(String name) {
        String output = null;
        if(!TextUtils.isEmpty(name)) {
            // Same rule as toJpegName but ending in .pdf, e.g. scan.jpeg gives scan.pdf.
            String[] tmp = name.split("\\.");
            if(tmp.length > 1) {
                String ext = tmp[tmp.length-1];
                String buffer = "";
                for(int i = 0; i < tmp.length-1; i++) {
                    buffer += tmp[i];
                }
                output = buffer + ".pdf";
            }
        }
        return output;
    }
    
    private String uniqueFileName(String fileUrl, ArrayList<PhotoFileInfo> infoList) {
        new File(fileUrl);
        String suffix = null;

        // The extension is split off only when the last separator lies after position 0 and before
        // the last dot, e.g. /p/a.jpg gives base /p/a and suffix .jpg; otherwise the timestamp is
        // appended to the whole string.
        int index = (fileUrl.contains(File.separator)) ? fileUrl
                .lastIndexOf(File.separator) : -1;
        int idxPoint = (fileUrl.contains(".")) ? fileUrl.lastIndexOf(".") : -1;
        
        if (index > 0 && index < idxPoint) {
            suffix = fileUrl.substring(idxPoint);
            fileUrl = fileUrl.substring(0, idxPoint);
        }
        // Loops until a candidate is free. With a list, free means no entry has that path; with a
        // null list, it means no file of that name exists. Candidates change only as the
        // millisecond clock moves on.
        while (true) {
            // 基本名にタイムスタンプを付加して候補名を作る
            String candidate = fileUrl + "_" + System.currentTimeMillis();
            if(null != suffix) {
                candidate += suffix;
            }
            if (null != infoList) {
                boolean hasExist = false;
                for(int i = 0; i < infoList.size(); i++) {
                    PhotoFileInfo info = infoList.get(i);
                    if(info.path.equals(candidate)) {
                        hasExist = true;
                        break;
                    }
                }
                if(!hasExist)
                    return candidate;
            } else {
                if (!new File(candidate).exists()) {
                    return candidate;
                }
            }
        }
    }

}
