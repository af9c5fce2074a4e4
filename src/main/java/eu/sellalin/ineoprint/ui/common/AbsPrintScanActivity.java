/*
 * Base activity for the print and scan screens. Subclasses supply the preview, setting and
 * button-layout fragments and the result intent, while this class handles lifecycle plumbing and
 * events. In onCreate it starts the background service if stopped, restores saved flags, records
 * where the launch came from and starts a DB upgrade check through DbUpgradeHelper. A subclass
 * then calls initialize, which binds BGManagerService and refreshes the preview; onPause undoes
 * that binding and the Wi‑Fi receiver registered in onResume. Fragments and dialogs send
 * ResultCode events into accept, which finishes the activity, refreshes data or drives favorite
 * saving, and the easy-connect helpers launch Wi‑Fi switch and restore.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.ui.common.bgmanagerservice.BGManagerService;
import eu.sellalin.ineoprint.ui.common.bgmanagerservice.BGServiceMonitor;
import eu.sellalin.ineoprint.ui.common.buttonlayout.AbsButtonLayoutFragment;
import eu.sellalin.ineoprint.ui.common.setting.AbsSettingFragment;
import eu.sellalin.ineoprint.ui.common.setting.favorite.AbsPrintScanFavoriteDialogFragment;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteNameRequest;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteSettingRequest;
import eu.sellalin.ineoprint.ui.easyconnect.EasyConnectActivity;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.scan.ScanPreviewFragment;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import jp.co.dalvolor.bgmanagerif.IBGManager;
import jp.co.dalvolor.sdk.MfpInfo;

public abstract class AbsPrintScanActivity extends PSMFragmentActivity implements View.OnClickListener, PSMCallback, DbUpgradeHelper.DbUpdateListener {

    // region Fields
    protected PrintScanPreviewFragment previewFragment = null;
    private MfpFragment mfpFragment = null;

    // ユーザー操作でバックグラウンドになったか
    private boolean backgroundByUser = false;

    /**
     * Set only by markPendingRestore; nothing in this class clears it, so once marked it stays
     * true for the life of this instance.
     */
    private boolean pendingRestore = false;

    // サービスの接続
    protected IBGManager bgManager;
    /**
     * Created once per instance and reused for every bindService and unbindService pair.
     */
    private ServiceConnection serviceConnection = new PrintServiceConnection(this);
    /**
     * True only while a bindService call from initialize has succeeded. It lets onPause skip
     * unbinding when nothing is bound, because unbinding an unbound connection makes Android throw
     * IllegalArgumentException.
     */
    private boolean serviceBound;
    // ダイアログアップグレード
    DbUpgradeHelper helper = null;

    // WIFI受信
    WifiOnOffReceiver wifiReceiver = null;
    /**
     * Last known Wi‑Fi state. initialize sets it and onPause forces it to false. WifiOnOffReceiver
     * compares against it so that repeated broadcasts for the same state are ignored.
     */
    boolean wifiConnected = false;

    // オーバーフロー
    protected boolean overflowFlag = false;

    // Menu
    protected Menu menu;

    // 起動モード
    protected boolean launchMode;

    // MFP
    private MfpInfo mfpInfo = null;

    // Send from
    protected String sendFrom;

    // 前回の保存ファボリット名
    protected String favoriteName;

    // 前回の選択インデックス値
    protected int selectedIndex = 0;

    // Result値のセット-1セットする。０セットしない
    public int resultSet = 0;

    // NFCタグデータ
    protected NfcTagAnalyzeData nfcData = null;

    // region ダイアログ
    protected DialogFragment dialogFragment = null;
    // endregion

    // region easyconnect
    protected boolean wifiSwitchWifiFlag = false;
    /**
     * Values returned by the easy-connect Wi‑Fi switch (request 1112). startWifiRestore sends them
     * back, and hasWifiChanged reads the two flags.
     */
    protected boolean wifiSwitchChangeFlag = false;
    /**
     * -1 means no network id has been returned yet, which is also the default read from the result
     * intent.
     */
    protected int wifiSwitchNetId = -1;
    // endregion

    //endregion

    //region Properties

    public MfpInfo getMfpInfo() {
        return mfpInfo;
    }

    public void setMfpInfo(MfpInfo mfpInfo) {
        this.mfpInfo = mfpInfo;
    }

    /**
     * 選択されたMFPの名称を返します
     */
    public String getProductName() {
        // Null when no MFP has been set, for example before onActivityResult has loaded a
        // selection.
        return mfpInfo != null ? mfpInfo.productName : null;
    }

    //endregion

    //region Android Active lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_activity);
        // region Launch Background Service
        BGServiceMonitor.startServiceIfStopped(this);
        // endregion

        // region 状態の復元
        if (savedInstanceState == null) {
            // On a fresh start, launch mode is derived from the intent. After recreation, the
            // saved flags are read back using the same keys that onSaveInstanceState writes.
            launchMode = isLaunchMode();
        } else {
            launchMode = savedInstanceState.getBoolean("mIsLaunchMode");
            overflowFlag = savedInstanceState.getBoolean("mOverFlowFlag");
            backgroundByUser = savedInstanceState.getBoolean("mIsBackgroundByOperationOfUser");
        }
        // endregion

        // region 起動元 + SendFrom + Analytics
        ComponentName component = getCallingActivity();

        // getCallingActivity is non-null only when this activity was started with
        // startActivityForResult, so the analytics event is sent only for callers expecting a
        // result.
        if (component != null) {
            String from = component.getClassName();
            if (!TextUtils.isEmpty(from)) {
                //起動元解析
                AppAnalyticsManager.getInstance().sendFromOtherAppEvent(from);
            }
        }

        // Defaults to empty and is replaced only by a non-empty string extra.
        sendFrom = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String strSend = bundle.getString("ineoPRINT_SendFrom");

                if (!TextUtils.isEmpty(strSend)) {
                    sendFrom = strSend;
                }
            }
        }

        // コンポーネント設定
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            // color setting
            actionBar.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.actionbar_background));

            // In launch mode the action bar logo is hidden; otherwise it is shown.
            if (launchMode) {
                // 起動モードのときはロゴ表示をOFFにする。
                actionBar.setDisplayUseLogoEnabled(false);
            } else {
                actionBar.setDisplayUseLogoEnabled(true);
            }

        }
        // endregion

        // region Dialog upgrade
        helper = new DbUpgradeHelper(this, this);
        // The helper must exist before initialize, onPause, onDestroy and onCreateDialog run,
        // since each of them calls it without a null check.
        helper.startDbCheck(savedInstanceState);
        // endregion
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment != null) {
            String fragName = fragment.getClass().getSimpleName();

            // Matching uses the simple class name, so a subclass of these fragments has a
            // different simple name and falls through every branch without being recorded.
            if (PrintScanPreviewFragment.class.getSimpleName().equals(fragName)) {
                previewFragment = (PrintScanPreviewFragment) fragment;
                previewFragment.setListener(this);

            } else if (MfpFragment.class.getSimpleName().equals(fragName)) {
                mfpFragment = (MfpFragment) fragment;

            } else if (ScanPreviewFragment.class.getSimpleName().equals(fragName)) {
                previewFragment = (PrintScanPreviewFragment) fragment;
                previewFragment.setListener(this);

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // wifi detect connect change receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiOnOffReceiver();
        // A new receiver is registered on every resume and unregistered in onPause. The two calls
        // must stay paired, or the receiver leaks or the unregister throws.
        this.registerReceiver(wifiReceiver, filter);
    }

    //endregion

    /**
     * initialize the component
     */
    protected void initialize(){
        // region Wifi接続
        wifiConnected = isWifiConnected();
        // endregion

        //region service
        Intent intent = new Intent(this, BGManagerService.class);

        // BIND_AUTO_CREATE creates the service if it is not running. The return value records
        // whether binding was accepted. Because onPause unbinds, binding again after a pause needs
        // another call to initialize.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        //endregion

        //region PreviewFragment
        refreshPreview();
        //endregion

        //region バインド後の処理
        onPostBind();
        //endregion

        //region ダイアログアップグレード
        helper.startUpdate();
        //endregion

        //region Analytics
        AppAnalyticsManager.getInstance().showOptOutDialog(this);
        //endregion
    }


    @Override
    protected void onPause() {
        super.onPause();

        // region Wifi接続
        wifiConnected = false;
        // This relies on onResume having registered the current receiver instance.
        unregisterReceiver(wifiReceiver);
        // endregion

        // region service
        if (serviceBound) {
            unbindService(serviceConnection);
            // This is reset so that a later pause without a new bind does not unbind twice.
            serviceBound = false;
        }
        // endregion

        // region ダイアログアップグレード
        helper.stopUpdate();
        // endregion
    }

    @Override
    protected void onSaveInstanceState(Bundle SaveState) {
        // These keys are read back in onCreate when savedInstanceState is non-null.
        SaveState.putBoolean("mIsLaunchMode", launchMode);
        SaveState.putBoolean("mOverFlowFlag", overflowFlag);
        SaveState.putBoolean("mIsBackgroundByOperationOfUser", backgroundByUser);


        super.onSaveInstanceState(SaveState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper created in onCreate is released here.
        helper.unregisterReceiver();
    }

    // region Activity

    @Override
    public void onBackPressed() {

        // A non-zero resultSet reports RESULT_OK; with zero the activity's default result is left
        // as is.
        if (resultSet != 0) {
            setResult(RESULT_OK);
        }

        super.onBackPressed();
    }

    //endregion

    //region Create Dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        // The helper gets the first chance to build a dialog; unknown ids fall back to the
        // framework.
        Dialog dialog = helper.createDialog(id);
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    //endregion

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // cacheMenu returns its argument unchanged, so this only stores the current menu.
        this.menu = cacheMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The superclass result is returned unless the item is the overflow entry, which is always
        // reported as handled.
        boolean bRet = super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_print_scan_overflow:
                // ナビゲーションバーの「︙」が選択されたとき

                openOverflowMenu();
                bRet = true;
                break;
            default:
                break;
        }
        return bRet;
    }

    @Override
    protected void onUserLeaveHint() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns only the front task. If its top activity belongs to another
        // package, the user left for another app and backgroundByUser becomes true; otherwise it
        // becomes false.
        List<ActivityManager.RunningTaskInfo> ret = am.getRunningTasks(1);
        String packageName = ret.get(0).topActivity.getPackageName();
        if (!this.getPackageName().equals(packageName)) {
            backgroundByUser = true;
        } else {
            backgroundByUser = false;
        }

        // backgroundByUserのセットより後ろで呼ぶこと
        super.onUserLeaveHint();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The selected MFP is reloaded from the DAO only when the caller returned RESULT_OK.
            case 666:
                if (resultCode == RESULT_OK) {
                    RegisteredMfpDao pagerRegisterdMfp = new RegisteredMfpDao(AbsPrintScanActivity.this);
                    setMfpInfo(pagerRegisterdMfp.getSelectedMfpInfo());
                }

                break;
            // For 1110 and 1111 the MFP is reloaded whatever the result code is, and an open
            // setting fragment refreshes its MFP id.
            case 1110:
            case 1111:
                RegisteredMfpDao pagerRegisterMfp = new RegisteredMfpDao(AbsPrintScanActivity.this);
                setMfpInfo(pagerRegisterMfp.getSelectedMfpInfo());
                // 設定画面を表示している場合に更新
                AbsSettingFragment settingFragment = getSettingFragment();
                if (settingFragment != null) {
                    settingFragment.refreshMfpId();
                }
                break;
            case 1112:
                // easyconnect
                if (resultCode == RESULT_OK) {
                    // 戻り値を設定
                    wifiSwitchWifiFlag = data.getBooleanExtra("extra_wifi_switch_rlt_wifi_flg", false);
                    wifiSwitchChangeFlag = data.getBooleanExtra("extra_wifi_switch_rlt_chg_flg", false);
                    wifiSwitchNetId = data.getIntExtra("extra_wifi_switch_rlt_net_id", -1);
                    // Posting to a Handler created here defers ActivityResultTask until after this
                    // callback returns.
                    new Handler().post(new ActivityResultTask(this));
                }
                break;
            default:
                break;
        }
    }

    //region override method for base
    public AbsPrintScanActivity self(){
        return this;
    }

    /**
     * Event处理
     *
     * @param resultCode: Objet contient EventID + data
     */
    @Override
    public boolean accept(ResultCode resultCode) {

        boolean handled = false;
        // The event id chooses the action. The return value is true only for the branches that set
        // handled.
        int eventId = resultCode.getResultCode();

        // check event
        switch (eventId) {
            // Example: event 11 re-runs refreshPreview and reports handled.
            case 11:
                refreshPreview();
                handled = true;
                break;
            // Event 7 finishes with RESULT_OK and the intent built by the subclass; event 8
            // finishes with RESULT_CANCELED.
            case 7:
                Intent intent = createResultIntent();
                setResult(RESULT_OK, intent);
                finish();
                handled = true;
                break;

            case 8:
                setResult(RESULT_CANCELED);
                finish();
                handled = true;
                break;
            case 9:
                refreshData();
                handled = true;
                break;
            case 13:
                // Event 13 acts only when a setting fragment exists. If no printer is selected it
                // returns true at once without saving.
                AbsSettingFragment settingFrg = getSettingFragment();

                if (settingFrg != null) {
                    // プリンター情報
                    RegisteredMfpDao pager = new RegisteredMfpDao(this);

                    if (pager == null) {
                        return true;
                    }

                    PrinterInfo2 printerInfo = pager.getSelected();

                    if (printerInfo == null) {
                        return true;
                    }

                    // This cast requires event 13 to arrive as a FavoriteNameRequest; any other
                    // ResultCode type throws ClassCastException.
                    FavoriteNameRequest eventDeliverRequest = (FavoriteNameRequest) resultCode;
                    String name = eventDeliverRequest.name;
                    // The name is remembered so that events 21 and 22 can reuse it later.
                    favoriteName = name;

                    // The fragment's code for this name picks the path. 0 closes the pane, saves
                    // under the selected printer's index and toasts. 1 shows an error dialog. 2
                    // shows the save dialog. 3 shows a formatted error. Any other value reopens
                    // Save As with the name.
                    switch (settingFrg.isExistsFavoriteName(name)) {

                        case 0:
                            // 新規保存
                            // pane close
                            settingFrg.closeFavorite();
                            // データ設定
                            settingFrg.saveAsFavoriteData(name, printerInfo.getIndex(), settingFrg.getFavoriteDetailListData());
                            Toast.makeText(this, R.string.print_scan_favorite_save_complete, Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            new ErrorDialogHelper().showErrorDialogById(this, R.string.print_scan_favorite_save_as_error_blank, new FavoriteSaveAsClickListener(this, name));
                            break;
                        case 2:
                            settingFrg.showFavoriteSaveDialog(name);
                            break;
                        case 3:
                            String message = getResources().getString(
                                    R.string.print_scan_favorite_save_as_error_user_setting);

                            if (message != null) {
                                // The favorite name is formatted into the resource string, and an
                                // empty message is used only when the lookup yields null.
                                message = String.format(message, name);
                            } else {
                                message = "";
                            }

                            new ErrorDialogHelper().showErrorDialog(this, message,
                                    new FavoriteSaveAsDialogListener(this, name));
                            break;

                        default:
                            // 同じ名前が存在しない
                            settingFrg.showFavoriteSaveAsDialog(name);
                            break;
                    }
                }
                handled = true;
                break;

            case 14:
                // pane close
                getSettingFragment().closeFavorite();

                AbsSettingFragment settingFragSave = getSettingFragment();
                PrinterInfo2 printerInfo2 = getSelectedMfp();

                // The save runs only when both a printer and a setting fragment are present; in
                // every case the event counts as handled.
                if (printerInfo2 != null && settingFragSave != null) {
                    // データ設定
                    settingFragSave.saveFavoriteData(printerInfo2.getIndex(), settingFragSave.getFavoriteDetailListData());
                    Toast.makeText(this, R.string.print_scan_favorite_save_complete, Toast.LENGTH_LONG).show();
                }

                handled = true;
                break;
            case 15:
                // pane close
                getSettingFragment().closeFavorite();
                getSettingFragment().deleteFavoriteData();
                Toast.makeText(this, R.string.print_scan_favorite_delete_complete, Toast.LENGTH_LONG).show();

                break;
            case 16:
                getSettingFragment().updateData();
                break;
            case 17:
                getSettingFragment().setTempFavoriteName();
                break;
            case 18:

                // Event 18 must carry a FavoriteSettingRequest, whose label seeds the Save As
                // dialog.
                FavoriteSettingRequest eventResult = (FavoriteSettingRequest) resultCode;
                getSettingFragment().showFavoriteSaveAsDialog(eventResult.label);

                break;
            case 19:
                // Event 19 sets the result the same way as onBackPressed, then finishes.
                if (resultSet != 0) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case 21:

                // pane close
                getSettingFragment().closeFavorite();
                // save
                settingFrg = getSettingFragment();
                printerInfo2 = getSelectedMfp();

                // Event 21 saves under the name stored by an earlier event 13; without one,
                // nothing is saved.
                if (printerInfo2 != null && favoriteName != null && settingFrg != null) {
                    // データ設定
                    settingFrg.saveFavoriteDataFromName(printerInfo2.getIndex(), settingFrg.getFavoriteDetailListData(), favoriteName);
                    Toast.makeText(this, R.string.print_scan_favorite_save_complete, Toast.LENGTH_LONG).show();
                }

                handled = true;
                break;
            case 22:

                // Event 22 reopens Save As with the last name, if one was stored.
                if (favoriteName != null) {
                    getSettingFragment().showFavoriteSaveAsDialog(favoriteName);
                }
                handled = true;
                break;
            default:
                break;

        }
        return handled;
    }

    protected abstract void setButtonLayoutFragment(AbsButtonLayoutFragment fragment);

    protected abstract void setSettingFragment(AbsSettingFragment fragment);

    /**
     * addFragments calls this with null as the MfpInfo.
     */
    protected abstract AbsSettingFragment createSettingFragment(MfpInfo mfpInfo);

    protected abstract AbsButtonLayoutFragment createButtonLayoutFragment();

    /**
     * Supplies the result intent used when event 7 finishes the activity.
     */
    protected abstract Intent createResultIntent();

    protected abstract void onDataChanged();

    /**
     * layoutPortrait uses this to show or hide the preview switch.
     */
    protected abstract boolean isPreviewVisible();

    public abstract void onReady();

    // endregion

    //region UI

    private void onPostBind() {

        // ここからバインドコンポーネントに処理を追加
    }

    protected PrinterInfo2 getSelectedMfp() {
        // A new DAO is built for each lookup, so the current stored selection is returned, or null
        // when none is selected.
        RegisteredMfpDao pager = new RegisteredMfpDao(this);

        if (pager != null) {
            return pager.getSelected();
        }

        return null;
    }

    /**
     * The action and request-code extra are added to an intent the caller provides; the caller
     * launches it.
     */
    protected void putSelectMfpExtras(int requestCode, Intent intent) {
        intent.setAction("eu.sellalin.ineoprint.action.SELECT_MFP");
        intent.putExtra("selectmfp_launch_key", requestCode);
    }

    /**
     * Called for event 9, which requestReload also sends.
     */
    protected abstract void refreshData();

    // region Properties

    public PrintScanPreviewFragment getPreviewFragment() {
        return previewFragment;
    }

    public void setPreviewFragment(PrintScanPreviewFragment previewFragment) {
        this.previewFragment = previewFragment;
    }

    /**
     * Called from initialize and for event 11.
     */
    protected abstract void refreshPreview();

    /**
     * May return null; accept guards it only in events 13, 14 and 21.
     */
    public abstract AbsSettingFragment getSettingFragment();

    public void attachSettingFragment(AbsSettingFragment fragment) {
        setSettingFragment(fragment);
    }

    public void attachButtonLayoutFragment(AbsButtonLayoutFragment fragment) {
        setButtonLayoutFragment(fragment);
    }

    public void setMfpFragment(MfpFragment mfpFragment) {
        this.mfpFragment = mfpFragment;
    }

    /**
     * Returns true for a null intent or any non-empty action, for example ACTION_VIEW, and false
     * for an intent without an action.
     */
    public boolean isLaunchMode() {

        boolean bRet;
        Intent intent = this.getIntent();

        if (intent == null) {
            bRet = true;
        } else if (!TextUtils.isEmpty(intent.getAction())) {
            bRet = true;
        } else {
            bRet = false;
        }

        return bRet;
    }

    public int getMfpPresence() {
        // Returns 1 when at least one MFP is registered and 0 otherwise, for example 0 with an
        // empty registry.
        RegisteredMfpDao pager = new RegisteredMfpDao(this);
        int nPresence = 0;

        if (pager.getCount() > 0) {
            nPresence = 1;
        }

        return nPresence;
    }

    // endregion

    /**
     * wifiが接続されたかチェックする。
     */
    public final boolean isWifiConnected() {
        return AppUtility.isNetworkConnected(this);
    }

    /**
     * Wifiが切断された場合、ダイアログを表示する。
     */
    public final void showWifiDisconnectedDialog(int nType) {

        // The fragment is kept in dialogFragment so that dismissErrorDialog2 can close it later;
        // its class name is used as the tag.
        dialogFragment = CmnAlertDialogFragment.newInstance(R.string.common_error_dialog_title, R.string.print_scan_wifi_disconnected_dialog_message);
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getName());
    }

    /**
     * Menu cache method, returns the menu unchanged
     */
    private Menu cacheMenu(Menu menu) {

        return menu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // The menu reference is also set here, before any onPrepareOptionsMenu call.
        this.menu = menu;

        return true;
    }

    /**
     * お気に入りダイアログを設定画面に渡す
     */
    public void setFavoriteDialogFragment(AbsPrintScanFavoriteDialogFragment fragment) {
        // Only a null dialog fragment is guarded; getSettingFragment must return a fragment.
        if (fragment != null) {
            getSettingFragment().setFavoriteDialogFragment(fragment);
        }
    }

    /**
     * リロードイベントを発行する
     */
    protected void requestReload() {
        // Sends event 9 through accept, so the reload follows the same path as an external event.
        ResultCode resultCode = new ResultCode(9);
        accept(resultCode);
    }

    /**
     * 「︙」をクリック
     */
    private void openOverflowMenu() {
        // The flag is set before the menu opens and is kept across recreation through
        // onSaveInstanceState.
        overflowFlag = true;
        openOptionsMenu();
    }

    /**
     * 生成されたFragmentをActivityに追加します
     */
    protected void addFragments(FragmentTransaction transaction) {
        // A fragment is added only when its container exists in the current layout. The
        // transaction is not committed here, so the caller must commit it.
        if (transaction != null) {

            // Setting
            if (this.findViewById(R.id.print_act_setting_frgment_container) != null) {
                // Setting Fragment
                AbsSettingFragment settingFragment = createSettingFragment(null);

                if (settingFragment != null) {

                    transaction.add(R.id.print_act_setting_frgment_container, settingFragment);
                }
            }

            // Button
            if (this.findViewById(R.id.print_act_buttonlayout_frgment_container) != null) {
                // Button layout Fragment
                AbsButtonLayoutFragment buttonLayoutFragment = createButtonLayoutFragment();

                if (buttonLayoutFragment != null) {
                    transaction.add(R.id.print_act_buttonlayout_frgment_container, buttonLayoutFragment);
                }
            }
        }
    }

    protected void onLayoutReady() {
    }
    // endregion

    //region Other code
    public String getSelectedMfpName() {
        RegisteredMfpDao pager = new RegisteredMfpDao(this);

        return pager.getSelectedDisplayName();
    }

    @Override
    public void onClick(View v) {
        // Tapping toggles the preview panel based on its current visibility; GONE counts as
        // hidden, while VISIBLE and INVISIBLE both count as shown.
        LinearLayout llMain = (LinearLayout) findViewById(R.id.print_main_ll_child_preview);
        if (llMain != null) {
            if (llMain.getVisibility() == View.GONE) {
                // 隠れているなら表示する
                showPreview();
            } else {
                // 表示されているなら隠す
                hidePreview();
            }
        }
    }

    /**
     * プレビュー内容を表示する。
     */
    protected void showPreview() {
        LinearLayout llMain = (LinearLayout) findViewById(R.id.print_main_ll_child_preview);
        ImageView icon = (ImageView) findViewById(R.id.print_preview_image_icon);

        if (llMain != null && icon != null) {
            // The close icon is shown while the panel is visible, and hidePreview switches it to
            // the open icon; both views must exist for either to change.
            llMain.setVisibility(View.VISIBLE);
            icon.setImageDrawable(
                    getResources().getDrawable(R.drawable.list_icon_close));
        }
    }

    /**
     * プレビュー内容を隠す。
     */
    protected void hidePreview() {
        LinearLayout llMain = (LinearLayout) findViewById(R.id.print_main_ll_child_preview);
        ImageView icon = (ImageView) findViewById(R.id.print_preview_image_icon);

        if (llMain != null && icon != null) {
            llMain.setVisibility(View.GONE);
            icon.setImageDrawable(
                    getResources().getDrawable(R.drawable.list_icon_open));
        }
    }

    /**
     * 画面の向きに応じてレイアウトを更新。
     */
    protected void updateLayoutForOrientation() {
        // Orientations other than portrait or landscape leave the layout untouched.
        switch (super.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                layoutPortrait();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                layoutLandscape();
                break;
            default:
                break;
        }
    }

    /**
     * 縦長モードのレイアウト適用
     */
    protected void layoutPortrait() {
        LinearLayout llDisplaySwitch = (LinearLayout) findViewById(R.id.print_preview_display_switch);
        ImageView icon = (ImageView) findViewById(R.id.print_preview_image_icon);

        if (llDisplaySwitch != null) {
            llDisplaySwitch.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 0));

            // isTablet のとき paddingが24dp, それ以外は10dp
            float displayDensity = getResources().getDisplayMetrics().density;
            // The density is truncated to an int. For example, at 2.75 the tablet padding becomes
            // 24 * 2 = 48 pixels and the phone padding 10 * 2 = 20.
            int displayWidth = (int) displayDensity;

            int paddingInDp = ProhibitCombHelper.isTablet(this)? 24 * displayWidth : 10 * displayWidth;

            llDisplaySwitch.setPadding(paddingInDp, 0, paddingInDp, 0);

            if (icon != null) {
                icon.setImageDrawable(
                        getResources().getDrawable(R.drawable.list_icon_close));
            }

            // The switch stays visible only while the subclass reports a visible preview.
            if (isPreviewVisible()) {
                llDisplaySwitch.setVisibility(View.VISIBLE);
            } else {
                llDisplaySwitch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 横長モードのレイアウト適用
     */
    protected void layoutLandscape() {
        LinearLayout llDisplaySwitch = (LinearLayout) findViewById(R.id.print_preview_display_switch);

        if (llDisplaySwitch != null) {
            llDisplaySwitch.setVisibility(View.GONE);
            // Zero width and height, plus GONE, keep the switch from taking any space in
            // landscape.
            llDisplaySwitch.setLayoutParams(
                    new LinearLayout.LayoutParams(0, 0, 0));
        }
    }

    @Override
    protected void onTagAdditional(final NfcTagAnalyzeData data) {
        // プリンタ選択画面を開く
        dismissErrorDialog2();
        NfcTagLauncher.openSelectMfp(this, data);

    }

    /**
     * エラーダイアログで出てしまった場合、ダイアログを非表示にする。
     */
    protected void dismissErrorDialog2() {
        // The stored alert is dismissed only if its Dialog exists. Then any network-error dialog
        // is removed by its class-name tag.
        if (dialogFragment != null) {
            Dialog dialog = dialogFragment.getDialog();
            if (dialog != null) {
                dialogFragment.onDismiss(dialog);
            }
        }
        dismissDialogByTag(PrintScanNetworkErrorDialog.class.getName());
    }
    //endregion

    //region WifiReceiver

    // region Wifi状態変化
    public class WifiOnOffReceiver extends BroadcastReceiver {
        final AbsPrintScanActivity activity = AbsPrintScanActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Wifi状態変化以外(ネットワークタイプ以外も含む）は処理しない。
            String action = intent.getAction();
            // Broadcasts other than network-state changes are ignored.
            if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                return;
            }

            // The network info extra must be present, because getType is called on it without a
            // null check.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if (ConnectivityManager.TYPE_WIFI != networkInfo.getType()) {
                return;
            }

            // Connectivity is checked again rather than taken from the broadcast, and only a
            // change from wifiConnected is acted on.
            boolean isConnected = isWifiConnected();

            // 接続状態が変わっていなければ何もしない
            if (isConnected == wifiConnected) {
                return;
            }
            wifiConnected = isConnected; // 接続状態を更新しておく。

            // The reaction is posted to run after onReceive returns, and receives this receiver.
            new Handler().post(new WifiOnOffTask(this));
        }
    }

    // endregion

    //endregion

    //region  easy connect
    protected void startWifiSwitch(Activity activity) {
        PrinterInfo2 selectedMfp = getSelectedMfp();
        // Without a selected MFP the switch is not started.
        if (selectedMfp == null) {
            return;
        }
        Intent easyConnectIntent = new Intent(activity, EasyConnectActivity.class);
        easyConnectIntent.putExtra("extra_operation_type", "wifi_switch");
        // The selected printer's fields are passed under the easy-connect extra keys exactly as
        // these getters return them.
        easyConnectIntent.putExtra("extra_wifi_switch_ip", selectedMfp.getAddress());
        easyConnectIntent.putExtra("extra_wifi_switch_ssid", selectedMfp.getDriver());
        easyConnectIntent.putExtra("extra_wifi_switch_pass", selectedMfp.getUri());
        easyConnectIntent.putExtra("extra_wifi_switch_auth_algorithm", selectedMfp.getRetries());
        easyConnectIntent.putExtra("extra_wifi_switch_pressid", selectedMfp.getDisplayName());

        // The result comes back as request 1112 in onActivityResult, where the switch flags are
        // stored.
        activity.startActivityForResult(easyConnectIntent, 1112);
    }

    protected void startWifiRestore(Activity activity) {
        // The values saved from the switch result are sent back. The activity is started without
        // requesting a result.
        Intent easyConnectIntent = new Intent(activity, EasyConnectActivity.class);
        easyConnectIntent.putExtra("extra_operation_type", "wifi_restore");
        easyConnectIntent.putExtra("extra_wifi_restore_wifi_flg", wifiSwitchWifiFlag);
        easyConnectIntent.putExtra("extra_wifi_restore_chg_flg", wifiSwitchChangeFlag);
        easyConnectIntent.putExtra("extra_wifi_restore_net_ip", wifiSwitchNetId);

        activity.startActivity(easyConnectIntent);
    }

    /**
     * ユーザー名を持っているか
     */
    protected boolean hasMfpUserName() {
        // MFP側にユーザー名が設定されているか判断する。
        PrinterInfo2 selectedMfp = getSelectedMfp();
        // True only when a printer is selected and its getPreferredDriver value is non-empty.
        return selectedMfp != null && !TextUtils.isEmpty(selectedMfp.getPreferredDriver());
    }

    /**
     * EasyConnect利用可能か判断する。<br>
     * スマホのSSIDとprinterのSSIDが一致するか判断する。<br>
     */
    protected boolean  isEasyConnectAvailable(){
        PrinterInfo2 selectedMfp = getSelectedMfp();
        if (selectedMfp == null || TextUtils.isEmpty(selectedMfp.getPreferredDriver())) {
            // MFP側にユーザー名が設定されているか判断する。
            return false;
        }
        // Even with that value present, availability depends on whether the current SSID matches
        // the printer's getDriver value.
        return EasyConnectUtil.isCurrentSsid(selectedMfp.getDriver(), this);
    }

    protected boolean hasWifiChanged() {
        // True if either flag from the switch result is set.
        return wifiSwitchWifiFlag || wifiSwitchChangeFlag;
    }

    protected boolean isPendingRestore() {
        return pendingRestore;
    }

    protected void markPendingRestore() {
        pendingRestore = true;
    }

    //endregion
}
