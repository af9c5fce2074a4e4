/*
 * Android activity for choosing a multifunction printer: it shows the registered devices and the
 * network search results in separate fragments, which are tabs on phones and panes on tablets, and
 * returns the chosen device's fields to its caller. Each fragment reports itself through
 * onFragmentReady, and only once all five references are set does the activity either restore a
 * snapshot taken at an orientation change or reset the registered list for a status refresh.
 * Registration can start from a search result, a QR scan or an NFC tag; each hands NfcTagLauncher
 * a connection info built from the static PrinterConnectionData. Results return through
 * onRegistResult, onEditResult and onActivityResult, and leaving the screen passes through
 * checkCanLeave, whose confirm dialogs may finish it later.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.easyconnect.EasyConnectActivity;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.selectmfp.printing.PrintingMfpAndAppFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalvolor.sdk.MfpInfo;

/**
 * Implements the five fragment listener interfaces so the fragments call back into it. The
 * package-visible fragment fields are null until onFragmentReady assigns them, and they are nulled
 * again while an orientation change rebuilds the layout.
 */
public class SelectMfpActivity extends PSMFragmentActivity implements
		CommandFragment.OnCommandButtonClickListener,
		MainButtonFragment.OnMainButtonClickListener,
		RegistFragment.OnRegistListEventListener,
		SearchFragment.OnSearchListEventListener,
		SearchSettingsFragment.OnSearchSettingsFragmentListener {

	private static final String TAG7 = SelectMfpActivity.class.getSimpleName();

	/**
	 * parseLaunchMode accepts only these values and turns anything else into 0; mode 2 puts
	 * PrintingMfpAndAppFragment into the register slot.
	 */
	private static final int[] validLaunchModes = { 0, 1, 2 };

	private static final String TAB_TAG_REGIST = "Register";
	private static final String TAB_TAG_SEARCH = "Search";
	/**
	 * The order here gives each tab's index through getTabIndex (Register 0, Search 1) and must
	 * match the order in which setupFragments adds the tabs.
	 */
	public static final String[] tabTags = { TAB_TAG_REGIST, TAB_TAG_SEARCH };

	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the manual address dialog.
	 */
	private static final int DIALOG_INSERT_IP = 0;

	/**
	 * Request codes, together with ACTION_QR_SCANNER, that onActivityResult uses to tell returning
	 * activities apart.
	 */
	private final static int ACTION_SELECT_MFP_OR_APP = 101;
	private final static int ACTION_WIFI_SWITCH_EDIT = 102;
	private ErrorDialogHelper errorDialogHelper = null;

	RegistFragment registFragment = null;
	SearchFragment searchFragment = null;
	private MainButtonFragment mainButtonFragment = null;
	CommandFragment commandFragment = null;
	SearchSettingsFragment searchSettingsFragment = null;

	private final static int ACTION_QR_SCANNER = 100;

	protected ProgressDialog progressDialog;

	SearchController searchController = null;
	private MfpSelectPresenter connectionTask = null;
	/**
	 * Defaults to "public"; it goes into searches, connection info and new registrations, and a
	 * registration result can replace it.
	 */
	String communityName = "public";

	/**
	 * Index into the registered list of the entry being edited, or -1 when none; set by item taps
	 * and auto edit, reset by finishEditMode.
	 */
	private int selectedPosition = -1;
	/**
	 * Index into the search results of the item being registered; registerMfp reads and then
	 * removes that item.
	 */
	private int pendingPosition = -1;
	String targetDeviceId;
	String tempText = "";

	/**
	 * Only the second value is used: onRegistResult stores the returned MAC string here, and
	 * registerMfp copies it into the new entry.
	 */
	private SelectMfpTypes.StringPair connectionInfo = new SelectMfpTypes.StringPair();

	private MfpInfo mfpInfo;
	private DeviceSession registerCallback;

	ActionMode actionMode;
	PrinterInfo2 editingMfp;

	private String[] tabLabels = new String[tabTags.length];
	private TabHost tabHost = null;
	/**
	 * Kept in onSaveInstanceState so a recreated activity reopens the same tab.
	 */
	int currentTabId = 0;

	private int launchMode = 0;

	private int pendingAction = 0;

	private int homeButtonType = MyDocumentActivity.HOME_OK_ORDINAL;
	private int orientation = Configuration.ORIENTATION_UNDEFINED;
	/**
	 * Set after an orientation rebuild so that onFragmentReady takes the restore path, then
	 * cleared there once all fragments are back.
	 */
	private boolean reloading = false;

	private SearchSession searchSession = null;
	private SearchProgressHelper progressHelper = null;

	/**
	 * Snapshot of fragment state taken in onConfigurationChanged before the fragments are removed,
	 * and reapplied in onFragmentReady.
	 */
	private List<PrinterInfoBundle> savedResults = null;
	private String savedSearchText = "";
	private String savedKeyword = "";
	private String savedFilter = null;
	private boolean savedFlag = false;
	private int savedRegistCount = 0;
	private boolean savedSearchEnabled = true;

	protected Dialog alertDialog = null;
	protected Handler uiHandler = new Handler();

	private Toast toast = null;

	/**
	 * Set from the QR scanner's result. onResume then starts registration through
	 * processLaunchIntent, and the flag is cleared on pause and by every search button.
	 */
	private boolean qrRegistMode = false;

	/**
	 * Read from the launch intent; value 1 makes processLaunchIntent register from nfcTagData once
	 * and then reset it to 0.
	 */
	private int nfcTagType = 0;

	/**
	 * Becomes true when openEditMfp has launched the Wi-Fi switch activity, so the return trip
	 * through onActivityResult skips the check.
	 */
	private boolean wifiSwitchPending = false;

	/**
	 * Flags and network id returned by the Wi-Fi switch activity; resetWifiSwitch sends them back
	 * to restore the network and then clears them.
	 */
	private boolean wifiSwitchFlag = false;
	private boolean wifiSwitchChanged = false;
	private int wifiNetId = -1;

	private ArrayList<Uri> contentUris = null;

	private NfcTagAnalyzeData nfcTagData = null;

	/**
	 * Operation passed to the most recent buildConnectionInfo; onActivityResult uses it to choose
	 * which search results to restore.
	 */
	private int actionType = 0;

	/**
	 * Auto edit request read only on first creation; onResultsChanged consumes it once to open the
	 * entry whose index equals autoEditId.
	 */
	private boolean autoEdit = false;
	private int autoEditId = 0;

	private ActionMode.Callback actionModeCallback = new ActionModeCallback(
			this);

	private FocusRunnable focusTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// readIntentExtras runs after this and sets homeButtonType from the intent again, falling
		// back to HOME_OK_ORDINAL when the extra is missing.
		if (savedInstanceState != null) {
			currentTabId = savedInstanceState.getInt("currentTabId");
			homeButtonType = savedInstanceState.getInt("HomeButtonType");
		}


		readIntentExtras();
		logPackageInfo();
		// Keeps the keyboard hidden when the screen opens, and pans the window rather than
		// resizing it when the keyboard does appear.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setTitle(getString(R.string.km_home_menu_select_mfp));
		setContentView(R.layout.select_mfp_activity);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
			// The logo is shown only when the home button type is HOME_OK_ORDINAL, matching the
			// home handling in onOptionsItemSelected.
			if (MyDocumentActivity.HOME_OK_ORDINAL == homeButtonType) {
				actionBar.setDisplayUseLogoEnabled(true);
			} else {
				actionBar.setDisplayUseLogoEnabled(false);
			}
		}
		// On first creation the fragments are added. On recreation the fragment manager restores
		// them itself, so setupFragments(false) only rebuilds the tabs.
		if (savedInstanceState == null) {
			setupFragments(true);
		} else {
			setupFragments(false);
		}
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (intent != null) {
				autoEdit = intent.getBooleanExtra("selectmfp_auto_edit_key", false);
				if (autoEdit) {
					autoEditId = intent.getIntExtra("selectmfp_auto_edit_id_key", 0);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// processLaunchIntent runs only when the base class reports foreground support;
		// onPeersChanged retries it later if the activity is already resumed.
		if (super.isForegroundSupported()) {
			processLaunchIntent();
		}
	}

	protected void processLaunchIntent() {
		// QR mode registers with operation 0 and scan type 1. The flag is not cleared here;
		// onPause clears it, so a second resume without a pause would register again.
		if (qrRegistMode) {
			NfcTagLauncher.startRegister(this, buildConnectionInfo(0, 1));
		} else if (nfcTagType == 1) {
			PrinterConnectionData.setDataFromNfc(nfcTagData);
			MFPConnectionInfo info = NfcTagLauncher.buildConnectionInfo(nfcTagData, 0, launchMode);
			NfcTagLauncher.startRegister(this, info);
			nfcTagType = 0;
		}
	}

	@Override
	public void onPeersChanged() {
		super.onPeersChanged();
		if (super.isResumed()) {
			processLaunchIntent();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// orientation starts as UNDEFINED, so the first reported configuration change also counts
		// as a change and rebuilds the fragments.
		int oldOrientation = orientation;
		orientation = newConfig.orientation;
		if (orientation != oldOrientation) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			if (transaction != null) {
				// All five fragments must be present here, because their state is read before they
				// are removed.
				savedRegistCount = registFragment.getState();
				savedResults = searchFragment.getSearchItems();
				savedSearchText = searchFragment.getHeaderMessage1();
				savedKeyword = searchFragment.getHeaderMessage2();
				savedSearchEnabled = mainButtonFragment.isButtonEnabled(0);
				savedFlag = commandFragment.isDialogShowing();
				transaction.remove(registFragment);
				transaction.remove(searchFragment);
				transaction.remove(mainButtonFragment);
				transaction.remove(commandFragment);
				transaction.remove(searchSettingsFragment);
				transaction.commitAllowingStateLoss();
				// Nulling the references makes onFragmentReady wait until every new instance has
				// reported before it applies the snapshot.
				registFragment = null;
				searchFragment = null;
				mainButtonFragment = null;
				commandFragment = null;
				searchSettingsFragment = null;
				// Inflates the layout again for the new orientation and adds fresh fragments;
				// reloading sends onFragmentReady down the restore path.
				setContentView(R.layout.select_mfp_activity);
				setupFragments(true);
				reloading = true;
			}
		}
	}

	@Override
	public void onFragmentReady(Fragment fragment) {
		if (fragment != null) {
			// Fragments are matched by simple class name. A PrintingMfpAndAppFragment is also
			// stored as registFragment, so the cast requires it to be a RegistFragment.
			String tag = fragment.getClass().getSimpleName();
			if (RegistFragment.class.getSimpleName().equals(tag) || PrintingMfpAndAppFragment.class.getSimpleName().equals(tag)) {
				registFragment = (RegistFragment) fragment;
			} else if (SearchFragment.class.getSimpleName().equals(tag)) {
				searchFragment = (SearchFragment) fragment;
			} else if (MainButtonFragment.class.getSimpleName().equals(tag)) {
				mainButtonFragment = (MainButtonFragment) fragment;
			} else if (CommandFragment.class.getSimpleName().equals(tag)) {
				commandFragment = (CommandFragment) fragment;
				// Passes on whether the command fragment's dialog was showing before the rotation
				// (false after a fresh start).
				commandFragment.setEmptyInputPending(savedFlag);
			} else if (SearchSettingsFragment.class.getSimpleName().equals(tag)) {
				searchSettingsFragment = (SearchSettingsFragment) fragment;
			}
		}
		// Runs when the last of the five fragments reports, and again for any fragment that
		// reports after that.
		if (registFragment != null && searchFragment != null && mainButtonFragment != null && commandFragment != null
				&& searchSettingsFragment != null) {
			if (reloading) {
				if (savedResults != null) {
					searchFragment.restoreResults(savedResults);
				}
				if (savedFilter != null) {
				}
				registFragment.setState(savedRegistCount);
				// A non-empty saved header text selects the guide message resource; an empty or
				// null text clears the header with resource 0.
				if (savedSearchText != null && !savedSearchText.equals("")) {
					searchFragment.setHeaderMessageRes(R.string.msg_search_mfp_gide_02);
				} else {
					searchFragment.setHeaderMessageRes(0);
				}
				searchFragment.setHeaderMessage2(savedKeyword);
				mainButtonFragment.setButtonEnabled(0, savedSearchEnabled);
			} else {
				// Each registered entry gets timeout 0 and an empty description before the search
				// fragment checks its status; this is skipped without a network or in QR
				// registration.
				List<PrinterInfo2> mfpList = registFragment.getList();
				if (mfpList != null) {
					for (int i = 0; i < mfpList.size(); i++) {
						PrinterInfo2 mfp = mfpList.get(i);
						mfp.setTimeout(0);
						mfp.setDescription("");
					}
					if (MfpUtils.isNetworkAvailable(this) && !qrRegistMode) {
						searchFragment.modifySearchList(mfpList);
					}
				}
				// With no registered device the OK button (index 0) is disabled, and phones switch
				// to the Search tab. The guide message is shown only if the search fragment also
				// has no results.
				if (registFragment.getCount() <= 0) {
					if (!searchFragment.hasResults()) {
						searchFragment.setHeaderMessage2(getString(R.string.msg_search_mfp_gide_01));
					}
					mainButtonFragment.setButtonEnabled(0, false);
					if (!isTablet()) {
						currentTabId = getTabIndex(TAB_TAG_SEARCH);
						tabHost.setCurrentTab(currentTabId);
					}
				}
			}
			// Pushes the community name on both paths so the settings fragment shows the current
			// value.
			searchSettingsFragment.setCommunityName(communityName);
			reloading = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		qrRegistMode = false;
		autoEdit = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Leaving the foreground dismisses any progress dialog and cancels running searches, so no
		// search keeps running while the screen is hidden.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (searchController != null) {
			searchController.cancelSearch();
		}

		if (searchFragment != null) {
			searchFragment.stopSearch();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_INSERT_IP:
			// The framework's managed dialog calls this once per id; the dialog is kept in
			// alertDialog, and SearchInputListener handles the typed input.
			dialog = ManualSearchDialog.createDialog(this, new SearchInputListener(this));
			alertDialog = dialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void setupFragments(boolean replace) {
		// Tabs exist only on phones. On tablets tabHost stays null, so every tabHost use elsewhere
		// is guarded by isTablet.
		if (!isTablet()) {
			tabLabels[0] = getResources().getString(R.string.tab_label_register);
			tabLabels[1] = getResources().getString(R.string.tab_label_search);
			tabHost = (TabHost) findViewById(R.id.tabhost);
			tabHost.setup();
			tabHost.addTab(tabHost.newTabSpec(TAB_TAG_REGIST).setIndicator(tabLabels[0]).setContent(R.id.content01));
			tabHost.addTab(tabHost.newTabSpec(TAB_TAG_SEARCH).setIndicator(tabLabels[1]).setContent(R.id.content02));
			tabHost.setCurrentTab(currentTabId);
			tabHost.setOnTabChangedListener(new TabChangeListener(this));
		}

		// Adds a new fragment into each container view the current layout has and skips missing
		// containers; each fragment then reports through onFragmentReady.
		if (replace) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			if (transaction != null) {
				View view = findViewById(R.id.RegistFragment);
				if (view != null) {
					Fragment fragment = null;
					if (launchMode == 2) {
						fragment = PrintingMfpAndAppFragment.newPrintingInstance();
					} else {
						fragment = RegistFragment.newInstance();
					}
					if (fragment != null) {
						transaction.add(R.id.RegistFragment, fragment);
					}
				}
				view = findViewById(R.id.SearchFragment);
				if (view != null) {
					Fragment fragment = SearchFragment.newInstance();
					if (fragment != null) {
						transaction.add(R.id.SearchFragment, fragment);
					}
				}
				view = findViewById(R.id.MainButtonFragment);
				if (view != null) {
					Fragment fragment = MainButtonFragment.newInstance();
					if (fragment != null) {
						transaction.add(R.id.MainButtonFragment, fragment);
					}
				}
				view = findViewById(R.id.CommandFragment);
				if (view != null) {
					Fragment fragment = CommandFragment.newInstance();
					if (fragment != null) {
						transaction.add(R.id.CommandFragment, fragment);
					}
				}
				view = findViewById(R.id.SearchSettingsFragment);
				if (view != null) {
					Fragment fragment = SearchSettingsFragment.newInstance();
					if (fragment != null) {
						transaction.add(R.id.SearchSettingsFragment, fragment);
					}
				}
				// Allows state loss because this also runs from onConfigurationChanged, which may
				// come after the instance state has been saved.
				transaction.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// checkCanLeave returns false when it has shown a dialog, and the key is then consumed;
		// RESULT_CANCELED is stored as the pending action, which finishWithChoice later maps to
		// cancel and finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!checkCanLeave(RESULT_CANCELED)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.select_mfp_normal_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!isTablet()) {
			// The refresh status item is visible only on the Register tab, and moving to Search
			// ends any running edit action mode. On tablets the item keeps its inflated
			// visibility.
			if (TAB_TAG_REGIST.equals(tabHost.getCurrentTabTag())) {
				menu.findItem(R.id.update_mfp_status).setVisible(true);
			} else {
				menu.findItem(R.id.update_mfp_status).setVisible(false);
				if (actionMode != null) {
					actionMode.finish();
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Action 1 means go home in finishWithChoice. If leaving is blocked, or the home type
			// is not HOME_OK_ORDINAL, the item falls through to the superclass.
			if (checkCanLeave(1) && MyDocumentActivity.HOME_OK_ORDINAL == homeButtonType) {
				launchHomeScreen();
				return result;
			}
			break;
		case R.id.update_mfp_status:
			refreshMfpStatus();
			break;
		default:
			break;
		}
		result = super.onOptionsItemSelected(item);
		return result;
	}


	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// Also reads the NFC tag type, the tag data and any content URIs, which the NFC
			// registration and the print launch mode rely on.
			launchMode = parseLaunchMode(intent);
			homeButtonType = getIntent().getIntExtra("HomeButtonType", MyDocumentActivity.HOME_OK_ORDINAL);

			nfcTagType = intent.getIntExtra("nfc_tag_type_key", 0);

			contentUris = readContentUris(intent);

			nfcTagData = (NfcTagAnalyzeData) intent.getParcelableExtra("nfc_tag_data_key");
		}
	}

	private void launchHomeScreen() {
		Intent intent = new Intent();
		intent.setClass(this, KMLauncherActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private boolean isTablet() {
		return getResources().getBoolean(R.bool.is_tablet);
	}

	public int getLaunchMode() {
		return launchMode;
	}

	public boolean isReloading() {
		return reloading;
	}

	/**
	 * Examples: no extras gives 0; an extra of 2 matches and gives 2; an extra of 7 finds no
	 * match, leaves oprType at -1, and gives 0.
	 */
	private int parseLaunchMode(Intent intent) {
		int oprType = -1;
		int mode = 0;
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("selectmfp_launch_key")) {
					mode = bundle.getInt("selectmfp_launch_key");
				}
			}
		}

		int i = 0;
		for (i = 0; i < validLaunchModes.length; i++) {
			if (validLaunchModes[i] == mode) {
				oprType = validLaunchModes[i];
				break;
			}
		}
		if (oprType == -1) {
			mode = 0;
		}
		return mode;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentTabId", currentTabId);
		outState.putInt("HomeButtonType", homeButtonType);
	}

	/**
	 * Returns -1 for a tag not in tabTags.
	 */
	int getTabIndex(String tag) {
		for (int i = 0; i < tabTags.length; i++) {
			if (tabTags[i].equals(tag)) {
				return i;
			}
		}
		return -1;
	}

	public List<PrinterInfo2> getMfpList() {
		return registFragment.getList();
	}

	/**
	 * The registered list goes to the search so that registered devices can be matched against the
	 * results; without a network a disconnected dialog is shown instead.
	 */
	final void reloadSearchResults() {
		if (!MfpUtils.isNetworkAvailable(this)) {
			this.showWifiDisconnected();
			return;
		}

		List<PrinterInfo2> aList = registFragment.getList();
		searchFragment.startSearch(aList, communityName);
	}

	protected void startNfcRegistration() {
		// An empty device id shows the error dialog and stops; otherwise the static connection
		// data is cleared, and only the IP is set before the connection info is built.
		if (TextUtils.isEmpty(targetDeviceId)) {
			new ErrorDialogHelper().showErrorDialogById(this, R.string.error_dlg_message_104, null);
			return;
		}
		if (!MfpUtils.isNetworkAvailable(this)) {
			this.showWifiDisconnected();
			return;
		}

		PrinterConnectionData.clear();
		PrinterConnectionData.setIp(targetDeviceId);
		NfcTagLauncher.startRegister(SelectMfpActivity.this, buildConnectionInfo(0, 0));
	}

	final void confirmDelete() {
		MfpUtils.showYesNoDialog(this, getString(R.string.confirm_dlg_title_delete), getString(R.string.confirm_dlg_message_delete),
				new ConfirmDeleteListener(this), new KeepOpenListener(this));
	}

	/**
	 * Ends the action mode, then removes the selected entry and resets the selection to -1; with
	 * no selection only the action mode ends.
	 */
	final void finishEditMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
		if (selectedPosition >= 0) {
			registFragment.removeMfp(selectedPosition);
			selectedPosition = -1;
		}
	}

	/**
	 * The same reset as in onFragmentReady, but the current search results are cleared first and
	 * QR mode is not checked.
	 */
	private void refreshMfpStatus() {
		if (!MfpUtils.isNetworkAvailable(this)) {
			this.showWifiDisconnected();
			return;
		}

		List<PrinterInfo2> aList = registFragment.getList();
		for (int i = 0; i < aList.size(); i++) {
			PrinterInfo2 mfp = aList.get(i);
			mfp.setTimeout(0);
			mfp.setDescription("");
		}
		searchFragment.clearSearch();
		searchFragment.modifySearchList(aList);
	}

	@Override
	public void onSettingsClick() {
		MessageDialog dialog = new MessageDialog(this, new SearchSettingsCommunityListener(this));
		dialog.setCommunityName(communityName);
		dialog.showDialog();
	}

	/**
	 * Codes -1 and -2 show a generic error, and -4 a message chosen by getStatusErrorMessage; -3,
	 * -5 and unlisted codes do nothing. Code 0 stores the returned MAC and session in the selected
	 * entry and finishes the action mode.
	 */
	public void onEditResult(String result, DeviceSession session,
			jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, MfpInfo mfpInfo, int errorCode) {
		switch (errorCode) {
		case -1:
		case -2:
			new ErrorDialogHelper().showErrorDialogById(this, R.string.error_dlg_message_209, null);
			break;

		case -4:
			new ErrorDialogHelper().showErrorDialog(this, getStatusErrorMessage(), null);
			break;
		case -3:
			break;
		case -5:
			break;
		case 0:
			if (selectedPosition >= 0) {
				editingMfp = registFragment.getMfp(selectedPosition);
				editingMfp.setMac(result);
				registFragment.updateMfp(editingMfp, session, mfpInfo, selectedPosition);
				if (actionMode != null) {
					actionMode.finish();
				}
				// The yes/no dialog appears only when more than one device is registered and the
				// entry's copies value is not 1; otherwise a completion toast is shown.
				if (registFragment.getCount() > 1 && 1 != editingMfp.getCopies()) {
					MfpUtils.showYesNoDialog(this, getString(R.string.confirm_dlg_title_regist), getString(R.string.confirm_dlg_message_regist),
							new SaveRegistListener(this), new EditCompleteListener(this));
				} else {
					Toast.makeText(this, getString(R.string.msg_edit_mfp_complete), Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	/**
	 * Maps connectionTask.getSelectedIndex() to a message; without connectionTask the default
	 * message is used. Codes not listed get the same message as the first group.
	 */
	private String getStatusErrorMessage() {
		String message = null;
		// Example: a selected index of 10006 gives message 204, while an index such as 99 falls to
		// the default and gives 202.
		switch (connectionTask != null ? connectionTask.getSelectedIndex() : 0) {
		case 2:
		case 10003:
		case 10004:
		case 10007:
		case 10011:
		case 10030:
		case 10100:
		case 10504:
		case 12001:
			message = getString(R.string.error_dlg_message_202);
			break;
		case 10006:
			message = getString(R.string.error_dlg_message_204);
			break;
		case 10010:
			message = getString(R.string.error_dlg_message_205);
			break;
		case 20005:
			message = getString(R.string.error_dlg_message_203);
			break;
		case 20006:
			message = getString(R.string.error_dlg_message_203_2);
			break;
		case 20007:
			message = getString(R.string.error_dlg_message_403);
			break;
		default:
			message = getString(R.string.error_dlg_message_202);
		}
		return message;
	}

	/**
	 * Cancels any search started for editing before the network is restored.
	 */
	public void onWifiRestored() {
		if (searchController != null) {
			searchController.cancelSearch();
		}
		resetWifiSwitch();
	}

	public void showToastRes(int resId) {
		showToast(getString(resId));
	}

	/**
	 * One Toast object is reused, so a new message replaces the visible text rather than queuing;
	 * nothing is shown while the activity is finishing.
	 */
	public void showToast(String message) {
		if (!isFinishing()) {
			if (null == toast) {
				toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			} else {
				toast.setText(message);
			}
			toast.show();
		}
	}

	private void showRegistConfirm() {
		// The first registration goes straight to registerMfp with copies 1; with devices already
		// registered a yes/no dialog decides through its two listeners.
		if (registFragment.getCount() <= 0) {
			registerMfp(1);
		} else {
			MfpUtils.showYesNoDialog(this, getString(R.string.confirm_dlg_title_regist), getString(R.string.confirm_dlg_message_regist),
					new RegisterNewListener(this), new RegisterExistingListener(this));
		}
	}

	final void registerMfp(int copies) {
		// Builds the entry from the search item at pendingPosition, which must still be valid,
		// with the MAC stored by onRegistResult and timeout 1. A nonzero error on the item adds
		// the check-printer description.
		PrinterInfoBundle info = searchFragment.getSearchItem(pendingPosition);
		PrinterInfo2 mfp = MfpUtils.toMfpDevice(info);
		mfp.setMac(connectionInfo.second);
		mfp.setCopies(copies);
		mfp.setComment(communityName);
		mfp.setTimeout(1);
		if (info.error != 0) {
			mfp.setDescription(getString(R.string.error_msg_check_printer));
		}
		// Only a successful add removes the search item, shows the Register tab and enables OK;
		// the toast appears only for copies 1.
		if (registFragment.addMfp(mfp, registerCallback, mfpInfo)) {
			searchFragment.removeItem(pendingPosition);
			if (!isTablet()) {
				currentTabId = getTabIndex(TAB_TAG_REGIST);
				tabHost.setCurrentTab(currentTabId);
			}
			if (1 == copies) {
				Toast.makeText(this, String.format(getString(R.string.toast_message_101), mfp.getGroup()), Toast.LENGTH_LONG).show();
			}
			mainButtonFragment.setButtonEnabled(0, true);
		}
	}

	final void openEditMfp() {
		if (selectedPosition >= 0) {
			PrinterInfo2 mfp = registFragment.getMfp(selectedPosition);
			// The first call may launch the Wi-Fi switch activity and return; its OK result calls
			// this method again, and because the pending flag is still true the check is skipped
			// the second time.
			if (!wifiSwitchPending) {
				wifiSwitchPending = needsWifiSwitch(mfp);
				if (wifiSwitchPending) {
					return;
				}
			}

			if (!MfpUtils.isNetworkAvailable(this)) {
				this.showWifiDisconnected();
				return;
			}
			DeviceSession session = registFragment.getMfpInfo(selectedPosition);
			progressDialog = new ProgressDialog(this);
			// A new loader is created only when the entry has a session; otherwise the previous
			// connectionTask value, possibly null, goes to the SearchController.
			if (session != null) {
				connectionTask = new MfpSettingsLoader(this, new SelectMfpTypes.StringPair(mfp.getGroup(), mfp.getMac()), session,
						progressDialog);
			}
			searchController = new SearchController(this, connectionTask);
			searchController.startSearch(mfp);
		}
	}

	public void onRegistResult(String result, DeviceSession session,
			jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, MfpInfo mfpInfo, int errorCode) {
		// Code 0 stores the MAC, the session and the MfpInfo for registerMfp before the confirm
		// step. The negative codes map to error dialogs or toasts, and unlisted codes do nothing.
		switch (errorCode) {
		case -1:
		case -2:
			new ErrorDialogHelper().showErrorDialogById(this, R.string.error_dlg_message_209, null);
			break;
		case -3:
			showToastRes(R.string.error_dlg_message_210);
			break;
		case -5:
			showToastRes(R.string.error_dlg_message_201);
			break;
		case -4:
			new ErrorDialogHelper().showErrorDialog(this, getStatusErrorMessage(), null);
			break;
		case -6:
			showToastRes(R.string.toast_stopped_registration);
			break;
		case 0:
			connectionInfo.second = result;
			registerCallback = session;
			this.mfpInfo = mfpInfo;

			showRegistConfirm();
			break;
		}
	}

	void deleteMfp(PrinterInfo2 mfp) {
		if (mfp != null) {
			registFragment.selectMfp(mfp);
			Toast.makeText(this, String.format(getString(R.string.toast_message_101), mfp.getGroup()), Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Records the action for finishWithChoice and returns true only when nothing is pending: no
	 * unsaved register state and no search results. A false result means a dialog is now deciding.
	 */
	private boolean checkCanLeave(int action) {
		boolean result = false;
		pendingAction = action;
		if (registFragment.getState() != 0) {
			handleDiscard();
		} else if (searchFragment.hasResults()) {
			showSearchWarning();
		} else {
			result = true;
		}
		return result;
	}

	private void handleDiscard() {
		// State 1 reloads the list and leaves without asking; any other nonzero state asks whether
		// to discard.
		if (registFragment.getState() == 1) {
			registFragment.reload();
			finishWithChoice();
		} else {
			MfpUtils.showYesNoDialog(this, getString(R.string.dlg_title_discard), getString(R.string.dlg_message_discard),
					new RegistConfirmListener(this), new StayListener(this));
		}
	}

	private void showSearchWarning() {
		MfpUtils.showYesNoDialog(this, getString(R.string.error_dlg_title_search), getString(R.string.error_dlg_message_105),
				new FinishChoiceListener(this), new DismissListener(this));
	}

	final void finishWithChoice() {
		// Pending action 0 (RESULT_CANCELED) cancels and finishes, 1 goes to the home screen, and
		// any other value does nothing.
		if (pendingAction == RESULT_CANCELED) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (pendingAction == 1) {
			launchHomeScreen();
		}
	}


	public SearchSession getSearchSession() {
		return searchSession;
	}

	public SearchProgressHelper getProgressHelper() {
		return progressHelper;
	}

	private void logPackageInfo() {
		try {
			PackageManager pm = getPackageManager();
			String packegeName = getPackageName();
			// Only logs the package name and version; a missing package is logged rather than
			// thrown.
			PackageInfo pinfo = pm.getPackageInfo(packegeName, PackageManager.GET_META_DATA);
			MfpUtils.logEvent(TAG7, "packegeName = " + packegeName);
			MfpUtils.logEvent(TAG7, "versionCode = " + pinfo.versionCode);
			MfpUtils.logEvent(TAG7, "versionName = " + pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			MfpUtils.logEvent(TAG7, "package can not be found");
		}
	}

	@Override
	public void onAutoSearchClick() {
		// Each search button clears QR mode and, when results exist, asks before discarding them;
		// the dialog listeners then carry on or drop the action.
		qrRegistMode = false;
		if (searchFragment.hasResults()) {
			MfpUtils.showYesNoDialog(this, getString(R.string.error_dlg_title_search), getString(R.string.error_dlg_message_105),
					new ReloadSearchListener(this), new IgnoreListener(this));
		} else {
			reloadSearchResults();
		}
	}

	@Override
	public void onManualSearchClick() {
		qrRegistMode = false;
		if (searchFragment.hasResults()) {
			MfpUtils.showYesNoDialog(this, getString(R.string.error_dlg_title_search), getString(R.string.error_dlg_message_105),
					new SearchRefreshListener(this), new NoActionListener(this));
		} else {
			showDialog(DIALOG_INSERT_IP);
		}
	}

	@Override
	public void onQrCodeClick() {
		qrRegistMode = false;
		if (searchFragment.hasResults()) {
			MfpUtils.showYesNoDialog(this, getString(R.string.error_dlg_title_search), getString(R.string.error_dlg_message_105),
					new QrScanListener(this), new SkipListener(this));
		} else {
			launchQrScanner();
		}
	}

	@Override
	public void onMfpSelected(PrinterInfo2 mfpDevice) {
		registFragment.selectMfp(mfpDevice);
	}

	@Override
	public void onItemButtonClick2(View view, int position) {
		// The position is updated on every tap, but the action mode is started only once while it
		// is open.
		selectedPosition = position;
		if (actionMode == null) {
			actionMode = startActionMode(actionModeCallback);
		}
	}

	@Override
	public void onItemButtonClick(View view, int position) {
	}

	@Override
	public void onItemRemoved(int position) {
		// Remembers the search position for registerMfp, stores the chosen item for the
		// registration flow, and starts registration with operation 1, which onActivityResult
		// later uses to choose the results to restore.
		pendingPosition = position;
		PrinterConnectionData.clear();
		EasyConnectUtil.setSelectedMfp(searchFragment.getSearchItem(position));
		EasyConnectUtil.setSavedCommunityName(targetDeviceId);
		NfcTagLauncher.startRegister(this, buildConnectionInfo(1, 0));
	}

	@Override
	public void onResultsChanged(List<PrinterInfo2> results) {
		registFragment.refreshList(results);
		// Auto edit is consumed on the first results update; the entry whose index matches
		// autoEditId is opened for editing, and without a match nothing happens.
		if (autoEdit) {
			autoEdit = false;
			int count = registFragment.getCount();
			for (int i = 0; i < count; i++) {
				if (registFragment.getMfp(i).getIndex() == autoEditId) {
					selectedPosition = i;
					openEditMfp();
					break;
				}
			}
		}
	}

	@Override
	public void onSearchReady(SearchSession session, SearchProgressHelper helper) {
		searchSession = session;
		progressHelper = helper;
	}

	@Override
	public void onMainButtonClicked(int which) {
		// Button 0 returns the default device's fields with RESULT_OK, or cancels if there is
		// none; button 1 cancels only if checkCanLeave allows it.
		if (which == 0) {
			PrinterInfo2 mfp = registFragment.getDefaultMfp();
			if (mfp == null) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("DEVICE_NAME", mfp.getGroup());
				intent.putExtra("IP_ADDRESS", mfp.getAddress());
				intent.putExtra("TCP_SSL_PORT_NO", mfp.getName());
				intent.putExtra("TCP_NONSSL_PORT_NO", mfp.getModel());
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (1 == which) {
			if (checkCanLeave(RESULT_CANCELED)) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	public boolean isQrMode() {
		return qrRegistMode;
	}

	final void launchQrScanner() {
		// Starts the scanner by action name without history, so it stays off the back stack; its
		// result sets qrRegistMode, and onResume, which follows onActivityResult, then starts
		// registration.
		qrRegistMode = false;
		PrinterConnectionData.clear();
		Intent intent = new Intent("eu.sellalin.ineoprint.action.QRCODE");
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(intent, ACTION_QR_SCANNER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTION_QR_SCANNER) {
			Bundle extras = null;
			if (data != null) {
				extras = data.getExtras();
				if (extras != null) {
					qrRegistMode = extras.getBoolean("QRcodeRegistMode");
				}
			}
		} else if (requestCode == ACTION_SELECT_MFP_OR_APP) {
			// OK from the registration flow refreshes the registered list and enables OK. Any
			// other result returns to Search and restores results chosen by actionType: the
			// current items for operation 1, otherwise the single item the registration flow
			// stored.
			if (resultCode == RESULT_OK) {
				if (!isTablet()) {
					currentTabId = getTabIndex(TAB_TAG_REGIST);
					tabHost.setCurrentTab(currentTabId);
				}
				registFragment.refreshAll();
				mainButtonFragment.setButtonEnabled(0, true);
			} else {
				if (!isTablet()) {
					currentTabId = getTabIndex(TAB_TAG_SEARCH);
					tabHost.setCurrentTab(currentTabId);
				}

				List<PrinterInfoBundle> items = null;
				switch (actionType) {
				case 1: {
					if (searchFragment != null) {
						items = searchFragment.getSearchItems();
					}
				}
					break;

				default: {
					PrinterInfoBundle item = EasyConnectUtil.getSelectedMfp();
					if (item != null) {
						items = new ArrayList<PrinterInfoBundle>();
						items.add(item);
						saveScanned(item);
					}
				}
					break;
				}
				if (searchFragment != null && items != null) {
					searchFragment.restoreResults(items);
				}
			}
			if (data != null) {
				Bundle extras = data.getExtras();
				// A community name returned by the registration flow replaces the current one, and
				// the settings fragment is updated to match.
				if (extras != null && extras.containsKey("extra_key_regist_community_name")) {
					communityName = extras.getString("extra_key_regist_community_name");
					searchSettingsFragment.setCommunityName(communityName);
				}
			}

		} else if (requestCode == ACTION_WIFI_SWITCH_EDIT) {
			// Only an OK result is used, and it must carry data. The flags are stored for
			// resetWifiSwitch before editing resumes.
			if (resultCode == RESULT_OK) {
				wifiSwitchFlag = data.getBooleanExtra("extra_wifi_switch_rlt_wifi_flg", false);
				wifiSwitchChanged = data.getBooleanExtra("extra_wifi_switch_rlt_chg_flg", false);
				wifiNetId = data.getIntExtra("extra_wifi_switch_rlt_net_id", -1);
				openEditMfp();
			}
		}
	}

	public boolean saveScanned(PrinterInfoBundle bundle) {
		boolean result = false;
		PrinterInfo2 mfp = MfpUtils.toMfpDevice(bundle);
		String ip = mfp.getAddress();

		// Updates a row only when AppUtility reports a printer name for the IP and a stored row
		// with that IP exists; the saved previous SSID becomes its display name, and any
		// non-negative update count returns true.
		if (AppUtility.hasPrinterName(this, ip)) {
			PrinterConnectionData.WirelessSettings settings = PrinterConnectionData.getWirelessSettings();
			String preSsid = null;
			if (null != settings) {
				preSsid = settings.preSsid;
			}
			RegisteredMfpDao dbHelper = new RegisteredMfpDao(this);
			PrinterInfo2 printer = dbHelper.findByIpAddress(ip);
			if (printer != null) {
				printer.setDisplayName(preSsid);
				int count = dbHelper.updatePreSsid(printer);
				result = (0 <= count);
			}
		}

		return result;
	}

	/**
	 * Copies the static PrinterConnectionData into a new info object, adding the wireless fields
	 * only when wireless settings exist. It also records the operation in actionType as a side
	 * effect.
	 */
	public MFPConnectionInfo buildConnectionInfo(int operation, int scanType) {
		MFPConnectionInfo bundle = new MFPConnectionInfo();

		bundle.setIp(PrinterConnectionData.getIp());
		bundle.setHost(PrinterConnectionData.getHost());
		bundle.setName(PrinterConnectionData.getName());
		bundle.setMacAddr(PrinterConnectionData.getMac());

		PrinterConnectionData.WirelessSettings settings = PrinterConnectionData.getWirelessSettings();
		if (settings != null) {
			bundle.setWirelessDataFlag(true);
			bundle.setWdIp(settings.ipAddress);
			bundle.setWdHost(settings.host);

			bundle.setWdConnectMode(settings.mode);
			bundle.setWdSsid(settings.ssid);
			bundle.setWdPw(settings.password);

			bundle.setAuthAlgorithm(settings.type);
			bundle.setWdPreSsid(settings.preSsid);
		}

		bundle.setCommunityName(communityName);

		bundle.setActionType(operation);
		bundle.setLaunchMode(launchMode);
		bundle.setReadDataType(scanType);
		actionType = operation;
		return bundle;
	}

	@Override
	protected void onTagAdditional(NfcTagAnalyzeData tagData) {
		// Closes any disconnected dialog first. Registration starts only when
		// ensureNfcSettingDialog returns false, and it uses the current community name.
		dismissWifiDialog();

		if (!ensureNfcSettingDialog()) {
			PrinterConnectionData.setDataFromNfc(tagData);
			MFPConnectionInfo info = NfcTagLauncher.buildConnectionInfo(tagData, 0, launchMode);
			info.setCommunityName(communityName);
			NfcTagLauncher.startRegister(this, info);
		}
	}

	@Override
	protected void onTagError(NfcTagAnalyzeData data) {
		dismissWifiDialog();
		// An unreadable or failed tag hands its data to the NFC scan flow instead of registering.
		NfcTagLauncher.startScan(this, data);
	}

	@Override
	protected void onTagRead(NfcTagAnalyzeData tagData, Tag tagBase) {
		onTagAdditional(tagData);
	}

	private void showWifiDisconnected() {
		// The helper is kept so that dismissWifiDialog can close this dialog when an NFC tag
		// arrives.
		errorDialogHelper = new ErrorDialogHelper();
		errorDialogHelper.showErrorDialogById(this, R.string.print_scan_wifi_disconnected_dialog_message, null);
	}

	private void dismissWifiDialog() {
		if (errorDialogHelper != null) {
			errorDialogHelper.dismissWifiDisconnectedDialog();
		}
	}

	protected boolean needsWifiSwitch(PrinterInfo2 mfp) {
		boolean result = false;
		// Switching is offered only if no switch has happened yet, and only if the entry's
		// preferred driver value is non-empty and is not the current SSID; the entry's stored
		// fields are passed to EasyConnectActivity.
		if ((mfp != null) && !wifiSwitchFlag && !wifiSwitchChanged) {
			String ssid = mfp.getPreferredDriver();
			if (!TextUtils.isEmpty(ssid) && !(EasyConnectUtil.isCurrentSsid(ssid, this))) {
				Intent intent = new Intent(this, EasyConnectActivity.class);
				intent.putExtra("extra_operation_type", "wifi_switch");
				intent.putExtra("extra_wifi_switch_ip", mfp.getAddress());
				intent.putExtra("extra_wifi_switch_ssid", mfp.getDriver());
				intent.putExtra("extra_wifi_switch_pass", mfp.getUri());
				intent.putExtra("extra_wifi_switch_auth_algorithm", mfp.getRetries());
				intent.putExtra("extra_wifi_switch_pressid", mfp.getDisplayName());
				startActivityForResult(intent, ACTION_WIFI_SWITCH_EDIT);

				result = true;
			}
		}
		return result;
	}

	protected void resetWifiSwitch() {
		wifiSwitchPending = false;
		// Restoring starts only if a switch was recorded; the flags and network id are cleared
		// afterwards, so a second call does nothing.
		if (wifiSwitchFlag || wifiSwitchChanged) {
			Intent intent = new Intent(this, EasyConnectActivity.class);
			intent.putExtra("extra_operation_type", "wifi_restore");
			intent.putExtra("extra_wifi_restore_wifi_flg", wifiSwitchFlag);
			intent.putExtra("extra_wifi_restore_chg_flg", wifiSwitchChanged);
			intent.putExtra("extra_wifi_restore_net_ip", wifiNetId);

			startActivity(intent);

			wifiSwitchFlag = false;
			wifiSwitchChanged = false;
			wifiNetId = -1;
		}

	}

	public ArrayList<Uri> getContentUris() {
		return contentUris;
	}

	private ArrayList<Uri> readContentUris(Intent intent) {
		ArrayList<Uri> result = null;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// A "content" key gives a list, which may be empty when the extra is null; without the
			// key the result is null, and the log then reads "not contain".
			if (extras.containsKey("content")) {
				result = new ArrayList<Uri>();
				ArrayList<Parcelable> uris = intent.getParcelableArrayListExtra("content");
				if (uris != null) {
					for (int i = 0; i < uris.size(); i++) {
						result.add((Uri) uris.get(i));
					}
				}
			}
		}
		MfpUtils.logEvent(TAG7, "Files for Print number => " + ((result == null) ? "not contain" : result.size()));
		return result;
	}

	@Override
	protected boolean allowsErrorDialog() {
		return true;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * Posted task that focuses the text field and shows the keyboard. activity must be set before
	 * run, while editText may be null, in which case only the end call runs.
	 */
	class FocusRunnable extends PSMRunnable {

		private EditText editText;
		SelectMfpActivity activity;

		@Override
		public void run() {
			// Clears the activity's reference first so that a new focus task can be scheduled
			// while this one finishes.
			activity.focusTask = null;
			if (editText != null) {
				editText.requestFocus();
				InputMethodManager manager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
				manager.showSoftInput(editText, 0);
			}
			super.end();
		}

	}

}
