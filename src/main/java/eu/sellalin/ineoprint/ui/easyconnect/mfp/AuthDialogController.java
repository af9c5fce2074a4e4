/*
 * Builds a printer-setting dialog in which the user picks an authentication kind for a device and
 * enters user, group, server and encryption-word values, then reports the result through a
 * ResultListener. createView must run before show: it stores its arguments in fields, derives a
 * DialogState (which areas to show) through updateState and the lookup tables, inflates the
 * layout, optionally adds an extra login panel, and fills the fields. show wraps the view,
 * attaches the listeners and opens the dialog, and later spinner or checkbox changes recompute the
 * state and visibility. On the positive button's touch-up, collectSettings writes into the shared
 * loginSettings and customLoginInfo and listener.onValidated is asked. The click that may follow
 * hands the same fields to onConfirmed.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.controlBodyData;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.MfpLoginScreenLoader;
import eu.sellalin.ineoprint.ui.selectmfp.MfpSettingsView;
import eu.sellalin.ineoprint.ui.selectmfp.MfpUtils;
import eu.sellalin.ineoprint.ui.selectmfp.AuthDialogHelper.PrinterNames;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c;

/**
 * One instance is the listener for the spinner, every checkbox, the positive button's touch and
 * both dialog buttons, so all callbacks share the fields set by createView.
 */
