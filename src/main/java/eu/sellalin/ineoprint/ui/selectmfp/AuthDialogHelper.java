/*
 * Builds and runs a printer-settings dialog that collects authentication details for a
 * multifunction printer. buildView stores the printer names, capability object, saved
 * DeviceSession and MfpInfo, derives the shared AuthState, inflates the layout, sets which areas
 * are visible and fills the widgets from the saved settings. showDialog then wraps that view in a
 * scroll view and attaches listeners; authState is recomputed and the areas redrawn whenever the
 * auth-kind spinner changes. On release of the positive button, onTouch copies the widgets back
 * into loginSettings through saveAuthSettings and asks the callback's onValidate, while cancel and
 * the negative button report onDismiss. buildView must run before showDialog, because showDialog
 * reads dialogView and authState.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData.controlBodyData;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;

/**
 * 認証ダイアログの設定画面ヘルパー
 */
public class AuthDialogHelper
		implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener,
		View.OnTouchListener,
		AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener {

	/** 認証種別ごとのフィールド表示状態：ユーザーID、パスワード */
	private static final boolean[][] userFieldTable = new boolean[][]{
			{false, false, false, false, false, false, false},
			{true, false, true, true, true, false, false},
			{true, false, true, true, true, false, false},
			{false, false, false, false, false, false, false},
			{false, false, false, false, false, false, false}
	};
	/** 認証種別ごとのフィールド表示状態：グループID、パスワード */
	private static final boolean[][] groupFieldTable = new boolean[][]{
			{false, false, false, false, false, false, false},
			{false, true, true, false, true, false, false},
			{false, false, true, false, true, false, false},
			{false, false, false, false, false, false, false},
			{false, false, false, false, false, false, false}
	};
	/** 認証種別ごとのフィールド表示状態：外部サーバー */
	private static final boolean[][] serverFieldTable = new boolean[][]{
			{false, false, false, false, false, false, false},
			{false, false, false, false, false, false, false},
			{true, false, true, true, true, false, false},
			{false, false, false, false, false, false, false},
			{false, false, false, false, false, false, false}
	};
	/** 認証種別ごとのフィールド表示状態：カスタム領域 */
	private static final boolean[][] encryptFieldTable = new boolean[][]{
			{false, false, false, false, false, false, false},
			{false, false, false, false, false, false, false},
			{false, false, false, false, false, false, false},
			{false, false, false, false, false, false, false},
			{true, false, true, true, true, false, true}
	};

	/**
	 * プリンタ情報
	 */
	public static class PrinterNames {

		/** プリンター機種名 */
		String printerModelName = "";
		/** プリンター表示名 */
		String printerDisplayName = "";

		/**
		 * 指定のプリンター情報でオブジェクトを生成します。
		 *
		 * @param printerModelName   プリンター機種名
		 * @param printerDisplayName プリンター表示名
		 */
		public PrinterNames(String printerModelName, String printerDisplayName) {
			this.printerModelName = printerModelName;
			this.printerDisplayName = printerDisplayName;
		}

		/**
		 * 空のプリンター情報でオブジェクトを生成します。
		 */
		public PrinterNames() {
		}

		/**
		 * プリンター機種名を設定します。
		 *
		 * @param val プリンター機種名
		 */
		public void setPrinterModelName(String val) {
			this.printerModelName = val;
		}

		/**
		 * プリンター表示名を設定します。
		 *
		 * @param val プリンター表示名
		 */
		public void setPrinterDisplayName(String val) {
			this.printerDisplayName = val;
		}

		/**
		 * プリンター機種名を取得します。
		 *
		 * @return プリンター機種名
		 */
		public String getPrinterModelName() {
			return this.printerModelName;
		}

		/**
		 * プリンター表示名を取得します。
		 *
		 * @return プリンター表示名
		 */
		public String getPrinterDisplayName() {
			return this.printerDisplayName;
		}
	};

	/**
	 * Receives the dialog's results: onValidate is consulted on release of the positive button,
	 * onConfirm is called from the positive click, and onDismiss from the negative button or a
	 * cancel.
	 */
	public interface AuthCallback {

		/**
		 * settings is loginSettings, which onTouch sets to null when the last save failed;
		 * loginInfo is set only on the enhanced-server save path, and displayName is the text read
		 * at the last positive release.
		 */
		void onConfirm(boolean useEnhancedLogin, DeviceSession settings,
					   CustomizedLoginInfo loginInfo, String displayName);

		/**
		 * The result is returned from onTouch, and an Android touch listener returning true
		 * consumes the event, so the button's own click (and with it onConfirm and the dialog's
		 * automatic dismissal) does not follow; false lets the click through.
		 */
		boolean onValidate(boolean useEnhancedLogin, DeviceSession settings,
						   CustomizedLoginInfo loginInfo);
		void onDismiss();
	}

	private Context context;
	private AuthCallback listener;

	/**
	 * The same activity is kept twice: as context for views and strings, and as activity for the
	 * login-screen loader in setupEnhancedPanel.
	 */
	public AuthDialogHelper(SelectMfpActivity activity, AuthCallback listener) {
		this.activity = activity;
		this.context = activity;
		this.listener = listener;
	}

	/**
	 * Shared state, rewritten in place by updateAuthState during buildView, refreshAuth and each
	 * spinner selection; every visibility method reads it.
	 */
	private AuthState authState = new AuthState();

	/**
	 * Kept from buildView; the visibility and enable rules compare its a, b and c values, and
	 * applyAuthKind rewrites a and b when a public-mode save succeeds.
	 */
	private jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a authCapability = null;
	/**
	 * Chooses between the two save paths, the spinner contents, and whether the server is typed in
	 * or picked from a list.
	 */
	private boolean publicMode = false;
	private String userId = null;

	/**
	 * Root of all widget lookups; set by inflateLayout and wrapped by showDialog.
	 */
	private View dialogView = null;
	private PrinterNames printerNames = null;
	/**
	 * Saved session passed to buildView; saveAuthSettings creates one if it is null and writes
	 * into it, and onTouch sets it back to null when saving fails.
	 */
	private DeviceSession loginSettings = null;

	/**
	 * Created only when authState.authKind has bit 4 set and the login screen is fetched; while it
	 * is null, saving with the enhanced-server label gives false.
	 */
	private MfpSettingsView enhancedPanel = null;
	/**
	 * Taken from enhancedPanel on the enhanced-server save path and reset to null on the other
	 * credential paths.
	 */
	private CustomizedLoginInfo loginInfo = null;

	/**
	 * Read from the display-name field on each positive release and handed to onConfirm.
	 */
	private String displayName = null;

	private MfpInfo mfpInfo;

	private SelectMfpActivity activity = null;

	/**
	 * The steps run in a fixed order: state first, because setupEnhancedPanel and the visibility
	 * methods read it; visibility before the public check, because isPublicChecked reads the
	 * public area's visibility; fields before the public check, because fillUserFields sets the
	 * public checkbox.
	 */
	public View buildView(PrinterNames printerNames,
						  jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a authCapability,
						  DeviceSession loginSettings,
						  MfpInfo mfpInfo,
						  boolean publicMode) {

		this.mfpInfo = mfpInfo;
		this.authCapability = authCapability;
		this.publicMode = publicMode;
		this.printerNames = printerNames;
		this.loginSettings = loginSettings;

		// forceSecure follows the SSL flag of the device's port and stays false if mfpInfo, its
		// oap or the port is null.
		boolean forceSecure = false;

		if (mfpInfo != null && mfpInfo.oap != null) {
			if (mfpInfo.oap.port != null) {
				forceSecure = mfpInfo.oap.port.sslEnable;
			}
		}

		String modelName = printerNames.printerModelName;
		// -1 makes updateAuthState pick a default kind through resolveAuthKind instead of a
		// spinner choice.
		updateAuthState(authCapability, mfpInfo, modelName, -1, forceSecure, publicMode);
		inflateLayout();

		// The enhanced panel is built only here, from the capability-derived authState, so later
		// spinner changes do not create or remove it.
		setupEnhancedPanel(context, dialogView, printerNames,
			loginSettings.getLoginInfo(), authState, null);

		updateFieldVisibility(dialogView, authCapability, authState, publicMode);

		updateFields(dialogView, printerNames, loginSettings,
				authState, publicMode, mfpInfo, authCapability);

		// True only when saved settings exist, the public area is visible and fillUserFields has
		// checked the public box for a saved "public" user with an empty password.
		boolean isPublic = loginSettings != null
		&& isPublicChecked(dialogView);

		if (isPublic == true) {
			// 公共を選択
			CheckBox cb = (CheckBox) dialogView.findViewById(R.id.public_btn);
			// Listeners are attached only in showDialog, so checking the box earlier fired no
			// handler; this call applies the same field disabling the user's tap would.
			onPublicChecked(dialogView, cb, isPublic);
		}
		// チェックボックスを表示
		if (shouldShowCheckbox(authCapability, publicMode) == true) {
			// The checkbox states depend on the spinner selection made in updateFields, so this
			// runs after it.
			updateUserCheckboxes(dialogView, loginSettings, publicMode);
		}

		return dialogView;
	}

	/**
	 * Show dialog.
	 */
	public void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dlg_title_printer_setting);
		builder.setCancelable(true);

		View view = wrapInScrollView(dialogView, authState);

		builder.setView(view);
		AlertDialog.Builder builder1 = attachListeners(view, builder);
		AlertDialog dialog = builder1.create();
		// Keeps the soft keyboard hidden when the dialog first appears, even though it holds edit
		// fields.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.show();
		// AlertDialog.getButton returns the button only once the dialog has been shown, so the
		// touch listener is attached after show().
		hookPositiveButton(dialog);
	}

	/**
	 * A view can have only one parent, and addView throws otherwise; so an existing parent is
	 * emptied and reused, which the cast requires to be a ScrollView, and a new ScrollView is made
	 * only when there is no parent.
	 */
	private View wrapInScrollView(View view, AuthState authState) {
		ScrollView scrollView = null;
		LinearLayout inflate = (LinearLayout) view;

		if (inflate != null) {
			ViewGroup parent = (ViewGroup)inflate.getParent();
			if (parent != null) {
				parent.removeAllViews();
				scrollView = (ScrollView) parent;
			} else {
				scrollView = new ScrollView(context);
			}
		}

		scrollView.addView(view);
		return scrollView;
	}

	/**
	 * One instance handles the spinner, four checkboxes, both buttons and cancel. These are
	 * registered here rather than in buildView, so the widget changes made while filling fields
	 * trigger no handlers; a Spinner usually reports its initial selection once after layout, so
	 * onItemSelected may also run when the dialog first opens.
	 */
	private AlertDialog.Builder attachListeners(View view,
										 AlertDialog.Builder builder) {
		
		Spinner spinner = (Spinner) view.findViewById(R.id.auth_kind_spinner);
		spinner.setOnItemSelectedListener(this);

		CheckBox cb = (CheckBox) view.findViewById(R.id.public_btn);
		cb.setOnCheckedChangeListener(this);

		cb = (CheckBox) view.findViewById(R.id.user_id_area_checkbox);
		cb.setOnCheckedChangeListener(this);

		cb = (CheckBox) view.findViewById(R.id.group_id_area_checkbox);
		cb.setOnCheckedChangeListener(this);

		cb = (CheckBox) view.findViewById(R.id.encrypt_word_check);
		cb.setOnCheckedChangeListener(this);

		// [3] 設定、キャンセルのボタンを機能付きで追加

		builder.setPositiveButton(context.getString(R.string.confirm_dlg_positive_btn), this)
				.setNegativeButton(context.getString(R.string.confirm_dlg_negative_btn), this);

		builder.setOnCancelListener(this);
		return builder;
	}

	/**
	 * Hooks the touch events of the positive button.
	 *
	 * @param dialog the dialog
	 */
	private void hookPositiveButton(AlertDialog dialog) {
		// A touch listener sees the release before the button's click processing, so onTouch saves
		// and validates before onClick reports the result.
		AlertDialog alertDialog = (AlertDialog) dialog;
		// [1] 設定ボタンを取得する
		Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

	// [2] ＯＫボタンのtouchイベントをhookする
		btn.setOnTouchListener(this);
	}

	/**
	 * authKind holds the bit set from authKindFlags (1 device, 2 external, 4 enhanced), not the
	 * spinner choice; displayFlags bits 1, 2, 4 and 8 drive the user, group, server and custom
	 * areas; encryptFlags comes from computeAuthMode as 0, 1 or 2.
	 */
	private class AuthState {
		boolean publicAllowed = false;
		int authKind = 0;
		boolean secureAuth = false;
		int displayFlags = 0;
		int encryptFlags = 0;
		boolean defaultAuth = true;

		/**
		 * Overwrites all six values together, so no value survives from an earlier state.
		 */
		void update(boolean publicAllowed, int authKind, boolean secureAuth, int displayFlags, int encFlags, boolean def) {

			this.publicAllowed = publicAllowed;
			this.authKind = authKind;
			this.secureAuth = secureAuth;
			this.displayFlags = displayFlags;
			this.encryptFlags = encFlags;
			this.defaultAuth = def;
		}
	}

	/**
	 * Example: capability.a 5, b 0, kind -1, authType 2. authKindFlags gives 3 (device plus
	 * external); resolveAuthKind(3, 5) gives 1; row 1, column 2 is true in the user and group
	 * tables only, so displayFlags is 3; encryptFlags is 2 without forceSecure, or 0 when the
	 * device profile has its own SSL port.
	 */
	protected void updateAuthState(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a authCapability, MfpInfo mfpInfo, String printerModelName, int kind, boolean forceSecure, boolean publicMode) {
		boolean secureAuth = false;

		int authKind = authCapability.a;

		// authType is the column used in the field tables, while kind picks the row.
		int authType = mfpInfo.getAuthType(authCapability);

		int authFlags = authKindFlags(authKind, authCapability.b);

		// Public sign-in is offered only when the capability supports some kind of auth; with no
		// flags it is false even in public mode.
		boolean publicAllowed = (authFlags != 0) ? publicMode : false;

		boolean v = isUserAuthEnabled(authCapability, publicMode);
		// kind is still -1 here on the first build and counts as nonzero; an explicit 0 (the
		// "none" label) leaves secureAuth false and so hides the public area.
		if (v && (authFlags != 0) && kind != 0) {
			secureAuth = isSecureAuth(authCapability);
		}

		if (kind == -1) {
			kind = resolveAuthKind(authFlags, authCapability.a);
		}

		// publicMode only affects the encrypt bit, as isEncryptVisible shows.
		int displayFlags = buildAuthFlags(authType, kind, publicMode);

		int encryptFlags = computeAuthMode(authFlags, kind, forceSecure, mfpInfo);

		boolean defaultAuth = hasAuthFlags(displayFlags);

		// authFlags is stored as authKind; fillAuthSpinner and setupEnhancedPanel read it as a bit
		// set.
		authState.update(publicAllowed, authFlags, secureAuth, displayFlags, encryptFlags, defaultAuth);
	}

	/**
	 * Example: kind 8 is both device and enhanced, giving 1 | 4 = 5; kinds 4 and 7 match none,
	 * giving 0, which becomes 1 when groupAuthType is nonzero.
	 */
	private int authKindFlags(int kind, int groupAuthType) {
		int authFlags = 0;
		authFlags |= (usesDeviceAuth(kind) ? 1 : 0);
		authFlags |= (usesExternalAuth(kind) ? 2 : 0);
		authFlags |= (usesEnhancedAuth(kind) ? 4 : 0);
		if ((authFlags == 0) && (groupAuthType != 0)) {
			authFlags = 1;
		}

		return authFlags;
	}

	/**
	 * Kinds 5 and 6 also count as external, and 8 and 9 as enhanced, so these tests can combine.
	 */
	private boolean usesDeviceAuth(int deviceAuthKind) {
		return deviceAuthKind == 1
		|| deviceAuthKind == 5
		|| deviceAuthKind == 6
		|| deviceAuthKind == 8
		|| deviceAuthKind == 9;
	}

	private boolean usesExternalAuth(int externalAuthKind) {
		return externalAuthKind == 2
		|| externalAuthKind == 5
		|| externalAuthKind == 6;
	}

	private boolean usesEnhancedAuth(int externalAuthKind) {
		return externalAuthKind == 3
		|| externalAuthKind == 8
		|| externalAuthKind == 9;
	}

	/**
	 * A value of 2 turns on the public area through AuthState.secureAuth.
	 */
	private boolean isSecureAuth(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability) {
		return capability.c == 2;
	}

	private int resolveAuthKind(int encryptFlags, int credentialType) {
		// Returns 0, 1, 2 or 4. Examples: flags 3 with type 6 gives 2; flags 5 with type 9 gives
		// 4; flags 1 with type 6 first gives 2, then falls back to 1 because bit 2 is clear; flags
		// 0 gives 0.
		int kind = 1;
		// Prefer device auth when available.
		if ((encryptFlags & 1) != 0) {
			if (credentialType == 6) {
				kind = 2;
			} else if (credentialType == 9) {
				kind = 4;
			}
		} else if ((encryptFlags & 2) != 0) {
			kind = 2;
		} else if ((encryptFlags & 4) != 0) {
			kind = 4;
		} else {
			kind = 0;
		}

		// Fall back to device auth when external auth is unavailable.
		if ((encryptFlags & 2) == 0 && kind == 2) {
			kind = 1;
		}
		return kind;
	}

	/**
	 * Bit 1 user, 2 group, 4 server, 8 custom; each bit comes from one field table.
	 */
	private int buildAuthFlags(int authKind, int selectedKind, boolean publicMode) {
		int flags = 0;
		if (isUserVisible(authKind, selectedKind, publicMode)) {
			flags |= 1;
		}
		if (isGroupVisible(authKind, selectedKind, publicMode)) {
			flags |= 2;
		}
		if (isServerVisible(authKind, selectedKind, publicMode)) {
			flags |= 4;
		}
		if (isEncryptVisible(authKind, selectedKind, publicMode)) {
			flags |= 8;
		}
		return flags;
	}

	private boolean isUserVisible(int authKind, int selectedKind, boolean publicMode) {
		return lookupFlag(userFieldTable, selectedKind, authKind);
	}

	private boolean isGroupVisible(int authKind, int selectedKind, boolean publicMode) {
		return lookupFlag(groupFieldTable, selectedKind, authKind);
	}

	private boolean isServerVisible(int authKind, int selectedKind, boolean publicMode) {
		return lookupFlag(serverFieldTable, selectedKind, authKind);
	}

	private boolean isEncryptVisible(int authKind, int selectedKind, boolean publicMode) {
		// The custom area stays hidden in public mode whatever the table holds.
		return publicMode ? false : lookupFlag(encryptFieldTable, selectedKind, authKind);
	}

	/**
	 * Example: flags 3, forceSecure false gives 2; with forceSecure true gives 1; either becomes 0
	 * when the profile reports oap and its port has SSL on, or when kind is 0.
	 */
	private int computeAuthMode(int encryptFlags, int kind, boolean forceSecure, MfpInfo mfpInfo) {
		int mode = (encryptFlags != 0) ? (forceSecure ? 1 : 2) : 0;
		if (mfpInfo.profile.hasOap && mfpInfo.oap.port.sslEnable) {
			mode = 0;
		}
		if (kind == 0) {
			mode = 0;
		}
		return mode;
	}

	/**
	 * findViewById also matches the root itself, so dialogView may be the inflated root or a child
	 * that keeps the inflated parent; wrapInScrollView relies on that parent.
	 */
	private void inflateLayout() {
	    LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.select_mfp_auth_dialog, null);
		dialogView = view.findViewById(R.id.select_mfp_authdialog);
	}

	/**
	 * Runs only when bit 4 (enhanced) is set and fetchLoginScreen returns true; the panel's view
	 * is appended to the dialog root, and the listener passed from buildView is null.
	 */
	private void setupEnhancedPanel(Context context, View view, PrinterNames printerNames,
                                    CustomizedLoginInfo loginInfo, AuthState state, MfpSettingsView.SettingsListener listener) {

		int n = state.authKind;
		if ((n & 4) != 0) {
			MfpLoginScreenLoader loader = new MfpLoginScreenLoader();
			if (true == loader.fetchLoginScreen(activity, mfpInfo, 0)) {
				controlBodyData bodyData = loader.getBodyData();

				enhancedPanel = new MfpSettingsView(context,
										printerNames, bodyData, loginInfo, listener);
				LinearLayout root = view.findViewById(R.id.select_mfp_authdialog_root);
				View contentView = enhancedPanel.createView(context, loginInfo);
				root.addView(contentView);
			}
		}
	}

	/**
	 * Runs on build and on each spinner change; it only sets visibility, while the widget contents
	 * come from updateFields.
	 */
	private void updateFieldVisibility(View view, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, AuthState state, boolean publicMode) {
		updateModelNames(view);
		updateAuthTitle(view, state);
		updateAuthMessage(view, state);
		updatePublicArea(view, state);
		updateUserAreas(view, capability, state, publicMode);
		updateEncryptArea(view, state);
		updateDefaultAuthArea(view, state);
	}

	private void updateModelNames(View view) {
		TextView modelNameView = view.findViewById(R.id.printer_model_name);
		setVisible(modelNameView, true);
		EditText displayNameView = view.findViewById(R.id.printer_display_name);
		setVisible(displayNameView, true);
	}

	/**
	 * With an empty bit set the auth title and spinner are hidden, leaving only the printer names
	 * and flag-driven areas.
	 */
	private void updateAuthTitle(View view, AuthState state) {
		boolean visible = (state.authKind != 0);
		setVisible(view.findViewById(R.id.auth_title), visible);
		setVisible(view.findViewById(R.id.auth_kind_spinner), visible);
	}

	private void updateAuthMessage(View view, AuthState state) {
		setVisible(view.findViewById(R.id.auth_message), state.publicAllowed);
	}

	/**
	 * isPublicChecked reads this visibility, so hiding the area also makes the public checkbox
	 * count as unchecked.
	 */
	private void updatePublicArea(View view, AuthState state) {
		setVisible(view.findViewById(R.id.public_area), state.secureAuth);
	}

	/**
	 * Bit 8 of displayFlags, set only from encryptFieldTable and never in public mode.
	 */
	private void updateUserAreas(View view, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, AuthState state, boolean publicMode) {
		updateUserArea(view, capability, state, publicMode);
		updateGroupArea(view, capability, state, publicMode);
		updateServerArea(view, capability, state, publicMode);
		boolean customVisible = (state.displayFlags & 8) != 0;
		setVisible(view.findViewById(R.id.custom_area), customVisible);
	}

	/**
	 * The checkbox area is only ever set visible here, never hidden, so it keeps its earlier state
	 * when checkboxes no longer apply.
	 */
	private void updateUserArea(View view, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, AuthState state, boolean publicMode) {
		boolean isCheckboxShow = shouldShowCheckbox(capability, publicMode);
		if (isCheckboxShow) {
			// チェックボックスを表示
			setVisible(view.findViewById(R.id.user_checkbox_area), true);
		}

		boolean flag = (state.displayFlags & 1) != 0;
		setVisible(view.findViewById(R.id.user_area), flag);
	}

	private void updateGroupArea(View view, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, AuthState state, boolean publicMode) {

		boolean isCheckboxShow =  shouldShowCheckbox(capability, publicMode);
		if (isCheckboxShow) {
			// チェックボックスを表示
			setVisible(view.findViewById(R.id.group_checkbox_area), true);
		}

		// Bit 2 of displayFlags; the inner areas are adjusted only while the group area is shown.
		View root = view.findViewById(R.id.group_area);
		boolean flag = (state.displayFlags & 2) != 0;
		setVisible(root, flag);

		if (flag) {
			// When this product check holds, the group password area is hidden; otherwise the
			// group ID area is hidden when capability.b is 2 and shown for other values.
			if(jp.co.dalvolor.sdk.util.j.i(mfpInfo.productId)) {
				setVisible(root.findViewById(R.id.group_password_area), false);
			} else {
				View group_id_area = root.findViewById(R.id.group_id_area);
				if (capability.b == 2) {
					setVisible(group_id_area, false);
				} else {
					setVisible(group_id_area, true);
				}
			}
		}
	}

	/**
	 * True in public mode or when capability.b is 6; with a null capability it simply returns
	 * publicMode, which validateAllAuth relies on by passing null.
	 */
	private boolean shouldShowCheckbox(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, boolean publicMode) {
		boolean ret = publicMode;

		if (capability != null) {
			if (publicMode || (capability.b == 6)) {
				// チェックボックスを表示
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * In public mode the server is entered as a number plus free text; otherwise it is picked by
	 * name from the capability's list. The inner areas are left alone while the outer area is
	 * hidden.
	 */
	private void updateServerArea(View view, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, AuthState state, boolean publicMode) {
		View extServerArea = view.findViewById(R.id.ext_server_area);
		boolean extServerVisible = (state.displayFlags & 4) != 0;
		setVisible(extServerArea, extServerVisible);
		View serverSelectArea = view.findViewById(R.id.server_select_area);
		View serverInputArea = view.findViewById(R.id.server_input_area);
		if (extServerVisible) {
			setVisible(serverSelectArea, !publicMode);
			setVisible(serverInputArea, publicMode);
		}
	}

	private void updateEncryptArea(View view, AuthState state) {
		// Any nonzero encryptFlags, 1 or 2, shows the encrypt area.
		setVisible(view.findViewById(R.id.encrypt_word_area), state.encryptFlags != 0);
	}

	/**
	 * GONE rather than INVISIBLE, so hidden areas take no layout space; a missing view is ignored.
	 */
	private void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Fills contents only; the spinner step may recompute authState through refreshAuth.
	 */
	private void updateFields(View view, PrinterNames printerNames, DeviceSession loginSettings, AuthState state,
                              boolean publicMode, MfpInfo mfpInfo, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability) {
		fillPrinterNames(view, printerNames);
		fillAuthSpinner(view, loginSettings, publicMode, capability, state.authKind);
		fillServerFields(view, loginSettings, state, publicMode, capability);
		fillEncryptWord(view, loginSettings);
	}

	private void fillPrinterNames(View view, PrinterNames printerNames) {
		setTextById(view, R.id.printer_model_name, printerNames.printerModelName);
		setEditTextById(view, R.id.printer_display_name, printerNames.printerDisplayName);
	}

	/**
	 * Items depend on the bit set and mode. Example: bits 3 in public mode give device,
	 * device-and-external, external, none (four items); bits 3 otherwise give device, external.
	 * Positions therefore do not correspond to fixed kinds.
	 */
	private void fillAuthSpinner(View view, DeviceSession loginSettings, boolean publicMode, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, int authKind) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinner = (Spinner) view.findViewById(R.id.auth_kind_spinner);

		if ((authKind & 1) != 0) {
			adapter.add(context.getString(R.string.auth_kind_device));
			if (publicMode && (authKind & 2) != 0) {
				adapter.add(context.getString(R.string.auth_kind_device_and_external_server));
			}
		}
		if ((authKind & 2) != 0) {
			adapter.add(context.getString(R.string.auth_kind_external_server));
		}
		if ((authKind & 4) != 0) {
			adapter.add(context.getString(R.string.auth_kind_enhanced_server));
		}
		if (publicMode) {
			adapter.add(context.getString(R.string.auth_kind_none));
		}

		spinner.setAdapter(adapter);

		// Public mode restores the choice from the saved retry count; otherwise from capability.a.
		int basePos = publicMode
				? selectAuthByState(adapter, loginSettings)
				: selectAuthByCapability(adapter, loginSettings, capability);

		spinner.setSelection(basePos);
		if (loginSettings != null) {
			// refreshAuth receives the list position, which updateAuthState then uses as the kind.
			refreshAuth(basePos, publicMode);
		}
	}

	/**
	 * forceSecure is rebuilt from the current encryptFlags (1 means true); only the user, group,
	 * server and custom areas are redrawn here, and buildView's updateFieldVisibility call covers
	 * the rest afterwards.
	 */
	private void refreshAuth(int selectedPos, boolean publicMode) {

		int flags = authState.encryptFlags;
		boolean secureAuth = (flags == 1);

		updateAuthState(authCapability, mfpInfo, userId,
			selectedPos, secureAuth, this.publicMode);

		updateUserAreas(dialogView, authCapability, authState, publicMode);
	}

	/**
	 * Maps capability.a to a label and returns its position, or 0 if the label is not in the list.
	 * Example: a 5 with timeoutSeconds 1 picks external; a 6 with null settings picks external; a
	 * 8 with null settings keeps the device default; a 9 with null settings picks enhanced.
	 */
	private int selectAuthByCapability(ArrayAdapter<String> adapter, DeviceSession loginSettings,
                                       jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability) {

		int authKind = capability.a;
		String select = context.getString(R.string.auth_kind_device);
		switch (authKind) {

			case 1:
				select = context.getString(R.string.auth_kind_device);
				break;

			case 2:
				select = context.getString(R.string.auth_kind_external_server);
				break;

			case 3:
				select = context.getString(R.string.auth_kind_enhanced_server);
				break;

			case 5:
				if (loginSettings != null) {
					if (loginSettings.getTimeoutSeconds() == 1) {
						select = context.getString(R.string.auth_kind_external_server);
					} else {
						select = context.getString(R.string.auth_kind_device);
					}
				}
				break;

			case 6:
				if (loginSettings != null && loginSettings.getTimeoutSeconds() != 1)
					select = context.getString(R.string.auth_kind_device);
				else
					select = context.getString(R.string.auth_kind_external_server);
				break;

			case 8:
				if (loginSettings != null) {
					if (loginSettings.getLoginInfo() != null)
						select = context.getString(R.string.auth_kind_enhanced_server);
					else
						select = context.getString(R.string.auth_kind_device);
				}
				break;

			case 9:
				if (loginSettings != null && loginSettings.getLoginInfo() == null)
					select = context.getString(R.string.auth_kind_device);
				else
					select = context.getString(R.string.auth_kind_enhanced_server);
				break;
		}

		// equals compares the localized label text, so the labels must match those added in
		// fillAuthSpinner.
		int ret = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(select)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Retry count 0 picks "none"; 1 or 4 with timeoutSeconds 1 picks external; anything else, such
	 * as 2, keeps the device label.
	 */
	private int selectAuthByState(ArrayAdapter<String> adapter, DeviceSession loginSettings) {
		String select = context.getString(R.string.auth_kind_device);

		if (loginSettings != null) {
			switch (loginSettings.getRetryCount()) {
				case 0: {
					select = context.getString(R.string.auth_kind_none);
					break;
				}
				case 1:
				case 4: {
					if (loginSettings.getTimeoutSeconds() == 1) {
						select = context.getString(R.string.auth_kind_external_server);
					}
					break;
				}
			}
		}

		int ret = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(select)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * The user fields come from userName and password, the group fields from host and path, and
	 * the server name from the access token.
	 */
	private void fillServerFields(View view, DeviceSession loginSettings, AuthState state, boolean publicMode, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability) {
		String jobId = null;
		if (loginSettings != null) {
			String userName = loginSettings.getUserName();
			String password = loginSettings.getPassword();
			fillUserFields(view, userName, password);
			String hookID = loginSettings.getHost();
			String hookPWD = loginSettings.getPath();
			fillGroupFields(view, hookID, hookPWD);
			jobId = loginSettings.getAccessToken();
		}

		ArrayList<jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c> serverList = capability.f;

		// Public mode ignores the capability's list and raises a negative capability.i to 0 in the
		// shared capability object, so findServerIndex returns a usable spinner position.
		if (publicMode) {
			serverList = new ArrayList<jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c>();
			if (capability.i < 0) {
				capability.i = 0;
			}
		}

		// A null list in non-public mode leaves the server spinner unfilled.
		if (serverList != null) {
			int selectedIndex = findServerIndex(capability, serverList, jobId);
			fillServerSpinners(view, publicMode, serverList, selectedIndex, jobId);
		}
	}

	/**
	 * 保存済みのサーバー名に一致するサーバー番号を取得します。
	 * 一致するものがなければ機器の既定値を返します。
	 */
	private int findServerIndex(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability,
								ArrayList<jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c> serverList,
								String name) {
		// Returns the matching entry's a value, which fillServerNames matches against each entry's
		// a again; in public mode the list is empty, so the result is capability.i used directly
		// as a position.
		if (name != null && serverList != null) {
			int size = serverList.size();
			for (int i = 0; i < size; i++) {
				jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c server = serverList.get(i);
				if (name.equals(server.b)) {
					return server.a;
				}
			}
		}
		return capability.i;
	}

	/**
	 * Null values show as empty text, so the later equals checks cannot fail on null.
	 */
	private void fillUserFields(View view, String userName, String password) {
		if (userName == null) {
			userName = "";
		}
		setEditTextById(view, R.id.user_id_edit, userName);
		if (password == null) {
			password = "";
		}
		setEditTextById(view, R.id.user_password_edit, password);

		if (authCapability != null) {
			// A saved "public" user with an empty password checks the public box only when
			// capability.c is 2, unchecks it otherwise, and blanks the user ID field either way.
			if ((userName.equals("public")) && (password.equals(""))) {
				if (authCapability.c != 2) {
					setCheckChecked(view, R.id.public_btn, false);
				} else {
					setCheckChecked(view, R.id.public_btn, true);
				}
				//please clear userid when it's public user.
				setEditTextById(view, R.id.user_id_edit, "");
			}
		}
	}

	private void fillGroupFields(View view, String hookID, String hookPWD) {
		String value = hookID == null ? "" : hookID;
		setEditTextById(view, R.id.group_id_edit, value);
		value = hookPWD == null ? "" : hookPWD;
		setEditTextById(view, R.id.group_password_edit, value);
	}

	/**
	 * -1 becomes position 0 so setSelection gets a valid index.
	 */
	private void fillServerSpinners(View view, boolean publicMode, ArrayList<jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c> serverList, int selectedIndex, String jobId) {
		if (selectedIndex == -1) {
			selectedIndex = 0;
		}

		if (publicMode) {
			fillServerNumbers(view, selectedIndex);
			fillServerNameInput(view, jobId);
		} else {
			fillServerNames(view, serverList, selectedIndex);
		}
	}

	/**
	 * Twenty entries, labelled with numbers 1 to 20 through the format; selectedIndex is the
	 * position, so 3 selects the entry formatted with 4, and readServerInput adds 1 back.
	 */
	protected void fillServerNumbers(View view, int selectedIndex) {
		Spinner spinner = (Spinner) view.findViewById(R.id.server_no_spinner);
		if (spinner != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			String template = context.getString(R.string.server_no_string_format);
			for (int i = 0; i < 20; i++) {
				adapter.add(String.format(template, i + 1));
			}

			spinner.setAdapter(adapter);
			spinner.setSelection(selectedIndex);
		}
	}

	/**
	 * The selection is the position of the last entry whose a equals selectedIndex, or 0. Example:
	 * a values 1, 3, 5 with selectedIndex 3 select position 1.
	 */
	private void fillServerNames(View view, ArrayList<jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c> serverList, int selectedIndex) {
		Spinner spinner = (Spinner) view.findViewById(R.id.server_name_spinner);
		if (spinner != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			int selectedIdx = 0;
			int n = serverList.size();
			for (int i = 0; i < n; i++) {
				jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c server = serverList.get(i);
				if (server.a == selectedIndex) {
					selectedIdx = i;
				}
				adapter.add(server.b);
			}

			spinner.setAdapter(adapter);
			spinner.setSelection(selectedIdx);
		}
	}

	private void fillServerNameInput(View view, String jobId) {
		String value = jobId == null ? "" : jobId;
		setEditTextById(view, R.id.server_name_input_edit, value);
	}

	/**
	 * A port value of 1 checks the box, the same value readEncryptWord writes back when it is
	 * checked.
	 */
	private void fillEncryptWord(View view, DeviceSession loginSettings) {
		if (loginSettings != null) {
			boolean encrypted = loginSettings.getPort() == 1;
			setCheckChecked(view, R.id.encrypt_word_check, encrypted);
			String encryptWord = loginSettings.getDeviceName();
			String value = encryptWord == null ? "" : encryptWord;
			setEditTextById(view, R.id.encrypt_word_edit, value);
		}
	}

	/**
	 * Rows are kinds (0, 1, 2, 4 and 8 arrive here) and columns are auth types; row 8 reuses row
	 * 1, and any row or column outside the table gives false. Example: encryptFieldTable row 4,
	 * column 6 is true, while row 5 or column 7 is false.
	 */
	private boolean lookupFlag(boolean[][] table, int row, int column) {
		boolean result = false;
		if (row == 8) {
			row = 1;
		}
		if (table.length > row && table[row].length > column) {
			result = table[row][column];
		}
		return result;
	}

	/**
	 * A missing view is ignored, as in each lookup helper below.
	 */
	private void setTextById(View view, int id, String value) {
		TextView textView = view.findViewById(id);
		if (textView != null) {
			textView.setText(value);
		}
	}

	private void setEditTextById(View view, int id, String value) {
		EditText editText = view.findViewById(id);
		if (editText != null) {
			editText.setText(value);
		}
	}

	/**
	 * ログイン情報を認証ダイアログ上のテキストボックスから読み込み、
	 * loginSettingsに保存します。
	 * 読み込んだログイン情報の有効性チェックも同時に行われます。
	 *
	 * @return 読み込んだログイン情報が有効であればtrue、無効であればfalse
	 */
	protected boolean saveAuthSettings() {
		// A session created here keeps only the values this save writes.
		boolean result = false;

		AuthState state = this.authState;

		if (loginSettings == null) {
			loginSettings = new DeviceSession();
		}

		DeviceSession settings = loginSettings;

		// The public form written here (retry 1, user "public", empty password and token) is the
		// form fillUserFields recognizes when the dialog is built again.
		if (isPublicChecked(dialogView) == true) {
			// 公共チェックボックスが選択状態の場合
			settings.setRetryCount(1);
			settings.setUserName("public");
			settings.setPassword("");
			settings.setAccessToken("");
			result = true;
		} else {
			// Public mode reads the spinner label; otherwise the device's auth type decides the
			// path.
			if (publicMode == true) {
				result = validateEnhancedAuth(context, dialogView, state, authCapability, mfpInfo, settings);
			} else {
				result = validateExternalAuth(context, dialogView, state, authCapability, mfpInfo, settings);
			}
		}
		return result;
	}

	/**
	 * Label kinds: "none" gives 0, which saves retry count 0 and succeeds. Example: the
	 * device-and-external label (8) with only the user checkbox checked gives retry 1, then
	 * applyAuthKind sets capability a 5, b 0 and returns true. The enhanced label (4) falls to
	 * applyAuthKind's default and returns false.
	 */
	private boolean validateEnhancedAuth(Context context, View view, AuthState state, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, MfpInfo mfpInfo, DeviceSession settings) {

		boolean isValidAuth = false;

		String kind = getAuthKindLabel(view);

		int authKind = authKindFromLabel(kind);

		if (authKind == 0) {
			settings.setRetryCount(0);
			isValidAuth = true;
		} else {
			loginInfo = null;
			validateServerSelection(view, capability, true, settings);
			readEncryptWord(view, settings);
			applyDefaultAuthSetting(view);
			isValidAuth = validateAllAuth(view, settings, true);

			if (isValidAuth == true) {
				isValidAuth = applyAuthKind(capability, settings, authKind);
			}
		}

		return isValidAuth;
	}

	/**
	 * An auth type of 5 succeeds only when authState has no auth bits, saving retry 0; the
	 * enhanced label succeeds only if the panel exists; every other label is validated by auth
	 * type.
	 */
	private boolean validateExternalAuth(Context context, View view, AuthState state, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, MfpInfo mfpInfo, DeviceSession settings) {
		boolean isValidAuth = false;

		int kind = mfpInfo.getAuthType(capability);

		String temp = null;

		if (kind == 5) {
			isValidAuth = isDefaultAuth(state);
			if (isValidAuth == true) {
				settings.setRetryCount(0);
			}
		} else {
			temp = getAuthKindLabel(view);
			if (TextUtils.isEmpty(temp) == false
					&& temp.equals(context.getString(R.string.auth_kind_enhanced_server))) {

				if (enhancedPanel != null) {
					loginInfo = enhancedPanel.getLoginInfo(view);
					applyDefaultAuthSetting(view);
					isValidAuth = true;
				}
			} else {
				loginInfo = null;

				validateServerSelection(view, capability, false, settings);
				readEncryptWord(view, settings);
				applyDefaultAuthSetting(view);
				// The type from getAuthType, not the label, chooses the rule, with publicMode
				// false so checkboxes apply only when capability.b is 6.
				isValidAuth = validateByAuthKind(view, kind, capability, settings, false);
			}
		}

		return isValidAuth;
	}

	private boolean isDefaultAuth(AuthState state) {
		return state.authKind == 0;
	}

	/**
	 * Reported to the callback as useEnhancedLogin; a checked public box overrides the enhanced
	 * label.
	 */
	private boolean needsEnhancedLogin(View view) {

		boolean result = false;
		String kind = getAuthKindLabel(view);

		if (TextUtils.isEmpty(kind) == false
				&& kind.equals(context.getString(R.string.auth_kind_enhanced_server))
				&& !isPublicChecked(view)) {
			result = true;
		}

		return result;
	}

	/**
	 * A hidden or missing public area counts as unchecked even if the checkbox is still checked.
	 */
	private boolean isPublicChecked(View view) {
		boolean checked = false;
		LinearLayout publicArea = view.findViewById(R.id.public_area);
		boolean visible = publicArea.getVisibility() != View.GONE;

		if (visible) {
			CheckBox cb = (CheckBox) view.findViewById(R.id.public_btn);
			checked = cb != null && cb.isChecked();
		}
		return checked;
	}

	/**
	 * Only 1 counts; 2 does not, even though it also shows the encrypt area.
	 */
	private boolean isEncryptEnabled(AuthState state) {
		int flags = state.encryptFlags;
		return flags == 1;
	}

	/**
	 * ログイン情報を読み込みます。
	 *
	 * @param authKind 認証タイプ
	 * @return ログイン情報の有効性
	 */
	private boolean validateByAuthKind(View view,
									   int authKind,
									   jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability,
									   DeviceSession settings,
									   boolean publicMode) {
		// Types 0 and 3 need user values (retry 1); 1 needs group values (retry 2); 2 needs both
		// (retry 4); 4 needs user values and adds group values when present (retry 4, else 1).
		// Other types give false. Empty text still counts, since only missing widgets or unchecked
		// checkboxes fail.
		boolean ret = false;
		boolean deviceOK = false;

		switch (authKind) {
			case 0:
			case 3:
				deviceOK = validateUserAuth(view, capability, settings, publicMode);
				if (deviceOK) {
					settings.setRetryCount(1);
					ret = true;
				}
				break;
			case 1:
				deviceOK = validateGroupAuth(view, capability, settings, publicMode);
				if (deviceOK) {
					settings.setRetryCount(2);
					ret = true;
				}
				break;
			case 2:
				deviceOK = validateUserAuth(view, capability, settings, publicMode);
				if (deviceOK) {
					deviceOK = validateGroupAuth(view, capability, settings, publicMode);
					if (deviceOK) {
						settings.setRetryCount(4);
						ret = true;
					}
				}
				break;
			case 4:
				ret = validateUserAuth(view, capability, settings, publicMode);
				if (ret == true) {
					deviceOK = validateGroupAuth(view, capability, settings, publicMode);
					if (deviceOK == true) {
						settings.setRetryCount(4);
					} else {
						settings.setRetryCount(1);
					}
					ret = true;
				}
				break;
		}

		return ret;
	}

	/**
	 * The null capability makes the checkboxes apply here. Both checked gives retry 4, user only
	 * gives 1, group only gives 2, and neither fails with settings unchanged.
	 */
	private boolean validateAllAuth(View view, DeviceSession settings, boolean publicMode) {
		boolean ret = false;

		boolean deviceOK = validateUserAuth(view, null, settings, publicMode);
		boolean extOK = validateGroupAuth(view, null, settings, publicMode);

		if (deviceOK && extOK) {
			settings.setRetryCount(4);
			ret = true;
		} else if (deviceOK && !extOK) {
			settings.setRetryCount(1);
			ret = true;
		} else if (!deviceOK && extOK) {
			settings.setRetryCount(2);
			ret = true;
		}

		return ret;
	}

	/**
	 * Example: kind 2 with retry 4 sets a 2, b 1; kind 8 with retry 1 sets a 5, b 0; retry 2 under
	 * kinds 2 or 8 fails, leaving the capability unchanged. Kinds other than 1, 2 and 8 reset a
	 * and b to 0 and fail.
	 */
	private boolean applyAuthKind(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, DeviceSession settings, int authKind) {
		boolean ret = true;

		if (capability == null || settings == null) {
			ret = false;
		} else {
			int retryCount = settings.getRetryCount();

			switch (authKind) {
				case 1:
					if (retryCount == 4) {
						capability.a = 1;
						capability.b = 1;
					} else if (retryCount == 1) {
						capability.a = 1;
						capability.b = 0;
					} else if (retryCount == 2) {
						capability.a = 0;
						capability.b = 1;
					}
					break;

				case 2:
					if (retryCount == 4) {
						capability.a = 2;
						capability.b = 1;
					} else if (retryCount == 1) {
						capability.a = 2;
						capability.b = 0;
					} else if (retryCount == 2) {
						ret = false;
					}
					break;

				case 8:
					if (retryCount == 4) {
						capability.a = 5;
						capability.b = 1;
					} else if (retryCount == 1) {
						capability.a = 5;
						capability.b = 0;
					} else if (retryCount == 2) {
						ret = false;
					}
					break;

				default:
					capability.a = 0;
					capability.b = 0;
					ret = false;
					break;
			}
		}

		return ret;
	}

	/**
	 * When checkboxes apply, the user checkbox must be checked and shown, and isShown also needs
	 * all its ancestors visible; otherwise nothing is written and the result is false.
	 */
	private boolean validateUserAuth(View view, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, DeviceSession settings, boolean publicMode) {
		String username = getEditText(view, R.id.user_id_edit);
		String password = getEditText(view, R.id.user_password_edit);

		boolean ret = false;

		if (username != null && password != null) {

			boolean c = shouldShowCheckbox(capability, publicMode);
			if (c) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.user_id_area_checkbox);

				if (cb != null && cb.isChecked() && cb.isShown()) {
					settings.setUserName(username);
					settings.setPassword(password);
					ret = true;
				}
			} else {
				settings.setUserName(username);
				settings.setPassword(password);
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Same rule as validateUserAuth, but the group ID and password go into host and path.
	 */
	private boolean validateGroupAuth(View view, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, DeviceSession settings, boolean publicMode) {

		String hookID = getEditText(view, R.id.group_id_edit);
		String hookPWD = getEditText(view, R.id.group_password_edit);
		boolean ret = false;

		if (hookID != null && hookPWD != null) {

			boolean c = shouldShowCheckbox(capability, publicMode);
			if (c) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.group_id_area_checkbox);

				if (cb != null && cb.isChecked() && cb.isShown()) {
					settings.setHost(hookID);
					settings.setPath(hookPWD);
					ret = true;
				}
			} else {
				settings.setHost(hookID);
				settings.setPath(hookPWD);
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * 外部サーバー認証の選択内容を読み込みます
	 *
	 * @return ログイン情報の有効性
	 */
	private boolean validateServerSelection(View view, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, boolean publicMode, DeviceSession settings) {
		// Acts only for the external label (2): timeoutSeconds 1 is what selectAuthByCapability
		// and selectAuthByState read to reselect external. The device-and-external label (8)
		// leaves it untouched.
		boolean ret = false;

		String temp = getAuthKindLabel(view);
		if (authKindFromLabel(temp) == 2) {
			settings.setTimeoutSeconds(1);
			if (publicMode == true) {
				ret = readServerInput(view, settings);
			} else {
				ret = readServerSelection(view, capability, settings);
			}
		}

		return ret;
	}

	/**
	 * A missing checkbox counts as unchecked; a missing edit field leaves the device name
	 * unchanged.
	 */
	private void readEncryptWord(View view, DeviceSession settings) {
		CheckBox cb = view.findViewById(R.id.encrypt_word_check);
		if (cb == null) {
			settings.setPort(0);
		} else {
			int port = cb.isChecked() ? 1 : 0;

			settings.setPort(port);
		}

		EditText edit = view.findViewById(R.id.encrypt_word_edit);
		if (edit != null) {
			settings.setDeviceName(edit.getText().toString());
		}
	}

	/**
	 * A result of 0 means no listed server had the selected name, and then neither the access
	 * token nor the job ID is written.
	 */
	private boolean readServerSelection(View view, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, DeviceSession settings) {
		boolean ret = false;

		String name = getSpinnerText(view, R.id.server_name_spinner);
		int jobId = findServerNumber(capability.f, name);

		//return value check
		if (jobId == 0) {
			ret = false;
		} else {
			settings.setAccessToken(name);
			settings.setJobId(jobId);
			ret = true;
		}

		return ret;
	}

	/**
	 * Always succeeds: the job ID is the 1-based spinner position and the access token the typed
	 * name, or empty.
	 */
	private boolean readServerInput(View view, DeviceSession settings) {

		int position = getSpinnerPosition(view, R.id.server_no_spinner);
		String jobId = getEditText(view, R.id.server_name_input_edit);

		settings.setAccessToken((jobId == null) ? "" : jobId);
		settings.setJobId(position);

		return true;
	}

	/**
	 * Returns null only when the widget is missing; empty text gives "", which the validators
	 * accept.
	 */
	private String getEditText(View view, int id) {
		String value = null;

		EditText editText = view.findViewById(id);
		if (editText != null) {
			Editable text = editText.getText();
			String txt = text.toString();
			value = txt;
		}
		return value;
	}

	/**
	 * サーバ選択スピナーの選択アイテムIDを取得します。
	 *
	 * @return サーバ選択スピナーの選択アイテムID
	 */
	private int getSpinnerPosition(View view, int id) {
		// A missing spinner gives 1, and a spinner with no selection (position -1) gives 0.
		int index = 1;

		Spinner spinner = (Spinner) view.findViewById(id);
		if (spinner != null) {
			int position = spinner.getSelectedItemPosition();
			index = 1 + position;
		}
		return index;
	}

	/**
	 * サーバ名選択スピナーの選択アイテムテキストを取得します。
	 *
	 * @return サーバ選択スピナーの選択アイテムテキスト
	 */
	private String getSpinnerText(View view, int id) {
		String value = null;

		Spinner spinner = (Spinner) view.findViewById(id);
		if (spinner != null) {
			value = (String) spinner.getSelectedItem();
		}
		return value;
	}

	/**
	 * サーバ名選択スピナーの選択アイテムIDを取得します。
	 *
	 * @param serverList サーバリスト
	 * @param name       サーバー名
	 * @return サーバ名選択スピナーの選択アイテムID
	 */
	private int findServerNumber(ArrayList<jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c> serverList, String name) {
		// Entries with an empty name are skipped; 0 means no match.
		int serverNum = 0;

		if ((serverList != null) && (name != null)) {
			for (jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.c serverCapability : serverList) {
				String n = serverCapability.b;
				if (!TextUtils.isEmpty(n) && n.equals(name)) {
					serverNum = serverCapability.a;
					break;
				}
			}
		}

		return serverNum;
	}

	/**
	 * The device label and any unknown text give 1; external 2, enhanced 4, none 0,
	 * device-and-external 8.
	 */
	private int authKindFromLabel(String label) {
		int kind = 1;
		if (label.equals(context.getString(R.string.auth_kind_external_server))) {
			kind = 2;
		} else if (label.equals(context.getString(R.string.auth_kind_enhanced_server))) {
			kind = 4;
		} else if (label.equals(context.getString(R.string.auth_kind_none))) {
			kind = 0;
		} else if (label.equals(context.getString(R.string.auth_kind_device_and_external_server))) {
			kind = 8;
		}

		return kind;
	}

	private String getAuthKindLabel(View view) {
		String value = null;
		Spinner spinner = (Spinner) view.findViewById(R.id.auth_kind_spinner);
		if (spinner != null) {
			value = (String) spinner.getSelectedItem();
		}
		return value;
	}

	// #### DialogInterface.OnClickListener ####
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// loginSettings may be null here if the save in onTouch failed.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// [1] ＯＫボタンの処理
			if (listener != null) {
				listener.onConfirm(needsEnhancedLogin(dialogView), loginSettings, loginInfo, displayName);
			}

		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			// [2] キャンセルボタンの処理
			if (listener != null) {
				listener.onDismiss();
			}

		}
	}
	// #### DialogInterface.OnClickListener end ####

	// #### View.OnTouchListener ####
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the release is handled; other actions return false, so the button's normal pressed
		// feedback still works.
		boolean result = false;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			// [1] OKボタンのリリース時に入力内容を読み込み、検証する

			if (saveAuthSettings() == false) {
				// A failed save hands null settings to the callback instead of partly written
				// ones.
				loginSettings = null;
			}

			displayName = getEditText(dialogView, R.id.printer_display_name);

			if (listener != null) {
				result = listener.onValidate(needsEnhancedLogin(dialogView), loginSettings, loginInfo);
			} else {
				result = true;
			}
		}
		return result;
	}

	// #### CompoundButton.OnCheckedChangeListener ####
	@Override
	public void onCheckedChanged(CompoundButton compoundButton,
								 boolean isChecked) {
		// [1] 各チェックボックス変更時の処理
		View view = dialogView;
		// Ids are compared at runtime, so every registered checkbox must have a case here to have
		// any effect.
		int id = compoundButton.getId();
		switch (id) {
			case R.id.public_btn:
				onPublicChecked(view, compoundButton, isChecked);
				break;
			case R.id.user_id_area_checkbox:
				// 本人の認証情報を使用のチェック状態変化時の処理
				setUserFieldsEnabled(view, compoundButton, isChecked);
				break;
			case R.id.group_id_area_checkbox:
				// 所属グループの認証情報を使用のチェック状態変化時の処理
				setGroupFieldsEnabled(view, compoundButton, isChecked);
				break;
			case R.id.encrypt_word_check:
				onEncryptChecked(view, compoundButton, isChecked);
				break;

		}
	}
	// #### CompoundButton.OnCheckedChangeListener end ####

	private void updateUserCheckboxes(View view, DeviceSession loginSettings, boolean publicMode) {

		// Example: public mode with retry 2 gives userAllowed false, groupAllowed true, so under
		// the device label the user box is unchecked and the group box checked. The user fields'
		// visibility follows userAllowed, even where the box is forced checked.
		boolean userAllowed = allowsUserLogin(loginSettings, publicMode);
		boolean groupAllowed = allowsGroupLogin(loginSettings, publicMode);

		CheckBox cb = (CheckBox) view.findViewById(R.id.user_id_area_checkbox);
		if (cb != null) {

			int authKind = authKindFromLabel(getAuthKindLabel(view));

			if (userAllowed && (authKind == 2 || authKind == 8)) {
				cb.setChecked(true);
				cb.setEnabled(false);
			} else if (publicMode == false) {
				cb.setChecked(true);
				cb.setEnabled(false);
			} else {
				cb.setChecked(userAllowed);
			}
		}
		setUserFieldsEnabled(view, null, userAllowed);

		setCheckChecked(view, R.id.group_id_area_checkbox, groupAllowed);
		setGroupFieldsEnabled(view, null, groupAllowed);
	}

	/**
	 * Outside public mode, or with no saved settings, user login is allowed; in public mode only
	 * retry 1 or 4 allows it.
	 */
	private boolean allowsUserLogin(DeviceSession loginSettings, boolean publicMode) {
		boolean ret = true;

		if (publicMode && loginSettings != null) {
			int retry = loginSettings.getRetryCount();
			if (retry != 1 && retry != 4) {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * In public mode only retry 2 or 4 allows group login.
	 */
	private boolean allowsGroupLogin(DeviceSession loginSettings, boolean publicMode) {
		boolean ret = true;

		if (publicMode && loginSettings != null) {
			int retry = loginSettings.getRetryCount();
			if (retry != 2 && retry != 4) {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Shows or hides the user titles and edit fields; nothing changes while capability.a is 4 or
	 * 0.
	 */
	private void setUserFieldsEnabled(View view, CompoundButton compoundButton, boolean isChecked) {
		if (authCapability.a != 4 && authCapability.a != 0) {
			setVisible(view.findViewById(R.id.user_id_title), isChecked);
			setVisible(view.findViewById(R.id.user_id_edit), isChecked);
			setVisible(view.findViewById(R.id.user_password_title), isChecked);
			setVisible(view.findViewById(R.id.user_password_edit), isChecked);
		}
	}

	/**
	 * Nothing changes while capability.b is 5 or 0; for b 2 the group ID fields are left alone,
	 * matching updateGroupArea hiding that area.
	 */
	private void setGroupFieldsEnabled(View view, CompoundButton compoundButton, boolean isChecked) {

		if (authCapability.b != 5 && authCapability.b != 0) {
			if (authCapability.b != 2) {
				setVisible(view.findViewById(R.id.group_id_title), isChecked);
				setVisible(view.findViewById(R.id.group_id_edit), isChecked);

			}
			setVisible(view.findViewById(R.id.group_password_title), isChecked);
			setVisible(view.findViewById(R.id.group_password_edit), isChecked);
			setVisible(view.findViewById(R.id.group_annotation_area), isChecked);
		}
	}

	/**
	 * Forwards the change to the enhanced panel, then passes !isChecked, so checking the public
	 * box disables the credential, server and encrypt fields and unchecking enables them.
	 */
	private void onPublicChecked(View view, CompoundButton compoundButton, boolean isChecked) {
		if (enhancedPanel != null) {
			enhancedPanel.onCheckedChanged(compoundButton, isChecked);
		}
		if (isChecked == true) {
			TextView publicTitle = (TextView) dialogView.findViewById(R.id.public_title);
			if (publicTitle != null) {
				// Moving focus to the title and hiding the keyboard leaves no disabled edit field
				// holding input.
				publicTitle.requestFocusFromTouch();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(compoundButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		applyFieldState(view, authCapability, !isChecked, publicMode);
    }

	private void onEncryptChecked(View view, CompoundButton compoundButton, boolean isChecked) {
		EditText edit = view.findViewById(R.id.encrypt_word_edit);
		if (edit != null) {
			edit.setEnabled(isChecked);
		}
	}

	/**
	 * Changes only enabled state; visibility stays as updateFieldVisibility set it.
	 */
	private void applyFieldState(View view, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, boolean allow, boolean publicMode) {

		applyUserFieldState(view, capability, allow, publicMode);
		applyGroupFieldState(view, capability, allow, publicMode);
		applyServerFieldState(view, allow);
		applyEncryptFieldState(view, allow);
	}

	/**
	 * Example: with allow true in public mode under the device label, the user checkbox is
	 * enabled; under external or device-and-external, or outside public mode, it stays disabled,
	 * matching the forced checks in onItemSelected.
	 */
	private void applyUserFieldState(View view,
							  jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability,
							  boolean allow,
							  boolean publicMode) {

		boolean isCheckboxShow = shouldShowCheckbox(capability, publicMode);
		if (isCheckboxShow) {
			String temp = getAuthKindLabel(view);
			int authKind = authKindFromLabel(temp);
			boolean checkboxEnabled = allow;
			if (allow == true && (authKind == 2 || authKind == 8)) {
				checkboxEnabled = false;
			} else if (publicMode == false) {
				checkboxEnabled = false;
			}

			setViewEnabled(view, R.id.user_id_area_checkbox_text, allow);
			setCheckEnabled(view, R.id.user_id_area_checkbox, checkboxEnabled);

		}

		setViewEnabled(view, R.id.user_id_title, allow);
		setViewEnabled(view, R.id.user_password_title, allow);
		setEditEnabled(view, R.id.user_id_edit, allow);
		setEditEnabled(view, R.id.user_password_edit, allow);
	}

	private void applyGroupFieldState(View view, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, boolean allow, boolean publicMode) {

		boolean isCheckboxShow = shouldShowCheckbox(capability, publicMode);
		if (isCheckboxShow) {
			setViewEnabled(view, R.id.group_id_area_checkbox_text, allow);
			setCheckEnabled(view, R.id.group_id_area_checkbox, allow);

		}
		setViewEnabled(view, R.id.group_id_title, allow);
		setViewEnabled(view, R.id.group_password_title, allow);
		setEditEnabled(view, R.id.group_id_edit, allow);
		setEditEnabled(view, R.id.group_password_edit, allow);
		setViewEnabled(view, R.id.group_annotation_area, allow);
	}

	private void applyServerFieldState(View view, boolean enabled) {
		setViewEnabled(view, R.id.server_no_title, enabled);
		setViewEnabled(view, R.id.server_name_title, enabled);
		setViewEnabled(view, R.id.server_name_input_title, enabled);

		setSpinnerEnabled(view, R.id.server_no_spinner, enabled);
		setSpinnerEnabled(view, R.id.server_name_spinner, enabled);

		setEditEnabled(view, R.id.server_name_input_edit, enabled);
	}

	private boolean isUserAuthEnabled(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, boolean publicMode) {
		return capability.a != 4 && capability.a != 0;
	}

	private void applyEncryptFieldState(View view, boolean allow) {
		setViewEnabled(view, R.id.encrypt_word_title, allow);
		setEditEnabled(view, R.id.encrypt_word_edit, allow);
		setCheckEnabled(view, R.id.encrypt_word_check, allow);
	}

	private void setViewEnabled(View view, int id, boolean enabled) {
		TextView textView = (TextView) view.findViewById(id);
		if (textView != null) {
			textView.setEnabled(enabled);
		}
	}

	/**
	 * Dropping focusability as well keeps a disabled field from taking focus or opening the
	 * keyboard.
	 */
	private void setEditEnabled(View view, int id, boolean enabled) {

		EditText editText = view.findViewById(id);
		if (editText != null) {
			editText.setEnabled(enabled);
			editText.setFocusable(enabled);
			editText.setFocusableInTouchMode(enabled);
		}
	}

	private void setSpinnerEnabled(View view, int id, boolean enabled) {
		Spinner spinner = view.findViewById(id);
		if (spinner != null) {
			spinner.setEnabled(enabled);
		}
	}

	private void setCheckEnabled(View view, int id, boolean enabled) {
		CheckBox checkBox = view.findViewById(id);
		if (checkBox != null) {
			checkBox.setEnabled(enabled);
		}
	}

	private void setCheckChecked(View view, int id, boolean checked) {
		CheckBox checkBox = view.findViewById(id);
		if (checkBox != null) {
			checkBox.setChecked(checked);
		}
	}

	/**
	 * A missing checkbox sets MfpUtils.setDebugMode to false, so each save sets the flag one way
	 * or the other.
	 */
	private void applyDefaultAuthSetting(View view) {

		CheckBox cb = view.findViewById(R.id.default_auth_setting_check);
		if (cb == null) {
			MfpUtils.setDebugMode(false);
		} else {
			MfpUtils.setDebugMode(cb.isChecked());
		}
	}

	private boolean hasAuthFlags(int displayFlags) {
		return displayFlags != 0;
	}

	/**
	 * Shown whenever any display bit is set, per hasAuthFlags.
	 */
	private void updateDefaultAuthArea(View view, AuthState state) {
		setVisible(view.findViewById(R.id.default_auth_setting_area), state.defaultAuth);
	}

	/**
	 * Back or outside-touch cancel reports onDismiss, the same as the negative button.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		if (listener != null) {
			listener.onDismiss();
		}
	}

	/**
	 * The label gives the kind directly (0, 1, 2, 4 or 8), so resolveAuthKind is skipped and the
	 * table row follows the label. Example: the enhanced label gives row 4, where only
	 * encryptFieldTable has true entries (columns 0, 2, 3, 4 and 6), so outside public mode only
	 * the custom area can show.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		Spinner spinner =(Spinner)adapterView;
		String kind = (String) spinner.getSelectedItem();

		View vd = dialogView;
		String printerModel = printerNames == null ? "" : printerNames.printerModelName;
		AuthState authState = this.authState;
		boolean ee = isEncryptEnabled(authState);

		int authKind = authKindFromLabel(kind);
		updateAuthState(authCapability, mfpInfo, printerModel, authKind, ee, this.publicMode);

		updateFieldVisibility(dialogView, authCapability, this.authState, publicMode);

		boolean isCheckboxShow = shouldShowCheckbox(authCapability, publicMode);
		if (isCheckboxShow) {
			// The same rule as updateUserCheckboxes: under external or device-and-external, or
			// outside public mode, the user box is forced checked and locked with its fields
			// shown.
			if (authKind == 2 || authKind == 8) {

				setCheckChecked(vd, R.id.user_id_area_checkbox, true);
				setUserFieldsEnabled(vd, null, true);
				setCheckEnabled(vd, R.id.user_id_area_checkbox, false);
			} else if (publicMode == false) {
				setCheckChecked(vd, R.id.user_id_area_checkbox, true);
				setUserFieldsEnabled(vd, null, true);
				setCheckEnabled(vd, R.id.user_id_area_checkbox, false);

			} else if (!isPublicChecked(vd)) {
				// In public mode with other labels the box is unlocked again, unless the public
				// box has disabled the credential fields.
				setCheckEnabled(vd, R.id.user_id_area_checkbox, true);
			}
		}
	}

	/**
	 * No selection keeps the last computed state and visibility.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}


}
