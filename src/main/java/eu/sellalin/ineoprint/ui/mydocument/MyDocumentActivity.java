/*
 * Hosts the document browser screen: a FinderController lists local, cloud (SAAS) or SMB folders
 * inside the screen_filer frame, and this activity turns menu and action-mode choices into delete,
 * rename, move, copy, share, print, upload, encrypt, decrypt and file-selection flows. Long work
 * is handed to helpers (FileDownloader, MyDocumentUploader, FilerEncryptManager). Their callbacks
 * come back here and pick the next step from cooperationMode and pendingActionId, while the
 * controller's busy flag keeps a second asynchronous request from starting. Dialogs use the
 * managed-dialog API: each show method stores dialogType, dialogId, dialogData and dialogMessage,
 * removes and reshows the numeric id, and createDialog builds the dialog from that shared state.
 * Child screens report back through onActivityResult, keyed by the request codes declared
 * mid-class, and a save-file request action runs its own name, destination, copy or upload and
 * finish path.
 */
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
import android.net.Uri;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;
import java.util.ArrayList;
import java.util.Locale;
import android.app.Dialog;
import android.view.KeyEvent;
import android.content.res.Resources;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import android.app.Activity;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.account.AccountManageActivity;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteFile;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteNote;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteNotebookData;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteNotebooks;
import java.io.File;
import android.content.ActivityNotFoundException;
import android.support.v4.app.DialogFragment;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.mydocument.FinderController.FinderType;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.print.PrintActivity;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.FileDownloader.DownloadResult;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;
import android.text.TextUtils;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;
import eu.sellalin.ineoprint.ui.storage.account.SharePointRemoteAuthActivity;
import java.util.List;
import android.content.Context;
import android.view.View;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFileAttachmentException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFileSizeOver;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFolderUploadException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppMemoryFullException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNameLengthOverException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNotSupportFormatException;
import eu.sellalin.ineoprint.ui.storage.lightstorage.exception.KMAppLightStorageProbablySizeOverException;
import android.nfc.Tag;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.NfcStartConfDialogFragment;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileEvent;
import eu.sellalin.ineoprint.ui.integration.IntegrationInfoDbHelper;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorage;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorageFile;
import java.util.Iterator;

/**
 * Implements the listener interfaces of the encryption helper, the settings, password and sort
 * dialogs, the account database, the downloader and the uploader, so each of them reports straight
 * back to this instance; the calls below pass this wherever a listener is wanted.
 */