public class AuthDialogController
            implements DialogInterface.OnCancelListener,
              DialogInterface.OnClickListener,
              View.OnTouchListener,
              AdapterView.OnItemSelectedListener,
              CompoundButton.OnCheckedChangeListener {

    /** リスナー */
    public interface ResultListener {
        /**
         * 入力値を検証
         * @param useDeviceOnly 拡張サーバ認証が選択されている（Public以外）
         * @param loginSettings デバイス認証設定情報
         * @param customLoginInfo カスタム認証情報（nullになることもある）
         */
        boolean onValidated(boolean useDeviceOnly, DeviceSession loginSettings, CustomizedLoginInfo customLoginInfo);

        /**
         * 入力値が確定された
         * @param useDeviceOnly 拡張サーバ認証が選択されている（Public以外）
         * @param loginSettings デバイス認証設定情報
         * @param customLoginInfo カスタム認証情報（nullになることもある）
         * @param tag プリンタ表示名
         */
        void onConfirmed(boolean useDeviceOnly, DeviceSession loginSettings, CustomizedLoginInfo customLoginInfo, String tag);

        /**
         * 入力がキャンセルされた
         */
        void onCancelled();
    }//interface ResultListener

    /**
     * Derived screen flags; updateState overwrites all six values in place, so every reader sees
     * the most recent selection.
     */
    private class DialogState
    {
        /**
         * Read by updateAuthMessage to show auth_message; updateState sets it true only when
         * authMode is non-zero and the dialog is in edit mode.
         */
        boolean usePublic = false;        //認証メッセージ
        int authMode = 0;                //1=デバイス 2=外部サーバ 4=拡張サーバ
        /**
         * Read by updatePublicArea to show public_area, and isPublicChecked treats a hidden public
         * area as unchecked, so this flag also decides whether the public checkbox counts.
         */
        boolean hasUser = false;            //Publicエリア
        int visibleFlags = 0;            //1=ユーザエリア 2=グループエリア 4=外部サーバエリア 8=カスタムエリア
        int encryptMode = 0;            //0=無し 1=SSL有効 2=SSL無効
        /**
         * Starts true, and it keeps that value when createView skips updateState because mfpInfo
         * or its oap is null.
         */
        boolean showDefault = true;

        /**
         * Replaces every flag together, so no caller can leave the state half updated.
         */
        void update(boolean usePublic, int authMode, boolean hasUser, int visibleFlags, int encryptMode, boolean showDefault)
        {
            this.usePublic = usePublic;
            this.authMode = authMode;
            this.hasUser = hasUser;
            this.visibleFlags = visibleFlags;
            this.encryptMode = encryptMode;
            this.showDefault = showDefault;
        }
    }

    /** MFP情報 */
    private MfpInfo mfpInfo;

    /** 画面状態 */
    private DialogState state = new DialogState();

    /** 認証情報 */
    private a authSetting = null;

    /** プリンリストからの操作モード */
    private boolean editMode = false;

    private String selectedServer = null;

    /** コントロールビュー */
    private View dialogView = null;

    /** プリンターの名前 */
    private PrinterNames printerSource = null;

    /** コンテキスト */
    private Context context;

    /** デバイス設定情報 */
    private DeviceSession loginSettings = null;

    /** 拡張ログインパネル */
    private MfpSettingsView extraPanel = null;

    /** カスタム認証情報 */
    private CustomizedLoginInfo customLoginInfo = null;

    /** リスナー */
    private ResultListener listener;

    /**
     * Filled from printer_display_name on the positive button's touch-up and passed to onConfirmed
     * as the tag.
     */
    private String displayName = null;

    /** テーブル定義: ユーザエリア表示（[モード][認証種別]） */
    private static final boolean[][] authFlagsOne = new boolean[][]{
            {false, false, false, false, false, false, false},
            {true, false, true, true, true, false, false},
            {true, false, true, true, true, false, false},
            {false, false, false, false, false, false, false},
            {false, false, false, false, false, false, false},
    };

    /** テーブル定義: グループエリア表示（[モード][認証種別]） */
    private static final boolean[][] authFlagsTwo = new boolean[][]{
            {false, false, false, false, false, false, false},
            {false, true, true, false, true, false, false},
            {false, false, true, false, true, false, false},
            {false, false, false, false, false, false, false},
            {false, false, false, false, false, false, false},
    };

    /** テーブル定義: 外部サーバエリア表示（[モード][認証種別]） */
    private static final boolean[][] authFlagsThree = new boolean[][]{
            {false, false, false, false, false, false, false},
            {false, false, false, false, false, false, false},
            {true, false, true, true, true, false, false},
            {false, false, false, false, false, false, false},
            {false, false, false, false, false, false, false},
    };

    /** テーブル定義: カスタムエリア表示（[モード][認証種別]） */
    private static final boolean[][] authFlagsFour = new boolean[][]{
            {false, false, false, false, false, false, false},
            {false, false, false, false, false, false, false},
            {false, false, false, false, false, false, false},
            {false, false, false, false, false, false, false},
            {true, false, true, true, true, false, true},
    };

    /**
     * コンストラクタ
     * @param context COntext
     * @param listener リスナー
     */
    public AuthDialogController(Context context, ResultListener listener)
    {
        super();
        // The context is used for inflation, string lookups and the input-method service; the
        // listener may be null, and each callback checks it before use.
        this.context = context;
        this.listener = listener;
    }

    /**
     * ダイアログの内容を構築
     * @param printerName プリンタ名
     * @param authSetting 認証情報
     * @param defaultSettings デフォルト設定
     * @param mfpInfo MFP情報
     * @param isEditMode 編集モードかどうか
     * @return ViewDialog表示内容
     */
    public View createView(PrinterNames printerName, a authSetting, DeviceSession defaultSettings,
                           MfpInfo mfpInfo, boolean isEditMode)
    {
        // These fields are read later by the spinner, checkbox and button callbacks, so they must
        // be set before anything else runs.
        this.mfpInfo = mfpInfo;
        this.authSetting = authSetting;
        this.editMode = isEditMode;
        this.printerSource = printerName;

        //OAPポートのSSLが有効な場合、認証設定情報のSSL有効は無視される
        boolean useSSLInfo = false;
        // updateState runs only when mfpInfo and its oap exist; otherwise the state keeps whatever
        // it held, which on a new instance is authMode 0 with showDefault true.
        if(mfpInfo != null && mfpInfo.oap != null){
            if(mfpInfo.oap.port != null){
                // The SSL flag of the OAP port becomes useSSLInfo, which resolveServerMode turns
                // into encryptMode 1 (true) or 2 (false).
                useSSLInfo = mfpInfo.oap.port.sslEnable;
            }
            // A mode of -1 tells updateState to derive the mode from the auth setting rather than
            // from a spinner choice.
            updateState(authSetting, mfpInfo, printerName.getPrinterModelName(), -1, useSSLInfo, isEditMode);
        }

        //構築する
        inflateDialogLayout();
        CustomizedLoginInfo loginInfo = null;
        if(defaultSettings != null)
            loginInfo = defaultSettings.getLoginInfo();
        // The extra panel is built only when bit 4 of state.authMode is set; it receives the
        // stored custom login info and no settings listener.
        addExtraPanel(context, dialogView, printerName, loginInfo, state, null);
        // Visibility is set before field binding because populateAuthSpinner may call refreshAuth,
        // which recomputes the state and redoes the auth areas for the stored selection.
        bindFieldVisibility(dialogView, authSetting, state, isEditMode);
        bindDialogFields(dialogView, printerName, defaultSettings, state, isEditMode, mfpInfo, authSetting);

        //publicチェック
        if (defaultSettings != null) {
            // Binding may have checked public_btn, but no change listener is attached until show,
            // so the public logic would not run by itself.
            boolean isChecked = isPublicChecked(dialogView);
            if(isChecked)
            {
                CheckBox btn = (CheckBox)this.dialogView.findViewById(R.id.public_btn);
                // Applies the same disabling that a user tap on the public checkbox would cause.
                onPublicChecked(dialogView, btn, isChecked);
            }
        }
        // The checkbox-driven user and group layout is applied only in edit mode or when
        // authSetting.b is 6, matching shouldShowCheckbox.
        if (shouldShowCheckbox(authSetting, isEditMode)) {
            updateUserCheckboxes(dialogView, defaultSettings, isEditMode);
        }
        return dialogView;
    }



    /** ダイアログを表示する */
    public void show(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dlg_title_printer_setting);
        builder.setCancelable(true);

        // The content is wrapped so long forms can scroll inside the dialog.
        View view = wrapInScrollView(dialogView, state);
        builder.setView(view);
        AlertDialog dialog = configureButtons(view, builder).create();
        // Keeps the soft keyboard hidden when the dialog first appears, even though it contains
        // edit fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
        // AlertDialog.getButton returns null until the dialog has been created, so the touch
        // listener can only be attached after show.
        attachTouchListener(dialog);
    }//show()

    /** スクロールビュー設置 */
    private View wrapInScrollView(View view, DialogState state){
        // A view can have only one parent; if dialogView still sits in a parent, that parent is
        // emptied and reused, and the cast requires it to be a ScrollView. With no parent a new
        // ScrollView is created, and a null view yields null.
        LinearLayout layout = ((LinearLayout)view);
        ScrollView scrollView = null;
        if(layout != null){
            //親がある場合は親のスクロールビューを再利用する
            ViewGroup group = (ViewGroup)layout.getParent();
            if(group != null){
                group.removeAllViews();
                scrollView = (ScrollView) group;
            }else{
                scrollView = new ScrollView(context);
            }
            scrollView.addView(view);
        }
        return scrollView;
    }//wrapInScrollView()


    /**
     * ボタンの処理をセット
     * @return AlertDialog
     */
    private AlertDialog.Builder configureButtons(View view, AlertDialog.Builder builder){        /* 認証種別コンボボックスの処理 */
        // Selecting an auth kind reaches onItemSelected, which recomputes the state and redraws
        // the areas.
        Spinner spinner = (Spinner)view.findViewById(R.id.auth_kind_spinner);
        spinner.setOnItemSelectedListener(this);

        /* チェックボタンの処理 */
        CheckBox check = (CheckBox)view.findViewById(R.id.public_btn);
        // The public, user, group and encryption checkboxes all route to onCheckedChanged, which
        // dispatches by view id.
        check.setOnCheckedChangeListener(this);

        CheckBox userIdCheck = (CheckBox)view.findViewById(R.id.user_id_area_checkbox);
        userIdCheck.setOnCheckedChangeListener(this);

        CheckBox groupIdCheck = (CheckBox)view.findViewById(R.id.group_id_area_checkbox);
        groupIdCheck.setOnCheckedChangeListener(this);

        CheckBox encryptWordCheck = (CheckBox)view.findViewById(R.id.encrypt_word_check);
        encryptWordCheck.setOnCheckedChangeListener(this);

        // Both buttons go to onClick; a back press or outside touch goes to onCancel instead.
        builder.setPositiveButton(context.getString(R.string.confirm_dlg_positive_btn), this);
        builder.setNegativeButton(context.getString(R.string.confirm_dlg_negative_btn), this);
        builder.setOnCancelListener(this);
        return builder;
    }

    /**
     * Only the positive button gets the touch listener, so validation runs on its release before
     * its click is handled.
     */
    private void attachTouchListener(AlertDialog dialog){
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnTouchListener(this);
    }

    /** 画面のステート情報を作成 */
    protected void updateState(a authSetting, MfpInfo mfpInfo, String modelname, int mode, boolean useSSLInfo, boolean isEditMode)
    {
        // hasUser stays false unless the public-area conditions below all hold.
        boolean hasUser = false;
        int auth = authSetting.a;
        // The device's auth type is the column index into the four lookup tables.
        int settings = mfpInfo.getAuthType(authSetting);

        //機器別の認証機能に合わせ、認証情報を補正する
        int authMode = computeFlags(auth, authSetting.b);                //1=デバイス 2=外部サーバ 4=拡張サーバ
        int visibleFlags = 0;            //1=ユーザエリア 2=グループエリア 4=外部サーバエリア 8=カスタムエリア
        int encryptMode = 0;            //0=無し 1=SSL有効 2=SSL無効
        boolean showDefault = false;

        //Publicは設定によって有効とする
        boolean usesPublic = authMode != 0 ? isEditMode : false;
        //Publicエリアの表示フラグ
        if(isAuthAllowed(authSetting, isEditMode) && authMode != 0 && mode!=0){
            hasUser = hasSecureChannel(authSetting);
        }

        //モード未指定の場合は認証設定から決定する
        if(mode == -1){
            mode = resolveAuthKind(authMode, authSetting.a);
        }


        // Example: type 0 in mode 1 sets only the user bit, so visibleFlags is 1.
        visibleFlags = buildFlags(settings, mode, isEditMode);

        // encryptMode uses the resolved mode, so the none kind (mode 0) hides the encryption word
        // area.
        encryptMode = resolveServerMode(authMode, mode, useSSLInfo, mfpInfo);

        // The default-setting area is shown whenever at least one input area is visible.
        showDefault = isNonZero(visibleFlags);

        state.update(usesPublic, authMode, hasUser, visibleFlags, encryptMode, showDefault);
    }

    /** 認証種別から有効な認証方式のフラグを求める */
    private int computeFlags(int auth, int settings) {
        // Builds a bit set of methods: 1 device, 2 external server, 4 enhanced server, from the
        // value lists in the three helpers below.
        int authMode = 0;
        authMode |= (isDeviceAuth(auth)  ?   1  : 0);
        authMode |= (isExternalAuth(auth)  ?   2  : 0);
        authMode |= (isEnhancedAuth(auth)  ?   4  : 0);
        //いずれも該当しない場合は最低一つは有効にする
        if(authMode == 0 && settings != 0)
            authMode = 1;
        return authMode;
    }

    private boolean isDeviceAuth(int auth){
        // Values 1, 5, 6, 8 and 9 set the device bit; 5 and 6 overlap with the external list, 8
        // and 9 with the enhanced list.
        switch (auth) {
            case 1:
            case 5:
            case 6:
            case 8:
            case 9:
                return true;
            default:
                return false;
        }
    }
    private boolean isExternalAuth(int auth){
        // Values 2, 5 and 6 set the external server bit.
        switch (auth) {
            case 2:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }
    private boolean isEnhancedAuth(int auth){
        // Values 3, 8 and 9 set the enhanced server bit.
        switch (auth) {
            case 3:
            case 8:
            case 9:
                return true;
            default:
                return false;
        }
    }

    /**
     * The same comparison, c equal to 2, decides in bindUserFields whether a stored public login
     * re-checks the public box.
     */
    private boolean hasSecureChannel(a authSetting){
        return authSetting.c == 2;
    }
    /**
     * Picks the initial mode by priority, device then external then enhanced; with the device bit
     * set, a = 6 prefers external and a = 9 prefers enhanced.
     */
    private int resolveAuthKind(int authMode, int auth){
        int mode = 0;
        if((authMode & 0x1) != 0){
            mode = 1;
            if (auth == 6){
                mode = 2;
            }else if (auth == 9){
                mode = 4;
            }
        }else if((authMode & 0x2) != 0){
            mode = 2;
        }else if((authMode & 0x4) != 0){
            mode = 4;
        }
        //外部サーバが使えない場合はデバイス認証にする
        if((authMode & 0x2) == 0 && mode == 2){
            mode = 1;
        }

        return mode;
    }
    /**
     * Each table result becomes one bit: user 1, group 2, server 4, custom 8.
     */
    private int buildFlags(int settings, int mode, boolean isEditMode) {
        int visibleFlags = 0;
        visibleFlags |= inTableOne(settings, mode, isEditMode) ? 1 : 0;
        visibleFlags |= inTableTwo(settings, mode, isEditMode) ? 1 << 1 : 0;
        visibleFlags |= inTableThree(settings, mode, isEditMode) ? 1 << 2 : 0;
        visibleFlags |= inTableFour(settings, mode, isEditMode) ? 1 << 3 : 0;
        return visibleFlags;
    }


    /**
     * The edit-mode flag is passed on but not used by the first three lookups.
     */
    private boolean inTableOne(int settings, int mode, boolean isEditMode) {
        return lookupFlag(authFlagsOne, mode, settings);
    }
    private boolean inTableTwo(int settings, int mode, boolean isEditMode) {
        return lookupFlag(authFlagsTwo, mode, settings);
    }
    private boolean inTableThree(int settings, int mode, boolean isEditMode) {
        return lookupFlag(authFlagsThree, mode, settings);
    }
    private boolean inTableFour(int settings, int mode, boolean isEditMode) {
        // The custom area depends on the extra panel, which edit mode ignores, so it is suppressed
        // there.
        return !isEditMode && lookupFlag(authFlagsFour, mode, settings);
    }
    /**
     * Example: authMode 1 with useSSLInfo false gives 2; any result becomes 0 when the OAP port
     * has SSL enabled or the mode is 0.
     */
    private int resolveServerMode(int authMode, int mode, boolean useSSLInfo, MfpInfo mfpInfo){
        int encryptMode = 0;
        if(authMode != 0){
            encryptMode = (useSSLInfo ? 1 : 2);
        }
        //OAPポートのSSLが有効な場合、または認証なしの場合は暗号ワードを使わない
        if((mfpInfo.profile.hasOap && mfpInfo.oap.port.sslEnable) || mode == 0){
            encryptMode = 0;
        }
        return encryptMode;
    }
    private boolean isNonZero(int visibleFlags) {
        return visibleFlags != 0;
    }

    /** ダイアログレイアウトを構築 */
    private void inflateDialogLayout()
    {
        //ダイアログをインフレーション

        LayoutInflater inflater = LayoutInflater.from(context);
        // The dialog content is the select_mfp_authdialog view inside the inflated layout, so it
        // keeps its inflated parent, which wrapInScrollView later reuses.
        dialogView = inflater.inflate(R.layout.select_mfp_auth_dialog, null).findViewById(R.id.select_mfp_authdialog);
    }

    /** 拡張ログインパネルを構築 */
    private void addExtraPanel(Context context, View contentView, PrinterNames printerName,
                               CustomizedLoginInfo defaultSettings, DialogState state, MfpSettingsView.SettingsListener listener)
    {
        // If the login screen cannot be fetched no panel is added and extraPanel stays as it was,
        // so validateDeviceAuth fails when the enhanced kind is chosen.
        boolean ret = false;
        if((state.authMode & 0x4) != 0)  //拡張モードの場合のみ、カスタムエリアを作って置く
        {
            MfpLoginScreenLoader screenLoader = new MfpLoginScreenLoader();
            ret = screenLoader.fetchLoginScreen(this.context, mfpInfo, 0);

            if(ret)
            {
                controlBodyData controlBody = screenLoader.getBodyData();
                // The panel receives the stored custom login info so earlier choices reappear.
                extraPanel = new MfpSettingsView(context, printerName, controlBody, defaultSettings, listener);
                LinearLayout root = (LinearLayout)contentView.findViewById(R.id.select_mfp_authdialog_root);
                View view = extraPanel.createView(context, defaultSettings);
                // The panel's view is appended at the end of the root layout, below the standard
                // fields.
                root.addView(view);
            }
        }
    }


    /** ダイアログフィールド表示状態を変更 */
    private void bindFieldVisibility(View contentView, a authSetting, DialogState state, boolean isEditMode)
    {
        //Model/Display Name
        updateModelFields(contentView);

        //AuthArea の現在の状態を設定する
        updateAuthTitle(contentView, state);
        updateAuthMessage(contentView, state);
        updatePublicArea(contentView, state);

        // The auth areas are the only part that refreshAuth redraws on its own.
        updateAuthAreas(contentView, authSetting, state, isEditMode);
        updateEncryptArea(contentView, state);
        updateDefaultSettingArea(contentView, state);

    }//bindFieldVisibility()

    private void updateModelFields(View contentView) {
        // Model and display name are shown regardless of the state.
        setVisible((TextView)contentView.findViewById(R.id.printer_model_name), true);
        setVisible((EditText)contentView.findViewById(R.id.printer_display_name), true);
    }

    private void updateAuthTitle(View contentView, DialogState state) {
        // Without any method the auth kind title and spinner are hidden.
        boolean isVisible = (state.authMode != 0);
        setVisible((TextView)contentView.findViewById(R.id.auth_title), isVisible);
        setVisible((Spinner)contentView.findViewById(R.id.auth_kind_spinner), isVisible);
    }

    private void updateAuthMessage(View contentView, DialogState state) {
        setVisible((TextView)contentView.findViewById(R.id.auth_message), state.usePublic );
    }

    private void updatePublicArea(View contentView, DialogState state) {
        setVisible((LinearLayout)contentView.findViewById(R.id.public_area), state.hasUser );
    }

    private void updateAuthAreas(View contentView, a authSetting, DialogState state, boolean isEditMode) {
        updateUserArea(contentView, authSetting, state, isEditMode);
        updateGroupArea(contentView, authSetting, state, isEditMode);
        updateServerArea(contentView, authSetting, state, isEditMode);
        // The custom area follows bit 8 of visibleFlags, which is only set outside edit mode.
        setVisible((LinearLayout)contentView.findViewById(R.id.custom_area), (state.visibleFlags & 0x08) != 0 );
    }

    private void updateUserArea(View contentView, a authSetting, DialogState state, boolean isEditMode) {
        // The checkbox row is only made visible here; when the condition is false it keeps its
        // layout visibility.
        if (shouldShowCheckbox(authSetting, isEditMode)) {
            setVisible(contentView.findViewById(R.id.user_checkbox_area), true);
        }
        setVisible((LinearLayout)contentView.findViewById(R.id.user_area), (state.visibleFlags & 0x01) != 0 );
    }

    private void updateGroupArea(View contentView, a authSetting, DialogState state, boolean isEditMode) {
        if (shouldShowCheckbox(authSetting, isEditMode)) {
            setVisible(contentView.findViewById(R.id.group_checkbox_area), true);
        }

        LinearLayout groupArea = (LinearLayout)contentView.findViewById(R.id.group_area);
        boolean isVisibleGroup = (state.visibleFlags & 0x02) != 0;
        setVisible(groupArea, isVisibleGroup);
        if(isVisibleGroup){
            // When j.i returns true for the product id only the group password area is hidden;
            // otherwise the group id row is hidden for b equal to 2 and shown for any other value.
            if(jp.co.dalvolor.sdk.util.j.i(mfpInfo.productId)){
                setVisible((LinearLayout)groupArea.findViewById(R.id.group_password_area), false );
            }else{
                LinearLayout group_id_area = (LinearLayout)groupArea.findViewById(R.id.group_id_area);
                if(authSetting.b == 2){
                    setVisible(group_id_area, false);
                }else{
                    setVisible(group_id_area, true);
                }
            }
        }
    }

    /**
     * Edit mode shows a numbered server spinner plus a free-text name, while the first-time dialog
     * shows a spinner of known server names; the inner areas are switched only while the outer
     * area is visible.
     */
    private void updateServerArea(View contentView, a authSetting, DialogState state, boolean isEditMode) {
        LinearLayout serverArea = (LinearLayout)contentView.findViewById(R.id.ext_server_area);
        boolean isVisible = (state.visibleFlags & 0x04) != 0;
        setVisible(serverArea, isVisible);
        LinearLayout serverSelectArea = (LinearLayout)contentView.findViewById(R.id.server_select_area);
        LinearLayout serverInputArea = (LinearLayout)contentView.findViewById(R.id.server_input_area);
        if(isVisible){
            setVisible(serverSelectArea, !isEditMode);
            setVisible(serverInputArea, isEditMode);
        }
    }

    private void updateEncryptArea(View contentView, DialogState state) {
        setVisible((LinearLayout) contentView.findViewById(R.id.encrypt_word_area), state.encryptMode != 0 );

    }

    private void updateDefaultSettingArea(View contentView, DialogState state) {
        setVisible((LinearLayout) contentView.findViewById(R.id.default_auth_setting_area), state.showDefault );
    }


    /**
     * GONE rather than INVISIBLE, so hidden areas take no space; a null view is ignored.
     */
    private void setVisible(View view, boolean isVisible){
        if(view != null ){
            int visible = isVisible ? View.VISIBLE : View.GONE;
            view.setVisibility(visible);
        }
    }

    /** ダイアログフィールドにデータをセットする */
    private void bindDialogFields(View contentView, PrinterNames printerName, DeviceSession defaultSettings,
                                      DialogState state, boolean isEditMode, MfpInfo mfpInfo, a authSetting)
    {
        //モデル名、表示名
        bindPrinterNames(contentView, printerName);

        //認証種別コンボボックス
        populateAuthSpinner(contentView, defaultSettings, isEditMode, authSetting, state.authMode);

        //認証関連のエリアをバインドする
        bindUserAndServerFields(contentView, defaultSettings, state, isEditMode, authSetting);

        //暗号ワード
        bindEncryptWord( contentView, defaultSettings);

        //パブリックボタン
        applyPublicFromSettings(contentView, R.id.public_btn, defaultSettings);

    }

    private void bindPrinterNames(View contentView, PrinterNames printerName) {
        /* プリンタモデル名 */
        @SuppressWarnings("unused")
        String name1 = printerName.getPrinterModelName();
        if (name1 == null)
            name1 = "";
        // The model name is shown read-only in a TextView, the display name in an editable field
        // that onTouch reads back.
        setTextById(contentView, R.id.printer_model_name, printerName.getPrinterModelName());

        /* プリンタ表示名 */
        @SuppressWarnings("unused")
        String name2 = printerName.getPrinterDisplayName();
        if (name2 == null)
            name2 = "";
        setEditTextById(contentView, R.id.printer_display_name, printerName.getPrinterDisplayName());
    }

    /**
     * Entries depend on authMode and edit mode. Example: authMode 3 in edit mode gives device,
     * device and external, external, none; outside edit mode it gives only device and external.
     * Positions therefore vary, and selection is done by matching label text.
     */
    private void populateAuthSpinner(View contentView, DeviceSession defaultSettings,
                                             boolean isEditMode, a authSetting, int authMode) {
        // コンボボックス
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) contentView.findViewById(R.id.auth_kind_spinner);

        //デバイス認証
        if((authMode & 0x01) != 0){
            adapter.add(context.getString(R.string.auth_kind_device));
            //デバイス+外部サーバ
            if(isEditMode)
                if((authMode & 0x02) != 0)
                    adapter.add(context.getString(R.string.auth_kind_device_and_external_server));
        }

        //外部サーバのみ
        if((authMode & 0x02) != 0)
            adapter.add(context.getString(R.string.auth_kind_external_server));

        //拡張サーバ
        if((authMode & 0x04) != 0 )
            adapter.add(context.getString(R.string.auth_kind_enhanced_server));

        //プリンタ一覧からの場合はなしも追加
        if(isEditMode)
            adapter.add(context.getString(R.string.auth_kind_none));

        spinner.setAdapter(adapter);

        //選択状態を設定
        int position;
        // Edit mode restores from the stored option type; the first-time dialog restores from the
        // device's auth value.
        if (isEditMode) {
            position = selectAuthIndexFromSettings(adapter, defaultSettings);
        } else {
            position = selectAuthIndex(adapter, defaultSettings, authSetting);
        }
        spinner.setSelection(position);
        // With stored settings the areas are redrawn for the restored kind, since the default mode
        // from createView may differ.
        if(defaultSettings != null){
            refreshAuth(position, isEditMode);
        }
    }

    private void refreshAuth(int pos, boolean isEditMode) {
        // A previous encryptMode of 1 carries forward as the SSL flag, because the port flag is
        // not read again.
        boolean useSSLInfo = (state.encryptMode == 1);
        int authKind = authKindFromName((String) ((Spinner) dialogView.findViewById(R.id.auth_kind_spinner)).getItemAtPosition(pos));
        // The model-name argument is not used by updateState.
        updateState(authSetting, mfpInfo, selectedServer, authKind, useSSLInfo, editMode);
        updateAuthAreas(dialogView, authSetting, state, isEditMode);
    }

    /**
     * Maps the device value a to a label, then returns that label's position or 0 when absent.
     * Example: a = 6 with no stored settings picks the external server label.
     */
    private int selectAuthIndex(ArrayAdapter<String> adapter, DeviceSession defaultSettings, a authSetting) {
        int auth = authSetting.a;
        String authKindName = context.getString(R.string.auth_kind_device);
        switch (auth) {
            case 1:
                authKindName = context.getString(R.string.auth_kind_device);
                break;
            case 2:
                authKindName = context.getString(R.string.auth_kind_external_server);
                break;
            case 3:
                authKindName = context.getString(R.string.auth_kind_enhanced_server);
                break;
            case 5:
                // collectServerAuth stores 1 through setTimeoutSeconds when the external kind is
                // saved, so a stored 1 reselects it here; for a = 5 device is the default.
                authKindName = (defaultSettings == null ||defaultSettings.getTimeoutSeconds() != 1) ?
                        context.getString(R.string.auth_kind_device) :
                        context.getString(R.string.auth_kind_external_server);
                break;
            case 6:
                authKindName = (defaultSettings == null || defaultSettings.getTimeoutSeconds() == 1) ?
                        context.getString(R.string.auth_kind_external_server) :
                        context.getString(R.string.auth_kind_device);
                break;
            case 8:
                // For a = 8 the enhanced kind is chosen only when stored custom login info exists;
                // for a = 9 it is the default unless stored settings lack login info.
                authKindName = (defaultSettings == null || defaultSettings.getLoginInfo() == null) ?
                        context.getString(R.string.auth_kind_device) :
                        context.getString(R.string.auth_kind_enhanced_server);
                break;
            case 9:
                authKindName = (defaultSettings == null || defaultSettings.getLoginInfo() != null) ?
                        context.getString(R.string.auth_kind_enhanced_server) :
                        context.getString(R.string.auth_kind_device);
                break;
            default:
                break;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            if ((adapter.getItem(i)).equals(authKindName)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * getRetryCount holds the option type written by validateAllAuth and collectSettings: 0 none,
     * 1 user, 2 group, 4 user and group.
     */
    private int selectAuthIndexFromSettings(ArrayAdapter<String> adapter, DeviceSession defaultSettings) {
        String authKindName = context.getString(R.string.auth_kind_device);
        if (defaultSettings != null) {

            switch(defaultSettings.getRetryCount()) {
                case 0:
                    authKindName = context.getString(R.string.auth_kind_none);
                    break;
                case 1:
                case 4:
                    // Types 1 and 4 with the external marker (timeout 1) select the external
                    // server kind; type 2 and everything else fall back to device.
                    if (defaultSettings.getTimeoutSeconds() == 1) {
                        authKindName = context.getString(R.string.auth_kind_external_server);
                    }
                    break;
                default:
                    break;
            }
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            if ((adapter.getItem(i)).equals(authKindName)) {
                return i;
            }
        }

        return 0;
    }

    private void bindUserAndServerFields(View contentView, DeviceSession defaultSettings,
                                                          DialogState state, boolean isEditMode, a authSetting)
    {
        a loginSetting = null;

        // The stored access token is the server name, used to find the server number below.
        String token = null;
        if (defaultSettings != null) {
            bindUserFields(contentView, defaultSettings.getUserName(), defaultSettings.getPassword());
            // The stored host and path fill the group id and group password fields, the same
            // fields collectGroupCredentials writes back.
            bindGroupFields(contentView, defaultSettings.getHost(), defaultSettings.getPath());
            token = defaultSettings.getAccessToken();
        }

        ArrayList<c> serverList = authSetting.f;
        if (isEditMode) {
            // Edit mode uses numbered servers instead of a name list, so the list is replaced by
            // an empty one and a negative stored number is clamped to 0 on the shared auth setting
            // object.
            loginSetting = authSetting;
            serverList = new ArrayList<c>();
            if (loginSetting.i < 0) {
                loginSetting.i = 0;
            }
        }
        // Outside edit mode a null f list leaves the server spinners unbound.
        if(serverList != null)
        {
            // With an empty list or no match the result is authSetting.i.
            int selected = findServerIndex(authSetting, serverList, token);
            bindServerSpinners(contentView, isEditMode, serverList, selected, token);
        }
    }

    private void bindUserFields(View contentView, String loginName, String loginPassword) {
        if (loginName == null)
            loginName = "";
        setEditTextById(contentView, R.id.user_id_edit, loginName);

        if (loginPassword == null)
            loginPassword = "";
        setEditTextById(contentView, R.id.user_password_edit, loginPassword);

        //authSettingによってPublicを自動チェック
        if(authSetting != null){
            // A stored user of public with an empty password is the form collectSettings writes
            // for the public choice; the box is checked only when c is 2, and the id field is
            // cleared so the word does not show as a user id.
            if( ((loginName.equals("public"))&&(loginPassword.equals("")) )){
                if(authSetting.c != 2){
                    setChecked(contentView, R.id.public_btn, false);
                }else{
                    setChecked(contentView, R.id.public_btn, true);
                }
                setEditTextById(contentView, R.id.user_id_edit, "");

            }
        }
    }

    private void bindGroupFields(View contentView, String groupId, String groupPassword) {
        if (groupId == null)
            groupId = "";
        setEditTextById(contentView, R.id.group_id_edit, groupId);

        if (groupPassword == null)
            groupPassword = "";
        setEditTextById(contentView, R.id.group_password_edit, groupPassword);
    }

    private void bindServerSpinners(View contentView, boolean isEditMode, ArrayList<c> serverList, int selected, String serverName)
    {
        // -1 means no previous server and becomes the first entry.
        if (selected == -1)
            selected = 0;
        if (isEditMode) {
            populateServerNo(contentView, selected);
            bindServerNameInput(contentView, serverName);
        } else {
            populateServerName(contentView, serverList, selected);
        }
    }


    /**
     * 番号入力方式で、拡張サーバNo.のコンボボックスセットアップ処理
     * @param contentView ダイアログのコンテンツビュー
     * @param selected 選択状態
     */
    protected void populateServerNo(View contentView, int selected)
    {
        Spinner spinner = (Spinner) contentView.findViewById(R.id.server_no_spinner);

        if (spinner != null)
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            String serverNoFmt = context.getString(R.string.server_no_string_format);

            // The loop is fixed at twenty entries, so selected must lie within 0 to 19 for
            // setSelection to match a label.
            for (int i=0; i< 20; i++)
            {
                String str = String.format(serverNoFmt, i+1);
                adapter.add(str);
            }
            spinner.setAdapter(adapter);
            spinner.setSelection(selected);
        }
    }

    /**
     * 名称入力方式で拡張サーバ名のコンボボックスセットアップ処理
     * @param contentView　ダイアログのコンテンツビュー
     * @param serverList サーバ一覧
     * @param selected 選択状態
     */
    private void populateServerName(View contentView, ArrayList<c> serverList, int selected)
    {
        Spinner spinner = (Spinner) contentView.findViewById(R.id.server_name_spinner);

        if (spinner != null)
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            c ref = null;
            int index = 0;
            int id = 0;
            int listCount = serverList.size();

            for (; index<listCount; index++) {
                ref = serverList.get(index);
                if (ref.a == selected) id = index;
                adapter.add(ref.b);
            }

            spinner.setAdapter(adapter);
            spinner.setSelection(id);
        }
    }

    private void bindServerNameInput(View contentView, String serverName) {
        if (serverName == null)
            serverName = "";
        setEditTextById(contentView, R.id.server_name_input_edit, serverName);
    }

    /**
     * A stored port of 1 means the encryption word was enabled; the word itself is kept in the
     * device-name field, mirroring collectEncryptWord.
     */
    private void bindEncryptWord(View contentView, DeviceSession defaultSettings) {
        //暗号ワード
        boolean isEncrypt = false;
        if (defaultSettings != null) {
            isEncrypt =  (defaultSettings.getPort() == 1 ) ? true : false;
            setChecked(contentView, R.id.encrypt_word_check, isEncrypt);

            String word = defaultSettings.getDeviceName();
            if (word == null)
                word = "";
            setEditTextById(contentView, R.id.encrypt_word_edit, word);
            // The edit field follows the checkbox, as onCheckedChanged does later for user taps.
            setEncryptEnabled(contentView, isEncrypt);
        }

    }


    /**
     * Missing views are ignored, so layouts without a given field still bind.
     */
    private void setTextById(View contentView, int viewId, String value){
        TextView textView = (TextView)contentView.findViewById(viewId);
        if(textView != null){
            textView.setText(value);
        }
    }

    private void setEditTextById(View contentView, int viewId, String value){
        EditText editText = (EditText)contentView.findViewById(viewId);
        if(editText != null){
            editText.setText(value);
        }
    }

    /** 設定情報を取得 */
    protected boolean collectSettings()
    {
        boolean ret = true;
        DialogState state = this.state;

        // The same object is reused across attempts, so values from an earlier failed pass remain
        // unless overwritten.
        if (loginSettings == null) {
            loginSettings = new DeviceSession();
        }
        DeviceSession currentLoginSettings = loginSettings;

        // 【Publicが選択されている】
        if (isPublicChecked(dialogView)) {
            ret  = true;
            currentLoginSettings.setRetryCount(1);
            currentLoginSettings.setUserName("public");
            currentLoginSettings.setPassword("");
            currentLoginSettings.setAccessToken("");

            applyDefaultSetting(dialogView);
        }
        else if (editMode) { // プリンタ一覧内でのダイアログ
            ret = validateAuth(context, dialogView, state, authSetting, mfpInfo, currentLoginSettings);
        } else { // MFP設定後に最初に出るダイアログ
            ret = validateDeviceAuth(context, dialogView, state, authSetting, mfpInfo, currentLoginSettings);
        }

        return ret;
    }

    /** 編集モードでの入力値を取得する */
    private boolean validateAuth(Context context, View contentView, DialogState state, a authSetting, MfpInfo mfpInfo, DeviceSession defaultSettings)
    {
        boolean ret;
        String strAuthKind = readAuthKindText(contentView);
        int ak = authKindFromName(strAuthKind);

        if (ak == 0) {	// 認証なし
            defaultSettings.setRetryCount(0);
            ret = true;
        }
        else {

            //リスト表示からの時は追加パネル入力値を破棄する
            customLoginInfo = null;

            // Server fields are stored only for the external server kind (2); for other kinds this
            // returns false without storing anything.
            ret = collectServerAuth(contentView, authSetting, true, defaultSettings) != false;
            collectEncryptWord(contentView, defaultSettings);

            applyDefaultSetting(contentView);

            //ダイアログ上の現在の状態に合わせて設定を保存させる
            ret = validateAllAuth(contentView, defaultSettings, true);
            if(ret){
                // Runs only when at least one of user or group was accepted, and may still reject
                // the kind and option-type pair.
                ret = applyServerMode(authSetting, defaultSettings, ak);
            }
        }

        return ret;
    }

    /**
     * First-time collection: device type 5 succeeds only when no method is available; the enhanced
     * kind takes its data from the extra panel; other kinds store server and encryption values and
     * check credentials by device type.
     */
    private boolean validateDeviceAuth(Context context, View contentView, DialogState state, a authSetting, MfpInfo mfpInfo, DeviceSession defaultSettings) {
        boolean ret = false;
        int authType = mfpInfo.getAuthType(authSetting);
        if (authType == 5)
        {
            // When a method exists for type 5 the result stays false.
            if (isAuthDisabled(state)) {
                // 認証なし
                defaultSettings.setRetryCount(0);
                ret = true;
            }
        } else {
            String authKindText = readAuthKindText(contentView);
            if ((!TextUtils.isEmpty(authKindText) && authKindText.equals(context.getString(R.string.auth_kind_enhanced_server)))) {
                // Without an extra panel the enhanced choice cannot succeed and the result stays
                // false.
                if(extraPanel != null)
                {
                    customLoginInfo = extraPanel.getLoginInfo(contentView);
                    applyDefaultSetting(contentView);
                    ret = true;
                }
            }else{
                customLoginInfo = null;
                collectServerAuth(contentView, authSetting, false, defaultSettings);
                collectEncryptWord(contentView, defaultSettings);
                applyDefaultSetting(contentView);
                ret = applyAuthKind(contentView, authType, authSetting, defaultSettings, false);
             }
         }
        return ret;
    }

    // 【認証なし】
    private boolean isAuthDisabled(DialogState state) {
        return state.authMode == 0;
    }

    //拡張サーバが選択され、Publicではない場合
    private boolean isEnhancedWithoutPublic(View dialogView) {
        // Passed to the listener as the useDeviceOnly flag; it reads the spinner label twice and
        // requires the public box to count as unchecked.
        return !TextUtils.isEmpty(readAuthKindText(dialogView)) && readAuthKindText(dialogView).equals(context.getString(R.string.auth_kind_enhanced_server)) && !isPublicChecked(dialogView);
    }
    private boolean isPublicChecked(View dialogView) {
        boolean ret = false;
        LinearLayout publicArea = (LinearLayout) dialogView.findViewById(R.id.public_area);
        // The public area must exist in the layout; while it is hidden the checkbox is ignored and
        // the result is false.
        if(publicArea.getVisibility() != View.GONE){
            CheckBox box = (CheckBox) dialogView.findViewById(R.id.public_btn);
            ret = box != null && box.isChecked();
        }
        return ret;
    }

    private boolean isEncryptEnabled(DialogState state) {
        return state.encryptMode == 1;
    }
    /**
     * Requirements depend on the device type, the table column: 0 and 3 need the user (option 1),
     * 1 needs the group (option 2), 2 needs both (option 4), and 4 needs the user with the group
     * optional (option 4 or 1). Any other type fails.
     */
    private boolean applyAuthKind(View contentView, int authType, a authSetting, DeviceSession defaultSettings, boolean isEditMode) {
        boolean ret = false;
        switch (authType)
        {
            case 0:
            case 3:
                ret = collectUserCredentials(contentView, authSetting, defaultSettings, isEditMode);
                if (ret) {
                    defaultSettings.setRetryCount(1);
                }

                break;

            case 1:
                ret = collectGroupCredentials(contentView, authSetting, defaultSettings, isEditMode);
                if (ret) {
                    defaultSettings.setRetryCount(2);
                }
                break;

            case 2: // user+group
                ret = collectUserCredentials(contentView, authSetting, defaultSettings, isEditMode);
                if (ret) {
                    ret = collectGroupCredentials(contentView, authSetting, defaultSettings, isEditMode);
                    if (ret) {
                        defaultSettings.setRetryCount(4);
                    }
                }
                break;

            case 4: // userは必須、groupは任意
                ret = collectUserCredentials(contentView, authSetting, defaultSettings, isEditMode);
                if (ret) {
                    // The group is optional for type 4: it only upgrades option 1 to 4, and a
                    // missing group does not fail the call.
                    if (collectGroupCredentials(contentView, authSetting, defaultSettings, isEditMode)) {
                        defaultSettings.setRetryCount(4);
                        break;
                    }
                    defaultSettings.setRetryCount(1);
                }
                break;

            default:
                break;
        }
        return ret;
    }
    /**
     * 入力状態に合わせてオプションタイプを設定する
     * @return 処理結果
     */
    private boolean validateAllAuth(View contentView, DeviceSession defaultSettings, boolean isEditMode) {
        //user+groupの組み合わせ判定をする
        boolean ret;
        // Both collectors run, so each accepted pair is written to the settings even when the
        // other is not.
        boolean userOk = collectUserCredentials(contentView, null, defaultSettings, isEditMode);
        boolean groupOk = collectGroupCredentials(contentView, null, defaultSettings, isEditMode);
        // Example: user accepted and group not gives option 1; both gives 4; neither fails.
        if (userOk && groupOk) {
            defaultSettings.setRetryCount(4);
            ret = true;
        }
        else if (userOk && !groupOk) {
            defaultSettings.setRetryCount(1);
            ret = true;
        }
        else if (!userOk && groupOk) {
            defaultSettings.setRetryCount(2);
            ret = true;
        }
        else {
            ret = false;
        }
        return ret;
    }
    /**
     * 選択された認証種別とオプションタイプに合わせて、認証情報を書き換える。
     * @return 処理結果
     */
    private boolean applyServerMode(a authSetting, DeviceSession defaultSettings, int authKind) {
        //判定結果の再保存
        boolean ret = true;
        // Rewrites the shared auth setting from the chosen kind and option type. Example: kind 1
        // with type 4 sets a = 1 and b = 1; kind 2 with type 2 fails because that kind needs a
        // user.
        if((authSetting != null) && (defaultSettings != null)){
            int type = defaultSettings.getRetryCount();
            switch(authKind){
                // Device with group only sets a to 0 and b to 1.
                case 1:
                    if(type == 4){
                        authSetting.a = 1;
                        authSetting.b = 1;
                    }else if(type == 1){
                        authSetting.a = 1;
                        authSetting.b = 0;
                    }
                    else if(type == 2){
                        authSetting.a = 0;
                        authSetting.b = 1;
                    }
                    break;
                case 2:
                    if(type == 4){
                        authSetting.a = 2;
                        authSetting.b = 1;

                    }else if(type == 1){
                        authSetting.a = 2;
                        authSetting.b = 0;

                    }else if(type == 2){
                        ret = false;
                    }
                    break;
                // The device and external kind stores a = 5, the value computeFlags reads as both
                // device and external.
                case 8://本体&外部サーバ
                    if(type == 4){
                        authSetting.a = 5;
                        authSetting.b = 1;

                    }else if(type == 1){
                        authSetting.a = 5;
                        authSetting.b = 0;

                    }else if(type == 2){
                        ret = false;
                    }
                    break;

                // Any other kind, including the enhanced kind (4), clears a and b and fails, so
                // the enhanced kind cannot be saved from edit mode.
                default:
                    authSetting.a = 0;
                    authSetting.b = 0;
                    ret = false;
                    break;
            }
        }else{
            ret = false;
        }
        return ret;
    }

    private boolean collectUserCredentials(View contentView, a authSetting, DeviceSession defaultSettings, boolean isEditMode) {
        boolean ret = false;

        /* ユーザID */
        String userId = readEditText(contentView, R.id.user_id_edit);

        /* パスワード */
        String password = readEditText(contentView, R.id.user_password_edit);
        // A missing field yields null and the pair is rejected; empty text still counts as
        // entered.
        if (userId != null && password != null) {
            /* ユーザID/パスワード */
            if(shouldShowCheckbox(authSetting, isEditMode)) {
                CheckBox idAreaCheckbox = (CheckBox) contentView.findViewById(R.id.user_id_area_checkbox);
                if(idAreaCheckbox != null){//ユーザIDエリアのチェック
                    // In checkbox mode the user pair counts only when its checkbox is checked and
                    // actually on screen; isShown also checks every ancestor's visibility.
                    if(idAreaCheckbox.isChecked() && idAreaCheckbox.isShown()){

                        defaultSettings.setUserName(userId);
                        defaultSettings.setPassword(password);
                        ret = true;
                    }
                }
            }else{
                defaultSettings.setUserName(userId);
                defaultSettings.setPassword(password);
                ret = true;
            }
        }
        return ret;
    }

    private boolean collectGroupCredentials(View contentView, a authSetting, DeviceSession defaultSettings, boolean isEditMode) {
        boolean ret = false;
        /* グループID */
        String groupId = readEditText(contentView, R.id.group_id_edit);

        /* グループパスワード */
        String groupPassword = readEditText(contentView, R.id.group_password_edit);
        if (groupId != null && groupPassword != null) {
            /* グループID/パスワード */
            if( shouldShowCheckbox(authSetting, isEditMode)) {
                CheckBox groupIdCheckbox = (CheckBox) contentView.findViewById(R.id.group_id_area_checkbox);
                if(groupIdCheckbox != null){//グループIDエリアのチェック
                    if(groupIdCheckbox.isChecked() && groupIdCheckbox.isShown()){
                        defaultSettings.setHost(groupId);
                        defaultSettings.setPath(groupPassword);
                        ret = true;
                    }
                }
            }else{
                defaultSettings.setHost(groupId);
                defaultSettings.setPath(groupPassword);
                ret = true;
            }
        }
        return ret;
    }


    private boolean collectServerAuth(View contentView, a authSetting, boolean isEditMode, DeviceSession defaultSettings) {
        String authKindText = readAuthKindText(contentView);
        // Only the external server kind (2) is handled; the device and external kind (8) returns
        // false here.
        if(authKindFromName(authKindText) != 2){
            return false;
        }

        /* 外部サーバ */
        defaultSettings.setTimeoutSeconds(1);
        boolean ret = isEditMode ?
            collectServerInput(contentView, defaultSettings)!= false :
            collectServerName(contentView, authSetting, defaultSettings)!= false;
        return ret;
    }

    /**
     * Enables or disables every input group at once; onPublicChecked passes true when free input
     * is allowed, that is when public is unchecked.
     */
    private void updateCheckboxes(View contentView, a authSetting, boolean isEnable, boolean isEditMode) {
        //ユーザチェックボックスエリア
        updateUserCheckboxArea(contentView, authSetting, isEnable, isEditMode);
        //グループチェックボックスエリア
        updateGroupCheckboxArea(contentView, authSetting, isEnable, isEditMode);
        //サーバーエリア
        updateServerFields(contentView, isEnable);
        //暗号ワードエリア
        updateEncryptFields(contentView, isEnable);
    }

    private void updateUserCheckboxArea(View contentView, a authSetting, boolean isEnable, boolean isEditMode) {
        //ユーザチェックボックスエリア
        if(shouldShowCheckbox(authSetting, isEditMode)) {
            String authMode = readAuthKindText(contentView);
            int auth = authKindFromName(authMode);
            // For the external kinds the user checkbox stays disabled while its label follows
            // isEnable, since those kinds need a user.
            if(isEnable && (auth ==  2 || auth == 8)){
                //チェックボックスを使わない
                setTextEnabled(contentView, R.id.user_id_area_checkbox_text, isEnable);
                setCheckEnabled(contentView, R.id.user_id_area_checkbox, false);
            }else if(!isEditMode){
                    //編集モード以外ではチェックを切れない
                    setTextEnabled(contentView, R.id.user_id_area_checkbox_text, isEnable);
                    setCheckEnabled(contentView, R.id.user_id_area_checkbox, false);
            }else{
                setTextEnabled(contentView, R.id.user_id_area_checkbox_text, isEnable);
                setCheckEnabled(contentView, R.id.user_id_area_checkbox, isEnable);
            }
        }
        setTextEnabled(contentView, R.id.user_id_title, isEnable);
        setTextEnabled(contentView, R.id.user_password_title, isEnable);
        setEditEnabled(contentView, R.id.user_id_edit, isEnable);
        setEditEnabled(contentView, R.id.user_password_edit, isEnable);
    }

    private void updateGroupCheckboxArea(View contentView, a authSetting, boolean isEnable, boolean isEditMode) {
        if(shouldShowCheckbox(authSetting, isEditMode)) {
            setTextEnabled(contentView, R.id.group_id_area_checkbox_text, isEnable);
            setCheckEnabled(contentView, R.id.group_id_area_checkbox, isEnable);
        }
        setTextEnabled(contentView, R.id.group_id_title, isEnable);
        setTextEnabled(contentView, R.id.group_password_title, isEnable);
        setEditEnabled(contentView, R.id.group_id_edit, isEnable);
        setEditEnabled(contentView, R.id.group_password_edit, isEnable);
        setTextEnabled(contentView, R.id.group_annotation_area, isEnable);
    }

    private void updateServerFields(View contentView, boolean isEnable) {
        //サーバーエリア
        setTextEnabled(contentView, R.id.server_no_title, isEnable);
        setTextEnabled(contentView, R.id.server_name_title, isEnable);
        setTextEnabled(contentView, R.id.server_name_input_title, isEnable);
        setSpinnerEnabled(contentView, R.id.server_no_spinner, isEnable);
        setSpinnerEnabled(contentView, R.id.server_name_spinner, isEnable);
        setEditEnabled(contentView, R.id.server_name_input_edit, isEnable);
    }

    //認証種別が4でも0でもない場合に有効
    private boolean isAuthAllowed(a authSetting, boolean isEditMode2) {
        // The same a values excluded here (4 and 0) also skip toggleUserFields.
        return (authSetting.a != 4) && (authSetting.a != 0);
    }

    private void updateEncryptFields(View contentView, boolean isEnable) {
        //暗号ワードエリア
        setTextEnabled(contentView, R.id.encrypt_word_title, isEnable);
        setEditEnabled(contentView, R.id.encrypt_word_edit, isEnable);
        setCheckEnabled(contentView, R.id.encrypt_word_check, isEnable);
    }


    private void setTextEnabled(View contentView, int viewId, boolean isEnable){
        TextView textView = (TextView)contentView.findViewById(viewId);
        if(textView != null){
            textView.setEnabled(isEnable);
        }
    }

    /**
     * Focusability is switched with the enabled state so a disabled field cannot take focus or
     * open the keyboard.
     */
    private void setEditEnabled(View contentView, int viewId, boolean isEnable){
        EditText editText = (EditText)contentView.findViewById(viewId);
        if(editText != null){
            editText.setEnabled(isEnable);
            editText.setFocusable(isEnable);
            editText.setFocusableInTouchMode(isEnable);
        }
    }

    private void setSpinnerEnabled(View contentView, int viewId, boolean isEnable){
        Spinner spinner = (Spinner)contentView.findViewById(viewId);
        if(spinner != null){
            spinner.setEnabled(isEnable);
        }
    }

    private void setCheckEnabled(View contentView, int viewId, boolean isEnable){
        CheckBox checkBox = (CheckBox)contentView.findViewById(viewId);
        if(checkBox != null){
            checkBox.setEnabled(isEnable);
        }
    }

    private void setChecked(View contentView, int viewId, boolean isChecked){
        CheckBox checkBox = (CheckBox)contentView.findViewById(viewId);
        if(checkBox != null){
            checkBox.setChecked(isChecked);
        }
    }

    /**
     * Forwards the default_auth_setting_check state to MfpUtils.setDebugMode; a missing checkbox
     * passes false. Every successful collection path calls this, as does the public path.
     */
    private void applyDefaultSetting(View contentView){
        CheckBox defaultAuthSetting = (CheckBox)contentView.findViewById(R.id.default_auth_setting_check);
        if(defaultAuthSetting == null){
            MfpUtils.setDebugMode(false);
        }else{
            MfpUtils.setDebugMode(defaultAuthSetting.isChecked());
        }
    }

    private void applyPublicFromSettings(View contentView, int viewId, DeviceSession defaultSettings){
        if (defaultSettings != null) {
            String user = defaultSettings.getUserName();
            if(!TextUtils.isEmpty(user) && user.equals("public")){
                setChecked(contentView, R.id.public_btn, true);
            }
        }
    }

    /**
     * Checkbox mode is used in edit mode, or when b is 6; a null auth setting falls back to edit
     * mode alone.
     */
    private boolean shouldShowCheckbox(a authSetting, boolean isEditMode) {
        return authSetting != null ?
                (isEditMode || (authSetting.b == 6)) : isEditMode;
    }

    /**
     * Only in edit mode with stored settings does the stored option type restrict the user area: 1
     * and 4 allow it, anything else disallows it.
     */
    private boolean isUserAllowed(DeviceSession defaultSettings, boolean isEditMode) {
        boolean ret = true;
        if (isEditMode && defaultSettings != null) {
            int type = defaultSettings.getRetryCount();
            if (type != 1 && type != 4) {
                ret = false;
            }
        }
        return ret;
    }



    /**
     * Mirrors isUserAllowed for the group: option types 2 and 4 allow it. Example: type 2 allows
     * the group but not the user.
     */
    private boolean isGroupAllowed(DeviceSession defaultSettings, boolean isEditMode) {
        boolean ret = true;
        if (isEditMode && defaultSettings != null) {
            int type = defaultSettings.getRetryCount();
            if (type != 2 && type != 4) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * テーブルから表示フラグを取得する（モード8はモード1として扱う）
     * @param table テーブル
     * @param mode モード
     * @param authType 認証種別
     * @return 表示フラグ
     */
    private boolean lookupFlag(boolean[][] table, int mode, int authType) {
        // Mode 8, device and external, uses the device row.
        if (mode == 8)
            mode = 1;
        // Out-of-range modes or types count as hidden rather than throwing.
        if (table.length <= mode)
            return false;
        if (table[mode].length <= authType)
            return false;
        return table[mode][authType];
    }

    /**
     * 選択中のサーバ名から選択中のサーバN0を検索して設定する
     * @param contentView ダイアログのコンテンツビュー
     * @return 処理結果
     */
    private boolean collectServerName(View contentView, a authSetting, DeviceSession defaultSettings)
    {
        String serverNo = readSpinnerText(contentView, R.id.server_name_spinner);
        boolean ret;
        // A result of 0 is treated as not found, so the choice fails and nothing is stored.
        int jobId = findServerNo(authSetting.f, serverNo);

        if (jobId == 0)
            ret = false;
        else
        {
            // The server name goes into the access token and its number into the job id, which
            // bindUserAndServerFields reads back.
            defaultSettings.setAccessToken(serverNo);
            defaultSettings.setJobId(jobId);
            ret = true;
        }

        return ret;
    }

    /**
     * 拡張サーバ番号入力をチェック
     * @param contentView ダイアログのコンテンツビュー
     * @return 処理結果
     */
    private boolean collectServerInput(View contentView, DeviceSession defaultSettings)
    {
        // The job id is the spinner position plus one, i.e. the server number from 1 to 20; this
        // path always succeeds.
        int pos = readSpinnerPosition(contentView, R.id.server_no_spinner);
        String userAccessToken = readEditText(contentView, R.id.server_name_input_edit);
        defaultSettings.setAccessToken(userAccessToken != null ? userAccessToken : "");
        defaultSettings.setJobId(pos);
        return true;
    }

    private void collectEncryptWord(View contentView, DeviceSession defaultSettings) {
        //暗号ワード
        CheckBox encrypWord = (CheckBox)contentView.findViewById(R.id.encrypt_word_check);
        if(encrypWord == null){
            defaultSettings.setPort(0);
        }else{
            defaultSettings.setPort( (encrypWord.isChecked()) ? 1 : 0);
        }
        EditText encryptWord = (EditText)contentView.findViewById(R.id.encrypt_word_edit);
        if(encryptWord != null){
            defaultSettings.setDeviceName(encryptWord.getText().toString());
        }
    }

    private String readEditText(View contentView, int viewId){
        EditText editText = (EditText)contentView.findViewById(viewId);
        return editText == null ? null : editText.getText().toString();
    }

    private int readSpinnerPosition(View contentView, int viewId){
        Spinner spinner = (Spinner)contentView.findViewById(viewId);
        // The position is converted to a 1-based number; a missing spinner yields 1, the first
        // server.
        return spinner != null ? spinner.getSelectedItemPosition() + 1 : 1;
    }
    private String readSpinnerText(View contentView, int viewId){
        Spinner spinner = (Spinner)contentView.findViewById(viewId);
        return spinner != null ? (String)spinner.getSelectedItem() : null;
    }

    /**
     *　サーバ一覧から、前回選択の拡張サーバNOを検索して返す
     * @return 拡張サーバNO
     */
    private int findServerIndex(a authSetting, ArrayList<c> serverList, String serverName)
    {
        // Returns the number (a) of the first server whose name equals the stored name; otherwise
        // the stored number i.
        if ((serverName != null) && (serverList != null))
        {
            c ref = null;
            int index = 0;
            int listCount = serverList.size();

            for (; index < listCount; index++)
            {
                ref = serverList.get(index);

                if (serverName.equals(ref.b))
                {
                    return ref.a;
                }
            }
        }


        //取得できなかった場合は、今あるデータを使う
        return authSetting.i;
    }

    private int findServerNo(ArrayList<c> serverList, String serverName)
    {
        int id = 0;

        if ((serverList != null) && (serverName != null))
        {
            c ref = null;
            String test;

            for (Iterator<c> itr=serverList.iterator(); itr.hasNext(); )
            {
                ref = itr.next();
                test = ref.b;

                // Entries with empty names are skipped; the first name match supplies the number,
                // else 0 is returned.
                if (!TextUtils.isEmpty(test))
                {
                    if (test.equals(serverName))
                    {
                        id = ref.a;
                        break;
                    }
                }//if
            }//for
        }//if

        return id;
    }


    /**
     * AuthKind一覧の表示文字列から、対応する定数値に変換します。
     * @param kindName 表示文字列
     * @return AuthKind（1=デバイス 2=外部サーバ 4=拡張サーバ 0=なし 8=デバイス&外部サーバ）
     */
    private int authKindFromName(String kindName)
    {
        // Any label that matches none of the other four, including the device label, maps to 1.
        // Example: the device and external label gives 8.
        int ret = 1;

        if (kindName.equals(context.getString(R.string.auth_kind_external_server))) {
            ret = 2;
        } else if (kindName.equals(context.getString(R.string.auth_kind_enhanced_server))) {
            ret = 4;
        } else if (kindName.equals(context.getString(R.string.auth_kind_none))) {
            ret = 0;
        } else if (kindName.equals(context.getString(R.string.auth_kind_device_and_external_server))) {
            ret = 8;
        }

        return ret;
    }





    private String readAuthKindText(View view){
        // Null when the spinner is absent; otherwise the selected label.
        return ((Spinner)view.findViewById(R.id.auth_kind_spinner) != null) ?(String) ((Spinner)view.findViewById(R.id.auth_kind_spinner)).getSelectedItem() : null ;
    }

    /**
     * No collecting happens here: the values were gathered on the touch-up that preceded this
     * click, and loginSettings may be null if that failed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //入力値の取得と検証はOnTouch中
        if( which == DialogInterface.BUTTON_POSITIVE ){
            if (listener != null) {
                listener.onConfirmed(isEnhancedWithoutPublic(dialogView), loginSettings, customLoginInfo, displayName);
            }
        }
        else if( which == DialogInterface.BUTTON_NEGATIVE ){
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }

    /**
     * OnTouchListener.onTouch
     * @param view
     * @param mevent
     * @return boolean
     */
    @Override
    public boolean onTouch(View view, MotionEvent mevent) {
        boolean ret = false;
        if( mevent.getAction() == MotionEvent.ACTION_UP){
            boolean isValidated = false;
            // On failure loginSettings is set to null, so both onValidated and a later onConfirmed
            // receive null settings.
            if(!collectSettings())
            {
                loginSettings = null;
            }

            displayName = readEditText(dialogView, R.id.printer_display_name);
            if (listener != null) {
                isValidated = listener.onValidated(isEnhancedWithoutPublic(dialogView), loginSettings, customLoginInfo);
            }
            else {
                // Without a listener the release is consumed as validated.
                isValidated = true;
            }

            ret = isValidated;
        }
        return ret;
    }


    /**
     * CompoundButton.OnCheckedChangeListener.onCheckedChanged
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id: public toggles free input, the user and group boxes show or hide
        // their fields, and the encryption box enables the word field.
        switch(buttonView.getId())
        {
            case R.id.public_btn:
                onPublicChecked(dialogView, buttonView, isChecked);
                break;

            case R.id.user_id_area_checkbox:
                toggleUserFields(dialogView, buttonView, isChecked);
                break;
            case R.id.group_id_area_checkbox:
                toggleGroupFields(dialogView, buttonView, isChecked);
                break;

            case R.id.encrypt_word_check:
                setEncryptEnabled(dialogView, isChecked);
                break;
            default:break;
        }
    }//onCheckedChanged()

    /**
     * Sets the user and group checkboxes and fields from the stored option type. For the external
     * kinds, or outside edit mode, the user box is forced on and disabled; otherwise it follows
     * the stored type.
     */
    private void updateUserCheckboxes(View contentView, DeviceSession defaultSettings, boolean isEditMode) {
        //userエリアとグループエリアの表示状態を変更
        boolean isUserAllowed = isUserAllowed(defaultSettings, isEditMode);
        boolean isGroupAllowed = isGroupAllowed(defaultSettings, isEditMode);

        //ユーザーエリア
        CheckBox idCurrent = (CheckBox) contentView.findViewById(R.id.user_id_area_checkbox);
        if(idCurrent != null){
            //外部サーバ・本体&外部サーバの場合は、チェックを外せないようにする
            int type = authKindFromName(readAuthKindText(contentView));
            if(isUserAllowed && (type == 2 || type == 8) ){
                //チェックボックスを使わない
                idCurrent.setChecked(true);
                idCurrent.setEnabled(false);

            }else if(!isEditMode){
                //常時同じ表示になる。チェックできない
                idCurrent.setChecked(true);
                idCurrent.setEnabled(false);
            }else{
                //チェック可能
                idCurrent.setChecked(isUserAllowed);
            }
        }
        // The user fields follow the allowed flag, not the checkbox state, even when the box was
        // forced on above.
        toggleUserFields(contentView, null, isUserAllowed);

        //グループエリア
        setChecked(contentView, R.id.group_id_area_checkbox, isGroupAllowed);
        toggleGroupFields(contentView, null, isGroupAllowed);
    }

    private void toggleUserFields(View contentView, CompoundButton buttonView, boolean isChecked) {
        // Fields are toggled only when a is neither 4 nor 0, the same condition as isAuthAllowed.
        if(this.authSetting.a != 4 && this.authSetting.a != 0){

            View child;

            child = contentView.findViewById(R.id.user_id_title);
            setVisible(child, isChecked);

            child  = contentView.findViewById(R.id.user_id_edit);
            setVisible(child, isChecked);

            child  = contentView.findViewById(R.id.user_password_title);
            setVisible(child, isChecked);

            child  = contentView.findViewById(R.id.user_password_edit);
            setVisible(child, isChecked);
        }

    }

    private void toggleGroupFields(View contentView,  CompoundButton buttonView, boolean isChecked) {
        // Nothing is toggled when b is 5 or 0; for b equal to 2 the group id fields are left
        // alone, matching updateGroupArea, which hides the group id row for that value.
        if(this.authSetting.b != 5 && this.authSetting.b != 0){

            View child;
            if(this.authSetting.b != 2){

                child = contentView.findViewById(R.id.group_id_title);
                setVisible(child, isChecked);

                child  = contentView.findViewById(R.id.group_id_edit);
                setVisible(child, isChecked);
            }
            child  = contentView.findViewById(R.id.group_password_title);
            setVisible(child, isChecked);

            child  = contentView.findViewById(R.id.group_password_edit);
            setVisible(child, isChecked);

            child  = contentView.findViewById(R.id.group_annotation_area);//注釈
            setVisible(child, isChecked);
        }

    }

    /** Publicチェック変更時の処理 */
    private void onPublicChecked(View contentView, CompoundButton button, boolean isChecked)
    {
        //追加パネルにも通知する
        if(extraPanel != null){
            extraPanel.onCheckedChanged(button, isChecked);
        }

        if(isChecked){

            // Focus moves to the public title so no edit field keeps focus, and an open soft
            // keyboard is closed.
            TextView pulicView = (TextView) this.dialogView.findViewById(R.id.public_title);
            if(pulicView != null)
            {
                //フォーカスを移動
                pulicView.requestFocusFromTouch();

                // 画面キーボードが表示されていれば閉じる
                InputMethodManager inputMethodManager =
                        (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(button.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        isChecked = !isChecked;	// publicかどうかではなく、自由入力かどうかに変換

        // The inverted value enables the inputs when public is off and disables them when it is
        // on.
        updateCheckboxes(contentView, this.authSetting, isChecked, editMode);

    }//onPublicChecked


    /**
     * 暗号ワードEditView
     * @param enabled
     */
    private void setEncryptEnabled(View contentView, boolean enabled)
    {
        EditText encList = (EditText)contentView.findViewById(R.id.encrypt_word_edit);

        // Only the enabled state changes here, while setEditEnabled also switches focusability.
        if (encList != null){encList.setEnabled(enabled);}
    }

    /**
     * DialogInterface.OnCancelListener.onCancel
     * @param dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or an outside touch reports a cancel, like the negative button.
        if(listener != null)
            listener.onCancelled();
    }


    /**
     * AdapterView.OnItemSelectedListener.onItemSelected
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Recomputes the state for the chosen kind and redraws all areas; the model name is passed
        // but not used by updateState.
        String authKindString = (String)((Spinner)parent).getSelectedItem();
        String modelName  = printerSource == null ? "" : printerSource.getPrinterModelName();
        boolean encryptEnabled = isEncryptEnabled(state);

        int authKind = authKindFromName(authKindString);

        updateState(authSetting, mfpInfo, modelName, authKind, encryptEnabled, editMode);

        //状態を設定
        bindFieldVisibility(dialogView, authSetting, state, editMode);
        // ユーザーIDエリア操作
        if(shouldShowCheckbox(authSetting, editMode)){
            //外部サーバ・本体&外部サーバの場合はユーザーエリアのチェックが外せないため、常時表示とする
            if(authKind ==  2 || authKind == 8){
                setChecked(dialogView, R.id.user_id_area_checkbox, true);
                toggleUserFields(dialogView, null, true);

                setCheckEnabled(dialogView, R.id.user_id_area_checkbox, false);
            }else {
                // Outside edit mode the user box is also forced on and locked, matching
                // updateUserCheckboxes.
                if(!editMode){
                    setChecked(dialogView, R.id.user_id_area_checkbox, true);
                    toggleUserFields(dialogView, null, true);
                    setCheckEnabled(dialogView, R.id.user_id_area_checkbox, false);
                }else{
                    //Publicでない場合はチェックボックスを有効にする
                    if(!isPublicChecked(dialogView)){
                        setCheckEnabled(dialogView, R.id.user_id_area_checkbox, true);
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
