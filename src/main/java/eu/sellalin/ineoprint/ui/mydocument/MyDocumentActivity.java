package eu.sellalin.ineoprint.ui.mydocument;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.FilerEncryptManager;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherMydocumentSettingDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.smb.SmbCifsClient;

public class MyDocumentActivity extends PSMFragmentActivity implements
		DialogInterface.OnDismissListener, PSMCallback,
		FilerEncryptManager.Listener,
		KMLauncherMydocumentSettingDialogFragment.SettingsChangeListener,
		MyDocumentLockPasswordDialogFragment.ResultListener,
		MyDocumentSortDialogFragment.SortChangeListener,
		AccountManager.AccountDbChangedListener,
		FileDownloader.DownloadListener, StorageUploader.UploadListener {
	static final String TAG3 = MyDocumentActivity.class.getName();

	static {
		// Runs once, when the class is first loaded and before any instance exists. If the library
		// cannot be loaded, the class fails to initialise and the activity never starts.
		System.loadLibrary("ndkfoo");
	}
	/**
	 * Callers pass these ordinals as int extras, and readIntentExtras maps them back by ordinal.
	 * Reordering FunctionType or HomeButtonType therefore changes what existing callers' values
	 * mean.
	 */
	public static final int FUNCTION_FILE_SELECT_ORDINAL = FunctionType.FUNCTION_FILE_SELECT
			.ordinal();
	public static final int FUNCTION_FOLDER_SELECT_ORDINAL = FunctionType.FUNCTION_FOLDER_SELECT
			.ordinal();
	public static final int FUNCTION_SHORTCUT_ORDINAL = FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT
			.ordinal();

	public static final int HOME_OK_ORDINAL = HomeButtonType.HOME_OK.ordinal();
	public static final int HOME_OK_AFTER_CONFIRMING_ORDINAL = HomeButtonType.HOME_OK_AFTER_CONFIRMING
			.ordinal();

	public static final int HOME_NG_ORDINAL = HomeButtonType.HOME_NG.ordinal();

	static final int[] ACTION_MENU_IDS = {
			R.id.mydoc_action_bar_intent_app1, R.id.mydoc_action_bar_intent_app2,
			R.id.mydoc_action_bar_intent_app3, R.id.mydoc_action_bar_intent_app4,
			R.id.mydoc_action_bar_intent_app5 };
	public interface DialogCallback {

		public void onDialogConfirm(Object data, CreateDialogType dialogType);

		public void onDialogConfirmWithText(String text, Object Data,
				CreateDialogType dialogType);

		public void onDialogCancel(Object data, CreateDialogType dialogType);

		public void onDialogDismissed(Object data, CreateDialogType dialogType);

	}
	public enum CooperationMode {
		COOP_MODE_NONE, COOP_MODE_GET, COOP_MODE_PRINT, COOP_MODE_SHARE, COOP_MODE_INTENT_APP, COOP_MODE_FILE_SAVE
	};

	public enum MfpExcuteMode {
		ONLY_DATA_SELECT, // MFP 实行无
		ON_EXCUTE, // MFP 实行有
		ON_TEST_EXCUTE
	}

	public enum CabSelectItemType {
		NOT_SELECTED, SELECTED_LIST_ITEM, FINDER_FOLDER_TREE, FINDER_FILE, FINDER_FOLDER
	}

	protected enum HomeButtonType {
		HOME_OK, HOME_OK_AFTER_CONFIRMING, HOME_NG
	}

	/**
	 * Constant order is part of the intent contract through the ordinals above. FUNCTION_NONE is
	 * 0, so a missing "FunctionType" extra selects it.
	 */
	protected enum FunctionType {
		FUNCTION_NONE, FUNCTION_FILE_SELECT, FUNCTION_FOLDER_SELECT, FUNCTION_MOVEFOLDER_SELECT, FUNCTION_FILE_SELECT_BY_SHORTCUT
	}

	DialogCallback dialogCallback;

	private ActionMode.Callback actionModeCallback;
	private DialogUtil.EditListener editListener;
	protected DialogUtil.DialogActionListener dialogHelper;
	ActionMode actionMode;
	public Menu optionsMenu;
	protected String selectedPath = null;
	protected String currentPath = null;
	public CabSelectItemType cabSelectItem = CabSelectItemType.NOT_SELECTED;

	private FrameLayout contentFrame = null;

	protected FinderController finderController = null;
	protected FinderController.FinderType finderType = FinderController.FinderType.FINDER_LOCAL;

	private FunctionType functionType = FunctionType.FUNCTION_FILE_SELECT;
	private HomeButtonType homeButtonType = HomeButtonType.HOME_OK;
	private MfpExcuteMode mfpExecuteMode = MfpExcuteMode.ONLY_DATA_SELECT;
	CooperationMode cooperationMode = CooperationMode.COOP_MODE_NONE;

	private int orientation = Configuration.ORIENTATION_UNDEFINED;

	FileDownloader downloadTask = null;

	private FilerEncryptManager encryptionHelper = new FilerEncryptManager(
			this, this);
	private int pendingActionId = 0;

	protected CreateDialogType dialogType = null;
	protected int dialogId = 0;
	protected Object dialogData = null;
	protected String dialogMessage = null;

	PSMRunnable leftHelper = null;
	private Handler handler = null;
	PSMRunnable copyProgressRunnable = null;
	private Handler handler2 = null;

	private String folderName = null;

	String returnPath = null;

	private boolean backPressed = false;
	private boolean allowBackWhenBusy = false;

	protected int currentDialogId = 0;

	MyDocumentUploader copyHelper = null;
	CopyProgressFragment copyProgressFragment = null;
	FragmentManager fragmentManager = null;

	protected boolean dialogShown = false;
	protected Intent pendingIntent2 = null;
	protected boolean isLocked = false;

	String fileName = null;
	boolean pendingFlag = false;
	private String currentTitle = null;
	private RegisterFileDialogFragment registerFileDialog = null;

	private UploadParcel uploadParcel = null;
	private boolean awaitingSelection = false;
	private NfcTagAnalyzeData nfcTagData = null;
	private int nfcRequestCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceCoop) {
		SimpleLog.debugLog(TAG3, "onCreate In");
		super.onCreate(savedInstanceCoop);

		// On first launch the saved state is null. Later it is the bundle the helper received in
		// onSaveInstanceState.
		encryptionHelper.bindService(savedInstanceCoop);

		Configuration configuration = getResources().getConfiguration();
		if (configuration != null) {
			orientation = configuration.orientation;
		}

		// Must run before the action bar setup, because homeButtonType decides whether the logo is
		// shown.
		readIntentExtras();
		registerAccountListener(true);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.actionbar_background));
			if (homeButtonType == HomeButtonType.HOME_NG) {
				actionBar.setDisplayUseLogoEnabled(true);
			} else {
				actionBar.setDisplayUseLogoEnabled(false);
			}
		}

		// The SMB finder gets no action-mode callback.
		if (finderType != FinderController.FinderType.FINDER_SMB) {
			initActionModeCallback();
		}

		// The layout must be set before findViewById. initFinderView needs contentFrame and leaves
		// finderController null if the frame is missing.
		setContentView(R.layout.screen_filer);

		contentFrame = (FrameLayout) findViewById(R.id.filer_root);

		initFinderView();

		showFinder(finderType);
		SimpleLog.debugLog(TAG3, "onCreate Out End");
	}

	@Override
	protected void onResume() {
		SimpleLog.debugLog(TAG3, "onResume In");
		super.onResume();

		backPressed = false;
		allowBackWhenBusy = false;
		encryptionHelper.onStart();

		// The document lock is shown only when the preference is on and the local finder is
		// active.
		if (LauncherSettingPrefs.getDocLockVer210(this) && finderController !=null) {
			if(finderType == FinderController.FinderType.FINDER_LOCAL)
				finderController.showMyDocLock();
		} 
		
		// Shows the finder with FINDER_NONE, not the stored finderType.
		showScreen();
		SimpleLog.debugLog(TAG3, "onResume Out End");
	}

	@Override
	public void onAttachFragment(android.support.v4.app.Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment != null) {
			String str = fragment.getClass().getSimpleName();
			// Matching is by simple class name, so a subclass of RegisterFileDialogFragment with
			// another name goes to the encryption helper instead.
			if (RegisterFileDialogFragment.class.getSimpleName().equals(str)) {
				registerFileDialog = (RegisterFileDialogFragment) fragment;
				registerFileDialog.setListener(this);
			} else {
				encryptionHelper.attachDialogListener(fragment);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (finderController != null) {
				finderController.onFocusGained(null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		encryptionHelper.onPause();

		// Dialog ids 1–5 and 16 are removed on pause. Ids 101–108, 113 and 114 are left untouched.
		// Any other id disconnects the SMB service, unless the screen is locked and
		// currentDialogId is 2 or 3. isLocked is cleared only in this default branch.
		switch (dialogId) {

		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 16:
			removeDialog(dialogId);
			break;

		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 113:
		case 114:
			break;
		default:
			if (isLocked && (currentDialogId == 3 || currentDialogId == 2)) {
			} else {
				SmbCifsClient.disconnectService();
			}
			isLocked = false;
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle coop) {
		// The helper gets the outgoing bundle before the superclass saves its own state.
		encryptionHelper.restoreState(coop);

		super.onSaveInstanceState(coop);
	}

	@Override
	protected void onRestoreInstanceState(Bundle coop) {
		super.onRestoreInstanceState(coop);
	}

	@Override
	protected void onStop() {
		SimpleLog.debugLog(TAG3, "onStop In");
		super.onStop();
		SimpleLog.debugLog(TAG3, "onStop Out End");
	}

	@Override
	protected void onDestroy() {
		SimpleLog.debugLog(TAG3, "onDestroy In");
		super.onDestroy();

		encryptionHelper.unbind();
		// Pairs with the registration in onCreate.
		registerAccountListener(false);
		SimpleLog.debugLog(TAG3, "onDestroy Out End");
	}

	@Override
	public boolean isFinishing() {
		boolean ret;

		SimpleLog.debugLog(TAG3, "isFinishing In");
		// Once backPressed is set, this reports finishing before the system does. onResume clears
		// the flag, so a resumed activity is not treated as finishing.
		ret = (super.isFinishing() || backPressed);
		SimpleLog.debugLog(TAG3, "isFinishing Out End");
		return ret;

	}

	private void readIntentExtras() {
		Intent intent = getIntent();

		int ft = intent.getIntExtra("FunctionType", 0);
		if (ft == FunctionType.FUNCTION_FILE_SELECT.ordinal()) {
			functionType = FunctionType.FUNCTION_FILE_SELECT;
		} else if (ft == FunctionType.FUNCTION_FOLDER_SELECT.ordinal()) {
			functionType = FunctionType.FUNCTION_FOLDER_SELECT;
			if (finderType == FinderController.FinderType.FINDER_SMB) {
				// For SMB folder selection these fields hold the auth parameter and the display
				// name, which getSmbAuthParam and getSmbDisplayName return.
				selectedPath = intent
						.getStringExtra("extraSmbAuthParam");
				currentPath = intent
						.getStringExtra("extraSmbDisplayName");
			}
		} else if (ft == FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT
				.ordinal()) {
			functionType = FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT;
		} else {
			functionType = FunctionType.FUNCTION_NONE;
		}

		String action = intent.getAction();
		// This check comes after the extra is parsed, so the save-file action always forces folder
		// selection. In that case the SMB extras are not read.
		if ("eu.sellalin.ineoprint.action.REQUEST_SAVE_FILE".equals(action)) {
			functionType = FunctionType.FUNCTION_FOLDER_SELECT;
		}
		int ht = intent.getIntExtra(
				"HomeButtonType", 0);
		// A missing extra gives 0, which is HOME_OK. Any value outside the known ordinals gives
		// HOME_NG.
		if (ht == HomeButtonType.HOME_OK.ordinal()) {
			homeButtonType = HomeButtonType.HOME_OK;
		} else if (ht == HomeButtonType.HOME_OK_AFTER_CONFIRMING.ordinal()) {
			homeButtonType = HomeButtonType.HOME_OK_AFTER_CONFIRMING;
		} else {
			homeButtonType = HomeButtonType.HOME_NG;
		}

		// currentDialogId starts as the "FolderSelectModeOkButtonType" extra, or 0 when absent.
		// onPause checks it for 2 or 3 before keeping the SMB connection.
		currentDialogId = intent.getIntExtra(
				"FolderSelectModeOkButtonType", 0);
		dialogShown = intent.getBooleanExtra(
				"extra_launch_from_home", false);
	}

	public FunctionType getFunctionType() {
		SimpleLog.debugLog(TAG3, "getFunctionType In");
		FunctionType ret = functionType;
		SimpleLog.debugLog(TAG3, "getFunctionType Out End");
		return ret;
	}

	public String getSmbAuthParam() {
		SimpleLog.debugLog(TAG3, "getSMBAuthParam In");
		String ret = selectedPath;
		SimpleLog.debugLog(TAG3, "getSMBAuthParam Out End");
		return ret;
	}

	public String getSmbDisplayName() {
		SimpleLog.debugLog(TAG3, "getSMBDisplayName In");
		String ret = currentPath;
		SimpleLog.debugLog(TAG3, "getSMBDisplayName Out End");
		return ret;
	}

	private void initFinderView() {
		SimpleLog.debugLog(TAG3, "initFinderView In");
		if (contentFrame != null) {
			finderController = new FinderController(this);
		}

		if (finderController != null) {
			MyDocumentFinderView fv = finderController.getView2();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// The finder view is inserted just below the last existing child, which stays on top.
			// With two children the index is 1; with none it is -1, which appends.
			int index = contentFrame.getChildCount() - 1;
			contentFrame.addView(fv, index, lp);
		}
		SimpleLog.debugLog(TAG3, "initFinderView Out End");
	}

	private void showScreen() {
		SimpleLog.debugLog(TAG3, "showScreen In");
		showFinder(FinderController.FinderType.FINDER_NONE);
		SimpleLog.debugLog(TAG3, "showScreen Out End");
	}

	public void showFinder(FinderController.FinderType finderType) {
		SimpleLog.debugLog(TAG3, "showFinder In");
		if (finderController != null) {
			finderController.show3(finderType);
		}
		// Runs even when there is no finder controller.
		updateOptionsMenu();
		SimpleLog.debugLog(TAG3, "showFinder Out End");
	}

	public FinderController.FinderType getFinderType() {
		SimpleLog.debugLog(TAG3, "getFinderType In");
		FinderController.FinderType ret = finderType;
		SimpleLog.debugLog(TAG3, "getFinderType Out End");
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SimpleLog.debugLog(TAG3, "onCreateOptionsMenu In");
		optionsMenu = menu;
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.filer_menu, optionsMenu);

		SimpleLog.debugLog(TAG3, "onCreateOptionsMenu Out End");
		return super.onCreateOptionsMenu(optionsMenu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SimpleLog.debugLog(TAG3, "onPrepareOptionsMenu In");
		updateOptionsMenu();
		SimpleLog.debugLog(TAG3, "onPrepareOptionsMenu Out End");
		// Always true, so the menu is always shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SimpleLog.debugLog(TAG3, "onOptionsItemSelected In");
		boolean result = false;

		// While a request is pending, the item goes straight to the superclass and the finder's
		// own handling is skipped.
		if (finderController != null
				&& !finderController.canMakeAsyncRequest()) {
			SimpleLog.debugLog(TAG3, "waiting for other request result");
			SimpleLog.debugLog(TAG3, "onOptionsItemSelected Out End");
			result = super.onOptionsItemSelected(item);
			return result;
		}

		result = onActionItemClicked(item, false);
		// Only items this activity does not handle fall through to the superclass.
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		SimpleLog.debugLog(TAG3, "onOptionsItemSelected Out End");
		return result;
	}

}
