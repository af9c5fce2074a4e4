/*
 * Runs the print screen: it takes the files handed over by an intent, turns each URI into a local
 * path, and prints them on the selected MFP. A content URI with no path is first copied into a
 * private "external_doc" folder. The activity hosts the setting, button, preview and MFP fragments
 * and routes numeric ResultCode events through accept(). Shared state links the steps: fileHolder
 * can be swapped between portrait and landscape holders, resultSet records the launch kind (0
 * plain, 1 manual action, 2 auto action), and settingsRequest/combResults carry a settings change
 * across the prohibited-combination dialog. Printing runs as a PrintJobTask or is handed to
 * EasyConnectActivity for wireless, auto-print and NFC flows, whose results return through
 * onActivityResult.
 */
package eu.sellalin.ineoprint.ui.print;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.CmnAlertDialogFragment;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.MfpFragment;
import eu.sellalin.ineoprint.ui.common.PrintScanLayoutSettingDialogFragment;
import eu.sellalin.ineoprint.ui.common.PrintScanMfpStartConfDialogFragment;
import eu.sellalin.ineoprint.ui.common.PrintScanPreviewFragment;
import eu.sellalin.ineoprint.ui.common.PrintScanProgressDialogFragment;
import eu.sellalin.ineoprint.ui.common.ProhibitCombDialogFragment;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.SelectionHolder;
import eu.sellalin.ineoprint.ui.common.SettingsRequest;
import eu.sellalin.ineoprint.ui.common.buttonlayout.AbsButtonLayoutFragment;
import eu.sellalin.ineoprint.ui.common.setting.AbsSettingFragment;
import eu.sellalin.ineoprint.ui.common.setting.DeviceInfoFetcher;
import eu.sellalin.ineoprint.ui.easyconnect.EasyConnectActivity;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.print.MfpPrintParam;

/**
 * Besides the base screen behaviour, it is the listener for three things: the
 * prohibited-combination dialog calls onResult, the print broadcast receiver calls onReceived, and
 * every PrintFileHolder it creates calls onFilesChanged.
 */