public class MyDocumentActivity extends PSMFragmentActivity implements
		DialogInterface.OnDismissListener, PSMCallback,
		FilerEncryptManager.OperationListener,
		KMLauncherMydocumentSettingDialogFragment.SettingsChangeListener,
		MyDocumentLockPasswordDialogFragment.ResultListener,
		MyDocumentSortDialogFragment.SortChangeListener,
		AccountManager.AccountDbChangedListener,
		FileDownloader.DownloadListener2, StorageUploader.UploadListener {
	static final String TAG3 = MyDocumentActivity.class.getName();

	/**
	 * Ordinals are published as ints because callers put them in the FunctionType extra and
	 * readIntentExtras compares that int against the same ordinals, so reordering FunctionType
	 * would change what an existing extra value means. moveData and startFolderSelectModeForCopy
	 * pass FUNCTION_FOLDER_SELECT_ORDINAL (2) to reopen this screen as a folder picker.
	 */
	public static final int FUNCTION_FILE_SELECT_ORDINAL = FunctionType.FUNCTION_FILE_SELECT
			.ordinal();
	public static final int FUNCTION_FOLDER_SELECT_ORDINAL = FunctionType.FUNCTION_FOLDER_SELECT
			.ordinal();
	public static final int FUNCTION_SHORTCUT_ORDINAL = FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT
			.ordinal();

	/**
	 * HomeButtonType ordinals for callers that fill the HomeButtonType extra: HOME_OK is 0,
	 * HOME_OK_AFTER_CONFIRMING 1 and HOME_NG 2, matching the comparisons in readIntentExtras.
	 */
	public static final int HOME_OK_ORDINAL = HomeButtonType.HOME_OK.ordinal();
	public static final int HOME_OK_AFTER_CONFIRMING_ORDINAL = HomeButtonType.HOME_OK_AFTER_CONFIRMING
			.ordinal();

	public static final int HOME_NG_ORDINAL = HomeButtonType.HOME_NG.ordinal();
	/**
	 * FUNCTION_NONE has ordinal 0, which is also what readIntentExtras reads when the FunctionType
	 * extra is missing, so a launch without extras runs in the no-function mode.
	 */
	public static final int FUNCTION_NONE_ORDINAL = FunctionType.FUNCTION_NONE.ordinal();

	/**
	 * The five menu slots that updateOptionsMenu binds to registered integration apps; the same
	 * ids are recognised in onActionItemClicked and, after a decrypt, in onDecryptFinished, so
	 * adding a slot means updating all three places and the filer_menu resource.
	 */
	static final int[] ACTION_MENU_IDS = {
			R.id.mydoc_action_bar_intent_app1, R.id.mydoc_action_bar_intent_app2,
			R.id.mydoc_action_bar_intent_app3, R.id.mydoc_action_bar_intent_app4,
			R.id.mydoc_action_bar_intent_app5 };
	/**
	 * Result interface for dialogs opened through showNameInputDialog, showProgressDialog and
	 * showFolderTreeDeleteDialog; the caller's implementation is kept in dialogCallback, and every
	 * method carries a data object and the CreateDialogType so one implementation can serve
	 * several dialogs.
	 */
	public interface DialogCallback {

		public void onDialogConfirm(Object data, CreateDialogType dialogType);

		public void onDialogConfirmWithText(String text, Object Data,
				CreateDialogType dialogType);

		public void onDialogCancel(Object data, CreateDialogType dialogType);

		public void onDialogDismissed(Object data, CreateDialogType dialogType);

	}
	/**
	 * Records what the current download or upload is for. It is set before the work starts and
	 * read when onFinished, onUploadComplete and the error-message builders decide what to do with
	 * results, so it must be set before getSaasUriList or startUpload is reached.
	 */
	public enum CooperationMode {
		COOP_MODE_NONE, COOP_MODE_GET, COOP_MODE_PRINT, COOP_MODE_SHARE, COOP_MODE_INTENT_APP, COOP_MODE_FILE_SAVE
	};

	public enum MfpExcuteMode {
		ONLY_DATA_SELECT, // MFP 实行无
		ON_EXCUTE, // MFP 实行有
		ON_TEST_EXCUTE
	}

	/**
	 * Kind of item that opened the contextual action bar; showActionbarCab stores it in
	 * cabSelectItem before the action mode starts.
	 */
	public enum CabSelectItemType {
		NOT_SELECTED, SELECTED_LIST_ITEM, FINDER_FOLDER_TREE, FINDER_FILE, FINDER_FOLDER
	}

	/**
	 * How the action-bar home button behaves: HOME_OK returns to the launcher,
	 * HOME_OK_AFTER_CONFIRMING first shows the scan-file delete dialog, HOME_NG ignores the button
	 * and shows the logo. The value is also forwarded to every child screen this activity
	 * launches.
	 */
	protected enum HomeButtonType {
		HOME_OK, HOME_OK_AFTER_CONFIRMING, HOME_NG
	}

	/**
	 * Screen mode read from the launching intent; it decides which menu items appear, what
	 * selectComplete returns and whether the contextual action bar may open.
	 */
	protected enum FunctionType {
		FUNCTION_NONE, FUNCTION_FILE_SELECT, FUNCTION_FOLDER_SELECT, FUNCTION_MOVEFOLDER_SELECT, FUNCTION_FILE_SELECT_BY_SHORTCUT
	}

	/**
	 * Listener for the current name-input, progress or folder-delete dialog; each show method that
	 * takes a callback overwrites it.
	 */
	DialogCallback dialogCallback;

	/**
	 * Built once in onCreate, except when browsing SMB, and reused for every startActionMode call
	 * in showActionbarCab.
	 */
	private ActionMode.Callback actionModeCallback;
	private DialogUtil.InputDialogCallback editListener;
	protected DialogUtil.DialogActionListener dialogHelper;
	/**
	 * Non-null while the contextual action bar is on screen; isActionModeActive and
	 * showActionbarCab test it so a second action mode is not started.
	 */
	ActionMode actionMode;
	/**
	 * Menu kept from onCreateOptionsMenu so updateOptionsMenu can change visibility at any time;
	 * it stays null until the system first creates the menu, and updateOptionsMenu does nothing
	 * before then.
	 */
	public Menu optionsMenu;
	/**
	 * In SMB folder-select mode these two fields carry the auth parameter and the display name
	 * taken from the intent by readIntentExtras, and getSmbAuthParam and getSmbDisplayName return
	 * them.
	 */
	protected String selectedPath = null;
	protected String currentPath = null;
	public CabSelectItemType cabSelectItem = CabSelectItemType.NOT_SELECTED;

	private FrameLayout contentFrame = null;

	protected FinderController finderController = null;
	/**
	 * Which storage the screen browses; delete, print, share, selection results and NFC handling
	 * choose between the local, SAAS and SMB paths on this field rather than on the controller's
	 * current finder type.
	 */
	protected FinderController.FinderType finderType = FinderController.FinderType.FINDER_LOCAL;

	/**
	 * These defaults are replaced by readIntentExtras in onCreate before any menu or action bar
	 * work reads them.
	 */
	private FunctionType functionType = FunctionType.FUNCTION_FILE_SELECT;
	private HomeButtonType homeButtonType = HomeButtonType.HOME_OK;
	private MfpExcuteMode mfpExecuteMode = MfpExcuteMode.ONLY_DATA_SELECT;
	/**
	 * Starts at COOP_MODE_NONE; resetSaveState puts it back there whenever a save request begins.
	 */
	CooperationMode cooperationMode = CooperationMode.COOP_MODE_NONE;

	/**
	 * Last orientation seen, so onConfigurationChanged rebuilds the finder view only on a real
	 * orientation change and leaves other configuration changes to the superclass.
	 */
	private int orientation = Configuration.ORIENTATION_UNDEFINED;

	/**
	 * Current downloader: getSaasUriList creates it lazily and reuses it, startIntentSave always
	 * makes a fresh one and onCancelled2 drops it. onActivityResult uses it to retry or collect
	 * results after remote authentication.
	 */
	FileDownloader downloadTask = null;

	/**
	 * Created with this activity as both context and the OperationListener that receives
	 * onEncryptFinished and onDecryptFinished; its service is bound in onCreate and unbound in
	 * onDestroy.
	 */
	private FilerEncryptManager encryptionHelper = new FilerEncryptManager(
			this, this);
	/**
	 * Menu id of the action waiting on a password or a decrypt. onResult reads it to choose
	 * encrypt or decrypt, then replaces it with the execute_after id so onDecryptFinished can
	 * resume that action; 0 means nothing is pending.
	 */
	private int pendingActionId = 0;

	/**
	 * Shared state between the show methods and createDialog: every show method sets these before
	 * calling showDialog, because the managed dialog is built afterwards from whatever they hold
	 * at that moment.
	 */
	protected CreateDialogType dialogType = null;
	protected int dialogId = 0;
	protected Object dialogData = null;
	protected String dialogMessage = null;

	/**
	 * Delayed task that shows the progress dialog 300 ms after showProgressDialog; ending and
	 * unposting it is how a short operation avoids the dialog appearing at all.
	 */
	PSMRunnable leftHelper = null;
	private Handler handler = null;
	/**
	 * The copy progress has its own delayed task and handler, separate from leftHelper, so a copy
	 * progress and another progress dialog do not cancel each other's pending show.
	 */
	PSMRunnable copyProgressRunnable = null;
	private Handler handler2 = null;

	/**
	 * Folder name formatted into the folder-delete message of dialog 2; set by
	 * showFolderTreeDeleteDialog.
	 */
	private String folderName = null;

	String returnPath = null;

	/**
	 * Set in onBackPressed so isFinishing already reports true while the controller handles the
	 * back key; onResume clears it.
	 */
	private boolean backPressed = false;
	/**
	 * Set when a share or preview activity is started so a second tap cannot launch another; while
	 * it is true onKeyDown also swallows the back key. onResume clears it when the user comes
	 * back.
	 */
	private boolean allowBackWhenBusy = false;

	/**
	 * OK-button type from the FolderSelectModeOkButtonType extra: this class launches itself with
	 * 1 for move and 4 for copy, and the online storage picker with 3 for upload. onPause checks
	 * it for 2 and 3 before disconnecting SMB.
	 */
	protected int currentDialogId = 0;

	/**
	 * Uploader for the pending upload: created when the user picks items to upload, kept while the
	 * destination picker runs, and cleared on completion, cancellation or failed authentication;
	 * onUploadComplete ignores results while it is null.
	 */
	MyDocumentUploader copyHelper = null;
	/**
	 * Created by showCopyProgressDialog; updateCopyProgressDialog skips updates while it is null,
	 * but dismissCopyProgressDialog uses it directly, so a dismiss must follow a show.
	 */
	CopyProgressFragment copyProgressFragment = null;
	FragmentManager fragmentManager = null;

	protected boolean dialogShown = false;
	/**
	 * Target intent for an integration app: handleIntentFiles hands downloaded files on only when
	 * it is non-null, and the SAAS branch of the integration flow resets it before opening the
	 * selector.
	 */
	protected Intent pendingIntent2 = null;
	/**
	 * Together with currentDialogId, lets onPause keep the SMB connection open; any pause that
	 * reaches the default branch resets it to false.
	 */
	protected boolean isLocked = false;

	/**
	 * Save-request state: fileName is the name to store under, pendingFlag marks a single-file
	 * request, currentTitle holds the encoded destination and registerFileDialog the
	 * name-and-destination dialog. resetSaveState clears all of them together.
	 */
	String fileName = null;
	boolean pendingFlag = false;
	private String currentTitle = null;
	private RegisterFileDialogFragment registerFileDialog = null;

	/**
	 * Cloud destination returned for the register-file dialog; startIntentSave decodes one from
	 * currentTitle only while this is still null.
	 */
	private UploadParcel uploadParcel = null;
	/**
	 * True between choosing NFC print mode in onModeSelected and the print call, so
	 * executePrintCore sends the files to the tag's device instead of opening the print screen.
	 */
	private boolean awaitingSelection = false;
	/**
	 * Tag data remembered when the NFC start dialog opens and used later by onModeSelected;
	 * nfcRequestCode holds the dialog's which value and is passed to setEasyConnectMode.
	 */
	private NfcTagAnalyzeData nfcTagData = null;
	private int nfcRequestCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceCoop) {
		SimpleLog.debugLog(TAG3, "onCreate In");
		super.onCreate(savedInstanceCoop);

		// Binds the encryption helper before anything else and hands it the saved bundle, which is
		// null on a fresh start and the bundle from onSaveInstanceState after a restart.
		encryptionHelper.bindService(savedInstanceCoop);

		// Captured as the baseline that onConfigurationChanged compares against.
		Configuration configuration = getResources().getConfiguration();
		if (configuration != null) {
			orientation = configuration.orientation;
		}

		// Must run before the action bar setup below, because homeButtonType decides whether the
		// logo is shown, and before showFinder, because the menu depends on functionType.
		readIntentExtras();
		// Registered here and unregistered in onDestroy, so account database changes reach the
		// finder for the whole life of the activity.
		registerAccountListener(true);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.actionbar_background));
			// HOME_NG shows the logo; both other home types hide it.
			if (homeButtonType == HomeButtonType.HOME_NG) {
				actionBar.setDisplayUseLogoEnabled(true);
			} else {
				actionBar.setDisplayUseLogoEnabled(false);
			}
		}

		// SMB browsing gets no action-mode callback, so actionModeCallback stays null in that
		// mode.
		if (finderType != FinderController.FinderType.FINDER_SMB) {
			initActionModeCallback();
		}

		// The layout must be set before filer_root is looked up, and initFinderView places the
		// finder view inside that frame.
		setContentView(R.layout.screen_filer);

		contentFrame = (FrameLayout) findViewById(R.id.filer_root);

		// Creates the FinderController only when the frame was found, which is why later code
		// checks finderController for null.
		initFinderView();

		// Shows the finder for the configured storage type and refreshes the menu.
		showFinder(finderType);
		// A save request asks for the file name and the folder first (not again after a restart).
		if (savedInstanceCoop == null
				&& "eu.sellalin.ineoprint.action.REQUEST_SAVE_FILE".equals(getIntent().getAction())) {
			requestSaveFile(getIntent());
		}
		SimpleLog.debugLog(TAG3, "onCreate Out End");
	}

	@Override
	protected void onResume() {
		SimpleLog.debugLog(TAG3, "onResume In");
		super.onResume();

		// Both guards are cleared on every return to the screen, which re-enables share and
		// preview launches and normal back-key handling.
		backPressed = false;
		allowBackWhenBusy = false;
		// Pairs with encryptionHelper.onPause in onPause.
		encryptionHelper.onStart();

		// With the folder lock on, a local finder shows its lock screen again each time the
		// activity comes back to the foreground.
		if (LauncherSettingPrefs.getDocLockVer210(this) && finderController !=null) {
			if(finderType == FinderController.FinderType.FINDER_LOCAL)
				finderController.showMyDocLock();
		} 
		
		// Redisplays the finder and refreshes the menu for the current state.
		showScreen();
		SimpleLog.debugLog(TAG3, "onResume Out End");
	}

	@Override
	public void onAttachFragment(android.support.v4.app.Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment != null) {
			// Fragments re-attached after a restart have lost their listeners: the register-file
			// dialog is matched by simple class name and reconnected to this activity, and every
			// other fragment is offered to the encryption helper so its dialogs get their listener
			// back.
			String str = fragment.getClass().getSimpleName();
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
		// Only gaining focus is forwarded to the controller; losing focus is ignored.
		if (hasFocus) {
			if (finderController != null) {
				finderController.onFocusGained(null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with encryptionHelper.onStart in onResume.
		encryptionHelper.onPause();

		// What survives the pause is chosen from the id of the last managed dialog recorded in
		// dialogId.
		switch (dialogId) {

		// Delete confirmations (1, 2) and name-input dialogs (3, 4, 5, 16) are removed, so after
		// the pause they are gone and must be requested again through their show method.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 16:
			removeDialog(dialogId);
			break;

		// Progress and cancel-progress ids leave both the dialog and the SMB connection untouched.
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
			// Any other id, including 0 after a dismissal, disconnects the SMB service unless
			// isLocked is set and the OK-button type is 2 or 3; isLocked is then cleared, so it
			// protects only one pause.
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
		// Gives the encryption helper the outgoing bundle before the superclass saves its own
		// state; onCreate passes the same bundle back to bindService.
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

		// Releases what onCreate acquired: the encryption service binding and the account
		// listener.
		encryptionHelper.unbind();
		registerAccountListener(false);
		SimpleLog.debugLog(TAG3, "onDestroy Out End");
	}

	@Override
	public boolean isFinishing() {
		boolean ret;

		SimpleLog.debugLog(TAG3, "isFinishing In");
		// Also true after the back key was pressed, so code that checks isFinishing during
		// onBackPressed already sees the screen as closing before super.onBackPressed runs.
		ret = (super.isFinishing() || backPressed);
		SimpleLog.debugLog(TAG3, "isFinishing Out End");
		return ret;

	}

	private void readIntentExtras() {
		Intent intent = getIntent();

		// A missing extra reads as 0, the FUNCTION_NONE ordinal. Values 1, 2 and 4 map to file
		// select, folder select and shortcut file select; anything else, including 3, falls to
		// FUNCTION_NONE.
		int ft = intent.getIntExtra("FunctionType", 0);
		if (ft == FunctionType.FUNCTION_FILE_SELECT.ordinal()) {
			functionType = FunctionType.FUNCTION_FILE_SELECT;
		} else if (ft == FunctionType.FUNCTION_FOLDER_SELECT.ordinal()) {
			functionType = FunctionType.FUNCTION_FOLDER_SELECT;
			// SMB parameters are read only when finderType is already SMB at this point.
			if (finderType == FinderController.FinderType.FINDER_SMB) {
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
		// A save-file request always runs as a folder picker, whatever FunctionType extra came
		// with it.
		if ("eu.sellalin.ineoprint.action.REQUEST_SAVE_FILE".equals(action)) {
			functionType = FunctionType.FUNCTION_FOLDER_SELECT;
		}
		// A missing extra reads as 0, HOME_OK; 1 is HOME_OK_AFTER_CONFIRMING, and any other value,
		// such as 2 or 7, is treated as HOME_NG.
		int ht = intent.getIntExtra(
				"HomeButtonType", 0);
		if (ht == HomeButtonType.HOME_OK.ordinal()) {
			homeButtonType = HomeButtonType.HOME_OK;
		} else if (ht == HomeButtonType.HOME_OK_AFTER_CONFIRMING.ordinal()) {
			homeButtonType = HomeButtonType.HOME_OK_AFTER_CONFIRMING;
		} else {
			homeButtonType = HomeButtonType.HOME_NG;
		}

		// Both default when absent: 0 for the OK-button type and false for the launch-from-home
		// flag.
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
		// Returns the SMB auth parameter that readIntentExtras stored in selectedPath; null unless
		// the screen started in SMB folder-select mode.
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
			// Without the frame no controller is created, and showFinder, showScreen and
			// updateOptionsMenu then skip their controller work.
			finderController = new FinderController(this);
		}

		if (finderController != null) {
			MyDocumentFinderView fv = finderController.getView2();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// Inserting at childCount - 1 places the finder below the frame's last child, which
			// stays on top; for an empty frame the index is -1, which addView treats as append.
			int index = contentFrame.getChildCount() - 1;
			contentFrame.addView(fv, index, lp);
		}
		SimpleLog.debugLog(TAG3, "initFinderView Out End");
	}

	private void showScreen() {
		SimpleLog.debugLog(TAG3, "showScreen In");
		// Passes FINDER_NONE to the controller instead of a specific storage type, then refreshes
		// the menu through showFinder.
		showFinder(FinderController.FinderType.FINDER_NONE);
		SimpleLog.debugLog(TAG3, "showScreen Out End");
	}

	/**
	 * The parameter shadows the finderType field; only the argument reaches the controller, and
	 * the field keeps its value.
	 */
	public void showFinder(FinderController.FinderType finderType) {
		SimpleLog.debugLog(TAG3, "showFinder In");
		if (finderController != null) {
			finderController.show3(finderType);
		}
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
		// Kept so updateOptionsMenu can later change this same menu outside the menu callbacks.
		optionsMenu = menu;
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.filer_menu, optionsMenu);

		SimpleLog.debugLog(TAG3, "onCreateOptionsMenu Out End");
		return super.onCreateOptionsMenu(optionsMenu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SimpleLog.debugLog(TAG3, "onPrepareOptionsMenu In");
		// Recomputes visibility on the stored optionsMenu rather than on the menu argument.
		updateOptionsMenu();
		SimpleLog.debugLog(TAG3, "onPrepareOptionsMenu Out End");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SimpleLog.debugLog(TAG3, "onOptionsItemSelected In");
		boolean result = false;

		// While the controller has an asynchronous request in flight, the item goes only to the
		// superclass, so none of this screen's own actions can start a second request.
		if (finderController != null
				&& !finderController.canMakeAsyncRequest()) {
			SimpleLog.debugLog(TAG3, "waiting for other request result");
			SimpleLog.debugLog(TAG3, "onOptionsItemSelected Out End");
			result = super.onOptionsItemSelected(item);
			return result;
		}

		// Items onActionItemClicked does not claim (it returns false, for example home, settings,
		// sort, add account and the integration slots) also fall through to the superclass.
		result = onActionItemClicked(item, false);
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		SimpleLog.debugLog(TAG3, "onOptionsItemSelected Out End");
		return result;
	}

    protected DialogUtil.DialogActionListener dialogListener;
    protected String currentName = null;
    protected int dialogMode = 0;
    String fragmentTag = null;
    private NfcTagAnalyzeData nfcTagAnalyzeData = null;

    public void updateOptionsMenu() {
        SimpleLog.debugLog(TAG3, "setOptionsMenu In");
        //登録されているアプリがあればIDにマッピングし、UIに反映する。
        if (optionsMenu != null) {
            // Binds the five slot ids to the apps the manager lists for the menu and retitles each
            // slot after its app; a slot with no app keeps its title.
            IntegrationAppManager manager = IntegrationAppManager.getInstance(getApplicationContext(), false);
            manager.mapIdsToApps(ACTION_MENU_IDS, manager.getMenuApps());
            for (int id : ACTION_MENU_IDS) {
                MenuItem item = optionsMenu.findItem(id);
                if (item != null) {
                    IntegrationAppInfo info = manager.getAppByKey(id);
                    if (info != null) {
                        item.setTitle(IntegrationSelectorDialogFragment.buildTitle(getApplicationContext(), info));
                    }
                }
            }
            // Visibility is driven by the controller's current finder type, not the finderType
            // field. Every id used below must exist in filer_menu, because the findItem results
            // are used without a null check.
            if (finderController != null) {
                if (finderController.getCurrentFinderType() == FinderController.FinderType.FINDER_LOCAL) {
                    //ローカルフォルダ
                    if (LauncherSettingPrefs.getDocLockVer210(MyDocumentActivity.this) && finderController.isMyDocumentFolder()) {
                        // Locked document folder: everything except settings is hidden, including
                        // the five integration slots.
                        optionsMenu.findItem(R.id.reload).setVisible(false);
                        optionsMenu.findItem(R.id.search).setVisible(false);
                        optionsMenu.findItem(R.id.search_close).setVisible(false);
                        optionsMenu.findItem(R.id.title_change).setVisible(false);
                        optionsMenu.findItem(R.id.delete).setVisible(false);
                        optionsMenu.findItem(R.id.sort).setVisible(false);
                        optionsMenu.findItem(R.id.createFolder).setVisible(false);
                        optionsMenu.findItem(R.id.upload).setVisible(false);
                        optionsMenu.findItem(R.id.download).setVisible(false);
                        optionsMenu.findItem(R.id.move).setVisible(false);
                        optionsMenu.findItem(R.id.menu_item_share_action_provider_action_bar).setVisible(false);
                        optionsMenu.findItem(R.id.setting).setVisible(true);
                        optionsMenu.findItem(R.id.add_account).setVisible(false);
                        optionsMenu.findItem(R.id.mydoc_action_bar_encrypt).setVisible(false);
                        optionsMenu.findItem(R.id.mydoc_action_bar_decrypt).setVisible(false);
                        optionsMenu.findItem(R.id.select_files).setVisible(false);
                        optionsMenu.findItem(R.id.copy).setVisible(false);
                        for (int id : ACTION_MENU_IDS) {
                            optionsMenu.findItem(id).setVisible(false);
                        }
                    } else {
                        // Unlocked local folder: reload is offered, and search and search_close
                        // swap places depending on whether the search view is open.
                        optionsMenu.findItem(R.id.reload).setVisible(true);

                        if (finderController.isSearchViewVisible()) {
                            optionsMenu.findItem(R.id.search).setVisible(false);
                            optionsMenu.findItem(R.id.search_close).setVisible(true);
                        } else {
                            optionsMenu.findItem(R.id.search).setVisible(true);
                            optionsMenu.findItem(R.id.search_close).setVisible(false);
                        }

                        optionsMenu.findItem(R.id.title_change).setVisible(false);
                        optionsMenu.findItem(R.id.delete).setVisible(false);
                        // Sort is hidden while a search result list is shown and on the first
                        // page, and offered otherwise; the SAAS and SMB branches repeat the same
                        // rule.
                        if (finderController.isSearchViewVisible() &&
                                FinderController.SearchResultState.RESULT_LIST == finderController.getSearchResultState()) {
                            optionsMenu.findItem(R.id.sort).setVisible(false);
                        } else if (finderController.isFirstPageShown()) {
                            optionsMenu.findItem(R.id.sort).setVisible(false);
                        } else {
                            optionsMenu.findItem(R.id.sort).setVisible(true);
                        }
                        // A new folder cannot be created while search results are listed.
                        if (finderController.getSearchResultState() == FinderController.SearchResultState.RESULT_LIST) {
                            optionsMenu.findItem(R.id.createFolder).setVisible(false);
                        } else {
                            optionsMenu.findItem(R.id.createFolder).setVisible(true);
                        }

                        optionsMenu.findItem(R.id.upload).setVisible(false);
                        optionsMenu.findItem(R.id.download).setVisible(false);
                        optionsMenu.findItem(R.id.move).setVisible(false);
                        optionsMenu.findItem(R.id.menu_item_share_action_provider_action_bar).setVisible(false);
                        optionsMenu.findItem(R.id.setting).setVisible(true);
                        optionsMenu.findItem(R.id.add_account).setVisible(false);
                        optionsMenu.findItem(R.id.mydoc_action_bar_encrypt).setVisible(false);
                        optionsMenu.findItem(R.id.mydoc_action_bar_decrypt).setVisible(false);
                        // The finish-selection button appears only when the screen was opened to
                        // pick files.
                        if (functionType == FunctionType.FUNCTION_FILE_SELECT
                                || functionType == FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT) {
                            optionsMenu.findItem(R.id.select_files).setVisible(true);
                        } else {
                            optionsMenu.findItem(R.id.select_files).setVisible(false);
                        }
                        optionsMenu.findItem(R.id.copy).setVisible(false);
                        for (int id : ACTION_MENU_IDS) {
                            optionsMenu.findItem(id).setVisible(false);
                        }
                    }
                    //状態ごとに共通して表示しないもの
                    if (functionType == FunctionType.FUNCTION_FOLDER_SELECT ||
                            functionType == FunctionType.FUNCTION_MOVEFOLDER_SELECT) {
                        // Folder pickers never show settings, whatever the branch above decided.
                        optionsMenu.findItem(R.id.setting).setVisible(false);
                    }
                } else if (finderController.getCurrentFinderType() == FinderController.FinderType.FINDER_SAAS) {
                    //SAAS
                    optionsMenu.findItem(R.id.reload).setVisible(true);

                    // SAAS: same search and sort rules as local; folder creation and settings are
                    // hidden and add account is shown.
                    if (finderController.isSearchViewVisible()) {
                        optionsMenu.findItem(R.id.search).setVisible(false);
                        optionsMenu.findItem(R.id.search_close).setVisible(true);
                    } else {
                        optionsMenu.findItem(R.id.search).setVisible(true);
                        optionsMenu.findItem(R.id.search_close).setVisible(false);
                    }

                    optionsMenu.findItem(R.id.title_change).setVisible(false);
                    optionsMenu.findItem(R.id.delete).setVisible(false);
                    if (finderController.isSearchViewVisible() &&
                            FinderController.SearchResultState.RESULT_LIST == finderController.getSearchResultState()) {
                        optionsMenu.findItem(R.id.sort).setVisible(false);
                    } else if (finderController.isFirstPageShown()) {
                        optionsMenu.findItem(R.id.sort).setVisible(false);
                    } else {
                        optionsMenu.findItem(R.id.sort).setVisible(true);
                    }
                    optionsMenu.findItem(R.id.createFolder).setVisible(false);
                    optionsMenu.findItem(R.id.upload).setVisible(false);
                    optionsMenu.findItem(R.id.download).setVisible(false);
                    optionsMenu.findItem(R.id.move).setVisible(false);
                    optionsMenu.findItem(R.id.menu_item_share_action_provider_action_bar).setVisible(false);
                    optionsMenu.findItem(R.id.setting).setVisible(false);
                    // SAAS is the only finder type that shows add account.
                    optionsMenu.findItem(R.id.add_account).setVisible(true);
                    optionsMenu.findItem(R.id.mydoc_action_bar_encrypt).setVisible(false);
                    optionsMenu.findItem(R.id.mydoc_action_bar_decrypt).setVisible(false);
                    if (functionType == FunctionType.FUNCTION_FILE_SELECT
                            || functionType == FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT) {
                        optionsMenu.findItem(R.id.select_files).setVisible(true);
                    } else {
                        optionsMenu.findItem(R.id.select_files).setVisible(false);
                    }
                    optionsMenu.findItem(R.id.copy).setVisible(false);
                    for (int id : ACTION_MENU_IDS) {
                        optionsMenu.findItem(id).setVisible(false);
                    }
                } else if (finderController.getCurrentFinderType() == FinderController.FinderType.FINDER_SMB) {
                    //SMB
                    optionsMenu.findItem(R.id.reload).setVisible(true);

                    // SMB: reload, search and sort follow the same rules; every other item, file
                    // selection included, is hidden.
                    if (finderController.isSearchViewVisible()) {
                        optionsMenu.findItem(R.id.search).setVisible(false);
                        optionsMenu.findItem(R.id.search_close).setVisible(true);
                    } else {
                        optionsMenu.findItem(R.id.search).setVisible(true);
                        optionsMenu.findItem(R.id.search_close).setVisible(false);
                    }

                    optionsMenu.findItem(R.id.title_change).setVisible(false);
                    optionsMenu.findItem(R.id.delete).setVisible(false);
                    if (finderController.isSearchViewVisible() &&
                            FinderController.SearchResultState.RESULT_LIST == finderController.getSearchResultState()) {
                        optionsMenu.findItem(R.id.sort).setVisible(false);
                    } else if (finderController.isFirstPageShown()) {
                        optionsMenu.findItem(R.id.sort).setVisible(false);
                    } else {
                        optionsMenu.findItem(R.id.sort).setVisible(true);
                    }
                    optionsMenu.findItem(R.id.createFolder).setVisible(false);
                    optionsMenu.findItem(R.id.upload).setVisible(false);
                    optionsMenu.findItem(R.id.download).setVisible(false);
                    optionsMenu.findItem(R.id.move).setVisible(false);
                    optionsMenu.findItem(R.id.menu_item_share_action_provider_action_bar).setVisible(false);
                    optionsMenu.findItem(R.id.setting).setVisible(false);
                    optionsMenu.findItem(R.id.add_account).setVisible(false);
                    optionsMenu.findItem(R.id.mydoc_action_bar_encrypt).setVisible(false);
                    optionsMenu.findItem(R.id.mydoc_action_bar_decrypt).setVisible(false);
                    optionsMenu.findItem(R.id.select_files).setVisible(false);
                    optionsMenu.findItem(R.id.copy).setVisible(false);
                    for (int id : ACTION_MENU_IDS) {
                        optionsMenu.findItem(id).setVisible(false);
                    }
                }
            }
        }
        SimpleLog.debugLog(TAG3, "setOptionsMenu Out End");
    }

    /**
     * 暗号化メニュー選択制限
     *
     * @return　true:暗号化実行可能、false:暗号化実行禁止
     */
    final boolean isEncryptMenuSelectable() {
        SimpleLog.debugLog(TAG3, "isEncryptMenuSelectableIn");

        // True when the selection has at least one file whose lower-cased name lacks the
        // encrypted-file extension and contains no folder; any folder forces false. A plain pdf
        // plus an already encrypted file gives true, a plain pdf plus a folder gives false, and an
        // empty or null selection gives false. Items whose type or name throws are skipped.
        boolean ret = false;
        boolean encFlag = false;
        if (finderController != null) {
            ArrayList<SelectedFilerData> list = finderController.getSelectedItems();
            if (list != null) {
                for (SelectedFilerData data : list) {
                    try {
                        if (data.item.isFolder()) {
                            //フォルダを含む場合は実行不可
                            encFlag = true;
                            break;
                        } else {
                            //ファイルの場合
                            String name = data.item.getName2();
                            if (name != null && !name.toLowerCase(Locale.getDefault()).endsWith(".ineopaenc")) {
                                ret = true;
                            }
                        }
                    } catch (KMAppException e) {
                        e.printStackTrace();
                    }
                }
                if (encFlag) {
                    ret = false;
                }
            }
        }
        SimpleLog.debugLog(TAG3, "isEncryptMenuSelectableOut End");
        return ret;
    }

    /**
     * 解読メニュー選択制限
     *
     * @return　true:解読実行可能、false:解読実行禁止
     */
    final boolean isDecryptMenuSelectable() {
        SimpleLog.debugLog(TAG3, "isDecryptMenuSelectableIn");
        // Mirror of isEncryptMenuSelectable: true when at least one selected file already carries
        // the encrypted extension and no folder is selected. handleNfcPrint uses it to refuse NFC
        // printing of encrypted files.
        boolean ret = false;
        boolean encFlag = false;
        if (finderController != null) {
            ArrayList<SelectedFilerData> list = finderController.getSelectedItems();
            if (list != null) {
                for (SelectedFilerData data : list) {
                    try {
                        if (data.item.isFolder()) {
                            //フォルダを含む場合は実行不可
                            encFlag = true;
                            break;
                        } else {
                            //ファイルの場合
                            String name = data.item.getName2();
                            if (name != null && name.toLowerCase(Locale.getDefault()).endsWith(".ineopaenc")) {
                                ret = true;
                            }
                        }
                    } catch (KMAppException e) {
                        e.printStackTrace();
                    }
                }
                if (encFlag) {
                    ret = false;
                }
            }
        }
        SimpleLog.debugLog(TAG3, "isDecryptMenuSelectableOut End");
        return ret;
    }


    private void initActionModeCallback() {
        SimpleLog.debugLog(TAG3, "setCab In");
        actionModeCallback = new MyDocumentActionModeCallback(this);
        SimpleLog.debugLog(TAG3, "setCab Out End");
    }

    public boolean onActionItemClicked(MenuItem item, boolean fromExternal) {
        SimpleLog.debugLog(TAG3, "setCab onActionItemClicked In");
        boolean ret = false;
        // Returns true only for the branches below that set ret; home, settings, sort, add account
        // and the integration slots leave it false, so onOptionsItemSelected also passes them to
        // the superclass.
        final int itemId = item.getItemId();
        //ア）基本的なアプリケーションのボタンアクション
        switch (itemId) {
            //ア-1 ActionBarの共通メニュー
            case android.R.id.home: {
                // The SMB connection is closed before leaving for the launcher; add account does
                // the same before opening account management.
                SmbCifsClient.disconnectService();
                startHome();
                break;
            }
            case R.id.setting: {
                executeMydocSettings();
                break;
            }
            //ア-2 Search
            case R.id.search: {
                // The controller handles search and search close; invalidating the action mode
                // makes the contextual bar rebuild its items for the new search state.
                if (finderController != null) {
                    ret = finderController.onOptionsItemSelected2(item);
                    invalidateActionMode();
                }
                break;
            }
            case R.id.search_close: {
                if (finderController != null) {
                    ret = finderController.onOptionsItemSelected2(item);
                    invalidateActionMode();
                }
                break;
            }
            case R.id.title_change: {
                if (finderController != null) {
                    ArrayList<SelectedFilerData> list = finderController.getSelectedItems();
                    // Rename needs exactly one selected item; with none or several nothing
                    // happens, but the item is still reported as handled.
                    if (list != null && list.size() == 1) {
                        SelectedFilerData data = list.get(0);
                        if (data != null) {
                            try {
                                if (data.item.isFolder()) {
                                    //フォルダリネーム処理
                                    showNameInputDialog(CreateDialogType.DIALOG_TYPE_RENAME_FOLDER, finderController, data.item);
                                } else {
                                    //ファイルリネーム処理 暗号化フラグが立っていたらロック画面
                                    ArrayList<Uri> paths = new ArrayList<Uri>();
                                    String encryptPassword = getUriList(paths);
                                    if (".ineopaenc".equals(encryptPassword)) {
                                        // Deferred rename: the password dialog (request 5) carries
                                        // execute_after = title_change and pendingActionId is set
                                        // to decrypt, so onResult decrypts first and hands
                                        // title_change on, and onDecryptFinished then calls
                                        // renameFile.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("execute_after", R.id.title_change);
                                        showLockPasswordDialogFor(5, bundle);
                                        pendingActionId = R.id.mydoc_action_bar_decrypt;
                                    } else {
                                        renameFile();
                                    }
                                }
                            } catch (KMAppException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                ret = true;
                break;
            }
            case R.id.reload: {
                if (finderController != null) {
                    ret = finderController.onOptionsItemSelected2(item);
                }
                break;
            }
            //ア-3 Sort
            case R.id.sort: {
                showSortDialog();
                break;
            }
            //ア-4 Delete
            case R.id.delete: {
                deleteFiles();
                ret = true;
                break;
            }
            //ア-5 CreateFolder
            case R.id.createFolder: {
                if (finderController != null) {
                    ret = finderController.onOptionsItemSelected2(item);
                }
                break;
            }
            //ア-6 Move
            case R.id.move: {
                moveData();
                ret = true;
                break;
            }
            //暗号化
            case R.id.mydoc_action_bar_encrypt: {
                // A stored document-lock password is used straight away; without one the password
                // dialog collects it and onResult encrypts with the typed key.
                pendingActionId = R.id.mydoc_action_bar_encrypt;
                String password = LauncherSettingPrefs.getDocLockPassword(this);
                if (password != null && !password.equals("")) {
                    executeEncrypt2(password);
                } else {
                    //パスワード入力ダイアログ処理
                    showLockPasswordDialog();
                }
                ret = true;
                break;
            }
            //解読
            case R.id.mydoc_action_bar_decrypt: {
                // Decryption always asks for the password; onResult then runs executeDecrypt2 on
                // the selection.
                pendingActionId = R.id.mydoc_action_bar_decrypt;
                //パスワード入力ダイアログ処理
                showLockPasswordDialog();
                ret = true;
                break;
            }
            //ファイル選択を完了するボタンが押された
            case R.id.select_files: {
                if (finderController != null) {
                    ret = finderController.onOptionsItemSelected2(item);
                }
                break;
            }
            //選択を確定するOKボタン(暗号化ファイルは解読後に続行)
            case R.id.finder_btn_ok: {
                // selectComplete decides per function type; in file-select modes with encrypted
                // items it detours through the password dialog and resumes from onDecryptFinished.
                selectComplete(R.id.finder_btn_ok);
                ret = true;
                break;
            }
            //Upload
            case R.id.upload: {
                // Encrypted selections are decrypted before upload: only their paths travel in
                // decrypt_files, so onResult decrypts exactly those, and execute_after = upload
                // makes onDecryptFinished continue with startFolderSelectModeForUpload.
                ArrayList<String> paths = finderController.getEncryptedFilePaths();
                if (paths != null && paths.size() > 0) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("execute_after", R.id.upload);
                    bundle.putStringArrayList("decrypt_files", paths);
                    Bundle b2 = new Bundle();
                    b2.putInt("dailog_message_id", R.string.mydoc_filelock_is_lockrelease_dialog_message_upload);
                    showLockPasswordDialogWithExtras(5, bundle, b2);
                    pendingActionId = R.id.mydoc_action_bar_decrypt;
                } else {
                    startFolderSelectModeForUpload();
                }
                ret = true;
                break;
            }
            //Copy
            case R.id.copy: {
                try {
                    // Free space is checked against the summed selection size before the copy
                    // destination picker opens; a size lookup that throws shows the generic copy
                    // error instead.
                    if (hasEnoughDiskSpace()) {
                        startFolderSelectModeForCopy();
                    } else {
                        showCopyDiskspaceErrorDialog();
                    }
                } catch (KMAppException e) {
                    SimpleLog.debugLog(TAG3, "isCopyMemoryd KMAppException");
                    showCopyErrorDialog();
                }
                ret = true;
                break;
            }
            //Share action provider
            case R.id.menu_item_share_action_provider_action_bar: {
                // Sharing encrypted files also goes through decrypt first, and onDecryptFinished
                // resumes with executeShare.
                if (finderController.getEncryptedSelectedItems().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("execute_after", R.id.menu_item_share_action_provider_action_bar);
                    showLockPasswordDialogFor(5, bundle);
                    pendingActionId = R.id.mydoc_action_bar_decrypt;
                } else {
                    executeShare();
                }
                ret = true;
                break;
            }
            case R.id.add_account: {
                SmbCifsClient.disconnectService();
                startAccountManager();
                break;
            }
            case R.id.mydoc_action_bar_intent_app1:
            case R.id.mydoc_action_bar_intent_app2:
            case R.id.mydoc_action_bar_intent_app3:
            case R.id.mydoc_action_bar_intent_app4:
            case R.id.mydoc_action_bar_intent_app5: {
                // The slot's app is looked up by menu id; with encrypted items the same id is kept
                // in execute_after so the app is launched only after decryption.
                if (finderController.getEncryptedSelectedItems().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("execute_after", itemId);
                    showLockPasswordDialogFor(5, bundle);
                    pendingActionId = R.id.mydoc_action_bar_decrypt;
                } else {
                    IntegrationAppManager manager = IntegrationAppManager.getInstance(this, false);
                    IntegrationAppInfo appInfo = manager.getAppByKey(itemId);
                    onItemPaused(appInfo);
                }
                break;
            }


            default:
                break;

        }
        SimpleLog.debugLog(TAG3, "setCab onActionItemClicked Out End");
        return ret;
    }

    /**
     * 現在ActionModeが存在するかを返す
     *
     * @return 現在ActionModeが存在するならtrue。存在しかったらfalse
     */
    public boolean isActionModeActive() {
        SimpleLog.debugLog(TAG3, "isActionModeIn");
        boolean ret = false;
        if (actionMode != null) {
            ret = true;
        }
        SimpleLog.debugLog(TAG3, "isActionModeOut End");
        return ret;
    }

    public void invalidateActionMode() {
        // Does nothing when no action mode is active, so the search handlers can call it
        // unconditionally.
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SimpleLog.debugLog(TAG3, "onConfigurationChanged In");
		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;
		// Only an actual orientation change rebuilds the finder view; other configuration changes
		// only reach the superclass.
		if (orientation != this.orientation) {
			/* 画面表示状態の再セットアップ */
			this.orientation = orientation;
			if (finderController != null) {
				// recreateFinderView hands back the old view, which is removed before the new one
				// is inserted at childCount - 1, the same slot initFinderView uses.
				MyDocumentFinderView currentView = finderController.recreateFinderView();
				if (currentView != null)
					contentFrame.removeView(currentView);
				MyDocumentFinderView view = finderController.getView2();
				if (view != null) {
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					int size = contentFrame.getChildCount();
					contentFrame.addView(view, size-1, param);
				}
			}
			// Redisplays the finder and refreshes the menu after the view swap.
			showScreen();
		}
		SimpleLog.debugLog(TAG3, "onConfigurationChanged Out End");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SimpleLog.debugLog(TAG3, "onKeyDown In");
		// The back key is swallowed (true without reaching the superclass) while the controller is
		// busy or a share or preview launch is pending; every other key, and back in the idle
		// state, goes to the superclass and on to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && finderController != null
				&& (!finderController.canMakeAsyncRequest() || allowBackWhenBusy)) {
			// false時、ビジーを検知し、キーイベントを成功扱いにする。
		} else{
			SimpleLog.debugLog(TAG3, "onKeyDown Out End");
			return super.onKeyDown(keyCode, event);			
		}
		
		return true; 
	}


	@Override
	public void onBackPressed(){
		SimpleLog.debugLog(TAG3, "onBackPressed In");
		// backPressed is set before the controller handles the key so isFinishing reports true
		// during that handling; selectCancelCore then sets RESULT_CANCELED with the original
		// action before the superclass closes the screen.
		backPressed = true;
		finderController.onBackKeyPressed();
		selectCancelCore();
		SimpleLog.debugLog(TAG3, "onBackPressed Out End");
		super.onBackPressed();
	}
	
	/* ======== ダイアログ処理インターフェース ======== */
	@Override
	protected Dialog onCreateDialog(final int id) {
		SimpleLog.debugLog(TAG3, "onCreateDialog In");
		SimpleLog.debugLog(TAG3, "onCreateDialog Out End");
		// showDialog(id) calls this once per id and keeps the result until removeDialog(id); that
		// is why every show method removes first, so the dialog is rebuilt from the current
		// dialogData and dialogMessage.
		return createDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		SimpleLog.debugLog(TAG3, "onPrepareDialog In");
		super.onPrepareDialog(id, dialog);
		SimpleLog.debugLog(TAG3, "onPrepareDialog Out End");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Registered on most dialogs built in createDialog, but only logs.
		SimpleLog.debugLog(TAG3, "onDismiss In");
		SimpleLog.debugLog(TAG3, "onDismiss Out End");
	}

    // ファイル拡張子保存
    String fileExtension = null;

    /**
     * Positive, text-input, negative and cancel results, each carrying the dialog's data and type
     * so one listener can serve several dialogs.
     */
    public interface CreateDialogListener {
        void onDialogPositive(Object data, CreateDialogType type);

        void onDialogTextInput(String text, Object data, CreateDialogType type);

        void onDialogNegative(Object data, CreateDialogType type);

        void onDialogCancel(Object data, CreateDialogType type);
    }

    protected Dialog createDialog(final int id) {
        SimpleLog.debugLog(TAG3, "createDialog In");

        // Stays null for ids without a case, such as 109, the move progress id set by
        // showProgressDialog, or 115; the caller then gets null.
        Dialog ret = null;
        // Alertダイアログをビルド
        final DialogUtil dialog = new DialogUtil(this, dialogData);
        Resources resources = this.getResources();

        switch (id) {
            case 1: // ファイル削除の確認ダイアログ
                {

                    String title = resources
                        .getString(R.string.filer_file_delete_title);
                    String message = resources
                        .getString(R.string.filer_file_delete_message);
                    // On SAAS the message is built from the selected items in dialogData, which
                    // deleteFiles fills with the SelectedFilerData list; other finders get the
                    // plain delete confirmation.
                    if (finderType == FinderController.FinderType.FINDER_SAAS) {
                        message = createDeleteConfirmMessage(((ArrayList<SelectedFilerData>) dialogData));
                    } else {
                        message = resources
                            .getString(R.string.filer_delete_confirm_message);
                    }
                    // Each dialog gets its own listener object built around this activity, and the
                    // button result is routed through it.
                    dialogHelper = new ReloadCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                        DialogUtil.IconType.ICON_INFO, title, message,
                        false, dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 2: // フォルダ削除の確認ダイアログ
                {

                    String title = resources
                        .getString(R.string.filer_folder_delete_title);
                    // folderName comes from showFolderTreeDeleteDialog.
                    String message = String.format(
                                         resources
                                         .getString(R.string.filer_folder_delete_message),
                                         folderName);
                    dialogHelper = new ListForwardCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                        DialogUtil.IconType.ICON_INFO, title, message,
                        false, dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 3: // フォルダ名入力ダイアログ
                {
                    String title = resources
                        .getString(R.string.filer_action_bar_create_folder);
                    String defaultName = resources
                        .getString(R.string.dialog_createfolder_default_name);
                    editListener = new FolderItemActionForwarder(
                        this);
                    // ダイアログを生成
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_EDIT,
                        DialogUtil.IconType.ICON_INFO, title, null,
                        false, defaultName, 0, editListener);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 4: // フォルダ名改名ダイアログ
                {
                    String title = resources
                        .getString(R.string.dialog_foldername_change_title);
                    // The rename-folder dialog expects dialogData to be a Folder; when its name
                    // cannot be read the edit field starts empty.
                    Folder folder = (Folder) dialogData;
                    String defaultName = null;
                    try {
                        defaultName = folder.getName2();
                    } catch (KMAppException e) {
                        e.printStackTrace();
                    }
                    editListener = new ListItemActionForwarder(
                        this);
                    // ダイアログを生成
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_EDIT,
                        DialogUtil.IconType.ICON_INFO, title, null,
                        false, defaultName, 0, editListener);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 5: // 名称変更ダイアログ
                {
                    String title = resources
                        .getString(R.string.dialog_filename_change_title);
                    // Splits the last path segment at its last dot so only the base name is edited
                    // and the extension is shown in the title and kept in fileExtension.
                    // report.final.pdf starts as report.final with (.pdf) in the title; README has
                    // no extension and clears fileExtension; .profile starts empty with extension
                    // .profile.
                    Uri uri = (Uri) dialogData;
                    String itemName1 = uri.getLastPathSegment();
                    String defaultName = null;
                    int extPos = itemName1.lastIndexOf(".");
                    if (extPos == -1) {
                        fileExtension = null;
                        defaultName = itemName1;
                    } else {
                        defaultName = itemName1.substring(0, extPos);
                        fileExtension = itemName1.substring(extPos,
                                                            itemName1.length());
                        title += " (" +  fileExtension + ")";
                    }
                    editListener = new ListItemActionForwarder(
                        this);
                    // ダイアログを生成
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_EDIT,
                        DialogUtil.IconType.ICON_INFO, title, null,
                        false, defaultName, 0, editListener);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            // The error dialogs from here on have OK or Yes/No buttons and a dedicated listener
            // per id; most of their texts are fixed resources.
            case 6: // Wi-Fi切断時のエラーメッセージ
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.print_scan_wifi_disconnected_dialog_message);
                    dialogHelper = new FinishOnDialogListener(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 7: //　ダウンロード時のエラーメッセージ
                {
                    String title = resources
                                   .getString(R.string.download_error_dialog_title);
                    String message = resources
                                     .getString(R.string.download_error_dialog_message);
                    dialogHelper = new SelectionActionListener(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
                // 削除確認ダイアログ
            case 8:
                {
                    String title = resources
                        .getString(R.string.scan_delete_conf_dialog_title);
                    String message = resources
                        .getString(R.string.scan_delete_conf_dialog_message);
                    dialogHelper = new ReturnToLauncherListener(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                        DialogUtil.IconType.ICON_INFO, title, message,
                        false, dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);

                    break;
                }
            case 9: // 共有ファイルが存在しない
                {
                    String title = resources
                        .getString(R.string.mydoc_filer_action_bar_share);
                    String message = resources
                        .getString(R.string.some_local_files_not_exist_error_dialog_message);
                    dialogHelper = new ListNameActionCallback(this);

                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 10: // 印刷ファイルが存在しない
                {
                    String title = resources
                        .getString(R.string.mydoc_finder_btn_print);
                    String message = resources
                        .getString(R.string.some_local_files_not_exist_error_dialog_message);
                    dialogHelper = new ListNameNullActionCallback(this);

                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            // The text comes from dialogMessage, set by showDownloadErrorDialog before the dialog
            // is shown.
            case 11:
                {
                    String title = resources
                        .getString(R.string.common_error_dialog_title);
                    String message = dialogMessage;
                    dialogHelper = new IntentRelayCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 12:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.move_error_message);
                    dialogHelper = new IdleCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 13:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.move_equal_error_message);
                    dialogHelper = new PlaceholderCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 14:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.move_already_error_message);
                    dialogHelper = new EmptyCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 15: // アップロード時のエラー
                {
                    String title = resources
                        .getString(R.string.mydoc_finder_btn_upload);
                    // Upload errors show the text that showUploadErrorDialog stored in
                    // dialogMessage.
                    String message = dialogMessage;
                    dialogHelper = new NoOpDialogCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 16:
                {
                    String title = resources
                        .getString(R.string.mydoc_finder_btn_upload);
                    String message = resources
                        .getString(R.string.mydoc_evernote_edit_name_dialog_msg);

                    // The edit field starts with the name passed as dialogData by the name-edit
                    // step of executeUpload.
                    String defaultName = (String) dialogData;
                    editListener = new ListenerForwardingCallback(this);
                    // ダイアログの再生成
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_EDIT,
                        DialogUtil.IconType.ICON_INFO, title, message,
                        false, defaultName, 0, editListener);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 17:
                // 登録ファイル名被り
                {
                    String title = resources
                        .getString(R.string.common_error_dialog_title);
                    String message = resources
                        .getString(R.string.mydoc_evernote_duplicated_name_error_msg);
                    dialogHelper = new ActivityRestoreCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 18:
                // ストレージにフォルダアップロード出来ない時
            case 25:
                {
                    String title = resources
                        .getString(R.string.common_error_dialog_title);
                    String message = resources
                        .getString(R.string.mydoc_folder_upload_error_msg);
                    String accountName = ResourceUtil
                        .getStringStorageNameFromAccountType(2);
                    // Ids 18 and 25 share this layout and differ only in the storage name
                    // formatted into the message: account type 2 for 18 and 6 for 25.
                    if (id == 25) {
                        accountName = ResourceUtil
                            .getStringStorageNameFromAccountType(6);
                    }
                    message = String.format(message, accountName);
                    dialogHelper = new EmptyDialogCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 19:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.copy_error_message);
                    dialogHelper = new QuietCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 20:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.copy_equal_error_message);
                    dialogHelper = new StubCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 21:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.copy_already_error_message);
                    dialogHelper = new BlankCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 22: // 空き容量不足エラー
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.common_err_common_no_disk_space);
                    dialogHelper = new DummyCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 23:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.copy_subdir_error_message);
                    dialogHelper = new InertCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 24:
                {
                    String title = resources
                                   .getString(R.string.common_error_dialog_title);
                    String message = resources
                                     .getString(R.string.move_subdir_error_message);
                    dialogHelper = new SilentCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
                // プログレスダイアログ ================================================================================
                // 一覧更新(キャンセル)
            case 101:
                {
                    // 101, 102, 104, 113 and 123 are built as cancel-capable progress dialogs with
                    // a listener; 103 below has no cancel button.
                    final String title = resources
                        .getString(R.string.dialog_list_update_title);
                    final String message = resources
                       .getString(R.string.dialog_list_update_message);
                    dialogHelper = new ItemEventForwarder(this);
                    // ダイアログの再生成
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);

                    break;
                }
            // ダウンロード処理
            case 102:
                {
                    String title = resources
                        .getString(R.string.filer_download_progress_title);
                    String message
                        = resources
                            .getString(R.string.filer_download_progress_message);
                    // [キャンセル]ボタンのリスナーをセット
                    dialogHelper = new ItemSelectForwarder(this);
                    // ダイアログの再生成
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);

                    break;
                }
            // 削除処理
            case 103:
                {
                    String title = resources
                        .getString(R.string.delete_progress_title);
                    String message = resources
                        .getString(R.string.delete_progress_message);
                    // [キャンセル]ボタンの無い
                    // ダイアログの再生成
                    dialogHelper = new ItemOpenForwarder(this);
                    // The delete progress is built with DIALOG_TYPE_NONE, so unlike 101, 102 and
                    // 104 it offers no cancel button, though it still gets a listener.
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 104:
                {
                    String title = resources
                        .getString(R.string.search_progress_title);
                    String message = resources
                        .getString(R.string.search_progress_dlg_message);
                    dialogHelper = new ItemCloseForwarder(this);
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 105:
                {
                    String title = resources
                        .getString(R.string.dialog_list_update_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    // Cancel-in-progress dialogs 105 to 108, 114 and 116 have no listener and no
                    // dismiss listener; showCancelProgressDialog swaps one in for the running
                    // progress dialog.
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }
            case 106:
                {
                    String title = resources
                        .getString(R.string.filer_download_progress_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }
            case 107:
                {
                    String title = resources
                        .getString(R.string.delete_progress_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }
            case 108:
                {
                    String title = resources
                        .getString(R.string.search_progress_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }
 
            case 114:
                {
                    String title = resources
                        .getString(R.string.filer_upload_progress_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }
            case 113:
                {
                    String title = resources
                        .getString(R.string.filer_upload_progress_title);
                    String message = resources
                        .getString(R.string.filer_upload_progress_message);
                    dialogHelper = new FolderListForwardCallback(this);
                    // ダイアログの生成
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            case 116:
                {
                    String title = resources
                        .getString(R.string.filer_copy_progress_title);
                    String message = resources
                        .getString(R.string.dlg_message_cancel);
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_NONE,
                        DialogUtil.IconType.ICON_NONE,
                        title, message, false, null, false);
                    ret = dialog.createProgressDialog();
                    break;
                }

            // Shown when only some downloads for an integration app failed; its Yes/No choice is
            // routed through its own listener.
            case 120: //　ダウンロード時のエラーメッセージ(アプリが見つからない時)
                {
                    String title = resources
                                   .getString(R.string.download_error_dialog_title);
                    String message = resources
                                     .getString(R.string.download_error_dialog_message_intent_app);
                    dialogHelper = new FilteredDownloadCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO,
                             DialogUtil.IconType.ICON_INFO, title, message, false,
                             dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 121:
                {
                    String title = resources
                        .getString(R.string.common_error_dialog_title);
                    // Save-request errors reuse dialogMessage, which showIntentSaveErrorDialog
                    // fills; dialogData then holds the intent.
                    String message = dialogMessage;
                    dialogHelper = new IntentForwardCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }
            case 122:
                {
                    // Shown when a save request carries no usable file;
                    // showIntentSaveNotFileErrorDialog puts getIntent() in dialogData.
                    String title = resources
                        .getString(R.string.common_error_dialog_title);
                    String message = resources
                        .getString(R.string.print_not_file_exist_error_message);
                    dialogHelper = new IntentOnlyCallback(this);
                    dialog.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK,
                        DialogUtil.IconType.ICON_INFO, title, message, false,
                        dialogHelper);
                    ret = dialog.createAlertDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;

                }
            case 123:
                {
                    // Progress for a save request copied into a local folder, started by
                    // startIntentSave.
                    String title = resources
                        .getString(R.string.intent_app_save_title);
                    String message = resources
                        .getString(R.string.intent_app_save_message);
                    dialogHelper = new ForwardBcCallback(this);
                    // ダイアログの生成
                    dialog.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, null,
                        title, message, false, dialogHelper);
                    ret = dialog.createProgressDialog();
                    // ダイアログの表示/非表示フラグ制御の復帰のため、自身をDismissListenerとして設定する
                    ret.setOnDismissListener(this);
                    break;
                }

            default:
                SimpleLog.debugLog(TAG3, "createDialog Out End");
                break;
           
        }

        return ret;
    }


	/**
	 * Equal to the FILE_SELECT (1) and FOLDER_SELECT (2) ordinals.
	 */
	public static final int REQUEST_CODE_PRIMARY = FunctionType.FUNCTION_FILE_SELECT.ordinal();
	public static final int REQUEST_CODE_SECONDARY = FunctionType.FUNCTION_FOLDER_SELECT.ordinal();
	protected String currentFileName = null;

//======================================================================================================================
// <DESC>
// 機能名:             削除確認メッセージ作成
// 関数名:             createDeleteConfirmMessage
// 引数:               ArrayList<SelectedFilerData> selectedList
// 戻り値:             確認メッセージ
// </DESC>
//======================================================================================================================
	private String createDeleteConfirmMessage(ArrayList<SelectedFilerData> selectedList) {
		SimpleLog.debugLog(TAG3, "createDeleteConfirmMessage" + " In");
		String message = null;
		Resources resources = getResources();

		// The storage type of the first selected item picks the message for the whole selection; a
		// null or empty list yields null.
		if (selectedList != null && selectedList.size() > 0) {
			// 先頭項目のストレージ種別でメッセージを切り替える
			switch (selectedList.get(0).account.getStorageType()) {
				// Types 0, 1 and 3 use the move-to-trash wording; 4 and 6 the permanent-delete
				// wording; any other type leaves the message null.
				case 0:
				case 1:
				case 3:
					if (resources != null) {
						message = resources.getString(R.string.filer_trash_confirm_message);
					}
					break;
				case 2:
				{
					// Type 2 items are sorted by class into notebooks, notes and files; names that
					// cannot be read are skipped.
					ArrayList<String> notebookNames = new ArrayList<String>();
					ArrayList<String> noteNames = new ArrayList<String>();
					ArrayList<String> fileNames = new ArrayList<String>();
					for (SelectedFilerData selectedItem : selectedList) {
						DownloadItem item = selectedItem.item;
						try {
							String name = item.getName2();
							if (item instanceof EvernoteNotebookData) {
								notebookNames.add(name);
								continue;
							}
							if (item instanceof EvernoteNote) {
								noteNames.add(name);
								continue;
							}
							if (item instanceof EvernoteFile) {
								fileNames.add(name);
							}
						} catch (KMAppException e) {
							e.printStackTrace();
						}
					}
					// Any notebook in the selection wins and produces the notebook-delete message
					// alone.
					if (notebookNames.size() > 0) {
						message = resources.getString(R.string.filer_delete_evernote_book_confirm_message);
						break;
					}
					// Mixed notes and files list both groups: with notes A and B and file x.pdf
					// the text is the trash message, A and B each on its own line, a blank line,
					// the delete message, then x.pdf on the next line.
					if (noteNames.size() > 0 && fileNames.size() > 0) {
						// ゴミ箱へ移動する項目と削除する項目を列挙する
						String trashMessage = resources.getString(R.string.filer_trash_confirm_message) + "\n";
						for (String name : noteNames) {
							trashMessage = trashMessage + name + "\n";
						}
						String headMessage = trashMessage + "\n";
						message = headMessage + resources.getString(R.string.filer_delete_confirm_message);
						for (String name : fileNames) {
							message = message + "\n" + name;
						}
						break;
					}
					// Only notes gives the trash wording; only files, or nothing recognised, gives
					// the delete wording.
					if (noteNames.size() > 0) {
						message = resources.getString(R.string.filer_trash_confirm_message);
						break;
					}
					message = resources.getString(R.string.filer_delete_confirm_message);
					break;
				}
				case 4:
				case 6:
					if (resources != null) {
						message = resources.getString(R.string.filer_delete_confirm_message);
					}
					break;
				default:
					break;
			}
		}

		SimpleLog.debugLog(TAG3, "createDeleteConfirmMessage" + " Out End");
		return message;
	}

//======================================================================================================================
// <DESC>
// 機能名:             ファイル選択・確定時の処理
// 関数名:             selectComplete
// 引数:               int executeAfter
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	public void selectComplete(int executeAfter) {
		SimpleLog.debugLog(TAG3, "selectComplete" + " In");

		// Folder pickers return the current path, file pickers hand on the selection (detouring
		// through the password dialog when encrypted files are selected), and FUNCTION_NONE
		// returns the URIs. FUNCTION_MOVEFOLDER_SELECT does nothing here.
		if(functionType== FunctionType.FUNCTION_FOLDER_SELECT)
			returnSelectCompletePath();							//パスのみを返すケース
		else if((functionType== FunctionType.FUNCTION_FILE_SELECT) || (functionType== FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT))
		{
			// 選択項目に暗号化ファイルが含まれている場合は、パスワード入力ダイアログを表示
			if(finderController.getEncryptedSelectedItems().size() > 0){							//暗号化ファイルが選択されている
				// パスワード入力画面の表示
				Bundle args = new Bundle();
				// execute_after carries the caller's id (finder_btn_ok from the menu), so after
				// onResult decrypts, onDecryptFinished calls handleSelectedFiles.
				args.putInt("execute_after", executeAfter);
				showLockPasswordDialogFor(5, args);
				pendingActionId = R.id.mydoc_action_bar_decrypt;
			}else{
				//暗号化ファイルが選択されていない場合
				handleSelectedFiles(null);
			}
		}
		else if( functionType == FunctionType.FUNCTION_NONE)
			returnSelectComplete();								//選択結果を返すケース

		SimpleLog.debugLog(TAG3, "selectComplete" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:             ファイル選択・選択解除時の処理
// 関数名:             selectCancel
// 引数:               なし
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	public void selectCancel() {
		SimpleLog.debugLog(TAG3, "selectCancel" + " In");
		// Sets the cancelled result first; finish then delivers it to the caller.
		selectCancelCore();
		finish();
		SimpleLog.debugLog(TAG3, "selectCancel" + " Out End");
	}
	public void selectCancelCore() {
		SimpleLog.debugLog(TAG3, "selectCancelCore" + " In");
		//画面終了処理
		Intent startIntent = new Intent();
		// The result carries the launching intent's action and no data.
		startIntent.setAction(getIntent().getAction());
		setResult(Activity.RESULT_CANCELED, startIntent);
		SimpleLog.debugLog(TAG3, "selectCancelCore" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:             選択完了処理
// 関数名:             returnSelectComplete
// 引数:               なし
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	private void returnSelectComplete() {
		SimpleLog.debugLog(TAG3, "returnSelectComplete" + " In");
		// On SAAS the selection is downloaded, and in GET mode onFinished only dismisses the
		// progress and clears the busy flag; locally the first selected file's URI is returned,
		// and with nothing selected the screen simply stays open.
		cooperationMode = CooperationMode.COOP_MODE_GET;

		if (finderType == FinderController.FinderType.FINDER_SAAS)
		{
			getSaasUriList();
		}
		else
		{
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			if (getUriList(uriList) != null)
			{
				SimpleLog.debugLog(TAG3, "returnSelectComplete" + " Out End");
				returnSelectCompleteCore(uriList);
			}
		}
	}

//======================================================================================================================
// <DESC>
// 機能名:            選択完了処理（フォルダパスを返す）
// 関数名:            returnSelectCompletePath
// 引数:              なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	private void returnSelectCompletePath() {
		SimpleLog.debugLog(TAG3, "returnSelectCompletePath" + " In");
		// Folder pickers answer per storage: SAAS returns an UploadParcel, SMB a path extra and
		// local a file URI.
		cooperationMode = CooperationMode.COOP_MODE_GET;

		// 選択完了にする(Folder をUriにして正常終了とする。)
		if (finderType == FinderController.FinderType.FINDER_SAAS)
		{
			returnSaasPath();
		}
		else if(finderType == FinderController.FinderType.FINDER_SMB)
		{
			returnSmbPath();
		}
		else
		{
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			// Selected items are added before the current folder and returnSelectCompleteCore
			// returns only element 0, so the folder URI is the result when nothing is selected;
			// with a selection the first selected item's URI is returned.
			getUriList(uriList);
			// With no current folder, or a folder whose path throws, no result is set and the
			// screen stays open.
			Folder folder = finderController.getCurrentFolder();
			if(folder != null)
			{
				try
				{
					String folderPath = folder.getDescription();
					uriList.add(Uri.fromFile(new File(folderPath)));
					returnSelectCompleteCore(uriList);
				}
				catch (KMAppException e)
				{
					e.printStackTrace();
				}
			}
			SimpleLog.debugLog(TAG3, "returnSelectCompletePath" + " Out End");
		}
	}

//======================================================================================================================
// <DESC>
// 機能名:             ファイル選択・確定時の処理(UriList)
// 関数名:             returnSelectCompleteCore
// 引数:               uriList
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	private void returnSelectCompleteCore(ArrayList<Uri> uriList) {
		SimpleLog.debugLog(TAG3, "returnSelectCompleteCore" + " In");

		//画面終了処理
		Intent startIntent = new Intent();
		startIntent.setAction(getIntent().getAction());
		// Only the first URI travels in the result, so the list must not be empty.
		startIntent.setData(uriList.get(0));
		setResult(Activity.RESULT_OK, startIntent);
		finish();
		SimpleLog.debugLog(TAG3, "returnSelectCompleteCore" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            選択完了処理（アップロード先データを渡す）
// 関数名:            returnSaasPath
// 引数:              なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	private void returnSaasPath()
	{
		SimpleLog.debugLog(TAG3, "returnSaasPath" + " In");

		if(finderController != null)
		{
			Folder folder = finderController.getCurrentFolder();
			if(folder != null)
			{
				// The parcel pairs the controller's account with the current folder and is
				// returned under the SaasPath extra, where onActivityResult reads it for request 5
				// and for the register-file branch.
				UploadParcel parcel =new UploadParcel(finderController.getAccount(),folder);

				// For notebook folders the names along the folder stack are attached in stack
				// order, skipping null or unreadable names.
				if (folder instanceof EvernoteNotebooks)
				{
					ArrayList<Folder> stackFolder = finderController.getFolderStack();
					if (stackFolder!=null)
					{
						//フォルダ名リストを作成する
						ArrayList<String> folderName = new ArrayList<String>();
						for (Folder fid : stackFolder){
							try
							{
								String name = fid.getName2();
								if (name!=null)
								{
									folderName.add(name);
								}
							}
							catch (KMAppException e)
							{
								e.printStackTrace();
							}

						}
						parcel.setEvernoteFolderList(folderName);
					}
				}
				Intent startIntent = new Intent();
				startIntent.setAction(getIntent().getAction());
				startIntent.putExtra("SaasPath", parcel);
				setResult(Activity.RESULT_OK, startIntent);
				finish();
			}
			SimpleLog.debugLog(TAG3, "returnSaasPath" + " Out End");
		}
	}

//======================================================================================================================
// <DESC>
// 機能名:            選択完了処理（SMB用パスデータを渡す）
// 関数名:            returnSMBPath
// 引数:              なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	private void returnSmbPath()
	{
		SimpleLog.debugLog(TAG3, "returnSMBPath" + " In");

		if(finderController != null)
		{
			Intent startIntent = new Intent();
			Folder folder = finderController.getCurrentFolder();
			if (folder!=null)
			{
				try
				{
					// The folder's description is returned as extraSmbPath; if it cannot be read
					// an error dialog appears and the screen stays open.
					startIntent.putExtra("extraSmbPath", folder.getDescription());
					setResult(Activity.RESULT_OK, startIntent);
					finish();
				}
				catch (KMAppException e)
				{
					new ErrorDialogHelper()
							.showErrorDialogById(this, R.string.error_dlg_message_206, null);
				}
			}
			else
			{// フォルダ未選択の場合
				// No folder chosen: RESULT_FIRST_USER with an empty intent, distinct from both OK
				// and CANCELED.
				setResult(Activity.RESULT_FIRST_USER, startIntent);
				finish();
			}
			SimpleLog.debugLog(TAG3, "returnSMBPath" + " Out End");
		}
	}

//======================================================================================================================
// <DESC>
// 機能名:            名前入力ダイアログ表示
// 関数名:             showNameInputDialog
// 引数: CreateDialogType dlgType	--表示するダイアログの種別
//         DialogCallback callback 	--結果通知先
//         Object data　　  			--ダイアログに渡すデータ
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showNameInputDialog(CreateDialogType dlgType, DialogCallback callback, final Object data) {
		SimpleLog.debugLog(TAG3, "showNameInputDialog" + " In");
		// Stores the data, callback and type for createDialog before showing; a type outside the
		// four cases stores the state but shows nothing.
		dialogData = data;
		dialogCallback = callback;
		dialogType = dlgType;

		// Create folder is id 3, rename folder 4, rename file 5 (dialogData must be a Uri) and
		// name edit 16 (dialogData must be a String).
		switch (dialogType) {
			case DIALOG_TYPE_CREATE_FOLDER:
				dialogId = 3;
				removeDialog(dialogId);
				showDialog(dialogId);
				break;
			case DIALOG_TYPE_RENAME_FOLDER:
				dialogId = 4;
				removeDialog(dialogId);
				showDialog(dialogId);
				break;
			case DIALOG_TYPE_RENAME_FILE:
				dialogId = 5;
				removeDialog(dialogId);
				showDialog(dialogId);
				break;
			case DIALOG_TYPE_EDIT_EVERNOTE_NAME:
				dialogId= 16;
				removeDialog(dialogId);
				showDialog(dialogId);
				break;
			default:
				break;

			}
		SimpleLog.debugLog(TAG3, "showNameInputDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            印刷用ダウンロードエラーダイアログ表示
// 関数名:            showDownloadForPrintErrorDialog
// 引数:              ArrayList<FileDownloader.DownloadResult> downloadResult
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showDownloadForPrintErrorDialog(ArrayList<FileDownloader.DownloadResult> downloadResult) {
		SimpleLog.debugLog(TAG3, "showDownloadForPrintErrorDialog" + " In");

		//ダイアログ表示
		dialogData = downloadResult;
		dialogType = CreateDialogType.DIALOG_TYPE_DOWNLOAD_FOR_PRINT_ERROR;
		dialogId = 7;
		removeDialog(dialogId);
		showDialog(dialogId);

		SimpleLog.debugLog(TAG3, "showDownloadForPrintErrorDialog" + " Out");
	}

//======================================================================================================================
// <DESC>
// 機能名:            共通ファイル削除ダイアログ
// 関数名:             showFileDeleteDialog
// 引数:               data
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	protected void showFileDeleteDialog(Object data) {
		SimpleLog.debugLog(TAG3, "showFileDeleteDialog" + " In");

		// dialogData is the SelectedFilerData list on SAAS and a Uri list otherwise; dialog 1
		// relies on that when building its SAAS message.
		dialogData = data;
		dialogType = CreateDialogType.DIALOG_TYPE_ITEM_DELETE;
		dialogId = 1;
		removeDialog(dialogId);
		showDialog(dialogId);
		SimpleLog.debugLog(TAG3, "showFileDeleteDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            共通ファイル削除ダイアログ（スキャンファイル削除確認）
// 関数名:             showScanFileDeleteDialog
// 引数:               data
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	protected void showScanFileDeleteDialog(Object data) {
		SimpleLog.debugLog(TAG3, "showScanFileDeleteDialog" + " In");

		// startHome calls this with null data when the home type asks for confirmation.
		dialogData = data;
		dialogType = CreateDialogType.DIALOG_TYPE_SCAN_FILE_DELETE;
		dialogId = 8;
		removeDialog(dialogId);
		showDialog(dialogId);
		SimpleLog.debugLog(TAG3, "showScanFileDeleteDialog" + " Out End");
	}

	//======================================================================================================================
// <DESC>
// 機能名:            共通ファイル共有ダイアログ（共有画面への続行ダイアログ）
// 関数名:             showConfirmContinueShareDialog
// 引数:               data
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	protected void showConfirmContinueShareDialog(Object data) {
		SimpleLog.debugLog(TAG3, "showConfirmContinueShareDialog" + " In");

		// dialogData holds only the URIs that still exist, for the listener of dialog 9.
		dialogData = data;
		dialogType = CreateDialogType.DIALOG_TYPE_CONFIRM_CONTINUE_SHARE;
		dialogId = 9;
		removeDialog(dialogId);
		showDialog(dialogId);
		SimpleLog.debugLog(TAG3, "showConfirmContinueShareDialog" + " Out End");
	}

	//======================================================================================================================
// <DESC>
// 機能名:            共通ファイル印刷ダイアログ（印刷画面への続行ダイアログ）
// 関数名:            showConfirmContinuePrintDialog
// 引数:              data
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showConfirmContinuePrintDialog(Object data) {
		SimpleLog.debugLog(TAG3, "showConfirmContinuePrintDialog" + " In");

		// dialogData holds only the URIs that still exist, for the listener of dialog 10.
		dialogData = data;
		dialogType = CreateDialogType.DIALOG_TYPE_CONFIRM_CONTINUE_PRINT;
		dialogId = 10;
		removeDialog(dialogId);
		showDialog(dialogId);
		SimpleLog.debugLog(TAG3, "showConfirmContinuePrintDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:             共通フォルダ削除ダイアログ
// 関数名:             showFolderTreeDeleteDialog
// 引数:               String name, Object data, DialogCallback callback
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	protected void showFolderTreeDeleteDialog(String name, final Object data, DialogCallback callback) {
		SimpleLog.debugLog(TAG3, "showFolderTreeDeleteDialog" + " In");

		// folderName must be set before showDialog, since dialog 2 formats it into its message.
		folderName = name;
		dialogData = data;
		dialogCallback = callback;
		dialogType = CreateDialogType.DIALOG_TYPE_FOLDER_TREE_DELETE;
		dialogId = 2;
		removeDialog(dialogId);
		showDialog(dialogId);
		SimpleLog.debugLog(TAG3, "showFolderTreeDeleteDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            アップロードエラーダイアログ表示
// 関数名:             showUploadErrorDialog
// 引数: String data		--表示するメッセージ
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showUploadErrorDialog(String data){
		SimpleLog.debugLog(TAG3, "showUploadErrorDialog" + " In");

		// Dialog 15 shows this text as its message.
		dialogMessage = data;
		dialogType = CreateDialogType.DIALOG_TYPE_UPLOAD_ERROR;
		dialogId = 15;
		removeDialog(dialogId);
		showDialog(dialogId);

		SimpleLog.debugLog(TAG3, "showUploadErrorDialog" + " Out End");
	}

	protected void showEditEvernoteNameErrorDialog(final String data,String name) {
		SimpleLog.debugLog(TAG3, "showEditEvernoteNameErrorDialog" + " In");

		// Sets both dialogData and dialogMessage, while dialog 17 itself shows a fixed message.
		dialogData= data;
		dialogMessage = name;
		dialogType= CreateDialogType.DIALOG_TYPE_EDIT_EVERNOTE_NAME_ERROR;
		dialogId= 17;
		removeDialog(dialogId);
		showDialog(dialogId);

		SimpleLog.debugLog(TAG3, "showEditEvernoteNameErrorDialog" + " Out");
	}

    /**
     * Evernoteフォルダアップロード時のエラーダイアログを表示します。
     * @param cloudErrorCode エラーコード
     */
    protected void showEvernoteFolderUploadErrorDialog(final int cloudErrorCode) {
		SimpleLog.debugLog(TAG3, "showEvernoteFolderUploadErrorDialog" + " In");

			// Error code 6 selects dialog 25 instead of 18; the two differ only in the storage
			// name in their text.
			dialogType = CreateDialogType.DIALOG_TYPE_FOLDER_UPLOAD_ERROR;
			dialogId = 18;
			// エラーコード6の場合は別のダイアログを表示する
			if (cloudErrorCode == 6) {
				dialogId = 25;
			}
			removeDialog(dialogId);
			showDialog(dialogId);

		SimpleLog.debugLog(TAG3, "showEvernoteFolderUploadErrorDialog" + " Out");
	}
	//======================================================================================================================
// <DESC>
// 機能名:            共通のプログレス表示
// 関数名:             showProgressDialog
// 引数:               CreateDialogType dlgType, DialogCallback callback, Object data
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showProgressDialog(CreateDialogType dlgType, DialogCallback callback, final Object data) {
		SimpleLog.debugLog(TAG3, "showProgressDialog" + " In");
		dialogData = data;
		dialogCallback = callback;
		dialogType = dlgType;
		// Maps the type to its dialog id; an unmapped type keeps the previous dialogId. Only the
		// id is recorded here, the delayed task shows the dialog.
		switch (dialogType) {
			case DIALOG_TYPE_PROGRESS_UPDATE_LIST:
				dialogId = 101;
				break;
			case DIALOG_TYPE_PROGRESS_DOWNLOAD:
				dialogId = 102;
				break;
			case DIALOG_TYPE_PROGRESS_DELETE:
				dialogId = 103;
				break;
			case DIALOG_TYPE_PROGRESS_SEARCH:
				dialogId = 104;
				break;
			case DIALOG_TYPE_PROGRESS_MOVE:
				dialogId = 109;
				break;
			case DIALOG_TYPE_PROGRESS_UPLOAD:
				dialogId = 113;
				break;
			case DIALOG_TYPE_PROGRESS_INTENT_SAVE:
				dialogId = 123;
				break;
			default:
				break;
		}

		//プログレスダイアログ遅延実行
		if (handler == null)
			handler = new Handler();

		if (handler != null) {
			// A show still pending from an earlier call is ended and unposted, so only the newest
			// request can display, 300 ms after this call.
			if (leftHelper != null) {
				leftHelper.end();
				handler.removeCallbacks(leftHelper);
			}
			leftHelper = new RefreshDialogTask(this);
			handler.postDelayed(leftHelper, 300);
		}
		SimpleLog.debugLog(TAG3, "showProgressDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            キャンセル確認プログレスダイアログ表示
// 関数名:             showCancelProgressDialog
// 引数:               なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	protected void showCancelProgressDialog() {
		SimpleLog.debugLog(TAG3, "showCancelProgressDialog" + " In");
		int cancelType = -1;
		// Swaps the running progress id for its cancel counterpart: 101 to 105, 102 to 106, 103 to
		// 107, 104 to 108, 113 to 114 and 115 to 116. Cancelling a download (102) sets dialogId to
		// 106 and shows it; any other id, including 0 after a dismissal, shows nothing.
		switch (dialogId) {
		case 101:
			cancelType = 105;
			break;
		case 102:
			cancelType = 106;
			break;
		case 103:
			cancelType = 107;
			break;
		case 104:
			cancelType = 108;
			break;
		case 113:
			cancelType = 114;
			break;
			case 115:
				cancelType = 116;
				break;
		default:
			break;
		}
		if (cancelType != -1) {
			dialogId = cancelType;
			removeDialog(dialogId);
			showDialog(dialogId);
		}

		SimpleLog.debugLog(TAG3, "showCancelProgressDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            プログレスダイアログのdismiss
// 関数名:             dismissProgressDialog
// 引数:               なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	public void dismissProgressDialog() {
		SimpleLog.debugLog(TAG3, "dismissProgressDialog" + " In");
		// dialogId is cleared first so onPause no longer treats a progress dialog as open.
		dialogId = 0;

		// With no tracked delayed task the dialog for dialogType is removed (update list,
		// download, delete, search and upload only); otherwise the task is ended and unposted, so
		// a dialog still inside its 300 ms delay never appears.
		if (leftHelper == null) {
			if (dialogType != null) {
				switch (dialogType) {
					case DIALOG_TYPE_PROGRESS_UPDATE_LIST:
						removeDialog(101);
						break;
					case DIALOG_TYPE_PROGRESS_DOWNLOAD:
						removeDialog(102);
						break;
					case DIALOG_TYPE_PROGRESS_DELETE:
						removeDialog(103);
						break;
					case DIALOG_TYPE_PROGRESS_SEARCH:
						removeDialog(104);
						break;
					case DIALOG_TYPE_PROGRESS_UPLOAD:
						removeDialog(113);
						break;
					default:
						break;
				}
				SimpleLog.debugLog(TAG3, "dismissProgressDialog" + " Out End");
			}
		} else {
			if (handler != null) {
				leftHelper.end();
				handler.removeCallbacks(leftHelper);
			}
		}

	}

//======================================================================================================================
// <DESC>
// 機能名:            キャンセルプログレスのdismiss
// 関数名:             dismissCancelProgressDialog
// 引数:               なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	public void dismissCancelProgressDialog() {
		SimpleLog.debugLog(TAG3, "dismissCancelProgressDialog" + " In");

		// Only cancel dialogs are removed, and dialogId returns to 0; for any other id nothing
		// happens.
		switch (dialogId) {
		case 105:
		case 106:
		case 107:
		case 108:
		case 114:
			removeDialog(dialogId);
			dialogId = 0;
			break;
			case 116:
				removeDialog(dialogId);
				dialogId = 0;
				break;
		default:
			break;
		}
		SimpleLog.debugLog(TAG3, "dismissCancelProgressDialog" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:             ContextualActionBarを表示します
// 関数名:             showActionbarCab
// 引数:               CabSelectItemType selectItem
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	protected void showActionbarCab(CabSelectItemType selectItem) {
		SimpleLog.debugLog(TAG3, "showActionbarCab" + " In");
		// FUNCTION_NONE の場合はContextualActionBarを表示しない
		if(functionType != FunctionType.FUNCTION_NONE) {
			// すでに表示中でないことを確認する
			if(actionMode == null) {
				// The selection kind is stored before startActionMode so the callback can read it
				// while building the bar; FUNCTION_NONE screens and an already active action mode
				// skip this.
				cabSelectItem =selectItem;
				actionMode = startActionMode(actionModeCallback);

				// On Lollipop MR1 and later the new action mode is invalidated once more right
				// after it starts.
				if (AppUtility.isLollipopMr1OrLater())
				{
					// Actionbarをリフレッシュする
					invalidateActionMode();
				}
			}

			SimpleLog.debugLog(TAG3, "showActionbarCab" + " Out End");
		}
	}

//======================================================================================================================
// <DESC>
// 機能名:             ContextualActionBarを終了します
// 関数名:             dismissActionbarCab
// 引数:               なし
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	public void dismissActionbarCab() {
		SimpleLog.debugLog(TAG3, "dismissActionbarCab" + " In");

		if(actionMode != null) {
			actionMode.finish();
		}

		SimpleLog.debugLog(TAG3, "dismissActionbarCab" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            ホームボタンの処理
// 関数名:             startHome
// 引数:               なし
// 戻り値:             なし
// </DESC>
//======================================================================================================================
	private void startHome()
	{
		SimpleLog.debugLog(TAG3, "startHome" + " In");

		switch (homeButtonType) {
			case HOME_OK:
			{
				//フラグの設定
				Intent startIntent = new Intent();
				// CLEAR_TOP with SINGLE_TOP brings an existing launcher instance forward and
				// removes the activities above it instead of stacking a new launcher.
				startIntent.setClass(this, KMLauncherActivity.class);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(startIntent);
				break;
			}
			// The confirming type shows scan delete dialog 8 instead of leaving; HOME_NG ignores
			// the button.
			case HOME_OK_AFTER_CONFIRMING:
				//スキャンファイル削除ダイアログ表示
				showScanFileDeleteDialog(null);
				break;
			default:
				break;
		}

		SimpleLog.debugLog(TAG3, "startHome" + " Out End");
	}

//======================================================================================================================
// <DESC>
// 機能名:            アカウント管理画面の起動
// 関数名：            startAccountManager
// 引数:              なし
// 戻り値:            なし
// </DESC>
//======================================================================================================================
	public void startAccountManager()
	{
		SimpleLog.debugLog(TAG3, "startAccountManager" + " In");

		Intent startIntent = new Intent();
		startIntent.setClass(this, AccountManageActivity.class);

		// Translates the home type into AccountManageActivity's own constants; the screen is
		// started without expecting a result.
		switch (homeButtonType) {
			case HOME_OK:
				startIntent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOk);
				break;
			case HOME_OK_AFTER_CONFIRMING:
				startIntent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOkAfterConfirming);
				break;
			case HOME_NG:
				startIntent.putExtra("HomeButtonType", AccountManageActivity.homeButtonNg);
				break;
			default:
				break;
		}
		startActivity(startIntent);

		SimpleLog.debugLog(TAG3, "startAccountManager" + " Out End");
	}


    private void registerAccountListener(boolean add)
    {
        SimpleLog.debugLog(TAG3, "setAccountDbChangedListener In");
        // Does nothing when the account manager instance is null.
        AccountManager am = AccountManager.getInstance();
        if(am!=null)
        {
            if(add)
            {
                am.registerAccountDbChangedListener(this);
            }
            else
            {
                am.unregisterAccountDbChangedListener(this);
            }
        }
        SimpleLog.debugLog(TAG3, "setAccountDbChangedListener Out End");
    }

    @Override
    public void onAccountChanged(int id)
    {
        SimpleLog.debugLog(TAG3, "setAccountDbChangedListener In");
        if(finderController!=null)
        {
            finderController.onAccountDbChanged(id);
        }
        SimpleLog.debugLog(TAG3, "setAccountDbChangedListener Out End");
    }

    public ArrayList<SelectedFilerData> getSelectedList()
    {
        SimpleLog.debugLog(TAG3, "getSelectedList In");
        SimpleLog.debugLog(TAG3, "getSelectedList Out End");
        // Reads the controller directly, so it must exist.
        return finderController.getSelectedItems();
    }

    public int getMaxRegistCount()
    {
        SimpleLog.debugLog(TAG3, "getMaxRegistCount In");
        SimpleLog.debugLog(TAG3, "getMaxRegistCount Out End");
        // No upper limit on how many items may be registered.
        return Integer.MAX_VALUE;
    }

    /**
     * マイドキュメント設定ダイアログを表示
     */
    private void executeMydocSettings()
    {
        SimpleLog.debugLog(TAG3, "executeMydocSettings In");
        DialogFragment dlg = KMLauncherMydocumentSettingDialogFragment.newInstance();
        ((KMLauncherMydocumentSettingDialogFragment)dlg).setListener(this);
        dlg.show(getSupportFragmentManager(), "KMLauncherMydocDeleteConfDialogFragment");
        SimpleLog.debugLog(TAG3, "executeMydocSettings Out End");
    }

    @Override
    public void onSettingsChanged(boolean deleteChanged, boolean managementChanged)
    {
        SimpleLog.debugLog(TAG3, "onMydocumentSettingListener In");
        // Only a change to the management setting matters, and only a local finder redisplays its
        // lock.
        if(managementChanged)
        {
            if((finderController!=null)&&(finderType==FinderType.FINDER_LOCAL))
            {
                finderController.showMyDocLock();
            }
        }
        SimpleLog.debugLog(TAG3, "onMydocumentSettingListener In");
    }

    private void executeLocalPrint()
    {
        SimpleLog.debugLog(TAG3, "executePrint In");
        // PRINT mode routes a SAAS download's results to executeDownloadedPrint through
        // onFinished; local files print directly once the existence check passes, or an error or
        // the continue-print dialog appears instead.
        cooperationMode = CooperationMode.COOP_MODE_PRINT;
        if(finderType==FinderType.FINDER_SAAS)
        {
            getSaasUriList();
        }
        else
        {
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            ArrayList<SelectedFilerData> selectedData = finderController.getSelectedItems();
            String mimeType = buildUriList(uriList, finderController.getSelectedItems());
            if(mimeType!=null)
            {
                if(checkLocalFilesExistForPrint(uriList))
                {
                    executePrintCore(uriList, mimeType, null);
                }
                SimpleLog.debugLog(TAG3, "executePrint Out End");
            }
        }
    }

    /**
     * ダウンロード完了後の印刷を実行
     */
    void executeDownloadedPrint(ArrayList<DownloadResult> downloadResultList)
    {
        String displayName;
        SimpleLog.debugLog(TAG3, "executePrint In");
        int downloadFailed = getDownloadFailedNum(downloadResultList);
        if (downloadFailed > 0)
        {
            // All downloads failed: dialog 11 with the delete-error text. Some failed: dialog 7
            // with the full list. With 3 results and 1 failure dialog 7 appears; with 3 of 3
            // failed dialog 11; either way printing stops here.
            if (downloadResultList.size() == downloadFailed)
            {
                this.showDownloadErrorDialog((Intent)null, getString(R.string.print_file_delete_error_message));
            }
            else
            {
                this.showDownloadForPrintErrorDialog(downloadResultList);
            }
            SimpleLog.debugLog(TAG3, "executePrint Out End");
            return;
        }

        // Reaching here means no entry has an error, so every path becomes a file URI.
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (DownloadResult entry : downloadResultList)
        {
            if (entry.error == null)
            {
                uriList.add(Uri.fromFile(new File(entry.path)));
            }
        }

        if (uriList.size() <= 0)
        {
            return;
        }

        String mimeType;
        if (uriList.size() == 1)
        {
            mimeType = ResourceUtil.getMimetypeFromFileName(downloadResultList.get(0).path);
        }
        else
        {
            mimeType = "*/*";
        }
        if ((downloadResultList != null) && (downloadResultList.size() > 0))
        {
            // The display name is the first result's path with " ..." appended when there are
            // more, so a.pdf and b.pdf show as a.pdf ...
            displayName = downloadResultList.get(0).resultPath;
            if (downloadResultList.size() > 1)
            {
                displayName += " ...";
            }
        }
        else
        {
            displayName = null;
        }
        executePrintCore(uriList, mimeType, displayName);
        SimpleLog.debugLog(TAG3, "executePrint Out End");
    }

    /**
     * 印刷を執行、次な画面に遷移
     */
    void executePrintCore(ArrayList<Uri> uris, String mimeType, String displayName)
    {
        SimpleLog.debugLog(TAG3, "executePrintCore In");
        // After NFC print mode was chosen the URIs go to the tag's device with request code 8 and
        // the flag is cleared; otherwise PrintActivity opens with the URIs as EXTRA_STREAM.
        if (this.awaitingSelection)
        {
            setEasyConnectMode(nfcRequestCode);
            NfcTagLauncher.printUris(this, nfcTagData, uris, 8);
            awaitingSelection = false;
        }
        else
        {
            Intent intent = new Intent(this, PrintActivity.class);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            if (displayName != null)
            {
                intent.putExtra("display_name", displayName);
            }
            // The sender tag tells PrintActivity whether the online storage subclass or this
            // screen sent the files.
            intent.putExtra("ineoPRINT_SendFrom", (this instanceof OnlineStorageActivity)?"OnlineStorage":"MyDocument");
            try
            {
                // A missing print activity is only logged.
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
            SimpleLog.debugLog(TAG3, "executePrintCore Out End");
        }
    }

    /**
     * 削除を執行
     */
    private void deleteFiles()
    {
        ArrayList<?> selectedData;
        SimpleLog.debugLog(TAG3, "deleteFiles In");
        // SAAS deletes by item and the other storages by file URI; with nothing selected locally
        // the method returns before any dialog.
        if(finderType==FinderType.FINDER_SAAS)
        {
            selectedData = finderController.getSelectedItems();
        }
        else
        {
            ArrayList<Uri> uri = new ArrayList<Uri>();
            String mimeType = getUriList(uri);
            if(mimeType==null)
            {
                return;
            }
            selectedData = uri;
        }
        // With the delete-confirmation preference on, dialog 1 asks first; otherwise the
        // controller deletes at once.
        if(LauncherSettingPrefs.getDocDelete(this))
        {
            showFileDeleteDialog((Object)selectedData);
        }
        else if(finderController!=null)
        {
            finderController.deleteSelectedFile();
        }
        SimpleLog.debugLog(TAG3, "deleteFiles Out End");
    }

    /**
     * 名前変更を実行
     */
    private void renameFile()
    {
        SimpleLog.debugLog(TAG3, "renameFile In");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        String mimeType = getUriList(uris);
        if(mimeType==null)
        {
            return;
        }
        // Only the first selected file is renamed; dialog 5 gets its Uri as data and a
        // CreateNameListener as callback.
        Uri uri = uris.get(0);
        showNameInputDialog(CreateDialogType.DIALOG_TYPE_RENAME_FILE, new CreateNameListener(this), uri);
        SimpleLog.debugLog(TAG3, "renameFile Out End");
    }

    /**
     * 共有処理を開始する。
     */
    private void executeShare()
    {
        SimpleLog.debugLog(TAG3, "executeShare In");
        // SHARE mode: SAAS items are downloaded first; local files are checked for existence
        // before the chooser starts.
        this.cooperationMode = CooperationMode.COOP_MODE_SHARE;
        if (finderType == FinderType.FINDER_SAAS)
        {
            getSaasUriList();
        }
        else
        {
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            String mimeType = buildUriList(uriList, finderController.getSelectedItems());
            if (mimeType != null)
            {
                if (checkLocalFilesExistForShare(uriList))
                {
                    executeShareCore(uriList, mimeType);
                }
                SimpleLog.debugLog(TAG3, "executeShare Out End");
            }
        }
    }

    private boolean checkLocalFilesExistForShare(ArrayList<Uri> uriList)
    {
        boolean result = false;

        SimpleLog.debugLog(TAG3, "checkLocalFilesExistForShareIn");

        int numUris = 0;
        if (uriList != null)
        {
            numUris = uriList.size();
        }

        // Three outcomes: nothing exists gives an error dialog and false; some exist gives dialog
        // 9 with the remaining ones and false; all exist gives true. With 3 URIs of which 2 exist,
        // dialog 9 gets those 2 and the caller shares nothing yet.
        ArrayList<Uri> existingUris = filterExistingLocalFiles(uriList);
        if (existingUris.size() <= 0)
        {
            // 存在しないファイル
            ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
            dialogHelper.showErrorDialogById(this, R.string.local_file_not_exist_error_dialog_message, null);
        }
        else
        {
            if (numUris > existingUris.size())
            {
                // ファイルが一つ以上存在しないが存在した
                showConfirmContinueShareDialog((Object) existingUris);
            }
            else
            {
                // ファイルが存在
                result = true;
            }
        }

        SimpleLog.debugLog(TAG3, "checkLocalFilesExistForShareOut End");
        return result;
    }

    private boolean checkLocalFilesExistForPrint(ArrayList<Uri> uriList)
    {
        boolean result = false;

        SimpleLog.debugLog(TAG3, "checkLocalFilesExistForShareIn");

        int numUris = 0;
        if (uriList != null)
        {
            numUris = uriList.size();
        }

        // Same rule as the share check, but the partial case opens dialog 10; the integration-app
        // flow uses this check too.
        ArrayList<Uri> existingUris = filterExistingLocalFiles(uriList);
        if (existingUris.size() <= 0)
        {
            // 存在しないファイル
            ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
            dialogHelper.showErrorDialogById(this, R.string.local_file_not_exist_error_dialog_message, null);
        }
        else
        {
            if (numUris > existingUris.size())
            {
                // ファイルが一つ以上存在しないが存在した
                showConfirmContinuePrintDialog((Object) existingUris);
            }
            else
            {
                // ファイルが存在
                result = true;
            }
        }

        SimpleLog.debugLog(TAG3, "checkLocalFilesExistForShareOut End");
        return result;
    }

    private ArrayList<Uri> filterExistingLocalFiles(ArrayList<Uri> uriList)
    {
        SimpleLog.debugLog(TAG3, "checkLocalFilesExistIn");
        ArrayList<Uri> foundUriList = new ArrayList<Uri>();
        if (uriList != null)
        {
            for (Uri u : uriList)
            {
                // Keeps the URIs whose path exists on disk, in input order; URIs without a path
                // are dropped and a null list gives an empty result.
                String path = u.getPath();
                if (path != null)
                {
                    File f = new File(path);
                    if (f != null)
                    {
                        if (f.exists())
                        {
                            foundUriList.add(u);
                        }
                    }
                }
            }
        }
        SimpleLog.debugLog(TAG3, "checkLocalFilesExistOut End");
        return foundUriList;
    }

    void executeShareCore(ArrayList<Uri> uriList, String mimeType)
    {
        SimpleLog.debugLog(TAG3, "executeShareCore In");
        // Ignored while a previous share or preview launch is pending.
        if (allowBackWhenBusy == false)
        {
            Intent intent = new Intent();
            // Several files go out as ACTION_SEND_MULTIPLE with a URI list, a single file as
            // ACTION_SEND with one stream.
            if (uriList.size() > 1)
            {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType(mimeType);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            }
            else
            {
                intent.setAction(Intent.ACTION_SEND);
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            }
            try
            {
                // Set before startActivity so a fast second tap is ignored until onResume clears
                // it; it stays set when no app can take the share.
                allowBackWhenBusy = true;
                intent.putExtra("ineoPRINT_SendFrom", "MyDocument");
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
                dialogHelper.showErrorDialogById(this, R.string.scan_no_app_available_share_dialog_message, null);
            }
        }
        SimpleLog.debugLog(TAG3, "executeShareCore Out End");
    }

    /**
     * 選択中のUriリストを取得する。
     */
    private String getUriList(ArrayList<Uri> uriList)
    {
        SimpleLog.debugLog(TAG3, "getUriList In");
        if(finderController!=null)
        {
            ArrayList<SelectedFilerData> selectedFiles = finderController.getSelectedItems();
            // Fills uriList from the selection and returns its MIME type; with no controller or an
            // empty selection the list is untouched and null is returned, which callers read as
            // nothing selected.
            if (selectedFiles != null && selectedFiles.size() > 0)
            {
                String mimeType = buildUriList(uriList, selectedFiles);
                SimpleLog.debugLog(TAG3, "getUriList Out End");
                return mimeType;
            }
        }
        return null;
    }

    private String buildUriList(ArrayList<Uri> uriList, ArrayList<SelectedFilerData> selectedFiles)
    {
        SimpleLog.debugLog(TAG3, "getUriList In");
        if (selectedFiles != null && selectedFiles.size() > 0)
        {
            // Each item's description is taken as a file path; items whose description throws are
            // skipped, so the list can be shorter than the selection. The MIME type is computed
            // over the URIs actually added and stays null when none were.
            for (SelectedFilerData selected : selectedFiles)
            {
                try
                {
                    String path = (selected.item).getDescription();
                    File f = new File(path);
                    Uri uri = Uri.fromFile(f);
                    uriList.add(uri);
                }
                catch (KMAppException e)
                {
                    e.printStackTrace();
                }
            }
        }
        String mimeType = getMimeType(uriList);
        SimpleLog.debugLog(TAG3, "getUriList Out End");
        return mimeType;
    }

    final String getMimeType(ArrayList<Uri> uriList)
    {
        SimpleLog.debugLog(TAG3, "getMimeType In");
        String mimeType = null;
        if (uriList != null)
        {
            if (uriList.size() == 1)
            {
                mimeType = ResourceUtil.getMimetypeFromFileName(uriList.get(0).getPath());
                if (mimeType == null)
                {
                    mimeType = "*/*";
                }
            }
            else if (uriList.size() > 1)
            {
                mimeType = "*/*";
            }
        }
        SimpleLog.debugLog(TAG3, "getMimeType Out End");
        return mimeType;
    }

    final void getSaasUriList()
    {
        SimpleLog.debugLog(TAG3, "getSaasUriList In");
        if (finderController != null)
        {
            ArrayList<SelectedFilerData> selectedFiles = finderController.getSelectedItems();
            if ((selectedFiles != null) && (selectedFiles.size() > 0))
            {
                // Leaves without starting anything while another asynchronous request runs.
                if ((finderController!=null)&&(!finderController.canMakeAsyncRequest()))
                {
                    SimpleLog.debugLog(TAG3, "waiting for other request result");
                    SimpleLog.debugLog(TAG3, "getSaasUriList Out End");
                    return;
                }

                // Files are downloaded into a new timestamped folder, each as that folder plus
                // separator plus the item's name.
                String saasFolder = StorageFolders.getInstance().getTimestampedSaasFolder();
                long approxSize = 0;
                if (finderType == FinderType.FINDER_SAAS)
                {
                    if (downloadTask == null)
                    {
                        downloadTask = new FileDownloader();
                    }
                    ArrayList<FileDownloader.DownloadEntry> list = new ArrayList<FileDownloader.DownloadEntry>();
                    String filepath;

                    for (SelectedFilerData selected : selectedFiles)
                    {
                        try
                        {
                            // An item whose size or name throws is left out of both the size total
                            // and the download list.
                            approxSize += ( ((DownloadableFile)selected.item).getSize2() );
                            filepath = saasFolder + File.separator + selected.item.getName2();
                            list.add(downloadTask.new DownloadEntry(filepath, ((DownloadableFile) selected.item)));
                        }
                        catch (KMAppException e1)
                        {
                            e1.printStackTrace();
                        }
                    }

                    // 空き容量を確認
                    long PADDING = (1024 * 1024); // 空き容量対策の余白分
                    // The summed size plus a 1 MiB margin must fit: 3 MiB of selected files need
                    // at least 4 MiB free, otherwise an error dialog appears and no download
                    // starts.
                    if ((approxSize + PADDING) > StorageFolders.getInstance().getAvailableStorageBytes())
                    {
                        // 空き容量が不足しているエラーを表示して終了
                        ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
                        dialogHelper.showErrorDialogById(this, R.string.error_msg_sdcard_no_capacity, null);
                        return;
                    }

                    // Progress and the busy flag are set before queuing; onFinished, onCancelled2
                    // or the authentication result clear them again.
                    showProgressDialog(CreateDialogType.DIALOG_TYPE_PROGRESS_DOWNLOAD, new ReloadOnCancelListener(this), null);
                    if(finderController!=null)
                    {
                        finderController.setCurrentAsyncRequestBusy(true);
                    }
                    downloadTask.downloadQueue(this, list);
                }
                SimpleLog.debugLog(TAG3, "getSaasUriList Out End");
            }
        }
    }

    public void saveScanData(ArrayList<DownloadResult> result)
    {
        // Any download error shows dialog 121 with the text; success shows a toast and finishes
        // with the save result.
        String errorMessage = createDownloadErrorMessage(result);
        if (errorMessage != null)
        {
            showIntentSaveErrorDialog(getIntent(), errorMessage);
        }
        else
        {
            ToastHelper.showToastById(this, R.string.scan_scandata_saved);
            finishWithSaveResult(getIntent());
        }
    }

    /**
     * ダウンロードが完了
     */
    @Override
    public void onFinished(ArrayList<DownloadResult> results)
    {
        SimpleLog.debugLog(TAG3, "onDownloadComplete In");

        // Progress and the busy flag are cleared for every mode before the results are dispatched.
        dismissProgressDialog();
        if(finderController!=null)
        {
            finderController.setCurrentAsyncRequestBusy(false);
        }

        // PRINT prints, INTENT_APP hands files to the integration app and FILE_SAVE finishes the
        // save request; GET and SHARE take no further step here.
        if (cooperationMode == CooperationMode.COOP_MODE_PRINT)
        {
            executeDownloadedPrint(results);
        }

        if (cooperationMode == CooperationMode.COOP_MODE_INTENT_APP)
        {
            handleIntentFiles(results);
        }
        else if (cooperationMode == CooperationMode.COOP_MODE_FILE_SAVE)
        {
            saveScanData(results);
        }

        SimpleLog.debugLog(TAG3, "onDownloadComplete Out End");
    }

    private int getDownloadFailedNum(ArrayList<DownloadResult> results)
    {
        SimpleLog.debugLog(TAG3, "getDownloadFailedNum In");
        int failedNum = 0;
        if (results != null)
        {
            for (DownloadResult result : results)
            {
                if (result.error != null)
                {
                    failedNum++;
                }
            }
        }
        SimpleLog.debugLog(TAG3, "getDownloadFailedNum Out End");
        return failedNum;
    }

    @Override
    public void onItemPaused(FileDownloader.DownloadEntry entry)
    {
        SimpleLog.debugLog(TAG3, "onSharePointTokenExpired In");
        ArrayList<SelectedFilerData> selectedItems = finderController.getSelectedItems();
        AccountDataInfo account = null;

        if (selectedItems != null)
        {
            // Finds the selected item equal to the paused entry's item to learn its account; the
            // first match wins.
            for (SelectedFilerData selected : selectedItems)
            {
                if (selected.item.equals(entry.item))
                {
                    account = selected.account;
                    break;
                }
            }
        }

        // show authentication activity
        if (account != null)
        {
            // Request code 2 brings the answer to the download branch of onActivityResult, which
            // retries on success or continues with the partial results on failure. Without a
            // matching account nothing starts.
            SharePointStorage.startRemoteAuthActivity(this, account.getId(), 2);
        }

        SimpleLog.debugLog(TAG3, "onSharePointTokenExpired Out End");
    }

    public boolean startPreview(String filePath, String mimeType)
    {
        SimpleLog.debugLog(TAG3, "startPreview In");
        boolean result = true;

        // Returns true without opening anything while another share or preview is pending; returns
        // false only when building or starting the viewer throws.
        if (allowBackWhenBusy == false)
        {
            try
            {
                allowBackWhenBusy = true;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.putExtra("ineoPRINT_SendFrom", "MyDocument");
                intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
                // Request code 1 is ACTIVITY_REQUEST_CODE_PREVIEW, so onActivityResult ends the
                // preview when the viewer returns.
                startActivityForResult(intent, 1);
            }
            catch (Exception e)
            {
                return false;
            }
        }
        SimpleLog.debugLog(TAG3, "startPreview Out End");
        return result;
    }

	/**
	 * Same value as TAG3; the methods from here on log under this name.
	 */
	static final String TAG = MyDocumentActivity.class.getName();
	
	/**
	 * Request codes dispatched in onActivityResult: remote authentication uses 2 for downloads and
	 * 3 for uploads, moveData 4, the upload destination picker 5, copy 6, and 777 is handled for
	 * the register-file dialog.
	 */
	private static final int ACTIVITY_REQUEST_CODE_PREVIEW = 1;
	private static final int ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_DOWNLOAD = 2;
	private static final int ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_UPLOAD = 3;
	private static final int ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_MOVE = 4;
	private static final int ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_SELECT = 5;
	private static final int ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_COPY = 6;
	private static final int ACTIVITY_REQUEST_CODE_ACCOUNT_MANAGE = 7;
	private static final int ACTIVITY_REQUEST_CODE_LOGIN = 8;
	private static final int ACTIVITY_REQUEST_CODE_PRINT = 9;
	private static final int ACTIVITY_REQUEST_CODE_SETTINGS = 10;
	private static final int ACTIVITY_REQUEST_CODE_FILE_SAVE = 777;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SimpleLog.debugLog(TAG, "onActivityResult In");
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from the viewer ends preview mode in the controller.
		if (ACTIVITY_REQUEST_CODE_PREVIEW == requestCode) {
			/*
			 * プレビューから戻った場合は、プレビュー解除
			 */
			if (finderController != null) {
				finderController.endPreview();
			}
        } else if (ACTIVITY_REQUEST_CODE_SETTINGS == requestCode) {
            // Returning from settings reloads the current folder.
            finderController.updateCurrentFolder();
        } else if (ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_DOWNLOAD == requestCode) {
			// Remote authentication after a paused download: success retries the download; failure
			// clears the busy flag and continues with the results collected so far, printing or
			// handing them to the integration app according to cooperationMode.
			if (SharePointRemoteAuthActivity.RESULT_SUCCESS == resultCode) {
				if (downloadTask != null) {
					downloadTask.retryDownload();
				}
			} else if (SharePointRemoteAuthActivity.RESULT_FAILURE == resultCode) {
				if (finderController != null) {
					finderController.setCurrentAsyncRequestBusy(false);
				}
				if (downloadTask != null) {
					ArrayList<FileDownloader.DownloadResult> downloadResult = downloadTask.getDownloadResult();
					if (cooperationMode == CooperationMode.COOP_MODE_PRINT) {
						executeDownloadedPrint(downloadResult);
					} else if (cooperationMode == CooperationMode.COOP_MODE_INTENT_APP) {
                        handleIntentFiles(downloadResult);
                    }
					
					dismissProgressDialog();
				}		
			}
		} else if (ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_UPLOAD == requestCode) {
			// Same for a paused upload: success retries; failure clears busy, dismisses progress,
			// shows the collected error text (dialog 121 for a save request, 15 otherwise) and
			// drops the uploader.
			if (SharePointRemoteAuthActivity.RESULT_SUCCESS == resultCode) {
				if (copyHelper != null) {
					copyHelper.retryUpload();
				}
			} else if (SharePointRemoteAuthActivity.RESULT_FAILURE == resultCode) {
				if (finderController != null) {
					finderController.setCurrentAsyncRequestBusy(false);
				}
				
				dismissProgressDialog();
				
				if (copyHelper != null) {
					ArrayList<StorageUploader.UploadResult> resultList = copyHelper.getUploadResult();
					String message = createUploadErrorMessage(resultList);
					if (message != null) {
						if (cooperationMode == CooperationMode.COOP_MODE_FILE_SAVE) {
                            showIntentSaveErrorDialog(getIntent(), message);
                        } else {
                            showUploadErrorDialog(message);
                        }
					}					
				}			
				copyHelper = null;
			}
		} else if (ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_MOVE == requestCode) {
			if (RESULT_OK == resultCode) {
				// The picker returns the chosen folder as the data URI. checkFolderPath yields 1
				// for a general error, 2 for the same folder, 3 when a name already exists there,
				// 4 for a folder inside a selected folder, and 0 lets the move run with full
				// destination paths.
				String uriString = data.getData().getPath();
				switch (checkFolderPath(uriString)) {
				case 1:
					showMoveErrorDialog();
					break;
				case 2:
					showMoveEqualErrorDialog();
					break;
				case 3:
					showMoveAlreadyErrorDialog();
					break;
				case 4:
					showMoveSubDirErrorDialog();
					break;
				default: {
					List<String> fileNameList = buildFullPaths(uriString);
					if (fileNameList.size() > 0) {
						moveFile(fileNameList);
					}
					break;
				}
				}
			}
		} else if (ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_SELECT == requestCode) {
			if (RESULT_OK == resultCode) {
				// The destination picker's UploadParcel starts the upload prepared in
				// startFolderSelectModeForUpload.
				UploadParcel uploadParcel = data.getParcelableExtra("SaasPath");
				if (uploadParcel != null) {
					executeUpload(uploadParcel);
				}
			}
		} else if (ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_COPY == requestCode) {
			if (RESULT_OK == resultCode) {
				// Copy uses the same folder checks as move, with copy-specific dialogs.
				String uriString = data.getData().getPath();
				switch (checkFolderPath(uriString)) {
				case 1:
					showCopyErrorDialog();
					break;
				case 2:
					showCopyEqualErrorDialog();
					break;
				case 3:
					showCopyAlreadyErrorDialog();
					break;
				case 4:
					showCopySubDirErrorDialog();
					break;
				default:
					copyFile(uriString);
					break;
				}
			}
        } else if (ACTIVITY_REQUEST_CODE_ACCOUNT_MANAGE == requestCode) {
			// Account management may send back a start path for the finder to open.
			if (data != null && data.hasExtra("extra_mydoc_start_path")) {
			    String startPath = data.getStringExtra("extra_mydoc_start_path");
			    finderController.openStartPath(startPath);
            }
        } else if (ACTIVITY_REQUEST_CODE_LOGIN == requestCode) {
            // For result codes 302 and 801 the print screen is started with the returned data.
            switch (resultCode) {
            case 302:
            case 801:
                EasyConnectUtil.startPrintActivity(this, data, ACTIVITY_REQUEST_CODE_PRINT);
                break;
            default:
                break;
            }
		} else if (ACTIVITY_REQUEST_CODE_FILE_SAVE == requestCode) {
			super.onActivityResult(requestCode, resultCode, data);

            // Register-file destination: type 1 is a local folder path encoded into the dialog;
            // type 2 is a cloud UploadParcel, kept in uploadParcel and encoded into the dialog, so
            // startIntentSave can reuse it.
            if (registerFileDialog != null) {
                int type = registerFileDialog.getStorageType();
                if (1 == type) {
                    if (RESULT_OK == resultCode) {
                        Uri uri = data.getData();
                        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                            // ローカルストレージのパスをセット
                            String encodePath = ScanFileUtils.encodeLocalPath(uri.getPath());
                            registerFileDialog.setDirPath(encodePath);
                        } else {
                            SimpleLog.debugLog(TAG, "return data is empty.");
                        }
                    }
                } else if (2 == type) {
                    if (RESULT_OK == resultCode) {
                        uploadParcel = data.getParcelableExtra("SaasPath");
                        if (uploadParcel != null) {
                            // クラウドストレージのパラメータをセット
                            String encodePath = ScanFileUtils.encodeUploadParcel(uploadParcel);
                            registerFileDialog.setDirPath(encodePath);
                        } else {
                            SimpleLog.debugLog(TAG, "UploadParcel is empty.");
                        }
                    }
                }
            }
		}

		SimpleLog.debugLog(TAG, "onActivityResult Out End");
	}

	private void executeEncrypt2(final String key) {
		SimpleLog.debugLog(TAG, "executeEncrypt In");
		
		if (finderController != null) {
			ArrayList<SelectedFilerData> selectedItems = finderController.getSelectedItems();
			if (selectedItems != null) {
				int selectedCount = selectedItems.size();
				if (selectedCount > 0) {
					// Paths come from each selected item's description; an item that throws leaves
					// a null slot in the array. Completion arrives in onEncryptFinished.
					String[] files = new String[selectedCount];
					for (int i = 0; i < selectedCount; ++i) {
						try {
							files[i] = selectedItems.get(i).item.getDescription();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!encryptionHelper.startEncrypt(files, key)) {
						SimpleLog.debugLog(TAG, "executeEncrypt() Call failed.");
					}
				}
			}
		}

		SimpleLog.debugLog(TAG, "executeEncrypt Out End");
	}

	protected void executeDecryptWithListener(String path, String key, FilerEncryptManager.OperationListener listener) {
		// Decrypts one path and reports to the given listener instead of this activity.
		if (!encryptionHelper.decryptFiles(new String[] { path }, key, listener)) {
			SimpleLog.debugLog(TAG, "executeDecrypt() Call failed.");
		}
	}

	private void executeDecrypt2(String key) {
		SimpleLog.debugLog(TAG, "executeDecrypt In");

		if (finderController != null) {
			ArrayList<SelectedFilerData> selectedItems = finderController.getSelectedItems();
			if (selectedItems != null) {
				int selectedCount = selectedItems.size();
				if (selectedCount > 0) {
					String[] files = new String[selectedCount];
					for (int i = 0; i < selectedCount; ++i) {
						try {
							files[i] = selectedItems.get(i).item.getDescription();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					executeDecryptArray(key, files);
				}
			}
		}

		SimpleLog.debugLog(TAG, "executeDecrypt Out End");
	}

	private void executeDecryptArray(String key, String[] files) {
		SimpleLog.debugLog(TAG, "executeDecrypt In");
		if (files != null) {
			// Results arrive in onDecryptFinished; a null array starts nothing.
			if (!encryptionHelper.startDecrypt(files, key)) {
				SimpleLog.debugLog(TAG, "executeDecrypt() Call failed.");
			}
		}
		SimpleLog.debugLog(TAG, "executeDecrypt Out End");
	}
	
	@Override
	public void onDecryptFinished(ArrayList<String> successList, ArrayList<String> failureList, boolean cancelled) {
		SimpleLog.debugLog(TAG, "onDecryptComplete In");
		
		// 成功したファイルで更新
		if (finderController != null) {
			for (String filePath : successList) {
				// Each success entry is split into two length-prefixed parts, original and
				// decrypted path; entries that do not give exactly two are skipped, and for the
				// rest the controller's node is updated to the decrypted file and its name.
				String[] buff = AppUtility.splitLengthPrefixed(filePath);
				if (buff == null || buff.length != 2) {
					continue;
				} else {
					String decryptedFilePath = buff[1];
					String fileName = decryptedFilePath.substring(decryptedFilePath.lastIndexOf(File.separator) + 1);
					finderController.updateLocalStorageNode(buff[0], decryptedFilePath, fileName);
				}
			}
		}
		
		// The pending action resumes only when not cancelled and the failure list is non-null and
		// empty; a single failure leaves pendingActionId untouched.
		if (!cancelled) {
			if (failureList != null && failureList.size() == 0) {
                // Tapping share with an encrypted file stores execute_after = share; onResult
                // starts decryption and sets pendingActionId to share, so this branch calls
                // executeShare once decryption succeeds.
                if (R.id.menu_item_share_action_provider_action_bar == pendingActionId) {
                    executeShare();
                    pendingActionId = 0;
                } else if (R.id.finder_btn_ok == pendingActionId) {
                    handleSelectedFiles(null);
                    pendingActionId = 0;
                } else if (R.id.title_change == pendingActionId) {
                    renameFile();
                    pendingActionId = 0;
                } else if (R.id.upload == pendingActionId) {
                    startFolderSelectModeForUpload();
                    pendingActionId = 0;
                } else if (R.id.mydoc_action_bar_intent_app1 == pendingActionId
                        || R.id.mydoc_action_bar_intent_app2 == pendingActionId
                        || R.id.mydoc_action_bar_intent_app3 == pendingActionId
                        || R.id.mydoc_action_bar_intent_app4 == pendingActionId
                        || R.id.mydoc_action_bar_intent_app5 == pendingActionId) {
                    IntegrationAppManager integrationAppManager = IntegrationAppManager.getInstance(this, false);
                    onItemPaused(integrationAppManager.getAppByKey(pendingActionId));
                    pendingActionId = 0;
                }
			}
		}

		SimpleLog.debugLog(TAG, "onDecryptComplete Out End");
	}
	
	@Override
	public void onEncryptFinished(ArrayList<String> successList, ArrayList<String> failureList, boolean cancelled) {
		SimpleLog.debugLog(TAG, "onEncryptComplete In");

		// 成功したファイルで更新
		if (finderController != null) {
			// Updates the controller's nodes the same way as onDecryptFinished, but starts no
			// follow-up action.
			for (String filePath : successList) {
				String[] buff = AppUtility.splitLengthPrefixed(filePath);
				if (buff == null || buff.length != 2) {
					continue;
				} else {
					String encryptedFilePath = buff[1];
					String fileName = encryptedFilePath.substring(encryptedFilePath.lastIndexOf(File.separator) + 1);
					finderController.updateLocalStorageNode(buff[0], encryptedFilePath, fileName);
				}
			}
		}

		SimpleLog.debugLog(TAG, "onEncryptComplete Out End");
	}


	@Override
	public void onResult(int requestCode, int result, String key, Bundle extras) {
		SimpleLog.debugLog(TAG, "onInputPassword In");
		
		// Result 0 is success; 2 is logged as an error and any other value is ignored.
		if (result == 0) {
			if (R.id.mydoc_action_bar_encrypt == pendingActionId) {
				executeEncrypt2(key);
			} else if (R.id.mydoc_action_bar_decrypt == pendingActionId) {
				// Explicit decrypt_files, as the upload flow sets them, decrypt just those paths;
				// otherwise the whole selection is decrypted.
				if (extras != null && extras.containsKey("decrypt_files")) {
					ArrayList<String> fileList = extras.getStringArrayList("decrypt_files");
					if (fileList != null) {
						int size = fileList.size();
						if (size > 0) {
							String[] files = new String[size];
							for (int i = 0; i < size; ++i) {
								files[i] = fileList.get(i);
							}
							executeDecryptArray(key, files);
						}
					}
				} else {
					executeDecrypt2(key);
				}
			}
			// After the operation has started, pendingActionId becomes the execute_after id (0
			// when absent), which onDecryptFinished then acts on.
			if (extras != null) {
				pendingActionId = extras.getInt("execute_after", 0);
			}
		} else if (2 == result) {
			SimpleLog.errorLog(TAG, "onInputPassword unknown result = " + result);
		}
		
		SimpleLog.debugLog(TAG, "onInputPassword Out End");
	}

    private void showLockPasswordDialogFor(int requestCode, Bundle data) {
        // The dialog reports to this activity's onResult with the given request code; the
        // decrypt-then-continue flows use 5.
        MyDocumentLockPasswordDialogFragment dialog = MyDocumentLockPasswordDialogFragment.newInstance(requestCode, data, this);
        dialog.show(getSupportFragmentManager(), MyDocumentLockPasswordDialogFragment.class.toString());
    }

    private void showLockPasswordDialogWithExtras(int requestCode, Bundle args, final Bundle extras) {
        // The second bundle carries display extras such as the message id.
        MyDocumentLockPasswordDialogFragment dialog = MyDocumentLockPasswordDialogFragment.newInstance(requestCode, args, extras, this);
        dialog.show(getSupportFragmentManager(), MyDocumentLockPasswordDialogFragment.class.toString());
    }

	private void showLockPasswordDialog() {
		SimpleLog.debugLog(TAG, "showLockPasswordDialog In");
		
		Bundle args = null;

        // Request code 3 with no bundle, for plain encrypt and decrypt, where the caller has
        // already set pendingActionId.
        showLockPasswordDialogFor(3, args);
		
		SimpleLog.debugLog(TAG, "showLockPasswordDialog Out End");
	}
	
	public int getOrientation() {
		SimpleLog.debugLog(TAG, "getOrientation In");
		SimpleLog.debugLog(TAG, "getOrientation Out End");
		
		return this.orientation;	
	}
	
	private void moveData() {
		SimpleLog.debugLog(TAG, "moveData In");
		
		Intent intent = new Intent();

		// Opens another instance of this screen as a folder picker with OK-button type 1; the
		// chosen folder returns under request code 4.
		intent.setClass(this, MyDocumentActivity.class);
		intent.putExtra("FunctionType", FUNCTION_FOLDER_SELECT_ORDINAL);

		switch (homeButtonType) {
		case HOME_OK:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOk);
			break;
		case HOME_OK_AFTER_CONFIRMING:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOkAfterConfirming);
			break;
		case HOME_NG:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonNg);
			break;
		default:
			break;
		}

		intent.putExtra("FolderSelectModeOkButtonType", 1);
		
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_MOVE);
			
		SimpleLog.debugLog(TAG, "moveData Out End");
	}

	private void moveFile(List<String> fileNameList) {

		SimpleLog.debugLog(TAG, "moveFile In");
	
		if (finderController != null) {
			ArrayList<SelectedFilerData> dataArray = finderController
					.getSelectedItems();

			finderController.moveSelectedFile(fileNameList, dataArray);
		}

		SimpleLog.debugLog(TAG, "moveFile Out End");
	}

	private List<String> getSelectFileNameList() {

		SimpleLog.debugLog(TAG, "getSelectFileNameList In");
		
		List<String> fileNameList = new ArrayList<String>();
		
		// Names of all selected items, in order; null entries and unreadable names are skipped.
		// The controller must exist.
		for (SelectedFilerData data : finderController.getSelectedItems()) {
			if (data != null) {
				try {
					DownloadItem item = data.item;
					fileNameList.add(item.getName2());
				} catch (KMAppException e) {
					e.printStackTrace();
				}
			}
		}

		SimpleLog.debugLog(TAG, "getSelectFileNameList Out End");
		
		return fileNameList;
	}
	
	private List<String> buildFullPaths(String basePath) {
		List<String> fullPaths = new ArrayList<String>();
		if (finderController != null) {
			List<String> baseFileNames = getSelectFileNameList();
			// Joins the destination with each selected name: /x/dest with a.pdf and b.pdf gives
			// /x/dest/a.pdf and /x/dest/b.pdf. Empty when there is no controller.
			for (String baseFileName : baseFileNames) {
				fullPaths.add(basePath + File.separator + baseFileName);
			}
		}
		return fullPaths;
	}
	
	public int getCurrentDialogId() {
		return currentDialogId;
	}
	
	private int checkFolderPath(String path) {
		// Starts at 1, so a missing controller, no selected folder path or a KMAppException
		// returns the general error code.
		int result = 1;

		SimpleLog.debugLog(TAG, "checkFolderPath In");
		
		if (finderController != null) {
			String currentPath = finderController.getSelectedFolderPath();
			if (currentPath != null) {
				// A destination equal to the current folder gives 2, one inside a selected folder
				// 4, one that already holds a selected name 3, otherwise 0.
				if (currentPath.equals(path)) {
					return 2;
				}
				try {
					if (isPathUnderAnyRoot(path)) {
						return 4;
					}
					try {
						if (finderController.containsFileNameInFolder(path, getSelectFileNameList())) {
							return 3;
						}
						return 0;
					} catch (KMAppException e) {
						SimpleLog.debugLog(TAG, "isAlreadyItem KMAppException");
					}	
				} catch (KMAppException e) {
					SimpleLog.debugLog(TAG, "isSubFolder KMAppException");			
				}
			}
			SimpleLog.debugLog(TAG, "checkFolderPath Out End");
		}
		
		return result;
	}

	protected void showMoveErrorDialog() {
		SimpleLog.debugLog(TAG, "showMoveErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_MOVE_ERROR;
		// Move errors use ids 12, 13, 14 and 24, each built with a fixed message in createDialog.
		dialogId = 12;
		removeDialog(dialogId);
		showDialog(dialogId);
		
		SimpleLog.debugLog(TAG, "showMoveErrorDialog Out");
	}
	
	protected void showMoveEqualErrorDialog() {
		SimpleLog.debugLog(TAG, "showMoveEqualErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_MOVE_EQUALERROR;
		dialogId = 13;
		removeDialog(dialogId);
		showDialog(dialogId);
		
		SimpleLog.debugLog(TAG, "showMoveEqualErrorDialog Out");
	}
	
	protected void showMoveAlreadyErrorDialog() {
		SimpleLog.debugLog(TAG, "showMoveAlreadyErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_MOVE_ALREADYERROR;
		dialogId = 14;
		removeDialog(dialogId);
		showDialog(dialogId);
		
		SimpleLog.debugLog(TAG, "showMoveAlreadyErrorDialog Out");
	}
	
	protected void showMoveSubDirErrorDialog() {
		SimpleLog.debugLog(TAG, "showMoveSubDirErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_MOVE_SUBDIRERROR;
		dialogId = 24;
		removeDialog(dialogId);
		showDialog(dialogId);
		
		SimpleLog.debugLog(TAG, "showMoveSubDirErrorDialog Out");
	}

    private void showSortDialog() {
        SimpleLog.debugLog(TAG, "showLockPasswordDialog In");

        MyDocumentSortDialogFragment dialog = MyDocumentSortDialogFragment.newInstance(this);
        dialog.show(getSupportFragmentManager(), MyDocumentSortDialogFragment.class.toString());

        SimpleLog.debugLog(TAG, "showLockPasswordDialog Out End");
    }

    @Override
    public void onSortChanged() {
        SimpleLog.debugLog(TAG, "onSortSetting In");
        finderController.refreshAfterChange();
        SimpleLog.debugLog(TAG, "onSortSetting Out End");
    }

	private void startFolderSelectModeForUpload() {
		SimpleLog.debugLog(TAG, "startFolderSelectModeForUpload In");

		// Any earlier uploader is dropped before a new selection is collected.
		copyHelper = null;

		ArrayList<DownloadItem> uploadItems = null;
		boolean hasFolder = false;
		
		ArrayList<SelectedFilerData> selectedItems = finderController.getSelectedItems();
		if (selectedItems != null && selectedItems.size() > 0) {
			uploadItems = new ArrayList<DownloadItem>();
			
			for (SelectedFilerData selectedFilerData : selectedItems) {
				if (selectedFilerData.item != null) {
					uploadItems.add(selectedFilerData.item);
					try {
						// hasFolder tells the destination picker whether folders are part of the
						// upload; an item whose type throws counts as a file.
						if (selectedFilerData.item.isFolder()) {
							hasFolder = true;
						}
					} catch (KMAppException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (uploadItems != null && uploadItems.size() > 0) {
			// The uploader is created now and kept while the picker runs; executeUpload attaches
			// the destination when request 5 returns. With nothing selected no uploader is made
			// and no picker opens.
			copyHelper = new MyDocumentUploader(this, new Handler(), uploadItems);
		
			Intent intent = new Intent();

			intent.setClass(this, OnlineStorageActivity.class);
			intent.putExtra("FunctionType", OnlineStorageActivity.FUNCTION_FOLDER_SELECT_ORDINAL);

			switch (homeButtonType) {
			case HOME_OK:
				intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOk);
				break;
			case HOME_OK_AFTER_CONFIRMING:
				intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOkAfterConfirming);
				break;
			case HOME_NG:
				intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonNg);
				break;
			default:
				break;
			}
			intent.putExtra("FolderSelectModeOkButtonType", 3);
			intent.putExtra("extra_mydoc_has_folder_upload_data", hasFolder);
			
			startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ONLINE_STORAGE_SELECT);
		}

		SimpleLog.debugLog(TAG, "startFolderSelectModeForUpload Out End");
	}

	private void executeUpload(UploadParcel uploadParcel) {
		SimpleLog.debugLog(TAG, "excuteUpload In");
		
		if (copyHelper != null && uploadParcel != null) {
			// Needs both a pending uploader and a parcel; otherwise nothing happens.
			copyHelper.setUploadDestination(uploadParcel);

            AccountDataInfo account = uploadParcel.getAccountInfo();
            String path = uploadParcel.getFolderInfoParam();

            if (account != null && path != null) {
                // Storage type 2: the folder parameter is split into length-prefixed parts; unless
                // the first two parts are non-empty and the third is empty, the user is first
                // asked for a name, otherwise the upload starts at once.
                if (account.getStorageType() == 2) {
                    String[] buff = AppUtility.splitLengthPrefixed(path);
                    if (buff == null || buff[0].equals("") || buff[1].equals("") || !buff[2].equals("")) {
                        String name = null;
                        ArrayList<DownloadItem> itemList = copyHelper.getUploadDataList();
                        if (itemList != null && itemList.size() > 0) {
                            DownloadItem item = itemList.get(0);
                            try {
                                name = item.getName2();
                                // The suggested name is the first item's name without its last
                                // extension: scan.page.pdf becomes scan.page, while a leading-dot
                                // name such as .notes is kept whole.
                                if (name != null && name.contains(".")) {
                                    int posi = name.lastIndexOf(".");
                                    if (posi > 0) {
                                        name = name.substring(0, posi);
                                    }
                                }
                                showEvernoteEditNameDialog(name);
                            } catch (KMAppException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // ファイル選択画面でノートの選択がある場合は、名称入力ダイアログの表示をスキップしてアップロードを開始する
                        startUpload();
                    }
                } else {
                    startUpload();
                }
            }
		}
		
		SimpleLog.debugLog(TAG, "excuteUpload Out End");
	}

    void showEvernoteEditNameDialog(String name) {
        SimpleLog.debugLog(TAG, "showEvernoteEditNameDialog In");

        DialogCallback callback = new RenameItemListener(this);
        showNameInputDialog(CreateDialogType.DIALOG_TYPE_EDIT_EVERNOTE_NAME, callback, name);

        SimpleLog.debugLog(TAG, "showEvernoteEditNameDialog Out End");
    }

	final void startUpload()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startUpload In");
		if (finderController != null) {
			// Leaves while another asynchronous request runs, keeping the uploader for a later
			// attempt.
			if (finderController.canMakeAsyncRequest()) {
				
			} else {
				eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "waiting for other request result");
				eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "getSaasUriList Out End");
				return;
			}
		}
		
		if (copyHelper != null) {
			
			// Shows the delayed upload progress, starts the upload reporting to this activity and
			// marks the controller busy until onUploadComplete or onUploadCancelled.
			showProgressDialog(CreateDialogType.DIALOG_TYPE_PROGRESS_UPLOAD, new ClearSelectionDialogListener(this), null);
			
			copyHelper.upload(this);
			
			finderController.setCurrentAsyncRequestBusy(true);
		}
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startUpload Out End");
	}
	@Override
	public void onUploadComplete(
			ArrayList<StorageUploader.UploadResult> uploadResult) {
		
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onUploadComplete In");
		
		if (copyHelper != null) {
			
			// The uploader is cleared first, so a repeated completion is ignored by the null check
			// above.
			copyHelper = null;
			dismissProgressDialog();
			
			if (finderController != null) {
				finderController.setCurrentAsyncRequestBusy(false);
			}
			

			String message = createUploadErrorMessage(uploadResult);
			
			// Save requests end with dialog 121 on error or a toast and the save result; ordinary
			// uploads show dialog 15 or a completion toast.
			if (cooperationMode == CooperationMode.COOP_MODE_FILE_SAVE) {
				if (message != null) {
					showIntentSaveErrorDialog(getIntent(), message);
				}
				else {
					ToastHelper.showToastById(this, R.string.scan_scandata_saved);
					finishWithSaveResult(getIntent());
				}
			}
			else {
				if (message != null) {
					showUploadErrorDialog(message);
				}
				else {
					ToastHelper.showToastById(this, R.string.mydoc_upload_complete_msg);
				}
			}
		}
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onUploadComplete Out End");
	}
	/**
	 * ユーザーの問題でアップロードが一時停止した場合のイベントハンドラ
	 * @param task 一時停止したアップロードの情報
	 */
	@Override
	public void onItemPaused(StorageUploader.UploadTask task) {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onSharePointTokenExpired In");
		AccountDataInfo account = null;
		if (task != null && task.parcel != null) {
			account = task.parcel.getAccountInfo();
		}
		// Request code 3 leads to the upload branch of onActivityResult; without an account
		// nothing starts.
		if (account != null) {
			SharePointStorage.startRemoteAuthActivity(this,
					account.getId(),
					3);
		}
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onSharePointTokenExpired Out End");
	}
		
	private String createUploadErrorMessage(ArrayList<StorageUploader.UploadResult> errors)
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "createUploadErrorMessage In");
		String resultMessage = null;
		Resources res = this.getResources();
		boolean isStorageFull = false;
		ArrayList<String> failedPathes = new ArrayList<String>();
		ArrayList<String> attachmentPathes = new ArrayList<String>();
		ArrayList<String> sizeoverPathes = new ArrayList<String>();
		ArrayList<String> formatPathes = new ArrayList<String>();
		ArrayList<String> probablePathes = new ArrayList<String>();
		if (errors != null && errors.size() > 0) {
			for (StorageUploader.UploadResult e : errors) {
				String path = e.name;
				// Only the last path segment is shown: /x/y/a.pdf becomes a.pdf.
				if (path != null && path.contains(File.separator)) {
					path = path.substring(path.lastIndexOf(File.separator) + 1);
				}
				// Results without an exception count as successes and add nothing.
				if (e.exception != null) {
					if (e.exception instanceof KMAppMemoryFullException) {
						isStorageFull = true;
						failedPathes.add(path);
					} else if (e.exception instanceof KMAppFileSizeOver) {
						sizeoverPathes.add(path);
					} else if (e.exception instanceof KMAppNotSupportFormatException) {
						// An unsupported format records its extension once and the file as failed;
						// a file name without a dot is not recorded at all.
						if (!TextUtils.isEmpty(path) && path.contains(".")) {
						    String fileExtension = path.substring(path.lastIndexOf("."));
						    if(!TextUtils.isEmpty(fileExtension) && !formatPathes.contains(fileExtension)){
						    	formatPathes.add(fileExtension);
						    }
							failedPathes.add(path);
						}
					} else if (e.exception instanceof KMAppLightStorageProbablySizeOverException) {
						probablePathes.add(path);
						failedPathes.add(path);
					} else if (e.exception instanceof KMAppFileAttachmentException) {
						attachmentPathes.add(path);
					} else if (e.exception instanceof KMAppFolderUploadException) {
						// A folder upload failure adds the exception's own text of failed item
						// names.
						KMAppFolderUploadException cause = (KMAppFolderUploadException)e.exception;
						failedPathes.add(cause.getFailedItemNames());
					} else {
						failedPathes.add(path);
					}
				}
			}
		}
		
		if (res != null) {
			// Failed names fill the main message, each after a newline; the storage-full note and
			// one line per unsupported extension and per probable size overrun follow. a.pdf
			// failing on a full storage plus an unsupported b.zip give the failed message listing
			// a.pdf and b.zip, the almost-full note, then the unsupported-format line for .zip.
			if (failedPathes != null && failedPathes.size() > 0) {
				int resId = R.string.mydoc_upload_failed_msg;
				if (cooperationMode == CooperationMode.COOP_MODE_FILE_SAVE) {
					resId = R.string.msg_err_intent_app_file_save_message;
				}
				String formatText = res.getString(resId);
				String pathText = "";
				for (String path : failedPathes) {
					String separator = "\n";
					pathText += separator + path;
				}
				resultMessage = String.format(formatText, pathText + "\n");
				if (isStorageFull) {
					resultMessage += "\n" + res.getString(R.string.filer_online_storage_almost_full_message);
				}
				if(formatPathes !=null && formatPathes.size() > 0){
				    for (String path : formatPathes) {
				        resultMessage = !TextUtils.isEmpty(path)?resultMessage+"\n"+String.format(res.getString(R.string.mydoc_upload_not_supoort_format_error_msg),path):resultMessage;
                    }
				}
				if(probablePathes!=null && probablePathes.size() > 0){
				    for (String path : probablePathes) {
				        resultMessage = !TextUtils.isEmpty(path)?resultMessage+"\n"+String.format(res.getString(R.string.mydoc_upload_probably_size_over_error_msg),path):resultMessage;
                    }
				}
			}
			// Duplicate-attachment and size-over lines are added after a blank line, one per file,
			// or start the message when nothing else was recorded. With no recorded error the
			// result stays null.
			if (attachmentPathes!= null && attachmentPathes.size() > 0
					&& attachmentPathes != null && attachmentPathes.size() > 0) {
				resultMessage = resultMessage != null?resultMessage + "\n":resultMessage;
				String attachmentMessage = res.getString(R.string.mydoc_upload_duplicated_error_msg);
				for (String path : attachmentPathes) {
					String formatText = String.format(attachmentMessage, path);
					resultMessage = resultMessage!= null?(resultMessage + "\n" + formatText):formatText;
				}
			}
			if (sizeoverPathes != null && sizeoverPathes.size() > 0) {
				resultMessage = resultMessage != null?resultMessage + "\n":resultMessage;
				String sizeOverMessage = res.getString(R.string.mydoc_upload_file_size_error_msg);
				for (String path : sizeoverPathes) {
					String formatText = String.format(sizeOverMessage, path);
					resultMessage = resultMessage!= null?(resultMessage + "\n" + formatText):formatText;
				}
			}
		} else {
			eu.sellalin.ineoprint.ui.log.Logger.logError(TAG, "getResources() is null");
		}
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "createUploadErrorMessage Out End");
		return resultMessage;
	}
	/**
	 * 処理キャンセル通知を受信します。
	 * @param aHelper 処理オペレータ 
	 */
	@Override
	public void onCancelled2(FileDownloader aHelper) {
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onCancelComplete In");
		
		// Cleans up a cancelled download (busy flag, cancel dialog, downloader, dialogId), then
		// finishes only for a save request, since finishWithSaveResult returns without effect
		// otherwise.
		if (finderController != null) {
			finderController.setCurrentAsyncRequestBusy(false);
		}
		
		dismissCancelProgressDialog();
		downloadTask = null;
		dialogId = 0;
		finishWithSaveResult(getIntent());
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onCancelComplete Out End");
	}
	@Override
	public void onUploadCancelled(StorageUploader helper) {
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onCancelComplete In");
		
		// Same cleanup for a cancelled upload, dropping the uploader.
		if (finderController != null) {
			finderController.setCurrentAsyncRequestBusy(false);
		}
		
		dismissCancelProgressDialog();
		copyHelper = null;
		dialogId = 0;
		finishWithSaveResult(getIntent());
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onCancelComplete Out End");
	}
	/**
	 * ロック解除完了の通知を受信します。
	 * @param enable true の場合ファインダーのロックを解除します
	 */
	@Override
	public void onDeleteConfirmChanged(boolean enable) {
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onUnlockComplete In");
		
		if (enable) {
			if (finderController != null) {
				finderController.unlockFinder();
			}
		}
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "onUnlockComplete Out End");
	}
	/**
	 * ダウンロードエラーダイアログを表示します。
	 * @param task ダウンロードタスク
	 * @param message エラーメッセージ
	 */
	protected void showDownloadErrorDialog(Intent task, String message) {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showDownloadErrorDialog In");
		// dialogData holds the intent (null from the print and integration paths) for the listener
		// of dialog 11; message becomes its text.
		dialogData = task;
		dialogMessage = message;
		dialogType = CreateDialogType.DIALOG_TYPE_DOWNLOAD_ERROR;
		dialogId = 11;
		
		removeDialog(11);
		showDialog(11);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showDownloadErrorDialog Out End");
	}
	
	protected void startDownloadDestination(Intent aIntent) {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startDownloadDestination In");
		
		if (aIntent != null) {
		    // A shortcut launch returns the intent as its result, otherwise the intent is started;
		    // the screen finishes either way, and a null intent does nothing.
		    if (functionType == FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT) {
		        setResult(Activity.RESULT_OK,aIntent);
            } else {
                startActivity(aIntent);
            }
			finish();
		}
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startDownloadDestination Out End");
	}
	protected String createDownloadErrorMessage(ArrayList<FileDownloader.DownloadResult> errors) {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "createDownloadErrorMessage In");
		String resultMessage = null;
		Resources res = this.getResources();
		ArrayList<String> failedPathes = new ArrayList<String>();
		ArrayList<String> sizeoverPathes = new ArrayList<String>();
		if (errors != null && failedPathes != null) {
			for (FileDownloader.DownloadResult e : errors) {
				if (e.error != null) {
					// A full-storage error returns the no-capacity text at once and discards
					// everything else collected.
					if (e.error instanceof KMAppMemoryFullException) {
						if (res != null) {
							return res.getString(R.string.error_msg_sdcard_no_capacity);
						}
					} else if (e.error instanceof KMAppNameLengthOverException) {
						if (res != null) {
							sizeoverPathes.add(e.resultPath);
						}
					} else {
						failedPathes.add(e.resultPath);
					}
				} 
			}
			// Failures become one message with each path on its own line, and save requests use
			// the save-failure text: failures for a.pdf and b.pdf produce the failed text with
			// a.pdf and b.pdf on separate lines.
			if(failedPathes != null && failedPathes.size() > 0){
            	int resId = R.string.mydoc_download_failed_msg;
            	if (cooperationMode == CooperationMode.COOP_MODE_FILE_SAVE) {
            		resId = R.string.msg_err_intent_app_file_save_message;
            	}
            	String formatText = res.getString(resId);
            	String message = "";
            	for(String s : failedPathes)
            	{
            		message += "\n" + s;
            	}
            	resultMessage = String.format(formatText, message);
            }
			
			// Name-length paths follow after a blank line, empty paths skipped; a null error list
			// returns null.
			if(sizeoverPathes!= null && sizeoverPathes.size() > 0){
				resultMessage = resultMessage != null?resultMessage + "\n":resultMessage;
				if (res != null) {
					String string = res.getString(R.string.mydoc_download_file_name_error_msg);
					String sizeOverMessage = "";
					for (String path : sizeoverPathes) {
						sizeOverMessage = !TextUtils.isEmpty(path)?sizeOverMessage +"\n"+path:sizeOverMessage;
					}
					if(!TextUtils.isEmpty(sizeOverMessage)){
						resultMessage = resultMessage != null?(resultMessage + "\n"
							+ String.format(string, sizeOverMessage)):String.format(string, sizeOverMessage);
					}
				} else {
					eu.sellalin.ineoprint.ui.log.Logger.logError(TAG, "resources is null");
				}
			}
		}
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "createDownloadErrorMessage Out End");
		return resultMessage;
	}
	
	/**
	 * フォルダロックの移行処理を実行し、進捗ダイアログを表示します。
	 * */
	public void showFolderLockProgress() {
		
		// Runs the folder-lock migration once: the old flag is cleared first, the folders are
		// migrated and the new-lock flag is set, then a progress fragment is shown with a
		// listener.
		if (LauncherSettingPrefs.getDocLockEnable(this)) {
			LauncherSettingPrefs.setDocLockEnable(this, false);
			StorageFolders.getInstance().migrateOldFolders();
			LauncherSettingPrefs.setDocLockVer210(this, true);
			MyDocumentFolderLockProgressFragmentOn fragment = new MyDocumentFolderLockProgressFragmentOn();
			if (fragment != null) {
				FragmentManager manager = getSupportFragmentManager();
				if (manager != null) {
					fragment.show(manager, fragment.getClass().getName());
					fragment.setListener(new ActivateDialogResultListener(this));
				}
			}
		}
	}
	private boolean isPathUnderAnyRoot(String filepath)
			throws KMAppException {
		
		boolean underAnyRoot = false;
		ArrayList<SelectedFilerData> roots = finderController.getSelectedItems();
		for (SelectedFilerData item : roots) {
			// Each selected item's getMimeType() string is used as a root path, and only roots
			// that are existing directories count.
			String root = item.item.getMimeType();
			File f = new File(root);
			if (f.isDirectory()) {
				// A path matches when it equals a root or continues with a separator after it: for
				// root /a/b, /a/b and /a/b/c match but /a/bc does not, because the character after
				// the root is c.
				if (filepath.startsWith(root)) {
					if (filepath.length() == root.length()) {
						underAnyRoot = true;
						break;
					} else {
						if (filepath.charAt(root.length()) == File.separatorChar) {
							underAnyRoot = true;
							break;
						}
					}
				}
			}
		}
		return underAnyRoot;
	}
	
	public void startOnlineStorageActivity(int functionType, int requestCode) {
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startOnlineStorageActivity In");
		Intent intent = new Intent();
		intent.setClass(this, OnlineStorageActivity.class);
		// Launches the online storage screen with the given function type, the current home type
		// and the caller's request code.
		intent.putExtra("FunctionType", functionType);
		switch (homeButtonType) {
		case HOME_OK:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOk);
			break;
			
		case HOME_OK_AFTER_CONFIRMING:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOkAfterConfirming);
			break;
			
		case HOME_NG:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonNg);
			break;
			
		default:
			break;
		}
		startActivityForResult(intent, requestCode);
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startOnlineStorageActivity Out End");
	}
	private void startFolderSelectModeForCopy() {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startFolderSelectModeForCopy In");
		
		Intent intent = new Intent();
		// Reopens this screen as a folder picker with OK-button type 4; request code 6 is the copy
		// code, so the chosen folder goes through checkFolderPath and then copyFile.
		intent.setClass(this, MyDocumentActivity.class);
		intent.putExtra("FunctionType", FUNCTION_FOLDER_SELECT_ORDINAL);
		switch (homeButtonType) {
		case HOME_OK:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOk);
			break;
			
		case HOME_OK_AFTER_CONFIRMING:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonOkAfterConfirming);
			break;
			
		case HOME_NG:
			intent.putExtra("HomeButtonType", AccountManageActivity.homeButtonNg);
			break;
			
		default:
			break;
		}
		intent.putExtra("FolderSelectModeOkButtonType", 4);
		startActivityForResult(intent, 6);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "startFolderSelectModeForCopy Out End");
	}
	
	/** ファイルコピーを行う。 */
	private void copyFile(String destPath) {
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "copyFile In");
		
		if (finderController != null) {
			finderController.copySelectedFile(destPath, finderController.getSelectedItems());
		}
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "copyFile Out End");
	}
	/** コピーエラーダイアログを表示します。 */
	protected void showCopyErrorDialog()
	{	
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_COPY_ERROR;
	
		// Copy errors use ids 19 to 23, each with a fixed message.
		dialogId = 19;

		removeDialog(19);
		showDialog(19);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyErrorDialog Out");
	}
	/** コピー先同一エラーダイアログを表示します。 */
	protected void showCopyEqualErrorDialog()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyEqualErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_COPY_EQUALERROR;
		
		dialogId = 20;
		
		removeDialog(20);
		showDialog(20);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyEqualErrorDialog Out");
	}
	
	/** コピー重複エラーダイアログを表示します。 */
	protected void showCopyAlreadyErrorDialog()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyAlreadyErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_COPY_ALREADYERROR;
		
		dialogId = 21;
		
		removeDialog(21);
		showDialog(21);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyAlreadyErrorDialog Out");
	}
	
	/** コピー容量エラーダイアログを表示します。 */
	protected void showCopyDiskspaceErrorDialog()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyDiskspaceErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_COPY_DISKSPACEERROR;
		
		dialogId = 22;
		
		removeDialog(22);
		showDialog(22);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyDiskspaceErrorDialog Out");
	}
	private boolean hasEnoughDiskSpace() throws KMAppException {
		
		// Compares free bytes with the plain sum of the selected sizes, with no margin: 10 MiB
		// free and 10 MiB selected passes. A size lookup that throws propagates to the caller,
		// which shows the copy error dialog.
		long totalAvailable = StorageFolders.getInstance().getAvailableStorageBytes();
		long needtoCopySpace = 0;
		
		ArrayList<SelectedFilerData> roots = finderController.getSelectedItems();
		if (roots != null && roots.size() > 0) {
			for (SelectedFilerData item : roots) {
				needtoCopySpace += item.item.getSize2();
			}
		}
		
		return (totalAvailable >= needtoCopySpace);
	}
	
	/** コピーサブディレクトリー同一エラーダイアログを表示します。
 	*/
	protected void showCopySubDirErrorDialog()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopySubDirErrorDialog In");
		
		dialogData = null;
		dialogType = CreateDialogType.DIALOG_TYPE_COPY_SUBDIRERROR;
		
		dialogId = 23;
		
		removeDialog(23);
		showDialog(23);
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopySubDirErrorDialog Out");
	}
	
	/** コピーのプログレスダイアログを表示します。*/
	protected void showCopyProgressDialog(long totalsize)
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyProgressDialog In");
		
		// The fragment is created and given its listener now; the task posted on handler2 runs 300
		// ms later, and a task still pending from an earlier copy is ended and unposted first.
		copyProgressFragment = CopyProgressFragment.newInstance(totalsize);
		CopyProgressListener listener = new CopyProgressListener(this);
		copyProgressFragment.setListener(listener);
		fragmentManager = getSupportFragmentManager();
		if (handler2 == null) {
			handler2 = new Handler();
		}
		if (handler2 != null) {
			if (copyProgressRunnable != null) {
				copyProgressRunnable.end();
				handler2.removeCallbacks(copyProgressRunnable);
			}
			copyProgressRunnable = new ProgressEndTask(this);
			
			/**
			 * 0.3秒後に実行する。
			 */	
			handler2.postDelayed(copyProgressRunnable, 300L);	
		}
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "showCopyProgressDialog Out End");
	}
	
	/** コピーのプログレスバー更新。*/
	protected void updateCopyProgressDialog(long handledsize,String newpath)
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "updateCopyProgressDialog In");
		
		if (copyProgressFragment != null) {
			// Progress is ignored until the fragment exists.
			copyProgressFragment.setProgress(handledsize, newpath);
			copyProgressFragment.updateProgress();
		}
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "updateCopyProgressDialog Out End");
	}
	
	/** コピーのプログレスバーを閉じる。*/
	public void dismissCopyProgressDialog()
	{
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "dismissCopyProgressDialog In");
		
		// Cancels a show that has not run yet, then refreshes the fragment's views;
		// showCopyProgressDialog must have run first.
		if (copyProgressRunnable != null && handler2 != null) {
			copyProgressRunnable.end();
			handler2.removeCallbacks(copyProgressRunnable);
		}
		
		copyProgressFragment.refreshViews();
		
		eu.sellalin.ineoprint.ui.log.SimpleLog.debugLog(TAG, "dismissCopyProgressDialog Out End");
	}
	/**
	 * DialogFragmentを表示
	 */
	public void showMydocDialog () {
		// Id 115 has no dialog of its own; showCancelProgressDialog turns it into the copy cancel
		// dialog 116.
		dialogId = 115; 
		showCancelProgressDialog();
	}
	
	/** フォーカス中のビューのコンテキスト、無ければアプリケーションのコンテキストを返します。 */
	private Context getSafeContext() {
		Context context = null;
		try {
			View currentFocus = getCurrentFocus();
			// Any exception yields null.
			context = currentFocus == null ? getApplication().getApplicationContext() : currentFocus.getContext();
		} catch (Exception e) {}
		return context;
	}


    private void onItemPaused(IntegrationAppInfo intentAppInfo) {
        SimpleLog.debugLog(TAG3, "executeIntentApp In");

        // INTENT_APP mode makes onFinished route a later SAAS download to handleIntentFiles.
        cooperationMode = CooperationMode.COOP_MODE_INTENT_APP;
        if (finderType == FinderController.FinderType.FINDER_SAAS) {
            // On SAAS the target intent is reset and the selector opens with an ACTION_VIEW
            // template; its selection listener carries on from there.
            pendingIntent2 = null;
            Intent tempIntent = new Intent(Intent.ACTION_VIEW);
            IntegrationSelectorDialogFragment dialogFragment = IntegrationSelectorDialogFragment.newInstance(
                    getSafeContext(), intentAppInfo, tempIntent
            );
            dialogFragment.setSelectionListener(new IntegrationAppSelectedListener(this));
            // The selector is shown only when handleAutoSelection(true) returns true.
            if (dialogFragment.handleAutoSelection(true)) {
                dialogFragment.show(getSupportFragmentManager(), "register_file_name_dialog_title");
            }
        } else {
            ArrayList<Uri> arrayList = new ArrayList<Uri>();
            finderController.getSelectedItems();
            if (buildUriList(arrayList, finderController.getSelectedItems()) != null) {
                // Local files must pass the same existence check as printing; each URI is then
                // turned back into a file path for the selection listener.
                if (checkLocalFilesExistForPrint(arrayList)) {
                    ArrayList<String> cooperationFilePathList = new ArrayList<String>();
                    Iterator<Uri> it = arrayList.iterator();
                    while (it.hasNext()) {
                        Uri uri = it.next();
                        String path = Util.getPathFromUri(this, uri);
                        cooperationFilePathList.add(path);
                    }
                    Intent tempIntent = new Intent(Intent.ACTION_VIEW);
                    IntegrationSelectorDialogFragment dialogFragment = IntegrationSelectorDialogFragment.newInstance(
                            getSafeContext(), intentAppInfo, tempIntent
                    );
                    dialogFragment.setSelectionListener(new IntegrationSendListener(this, cooperationFilePathList));
                    if (dialogFragment.handleAutoSelection(true)) {
                        dialogFragment.show(getSupportFragmentManager(), "register_file_name_dialog_title");
                    }
                }
                SimpleLog.debugLog(TAG3, "executeIntentApp Out End");
            }
        }
    }

    final void handleIntentFiles(ArrayList<FileDownloader.DownloadResult> downloadResultList) {
        SimpleLog.debugLog(TAG3, "executeIntentApp In");

        // Partial failures show dialog 120 and stop; when every download failed, dialog 11 shows
        // the delete-error text.
        int errorCount = getDownloadFailedNum(downloadResultList);
        if (errorCount > 0) {
            if (downloadResultList.size() != errorCount) {
                showDownloadForIntentAppErrorDialog(downloadResultList);
                return;
            }
            String errorMessage = getString(R.string.print_file_delete_error_message);
            showDownloadErrorDialog(null, errorMessage);
        } else {
            ArrayList<Uri> arrayList = new ArrayList<Uri>();
            Iterator<FileDownloader.DownloadResult> it = downloadResultList.iterator();
            while (it.hasNext()) {
                FileDownloader.DownloadResult result = it.next();
                if (result.error == null) {
                    // Successful results are collected by their result path.
                    String filePath = result.resultPath;
                    Uri uri = Uri.fromFile(new File(filePath));
                    arrayList.add(uri);
                }
            }
            if (arrayList.size() <= 0) {
                return;
            }

            if (arrayList.size() == 1) {
                FileDownloader.DownloadResult singleResult = downloadResultList.get(0);
                String filePath = singleResult.resultPath;
                ResourceUtil.getMimetypeFromFileName(filePath);
            }

            ArrayList<String> cooperationFilePathList = new ArrayList<String>();
            Iterator<Uri> it2 = arrayList.iterator();
            while (it2.hasNext()) {
                Uri uri = it2.next();
                String path = Util.getPathFromUri(this, uri);
                cooperationFilePathList.add(path);
            }

            // Files are handed on only when a target intent is set; startIntentSaveActivity then
            // starts the conversion task.
            if (pendingIntent2 != null) {
                startIntentSaveActivity(pendingIntent2, cooperationFilePathList, true);
            }
        }

        SimpleLog.debugLog(TAG3, "executeIntentApp Out End");
    }

    protected void showDownloadForIntentAppErrorDialog(ArrayList<FileDownloader.DownloadResult> downloadResultList) {
        SimpleLog.debugLog(TAG3, "showDownloadForPrintErrorDialog In");

        dialogData = downloadResultList;
        dialogType = CreateDialogType.DIALOG_TYPE_DOWNLOAD_FOR_INTENT_APP_ERROR;
        dialogId = 120;
        removeDialog(dialogId);
        showDialog(dialogId);

        SimpleLog.debugLog(TAG3, "showDownloadForPrintErrorDialog Out");
    }

    public void handleSaveIntent(Intent intent) {
        cooperationMode = CooperationMode.COOP_MODE_FILE_SAVE;
        // Type 1 is the destination that startIntentSave copies into a local folder; with the
        // folder lock on, such a save first asks for the password and continues through
        // DialogResultRouter.
        int fileType = ScanFileUtils.decodeType(currentTitle);
        if (LauncherSettingPrefs.getDocLockVer210(this) && fileType == 1) {
            showLockPasswordDialog(new DialogResultRouter(this));
        } else {
            startIntentSave(intent);
        }
    }

    private void resetSaveState() {
        // Clears everything a save request collects, so a new request starts from scratch.
        cooperationMode = CooperationMode.COOP_MODE_NONE;
        fileName = null;
        pendingFlag = false;
        currentTitle = null;
        registerFileDialog = null;
        uploadParcel = null;
    }

    void finishWithSaveResult(Intent intent) {
        // Only a save request finishes; for any other launch this returns and the screen stays
        // open, so the cancellation callbacks that call it close the screen only for save
        // requests.
        if (!"eu.sellalin.ineoprint.action.REQUEST_SAVE_FILE".equals(intent.getAction())) {
            return;
        }
        resetSaveState();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    void startIntentSave(Intent intent) {
        // Leaves while another asynchronous request runs.
        if (finderController != null && !finderController.canMakeAsyncRequest()) {
            SimpleLog.debugLog(TAG3, "intentSaveAaction. waiting for other request result.");
            return;
        }

        ArrayList<String> uris = extractIntentUris(intent);
        try {
            // A missing content extra, or a different action, shows dialog 122.
            if (uris == null) {
                showIntentSaveNotFileErrorDialog();
                return;
            }

            LocalStorage localStorage = new LocalStorage();
            int noFilePathCount = 0;
            ArrayList<DownloadItem> itemArrayList = new ArrayList<DownloadItem>();
            Iterator<String> it = uris.iterator();
            while (it.hasNext()) {
                String uri = it.next();
                LocalStorageFile fileInfo = (LocalStorageFile) localStorage.getDataFromParam(uri, (Handler) null);
                // A path the local storage cannot resolve becomes a placeholder item with its file
                // name and size 0 and is counted; a resolved item takes the chosen fileName when
                // one is set.
                if (fileInfo == null) {
                    File localFile = new File(uri);
                    fileInfo = new LocalStorageFile(null);
                    fileInfo.setDisplayName(localFile.getName());
                    fileInfo.setPath(localFile.getPath());
                    fileInfo.setFileName(localFile.getName());
                    fileInfo.setSize(0L);
                    noFilePathCount++;
                } else if (!TextUtils.isEmpty(fileName)) {
                    fileInfo.setFileName(fileName);
                }
                itemArrayList.add(fileInfo);
            }
            // The save stops with dialog 122 only when every path was unresolved; with 3 paths and
            // 1 unresolved, all 3 items, placeholder included, go on.
            if (itemArrayList.size() == noFilePathCount) {
                showIntentSaveNotFileErrorDialog();
                return;
            }

            // Type 1: the files are downloaded into the folder held in the second length-prefixed
            // part of currentTitle, with a separator appended, under progress dialog 123. Any
            // other type uploads them to the cloud destination.
            if (ScanFileUtils.decodeType(currentTitle) == 1) {
                downloadTask = new FileDownloader();
                showProgressDialog(CreateDialogType.DIALOG_TYPE_PROGRESS_INTENT_SAVE, new ReloadOnConfirmListener(this), null);
                String[] parsed = AppUtility.splitLengthPrefixed(currentTitle);
                String folderPath = parsed[1] + File.separator;
                downloadTask.download(itemArrayList, folderPath, this);
                finderController.setCurrentAsyncRequestBusy(true);
            } else {
                copyHelper = new MyDocumentUploader(this, new Handler(), itemArrayList);
                if (uploadParcel == null) {
                    // Decoded from currentTitle only when the register-file result did not already
                    // supply a parcel.
                    uploadParcel = ScanFileUtils.decodeUploadParcel(currentTitle);
                }
                executeUpload(uploadParcel);
            }
        } catch (Exception e) {
            // Any exception in the steps above ends in dialog 122.
            showIntentSaveNotFileErrorDialog();
        }
    }

    private final ArrayList<String> extractIntentUris(Intent intent) {
        ArrayList<String> uriList = null;
        // Returns null unless the intent is a save request with a content extra; each Uri becomes
        // a path, so an empty extra gives an empty list.
        if (intent != null && "eu.sellalin.ineoprint.action.REQUEST_SAVE_FILE".equals(intent.getAction())) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra("content");
            if (uris != null) {
                uriList = new ArrayList<String>();
                for (int i = 0; i < uris.size(); i++) {
                    String p = Util.getPathFromUri(this, uris.get(i));
                    uriList.add(p);
                }
            }
        }
        return uriList;
    }

    protected void showIntentSaveErrorDialog(Intent intent, String messageText) {
        SimpleLog.debugLog(TAG3, "showIntentSaveErrorDialog In");

        dialogData = intent;
        dialogMessage = messageText;
        dialogType = CreateDialogType.DIALOG_TYPE_INTENT_SAVE_ERROR;
        dialogId = 121;
        removeDialog(dialogId);
        showDialog(dialogId);

        SimpleLog.debugLog(TAG3, "showIntentSaveErrorDialog Out");
    }

    protected void showIntentSaveNotFileErrorDialog() {
        SimpleLog.debugLog(TAG3, "showIntentSaveNo\uff54FileErrorDialog In");

        dialogData = getIntent();
        dialogType = CreateDialogType.DIALOG_TYPE_INTENT_SAVE_NOTFILEERROR;
        dialogId = 122;
        removeDialog(dialogId);
        showDialog(dialogId);

        SimpleLog.debugLog(TAG3, "showIntentSaveNo\uff54FileErrorDialog Out");
    }

    protected void showLockPasswordDialog(StepListener stepListener) {
        // Request code 6; the result goes to the wrapping listener rather than to this activity's
        // onResult.
        MyDocumentLockPasswordDialogFragment dialogFragment = MyDocumentLockPasswordDialogFragment.newInstance(
                6, null, new LockPasswordResultListener(this, stepListener)
        );
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getName());
    }

    private void handleSelectedFiles(ArrayList<FileDownloader.DownloadResult> downloadResultList) {
        IntegrationInfoDbHelper intInfoDbHelper = IntegrationInfoDbHelper.getInstance(this);
        // Selection 1 in the integration settings sends files to an integration app, anything else
        // prints; a null list means the files are local, a non-null list means they were just
        // downloaded.
        if (intInfoDbHelper.getSelection() == 1) {
            if (downloadResultList == null) {
                onItemPaused((IntegrationAppInfo) null);
            } else {
                handleIntentFiles(downloadResultList);
            }
        } else {
            if (downloadResultList == null) {
                executeLocalPrint();
            } else {
                executeDownloadedPrint(downloadResultList);
            }
        }
    }

    // --- NFC リーダ用処理 ---
    @Override
    protected void onTagRead(NfcTagAnalyzeData nfcData, Tag tag) {
        // Ignored when error dialogs are not allowed or NFC is inhibited.
        if (!allowsErrorDialog() || isNfcInhibited()) {
            return;
        }
        // nfcRequestCode is reset for every new tag.
        nfcRequestCode = 0;
        // With a selection the tag starts printing; without one, start dialog 1 opens and the tag
        // is kept for onModeSelected only if the dialog was shown.
        if (finderController.getSelectedItems().size() > 0) {
            handleNfcPrint(nfcData);
        } else if (showNfcStartDialog(1)) {
            nfcTagData = nfcData;
        }
    }

    @Override
    protected void onTagStatus(NfcTagAnalyzeData data) {
        if (allowsErrorDialog()) {
            if (finderController.getSelectedItems().size() > 0) {
                handleNfcPrint(data);
            } else {
                showErrorDialog(R.string.ec_nfc_print_not_select_message);
            }
        }
    }

    private void handleNfcPrint(NfcTagAnalyzeData nfcData) {
        boolean isFolderSelected = false;
        ArrayList<SelectedFilerData> selectedItems = finderController.getSelectedItems();
        if (selectedItems != null) {
            Iterator<SelectedFilerData> it = selectedItems.iterator();
            while (it.hasNext()) {
                SelectedFilerData item = it.next();
                try {
                    // Any selected folder refuses NFC print; an item whose type throws is treated
                    // as a file.
                    if (item.item.isFolder()) {
                        isFolderSelected = true;
                        break;
                    }
                } catch (KMAppException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isFolderSelected) {
            showErrorDialog(R.string.ec_nfc_print_not_support_folder_message);
        } else if (finderController == null || isDecryptMenuSelectable()) {
            // Selections that include an encrypted file, as isDecryptMenuSelectable reports, are
            // refused too; otherwise start dialog 0 opens and the tag is kept.
            showErrorDialog(R.string.ec_nfc_print_not_support_message);
        } else if (showNfcStartDialog(0)) {
            nfcTagData = nfcData;
        }
    }

    @Override
    protected void onTagError(NfcTagAnalyzeData data) {
        // Falls back to scanning: a SAAS finder with a selected folder scans into that cloud
        // folder; local and SMB finders scan into the lock folder (empty path) when the folder
        // lock is on, or else into the selected folder; every other case, an unreadable folder
        // path included, calls startScan.
        setEasyConnectMode(nfcRequestCode);
        if (finderType != FinderController.FinderType.FINDER_LOCAL && finderType != FinderController.FinderType.FINDER_SMB) {
            if (finderType == FinderController.FinderType.FINDER_SAAS) {
                Folder folder = finderController.getSelectedFolder();
                if (folder != null) {
                    NfcTagLauncher.startScanToSaas(
                            this, data, 2, new UploadParcel(finderController.getCurrentAccount(), folder), 10
                    );
                    return;
                }
            }
        } else {
            String folderPath = new String();
            Folder folder = finderController.getSelectedFolder();
            if (LauncherSettingPrefs.getDocLockVer210(this)) {
                NfcTagLauncher.startScanToFolder(this, data, 0, folderPath, 10);
                return;
            }
            if (folder != null) {
                try {
                    NfcTagLauncher.startScanToFolder(this, data, 1, folder.getDescription(), 10);
                    return;
                } catch (KMAppException e) {
                    e.printStackTrace();
                }
            }
        }
        NfcTagLauncher.startScan(this, data);
    }

    @Override
    protected void onTagAdditional(NfcTagAnalyzeData data) {
        if (allowsErrorDialog()) {
            NfcTagLauncher.openSelectMfp(this, data);
        }
    }

    public void requestSaveFile(Intent intent) {
        // Every request starts from a clean save state.
        resetSaveState();
        String folder = intent.getStringExtra("folder");
        // Without a folder extra the user is asked for a name and destination; with one, it
        // becomes currentTitle and the save starts at once.
        if (folder == null) {
            ArrayList<String> uriList = extractIntentUris(intent);
            if (uriList != null && uriList.size() != 0) {
                // One file sets pendingFlag and suggests its base name, /x/scan.pdf giving
                // scan.pdf; several files suggest no name.
                if (uriList.size() == 1) {
                    pendingFlag = true;
                    fileName = uriList.get(0);
                    if (fileName != null) {
                        fileName = new File(fileName).getName();
                    } else {
                        fileName = "";
                    }
                }
                String defaultFolder = LauncherSettingPrefs.getDefaultSaveFolder(this);
                showRegisterFileDialog(fileName, defaultFolder, pendingFlag);
            } else {
                showIntentSaveNotFileErrorDialog();
            }
        } else {
            currentTitle = folder;
            handleSaveIntent(getIntent());
        }
    }

    void showRegisterFileDialog(String name, String folder, boolean singleFile) {
        // The instance is kept so onAttachFragment and the 777 branch of onActivityResult can
        // reach it.
        registerFileDialog = RegisterFileDialogFragment.newInstance(-1, name, folder, singleFile);
        registerFileDialog.show(getSupportFragmentManager(), "save_file_name_dialog_title");
    }

    @Override
    public boolean accept(ResultCode event) {
        boolean handled = true;
        if (event != null) {
            switch (event.getResultCode()) {
                case 3001: {
                    // Code 3001 is the register-file result and 3002 finishes the save request;
                    // any other code, or a null event, returns false so the caller can handle it.
                    RegisterFileEvent registerEvent = (RegisterFileEvent) event;
                    String defaultName = registerEvent.extension;
                    // In single-file mode, a name made only of the extension (or empty when there
                    // is no extension) is refused and the name is asked for again.
                    if (pendingFlag && (defaultName == null && "".equals(registerEvent.fullName)
                            || defaultName != null && defaultName.equals(registerEvent.fullName))) {
                        // The chosen folder is handed to the error dialog's listener.
                        String folder = registerEvent.dirData;
                        new ErrorDialogHelper().showErrorDialogById(this, R.string.scan_no_save_file_name_message,
                                new ConfirmActionClickListener(this, folder));
                        return handled;
                    }
                    // Accepted: store the destination and name, then continue with
                    // handleSaveIntent.
                    currentTitle = registerEvent.dirData;
                    fileName = registerEvent.fullName;
                    handleSaveIntent(getIntent());
                    return handled;
                }
                case 3002:
                    finishWithSaveResult(getIntent());
                    return handled;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    protected boolean allowsErrorDialog() {
        boolean allowed = false;
        // Only file-selection screens with no NFC start dialog open allow these dialogs.
        if ((functionType == FunctionType.FUNCTION_FILE_SELECT || functionType == FunctionType.FUNCTION_FILE_SELECT_BY_SHORTCUT)
                && !NfcStartConfDialogFragment.isShowing(getSupportFragmentManager())) {
            // On SAAS with nothing selected, a selected folder whose parent path is the storage
            // name for account type 1 and which has no parent returns false.
            if (finderController.getSelectedItems().size() == 0 && finderType == FinderController.FinderType.FINDER_SAAS) {
                Folder folder = finderController.getSelectedFolder();
                if (folder != null) {
                    try {
                        String serviceName = folder.getParentPath();
                        if (!TextUtils.isEmpty(serviceName) && serviceName.equals(ResourceUtil.getStringStorageNameFromAccountType(1))
                                && folder.openParent() == null) {
                            return allowed;
                        }
                    } catch (KMAppException e) {
                        e.printStackTrace();
                    }
                }
            }
            allowed = true;
        }
        return allowed;
    }

    @Override
    public void onModeSelected(int which, int mode) {
        // which 0 clears NFC print mode. which 1 or 2 is stored in nfcRequestCode; mode 0 then
        // sets awaitingSelection and runs executeLocalPrint, so executePrintCore, directly or
        // after a SAAS download, sends to the tag's device, and mode 1 handles the saved tag
        // through onTagError.
        switch (which) {
            case 0:
                awaitingSelection = false;
                break;
            case 1:
            case 2:
                nfcRequestCode = which;
                switch (mode) {
                    case 0:
                        awaitingSelection = true;
                        executeLocalPrint();
                        return;
                    case 1:
                        onTagError(nfcTagData);
                        return;
                    default:
                        Logger.logInfo(TAG3, "result mode is other mode");
                        return;
                }
            default:
                Logger.logInfo(TAG3, "result which is other which");
                break;
        }
    }

    final boolean containsFolder(ArrayList<SelectedFilerData> selectedItems) {
        boolean isFolder = false;
        // Returns true at the first folder; items whose type throws are skipped and an empty list
        // gives false. For file, folder, file the loop stops at the folder.
        for (SelectedFilerData item : selectedItems) {
            isFolder = false;
            try {
                isFolder = item.item.isFolder();
                if (!isFolder) {
                    continue;
                }
            } catch (KMAppException e) {
                continue;
            }
            break;
        }
        return isFolder;
    }

    boolean shouldLaunchIntegration(boolean skip, IntegrationAppInfo intentAppInfo) {
        // True only for a non-null app whose menu display value is 1 when skip is false.
        return intentAppInfo != null && intentAppInfo.getMenuDisplay() == 1 && !skip;
    }

    final String buildJpgPath(String filePath, String folderPath) {
        String jpgPath;
        // Replaces the last extension with .jpg under folderPath: /a/scan.pdf with /out gives
        // /out/scan.jpg, noext gives /out/noext.jpg and .hidden gives /out/.jpg. A null argument
        // returns null.
        if (filePath != null && folderPath != null) {
            String name = new File(filePath).getName();
            int lastIndexOf = name.lastIndexOf('.');
            if (lastIndexOf != -1) {
                if (lastIndexOf == 0) {
                    name = "";
                } else {
                    name = name.substring(0, lastIndexOf);
                }
            }
            jpgPath = folderPath + "/" + name + ".jpg";
        } else {
            jpgPath = null;
        }
        return jpgPath;
    }

    String getTempFolderPath(boolean primary) {
        StorageFolders storageFolders = StorageFolders.getInstance();
        String path;
        // primary picks the fixed temp folder, otherwise a new timestamped folder; null when the
        // storage singleton is missing.
        if (storageFolders == null) {
            Logger.logInfo(TAG3, "can not get tempFolder Path!!");
            path = null;
        } else {
            path = primary ? storageFolders.getMydocTempFolder() : storageFolders.getTimestampedMydocFolder();
        }
        return path;
    }

    void startIntentSaveActivity(Intent intent, ArrayList<String> filePathList, boolean flag) {
        // Needs an intent and a non-empty path list; otherwise it only logs.
        if (intent != null && filePathList != null && filePathList.size() != 0) {
            Boolean flagValue = flag;
            new FileConversionTask(this).activate(filePathList, intent, flagValue);
        } else {
            Logger.logInfo(TAG3, "intent is null or file is none!!");
        }
    }

    /**
     * Stored in dialogType and mapped to numeric ids by showNameInputDialog, showProgressDialog
     * and dismissProgressDialog; the CANCEL values and PROGRESS_COPY are not mapped in those
     * switches.
     */
    public enum CreateDialogType {
        DIALOG_TYPE_ITEM_DELETE,
        DIALOG_TYPE_FOLDER_TREE_DELETE,
        DIALOG_TYPE_CREATE_FOLDER,
        DIALOG_TYPE_RENAME_FOLDER,
        DIALOG_TYPE_RENAME_FILE,
        DIALOG_TYPE_WIFI_ERROR,
        DIALOG_TYPE_DOWNLOAD_FOR_PRINT_ERROR,
        DIALOG_TYPE_SCAN_FILE_DELETE,
        DIALOG_TYPE_CONFIRM_CONTINUE_SHARE,
        DIALOG_TYPE_CONFIRM_CONTINUE_PRINT,
        DIALOG_TYPE_DOWNLOAD_ERROR,
        DIALOG_TYPE_MOVE_ERROR,
        DIALOG_TYPE_MOVE_EQUALERROR,
        DIALOG_TYPE_MOVE_ALREADYERROR,
        DIALOG_TYPE_MOVE_SUBDIRERROR,
        DIALOG_TYPE_UPLOAD_ERROR,
        DIALOG_TYPE_EDIT_EVERNOTE_NAME,
        DIALOG_TYPE_EDIT_EVERNOTE_NAME_ERROR,
        DIALOG_TYPE_FOLDER_UPLOAD_ERROR,
        DIALOG_TYPE_COPY_ERROR,
        DIALOG_TYPE_COPY_EQUALERROR,
        DIALOG_TYPE_COPY_ALREADYERROR,
        DIALOG_TYPE_COPY_DISKSPACEERROR,
        DIALOG_TYPE_COPY_SUBDIRERROR,
        DIALOG_TYPE_PROGRESS_UPDATE_LIST,
        DIALOG_TYPE_PROGRESS_DOWNLOAD,
        DIALOG_TYPE_PROGRESS_DELETE,
        DIALOG_TYPE_PROGRESS_SEARCH,
        DIALOG_TYPE_PROGRESS_CANCEL_UPDATE_LIST,
        DIALOG_TYPE_PROGRESS_CANCEL_DOWNLOAD,
        DIALOG_TYPE_PROGRESS_CANCEL_DELETE,
        DIALOG_TYPE_PROGRESS_CANCEL_SEARCH,
        DIALOG_TYPE_PROGRESS_MOVE,
        DIALOG_TYPE_PROGRESS_UPLOAD,
        DIALOG_TYPE_PROGRESS_CANCEL_UPLOAD,
        DIALOG_TYPE_PROGRESS_COPY,
        DIALOG_TYPE_DOWNLOAD_FOR_INTENT_APP_ERROR,
        DIALOG_TYPE_INTENT_SAVE_ERROR,
        DIALOG_TYPE_INTENT_SAVE_NOTFILEERROR,
        DIALOG_TYPE_INTENT_SAVE_DISKSPACEERROR,
        DIALOG_TYPE_PROGRESS_INTENT_SAVE
    }

}