public class PrintActivity extends AbsPrintScanActivity
                           implements ProhibitCombDialogFragment.OnCombResultListener,
                                      PrintAsyncTaskReceiver.Callback,
                                      PrintFileHolder.FileChangeListener {

    /**
     * Tag.
     */
    private static final String TAG = PrintActivity.class.getSimpleName();

    /**
     * Button states indexed by [0][mfp selected][files present].
     */
    private static final int[][][] CODE_TABLE = new int[][][] {
        {
            {
                3,
                3
            },
            {
                1001,
                0
            }
        },
        {
            {
                4,
                4
            },
            {
                2,
                2
            }
        },
    };

    /**
     * The file set that preview, validation, printing and EasyConnect all read; switchFileHolder
     * can replace it with the landscape or portrait holder after an orientation setting change.
     */
    private PrintFileHolder fileHolder;
    /**
     * Built only when the launch intent carries "extra_print_file_landscape"; otherwise it stays
     * null.
     */
    private PrintFileHolder landscapeFileHolder;
    /**
     * Set only in the same case, and then it is the very object that fileHolder held at creation,
     * so switching back to portrait restores the original file set.
     */
    private PrintFileHolder portraitFileHolder;
    private PrintSettingFragment settingFragment;
    private PrintButtonLayoutFragment buttonLayoutFragment;
    /**
     * Filled either by onAttachFragment when the framework reattaches the dialog, or by accept
     * case 1003 when a print starts; cases 1004 and 1005 dismiss it.
     */
    private PrintScanProgressDialogFragment progressDialog = null;

    /**
     * A new task is created for every print started through result code 1001; result code 10
     * cancels the most recent one.
     */
    private PrintJobTask printJobTask;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only delivers print notices
     * while this activity exists.
     */
    private PrintAsyncTaskReceiver asyncTaskReceiver = null;

    /**
     * The name of the directory that contains the external document.
     */
    private final String externalDocName = "external_doc";
    /**
     * Specify whether the external document has been cleaned up.
     */
    private boolean externalDocCleared = false;
    /**
     * Set when the auto-print EasyConnect activity (request code 3) returns anything but 202 or
     * 302; initialize then skips the normal setup and posts a ResultCode1005Task.
     */
    private boolean autoPrintAborted = false;
    /**
     * Built from the intent extras for the auto-print actions; it is null when an extra is out of
     * range or the action is not an auto print, and startEasyConnectPrint clears it after passing
     * it on.
     */
    public MfpPrintParam printParam = null;
    /**
     * Keeps the setting request while it is being processed.
     */
    private SettingsRequest settingsRequest = null;
    /**
     * Keeps the prohibited combination ids while the user decides on them.
     */
    private ArrayList<Integer> combResults = null;
    /**
     * Stores all of the settings while we jump to the UI for NFC function.
     */
    private MfpPrintParam allSettingParam = null;

    /**
     * This class only ever sets it, at the start of onCreate; validateFiles uses it to choose
     * between the "file does not exist" and "file deleted" messages.
     */
    boolean created;
    /**
     * Set when the settings an app asked for in an auto print could not be applied; the print
     * screen then reports it once and continues as a manual print.
     */
    boolean prohibitCheckPending = false;

    /**
     * Fragments are matched by simple class name, so fragments the framework recreates after a
     * configuration change or process restore are wired back into the same fields that the create
     * methods fill.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        Logger.logTrace(TAG);
        super.onAttachFragment(fragment);
        if (null != fragment) {
            String fragmentName = fragment.getClass().getSimpleName();
            if (PrintSettingFragment.class.getSimpleName().equals(fragmentName)) {
                settingFragment = (PrintSettingFragment) fragment;
            } else if (PrintButtonLayoutFragment.class.getSimpleName().equals(fragmentName)) {
                buttonLayoutFragment = (PrintButtonLayoutFragment) fragment;
            } else if (PrintPreviewFragment.class.getSimpleName().equals(fragmentName)) {
                super.setPreviewFragment((PrintPreviewFragment) fragment);
                // The preview fragment reports back to this activity, so its listener is reset
                // each time it is attached.
                getPreviewFragment().setListener(PrintActivity.this);
            } else if (PrintScanProgressDialogFragment.class.getSimpleName().equals(fragmentName)) {
                this.progressDialog = (PrintScanProgressDialogFragment)fragment;
            }
        }
        Logger.logNote(TAG);
    }

    /**
     * The intent is parsed and the file holders, resultSet and printParam are filled before
     * super.onCreate runs, so those fields are already set while the base class builds the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logTrace(TAG);
        this.created = true;

        Intent intent = getIntent();

        // extractFilePaths returns null when the intent names no file, so the holder may start
        // empty.
        this.fileHolder = new PrintFileHolder(extractFilePaths(intent), this);

        if (null != intent) {
            // A second, landscape version of the file can come with the intent; when it does, the
            // original holder is kept as the portrait one.
            Uri uri = (Uri)intent.getParcelableExtra("extra_print_file_landscape");
            if (null != uri) {
                this.portraitFileHolder = this.fileHolder;
                String filePath = resolveFilePath(uri);
                this.landscapeFileHolder = new PrintFileHolder(filePath, this);
            } else {
                Logger.logDebug(TAG, "landscape URI is null.");
            }
        }

        // Default for a plain share or view launch; only the app's own print actions raise it.
        this.resultSet = 0;

        if (null != intent) {
            final String action = intent.getAction();
            if ("eu.sellalin.ineoprint.action.REQUEST_MANUAL_PRINT".equals(action)) {
                this.resultSet = 1;
            } else if ("eu.sellalin.ineoprint.action.REQUEST_AUTO_PRINT".equals(action) ||
                       "eu.sellalin.ineoprint.action.REQUEST_AUTO_PRINT_SET_PARAM".equals(action)) {
                this.resultSet = 2;

                // createPrintParam returns null as soon as one supplied extra is invalid, and
                // prohibitCheckPending records that so the auto print can continue as a manual
                // one.
                this.printParam = createPrintParam(intent);
                this.prohibitCheckPending = (null == this.printParam);
            }
        }

        // The display name is later passed to the preview fragment in accept cases 1 and 1007.
        this.fileHolder.setOutputName(intent.getStringExtra("display_name"));

        super.onCreate(savedInstanceState);
        // The MFP stored as selected in the registered MFP database is applied only on a fresh
        // start, not when the activity is recreated from saved state.
        if (null == savedInstanceState) {
            MfpInfo info = findDefaultMfpInfo();
            super.setMfpInfo(info);
        }

        this.asyncTaskReceiver = new PrintAsyncTaskReceiver();
        this.asyncTaskReceiver.setListener(this);
        // From API 33 a dynamically registered receiver must state whether it is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            // Only this app's own print notices reach the receiver
            registerReceiver(this.asyncTaskReceiver, PrintAsyncTaskReceiver.createNotifyIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // On older versions the receiver only accepts broadcasts sent by holders of this
            // app-scoped permission.
            registerReceiver(this.asyncTaskReceiver, PrintAsyncTaskReceiver.createNotifyIntentFilter(),
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // Clicks on the preview show/hide row are delivered to this activity's click handler.
        LinearLayout displayView = (LinearLayout)findViewById(R.id.print_preview_display_switch);
        if (null != displayView) {
            displayView.setOnClickListener(this);
        }

        // The layout is fitted to the orientation the activity starts in; later changes arrive in
        // onConfigurationChanged.
        applyOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * The cast means only a PrintSettingFragment may be passed in; any other setting fragment
     * throws ClassCastException.
     */
    @Override
    public void setSettingFragment(AbsSettingFragment settingFragment) {
        this.settingFragment = (PrintSettingFragment) settingFragment;
    }

    @Override
    public void setButtonLayoutFragment(AbsButtonLayoutFragment buttonLayoutFragment) {
        // Same rule as the setting fragment: only a PrintButtonLayoutFragment is accepted.
        this.buttonLayoutFragment = (PrintButtonLayoutFragment)buttonLayoutFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setup after resume runs only when the base class reports foreground support; otherwise
        // onPeersChanged or onDbUpdateFinished trigger it.
        if (super.isForegroundSupported()) {
            initialize();
        }
    }

    /**
     * Posting the tasks through a Handler defers them until the current main-thread message,
     * including the resume, has finished.
     */
    @Override
    protected void initialize() {
        super.initialize();
        if (false == this.autoPrintAborted) {

            final Context context = this;
            PrintScanPreviewFragment previewFragment = getPreviewFragment();
            final Handler handler = new Handler();

            // Its boolean result is not used; when the launch intent has no
            // "extra_print_result_param", the setting fragment keeps its current values.
            restorePrintParam(previewFragment);
            final Runnable task = new PrintCompletionTask(this, context, previewFragment);
            handler.post(task);

            // The prohibited-combination definitions are copied on every initialize, before the
            // layout is updated.
            ProhibitCombHelper.copyProhibitCombIni(this);

            updateLayoutForOrientation();
        } else {
            final Context context = this;
            final Handler handler = new Handler();
            // In the aborted auto-print case nothing else is set up; only this task is posted.
            final Runnable task = new ResultCode1005Task(this);
            handler.post(task);
        }
    }

    @Override
    public void onPeersChanged() {
        super.onPeersChanged();
        // Rebuilding only happens when a restore was marked pending, for example by
        // onDbUpdateFinished while the activity was not in the foreground.
        if (super.isPendingRestore()) {
            showInitialScreen();
            // initialize runs here only if the activity is already resumed; if it is not, the next
            // onResume can run it.
            if (super.isResumed()) {
                initialize();
            }
        }
    }

    /**
     * Returns true only when a preview fragment exists, the launch intent exists and it carries a
     * serialized MfpPrintParam, which is then pushed into the setting fragment; each missing piece
     * returns false and changes nothing.
     */
    private boolean restorePrintParam(PrintScanPreviewFragment previewFragment) {
        if (previewFragment == null) {
            return false;
        }
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        MfpPrintParam mfpPrintParam = (MfpPrintParam)intent.getSerializableExtra("extra_print_result_param");
        if (mfpPrintParam == null) {
            return false;
        }
        this.settingFragment.setmMfpPrintParamforPrintActivity(mfpPrintParam);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        FragmentManager fm = getSupportFragmentManager();
        // The dialog shown by accept case 17 is dismissed whenever the activity pauses, so it is
        // not left showing when the user returns.
        Fragment fragment = fm.findFragmentByTag("prohibit_comb_dialog");
        if (null != fragment) {
            DialogFragment dialog = (DialogFragment)fragment;
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in onCreate.
        unregisterReceiver(this.asyncTaskReceiver);

        // The flag is set by resolveFilePath only when at least one URI had to be copied, so the
        // external_doc folder is deleted only if this activity may have filled it.
        if (this.externalDocCleared) {
            String dirPath = Util.ensureSubDir(this, this.externalDocName);
            ProhibitCombHelper.deleteDirectory(dirPath);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (null != menu) {
            final MenuInflater inflater = getMenuInflater();
            if (null != inflater) {
                // The print menu is inflated before the base class adds its own items to the same
                // menu.
                inflater.inflate(R.menu.print_main_menu, menu);
            }
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance; only items it does not consume are handled here.
        boolean result = super.onOptionsItemSelected(item);
        if (false == result) {

            switch (item.getItemId()) {
            case R.id.menu_print_scan_select_mfp:
                // Choosing another MFP goes through the base reload flow.
                requestReload();
                return true;
            case R.id.menu_print_scan_layout_setting:
                // ハンバーガメニューのレイアウト設定押下時の処理
                result = true;
                this.showLayoutSettingDialog(); // ハンバーガメニュー押下時の処理
                break;
            case android.R.id.home:
                // In launch mode the home item is left unhandled and result stays false, so the
                // default up handling applies.
                if (false == isLaunchMode()) {
                    Intent intent = new Intent();
                    intent.setClass(this, KMLauncherActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing launcher instance and removes
                    // the activities above it, instead of stacking a new launcher.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    result = true;
                }
                break;
            default:
                break;
            }
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is rearranged before the base class handles the change, and then result code
        // 1007 rebinds the preview with the current files and settings.
        applyOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        accept(new ResultCode(1007));
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, is rethrown without
     * being declared; the method never returns normally, and the RuntimeException return type only
     * lets callers write "throw rethrowUnchecked(t)".
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }


    /**
     * 画面が縦向きか横向きかによって、画面全体のレイアウトの調整を行う
     * @param orientation 現在の画面の向き
     */
    protected final void applyOrientation(int orientation) {

        //画面の向きが変わった時、レイアウトを再設定をする
        if(Configuration.ORIENTATION_PORTRAIT == orientation) {
            // Only portrait and landscape are handled; an undefined or square orientation leaves
            // the current layout as it is.
            applyPortraitLayout();
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            applyLandscapeLayout();
        }
    }

    /**
     * 画面が縦向きの時の各Componentの再設定を行う
     */
    private void applyPortraitLayout() {
        // Stacks everything vertically, gives the preview a fixed height and lets the setting list
        // take the rest.
        LinearLayout ll;
        ll = (LinearLayout) findViewById(R.id.print_main_ll_parent);
        if(null != ll) {
            ll.setOrientation(LinearLayout.VERTICAL);
        }
        ll = (LinearLayout) findViewById(R.id.print_main_ll_child_parent);
        if(null != ll) {
            ll.setOrientation(LinearLayout.VERTICAL);
        }
        // The base portrait layout runs before the preview height is set here.
        layoutPortrait();
        ll = (LinearLayout) findViewById(R.id.print_main_ll_child_preview);
        if (null != ll) {
            double previewHeight;
            Resources resources = getResources();
            // The preview height is derived from the setting-image dimension; for example 200 px
            // gives 280 px on a tablet (1.4x) and 240 px on a phone (1.2x), truncated to int.
            double imageHeight = resources.getDimensionPixelSize(R.dimen.print_setting_image_view_height_in_padding);
            if (ProhibitCombHelper.isTablet(this)) {
                previewHeight = imageHeight * 1.4;
            } else {
                previewHeight = imageHeight * 1.2;
            }
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) previewHeight));
        }
        ll = (LinearLayout) findViewById(R.id.print_main_ll_child_list);
        if (null != ll) {
            // A height of 0 with weight 20 makes the list fill whatever space the fixed-height
            // preview leaves.
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 20));

            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Density is truncated to int before scaling, so at 2.625 the padding becomes 2 * 24 =
            // 48 px on a tablet or 2 * 10 = 20 px on a phone, and a density below 1 gives 0.
            int padding = (int) metrics.density;
            if (ProhibitCombHelper.isTablet(this)) {
                padding *= 24;
            } else {
                padding *= 10;
            }
            ll.setPadding(padding,0,padding,0);
        }
    }

    /**
     * 画面が横向きの時の各Componentの再設定を行う
     */
    private void applyLandscapeLayout() {
        // The outer container stays vertical while the inner one turns horizontal, so preview and
        // setting list sit side by side.
        LinearLayout ll;
        ll = (LinearLayout) findViewById(R.id.print_main_ll_parent);
        if(null != ll) {
            ll.setOrientation(LinearLayout.VERTICAL);
        }
        ll = (LinearLayout) findViewById(R.id.print_main_ll_child_parent);
        if(null != ll) {
            ll.setOrientation(LinearLayout.HORIZONTAL);
        }

        // The base landscape layout runs before the weights below are applied.
        layoutLandscape();

        ll = (LinearLayout) findViewById(R.id.print_main_ll_child_preview);
        if (null != ll) {
            // Show the preview again if it was hidden while the preview setting is on
            if (View.GONE == ll.getVisibility() && isPreviewVisible()) {
                ll.setVisibility(View.VISIBLE);
            }
            // Widths come from weights: a phone gives the preview 13 and the list 20, so the
            // preview takes 13/33 of the row; a tablet uses 12/32.
            ll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                    ProhibitCombHelper.isTablet(this) ? 12 : 13));
            // The fragment container inside the preview row is made visible again as well,
            // otherwise the row would show up empty.
            FrameLayout frame = (FrameLayout) findViewById(R.id.print_act_preview_frgment_container);
            if (null != frame) {
                if (View.GONE == frame.getVisibility()) {
                    frame.setVisibility(View.VISIBLE);
                }
            }
        }

        ll = (LinearLayout) findViewById(R.id.print_main_ll_child_list);
        if (null != ll) {
            // The list shares the row width with the preview through weight 20.
            ll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 20));

            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int padding = (int) metrics.density;
            if (ProhibitCombHelper.isTablet(this)) {
                padding *= 24;
            } else {
                // Phones get no padding in landscape; tablets get right padding only, 24 times the
                // truncated density.
                padding = 0;
            }
            ll.setPadding(0,0,padding,0);
        }
    }

    @Override
    protected AbsSettingFragment createSettingFragment(MfpInfo info) {
        // The MfpInfo argument is not used; the fragment is kept so the rest of this class can
        // reach it directly.
        this.settingFragment = PrintSettingFragment.newInstance();
        return this.settingFragment;
    }

    /**
     * Get the AbsSettingFragment.
     *
     * @return the instance of the AbsSettingFragment.
     */
    @Override
    public AbsSettingFragment getSettingFragment() {
        return this.settingFragment;
    }

    @Override
    protected AbsButtonLayoutFragment createButtonLayoutFragment() {
        // The first button state comes from the same table lookup that later updates use.
        this.buttonLayoutFragment = PrintButtonLayoutFragment.newInstance(getButtonState());
        return this.buttonLayoutFragment;
    }

    /**
     * Builds the request for the MFP selection screen; request code 666 makes onActivityResult
     * clear the preview when it returns.
     */
    @Override
    protected void refreshData() {
        final int requestCode = 666;

        Intent intent = new Intent();

        if (launchMode){
            // In launch mode the next screen is told which home button type to use.
            intent.putExtra("HomeButtonType", MyDocumentActivity.HOME_NG_ORDINAL);
        }
        // The base class adds its MFP selection extras to the same intent before the current files
        // are attached.
        super.putSelectMfpExtras(2, intent);

        ArrayList<Uri> uriList = new ArrayList<>();
        String[] filePaths = this.fileHolder.getFilePaths();
        for (String filePath : filePaths) {
            // Every current path is passed on as a file URI under "content", in holder order.
            Uri uri = Util.toFileUri(filePath);
            uriList.add(uri);
        }
        intent.putParcelableArrayListExtra("content", uriList);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Applies the three layout switches stored in "layout_setting_print", each defaulting to shown
     * when never saved; a false value hides the matching view with GONE so it takes no space.
     */
    @Override
    protected void refreshPreview() {
        SharedPreferences sp = getSharedPreferences("layout_setting_print", Context.MODE_PRIVATE);
        boolean appName = sp.getBoolean("layout_setting_switch_appname", true);
        boolean preview = sp.getBoolean("layout_setting_switch_preview", true);
        boolean printSettingImage = sp.getBoolean("layout_setting_switch_print_image", true);

        // アプリ名
        View mfpFrameView = findViewById(R.id.print_act_selectmfp_frgment_container);
        if(null != mfpFrameView) {
            int visibility = View.VISIBLE;
            if (!appName) {
                visibility = View.GONE;
            }
            mfpFrameView.setVisibility(visibility);
        }

        // Preview切り替えボタン
        View previewDisplaySwitch = findViewById(R.id.print_preview_display_switch);
        if (null != previewDisplaySwitch) {
            int visibility = View.VISIBLE;
            if (!preview) {
                visibility = View.GONE;
            }
            previewDisplaySwitch.setVisibility(visibility);

            // The icon shows "close" while the preview is shown and "open" while it is hidden.
            ImageView imvIcon = (ImageView) findViewById(R.id.print_preview_image_icon);
            if (null != imvIcon) {
                imvIcon.setImageDrawable(getResources().getDrawable(preview ? R.drawable.list_icon_close : R.drawable.list_icon_open));
            }
        }

        // Preview
        View previewFrameView = findViewById(R.id.print_main_ll_child_preview);
        if (null != previewFrameView) {
            int visibility = View.VISIBLE;
            if (!preview) {
                visibility = View.GONE;
            }
            previewFrameView.setVisibility(visibility);
        }

        // 印刷
        View printFrameView = findViewById(R.id.print_scan_setting_print_image);
        if(null != printFrameView) {
            int visibility = View.VISIBLE;
            if(!printSettingImage) {
                visibility = View.GONE;
            }
            printFrameView.setVisibility(visibility);
        }
    }

    /**
     * True only for an auto-print launch whose extras parsed into a parameter; once
     * startEasyConnectPrint clears printParam it turns false.
     */
    final boolean hasAutoPrintParam() {
        boolean yes = false;
        if (2 == this.resultSet) {
            if (null != this.printParam) {
                yes = true;
            }
        }
        return yes;
    }

    /**
     * Recomputes the state from MFP presence and file presence and hands it to the button fragment
     * if one is attached.
     */
    final void updateButtonState() {
        int buttonState = getButtonState();
        if (null != this.buttonLayoutFragment) {
            this.buttonLayoutFragment.changeLayout(buttonState);
        }
    }

    /**
     * The MFP index is 1 only when getMfpPresence() is exactly 1 (0, -1 or any other value give
     * 0), and the file index is 1 when the holder has files; for example an MFP with files reads
     * CODE_TABLE[0][1][1] = 0, an MFP without files reads 1001, and no MFP reads 3 either way.
     */
    private int getButtonState() {
        final String LOG_TAG = TAG;

        Logger.logTrace(LOG_TAG);
        int mfp = 0;
        if (super.getMfpPresence() == 1) {
            mfp = 1;
        }
        int file = 0;
        if (hasPrintFiles()) {
            file = 1;
        }
        int result = CODE_TABLE[0][mfp][file];
        Logger.logDebug(LOG_TAG, "Return data is " + result);
        Logger.logNote(LOG_TAG);
        return result;
    }

    @Override
    protected Intent createResultIntent() {
        // The current print settings are returned under "PRINT_SETTING" in an intent with that
        // action.
        Intent intent = new Intent("eu.sellalin.ineoprint.PRINT_SETTING");
        intent.putExtra("PRINT_SETTING", this.settingFragment.getMfpPrintParam());
        return intent;
    }

    @Override
    public boolean accept(ResultCode resultCode) {
        // The base class handles a code first; codes it takes are not seen here. Cases 17, 20 and
        // 1006 act but leave handled false.
        boolean handled = super.accept(resultCode);
        if (false == handled) {
            switch (resultCode.getResultCode()) {
            // Code 1 marks the event handled and then falls into the same preview refresh as 1007,
            // which on its own leaves handled false.
            case 1:
                handled = true;
                // falls through to refresh the preview as well
            case 1007:
                PrintPreviewFragment previewFragment = (PrintPreviewFragment) getPreviewFragment();
                if((previewFragment != null) && (this.settingFragment != null)) {
                    String[] paths;
                    // With no files the preview still gets a one-element array holding an empty
                    // path.
                    if((this.fileHolder != null) && (this.fileHolder.getFilePaths() != null) && (this.fileHolder.getFilePaths().length > 0)) {
                        paths = this.fileHolder.getFilePaths();
                    } else {
                        String noFile = new String("");
                        paths = new String[1];
                        paths[0] = noFile;
                    }
                    previewFragment.setDisplayName(this.fileHolder.getOutputName());
                    previewFragment.bindPreview(this.settingFragment.getPreviewPrintInfo(), paths);
                }
                break;
            // cancel(true) also interrupts the running print task if it has started.
            case 10:
                if (null != this.printJobTask) {
                    this.printJobTask.cancel(true);
                }
                handled = true;
                break;
            // A finished print closes the progress dialog; any exception from dismissing is only
            // printed, so in launch mode the activity still returns RESULT_OK with its launch
            // intent and finishes.
            case 1005:
                try {
                    if ((progressDialog != null) && (progressDialog.isVisible() || progressDialog.isResumed())) {
                        progressDialog.dismiss();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                if (isLaunchMode()) {
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
                handled = true;
                break;
            // Same dismissal as 1005, but the activity stays open.
            case 1004:
                try {
                    if ((progressDialog != null) && (progressDialog.isVisible() || progressDialog.isResumed())) {
                        progressDialog.dismiss();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                handled = true;
                break;
            // A new progress dialog with a cancel button replaces the field even if show throws
            // IllegalStateException, for example after the state has been saved; that exception is
            // only printed.
            case 1003:
                try {
                    progressDialog = PrintScanProgressDialogFragment.newInstance(R.string.print_printing_dialog_title, R.string.print_printing_dialog_message, true, R.string.dialog_cancel);
                    progressDialog.show(getSupportFragmentManager(), "PrintProgressDialog");
                }catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
                handled = true;
                break;
            // A settings change is checked against the prohibited combinations for the request's
            // priority. Result 0 accepts it; result 1 shows the dialog and restores the old values
            // at once; result 2 shows the dialog and leaves the decision to onResult; any other
            // result just refreshes the list.
            case 17:
                // Kept in a field because restoreSettings, switchFileHolder and the later onResult
                // all read it.
                this.settingsRequest = (SettingsRequest)resultCode;
                SelectionHolder result = this.settingFragment.updateProhibitComb(this.settingsRequest.priority);
                ArrayList<String> messageList = new ArrayList<>();
                switch (result.getSelected()) {
                case 0:
                    Logger.logDebug(TAG, "updateProhibitComb() result is CHECK_PROHIBIT_RESULT_OK");

                    this.settingFragment.getPrintScanSettingListAdapter().refreshData();

                    // A change that passes the check may also need the landscape or portrait file
                    // set.
                    this.switchFileHolder();

                    break;
                case 1:
                    this.combResults = result.getItems();
                    if ((null != this.combResults) && (0 < this.combResults.size())) {
                        for (Integer combResult: combResults) {
                            messageList.add(ProhibitCombHelper.getProhibitCombMessage(PrintActivity.this, combResult));
                        }

                        // The second argument is 0 here, unlike case 2 which passes 1.
                        ProhibitCombDialogFragment.newInstance(0
                                                              ,0
                                                              ,ProhibitCombHelper.getProhibitCombMessage(this, this.settingFragment.getProhibitCombId(this.settingsRequest.priority))
                                                              ,messageList
                                                              ,this).show(getSupportFragmentManager(), "prohibit_comb_dialog");
                    } else {
                        Logger.logError(TAG, "combResultList is null or size 0");
                    }

                    // In this case the old values come back no matter what the user picks in the
                    // dialog.
                    this.restoreSettings();

                    this.settingFragment.getPrintScanSettingListAdapter().refreshData();

                    accept(new ResultCode(1007));
                    break;
                case 2:
                    this.combResults = result.getItems();
                    if ((null != this.combResults) && (0 < this.combResults.size())) {
                        for (Integer combResult: combResults) {
                            messageList.add(ProhibitCombHelper.getProhibitCombMessage(PrintActivity.this, combResult));
                        }

                        // Here the dialog's answer decides, through onResult, whether the change
                        // is kept.
                        ProhibitCombDialogFragment.newInstance(0
                                                              ,1
                                                              ,ProhibitCombHelper.getProhibitCombMessage(this, this.settingFragment.getProhibitCombId(this.settingsRequest.priority))
                                                              ,messageList
                                                              ,this).show(getSupportFragmentManager(), "prohibit_comb_dialog");
                    } else {
                        Logger.logError(TAG, "combResultList is null or size 0");

                        // Without conflicting ids there is nothing to ask, so the old values are
                        // restored right away.
                        this.restoreSettings();

                        this.settingFragment.getPrintScanSettingListAdapter().refreshData();

                        accept(new ResultCode(1007));
                    }
                    break;
                default:
                    Logger.logError(TAG, "updateProhibitComb() result is CHECK_PROHIBIT_RESULT_OK");

                    this.settingFragment.getPrintScanSettingListAdapter().refreshData();

                    break;
                }
                break;
            // Printing is enabled when the MFP has a user name, or when Wi-Fi is connected and the
            // product support check passes; in every other case onReady disables it.
            case 20:
                if (super.hasMfpUserName()) {
                    enablePrint();
                } else if (super.isWifiConnected()) {
                    if (checkProductSupport()) {
                        enablePrint();
                    } else {
                        onReady();
                    }
                } else {
                    onReady();
                }
                break;
            case 16:
                // The follow-up is posted so it runs after the current event has finished.
                new Handler().post(new ResultCode1Task(PrintActivity.this));
                handled = true;
                break;
            // The print button flow checks in order: the files exist; when the MFP has a user name
            // and isEasyConnectAvailable() is false, the wireless EasyConnect flow is used; Wi-Fi
            // is connected; every file type passes; only then does a print job start.
            case 1001:
                if(allFilesExist()) {
                    if (hasMfpUserName()) {
                        if (false == isEasyConnectAvailable()) {
                            startEasyConnectWireless();
                            handled = true;
                            break;
                        }
                    }

                    // Without Wi-Fi only the disconnected dialog appears and nothing is sent.
                    if (!super.isWifiConnected()) {
                        super.showWifiDisconnectedDialog(1);
                        handled = true;
                    } else {
                        // One unsupported file blocks the whole job.
                        if (!checkFileTypes(fileHolder.getFilePaths())) {
                            showUnsupportedFileError();
                            handled = true;
                            break;
                        }

                        // 印刷ジョブ実行
                        MfpPrintParam printParam = settingFragment.getMfpPrintParam();
                        String[] paths = fileHolder.getFilePaths();
                        printJobTask = new PrintJobTask(this.getApplicationContext(), this, printParam, paths, super.bgManager, this);
                        // The job is activated before the analytics event is sent, so analytics
                        // never holds up the print.
                        printJobTask.activate();
                        {  // Send analytics information
                            AppAnalyticsManager.PrintJobSettings p = new AppAnalyticsManager.PrintJobSettings();
                            p.settings = settingFragment.getPrintSettingMap();
                            p.mfpInfo = getMfpInfo();
                            p.files = paths;
                            p.destination = sendFrom;
                            p.duplex = 0;
                            // For prints coming from the album, the copies and pages fields carry
                            // the photo kind and the direction: 2 when the landscape holder is
                            // active, 1 otherwise.
                            if ("Album".equals(sendFrom)) {
                                Intent intent = this.getIntent();
                                if (null != intent) {
                                    p.copies = intent.getIntExtra("PhotoKind", 0);
                                    p.pages = (this.fileHolder.equals(landscapeFileHolder))? 2 : 1;
                                }
                            }
                            AppAnalyticsManager.getInstance().sendPrintSettings(p);
                        }
                        handled = true;
                    }
                } else { // given file does not exists.
                    // A launch through a print action shows the error with a
                    // FinishPrintDialogListener; a plain launch shows the common error dialog.
                    if (this.resultSet != 0) {
                        showErrorById(R.string.print_not_file_exist_error_message);
                        handled = true;
                    } else {
                        showFileNotExistError();
                        handled = true;
                    }
                }
                break;
            case 1002:
                // The start confirmation only appears when every file still exists; otherwise
                // validateFiles has already shown an error.
                boolean result2 = validateFiles(this, getPreviewFragment());
                if (result2) {
                    PrintIsStartDialogFragment printIsStartDialogFragment = PrintIsStartDialogFragment.newInstance();
                    printIsStartDialogFragment.show(getSupportFragmentManager(), "PrintIsStartDialog");
                }
                handled = true;
                break;
            case 1006:
                // Null path and name become empty strings before they reach the setting fragment.
                PrintMessage PrintMessage = (PrintMessage)resultCode;
                if (PrintMessage.path == null) {
                    PrintMessage.path = "";
                }
                if (PrintMessage.name == null) {
                    PrintMessage.name = "";
                }
                // A cancelled entry puts setting 7 back with the message's value, while a
                // confirmed one stores the tag, path and name.
                if (PrintMessage.cancelled) {
                    this.settingFragment.revertValue(7, PrintMessage.message);
                } else {
                    this.settingFragment.updateSecurityPrintData(PrintMessage.tag, PrintMessage.path, PrintMessage.name);
                }
                break;
            default:
                break;
            }
        }
        return handled;
    }

    public void onPostBind() {
        // The dialog is kept in the base dialogFragment field, replacing any earlier one.
        this.dialogFragment = PrintScanMfpStartConfDialogFragment.newInstance(this, R.string.print_app_name, R.string.print_mfp_start_conf_dialog_message);
        this.dialogFragment.show(getSupportFragmentManager(), PrintScanMfpStartConfDialogFragment.class.getSimpleName());
    }

    @Override
    public void onDataChanged() {
        // Uses the same field as onPostBind, so the most recent dialog is the one referenced.
        this.dialogFragment = CmnAlertDialogFragment.newInstance(R.string.print_start_print_dialog_title, R.string.ec_nfc_print_no_match_mfp_message);
        this.dialogFragment.show(getSupportFragmentManager(), "common_err_print_no_match_mfp_err");
    }

    private void showLayoutSettingDialog() {
        PrintScanLayoutSettingDialogFragment dialog = null;
        // The argument 1 is passed along with this activity; the tag keeps the print dialog apart
        // from other screens' tags.
        dialog = PrintScanLayoutSettingDialogFragment.newInstance(this, 1);
        dialog.show(getSupportFragmentManager(), "PrintScanLayoutSettingDialogFragment_print");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes: 1 and 2 replace the file, 666 returns from MFP selection, 4 from wireless
        // EasyConnect, 1110 from the NFC EasyConnect flow, and 3 from the auto-print EasyConnect
        // flow.
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                // The picked URI replaces the holder's file path and, if the file exists, only
                // that one file is loaded into the preview.
                Uri uri = intent.getData();
                String strFilePath = resolveFilePath(uri);
                this.fileHolder.setFilePath(strFilePath);
                String[] strFilePaths =  new String[1];
                strFilePaths[0] = this.fileHolder.getFilePath();
                if (validateFiles(this, getPreviewFragment())) {
                    getPreviewFragment().loadFiles(strFilePaths, this.settingFragment.getMfpPrintParamPjlHeader());
                }
            }
            break;
        case 2:
            if (resultCode == RESULT_OK) {
                // Handled the same way as request code 1.
                Uri uri = intent.getData();
                String strFilePath = resolveFilePath(uri);
                this.fileHolder.setFilePath(strFilePath);
                String[] strFilePaths =  new String[1];
                strFilePaths[0] = this.fileHolder.getFilePath();
                if (validateFiles(this, getPreviewFragment())) {
                    getPreviewFragment().loadFiles(strFilePaths, this.settingFragment.getMfpPrintParamPjlHeader());
                }
            }
            break;
        case 666:
            // After MFP selection the preview is cleared so it is rendered again for the new
            // device.
            PrintScanPreviewFragment printScanPreviewFragment = getPreviewFragment();
            if (printScanPreviewFragment instanceof PrintPreviewFragment) {
                PrintPreviewFragment printPreviewFragment = (PrintPreviewFragment)printScanPreviewFragment;
                printPreviewFragment.clearPreview();
            }
            break;
        case 4:
            // This runs for any result code: in launch mode the wireless flow always ends this
            // activity with RESULT_OK.
            if(isLaunchMode()) {
                setResult(RESULT_OK, this.getIntent());
                finish();
            }
            break;
        case 1110:
            switch (resultCode) {
            // The settings returned from the NFC flow replace the current ones and the preview is
            // cleared to match them.
            case 302:
                MfpPrintParam printAllSettingParam = null;
                if(null != intent) {
                    printAllSettingParam = (MfpPrintParam)intent.getSerializableExtra("extra_print_result_param");

                    this.settingFragment.setmMfpPrintParamforPrintActivity(printAllSettingParam);
                    PrintScanPreviewFragment printScanPreviewFragment2 = getPreviewFragment();
                    if (printScanPreviewFragment2 instanceof PrintPreviewFragment) {
                        PrintPreviewFragment printPreviewFragment = (PrintPreviewFragment)printScanPreviewFragment2;
                        printPreviewFragment.clearPreview();
                    }
                }
                break;
            case 403:
                // The refresh is posted so it runs after the result has been delivered.
                new Handler().post(new RefreshPrintTask(PrintActivity.this));
                break;
            default:
                break;
            }
            break;
        case 3:
            Logger.logDebug(TAG, String.format("onActivityResult REQUEST_ACTIVITY_AUTO_PRINT resultCod : %d", resultCode));
            switch (resultCode) {
            // Codes 202 and 302 both adopt the returned settings and turn the auto print into a
            // manual one (resultSet 1).
            case 202:
            case 302:
                if (null != intent) {
                    MfpPrintParam printAllSettingParam = (MfpPrintParam)intent.getSerializableExtra("extra_print_result_param");
                    this.settingFragment.setmMfpPrintParamforPrintActivity(printAllSettingParam);
                    PrintScanPreviewFragment printScanPreviewFragment3 = getPreviewFragment();
                    if (printScanPreviewFragment3 instanceof PrintPreviewFragment) {
                        PrintPreviewFragment printPreviewFragment = (PrintPreviewFragment)printScanPreviewFragment3;
                        printPreviewFragment.clearPreview();
                    }
                }
                this.resultSet = 1;
                break;
            default:
                // Every other code marks the auto print as aborted, so the next initialize posts
                // the ResultCode1005Task.
                this.autoPrintAborted = true;
                break;
            }
            break;
        }
    }

    @Override
    public void onFilesChanged() {
        // Any change in the holder's files can change the button state.
        updateButtonState();
    }

    /**
     * File paths come from three sources. ACTION_SEND_MULTIPLE or an empty action reads the
     * EXTRA_STREAM list, and the app's three print actions read the "print_content" list. Any
     * other action takes one URI from EXTRA_STREAM, then the data URI, then the first ClipData
     * item. Returns null when nothing is found.
     */
    private final String[] extractFilePaths(Intent intent) {
        String[] filePaths = null;
        if (null != intent) {
            final String intentAction = intent.getAction();
            String extraKey = null;
            if (Intent.ACTION_SEND_MULTIPLE.equals(intentAction) ||
                TextUtils.isEmpty(intentAction)) {
                extraKey = Intent.EXTRA_STREAM;
            } else if ("eu.sellalin.ineoprint.action.REQUEST_MANUAL_PRINT".equals(intentAction) ||
                       "eu.sellalin.ineoprint.action.REQUEST_AUTO_PRINT".equals(intentAction) ||
                       "eu.sellalin.ineoprint.action.REQUEST_AUTO_PRINT_SET_PARAM".equals(intentAction)) {
                extraKey = "print_content";
            }

            if (null != extraKey) {
                ArrayList<Uri> components = intent.getParcelableArrayListExtra(extraKey);
                if (null != components) {
                    int size = components.size();
                    // An empty list gives null rather than a zero-length array.
                    if (0 != size) {
                        filePaths = new String[size];
                        for (int i = 0; i < size; i += 1) {
                            Uri uri = components.get(i);
                            filePaths[i] = resolveFilePath(uri);
                        }
                    }
                } else if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
                    ClipData clipData = intent.getClipData();
                    if (null != clipData) {
                        int size = clipData.getItemCount();
                        filePaths = new String[size];
                        for (int i = 0; i < size; i += 1) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            filePaths[i] = resolveFilePath(uri);
                        }
                    }
                }
            } else {
                Uri uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (null == uri) {
                    uri = intent.getData();
                }
                if ((null == uri) && (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT)) {
                    ClipData clipData = intent.getClipData();
                    if (null == clipData) {
                        // With no stream, no data and no ClipData, null is returned.
                        return filePaths;
                    }
                    uri = clipData.getItemAt(0).getUri();
                }
                if (null != uri) {
                    filePaths = new String[1];
                    filePaths[0] = resolveFilePath(uri);
                }
            }
        }
        return filePaths;
    }

    /**
     * The MediaStore path is tried first. When it is empty, the content is copied instead, and the
     * first such copy in this activity's life deletes any existing external_doc folder. The flag
     * is set before copying, so with two content URIs that have no path, the first clears the
     * folder and both copies stay side by side.
     */
    private final String resolveFilePath(Uri uri) {
        // Uri -> filePath
        String strFilePath = getDataPath(uri);
        if (TextUtils.isEmpty(strFilePath)) {
            if (false == this.externalDocCleared) {
                this.externalDocCleared = true;

                String directoryPath = Util.getFilesDirPath(this) + File.separator + this.externalDocName + File.separator;
                if (ProhibitCombHelper.isExistingDirectory(directoryPath)) {
                    ProhibitCombHelper.deleteDirectory(Util.ensureSubDir(this, this.externalDocName));
                }
            }

            ContentResolver contentResolver = getContentResolver();
            strFilePath = copyToExternalDoc(uri,contentResolver);
        }
        return strFilePath;
    }

    /**
     * A content URI is looked up in the DATA column, a file URI gives its decoded path, and any
     * other or null scheme gives "". Any exception, such as a provider without that column, is
     * logged and the value reached so far is returned. A null DATA value is returned as null,
     * which TextUtils.isEmpty treats like "".
     */
    private final String getDataPath(Uri uri) {
        String strFilePath = "";
        String[] strColumnName = {MediaStore.MediaColumns.DATA};
        Cursor cursor;

        try {
            String str = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(str)) {
                cursor = getContentResolver().query(uri, strColumnName, null, null, null);
                if (null != cursor) {
                    // An empty cursor gives "", which sends resolveFilePath to the copy step.
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        strFilePath = cursor.getString(index);
                    } else {
                        strFilePath = "";
                    }
                    cursor.close();
                }
            } else if (ContentResolver.SCHEME_FILE.equals(str)) {
                // Decoding turns escapes such as %20 back into characters, so the path can be used
                // on the file system.
                strFilePath = Uri.decode(uri.getEncodedPath());
            } else {
                Logger.logWarning(TAG,"getScheme() is null.");
                strFilePath = "";
            }
        } catch (Exception e) {
            Logger.logError(TAG,e.getClass().getName() + " : " + e.getMessage());
        }

        return strFilePath;
    }

    /**
     * Copies the content into the external_doc folder under the provider's display name and
     * returns the new path. name becomes the full path only after the whole copy is written; on an
     * exception the method returns whatever name held at that point.
     */
    private String copyToExternalDoc(Uri uri, ContentResolver cr) {
        String name = "";
        Cursor cursor = null;

        try {
            try {
                InputStream in;
                File out;
                FileOutputStream fos;
                // The copy runs through a single 2 MiB buffer, so large files are never held in
                // memory whole.
                byte[] bufferByte = new byte[1024*1024*2];
                String[] column = { OpenableColumns.DISPLAY_NAME };

                cursor = cr.query(uri, column, null, null, null);

                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    name = cursor.getString(index);
                }
                String folderPath = Util.ensureSubDir(this,this.externalDocName);
                // Keep only the last path segment so the copy stays inside the folder
                String filePath = folderPath + ((null != name) ? new File(name).getName() : name);
                Logger.logVerbose(TAG, "name =" + filePath);
                in = cr.openInputStream(uri);
                out = new File(filePath);
                fos = new FileOutputStream(out);

                // Each read returns the byte count or -1 at the end, and a short read writes only
                // that many bytes; a 5 MiB stream can arrive as 2, 2 and 1 MiB, and reads may
                // return less than that.
                int copyLen = in.read(bufferByte);
                while(copyLen != -1){
                    if (copyLen < (1024*1024*2)){
                        fos.write(bufferByte, 0, copyLen);
                    } else {
                        fos.write(bufferByte);
                    }
                    copyLen = in.read(bufferByte);
                }
                fos.close();
                name = filePath;
            } catch(Exception e) {
                Logger.logError(TAG,e.getClass().getName() + " : " + e.getMessage());
            } finally {
                // The cursor is closed whether or not the copy succeeded.
                if(null != cursor){
                    cursor.close();
                }
            }
        } catch (Throwable fault$0) {
            // Exceptions are already caught inside, so only Errors and other non-Exception
            // throwables reach here, and they are passed on unchanged.
            throw rethrowUnchecked(fault$0);
        }

        return name;
    }

    /**
     * Returns false when any file is missing; it then shows an error and empties the holder's path
     * so a later print cannot reach a missing file.
     */
    boolean validateFiles(Context context, PrintScanPreviewFragment previewFragment) {
        boolean result = true;
        if (false == allFilesExist()) {
            if (created) {
                // A print-action launch uses the dialog with a FinishPrintDialogListener; a plain
                // launch uses the common error dialog with no listener.
                if (0 != resultSet) {
                    showErrorById(R.string.print_not_file_exist_error_message);
                } else {
                    ErrorDialogHelper helper = new ErrorDialogHelper();
                    helper.showErrorDialogById(context, R.string.print_not_file_exist_error_message, null);
                }
            } else {
                if (0 != resultSet) {
                    showErrorById(R.string.print_file_delete_error_message);
                } else {
                    ErrorDialogHelper helper = new ErrorDialogHelper();
                    helper.showErrorDialogById(context, R.string.print_file_delete_error_message, null);
                }
            }
            this.fileHolder.setFilePath("");
            result = false;
        }
        return result;
    }

    // If any files are specified
    private boolean hasPrintFiles() {
        final String LOG_TAG = TAG;

        Logger.logTrace(LOG_TAG);
        boolean result = false;
        if (null != this.fileHolder) {
            result = this.fileHolder.hasFiles();
        }
        Logger.logDebug(LOG_TAG, "Retuen data is " + result);
        Logger.logNote(LOG_TAG);
        return result;
    }

    private boolean allFilesExist() {
        boolean result;

        // A null holder counts as missing files, so printing is refused.
        if (null != this.fileHolder) {
            result = this.fileHolder.allFilesExist();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Every fragment goes into one transaction that is committed at the end; each container is
     * filled only if it exists in the current layout.
     */
    private void attachFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (null != ft) {
            super.addFragments(ft);
            View frgInit = findViewById(R.id.print_act_preview_frgment_container);
            if(null != frgInit) {
                // The fragment returned by PrintPreviewFragment.removeTmpFiles2 becomes the
                // preview fragment; a null return leaves the container empty.
                PrintScanPreviewFragment previewFragment = PrintPreviewFragment.removeTmpFiles2();
                if (null != previewFragment) {
                    setPreviewFragment(previewFragment);
                    ft.add(R.id.print_act_preview_frgment_container, previewFragment);
                }
            }

            frgInit = findViewById(R.id.print_act_selectmfp_frgment_container);
            if(null !=  frgInit) {
                MfpFragment fragment = PrintMfpFragment.newInstance(this);
                if (null != fragment) {
                    super.setMfpFragment(fragment);
                    ft.add(R.id.print_act_selectmfp_frgment_container, fragment);
                }
            }
            ft.commit();
        }
    }

    @Override
    public void onDbUpdateFinished() {
        // The restore is always marked pending; if the activity is not in the foreground,
        // onPeersChanged finishes it later.
        super.markPendingRestore();
        if (super.isForegroundSupported()) {
            showInitialScreen();
        }
    }

    /**
     * Builds the fragments and then decides the first prompt. With no MFP (presence 0 or -1) the
     * start confirmation is shown. Without Wi-Fi and outside an auto print, printing is enabled
     * when the MFP has a user name, and otherwise the Wi-Fi dialog appears. With Wi-Fi nothing
     * more happens here.
     */
    private void showInitialScreen() {
        attachFragments();
        int mfpPresence = getMfpPresence();
        if (0 == mfpPresence || -1 == mfpPresence) {
            onPostBind();
        } else {
            if (!isWifiConnected() && !hasAutoPrintParam()) {
                if (hasMfpUserName()) {
                    enablePrint();
                } else {
                    showWifiDisconnectedDialog(1);
                }
            }
        }
    }

    private MfpInfo findDefaultMfpInfo() {
        // The MFP currently marked as selected in the registered MFP database, or whatever the DAO
        // returns when none is.
        RegisteredMfpDao dao = new RegisteredMfpDao(this);
        return dao.getSelectedMfpInfo();
    }

    public void enablePrint() {
        final String LOG_TAG = TAG;

        Logger.logTrace(LOG_TAG);
        // Does nothing until the button fragment exists.
        if (null != this.buttonLayoutFragment) {
            this.buttonLayoutFragment.setPrintEnabled(true);
        }
        Logger.logNote(LOG_TAG);
    }

    @Override
    public void onReady() {
        final String LOG_TAG = TAG;

        Logger.logTrace(LOG_TAG);
        // Same as enablePrint but turns printing off.
        if (null != this.buttonLayoutFragment) {
            this.buttonLayoutFragment.setPrintEnabled(false);
        }
        Logger.logNote(LOG_TAG);
    }

    @Override
    public void onReceived(Context context, Intent intent) {
        // Only the "ACTION_NOTIFY_PRINT" action is handled.
        if ((null != intent) &&
            (null != intent.getAction()) &&
            ("ACTION_NOTIFY_PRINT".equals(intent.getAction()))) {
            // A progress of 0 is ignored; any other value, including -1 when the key is missing,
            // is posted to the main thread as a ResultCodeTask.
            int progress = intent.getExtras().getInt("KEY_PARAM01", -1);
            if (0 != progress) {
                new Handler().post(new ResultCodeTask(PrintActivity.this, progress));
            }
        }
    }

    /**
     * Returns true only when every path passes. The product id is taken from the current MFP, or
     * from the database when there is none, and a "_Own" or otherwise a "_Generic" suffix is
     * removed. Each file's extension is then checked together with that id, and the loop stops at
     * the first failure. No paths or no MFP give false.
     */
    private boolean checkFileTypes(String[] filePaths) {
        if ((null == filePaths) || (0 == filePaths.length)) {
            return false;
        }

        MfpInfo mfpInfo = super.getMfpInfo();
        if (null == mfpInfo) {
            mfpInfo = findDefaultMfpInfo();
            if (null == mfpInfo) {
                return false;
            }
        }

        String productId = jp.co.dalvolor.sdk.util.j.d(mfpInfo.productId);
        if (null != productId) {
            if (productId.contains("_Own")) {
                productId = productId.replace("_Own", "");
            } else if (productId.contains("_Generic")) {
                productId = productId.replace("_Generic", "");
            }
        }

        boolean result = false;
        for (String filePath : filePaths) {
            // The extension is the text after the last dot, so "/docs/report.pdf" gives "pdf"; a
            // path without a dot gives the whole path, and "." gives an empty array and so false.
            String[] st = filePath.split("\\.");
            if (0 != st.length) {
                String type = st[st.length - 1];
                result = jp.co.dalvolor.sdk.util.k.a(productId, type);
                if (!result) {
                    break;
                }
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean isProductSupported() {
        // Uses the same MFP fallback as checkFileTypes and returns false when no MFP is known.
        MfpInfo mfpInfo = super.getMfpInfo();
        if (null == mfpInfo) {
            mfpInfo = findDefaultMfpInfo();
            if (null == mfpInfo) {
                return false;
            }
        }
        return jp.co.dalvolor.sdk.util.j.k(mfpInfo.productId);
    }

    public final void showUnsupportedFileError() {
        // The tag also lets this error dialog be found again in the fragment manager.
        CmnAlertDialogFragment dialog = CmnAlertDialogFragment.newInstance(R.string.common_error_dialog_title, R.string.common_err_print_notsupported_file_not_ext);
        dialog.show(getSupportFragmentManager(), "common_err_print_notsupported_file_not_ext");
    }

    public final void showFileNotExistError() {
        CmnAlertDialogFragment dialog = CmnAlertDialogFragment.newInstance(R.string.common_error_dialog_title, R.string.print_not_file_exist_error_message);
        dialog.show(getSupportFragmentManager(), "print_not_file_exist_error_message");
    }

    @Override
    protected boolean isPreviewVisible() {
        boolean result = true;
        // Mode 0 is MODE_PRIVATE, the same file and key that refreshPreview reads, with the same
        // default of shown.
        SharedPreferences preferences = getSharedPreferences("layout_setting_print", 0);
        result = preferences.getBoolean("layout_setting_switch_preview", true);
        return result;
    }

    /**
     * The secure print ID cannot be edited while the selected MFP uses user authentication
     * (a user id other than "public"), the same rule the setting list applies.
     */
    boolean isSecurityIdLocked() {
        MfpInfo mfpInfo = super.getMfpInfo();
        if (null == mfpInfo) {
            mfpInfo = findDefaultMfpInfo();
        }
        // The comparison ignores case, so "PUBLIC" also counts as public, while an empty or null
        // user id never locks.
        return (null != mfpInfo) && !TextUtils.isEmpty(mfpInfo.userId) && !"public".equals(mfpInfo.userId.toLowerCase());
    }

    public boolean checkProductSupport() {
        // When connecting to the MFP failed, the feature string stored for the selected printer is
        // used instead; with none stored, support is false.
        if (settingFragment.isMfpConnectFailed()) {
            RegisteredMfpDao registeredMfpDao = new RegisteredMfpDao(this);
            PrinterInfo2 printerInfo = registeredMfpDao.getSelected();
            final String features = printerInfo.getFeatures();
            if (!TextUtils.isEmpty(features)) {
                jp.co.dalvolor.sdk.util.k.a();
                DeviceInfoFetcher.enableFormats(features);
            } else {
                return false;
            }
        }
        return jp.co.dalvolor.sdk.util.k.d();
    }

    /**
     * Every extra defaults to -1, meaning "not given". Any given value out of range or not in a
     * mapping makes the method return null at once. Mappings: copies 1..9999; color 0 -> 0x01 and
     * 1 -> 0x02; print type 0 -> 1 and 1 -> 2; n-up 0 -> -1, 1 -> 2 and 2 -> 4.
     */
    private MfpPrintParam createPrintParam(Intent intent) {
        MfpPrintParam ret = null;
        if (null != intent) {
            int copies = -1;
            MfpPrintParam.a printParam = new MfpPrintParam.a();
            copies = intent.getIntExtra("param_number_of_copies", -1);
            if(copies != -1) {
                // Both 0 and 10000 copies reject the whole parameter set.
                if((copies < 1) || (copies > 9999)) {
                    Logger.logDebug(TAG, "createMfpPrintParamFromIntent copies is Bad param");
                    return ret;
                } else {
                    printParam.d(true, copies);
                }
            }

            int colorType = intent.getIntExtra("param_select_color", -1);
            if(colorType != -1) {
                int tmpColor = 0;
                boolean nextFlag = true;
                switch (colorType) {
                    case 0:
                        tmpColor = 0x01;
                        break;

                    case 1:
                        tmpColor = 0x02;
                        break;

                    default:
                        nextFlag = false;
                        Logger.logDebug(TAG, "createMfpPrintParamFromIntent colorType is Bad param");
                        break;
                }
                if(nextFlag) {
                    printParam.i(true, tmpColor);
                } else {
                    return ret;
                }
            }

            int printType = intent.getIntExtra("param_print_type", -1);
            if(printType != -1) {
                int tmpPrintType = 0;
                boolean nextFlag = true;
                switch(printType) {
                    case 0:
                        tmpPrintType = 1;
                        break;

                    case 1:
                        tmpPrintType = 2;
                        break;

                    default:
                        nextFlag = false;
                        Logger.logDebug(TAG, "createMfpPrintParamFromIntent printType is Bad param");
                        break;
                }

                if(nextFlag) {
                    printParam.e(true, tmpPrintType);
                } else {
                    return ret;
                }
            }

            int nUp = intent.getIntExtra("param_n_up", -1);
            if(nUp != -1) {
                int tmpNUp = 0;
                boolean nextFlag = true;
                switch(nUp) {
                    case 0:
                        tmpNUp = -1;
                        break;

                    case 1:
                        tmpNUp = 2;
                        break;

                    case 2:
                        tmpNUp = 4;
                        break;

                    default:
                        nextFlag = false;
                        Logger.logDebug(TAG, "createMfpPrintParamFromIntent n_up is Bad param");
                        break;
                }

                if(nextFlag) {
                    printParam.k(true, tmpNUp);
                } else {
                    return ret;
                }
            }

            // Page range rules: both ends must be 1..9999. From 5 to 3 becomes 5..9999, from 5
            // alone becomes 5..9999, and to 3 alone becomes 1..3.
            int pageFrom = intent.getIntExtra("param_page_specify_from", -1);
            int pageTo = intent.getIntExtra("param_page_specify_to", -1);
            boolean nextFlag = false;
            if((pageTo != -1) && (pageFrom != -1)) {
                if((pageTo < 1) || (pageTo > 9999) || (pageFrom < 1) || (pageFrom > 9999)) {
                    Logger.logDebug(TAG, "createMfpPrintParamFromIntent pageTo or pageFrom is Bad param");
                } else {
                    nextFlag = true;
                    if(pageFrom > pageTo) {
                        pageTo = 9999;
                    }
                }
            } else if(pageFrom != -1) {
                if((pageFrom < 1) || (pageFrom > 9999)) {
                    Logger.logDebug(TAG, "createMfpPrintParamFromIntent pageFrom is Bad param");
                } else {
                    nextFlag = true;
                    pageTo = 9999;
                }
            } else if(pageTo != -1) {
                if((pageTo < 1) || (pageTo > 9999)) {
                    Logger.logDebug(TAG, "createMfpPrintParamFromIntent pageTo is Bad param");
                } else {
                    nextFlag = true;
                    pageFrom = 1;
                }
            }

            if(nextFlag) {
                printParam.a(true, false, pageFrom, pageTo);
            } else if((pageFrom != -1) || (pageTo != -1)) {
                return ret;
            }
            ret = printParam.a();
        } else {
            Logger.logError(TAG, "createMfpPrintParamFromIntent intent is null");
        }
        return ret;
    }

    private void showErrorById(int messageId) {
        // The error dialog gets a FinishPrintDialogListener bound to this activity.
        new ErrorDialogHelper().showErrorDialogById(this, messageId, new FinishPrintDialogListener(this, this));
    }

    /**
     * Returns null when no printer is selected. A printer with any of driver, display name or URI
     * set is connected in "ap" mode with those values as SSID, previous SSID and password.
     * Otherwise "adapter" mode with its plain IP is used.
     */
    private MFPConnectionInfo buildConnectInfo() {
        MFPConnectionInfo mfpConnectionInfo = null;
        RegisteredMfpDao rDao = new RegisteredMfpDao(this);
        PrinterInfo2 printerInfo = rDao.getSelected();
        if(printerInfo != null)
        {
            final String address = printerInfo.getAddress();   // Ip
            final String driver = printerInfo.getDriver();     // Ssid
            final String uri = printerInfo.getUri();           // pw
            final int retries = printerInfo.getRetries();              // authAlgorithm
            final String displayName = printerInfo.getDisplayName();
            final String comment = printerInfo.getComment();
            mfpConnectionInfo = new MFPConnectionInfo();
            // A registered MFP without Wi-Fi direct data keeps these empty
            if (!TextUtils.isEmpty(driver) || !TextUtils.isEmpty(displayName) || !TextUtils.isEmpty(uri)) {
                mfpConnectionInfo.setWdIp(address);
                mfpConnectionInfo.setWdConnectMode("ap");
                mfpConnectionInfo.setWdSsid(driver);
                mfpConnectionInfo.setWdPw(uri);
                mfpConnectionInfo.setAuthAlgorithm(retries);
                mfpConnectionInfo.setActionType(3);
                mfpConnectionInfo.setWdPreSsid(displayName);
                mfpConnectionInfo.setLaunchMode(2);
                mfpConnectionInfo.setCommunityName(comment);
            } else {
                mfpConnectionInfo.setIp(address);
                mfpConnectionInfo.setWdConnectMode("adapter");
                mfpConnectionInfo.setActionType(3);
                mfpConnectionInfo.setWdPreSsid(displayName);
                mfpConnectionInfo.setLaunchMode(2);
                mfpConnectionInfo.setCommunityName(comment);
            }
        }
        return mfpConnectionInfo;
    }

    /**
     * Auto-print path with request code 3. Without a current MFP it falls back to a manual print
     * (resultSet 1). printParam is cleared in both cases, so hasAutoPrintParam is false from then
     * on.
     */
    final void startEasyConnectPrint() {
        if (null != super.getMfpInfo()) {
            String[] filePaths = this.fileHolder.getFilePaths();
            ArrayList<String> easyFilePaths = new ArrayList<>(Arrays.asList(filePaths));
            MFPConnectionInfo info = this.buildConnectInfo();
            Intent easyIntent = new Intent(this,EasyConnectActivity.class);
            easyIntent.putExtra("extra_print_files",easyFilePaths);
            easyIntent.putExtra("extra_operation_type","print");
            easyIntent.putExtra("extra_print_connect_info",info);
            easyIntent.putExtra("extra_print_param", this.printParam);
            startActivityForResult(easyIntent, 3);
        } else {
            this.resultSet = 1;
        }
        printParam = null;
    }

    /**
     * Wireless print through EasyConnect with request code 4, always in "ap" mode. It sends the
     * selected MFP's stored data and the full current settings.
     */
    private void startEasyConnectWireless() {
        final MfpPrintParam mfpPrintParam = settingFragment.getMfpPrintParam();

        String[] filePaths = fileHolder.getFilePaths();
        ArrayList<String> easyFilePaths = new ArrayList<>();
        for (String filePath : filePaths) {
            easyFilePaths.add(filePath);
        }

        PrinterInfo2 printerInfo2 = getSelectedMfp();
        MFPConnectionInfo info = new MFPConnectionInfo();
        info.setWirelessDataFlag(true);
        info.setWdIp(printerInfo2.getAddress());
        info.setWdConnectMode("ap");
        info.setWdSsid(printerInfo2.getDriver());
        info.setWdPw(printerInfo2.getUri());
        info.setAuthAlgorithm(printerInfo2.getRetries());
        info.setWdPreSsid(printerInfo2.getDisplayName());
        info.setLaunchMode(2);
        info.setCommunityName(printerInfo2.getComment());

        Intent easyIntent = new Intent(this, EasyConnectActivity.class);
        easyIntent.putExtra("extra_operation_type",
                "print");
        easyIntent.putExtra("extra_print_connect_info", info);
        easyIntent.putExtra("extra_print_files", easyFilePaths);
        easyIntent.putExtra("extra_print_all_setting_param", mfpPrintParam);
        startActivityForResult(easyIntent,
                4);
    }

    @Override
    protected void onTagError(NfcTagAnalyzeData data) {
        // Any open error dialog is closed before scanning again with the tag data.
        dismissErrorDialog2();
        NfcTagLauncher.startScan(this, data);
    }

    @Override
    protected void onTagStatus(NfcTagAnalyzeData nfcData) {
        // dialog消去
        dismissErrorDialog2();

        // The connection info and a print parameter are built from the tag, and the activity's
        // current files are sent with them to EasyConnect using request code 1110.
        final MFPConnectionInfo info = NfcTagLauncher.buildConnectionInfo(nfcData,
                3, 2);
        final MfpPrintParam param = NfcTagLauncher.buildPrintParam(this, nfcData);

        // PrintParamを保持する
        if (((null != this.settingFragment) && (null == this.allSettingParam))) {
            this.allSettingParam = this.settingFragment.getMfpPrintParam();
        }

        ArrayList<String> easyFilePaths = new ArrayList<String>();
        String[] filePaths = this.fileHolder.getFilePaths();
        if (null != filePaths) {
            for (String filePath : filePaths) {
                easyFilePaths.add(filePath);
            }
        }
        Intent intent = this.getIntent();
        String from = "";
        if (null != intent) {
            // The sender may be absent, so from can be null; only "Album" adds the photo extras.
            from = intent.getStringExtra("ineoPRINT_SendFrom");

        }

        final Intent easyIntent = new Intent(this, EasyConnectActivity.class);
        easyIntent.putExtra("extra_operation_type",
                "print");
        easyIntent.putExtra("extra_print_connect_info", info);
        easyIntent.putExtra("extra_print_files", easyFilePaths);
        easyIntent.putExtra("extra_print_param", param);
        easyIntent.putExtra("extra_print_all_setting_param", allSettingParam);
        easyIntent.putExtra("extra_print_mfp_check", true);
        easyIntent.putExtra("extra_print_send_from",from);
        if ("Album".equals(from)) {
            if (null != intent) {
                int kind = intent.getIntExtra("PhotoKind", 0); // Default value
                easyIntent.putExtra("extra_print_photo_kind", kind);
                // The direction is 2 when the landscape holder is active and 1 otherwise, the same
                // rule the analytics in accept use.
                if (this.fileHolder.equals(landscapeFileHolder)) {
                    kind = 2;
                } else {
                    kind = 1;
                }
                easyIntent.putExtra("extra_print_photo_direction", kind);
            }
        }
        startActivityForResult(easyIntent, 1110);

        // PrintParamをnullにする
        allSettingParam = null;
    }

    @Override
    protected void onTagRead(NfcTagAnalyzeData nfcData, Tag tag) {
        // The tag is processed only when ensureNfcSettingDialog() returns false.
        if (!ensureNfcSettingDialog()) {
            onTagStatus(nfcData);
        }
    }

    @Override
    protected boolean allowsErrorDialog() {
        // This screen always lets the base class show error dialogs.
        return true;
    }

    @Override
    public void onResult(int type, int result) {
        // Acts only while a settings request and its conflict ids are pending and the dialog type
        // is 1.
        if ((settingsRequest != null) && (combResults != null) && (type == 1)) {
            if (result == DialogInterface.BUTTON_POSITIVE) { // Change selected
                // On confirm, the conflicting settings are changed and the check runs again; a
                // non-zero result restores the old values and logs each remaining id, and 0 keeps
                // the change and may switch the file set.
                settingFragment.setProhibitCombChangeData(combResults);
                SelectionHolder holder = settingFragment.updateProhibitComb(this.settingsRequest.priority);
                int check = holder.getSelected();
                if (check != 0) {
                    restoreSettings();
                    Logger.logError(TAG,"updateProhibitComb is error : getResult() is " + check);
                    for (Integer combResult : holder.getItems()) {
                        Logger.logError(TAG,"updateProhibitComb prohibit Id is equal to " + combResult);
                    }
                } else {
                    this.switchFileHolder();
                }
            } else {  // Keep settings
                this.restoreSettings();
            }
            // In every case the list and the preview are refreshed afterwards.
            settingFragment.getPrintScanSettingListAdapter().refreshData();
            accept(new ResultCode(1007));
        }
    }

    /**
     * Priority 32 reloads the backed-up setting through loadBackNupSetting. Any other priority
     * writes each saved value back into the matching setting's g field, using parallel indexes.
     * Either way the check runs again, and its result is ignored.
     */
    private void restoreSettings() {
        if (this.settingsRequest != null) {
            if (this.settingsRequest.priority == 32) {
                settingFragment.loadBackNupSetting();
                settingFragment.updateProhibitComb(this.settingsRequest.priority);
            } else if ((this.settingsRequest.settings != null) && (this.settingsRequest.values != null)){
                for (int i = 0;i < this.settingsRequest.settings.length;i++) {
                    this.settingsRequest.settings[i].setting.g = this.settingsRequest.values[i];
                }
                settingFragment.updateProhibitComb(this.settingsRequest.priority);
            }
        }
    }

    private void switchFileHolder() {
        // The file set changes only when orientation printing is on and the request had priority
        // 115; a check value of 0x75 selects the landscape holder, any other value the portrait
        // one.
        if (settingFragment.getOrientationPrint()) {
            if (this.settingsRequest.priority == 115) {
                int check = settingFragment.getProhibitCombId(this.settingsRequest.priority);
                if (check == 0x75) { // landscape
                    this.fileHolder = this.landscapeFileHolder;
                } else { // portrait
                    this.fileHolder = this.portraitFileHolder;
                }
            }
        }
    }

    @Override
    protected void onNfcReady() {
        // PrintParamを保持する
        if (null != this.settingFragment) {
            // The settings are captured before NFC processing so onTagStatus sends the values that
            // were current when NFC became ready.
            this.allSettingParam = this.settingFragment.getMfpPrintParam();
        }
    }
}
