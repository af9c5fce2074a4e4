/*
 * Shows one mail account: the folder list for IMAP and Exchange accounts, or a paged message list
 * for POP accounts and after a folder is picked. Tablets show the opened message in a side
 * fragment; phones open a separate body activity. Inner async tasks fetch folders and messages
 * from the server into one local table per protocol, and their post-execute callbacks re-query
 * that table to refresh the list. From an opened message the user can print, delete, save or
 * upload attachments, or hand them to integration apps, and a read NFC tag sends the print through
 * that tag. Static fields keep list, search and paging state between instances, so onCreate resets
 * several of them before anything loads.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Picture;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.AppChooserDialog;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.AttachmentItem;
import eu.sellalin.ineoprint.ui.common.CancelableProgressDialog;
import eu.sellalin.ineoprint.ui.common.CmnProgressDialogFragment;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.common.NfcStartConfDialogFragment;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PageMobileException;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.common.Validatable;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryControl;
import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryResultListener;
import eu.sellalin.ineoprint.ui.convert.PngToPdfConverter;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileDialogFragment;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileEvent;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.integration.IntegrationInfoDbHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.mail.service.MailFactoryClient;
import eu.sellalin.ineoprint.ui.mail.service.MailFactoryListener;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.print.PrintActivity;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;
import eu.sellalin.ineoprint.ui.settings.mail.AccountDatabase;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.StorageUploader.UploadResult;
import eu.sellalin.ineoprint.ui.storage.StorageUploader.UploadTask;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.SharePointRemoteAuthActivity;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, long-click, upload and body-fragment listener, so the folder list, the
 * message list and the body fragment all report back into the methods of this one activity.
 */
public class MailListAndBodyActivity extends BaseMailBodyActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PSMCallback,
				MailBodyFragment.ItemClickListener, MailBodyFragment.ItemLongClickListener,
				StorageUploader.UploadListener {

	/**
	 * Read from a boolean resource so the side-pane layout follows the device's resource
	 * qualifiers; it decides between loading the body in place and starting a separate activity.
	 */
	boolean isTablet() {
		return this.getResources().getBoolean(R.bool.is_tablet);
	}

	/***** Static Variables for Mail ****************/
	// for search condition list
	static int searchMode;
	// for account list
	static int saveIndex;
	/**
	 * Index picked in the print dialog: 0 prints the rendered body only, 1 sends the attachments
	 * only, and 2 does both, as PrintTask and IntegrationPrintTask test it.
	 */
	static int printChoice;
	/**
	 * Reset to 0 each time the attachment menu opens, so that menu always starts on its first
	 * entry.
	 */
	static int attachmentChoice;

	/**
	 * Paging position for a POP search result kept in cachedMails: each footer click grows it by
	 * pageSize and caps it at totalCount.
	 */
	public static int shownCount;
	/**
	 * Size of the POP search result in cachedMails; the footer stops paging once shownCount
	 * reaches it.
	 */
	public static int totalCount;

	public static boolean loadFlag = false;
	// search text
	static String searchText = "";
	// for page mode
	public static int loadedCount = 0;

	/**
	 * Full POP search result; while a POP search list is shown, list positions index into this
	 * list instead of the database, and deletes and flag changes are applied to it directly.
	 */
	public static ArrayList<MailMessage> cachedMails = new ArrayList<MailMessage> ();
	/**
	 * Set in onUserLeaveHint and cleared again in onResume.
	 */
	static boolean userLeft = false;

	// contains last list type
	static boolean normalList = true;

	/**
	 * True while a message body is on screen; updateMenuVisibility uses it to switch to the print,
	 * delete and save items.
	 */
	static boolean bodyShown = false;
	/**
	 * Enables the save menu item; set from the loaded message's attachment count and cleared
	 * whenever the body pane closes.
	 */
	static boolean hasAttachments = false;

	/**
	 * True while the folder list fills the screen; back, reload and item clicks branch on it, and
	 * it is static so a new instance starts from the last value until onCreate sets it.
	 */
	static boolean folderListShown = true;

	/**
	 * Created on first upload and set back to null after results are shown, so the same uploader
	 * serves both the first attempt and the retry after SharePoint sign-in.
	 */
	private static StorageUploader uploadManager = null;

	/********** Instance variables*************/
	int pageSize;

	/**
	 * Set to this activity in onCreate, so dialogs built with it attach to the activity window.
	 */
	Context appContext;
	// List in the mail list view
	ListView mailListView;
	// Mail adapter
	MailAdapter mailAdapter;
	// List of the folders list view
	ListView folderListView;
	// Folder adapter
	FolderAdapter folderAdapter;
	// pager
	View footerView;

	private ImageButton reloadButton;

	/**
	 * Progress dialog of the current list or folder load; isBusy reads it to ignore taps while a
	 * load runs.
	 */
	ProgressDialog loadingDialog;
	ProgressDialog deletingDialog;

	MailListLoadTask mailLoadTask;

	MailSearchTask searchTask;

	// The IMAP database
	private MailDatabase imapStore;
	// The POP database
	Pop3MessageDatabase pop3Store;
	// The Exchange database
	private MailDatabaseHelper exchangeStore;
	// The folder database
	MailFolderDatabase folderStore;

	/**
	 * List position of the message last opened; handleMailResult and refreshListAt use it to
	 * update or drop that row after the detail view returns.
	 */
	private int selectedIndex;
	private boolean attachmentSaveSucceeded;
	/**
	 * At most one body request stays live: a new load cancels the previous loader so a late reply
	 * cannot overwrite the newer message.
	 */
	private MailBodyLoader bodyLoader;
	PrintTask printTask;
	IntegrationPrintTask integrationPrintTask;
	DeleteCurrentTask deleteCurrentTask;
	DeleteSelectedTask deleteSelectedTask;
	/**
	 * The message shown in the body pane; printing, deleting and read-flag changes all act on it,
	 * and it is cleared whenever the pane is removed.
	 */
	MailMessage currentMail;

	private FolderLoadTask folderTask;

	ActionMode actionMode;

	/**
	 * Stored by onCreateOptionsMenu; until then updateMenuVisibility does nothing.
	 */
	public Menu optionsMenu;
	/**
	 * Built by accountFromIntent; its password field holds the protocol name that selects the
	 * store and client classes throughout.
	 */
	public PsMailAccount account;
	public boolean searchEmpty;
	public boolean loadCancelled;
	public boolean searchCancelled;
	boolean deleteSucceeded;
	String savedPath;

	// search dialog
	AlertDialog searchDialog = null;
	/**
	 * Consumed by MailListLoadTask.onMailsLoaded, which treats the finished load as a search
	 * result while it is true.
	 */
	public boolean searchPending = false;
	/**
	 * Reused for each phone-mode open of MailBodyActivity; its extras are overwritten on each
	 * click.
	 */
	private Intent launchIntent = new Intent();
	private ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
	/**
	 * Database id of the account, used to ask AccountDatabase whether POP deletes reach the server
	 * and to update the stored account.
	 */
	private long detailId = 0L;
	/**
	 * Set after starting the detail activity so onUserLeaveHint skips the list cancel handler for
	 * that leave.
	 */
	private boolean returningFromDetail = false;
	Pop3ReadingHelper flagStore = null;
	/**
	 * Orientation saved in onPause; onResume rebuilds the layout if it changed while paused. 0
	 * means no pause has happened yet.
	 */
	private int lastOrientation = 0;
	/**
	 * True only between onResume and onPause; results that finish while paused are shown as a
	 * toast and kept in pendingMessage instead of a dialog.
	 */
	private boolean resumed4 = false;

	private CmnProgressDialogFragment progressFragment = null;

	private RegisterFileDialogFragment registerFileFragment = null;
	/**
	 * Cloud destination returned by the storage picker; uploadFiles prefers it over decoding the
	 * destination string.
	 */
	private UploadParcel uploadParcel = null;
	/**
	 * Kept so a retry after SharePoint sign-in can resend only the failed uploads, or report them
	 * if sign-in did not succeed.
	 */
	private ArrayList<UploadResult> uploadResults = null;
	private String uploadFileName = null;

	/**
	 * Set from the sign-in result and consumed in onResume, because the result arrives before the
	 * activity resumes.
	 */
	private boolean pendingUpload = false;
	private boolean pendingSave = false;
	RegisterFileEvent fileSaveRequest = null;
	/**
	 * Success message produced while paused; onResume shows it as a dialog once and clears it.
	 */
	private String pendingMessage = null;

	public AdapterView.OnItemClickListener folderClickListener = null;
	public AdapterView.OnItemLongClickListener folderLongClickListener = null;

	/**
	 * True after a usable NFC tag is read; print then goes through the tag's printer, and
	 * finishPrint or a completed send clears it.
	 */
	boolean nfcActive = false;
	private NfcTagAnalyzeData nfcData = null;
	/**
	 * NFC print mode chosen in the start dialog (1 or 2), passed to setEasyConnectMode before
	 * printing through the tag.
	 */
	private int nfcAction = 0;

	private ActionMode.Callback actionModeCallback = new DeleteActionCallback(this);
	private Validatable listCancelListener = new MailListBackHandler(this);
	Validatable folderCancelListener = new ProgressCancelHandler(this);

	/**
	 * Body pane fragment on tablets; null whenever no message is open, and attachment lists are
	 * read from it.
	 */
	MailBodyFragment bodyFragment = null;
	/**
	 * Refreshed from bodyFragment before each print, save or open, so they always match the
	 * message on screen.
	 */
	List<String> attachmentNames = new ArrayList<String>();
	List<String> attachmentIds = new ArrayList<String>();
	Map<String, Object> mailParams = null;

	private AppChooserDialog appChooserDialog = null;
	/**
	 * Off-screen web view used to render the body for printing; only the tablet layout provides
	 * it.
	 */
	WebView printWebView = null;

	private Validatable bodyCancelListener = new MailBackHandler(this);
	private Validatable printCancelListener = new MailAcceptHandler(this);
	private Validatable deleteCancelListener = new MailCancelHandler(this);
	private Validatable batchDeleteCancelListener = new BackPressCancelHandler(this);

	/**
	 * Main-thread handler that drives the print progress and is told to finish printing in
	 * onDestroy.
	 */
	MailHandler uiHandler3 = null;

	MyDocumentLockPasswordDialogFragment.ResultListener passwordListener = new PasswordResultListener(this);

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class must run first; the two service singletons below need a context before
		// any load or body request uses them.
		super.onCreate(savedInstanceState);

		BitmapFactoryControl.getInstance().setContext(this.getApplicationContext());
		MailFactoryClient.getInstance().setContext(this.getApplicationContext());

		appContext = this;
		// These statics outlive earlier instances, so search text, search mode and save index are
		// reset for each new activity.
		searchText = "";
		searchMode = 0;
		saveIndex = 0;
		flagStore = Pop3ReadingHelper.getInstance(this.getApplicationContext());

		launchIntent = getIntent();
		// Reset before accountFromIntent, which may replace it with the IMAP prefix; later folder
		// clicks overwrite it again.
		MailProvider.inboxFolder = "INBOX";
		account = accountFromIntent(launchIntent);
		// get id
		detailId = getIntent().getLongExtra("detail_id", 0L);

		setContentView(R.layout.mail_list_layout);
		if (isTablet()) {
			printWebView = (WebView) findViewById(R.id.print_webview);
			printWebView.clearCache(true);
			// Mode 2 is WebSettings.LOAD_NO_CACHE, so each print render loads fresh content.
			printWebView.getSettings().setCacheMode(2);
		} else {
			printWebView = null;
		}
		MailProvider.draftsFolder = null;

		// IMAP and Exchange accounts start on the folder list; POP has no folder step and goes
		// straight to the message list.
		if (account.password.equals("MSEXCHANGE") || account.password.equals("IMAP")) {
			folderListShown = true;
			folderListView = (ListView) findViewById(R.id.mail_list_list);
			folderListView.setCacheColorHint(0);
			folderListView.setOnItemClickListener(this);
			folderListView.setDivider(null);
			folderListView.setDividerHeight(0);

			folderClickListener = this;
			folderLongClickListener = this;

			folderAdapter = new FolderAdapter(appContext, R.layout.mail_list_layout, null);
			folderListView.setAdapter(folderAdapter);
			clearScrollPosition();

			folderStore = new MailFolderDatabase(appContext);
			// The folder table is emptied so the list shows only folders fetched by this load.
			folderStore.deleteAll();

			// The query is not sent to the server; FolderLoadTask keeps it to re-read the stored
			// folders after inserting the fetched ones.
			startFolderLoad("SELECT * FROM folder ORDER BY folderno DESC");
		} else {
			folderListShown = false;
			mailListView = (ListView) findViewById(R.id.mail_list_list);
			mailListView.setCacheColorHint(0);
			mailListView.setOnItemClickListener(this);
			mailListView.setOnItemLongClickListener(this);
			footerView = getFooterView();
			mailListView.addFooterView(footerView);

			mailAdapter = new MailAdapter(appContext, R.layout.mail_list_layout, null);
			mailListView.setAdapter(mailAdapter);
			clearScrollPosition();
			// Page size is the second column of the preference table row chosen by the mail
			// history setting.
			int pm1 = AppPreferences.getInstance().getMailHistory(appContext);
			pageSize = AppPreferences.zoomLevels[pm1][1];
			// Starts paging from zero so the first load fetches the newest page.
			setReadTotal(0);

			// The active protocol's table is recreated and the other two are emptied, so the
			// shared list queries only ever see one protocol's messages.
			if (account.password.equals("IMAP")) {
				imapStore = new MailDatabase(appContext);
				imapStore.recreateTables();
				new Pop3MessageDatabase(appContext).deleteAll();
				new MailDatabaseHelper(appContext).deleteAll();
			} else if (account.password.equals("MSEXCHANGE")) {
				exchangeStore = new MailDatabaseHelper(appContext);
				exchangeStore.resetTable();
				new Pop3MessageDatabase(appContext).deleteAll();
				new MailDatabase(appContext).deleteAll();
			} else {
				pop3Store = new Pop3MessageDatabase(appContext);
				pop3Store.dropAndRecreate();
				new MailDatabase(appContext).deleteAll();
				new MailDatabaseHelper(appContext).deleteAll();
			}

			// No count argument here, so paging continues from the zero set just above.
			startMailLoad("SELECT * FROM mail ORDER BY mid DESC", null, false);
		}

		// Created last; printing and onKeyDown test it, and onDestroy clears it.
		uiHandler3 = new MailHandler(getMainLooper());
	}

	/**
	 * Create a mail account profile from the provided intent extras
	 * @param intent
	 * @return mail account profile
	 */
	public static PsMailAccount accountFromIntent(Intent intent) {
		// Builds the account from the launch extras and stores the protocol name in the password
		// field: protocol 1 gives "POP", 3 gives "MSEXCHANGE" with the EWS domain and URL, and
		// anything else stays "IMAP". Protocol 4 is still IMAP but sets authType "4" and takes the
		// server from "detail_adress". Example: detail_protocol 3 yields password "MSEXCHANGE" and
		// authType "0".
		PsMailAccount account = new PsMailAccount();
		account.address = intent.getStringExtra("detail_server_name");
		account.server = intent.getStringExtra("detail_user");
		account.userName = intent.getStringExtra("detail_pw");
		String protType = "IMAP";
		account.authType = "0";
		if (intent.getIntExtra("detail_protocol", 0) == 1) {
			protType = "POP";
		} else if (intent.getIntExtra("detail_protocol", 0) == 3) {
			account.ewsDomain = intent.getStringExtra("detail_ews_domain");
			account.ewsUrl = intent.getStringExtra("detail_ews_url");
			protType = "MSEXCHANGE";
		} else if (intent.getIntExtra("detail_protocol", 0) == 4) {
			account.authType = "4";
			account.server = intent.getStringExtra("detail_adress");
			account.setUserName(account.userName);
		}
		// IMAPの場合プレフィックスが使われる場合がある
		if (protType.equals("IMAP")) {
			String imapPrefix = intent.getStringExtra("detail_imap_prefix");
			// A non-empty IMAP prefix replaces the default inbox name as the folder later loads
			// query.
			if (imapPrefix != null && imapPrefix.length() > 0) {
				MailProvider.inboxFolder = imapPrefix;
			}
		}
		account.password = protType;
		account.securityType = intent.getIntExtra("detail_security", 0);
		account.port = intent.getIntExtra("detail_port", 0);
		return account;
	}

	/**
	 * Three menu states: body shown (print and delete, save only with attachments, and reload and
	 * search kept only on tablets, where the list stays visible), folder list (reload only), and
	 * message list (reload and search). The title shows whether the list is a search result.
	 */
	final void updateMenuVisibility() {
		if (optionsMenu != null) {
			if (bodyShown) {
				if (isTablet()) {
					SimpleLog.debugLog("MailListAndBodyActivity", "onPrepareOptionsMenu Tablet");
					optionsMenu.findItem(R.id.menu_mail_list_reload).setVisible(true);
					optionsMenu.findItem(R.id.menu_mail_list_search).setVisible(true);
				} else {
					SimpleLog.debugLog("MailListAndBodyActivity", "onPrepareOptionsMenu SmartPhone");
					optionsMenu.findItem(R.id.menu_mail_list_reload).setVisible(false);
					optionsMenu.findItem(R.id.menu_mail_list_search).setVisible(false);
				}
				optionsMenu.findItem(R.id.menu_mail_list_print).setVisible(true);
				optionsMenu.findItem(R.id.menu_mail_list_delete).setVisible(true);

				if (hasAttachments) {
					optionsMenu.findItem(R.id.menu_mail_list_save).setVisible(true);
				} else {
					optionsMenu.findItem(R.id.menu_mail_list_save).setVisible(false);
				}
				optionsMenu.findItem(R.id.menu_mail_list_intent_app).setVisible(false);
			} else {
				if (folderListShown) {
					optionsMenu.findItem(R.id.menu_mail_list_reload).setVisible(true);
					optionsMenu.findItem(R.id.menu_mail_list_search).setVisible(false);
					optionsMenu.findItem(R.id.menu_mail_list_print).setVisible(false);
					optionsMenu.findItem(R.id.menu_mail_list_delete).setVisible(false);
					optionsMenu.findItem(R.id.menu_mail_list_save).setVisible(false);
					optionsMenu.findItem(R.id.menu_mail_list_intent_app).setVisible(false);
				} else {
					optionsMenu.findItem(R.id.menu_mail_list_reload).setVisible(true);
					optionsMenu.findItem(R.id.menu_mail_list_search).setVisible(true);
					optionsMenu.findItem(R.id.menu_mail_list_print).setVisible(false);
					optionsMenu.findItem(R.id.menu_mail_list_delete).setVisible(false);

					optionsMenu.findItem(R.id.menu_mail_list_save).setVisible(false);
					optionsMenu.findItem(R.id.menu_mail_list_intent_app).setVisible(false);
				}
			}
			if (normalList) {
				setTitle(R.string.km_home_top_mail);
			} else {
				setTitle(R.string.top_mail_searched);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SimpleLog.debugLog("MailListAndBodyActivity", "onCreateOptionsMenu In");
		// Kept for updateMenuVisibility, which is called from many places outside the normal
		// prepare cycle.
		optionsMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mail_list_menu, optionsMenu);
		SimpleLog.debugLog("MailListAndBodyActivity", "onCreateOptionsMenu Out End");
		return super.onCreateOptionsMenu(optionsMenu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SimpleLog.debugLog("MailListAndBodyActivity", "onPrepareOptionsMenu In");
		updateMenuVisibility();
		SimpleLog.debugLog("MailListAndBodyActivity", "onPrepareOptionsMenu Out End");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SimpleLog.debugLog("MailListAndBodyActivity", "onOptionsItemSelected In");
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns to the launcher; CLEAR_TOP with SINGLE_TOP reuses a running launcher instead
			// of stacking a new one.
			Intent intent = new Intent(this, KMLauncherActivity.class );

			// アクティビティがすでに起動されている場合は、すでに起動されている Activity を適用
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP ) ;

			//新しいアクティビティの起動
			startActivity(intent);
			return true;
		case R.id.menu_mail_list_reload:
			reloadList();
			break;
		case R.id.menu_mail_list_search:
			showSearchDialog();
			break;
		case R.id.menu_mail_list_print:
			showPrintOptions();
			break;
		case R.id.menu_mail_list_delete:
			deleteMail();
			break;
		case R.id.menu_mail_list_save:
			saveAttachments();
			break;
		case R.id.menu_mail_list_intent_app:
			showIntentApps();
			break;
		default:
			break;
		}
		SimpleLog.debugLog("MailListAndBodyActivity", "onOptionsItemSelected Out End");
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Show print options
	 */
	private void showPrintOptions() {
		// An active NFC tag always prints directly; otherwise a stored selection of 1 opens the
		// integration app flow instead of the print dialog.
		int prefer = IntegrationInfoDbHelper.getInstance(this).getSelection();
		if (nfcActive) {
			printAttachments();
		}
		else if (prefer == 1) {
			// if app selected
			showIntentApps();
		} else {
			printAttachments();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		userLeft = true;
		if (!returningFromDetail) {
			// Not called when the leave was caused by opening the detail activity.
			listCancelListener.isValid();
		}
		runGc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each running task is told to stop so its callbacks do not touch this destroyed activity.
		if (mailLoadTask != null) {
			mailLoadTask.destroy();
		}
		if (folderTask != null) {
			folderTask.destroy();
		}
		if (searchTask != null) {
			searchTask.destroy();
		}
		if (deleteCurrentTask != null) {
			deleteCurrentTask.destroy();
		}
		if (deleteSelectedTask != null) {
			deleteSelectedTask.destroy();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (deletingDialog != null) {
			deletingDialog.dismiss();
		}
		if (bodyLoader != null) {
			bodyLoader.cancel();
		}

		if (mailAdapter != null) {
			// Adapter bitmaps are recycled here because the adapter is dropped right after.
			mailAdapter.recycleBitmaps();
			mailAdapter = null;
		}

		if (uiHandler3 != null) {
			// Dismisses any print progress and clears the NFC state before the handler is
			// released.
			uiHandler3.finishPrint();
			uiHandler3 = null;
		}

		attachmentNames = null;
		attachmentIds = null;
		mailLoadTask = null;
		MailFactoryClient.release();
		if (printWebView != null) {
			// Loading is stopped before destroy so no page callback runs on a destroyed view.
			printWebView.stopLoading();
			printWebView.freeMemory();
			printWebView.destroy();
			printWebView = null;
		}

		currentMail = null;
		mailParams = null;
		account = null;
		if (appChooserDialog != null) {
			appChooserDialog.dismiss();
		}
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		returningFromDetail = false;
		userLeft = false;
		resumed4 = true;
		// onConfigurationChanged ignores rotations while paused, so a changed orientation is
		// caught here and the layout rebuilt.
		if (lastOrientation != 0) {
			final Resources res = getResources();
			if (res != null) {
				final Configuration configuration = res.getConfiguration();
				if (configuration != null && configuration.orientation != lastOrientation) {
					recreateLayout();
				}
			}
		}

		// After SharePoint sign-in succeeds the failed uploads are resent; otherwise the stored
		// results are reported as they stand.
		if (pendingUpload) {
			pendingUpload = false;
			uploadPendingFiles();
		}
		else if (pendingSave) {
			pendingSave = false;
			showUploadResult(uploadResults);
		}

		if (pendingMessage != null) {
			Util.showMessageDialog(appContext, pendingMessage, null);
			pendingMessage = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed4 = false;
		Resources res = getResources();
		if (res != null) {
			Configuration cfg = res.getConfiguration();
			if (cfg != null) {
				lastOrientation = cfg.orientation;
			}
		}
		runGc();
		// Deletes the "capture" folder in internal storage each time the activity pauses.
		Util.deleteFiles(new String[] {Util.getInternalDirPath(appContext) + "capture"});
	}

	@Override
	public void onBackPressed() {
		// If showing folderlist, finish() this activity.
		if (folderListShown) {
			AccountDatabase.getInstance(this.getApplicationContext()).getDefaultAccount();
			bodyShown = false;
			updateMenuVisibility();
			finish();
		} else if (normalList) {
			// From a normal message list, IMAP and Exchange go back to the folder list read from
			// the local folder table, without a server reload; POP has no folder list and
			// finishes.
			if (account.password.equals("MSEXCHANGE") || account.password.equals("IMAP")) {
				folderListShown = true;
				mailListView = null;
				footerView = null;
				mailAdapter = null;

				setContentView(R.layout.mail_list_layout);

				MailProvider.draftsFolder = null;
				ArrayList<MailFolder> folderList = new ArrayList<MailFolder> ();
				folderListView = (ListView) findViewById(R.id.mail_list_list);
				folderListView.setCacheColorHint(0);
				folderListView.setOnItemClickListener(this);
				folderListView.setDivider(null);
				folderListView.setDividerHeight(0);

				folderAdapter = new FolderAdapter(appContext, R.layout.mail_list_layout, null);
				folderListView.setAdapter(folderAdapter);
				clearScrollPosition();

				folderStore = new MailFolderDatabase(appContext);

				// Uses the stored folders, since the folder table is only emptied in onCreate and
				// reloaded by reloadList.
				ArrayList<MailFolder> result = folderStore.queryFolders("SELECT * FROM folder ORDER BY folderno DESC");
				showFolderList(result);

				if (bodyFragment != null) {
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(bodyFragment);
					ft.commit();
					bodyFragment = null;
					currentMail = null;
				}
				bodyShown = false;
				updateMenuVisibility();

			} else {
				AccountDatabase.getInstance(this.getApplicationContext()).getDefaultAccount();
				bodyShown = false;
				updateMenuVisibility();
				finish();
			}

		} else {
			// Load Most Recent Mails
			normalList = true;
			searchPending = false;

			// Delete previous
			if (account.password.equals("IMAP")) {
				if (imapStore != null) {
					imapStore.deleteAll();
				}
			} else if (account.password.equals("MSEXCHANGE")) {
				if (exchangeStore != null) {
					exchangeStore.deleteAll();
				}
			} else {
				if (pop3Store != null) {
					pop3Store.deleteAll();
				}
			}

			// The trailing 0 resets loadedCount so the reload starts again from the newest page.
			startMailLoad("SELECT * FROM mail ORDER BY mid DESC", null, false, 0);
			clearScrollPosition();
			searchMode = 0;
			searchText = "";

			bodyShown = false;
			hasAttachments = false;
			if (bodyFragment != null) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(bodyFragment);
				ft.commit();
				bodyFragment = null;
				currentMail = null;
			}
			updateMenuVisibility();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// 777 is the storage picker opened from the register-file dialog: type 1 returns a local
		// folder path and type 2 a cloud UploadParcel; either is encoded and set as the dialog's
		// destination.
		if (777 == requestCode) {
			super.onActivityResult(requestCode, resultCode, result);
			if (registerFileFragment != null) {
				int type = registerFileFragment.getStorageType();
				if (1 == type) {
					if (RESULT_OK == resultCode) {
						Uri resultData = result.getData();
						// An empty path leaves the dialog's destination unchanged and only logs a
						// warning.
						if (null != resultData && !TextUtils.isEmpty(resultData.getPath())) {
							String encodedData = ScanFileUtils.encodeLocalPath(resultData.getPath());
							registerFileFragment.setDirPath(encodedData);
						}
						else {
							Logger.logWarning("MailListAndBodyActivity", "return data is empty.");
						}
					}
				}
				else if (2 == type && RESULT_OK == resultCode) {
					uploadParcel = (UploadParcel) result.getParcelableExtra("SaasPath");
					if (null != uploadParcel) {
						String encodedData = ScanFileUtils.encodeUploadParcel(uploadParcel);
						registerFileFragment.setDirPath(encodedData);
					}
					else {
						Logger.logWarning("MailListAndBodyActivity", "UploadParcel is empty.");
					}
				}
			}
		}
		else if (999 == requestCode) {
			// SharePointRemoteAuthActivity ends a completed sign-in with RESULT_SUCCESS.
			if (SharePointRemoteAuthActivity.RESULT_SUCCESS == resultCode) {
				// Only a flag is set here; onResume performs the retry once the activity is
				// running again.
				pendingUpload = true;
			} else {
				pendingSave = true;
			}
		}
		else if (2 == requestCode) {
			switch (resultCode) {
			// For request 2, result codes 302 and 801 forward the returned data to the print
			// screen; other codes are ignored.
			case 302:
			case 801:
				EasyConnectUtil.startPrintActivity(this, result, 3);
				break;
			default:
				break;
			}
		}
		else {
			// Any other request code, including 1 from MailBodyActivity, goes through the list
			// refresh.
			handleMailResult(requestCode, resultCode);
		}
	}

	/**
	 * Process result from mail detail view
	 * @param requestCode
	 * @param resultCode
	 */
	protected void handleMailResult(int requestCode, int resultCode) {
		// Re-reads the active store and redraws the list after the detail view returns; result 10
		// also removes the row through refreshListAt. For a POP search list the cache is edited in
		// place instead. Example: selectedIndex 3 with result 10 removes cachedMails[3] and
		// decrements loadedCount; any other result marks it read and records its message id in
		// flagStore.
		if (requestCode == 1) {
			ArrayList<MailMessage> list = new ArrayList<MailMessage> ();
			String sql;
			if (account.password.equals("IMAP")) {
				MailDatabase tempStore = new MailDatabase(appContext);
				if (normalList) {
					sql = "SELECT * FROM mail ORDER BY mid DESC";
				} else {
					sql = "SELECT * FROM mail ORDER BY mid DESC";
				}
				list = tempStore.query(sql);
				refreshListAt(resultCode);
				showMailList(list);
			} else if (account.password.equals("MSEXCHANGE")) {
				MailDatabaseHelper tempStore = new MailDatabaseHelper(appContext);
				if (normalList) {
					sql = "SELECT * FROM mail ORDER BY mid DESC";
				} else {
					sql = "SELECT * FROM mail ORDER BY mid DESC";
				}
				list = tempStore.query(sql);
				refreshListAt(resultCode);
				showMailList(list);
			} else {
				if (normalList) {
					Pop3MessageDatabase tempStore = new Pop3MessageDatabase(appContext);
					sql = "SELECT * FROM mail ORDER BY mid DESC";
					list = tempStore.query(sql);
					// 10: the mail was deleted
					if (resultCode == 10) {
						loadedCount--;
					}
					refreshListAt(resultCode);
					showMailList(list);
				} else {
					if (resultCode == 10) {
						loadedCount--;
						cachedMails.remove(selectedIndex);
					} else {
						MailMessage mail = cachedMails.get(selectedIndex);
						mail.flag = 1;
						flagStore.setFlagged(mail.messageId);
					}
					refreshListAt(resultCode);
					showMailList(cachedMails);
				}
			}
		}
	}

	/**
	 * Only a deletion (result 10) rebuilds the adapter. Selection flags are copied into a new
	 * adapter and the entry visited at selectedIndex is dropped, so later entries move up one.
	 * Example: with keys visited as 0, 1, 2 and selectedIndex 1, flags for 0 and 2 become flags
	 * for 0 and 1.
	 */
	private void refreshListAt(int result) {
		if (mailAdapter != null && result == 10) {
			ArrayList<HashMap<Integer, Boolean>> temp = new ArrayList<HashMap<Integer, Boolean>>();
			temp.add(new HashMap<Integer, Boolean>());
			Iterator<Map.Entry<Integer, Boolean>> it = mailAdapter.selectionMaps.get(0).entrySet().iterator();
			Map.Entry<Integer, Boolean> e;
			while (it.hasNext()) {
				e = it.next();
				temp.get(0).put(e.getKey(), e.getValue());
			}
			mailAdapter = new MailAdapter(appContext, R.layout.mail_list_layout, null);
			it = temp.get(0).entrySet().iterator();
			int i = 0;
			int j = 0;
			// copy the selection, skipping the removed row
			while (it.hasNext()) {
				if (j == selectedIndex) {
					e = it.next();
					j++;
					continue;
				}
				e = it.next();
				mailAdapter.selectionMaps.get(0).put(i, e.getValue());
				i++;
				j++;
			}
			mailListView.setAdapter(mailAdapter);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration orientation) {
		super.onConfigurationChanged(orientation);
		// Rebuilds only while resumed; a change that arrives while paused is handled by onResume.
		if (resumed4) {
			recreateLayout();
		}
	}

	/**
	 * setContentView discards every old view, so list views, listeners, adapters and footer are
	 * all rebuilt and refilled from the local stores. The message list carries its checked rows
	 * across through setPendingSelection. On a tablet with an open message a fresh body fragment
	 * replaces the old one and the body is fetched again.
	 */
	private void recreateLayout() {
		setContentView(R.layout.mail_list_layout);

		if (folderListShown) {
			MailProvider.draftsFolder = null;
			ArrayList<MailFolder> folderList = new ArrayList<MailFolder> ();
			folderListView = (ListView) findViewById(R.id.mail_list_list);
			folderListView.setCacheColorHint(0);
			folderListView.setOnItemClickListener(this);
			folderListView.setDivider(null);
			folderListView.setDividerHeight(0);

			folderAdapter = new FolderAdapter(appContext, R.layout.mail_list_layout, null);
			folderListView.setAdapter(folderAdapter);
			clearScrollPosition();

			folderStore = new MailFolderDatabase(appContext);
			ArrayList<MailFolder> result = folderStore.queryFolders("SELECT * FROM folder ORDER BY folderno DESC");
			showFolderList(result);

		} else {
			ArrayList<Integer> selected = null;
			if (mailAdapter != null) {
				selected = mailAdapter.getSelectedPositions();
			}
			mailListView = (ListView) findViewById(R.id.mail_list_list);

			mailListView.setCacheColorHint(0);
			mailListView.setOnItemClickListener(this);
			mailListView.setOnItemLongClickListener(this);
			footerView = getFooterView();
			mailListView.addFooterView(footerView);

			mailAdapter = new MailAdapter(appContext, R.layout.mail_list_layout, null);
			mailAdapter.setPendingSelection(selected);
			mailListView.setAdapter(mailAdapter);

			ArrayList<MailMessage> list = new ArrayList<MailMessage> ();
			String sql;
			// Picks the database class that matches the account's protocol.
			MessageQuery tempStore = createMailStore(appContext);

			if (normalList) {
				sql = "SELECT * FROM mail ORDER BY mid DESC";
			} else {
				sql = "SELECT * FROM mail ORDER BY mid DESC";
			}
			list = tempStore.query(sql);
			int temp = list.size();
			showMailList(list);

			if (currentMail != null && isTablet() && bodyFragment != null) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				MailBodyFragment frag = new MailBodyFragment();
				ft.replace(R.id.mail_body_fragment_container, frag);
				ft.commit();

				bodyFragment = frag;

				if (bodyLoader != null) {
					bodyLoader.cancel();
				}
				bodyLoader = new MailBodyLoader(account, currentMail.uid, currentMail.mid, null);
				bodyLoader.load();
			}
		}
		updateMenuVisibility();
	}

	/**
	 * Redraws the list after a batch delete. For a POP search list the rows at the deleted
	 * positions are dropped from cachedMails; IMAP and Exchange search lists are re-read as they
	 * are. The first count positions are then removed from the positions list (mutating it), and
	 * the rest stay selected, shifted up by count. Example: positions [2, 5, 7] with count 2
	 * leaves row 5 selected (7 − 2).
	 */
	private void refreshAfterDelete(ArrayList<Integer> positions, int count) {
		ArrayList<MailMessage> list = new ArrayList<MailMessage> ();
		String sql;
		boolean updateList = true;
		if (account.password.equals("IMAP")) {
			MailDatabase tempStore = new MailDatabase(appContext);
			if (normalList) {
				sql = "SELECT * FROM mail ORDER BY mid DESC";
			} else {
				sql = "SELECT * FROM mail ORDER BY mid DESC";
				updateList = false;
			}
			list = tempStore.query(sql);
		} else if (account.password.equals("MSEXCHANGE")) {
			MailDatabaseHelper tempStore = new MailDatabaseHelper(appContext);
			if (normalList) {
				sql = "SELECT * FROM mail ORDER BY mid DESC";
			} else {
				sql = "SELECT * FROM mail ORDER BY mid DESC";
				updateList = false;
			}
			list = tempStore.query(sql);
		} else {
			Pop3MessageDatabase tempStore = new Pop3MessageDatabase(appContext);
			if (normalList) {
				// Using database
				sql = "SELECT * FROM mail ORDER BY mid DESC";
				list = tempStore.query(sql);
			} else {
				// Using cache
				list = cachedMails;
			}
		}
		ArrayList<MailMessage> temp = new ArrayList<MailMessage> ();
		if (!normalList && updateList) {
			for (int i = 0; i < list.size(); i++) {
				if (!positions.contains(i)) {
					temp.add(list.get(i));
				}
			}
			cachedMails = temp;
			list = temp;
		}
		showMailList(list);
		if (mailAdapter != null) {
			mailAdapter.selectionMaps.get(0).clear();
			mailAdapter.notifyDataSetChanged();
			for (int i = 0; i < count; i++) {
				positions.remove(0);
			}
			for (int i = 0; i < positions.size(); i++) {
				mailAdapter.selectionMaps.get(0).put(positions.get(i) - count, true);
			}
			mailAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The single-choice list preselects the current searchMode and the text field is pre-filled
	 * with the last search text; the OK listener starts the search.
	 */
	public void showSearchDialog() {
		View dv = LayoutInflater.from(appContext).inflate(R.layout.mail_search_dlg, null);
		AlertDialog.Builder dlg = new AlertDialog.Builder(appContext);

		SortChoiceListener2 sortListener = new SortChoiceListener2(this);
		MailSearchClickListener okListener = new MailSearchClickListener(this);

		dlg.setView(dv);
		dlg.setTitle(R.string.mail_dlg_title_search);
		dlg.setSingleChoiceItems(R.array.mail_search, searchMode, sortListener);
		dlg.setPositiveButton(R.string.dialog_ok, okListener);
		dlg.setNegativeButton(R.string.dialog_cancel, null);
		searchDialog = dlg.create();
		searchDialog.show();

		EditText searchTextView = (EditText) searchDialog.findViewById(R.id.mail_search_dlg_edit);

		searchTextView.setText(searchText);
		searchTextView.setSelection(searchText.length());

		// A new search starts at the top of the list.
		clearScrollPosition();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		int i = 0;
		if (isBusy()) {			// now loading
			return;
		}
		ListView list = (ListView) arg0;
		int len = arg0.getCount();
		if (folderListShown) {
			ArrayList<MailFolder> temp = new ArrayList<MailFolder> ();
			MailProvider.draftsFolder = null;
			folderStore = new MailFolderDatabase(appContext);

			// Re-read in the same folderno DESC order the adapter uses, so the tap position
			// matches the same row.
			temp = folderStore.queryFolders("SELECT * FROM folder ORDER BY folderno DESC");
			MailFolder f = null;
			if (account.password.equals("IMAP") || account.password.equals("POP") || account.password.equals("MSEXCHANGE")) {
				f = temp.get(position);
			} else {
				f = (MailFolder) list.getItemAtPosition(position);
			}

			if (f != null) {
				// Replaces the folder list with a fresh message list; the footer and the adapter
				// have to be set up again after setContentView.
				setContentView(R.layout.mail_list_layout);
				folderListShown = false;
				mailListView = (ListView) findViewById(R.id.mail_list_list);

				mailListView.setCacheColorHint(0);
				mailListView.setOnItemClickListener(this);
				mailListView.setOnItemLongClickListener(this);
				footerView = getFooterView();
				mailListView.addFooterView(footerView);

				mailAdapter = new MailAdapter(appContext, R.layout.mail_list_layout, null);
				mailListView.setAdapter(mailAdapter);
				clearScrollPosition();

				int pm1 = AppPreferences.getInstance().getMailHistory(appContext);
				pageSize = AppPreferences.zoomLevels[pm1][1];
				setReadTotal(0);

				if (account.password.equals("IMAP")) {
					// For IMAP the folder id becomes the folder every later IMAP request targets.
					MailProvider.inboxFolder = f.id;
					imapStore = new MailDatabase(appContext);
					imapStore.recreateTables();
					new Pop3MessageDatabase(appContext).deleteAll();
					new MailDatabaseHelper(appContext).deleteAll();
				} else if (account.password.equals("MSEXCHANGE")) {
					// For Exchange the folder id and change key are stored in
					// MailProvider.trashFolder and sentFolder, which MailListLoadTask passes to
					// setMessageFlag before fetching.
					MailProvider.trashFolder = f.id;
					MailProvider.sentFolder = f.changeKey;
					exchangeStore = new MailDatabaseHelper(appContext);
					exchangeStore.resetTable();
					new Pop3MessageDatabase(appContext).deleteAll();
					new MailDatabase(appContext).deleteAll();
				} else {
					pop3Store = new Pop3MessageDatabase(appContext);
					pop3Store.dropAndRecreate();
					new MailDatabase(appContext).deleteAll();
					new MailDatabaseHelper(appContext).deleteAll();
				}

				startMailLoad("SELECT * FROM mail ORDER BY mid DESC", null, false);

				updateMenuVisibility();
			}
			return;
		}
		// The footer is the last row, so position + 1 equals the row count. For example, with 20
		// messages plus the footer, position 20 triggers loading more.
		if (position + 1 == len) {
			// the footer was clicked: load more
			if (actionMode != null) {
				actionMode.finish();
			}
			if (normalList) {
				// A normal list fetches the next page; on tablets this also closes any open body
				// pane.
				startMailLoad("SELECT * FROM mail ORDER BY mid DESC", null, isTablet());
			} else if (account.password.equals("IMAP")) {
				// IMAP and Exchange search lists ask the server for the next page of matches using
				// the saved search type and text.
				startMailLoad("SELECT * FROM mail ORDER BY mid DESC",
						new String[] {getSearchType(), searchText}, false);
			} else if (account.password.equals("MSEXCHANGE")) {
				startMailLoad("SELECT * FROM mail ORDER BY mid DESC",
						new String[] {getSearchType(), searchText}, false);
			} else if (shownCount != totalCount) {
				ArrayList<MailMessage> results = new ArrayList<MailMessage> ();
				shownCount += pageSize;
				if (shownCount > totalCount) {
					shownCount = totalCount;
				}
				for (; i < shownCount; i++) {
					results.add(cachedMails.get(i));
				}
				showMailList(results);
			}
		} else {
			// Rows are re-read from the store (or the POP search cache) in list order so the tap
			// position picks the same message.
			ArrayList<MailMessage> temp = new ArrayList<MailMessage> ();

			if (account.password.equals("IMAP")) {
				MailDatabase tempStore = new MailDatabase(appContext);
				if (normalList) {
					temp = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
				} else {
					temp = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
				}
			} else if (account.password.equals("MSEXCHANGE")) {
				MailDatabaseHelper tempStore = new MailDatabaseHelper(appContext);
				if (normalList) {
					temp = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
				} else {
					temp = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
				}
			} else {
				Pop3MessageDatabase tempStore = new Pop3MessageDatabase(appContext);
				if (normalList) {
					// Using database
					temp = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
				} else {
					// using cache
					temp = cachedMails;
				}
			}
			MailMessage m = null;
			if (account.password.equals("IMAP") || account.password.equals("POP") || account.password.equals("MSEXCHANGE")) {
				m = temp.get(position);
			} else {
				m = (MailMessage) list.getItemAtPosition(position);
			}

			if (m != null) {
				// Tablets load the body into the side fragment, created on first use; phones start
				// MailBodyActivity with request code 1, which returns through handleMailResult.
				if (isTablet()) {
					if (bodyFragment == null) {
						MailBodyFragment frag = new MailBodyFragment();
						FragmentManager fm = getFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.mail_body_fragment_container, frag);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.commit();

						bodyFragment = frag;
					}
					selectedIndex = position;
					if (bodyLoader != null) {
						bodyLoader.cancel();
					}
					// The old loader is cancelled first so its late reply is ignored.
					bodyLoader = new MailBodyLoader(account, m.uid, m.mid, m.changeKey);
					bodyLoader.load();
				} else {
					if (actionMode != null) {
						actionMode.finish();
					}
					launchIntent.setClass(this, MailBodyActivity.class);
					launchIntent.putExtra("UID", m.uid);
					launchIntent.putExtra("ID", m.mid);
					launchIntent.putExtra("CHANGEKEY", m.changeKey);
					selectedIndex = position;
					startActivityForResult(launchIntent, 1);
					// Set after the start call so the coming onUserLeaveHint knows the leave was
					// this launch.
					returningFromDetail = true;
				}
			}
		}
		// Stores the list position so the next redraw keeps the user's place.
		saveScrollPosition(list);
	}

	@Override
	public void onClick(View v) {
		// Performs a full reload from the newest page and leaves search mode; taps are ignored
		// while busy.
		if (v == reloadButton) {
			if (isBusy()) {			// now loading
				return;
			}
			// Reload the current list
			// Delete previous
			if (account.password.equals("IMAP")) {
				if (imapStore != null) {
					imapStore.deleteAll();
				}
			} else if (account.password.equals("MSEXCHANGE")) {
				if (exchangeStore != null) {
					exchangeStore.deleteAll();
				}
			} else {
				if (pop3Store != null) {
					pop3Store.deleteAll();
				}
			}

			normalList = true;
			searchPending = false;
			startMailLoad("SELECT * FROM mail ORDER BY mid DESC", null, false, 0);
			clearScrollPosition();
			searchMode = 0;
			searchText = "";
		}
	}

	/**
	 * Clears the active store and reloads either the folder list or the first page of messages,
	 * dropping any search.
	 */
	public void reloadList() {

		if (isBusy()) {			// now loading
			return;
		}

		// Delete previous
		if (account.password.equals("IMAP")) {
			if (imapStore != null) {
				imapStore.deleteAll();
			}
		} else if (account.password.equals("MSEXCHANGE")) {
			if (exchangeStore != null) {
				exchangeStore.deleteAll();
			}
		} else {
			if (pop3Store != null) {
				pop3Store.deleteAll();
			}
		}

		if (folderListShown) {
			// Reload the current list
			folderListShown = true;
			normalList = true;
			searchPending = false;
			startFolderLoad("SELECT * FROM folder ORDER BY folderno DESC");
			clearScrollPosition();
			searchMode = 0;
			searchText = "";
		} else {
			// Reload the current list
			folderListShown = false;
			normalList = true;
			searchPending = false;
			// The true flag closes the body pane when the load finishes, and the 0 restarts
			// paging.
			startMailLoad("SELECT * FROM mail ORDER BY mid DESC", null, true, 0);
			clearScrollPosition();
			searchMode = 0;
			searchText = "";
		}
	}

	/**
	 * Ignored when the message list is not on screen (null adapter), which happens while the
	 * folder list shows.
	 */
	public void showMailList(ArrayList<MailMessage> list) {
		if (list != null && mailAdapter != null) {
			mailAdapter.setMails(list);
			mailListView.invalidateViews();
			restoreScrollPosition(mailListView);
		}
		runGc();
	}

	public void showFolderList(ArrayList<MailFolder> temp) {
		if (temp != null && folderAdapter != null) {
			folderAdapter.setFolders(temp);
			folderListView.invalidateViews();
			restoreScrollPosition(folderListView);
		}
		runGc();
	}

	/**
	 * Reads the position saved by saveScrollPosition or the zeros written by clearScrollPosition.
	 */
	private void restoreScrollPosition(ListView aListView) {
		Util util = Util.getInstance();
		int count1 = util.loadIntPreference(appContext, "maillistactivity_first_pos", 0);
		int count2 = util.loadIntPreference(appContext, "maillistactivity_top_pos", 0);
		aListView.setSelectionFromTop(count1, count2);
	}

	/**
	 * Shared entry for every message load: a null term array means a plain fetch, otherwise a
	 * search of type then text. The optional trailing count resets loadedCount before the task
	 * starts; without it the task continues from the current loadedCount, which is how the footer
	 * fetches the next page.
	 */
	void startMailLoad(String aFolderFilter,
			String[] aSearchTerms, boolean closeDetailPane, Integer... aCachedCount) {
		String message;
		if (aSearchTerms == null) {
			message = getString(R.string.mail_check);
		} else {
			message = getString(R.string.common_label_searching);
		}
		// The dialog cannot be dismissed by the user; isBusy keys off it while the task runs.
		loadingDialog = new CancelableProgressDialog(this, listCancelListener, false);
		loadingDialog.setCancelable(false);
		mailLoadTask = new MailListLoadTask(appContext, loadingDialog, message, mailListView);
		mailLoadTask.configureRequest(account, pageSize, aFolderFilter);
		mailLoadTask.setFilters(aSearchTerms);
		if (aCachedCount.length > 0) {
			setReadTotal(aCachedCount[0].intValue());
		}
		mailLoadTask.setRefreshAfterLoad(closeDetailPane);
		mailLoadTask.activate(new Void[0]);
	}

	/**
	 * Starts the folder fetch; the query is used afterwards to read back the stored folders.
	 */
	private void startFolderLoad(String aFolderFilter) {
		String message = getString(R.string.mail_folder_check);
		loadingDialog = new CancelableProgressDialog(appContext, listCancelListener, false);
		loadingDialog.setCancelable(false);
		folderTask = new FolderLoadTask(appContext, loadingDialog, message);
		folderTask.configureFolderLoad(account, aFolderFilter);
		folderTask.activate(new Void[0]);
	}

	/**
	 * Maps the search dialog index to the term type sent to the server: 0 "BODY", 1 "FROM", 2 or
	 * anything else "TEXT".
	 */
	final String getSearchType() {
		String ret;
		switch (searchMode) {
		case 0:
			ret = "BODY";
			break;
		case 1:
			ret = "FROM";
			break;
		case 2:
			ret = "TEXT";
			break;
		default:
			ret = "TEXT";
			break;
		}
		return ret;
	}

	/**
	 * Always writes 0 to the read-total preference, whatever the count, and sets loadedCount, the
	 * paging offset every load starts from.
	 */
	public void setReadTotal(int count) {
		Util.getInstance().saveIntPreference(appContext, "maillistactivity_read_total", 0);
		loadedCount = count;
	}

	/**
	 * Inflated once and reused until something sets footerView to null.
	 */
	private View getFooterView() {
		if (footerView == null) {
			footerView = getLayoutInflater().inflate(R.layout.mail_list_footer, null);
		}
		return footerView;
	}

	/**
	 * Zeroes both saved positions so the next redraw starts at the top.
	 */
	final void clearScrollPosition() {
		Util util = Util.getInstance();
		util.saveIntPreference(appContext, "maillistactivity_first_pos", 0);
		util.saveIntPreference(appContext, "maillistactivity_top_pos", 0);
	}

	private void saveScrollPosition(ListView lv) {
		int firstVisiblePosition = lv.getFirstVisiblePosition();
		View refView = lv.getChildAt(0);
		// Offset of the first visible row's top edge, saved with its index so
		// restoreScrollPosition can use setSelectionFromTop.
		int topPos = refView.getTop();

		Util util = Util.getInstance();

		util.saveIntPreference(appContext, "maillistactivity_first_pos", firstVisiblePosition);
		util.saveIntPreference(appContext, "maillistactivity_top_pos", topPos);
	}

	public static void forceGc() {
		runGc();
	}

	public static void runGc() {
		System.gc();
	}

	private static String htmlText(String aText) {
		return aText == null ? null : TextUtils.htmlEncode(aText);
	}

	/**
	 * True while a load or delete progress dialog is on screen; taps and reloads return early in
	 * that state.
	 */
	boolean isBusy() {
		return ((loadingDialog != null && loadingDialog.isShowing()) ||
				(deletingDialog != null && deletingDialog.isShowing()));
	}

	@Override
	public void onOpenAttachment(int position) {
		openAttachment(position);
	}

	/**
	 * Print the mail body and/or its attachments.
	 */
	public void printAttachments() {
		if (bodyFragment != null) {
			attachmentNames = bodyFragment.getAttachmentNames();
			attachmentIds = bodyFragment.getAttachmentTypes();

			// Prepares the off-screen web view inside its parent before printing.
			printWebView = prepareWebView(printWebView, (ViewGroup) findViewById(R.id.print_webview_parent));

			if (attachmentNames.size() <= 0) {
				startPrintFlow();
			} else {
				String[] choice = getResources().getStringArray(R.array.mail_print);
				printChoice = 0;
				MailDismissClickListener l = new MailDismissClickListener(this);
				SortChoiceListener s = new SortChoiceListener(this);
				DismissDialogListener2 d = new DismissDialogListener2(this);
				CancelDialogListener c = new CancelDialogListener(this);
				activeDialog = Util.getInstance().showSingleChoiceDialogWithCancel(appContext, getString(R.string.mail_dlg_title_print),
						choice, 0, l, s, d, c);
			}
		}
	}

	/**
	 * Delete the currently opened mail from both the server and database.
	 */
	public void deleteMail() {
		// The delete-confirmation preference decides whether a confirm dialog is shown before
		// DeleteCurrentTask runs.
		if (AppPreferences.getInstance().isMailDelete(this.getApplicationContext())) {
			Util.showConfirmDialog(appContext, R.string.mail_dlg_title_delete, R.string.mail_del_message,
					new StartTaskListener(this));
		} else {
			deleteCurrentTask = new DeleteCurrentTask();
			deleteCurrentTask.configureClient(account);
			deleteCurrentTask.activate(new Void[0]);
		}
	}

	/**
	 * Save the attachments of the mail into the storage.
	 */
	public void saveAttachments() {
		// The dialog lists each attachment and then a final "save all" entry, so index count (one
		// past the last attachment) means save all. Example: with two attachments, 0 and 1 save
		// one file and 2 saves both. Input is ignored while the bitmap factory is running.
		if (bodyFragment != null) {
			attachmentNames = bodyFragment.getAttachmentNames();
			attachmentIds = bodyFragment.getAttachmentTypes();

			// Ignore UI events while bitmapFactory is running
			if (!BitmapFactoryControl.isRunning()) {
				int count = attachmentNames.size();
				String[] attachments = new String [count + 1];
				for (int i = 0; i != count; i++) {
					attachments[i] = attachmentNames.get(i);
				}
				attachments[count] = getString(R.string.mail_save_all);
				OpenMailListener cl = new OpenMailListener(this);
				SelectionChoiceListener l = new SelectionChoiceListener(this);
				activeDialog = Util.getInstance().showSingleChoiceDialog(appContext, getString(R.string.mail_dlg_title_save),
						attachments, saveIndex, cl, l);
			}
		}
	}

	/**
	 * Copies a file to a path below the storage root (or to an absolute path) and returns where it
	 * was written, or null when the copy failed.
	 */
	private static String copyFile(String aSourcePath, String aTargetPath) {
		File target = new File(StorageFolders.ROOT_PATH + aTargetPath);
		if (!aTargetPath.startsWith(File.separator) || !target.getParentFile().isDirectory()) {
			target = new File(aTargetPath);
		}
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return Util.copyFileChannel(target, new File(aSourcePath)) ? target.getPath() : null;
	}

	/**
	 * Copies attachments from the mail temp folder into the chosen folder: all of them when
	 * saveIndex is at or past the last attachment, otherwise only saveIndex under aFileName. A
	 * leading ROOT_PATH is stripped because copyFile adds it back.
	 */
	void saveAttachmentsTo(String aSavePath, String aFileName) {
		attachmentSaveSucceeded = true;
		int count = attachmentNames.size();
		if (count <= saveIndex) {
			// save all attachments
			for (int i = 0; i != count; i++) {
				String attachment = File.separator + attachmentNames.get(i);
				String tempPath = StorageFolders.getInstance().getMailTempFolder() + attachment;
				String savePath = aSavePath + attachmentNames.get(i);

				if (savePath.indexOf(StorageFolders.ROOT_PATH) == 0) {
					savePath = savePath.substring(StorageFolders.ROOT_PATH.length(), savePath.length());
				}

				// The first failed copy stops the save-all loop and the error dialog is shown.
				savedPath = copyFile(tempPath, savePath);
				if (savedPath == null) {
					attachmentSaveSucceeded = false;
					break;
				}
			}
			if (attachmentSaveSucceeded) {
				String absPath = ScanFileUtils.toMyDocumentsPath(new File(aSavePath).getAbsolutePath());

				String msg = String.format(getString(R.string.msg_all_files_save_complete_destination), absPath);
				// While paused the success text is toasted and also kept for onResume to show as a
				// dialog.
				if (!resumed4) {
					ToastHelper.showToast(this, msg);
					pendingMessage = msg;
					return;
				}
				Util.showMessageDialog(appContext, msg, null);
				return;
			}
			String displayedSavePath = ScanFileUtils.toMyDocumentsPath(aSavePath);
			String message = getString(R.string.msg_failed_file_save, TextUtils.isEmpty(displayedSavePath) ? "" : displayedSavePath);
			new ErrorDialogHelper().showErrorDialog(this, message, null);
			return;
		}
		// save the selected attachment
		String attachment = File.separator + attachmentNames.get(saveIndex);
		String tempPath = StorageFolders.getInstance().getMailTempFolder() + attachment;
		String savePath = aSavePath + aFileName;
		if (savePath.indexOf(StorageFolders.ROOT_PATH) == 0) {
			savePath = savePath.substring(StorageFolders.ROOT_PATH.length(), savePath.length());
		}
		savedPath = copyFile(tempPath, savePath);
		if (savedPath == null) {
			attachmentSaveSucceeded = false;
		}
		if (attachmentSaveSucceeded) {
			String displayPath = ScanFileUtils.toMyDocumentsPath(new File(aSavePath + aFileName).getParentFile().getAbsolutePath());
			String msg = String.format(getString(R.string.msg_file_save_complete_disp_dir), displayPath);
			if (!resumed4) {
				ToastHelper.showToast(this, msg);
				pendingMessage = msg;
			} else {
				Util.showMessageDialog(appContext, msg, null);
			}
		} else {
			String displayedSavePath = ScanFileUtils.toMyDocumentsPath(aSavePath);
			String message = getString(R.string.msg_failed_file_save, TextUtils.isEmpty(displayedSavePath) ? "" : displayedSavePath);
			new ErrorDialogHelper().showErrorDialog(this, message, null);
		}
	}

	/**
	 * Change the read flag of the currently opened mail.
	 * @param set true if read, false if unread.
	 */
	public void setMailRead(boolean set) {
		if (currentMail != null) {
			if (set) {
				currentMail.flag = 1;
			} else {
				currentMail.flag = 0;
			}
			try {
				if (account.password.equals("POP")) {
					new Pop3MessageDatabase(this.getApplicationContext()).updateFlag(currentMail);
					flagStore.setFlagged(currentMail.messageId);
				} else if (account.password.equals("MSEXCHANGE")) {
					new MailDatabaseHelper(this.getApplicationContext()).updateFlag(currentMail);
				} else {
					new MailDatabase(this.getApplicationContext()).updateFlag(currentMail);
				}
			} catch (Exception e) {
				new ErrorDialogHelper().showErrorDialogById(this, R.string.error_dlg_message_206, null);
			}
		}
	}

	/**
	 * Delete all mails that are selected.
	 */
	public void deleteSelectedMails() {
		if (mailAdapter != null) {
			ArrayList<Integer> indices = mailAdapter.getSelectedPositions();
			if (AppPreferences.getInstance().isMailDelete(this.getApplicationContext())) {
				Util.showConfirmDialog(appContext, R.string.mail_dlg_title_delete, R.string.mail_del_message,
						new ShareConfirmListener(this, indices));
			} else {
				deleteSelectedTask = new DeleteSelectedTask();
				deleteSelectedTask.configureSelection(account, indices);
				deleteSelectedTask.activate(new Void[0]);
			}
		}
	}

	public void showErrorAlert(Context context, String message) {
		new ErrorDialogHelper().showErrorDialog(context, message, new DismissDialogListener3(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back are swallowed while the bitmap factory runs, and every key is swallowed
		// while the print progress dialog is up, so printing cannot be interrupted from the
		// keyboard.
		if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && BitmapFactoryControl.isRunning()) {
			return true;
		}
		if (uiHandler3 != null && !uiHandler3.isNotBusy()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends one attachment from the mail temp folder to the print screen; when checkAttachable
	 * rejects it, onBooleanResult(false) runs instead of the launch.
	 */
	final void printAttachment(int position) {
		if (bodyFragment != null) {
			attachmentNames = bodyFragment.getAttachmentNames();
			attachmentIds = bodyFragment.getAttachmentTypes();
			onBooleanResult(true);
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putExtra("ineoPRINT_SendFrom", "Mail");
			intent.setClassName(this, PrintActivity.class.getName());
			ArrayList<Uri> uris = new ArrayList<Uri>();
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			String tempPath = StorageFolders.getInstance().getMailTempFolder() + File.separator + attachmentNames.get(position);
			uris.add(Uri.fromFile(new File(tempPath)));
			ContentResolver contentResolver = getContentResolver();
			ArrayList<AttachmentItem> items = Util.getInstance().getSharedFiles(intent, contentResolver, getApplicationContext());
			if (!checkAttachable(appContext, items, null, appContext.getString(R.string.top_mail))) {
				onBooleanResult(false);
			} else {
				intent.putExtra("screen_id", 71);
				startActivity(intent);
			}
		}
	}

	/**
	 * Opens an attachment from the mail temp folder in a chooser of viewer apps. The format code
	 * comes from the MIME type and name; when it is -1 or 10, the lower-cased extension decides
	 * both the MIME type and the code. Example: "Report.XLSX" becomes the spreadsheet MIME type
	 * with code 8. Codes -1 and 13 show a cannot-display error.
	 */
	final void openAttachment(int position) {
		if (bodyFragment != null) {
			attachmentNames = bodyFragment.getAttachmentNames();
			attachmentIds = bodyFragment.getAttachmentTypes();
			String name = attachmentNames.get(position);
			String mimeType = attachmentIds.get(position);
			String folder = StorageFolders.getInstance().getMailTempFolder() + File.separator;
			savedPath = folder + attachmentNames.get(position);
			if (savedPath != null) {
				// Only the file name is kept, so filePath below is the temp folder plus that name.
				savedPath = new File(savedPath).getName();
			}
			String filePath = folder + savedPath;
			int fileType = Util.getFormatCode(mimeType, savedPath);
			if (fileType == -1 || fileType == 10) {
				// guess the type from the file extension
				String lowerName = name.toLowerCase();
				if (lowerName.endsWith(".docx")) {
					mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
					fileType = 6;
				} else if (lowerName.endsWith(".xlsx")) {
					mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
					fileType = 8;
				} else if (lowerName.endsWith(".pptx")) {
					mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
					fileType = 12;
				} else if (lowerName.endsWith(".doc")) {
					mimeType = "application/msword";
					fileType = 5;
				} else if (lowerName.endsWith(".xls")) {
					mimeType = "application/vnd.ms-excel";
					fileType = 5;
				} else if (lowerName.endsWith(".ppt")) {
					mimeType = "application/vnd.ms-powerpoint";
					fileType = 5;
				} else if (lowerName.endsWith(".pdf")) {
					mimeType = "application/pdf";
					fileType = 9;
				} else if (lowerName.endsWith(".jpg")) {
					mimeType = "image/jpeg";
					fileType = 0;
				} else if (lowerName.endsWith(".bmp")) {
					mimeType = "image/bmp";
					fileType = 3;
				} else if (lowerName.endsWith(".gif")) {
					mimeType = "image/gif";
					fileType = 2;
				} else if (lowerName.endsWith(".png")) {
					mimeType = "image/png";
					fileType = 1;
				} else if (lowerName.endsWith(".tiff")) {
					mimeType = "image/tiff";
					fileType = 4;
				} else if (lowerName.endsWith(".xps")) {
					mimeType = "application/vnd.ms-xpsdocument";
					fileType = 10;
				} else if (lowerName.endsWith(".zip")) {
					mimeType = "application/zip";
					fileType = 14;
				}
			}
			switch (fileType) {
			case -1:
			case 13:
				new ErrorDialogHelper().showErrorDialogById(appContext, R.string.common_err_file_cannot_be_displayed, null);
				break;
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 14: {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
				intent.putExtra("ineoPRINT_SendFrom", "Mail");
				// 65536 is PackageManager.MATCH_DEFAULT_ONLY, limiting the chooser to activities
				// that accept the default category.
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 65536);
				appChooserDialog = new AppChooserDialog(this, list, intent, R.string.top_mail,
						R.string.mail_dialog_error_not_preview, false);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public boolean onAttachmentLongClick(int position) {
		return showAttachmentMenu(position);
	}

	/**
	 * Builds the attachment menu from the fixed string array followed by integration apps, looked
	 * up in the order of BaseMailBodyActivity.codes. Example: 3 fixed entries and 2 mapped apps
	 * give 5 choices. The chosen position travels to ActionChoiceListener.
	 */
	public boolean showAttachmentMenu(int position) {
		IntegrationAppManager manager = IntegrationAppManager.getInstance(getApplicationContext(), false);
		HashMap<Integer, IntegrationAppInfo> map = manager.mapIdsToApps(BaseMailBodyActivity.codes, manager.getMenuApps());
		String[] menuItems = getResources().getStringArray(R.array.mail_attachment);
		String[] choices = new String[menuItems.length + map.size()];
		int length = menuItems.length;
		int i = 0;
		int index = 0;
		while (i < length) {
			choices[index] = menuItems[i];
			i++;
			index++;
		}
		for (int j = 0; j < map.size(); j++) {
			IntegrationAppInfo info = map.get(BaseMailBodyActivity.codes[j]);
			if (info != null) {
				choices[index + j] = IntegrationSelectorDialogFragment.buildTitle(getApplicationContext(), info);
			}
		}
		attachmentChoice = 0;
		ActionChoiceListener menuListener = new ActionChoiceListener(this, position);
		DialogSelectionListener dismissListener = new DialogSelectionListener(this);
		activeDialog = Util.getInstance().showSingleChoiceDialog(appContext, getString(R.string.mail_dlg_title_attachment),
				choices, attachmentChoice, menuListener, dismissListener);
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press toggles the row's check; the action mode starts with the first checked row
		// and finishes when none remain.
		if (mailAdapter != null && mailAdapter.toggleSelection(position)) {
			mailAdapter.notifyDataSetChanged();
			if (!mailAdapter.hasSelection() && actionMode != null) {
				actionMode.finish();
			} else if (actionMode == null) {
				actionMode = startActionMode(actionModeCallback);
			}
		}
		return true;
	}

	/**
	 * IMAP, Exchange and POP each have their own table class; POP is the fallback.
	 */
	private MessageQuery createMailStore(Context mail) {
		MessageQuery ret = null;
		if (account.password.equals("IMAP")) {
			ret = new MailDatabase(mail);
		} else if (account.password.equals("MSEXCHANGE")) {
			ret = new MailDatabaseHelper(mail);
		} else {
			ret = new Pop3MessageDatabase(mail);
		}
		return ret;
	}

	private void showPasswordDialog() {
		// Looked up by tag so a second tap cannot stack a second password dialog.
		if (getSupportFragmentManager().findFragmentByTag(MyDocumentLockPasswordDialogFragment.class.getName()) == null) {
			MyDocumentLockPasswordDialogFragment fragment = MyDocumentLockPasswordDialogFragment.newInstance(6, null, passwordListener);
			fragment.show(getSupportFragmentManager(), fragment.getClass().getName());
		}
	}

	/**
	 * Type 131 is chosen when the name contains ".pdf", -1 otherwise.
	 */
	void showRegisterFileDialog(String aFileName, String aExtension, boolean aFlag) {
		// 131: PDF file, -1: other
		registerFileFragment = RegisterFileDialogFragment.newInstance(
				aFileName != null && aFileName.lastIndexOf(".pdf") >= 0 ? 131 : -1, aFileName, aExtension, aFlag);
		registerFileFragment.show(getSupportFragmentManager(), "scan_register_file_name_dialog_title");
	}

	@Override
	public boolean accept(ResultCode result) {
		if (result != null) {
			switch (result.getResultCode()) {
			case 3001: {
				Logger.logInfo("MailListAndBodyActivity", "> UI_REQUEST_SCAN_EXECUTE_SAVE_FILE");
				RegisterFileEvent fileRequest = (RegisterFileEvent) result;
				fileSaveRequest = fileRequest;
				int type = ScanFileUtils.decodeType(fileRequest.dirData);
				int temLength = attachmentNames.size();
				String exte = fileRequest.extension;
				// A single-file save whose name is empty, or consists only of the extension, is
				// rejected, and the resend listener gets the destination back.
				if ((temLength > saveIndex) && ((exte == null && "".equals(fileRequest.fullName)) || (exte != null && exte.equals(fileRequest.fullName)))) {
					final String pending = fileRequest.dirData;
					new ErrorDialogHelper().showErrorDialogById(this,
							R.string.scan_no_save_file_name_message,
							new ResendClickListener(this, pending));
					return true;
				}
				// Save all: cloud type 2 uploads, local type 1 under document lock asks for the
				// password first and queues the save, otherwise all files are copied to the
				// decoded folder under their own names.
				if (temLength <= saveIndex) {
					if (2 == type) {
						registerFile(fileRequest.dirData, fileRequest.fullName);
						return true;
					}
					if (1 == type && LauncherSettingPrefs.getDocLockVer210(this)) {
						showPasswordDialog();
						pendingRunnables.add(new AttachmentSaveTask(this));
						return true;
					}
					// Element 1 of the length-prefixed split is the folder path.
					String dirPath = AppUtility.splitLengthPrefixed(fileSaveRequest.dirData)[1];
					saveAttachmentsTo(dirPath + File.separator, null);
					return true;
				}
				// The single-file path follows the same three branches but keeps the entered file
				// name.
				if (2 == type) {
					registerFile(fileRequest.dirData, fileRequest.fullName);
					return true;
				}
				if (1 == type && LauncherSettingPrefs.getDocLockVer210(this)) {
					showPasswordDialog();
					pendingRunnables.add(new AttachmentSaveTask(this));
					return true;
				}
				String[] savePath = AppUtility.splitLengthPrefixed(fileRequest.dirData);
				String fileName = fileRequest.fullName;
				saveAttachmentsTo(savePath[1] + File.separator, fileName);
				return true;
			}
			case 3002:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment != null) {
			String name = fragment.getClass().getSimpleName();
			if (RegisterFileDialogFragment.class.getSimpleName().equals(name)) {
				registerFileFragment = (RegisterFileDialogFragment) fragment;
				registerFileFragment.setListener(this);
			}
		}
	}

	/**
	 * Runs the mail package's UploadTask with the encoded destination and file name.
	 */
	private void registerFile(String aSavePath, String aFileName) {
		new eu.sellalin.ineoprint.ui.mail.UploadTask(this).activate(new String[] {aSavePath, aFileName});
	}

	/**
	 * Shows the upload progress, resolves the cloud destination (picker parcel first, else decoded
	 * from aSavePath) and queues one upload per existing temp file: all attachments for save all,
	 * or the selected one under the name aExtension. Files missing from the temp folder are logged
	 * and skipped.
	 */
	final void uploadFiles(String aSavePath, String aExtension) {
		showProgressDialog2(getString(R.string.filer_upload_progress_title), getString(R.string.filer_upload_progress_message));

		// decode data
		UploadParcel parcel = uploadParcel;
		if (parcel == null) {
			parcel = ScanFileUtils.decodeUploadParcel(aSavePath);
		}
		uploadFileName = ScanFileUtils.decodeDisplayPath(aSavePath);

		if (uploadManager == null) {
			uploadManager = new StorageUploader(this, new Handler());
		}

		// add upload task
		ArrayList<UploadTask> tasks = new ArrayList<UploadTask> ();
		String displayPath = StorageFolders.getInstance().getMailTempFolder() + File.separator;
		if (attachmentNames != null) {
			int temLength = attachmentNames.size();
			if (temLength <= saveIndex) {
				for (int i = 0; i < temLength; i++) {
					String attachment = attachmentNames.get(i);
					String tempPath = displayPath + attachment;
					if (tempPath != null) {
						File saveFile = new File(tempPath);
						if (saveFile.exists() && saveFile.isFile()) {
							tasks.add(uploadManager.new UploadTask(parcel, saveFile.getAbsolutePath(), attachment));
						}
						else {
							Logger.logWarning("MailListAndBodyActivity", "File is empty. > " + tempPath);
						}
					}
				}
			} else {
				String tempPath = displayPath + attachmentNames.get(saveIndex);
				if (tempPath != null && aExtension != null) {
					File saveFile = new File(tempPath);
					if (saveFile.exists() && saveFile.isFile()) {
						tasks.add(uploadManager.new UploadTask(parcel, saveFile.getAbsolutePath(), aExtension));
					}
					else {
						Logger.logWarning("MailListAndBodyActivity", "File is empty. > " + tempPath);
					}
				}
			}
		}
		if (tasks.size() > 0) {
			uploadManager.upload(tasks, this);
		}
	}

	/**
	 * Returns true as soon as any result failed with KMAppAuthException on storage type 1;
	 * onUploadComplete then starts sign-in instead of reporting.
	 */
	private boolean allAuthFailed(ArrayList<UploadResult> aResults) {
		if (aResults != null) {
			for (UploadResult result : aResults) {
				if (result.exception != null && result.exception instanceof KMAppAuthException
						&& result.parcel.getAccountInfo().getStorageType() == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts results carrying an exception. Example: three results with one exception give 1.
	 */
	private int countFailedUploads(ArrayList<UploadResult> aResults) {
		int ret = 0;

		if (aResults != null) {
			for (UploadResult result : aResults) {
				if (result.exception != null) {
					ret++;
				}
			}
		}
		return ret;
	}

	/**
	 * Keeps the results and opens SharePoint sign-in for the first result's account with request
	 * code 999; onActivityResult and onResume continue the flow.
	 */
	private void handleUploadRequired(ArrayList<UploadResult> aResults) {
		if (uploadManager == null) {
			uploadManager = new StorageUploader(this, new Handler());
		}
		uploadResults = aResults;
		if (uploadResults != null && uploadResults.size() > 0) {
			UploadParcel parcel = uploadResults.get(0).parcel;
			if (parcel != null) {
				AccountDataInfo info = parcel.getAccountInfo();
				if (info != null) {
					SharePointStorage.startRemoteAuthActivity(this, info.getId(), 999);
				}
			}
		}
	}

	/**
	 * Re-queues only the failed entries, reusing each result's parcel, path and name.
	 */
	private void uploadPendingFiles() {
		if (uploadManager != null) {
			ArrayList<UploadTask> tasks = new ArrayList<UploadTask> ();
			if (tasks != null) {
				for (UploadResult result : uploadResults) {
					if (result.exception != null) {
						tasks.add(uploadManager.new UploadTask(result.parcel, result.path, result.name));
					}
				}
			}

			showProgressDialog2(getString(R.string.filer_upload_progress_title), getString(R.string.filer_upload_progress_message));
			uploadManager.upload(tasks, this);
		}
	}

	/**
	 * Compares failures with the expected file count: all attachments for save all, or 1 for a
	 * single save. No failures shows success (toast and pendingMessage while paused); otherwise
	 * the failure dialog is shown. Example: three files with one failure takes the last branch.
	 * The uploader is dropped afterwards.
	 */
	private void showUploadResult(ArrayList<UploadResult> aResults) {
		int temLength = attachmentNames.size();
		if (temLength > saveIndex) {
			temLength = 1;
		}
		int count = countFailedUploads(aResults);

		if (count <= 0) {
			// success
			dismissProgressDialog2();

			String msg;
			if (attachmentNames.size() <= saveIndex) {
				msg = String.format(getString(R.string.msg_all_files_save_complete_destination), TextUtils.isEmpty(uploadFileName) ? "" : uploadFileName);
			}
			else {
				msg = String.format(getString(R.string.msg_file_save_complete_disp_dir), TextUtils.isEmpty(uploadFileName) ? "" : uploadFileName);
			}
			if (!resumed4) {
				ToastHelper.showToast(this, msg);
				pendingMessage = msg;
			} else {
				Util.showMessageDialog(appContext, msg, null);
			}
		}
		else if (temLength <= count) {
			dismissProgressDialog2();

			String message = getString(R.string.msg_failed_file_save, TextUtils.isEmpty(uploadFileName) ? "" : uploadFileName);
			new ErrorDialogHelper().showErrorDialog(this, message, null);
		}
		else {
			// partial failure
			dismissProgressDialog2();
			String message = getString(R.string.msg_failed_file_save, TextUtils.isEmpty(uploadFileName) ? "" : uploadFileName);
			new ErrorDialogHelper().showErrorDialog(this, message, null);
		}
		uploadManager = null;
	}

	/**
	 * A new progress fragment is shown only when none is resumed or its title or message differs,
	 * so repeated calls with the same text do not stack dialogs.
	 */
	protected void showProgressDialog2(String title, String msg) {
		if (progressFragment == null || !progressFragment.isResumed()
				|| !progressFragment.getTitle().equals(title) || !progressFragment.getMessage().equals(msg)) {
			progressFragment = CmnProgressDialogFragment.newInstance();
			progressFragment.setTitleAndMessage(title, msg);
			progressFragment.show(getSupportFragmentManager(), CmnProgressDialogFragment.class.getName());
		}
	}

	/**
	 * Dismisses through the fragment when resumed and also closes the dialog directly if it is
	 * still showing.
	 */
	protected void dismissProgressDialog2() {
		if (progressFragment != null) {
			if (progressFragment.isResumed()) {
				progressFragment.dismiss();
			}
			Dialog dialog = progressFragment.getDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onUploadComplete(ArrayList<UploadResult> aResults) {
		// Sign-in failures lead to sign-in; every other outcome is reported through
		// showUploadResult.
		if (aResults != null && aResults.size() > 0) {
			if (allAuthFailed(aResults)) {
				dismissProgressDialog2();
				handleUploadRequired(aResults);
			}
			else {
				showUploadResult(aResults);
			}
		}
	}

	@Override
	public void onItemPaused(UploadTask aTask) {
	}

	@Override
	public void onUploadCancelled(StorageUploader aUploader) {
	}

	/**
	 * Prefers the focused view's context and falls back to the application context; an exception
	 * leaves null.
	 */
	private Context focusedContext() {
		Context context = null;
		try {
			View currentFocus = getCurrentFocus();
			if (currentFocus == null) {
				context = getApplication().getApplicationContext();
			} else {
				context = currentFocus.getContext();
			}
		} catch (Exception e) {
		}
		return context;
	}

	/**
	 * Create integration choice dialog.
	 */
	public void showIntentApps() {
		if (bodyFragment != null) {
			attachmentNames = bodyFragment.getAttachmentNames();
			attachmentIds = bodyFragment.getAttachmentTypes();

			printWebView = prepareWebView(printWebView, (ViewGroup) findViewById(R.id.print_webview_parent));

			if (attachmentNames.size() <= 0) {
				showIntegrationPicker();
			} else {
				String[] choice = getResources().getStringArray(R.array.mail_intent_app);
				printChoice = 0;
				ConfirmClickListener p = new ConfirmClickListener(this);
				AccountChoiceListener s = new AccountChoiceListener(this);
				activeDialog = Util.getInstance().showSingleChoiceDialog(appContext, getString(R.string.mail_dlg_title_intent_app),
						choice, 0, p, s);
			}
		}
	}

	/**
	 * Sends one attachment file to the given integration through the selector dialog, which is
	 * shown only when handleAutoSelection returns true.
	 */
	void attachToIntegration(final int anIndex, IntegrationAppInfo aIntegration) {
		if (bodyFragment != null) {
			attachmentNames = bodyFragment.getAttachmentNames();
			attachmentIds = bodyFragment.getAttachmentTypes();
			String attachment = File.separator + attachmentNames.get(anIndex);
			String localPath = StorageFolders.getInstance().getMailTempFolder() + attachment;
			ArrayList<Uri> uris = new ArrayList<Uri> ();
			uris.add(Uri.fromFile(new File(localPath)));
			ArrayList<String> tempPaths = new ArrayList<String> ();
			tempPaths.add(attachment);
			Intent launchIntent = new Intent(Intent.ACTION_VIEW);
			IntegrationSelectorDialogFragment pickerDialog = IntegrationSelectorDialogFragment.newInstance(focusedContext(), aIntegration, launchIntent);
			pickerDialog.setSelectionListener(new IntegrationSendListener(this, tempPaths, uris));
			if (pickerDialog.handleAutoSelection(true)) {
				pickerDialog.show(getSupportFragmentManager(), "register_file_name_dialog_title");
			}
		}
	}

	/**
	 * Opens the integration picker with no preset app; nothing happens while the bitmap factory
	 * runs.
	 */
	final void showIntegrationPicker() {
		if (!BitmapFactoryControl.isRunning()) {
			IntegrationSelectorDialogFragment pickerDialog = IntegrationSelectorDialogFragment.newInstance(this, null,
					new Intent(Intent.ACTION_VIEW));
			pickerDialog.setSelectionListener(new IntegrationOpenListener(this));
			if (pickerDialog.handleAutoSelection(true)) {
				pickerDialog.show(getSupportFragmentManager(), "register_file_name_dialog_title");
			}
		}
	}

	/** Start the print procedure, via NFC when a tag was read. */
	final void startPrintFlow() {
		if (nfcActive) {
			nfcAction = 0;
			showNfcStartDialog(0);
		} else {
			startPrinting();
		}
	}

	/**
	 * PrintTask is created once and reused. Showing the progress posts a delayed message that the
	 * handler turns into the pending print work.
	 */
	private void startPrinting() {
		if (!BitmapFactoryControl.isRunning()) {
			if (printTask == null) {
				printTask = new PrintTask(uiHandler3);
			}
			uiHandler3.showPrintProgress(0);
		}
	}

	@Override
	protected void onTagRead(NfcTagAnalyzeData aData, Tag aTag) {
		onTagStatus(aData);
	}

	@Override
	protected void onTagStatus(NfcTagAnalyzeData aData) {
		// Accepted only when a message is open, the bitmap factory is idle and no NFC dialog
		// shows; it marks NFC active and opens the print options.
		if (allowsErrorDialog() && !isNfcInhibited()) {
			clearNfcInhibitors();
			nfcActive = true;
			nfcData = aData;
			showPrintOptions();
		}
	}

	@Override
	protected void onTagError(NfcTagAnalyzeData aData) {
		if (allowsErrorDialog()) {
			NfcTagLauncher.startScan(this, aData);
		}
	}

	@Override
	protected void onTagAdditional(NfcTagAnalyzeData aData) {
		if (allowsErrorDialog()) {
			NfcTagLauncher.openSelectMfp(this, aData);
		}
	}

	@Override
	protected boolean allowsErrorDialog() {
		// Ignore UI events while bitmapFactory is running
		return !BitmapFactoryControl.isRunning() && bodyFragment != null && currentMail != null
				&& !NfcStartConfDialogFragment.isShowing(getSupportFragmentManager());
	}

	@Override
	public void onModeSelected(int which, int cStatus) {
		switch (which) {
		case 0:
			nfcActive = false;
			break;
		case 1:
		case 2:
			nfcAction = which;
			startPrinting();
			break;
		default:
			nfcActive = false;
			Logger.logError("MailListAndBodyActivity", "result which is other which");
			break;
		}
	}

	/**
	 * Main-thread handler that turns the print request into a background job after the progress
	 * dialog appears.
	 */
	class MailHandler extends Handler {
		final MailListAndBodyActivity activity = MailListAndBodyActivity.this;

		MailHandler(Looper aLooper) {
			super(aLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any message starts MailPendingUpdateTask; the message content is not read.
			new MailPendingUpdateTask(this).activate(new Void[0]);
		}

		void showPrintProgress(int aSecondsCount) {
			showProgressDialog(getString(R.string.common_label_printing), printCancelListener);
			// The 100 ms delay gives the progress dialog time to appear before the print work
			// begins.
			uiHandler3.sendMessageDelayed(uiHandler3.obtainMessage(0), 100L);
		}

		void finishPrint() {
			// Every print path ends here, which also leaves NFC mode.
			dismissProgressDialog();
			if (nfcActive) {
				nfcActive = false;
			}
		}

		boolean isNotBusy() {
			return !isProgressDialogShowing();
		}
	}

	/**
	 * DeleteSelectedTask
	 * Deletes the selected mails from the server and database.
	 */
	public class DeleteSelectedTask extends PSMAsyncTask {

		/**
		 * Per-run counters: deletedCount counts messages removed on the server, offset_id counts
		 * processed positions for the final reindex, and skipCount lets onCancelled skip the rows
		 * onPostExecute already removed locally.
		 */
		String statusText;
		private MailProvider mailClient = null;
		ArrayList<Integer> selectedPositions = null;
		MailMessage mm = null;
		int deletedCount = 0;
		int skipCount = 0;
		boolean connectFailed = false;
		int offset_id = 0;

		@Override
		protected Object doInBackground(Object[] voids) {
			return deleteSelectedInBackground((Void[]) voids);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDeleteSelectedFinished((Boolean) result);
		}

		/**
		 * Configure the task with the parameters.
		 * @param account    The account
		 * @param positions  The positions of the selected mails.
		 */
		public void configureSelection(PsMailAccount account, ArrayList<Integer> positions) {
			// The protocol name picks the server client; anything other than IMAP or Exchange uses
			// the POP client.
			if (account.password.equals("IMAP")) {
				mailClient = new ImapMailService(account);
			} else if (account.password.equals("MSEXCHANGE")) {
				mailClient = new ExchangeMail(account);
			} else {
				mailClient = new Pop3MailAccess(account);
			}
			selectedPositions = positions;
		}

		@Override
		protected void onPreExecute() {
			// All counters are reset so a reused task starts clean.
			showProgressDialog(getString(R.string.mail_dialog_progress_delete), batchDeleteCancelListener);
			statusText = "";
			deletedCount = 0;
			skipCount = 0;
			connectFailed = false;
			offset_id = 0;
		}

		/**
		 * Logs in and deletes each selected position in order, reading rows from the store or the
		 * POP search cache. IMAP and Exchange stop at the first failed delete. POP with server
		 * delete counts each message even when the server call fails, and POP without it counts
		 * the message as deleted locally only. A cancel or connection error returns true only if
		 * something was already deleted; the client is always logged out.
		 */
		protected Boolean deleteSelectedInBackground(Void... params) {
			boolean ret = true;
			publishProgress(0);
			try {
				if (mailClient.login()) {
					ArrayList<MailMessage> list;
					if (account.password.equals("IMAP")) {
						MailDatabase tempStore = new MailDatabase(appContext);
						if (normalList) {
							list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
						} else {
							list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
						}
					} else if (account.password.equals("MSEXCHANGE")) {
						MailDatabaseHelper tempStore = new MailDatabaseHelper(getApplicationContext());
						if (normalList) {
							list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
						} else {
							list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
						}
					} else {
						if (normalList) {
							// Using database
							list = new Pop3MessageDatabase(appContext).query("SELECT * FROM mail ORDER BY mid DESC");
						} else {
							// using cache
							list = cachedMails;
						}
					}

					// Stays false when nothing is selected, so an empty selection reports no
					// success.
					ret = false;
					for (Integer p : selectedPositions) {
						if (isCancelled()) {
							if (deletedCount > 0) {
								ret = true;
							} else {
								ret = false;
							}
							break;
						}
						if (!account.password.equals("IMAP") && !account.password.equals("POP") && !account.password.equals("MSEXCHANGE")) {
							mm = (MailMessage) mailListView.getItemAtPosition(p);
						} else {
							mm = list.get(p);
						}
						if (account.password.equals("IMAP")) {
							ret = mailClient.deleteMessage(mm.uid);
							if (ret) {
								loadedCount--;
								deletedCount++;
								offset_id++;
								continue;
							}
							break;
						}
						if (account.password.equals("MSEXCHANGE")) {
							ret = mailClient.deleteMessage(mm.uid);
							if (ret) {
								loadedCount--;
								deletedCount++;
								offset_id++;
								continue;
							}
							break;
						}
						// For POP, whether deletes reach the server depends on the account
						// setting; only a successful server delete removes the message id from
						// flagStore.
						if (AccountDatabase.getInstance(getApplicationContext()).isDeleteOnServer(detailId)) {
							ret = mailClient.deleteMessage(String.valueOf(mm.mid));
							loadedCount--;
							deletedCount++;
							offset_id++;
							if (ret) {
								flagStore.deleteByMessageId(mm.messageId);
							}
							continue;
						}
						deletedCount++;
						offset_id++;
						ret = true;
					}
				} else {
					ret = false;
				}
			} catch (PageMobileException pme) {
				connectFailed = true;
				if (deletedCount > 0) {
					ret = true;
				} else {
					ret = false;
				}
			} finally {
				if (mailClient != null) {
					try {
						mailClient.logout();
					} catch (PageMobileException pme) {
						pme.printStackTrace();
					}
				}
			}
			return ret;
		}

		/**
		 * Removes up to deletedCount selected rows from the local store, then reindexes the list.
		 * For POP, messages whose mid is greater than the deleted one in cachedMails move down by
		 * 1. Example: deleting mid 5 turns mids 6 and 7 into 5 and 6.
		 */
		protected void onDeleteSelectedFinished(Boolean success) {
			super.onPostExecute(success);
			dismissProgressDialog();
			if (success && !isDestroy()) {
				ArrayList<MailMessage> list;
				if (account.password.equals("IMAP")) {
					MailDatabase tempStore = new MailDatabase(appContext);
					if (normalList) {
						list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
					} else {
						list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
					}
				} else if (account.password.equals("MSEXCHANGE")) {
					MailDatabaseHelper tempStore = new MailDatabaseHelper(getApplicationContext());
					if (normalList) {
						list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
					} else {
						list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
					}
				} else {
					if (normalList) {
						list = new Pop3MessageDatabase(appContext).query("SELECT * FROM mail ORDER BY mid DESC");
					} else {
						list = cachedMails;
					}
				}

				for (Integer p : selectedPositions) {
					if (deletedCount <= 0) {
						break;
					}
					if (!account.password.equals("IMAP") && !account.password.equals("POP") && !account.password.equals("MSEXCHANGE")) {
						mm = (MailMessage) mailListView.getItemAtPosition(p);
					} else {
						mm = list.get(p);
					}
					if (account.password.equals("IMAP")) {
						new MailDatabase(getApplicationContext()).deleteMail(mm.uid);
					} else if (account.password.equals("MSEXCHANGE")) {
						new MailDatabaseHelper(getApplicationContext()).deleteMessage(mm.uid);
					} else {
						Pop3MessageDatabase store = new Pop3MessageDatabase(getApplicationContext());
						store.deleteByUid(String.valueOf(mm.mid));
						AccountDatabase accountDb = AccountDatabase.getInstance(getApplicationContext());
						if (accountDb.isDeleteOnServer(detailId)) {
							store.deleteAfterMid(mm.mid);
						} else if (accountDb.isGmailAccount(detailId)) {
							store.deleteAfterMid(mm.mid);
						}
						for (int i = 0; i < cachedMails.size(); i++) {
							if (cachedMails.get(i).mid > mm.mid) {
								cachedMails.get(i).mid--;
							}
						}
					}
					deletedCount--;
					// Counts rows already removed so onCancelled does not remove them again.
					skipCount++;
				}
				// offset_id tells refreshAfterDelete how many leading positions were processed.
				refreshAfterDelete(selectedPositions, offset_id);
			}
			if (connectFailed && !isDestroy()) {
				new ErrorDialogHelper().showErrorDialogById(appContext, R.string.common_err_mail_connect_fail_desc, null);
			}
		}

		@Override
		protected void onCancelled() {
			// On cancel, the rows deleted on the server but not yet removed locally are cleaned up
			// the same way, skipping those onPostExecute handled.
			super.onCancelled();
			if (isDestroy()) {
				// already finished, nothing to do
				return;
			}
			ArrayList<MailMessage> list;
			if (account.password.equals("IMAP")) {
				MailDatabase tempStore = new MailDatabase(appContext);
				if (normalList) {
					list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
				} else {
					list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
				}
			} else if (account.password.equals("MSEXCHANGE")) {
				MailDatabaseHelper tempStore = new MailDatabaseHelper(getApplicationContext());
				if (normalList) {
					list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
				} else {
					list = tempStore.query("SELECT * FROM mail ORDER BY mid DESC");
				}
			} else {
				if (normalList) {
					list = new Pop3MessageDatabase(appContext).query("SELECT * FROM mail ORDER BY mid DESC");
				} else {
					list = cachedMails;
				}
			}

			for (Integer p : selectedPositions) {
				// skip the mails already removed in onPostExecute
				if (skipCount > 0) {
					skipCount--;
					continue;
				}
				if (deletedCount <= 0) {
					break;
				}
				if (!account.password.equals("IMAP") && !account.password.equals("POP") && !account.password.equals("MSEXCHANGE")) {
					mm = (MailMessage) mailListView.getItemAtPosition(p);
				} else {
					mm = list.get(p);
				}
				if (account.password.equals("IMAP")) {
					new MailDatabase(getApplicationContext()).deleteMail(mm.uid);
				} else if (account.password.equals("MSEXCHANGE")) {
					new MailDatabaseHelper(getApplicationContext()).deleteMessage(mm.uid);
				} else {
					Pop3MessageDatabase store = new Pop3MessageDatabase(getApplicationContext());
					store.deleteByUid(String.valueOf(mm.mid));
					AccountDatabase accountDb = AccountDatabase.getInstance(getApplicationContext());
					if (accountDb.isDeleteOnServer(detailId)) {
						store.deleteAfterMid(mm.mid);
					} else if (accountDb.isGmailAccount(detailId)) {
						store.deleteAfterMid(mm.mid);
					}
					for (int i = 0; i < cachedMails.size(); i++) {
						if (cachedMails.get(i).mid > mm.mid) {
							cachedMails.get(i).mid--;
						}
					}
				}
				deletedCount--;
			}
			refreshAfterDelete(selectedPositions, offset_id);
			if (connectFailed) {
				new ErrorDialogHelper().showErrorDialogById(appContext, R.string.common_err_mail_connect_fail_desc, null);
			}
		}
	}

	/**
	 * DeleteCurrentTask
	 * Deletes the opened mail from the server and database.
	 */
	public class DeleteCurrentTask extends PSMAsyncTask {

		String statusText;
		private MailProvider mailClient = null;
		boolean connectFailed = false;

		@Override
		protected Object doInBackground(Object[] voids) {
			return deleteCurrentInBackground((Void[]) voids);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDeleteCurrentFinished((Boolean) result);
		}

		/**
		 * Configure the task with the parameters.
		 * @param account    The account to delete from.
		 */
		public void configureClient(PsMailAccount account) {
			// Picks the client for the open message's protocol, as in DeleteSelectedTask.
			if (account.password.equals("IMAP")) {
				mailClient = new ImapMailService(account);
			} else if (account.password.equals("MSEXCHANGE")) {
				mailClient = new ExchangeMail(account);
			} else {
				mailClient = new Pop3MailAccess(account);
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.mail_dialog_progress_delete), deleteCancelListener);
			statusText = "";
			connectFailed = false;
		}

		/**
		 * Deletes currentMail on the server; POP without server delete treats the local removal as
		 * success. The outcome is also copied to the activity's deleteSucceeded for onCancelled,
		 * and a connection error is only flagged.
		 */
		protected Boolean deleteCurrentInBackground(Void... params) {
			boolean ret = false;			// true = deleted
			publishProgress(0);
			try {
				if (mailClient.login()) {
					if (!isCancelled()) {
						if (account.password.equals("IMAP")) {
							ret = mailClient.deleteMessage(currentMail.uid);
						} else if (account.password.equals("MSEXCHANGE")) {
							ret = mailClient.deleteMessage(currentMail.uid);
						} else if (AccountDatabase.getInstance(getApplicationContext()).isDeleteOnServer(detailId)) {
							ret = mailClient.deleteMessage(String.valueOf(currentMail.mid));
							if (ret) {
								flagStore.deleteByMessageId(currentMail.messageId);
							}
						} else {
							ret = true;
						}
					}
					deleteSucceeded = ret;
				}
			} catch (PageMobileException pme) {
				connectFailed = true;
			} finally {
				if (mailClient != null) {
					try {
						mailClient.logout();
					} catch (PageMobileException pme) {
						pme.printStackTrace();
					}
				}
			}
			return ret;
		}

		/**
		 * On success the message is removed from its store (POP also drops later rows when server
		 * delete or the Gmail setting applies). The list refresh reuses the detail-result path
		 * with code 10, and then the body pane closes.
		 */
		protected void onDeleteCurrentFinished(Boolean success) {
			super.onPostExecute(success);
			dismissProgressDialog();
			if (success && !isDestroy()) {
				if (account.password.equals("IMAP")) {
					new MailDatabase(getApplicationContext()).deleteMail(currentMail.uid);
				} else if (account.password.equals("MSEXCHANGE")) {
					new MailDatabaseHelper(getApplicationContext()).deleteMessage(currentMail.uid);
				} else {
					Pop3MessageDatabase store = new Pop3MessageDatabase(getApplicationContext());
					store.deleteByUid(String.valueOf(currentMail.mid));
					AccountDatabase accountDb = AccountDatabase.getInstance(getApplicationContext());
					if (accountDb.isDeleteOnServer(detailId)) {
						store.deleteAfterMid(currentMail.mid);
					} else if (accountDb.isGmailAccount(detailId)) {
						store.deleteAfterMid(currentMail.mid);
					}
				}
				deleteSucceeded = true;
				// Result 10 makes handleMailResult drop the row at selectedIndex and shift the
				// checked rows.
				handleMailResult(1, 10);
				bodyShown = false;
				hasAttachments = false;
				if (bodyFragment != null) {
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(bodyFragment);
					ft.commit();
					bodyFragment = null;
					currentMail = null;
				}
				updateMenuVisibility();
			}
			if (connectFailed && !isDestroy()) {
				new ErrorDialogHelper().showErrorDialogById(appContext, R.string.common_err_mail_connect_fail_desc, null);
			}
		}

		@Override
		protected void onCancelled() {
			// If the delete finished before the cancel, the same cleanup still runs so the list
			// stays in step with the server.
			super.onCancelled();
			if (isDestroy()) {
				// already finished, nothing to do
				return;
			}
			if (deleteSucceeded) {
				if (account.password.equals("IMAP")) {
					new MailDatabase(getApplicationContext()).deleteMail(currentMail.uid);
				} else if (account.password.equals("MSEXCHANGE")) {
					new MailDatabaseHelper(getApplicationContext()).deleteMessage(currentMail.uid);
				} else {
					Pop3MessageDatabase store = new Pop3MessageDatabase(getApplicationContext());
					store.deleteByUid(String.valueOf(currentMail.mid));
					store.deleteAfterMid(currentMail.mid);
				}
				handleMailResult(1, 10);
				bodyShown = false;
				hasAttachments = false;
				if (bodyFragment != null) {
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(bodyFragment);
					ft.commit();
					bodyFragment = null;
					currentMail = null;
				}
				updateMenuVisibility();
			}
			if (connectFailed) {
				new ErrorDialogHelper().showErrorDialogById(appContext, R.string.common_err_mail_connect_fail_desc, null);
			}
		}
	}

	/**
	 * Prints the open message from the tablet pane: attachment files go straight to PrintActivity
	 * or the NFC tag, and the body is rendered by the off-screen web view, turned into a PDF and
	 * sent with the same intent. All steps share attachmentUris and sendIntent.
	 */
	public class PrintTask implements BitmapFactoryResultListener {
		final MailListAndBodyActivity activity = MailListAndBodyActivity.this;
		private ArrayList<Uri> attachmentUris = new ArrayList<Uri> ();
		private Intent sendIntent = null;
		MailHandler handler = null;
		boolean printDone = false;

		PrintTask(MailHandler aHandler) {
			this.handler = aHandler;
		}

		void printAndSend(ArrayList<Object> errorDialogs) {
			// The inhibitor holds off other events while the send is set up; every return path
			// removes it again.
			PSMFragmentActivity.addInhibitor(this);
			onBooleanResult(true);
			attachmentUris.clear();
			sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.putExtra("ineoPRINT_SendFrom", "Mail");
			sendIntent.setClassName(MailListAndBodyActivity.this, PrintActivity.class.getName());
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);
			printDone = false;
			// Choices 1 and 2 add every attachment first; any rejected file cancels the whole
			// print.
			if ((printChoice == 1 || printChoice == 2) && addUris(attachmentUris, errorDialogs) != 0) {
				onBooleanResult(false);
				handler.finishPrint();
				PSMFragmentActivity.removeInhibitor(this);
				return;
			}
			// Choices 0 and 2 render the body; sending then happens in renderPdf, which appends
			// the PDF to the same URI list.
			if (printChoice == 0 || printChoice == 2) {
				showPreview();
			}
			sendIntent.putExtra("screen_id", 71);

			// Only attachments-only printing sends now, either through the NFC tag or by starting
			// the print screen.
			if (printChoice == 1) {
				if (nfcActive) {
					setEasyConnectMode(nfcAction);
					NfcTagLauncher.printUris(MailListAndBodyActivity.this, nfcData, attachmentUris, 2);
					nfcActive = false;
					handler.finishPrint();
					PSMFragmentActivity.removeInhibitor(this);
					return;
				}
				startActivity(sendIntent);
				handler.finishPrint();
			}
			PSMFragmentActivity.removeInhibitor(this);
		}

		/**
		 * Adds each attachment URI and re-checks the whole intent after every addition; returns 1
		 * at the first file that cannot be attached, else 0.
		 */
		private int addUris(ArrayList<Uri> uris, ArrayList<Object> errorDialogs) {
			int count = attachmentNames.size();
			for (int i = 0; i != count; i++) {
				String attachment = attachmentNames.get(i);
				String tempPath = StorageFolders.getInstance().getMailTempFolder() + File.separator + attachment;
				uris.add(Uri.fromFile(new File(tempPath)));
				ContentResolver contentResolver = getContentResolver();
				ArrayList<AttachmentItem> items = Util.getInstance().getSharedFiles(sendIntent, contentResolver, getApplicationContext());
				if (!checkAttachableToList(appContext, items, null, appContext.getString(R.string.top_mail), errorDialogs)) {
					return 1;
				}
			}
			return 0;
		}

		/**
		 * Renders a From/Subject/Date header (HTML-escaped) above the first body part. Plain text
		 * is escaped and its line breaks turned into <br>, while HTML content is used as is. The
		 * body fragment's temp folder is the base URL, so relative references in the body resolve
		 * there; without it "about:blank" is used.
		 */
		private void showPreview() {
			if (bodyFragment != null && printWebView != null) {
				printWebView.setWebViewClient(new MailPreviewWebViewClient(this));
				clearWebViewLegacy(printWebView);

				MailMessage.MailPart part = currentMail.bodyParts.get(0);

				String subject = htmlText(currentMail.subject);
				String from = htmlText(currentMail.from);
				String dateStr = htmlText(currentMail.date);

				String text = part.content;
				if (part.contentType.equals("text/plain")) {
					text = TextUtils.htmlEncode(text).replaceAll("\\r\\n", "<br>").replaceAll("\\n", "<br>");
				}
				StringBuffer html = new StringBuffer();
				html.append("<table class=\"t1\" bgcolor=\"#ffffff\" width=\"100%\"><tr><td>")
				.append("From:" + from + "<br>")
				.append("Subject:" + subject + "<br>")
				.append("Date:" + dateStr + "<br><br>")
				.append("</td></tr></table>")
				.append(text);

				String htData = wrapWithPrintStyle(html.toString());

				String location = null;
				if (bodyFragment != null) {
					location = bodyFragment.tempDirPath;
				}
				String baseUrl = null;
				if (location == null) {
					baseUrl = "about:blank";
				} else {
					StringBuffer pathBuf = new StringBuffer("file://");
					pathBuf.append(location);
					baseUrl = pathBuf.toString();
				}

				printWebView.loadDataWithBaseURL(baseUrl, htData, "text/html", "utf-8", null);
			}
		}

		/**
		 * Splits the rendered picture into page files and converts them to a PDF in internal
		 * storage. Any failure, including OutOfMemoryError, adds a print-failed error to
		 * errorDialogs and returns false. On success the PDF is appended to the URIs and sent
		 * through the NFC tag or PrintActivity, and the page files are deleted.
		 */
		boolean renderPdf(Picture aPicture, String aFileName, BitmapFactoryResultListener aListener, ArrayList<Object> errorDialogs) {
			String fileName = Util.getInternalDirPath(appContext) + aFileName + ".pdf";
			String[] generatedFiles;
			try {
				Util.deleteFiles(new String[] {fileName});
				generatedFiles = Util.splitPicturePages(fileName, aPicture);
			} catch (OutOfMemoryError e) {
				errorDialogs.add(new ErrorDialogInfo(appContext, R.string.common_err_print_failed, null));
				return false;
			} catch (Exception e) {
				errorDialogs.add(new ErrorDialogInfo(appContext, R.string.common_err_print_failed, null));
				return false;
			}
			if (generatedFiles == null) {
				// Unable to create PDF
				errorDialogs.add(new ErrorDialogInfo(appContext, R.string.common_err_print_failed, null));
				return false;
			}
			PngToPdfConverter converter = new PngToPdfConverter(null, null, null);
			// probeFile returns 0 on success; any other value deletes the page files and reports a
			// print failure.
			int result = converter.probeFile(fileName, generatedFiles, AppPreferences.getInstance().getOtherDefPaper(appContext));
			if (result != 0) {
				// failed
				handler.finishPrint();
				Util.deleteFiles(generatedFiles);
				errorDialogs.add(new ErrorDialogInfo(appContext, R.string.common_err_print_failed, null));
				return false;
			}
			Uri uri = Util.toFileUri(fileName);
			attachmentUris.add(uri);
			if (nfcActive) {
				setEasyConnectMode(nfcAction);
				NfcTagLauncher.printUris(MailListAndBodyActivity.this, nfcData, attachmentUris, 2);
				nfcActive = false;
				printDone = true;
				handler.finishPrint();
				Util.deleteFiles(generatedFiles);
				return true;
			}
			else {
				startActivity(sendIntent);

				printDone = true;
				handler.finishPrint();
				Util.deleteFiles(generatedFiles);
				return true;
			}
		}

		@Override
		public void onFinished() {
			handler.finishPrint();
			new ErrorDialogHelper().showErrorDialogById(appContext, R.string.common_err_print_failed, null);
			onBooleanResult(false);
		}

		@Override
		public boolean onDecoded(int result, String aUri) {
			if (result == 0) {
				Uri uri = Util.toFileUri(aUri);
				attachmentUris.add(uri);
				if (nfcActive) {
					setEasyConnectMode(nfcAction);
					NfcTagLauncher.printUris(MailListAndBodyActivity.this, nfcData, attachmentUris, 2);
					nfcActive = false;
					return false;
				}
				startActivity(sendIntent);
			} else {
				new ErrorDialogHelper().showErrorDialogById(appContext, R.string.common_err_print_failed, null);
				onBooleanResult(false);
			}
			handler.finishPrint();
			return false;
		}
	}

	/**
	 * Same flow as PrintTask, but the files go to the chosen integration app through
	 * startActivityForResult with request 100 under the "content" extra, after the app validates
	 * the file paths.
	 */
	public class IntegrationPrintTask implements BitmapFactoryResultListener {
		final MailListAndBodyActivity activity = MailListAndBodyActivity.this;
		private ArrayList<Uri> attachmentUris = new ArrayList<Uri> ();
		private Intent sendIntent = null;
		MailHandler handler = null;
		boolean printDone = false;
		private Intent resultIntent = null;
		protected IntegrationAppInfo integration = null;

		IntegrationPrintTask(MailHandler aHandler, Intent aResultIntent, IntegrationAppInfo aIntegration) {
			this.handler = aHandler;
			resultIntent = aResultIntent;
			integration = aIntegration;
		}

		/**
		 * Choice 1 validates the attachment paths with the integration and launches it at once;
		 * choices 0 and 2 wait for renderPdf.
		 */
		void printAndSend(ArrayList<Object> errorDialogs) {
			PSMFragmentActivity.addInhibitor(this);
			onBooleanResult(true);
			attachmentUris.clear();
			sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			printDone = false;
			if ((printChoice == 1 || printChoice == 2) && addUris(attachmentUris) != 0) {
				onBooleanResult(false);
				handler.finishPrint();
				PSMFragmentActivity.removeInhibitor(this);
				return;
			}
			if (printChoice == 0 || printChoice == 2) {
				showPreview();
			}

			if (printChoice == 1) {
				ArrayList<String> tempPaths = new ArrayList<String> ();
				for (Uri uri : attachmentUris) {
					tempPaths.add(Util.getPathFromUri(focusedContext(), uri));
				}
				if (!integration.validateFilePaths(tempPaths)) {
					String message = IntegrationSelectorDialogFragment.buildErrorMessage(appContext, false, integration);
					errorDialogs.add(new ErrorDialogInfo(MailListAndBodyActivity.this, message, null));
					onBooleanResult(false);
					handler.finishPrint();
					PSMFragmentActivity.removeInhibitor(this);
					return;
				}
				resultIntent.putParcelableArrayListExtra("content", attachmentUris);
				startActivityForResult(resultIntent, 100);
				handler.finishPrint();
			}
			PSMFragmentActivity.removeInhibitor(this);
		}

		/**
		 * Unlike PrintTask it does no attachability check and always returns 0.
		 */
		private int addUris(ArrayList<Uri> uris) {
			int count = attachmentNames.size();
			for (int i = 0; i != count; i++) {
				String attachment = File.separator + attachmentNames.get(i);
				String tempPath = StorageFolders.getInstance().getMailTempFolder() + attachment;
				uris.add(Uri.fromFile(new File(tempPath)));
			}
			return 0;
		}

		private void showPreview() {
			if (bodyFragment != null && printWebView != null) {
				String titleName = currentMail.subject;
				printWebView.setWebViewClient(new MailBodyWebViewClient(this, titleName));

				clearWebViewLegacy(printWebView);

				MailMessage.MailPart part = currentMail.bodyParts.get(0);

				String subject = htmlText(currentMail.subject);
				String from = htmlText(currentMail.from);
				String dateStr = htmlText(currentMail.date);

				String text = part.content;
				if (part.contentType.equals("text/plain")) {
					text = TextUtils.htmlEncode(text).replaceAll("\\r\\n", "<br>").replaceAll("\\n", "<br>");
				}
				StringBuffer html = new StringBuffer();
				html.append("<table class=\"t1\" bgcolor=\"#ffffff\" width=\"100%\"><tr><td>")
				.append("From:" + from + "<br>")
				.append("Subject:" + subject + "<br>")
				.append("Date:" + dateStr + "<br><br>")
				.append("</td></tr></table>")
				.append(text);

				String htData = wrapWithPrintStyle(html.toString());

				String location = null;
				if (bodyFragment != null) {
					location = bodyFragment.tempDirPath;
				}
				String baseUrl = null;
				if (location == null) {
					baseUrl = "about:blank";
				} else {
					StringBuffer pathBuf = new StringBuffer("file://");
					pathBuf.append(location);
					baseUrl = pathBuf.toString();
				}

				printWebView.loadDataWithBaseURL(baseUrl, htData, "text/html", "utf-8", null);
			}
		}

		boolean renderPdf(Picture aPicture, BitmapFactoryResultListener aListener, String aFileName, ArrayList<Object> errorDialogs) {
			// The PDF goes to a timestamped mail folder with a name built from aFileName, rather
			// than to internal storage.
			String fileName = StorageFolders.getInstance().getTimestampedMailFolder() + File.separator + buildMailFileName(aFileName) + ".pdf";
			String[] generatedFiles;
			try {
				Util.deleteFiles(new String[] {fileName});
				generatedFiles = Util.splitPicturePages(fileName, aPicture);
			} catch (OutOfMemoryError e) {
				errorDialogs.add(new ErrorDialogInfo(MailListAndBodyActivity.this, R.string.common_err_print_failed, null));
				return false;
			} catch (Exception e) {
				errorDialogs.add(new ErrorDialogInfo(MailListAndBodyActivity.this, R.string.common_err_print_failed, null));
				return false;
			}
			if (generatedFiles == null) {
				// Unable to create PDF
				errorDialogs.add(new ErrorDialogInfo(appContext, R.string.common_err_print_failed, null));
				return false;
			}
			PngToPdfConverter converter = new PngToPdfConverter(null, null, null);
			int result = converter.probeFile(fileName, generatedFiles, AppPreferences.getInstance().getOtherDefPaper(appContext));
			if (result != 0) {
				// failed
				handler.finishPrint();
				Util.deleteFiles(generatedFiles);
				errorDialogs.add(new ErrorDialogInfo(MailListAndBodyActivity.this, R.string.common_err_print_failed, null));
				return false;
			}
			handler.finishPrint();
			Uri uri = Util.toFileUri(fileName);
			attachmentUris.add(uri);
			ArrayList<String> tempPaths = new ArrayList<String> ();
			for (Uri aUri : attachmentUris) {
				tempPaths.add(Util.getPathFromUri(focusedContext(), aUri));
			}
			// Paths the integration rejects turn into its error message, and nothing is sent.
			if (!integration.validateFilePaths(tempPaths)) {
				String message = IntegrationSelectorDialogFragment.buildErrorMessage(appContext, false, integration);
				errorDialogs.add(new ErrorDialogInfo(MailListAndBodyActivity.this, message, null));
				onBooleanResult(false);
				return false;
			}
			resultIntent.putParcelableArrayListExtra("content", attachmentUris);
			startActivityForResult(resultIntent, 100);
			printDone = true;
			Util.deleteFiles(generatedFiles);
			return true;
		}

		@Override
		public void onFinished() {
			handler.finishPrint();
			new ErrorDialogHelper().showErrorDialogById(appContext, R.string.common_err_print_failed, null);
		}

		@Override
		public boolean onDecoded(int result, String aUri) {
			handler.finishPrint();
			if (result == 0) {
				Uri uri = Util.toFileUri(aUri);
				attachmentUris.add(uri);
				ArrayList<String> tempPaths = new ArrayList<String> ();
				for (Uri aUri1 : attachmentUris) {
					tempPaths.add(Util.getPathFromUri(focusedContext(), aUri1));
				}
				if (!integration.validateFilePaths(tempPaths)) {
					String message = IntegrationSelectorDialogFragment.buildErrorMessage(appContext, false, integration);
					new ErrorDialogHelper().showErrorDialog(MailListAndBodyActivity.this, message, null);
				} else {
					resultIntent.putParcelableArrayListExtra("content", attachmentUris);
					startActivityForResult(resultIntent, 100);
				}
			} else {
				new ErrorDialogHelper().showErrorDialogById(appContext, R.string.common_err_print_failed, null);
			}
			return false;
		}
	}

	/**
	 * One body request: shows the wait dialog, asks MailFactoryClient for the message and, unless
	 * cancelled, puts the result into the tablet pane. res 1 to 4 map to login, connection, size
	 * and address-login errors.
	 */
	public class MailBodyLoader implements MailFactoryListener {

		PsMailAccount account = null;
		String mailId = null;
		int position = 0;
		String folderName = null;
		private boolean cancelled = false;

		public MailBodyLoader(PsMailAccount account, String id, int position, String aFolderName) {
			this.account = account;
			mailId = id;
			this.position = position;
			folderName = aFolderName;
			cancelled = false;
		}

		void cancel() {
			cancelled = true;
		}

		void load() {
			showProgressDialog(getString(R.string.mail_body_wait), bodyCancelListener);
			// The account and id are cleared right after the request, so a loader serves one fetch
			// only.
			MailFactoryClient.getInstance().fetchMails(account, mailId, position, folderName, MailProvider.inboxFolder, this);

			account = null;
			mailId = null;
		}

		@Override
		public void onReset() {
			dismissProgressDialog();
		}

		@Override
		public boolean onResult(int res, MailMessage output) {
			// A cancelled loader drops its result entirely, including the progress dismissal.
			if (!cancelled) {
				dismissProgressDialog();
				switch (res) {
				case 0:
					// mail body loaded
					if (isTablet() && bodyFragment != null) {
						bodyFragment.showMail(output);
						currentMail = output;
						bodyShown = true;
						hasAttachments = false;
						if (output.attachments.size() > 0) {
							hasAttachments = true;
						}
						updateMenuVisibility();
						setMailRead(true);
						if (mailAdapter != null) {
							mailAdapter.setPendingSelection(mailAdapter.getSelectedPositions());
						}
						// Redraws the list so the row shows as read; the checked rows and the
						// highlighted selectedIndex are carried across the redraw.
						handleMailResult(1, 0);
						if (mailAdapter != null) {
							mailAdapter.setSelectedPosition(selectedIndex);
						}
						mailListView.invalidateViews();
					}
					break;
				case 1:
					showErrorAlert(appContext, getString(R.string.common_err_mail_login_fail_recovery));
					break;
				case 2:
					showErrorAlert(appContext, getString(R.string.common_err_mail_connect_fail_desc));
					break;
				case 3:
					showErrorAlert(appContext, getString(R.string.common_err_mail_size_over));
					break;
				case 4:
					showErrorAlert(appContext, getString(R.string.common_err_mailaddr_login_fail_recovery));
					break;
				default:
					break;
				}
				// On any error an open register-file dialog is closed, since there is no message
				// to save from.
				if (res != 0 && registerFileFragment != null && registerFileFragment.getShowsDialog()) {
					registerFileFragment.dismiss();
				}
			}
			return false;
		}
	}

	/**
	 * MailListLoadTask
	 * Loads the mails from the server, and recreates the database.
	 */
	public class MailListLoadTask extends PSMAsyncTask {
		/**
		 * The task's own total, separate from the activity's static totalCount used for POP
		 * paging.
		 */
		private int totalCount;
		private String folderId;
		private boolean hasFilter;
		private String[] filters;
		private PsMailAccount account;
		private String errorMessage;
		private ProgressDialog progress = null;
		private MailProvider mailClient = null;
		/** The number of mails to request from the server. */
		private int requestCount = 0;
		private boolean refreshAfterLoad = false;
		private Context context;

		@Override
		protected Object doInBackground(Object[] voids) {
			return loadMailsInBackground((Void[]) voids);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			onMailsLoaded((ArrayList<MailMessage>) result);
		}

		/**
		 * The dialog is configured here but shown in onPreExecute.
		 */
		public MailListLoadTask(Context context, ProgressDialog progress, String message, ListView mailListView) {
			this.context = context;
			this.progress = progress;
			this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progress.setMessage(message);
			this.progress.setCancelable(false);
		}

		/**
		 * A null term array marks a plain fetch; anything else a search.
		 */
		public void setFilters(String[] someTerms) {
			if (someTerms == null) {
				hasFilter = false;
			} else {
				hasFilter = true;
			}
			filters = someTerms;
		}

		/**
		 * Configure the task with the parameters.
		 * @param account    The account to load from.
		 * @param requestCnt The number of mails to request from the server.
		 * @param aFolderId  The query used to read the stored mails.
		 */
		public void configureRequest(PsMailAccount account, int requestCnt, String aFolderId) {
			// Picks the client by protocol; requestCount is the page size and aFolderId the local
			// query used after insertion.
			this.account = account;
			if (account.password.equals("IMAP")) {
				mailClient = new ImapMailService(account);
			} else if (account.password.equals("MSEXCHANGE")) {
				mailClient = new ExchangeMail(account);
			} else {
				mailClient = new Pop3MailAccess(account);
			}
			requestCount = requestCnt;
			Logger.logInfo("setTaskParameter request_cnt: ", Integer.toString(requestCount));
			folderId = aFolderId;
		}

		public void setRefreshAfterLoad(boolean aBoolean) {
			refreshAfterLoad = aBoolean;
		}

		@Override
		protected void onPreExecute() {
			if (progress != null) {
				progress.show();
			}
			// Clears the error text and the empty-search and cancelled flags for this run.
			errorMessage = "";
			searchEmpty = false;
			loadCancelled = false;
		}

		/**
		 * This is called either by normal completion or cancelling.
		 * In the latter case refreshing is cancelled too.
		 */
		protected void onMailsLoaded(ArrayList<MailMessage> results) {
			// A search that returns messages becomes the new list: IMAP and Exchange tables are
			// emptied first and the list is marked as a search result. An empty search shows a
			// no-match message or the error. A failed plain fetch shows the error and redraws from
			// what is stored. Results are otherwise inserted into the protocol's table and read
			// back with folderId.
			super.onPostExecute(results);
			// A cancelled load shows nothing and does not close the body pane.
			if (isCancelled()) {
				refreshAfterLoad = false;
				return;
			}
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}

			if (searchPending) {
				searchPending = false;
				if (results == null || results.size() == 0) {
					if (TextUtils.isEmpty(errorMessage)) {
						Util.showTitledMessageDialog(context,
								R.string.mail_dlg_title_searched,
								getString(R.string.mail_search_end)
								+ "\r\n"
								+ getString(R.string.mail_search_error),
								null);
						searchEmpty = true;
					} else {
						new ErrorDialogHelper().showErrorDialog(MailListAndBodyActivity.this, errorMessage, null);
					}
					refreshAfterLoad = false;
					return;
				}
				if (account.password.equals("IMAP")) {
					new MailDatabase(context).deleteAll();
				} else if (account.password.equals("MSEXCHANGE")) {
					new MailDatabaseHelper(context).deleteAll();
				}
				// Search success
				normalList = false;
				refreshAfterLoad = false;
				bodyShown = false;
				hasAttachments = false;
				if (bodyFragment != null) {
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(bodyFragment);
					ft.commit();
					bodyFragment = null;
					currentMail = null;
				}
				updateMenuVisibility();
			} else if (results == null || results.size() == 0) {
				if (!TextUtils.isEmpty(errorMessage)) {
					new ErrorDialogHelper().showErrorDialog(context, errorMessage, null);
				}
				ArrayList<MailMessage> cachedResults;
				if (account.password.equals("IMAP")) {
					cachedResults = new MailDatabase(context).query(folderId);
				} else if (account.password.equals("MSEXCHANGE")) {
					cachedResults = new MailDatabaseHelper(context).query(folderId);
				} else {
					cachedResults = new Pop3MessageDatabase(context).query(folderId);
				}
				showMailList(cachedResults);
				refreshAfterLoad = false;
				return;
			}

			ArrayList<MailMessage> successResults;
			if (account.password.equals("IMAP")) {
				// Create the database
				MailDatabase db = new MailDatabase(context);
				db.insertMails(results);
				successResults = db.query(folderId);
			} else if (account.password.equals("MSEXCHANGE")) {
				// Create the database
				MailDatabaseHelper db = new MailDatabaseHelper(context);
				db.insertMessages(results);
				successResults = db.query(folderId);
			} else {
				// Create the database
				Pop3MessageDatabase db = new Pop3MessageDatabase(context);
				// POP rows are checked against flagStore before insertion, so messages seen before
				// keep their read flag.
				markAllExisting(results);
				db.insertMails(results);
				successResults = db.query(folderId);
			}
			// Show the results
			showMailList(successResults);
			// Set for reloads that should close the open message, such as reloadList and footer
			// loads on tablets.
			if (refreshAfterLoad) {
				// force closing of detail panel
				bodyShown = false;
				hasAttachments = false;
				if (bodyFragment != null) {
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(bodyFragment);
					ft.commit();
					bodyFragment = null;
					currentMail = null;
				}
				updateMenuVisibility();
			}
			refreshAfterLoad = false;
		}

		/**
		 * Marks known messages read and registers new ones, one message at a time.
		 */
		private void markAllExisting(List<MailMessage> results) {
			int size = results.size();
			for (int i = 0; i < size; i++) {
				markExisting(results.get(i));
			}
		}

		private void markExisting(MailMessage mail) {
			if (flagStore.isFlagged(mail.messageId)) {
				mail.flag = 1;
			} else {
				flagStore.addMessage(mail.messageId);
			}
		}

		/**
		 * Fetches one page newest-first. IMAP and POP count down from the top: start = total −
		 * loaded and end = start − requestCount + 1, clamped to 1. Example: total 100, page 20:
		 * 81–100, then 61–80, and at loaded 90 it is 1–10. Exchange passes loadedCount as offset
		 * and requestCount as count. Reaching the total, or an empty page, returns null; an empty
		 * page also resets loadedCount to 0.
		 */
		protected ArrayList<MailMessage> loadMailsInBackground(Void... params) {
			ArrayList<MailMessage> ret = null;
			try {
				if (mailClient == null) {
					return null;
				}
				if (!mailClient.login()) {
					errorMessage = context.getString(R.string.common_err_mail_connect_fail_desc);
					return null;
				}
				if (hasFilter) {
					// return on null
					if (filters == null) {
						return null;
					}
					if (account.password.equals("MSEXCHANGE")) {
						int start = loadedCount;
						int count = requestCount;
						mailClient.setMessageFlag(MailProvider.trashFolder, MailProvider.sentFolder);
						ret = mailClient.searchMessagesByTerms(MailProvider.inboxFolder, filters, count, start);
						if (ret == null) {
							return null;
						}
					} else {
						List<String> results = mailClient.searchUids(MailProvider.inboxFolder, filters);
						if (results == null) {
							return null;
						}
						// IMAP search pages over the matched UIDs with the same countdown.
						// Example: 30 matches, loaded 20, page 20 gives start −10 clamped to 0 and
						// end 10.
						totalCount = results.size();
						if (loadedCount == totalCount) {
							return null;
						}
						int start = totalCount - (loadedCount + requestCount);
						int end = requestCount + start;
						if (start < 0) {
							start = 0;
						}
						ret = mailClient.searchMessages(MailProvider.inboxFolder, results, start, end);
					}
				} else {
					totalCount = mailClient.getMessageCount(MailProvider.inboxFolder);
					if (totalCount == loadedCount) {
						return null;
					}

					int start;
					int end = 1;
					if (account.password.equals("MSEXCHANGE")) {
						start = loadedCount;
						end = requestCount;
						mailClient.setMessageFlag(MailProvider.trashFolder, MailProvider.sentFolder);
					} else {
						start = totalCount - loadedCount;
						int first = start - requestCount + 1;
						if (first > 0) {
							end = first;
						}
					}
					ret = mailClient.fetchMessages(MailProvider.inboxFolder, end, start);
				}

				if (ret != null && ret.size() != 0) {
					// loadedCount grows by the page size, so the next footer load starts after
					// these messages.
					loadedCount = loadedCount + ret.size();
					publishProgress(0);
				} else {
					loadedCount = 0;
					return null;
				}
			} catch (PageMobileException pme) {
				// Login errors are reported as connection failures; an exception without a
				// resource id uses its own message.
				int id = pme.getMessageResID();
				if (id != 0) {
					if (id == R.string.common_err_mail_login_fail_recovery
							|| id == R.string.common_err_mailaddr_login_fail_recovery) {
						id = R.string.common_err_mail_connect_fail_desc;
					}
					errorMessage = context.getString(id);
				} else {
					errorMessage = pme.getMessage();
				}
				ret = null;
			} finally {
				if (mailClient != null) {
					try {
						mailClient.logout();
					} catch (PageMobileException pme) {
					}
				}
			}
			return ret;
		}

		@Override
		protected void onCancelled() {
			// Closes the progress and flags the cancel; onMailsLoaded then ignores the result.
			super.onCancelled();
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			loadCancelled = true;
		}
	}

	/**
	 * MailSearchTask
	 * Searches all the mails on the server for the given terms.
	 */
	public class MailSearchTask extends PSMAsyncTask {

		/**
		 * Searches the stored POP messages on the server and pages the result from cachedMails,
		 * since POP has no server-side search here.
		 */
		int mailCount;
		private String[] searchTerms;
		private String errorMessage;
		private ProgressDialog progress = null;
		private Pop3MailAccess popClient = null;
		private WebView aForm = null;
		/** The number of mails to show per page. */
		private int requestCount = 0;
		private Context context;

		@Override
		protected Object doInBackground(Object[] voids) {
			return searchInBackground((Void[]) voids);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			onSearchFinished((ArrayList<MailMessage>) result);
		}

		public MailSearchTask(Context context, ProgressDialog progress, String message, ListView mailListView) {
			this.context = context;
			this.progress = progress;
			this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progress.setMessage(message);
			this.progress.setCancelable(false);
		}

		/**
		 * Configure the task with the parameters.
		 * @param account    The account to search in.
		 * @param requestCnt The number of mails to show per page.
		 * @param term       The search terms.
		 */
		public void configureSearch(PsMailAccount account, int requestCnt, String... term) {
			// Always uses the POP client; terms are kept only when at least one is given.
			popClient = new Pop3MailAccess(account);
			requestCount = requestCnt;
			if (term.length > 0) {
				searchTerms = term;
			}
		}

		@Override
		protected void onPreExecute() {
			if (progress != null) {
				progress.show();
			}
			// The search web view is fetched here and reset with LOAD_NO_CACHE before the
			// background work uses it.
			aForm = (WebView) findViewById(R.id.search_webview);
			aForm.clearCache(true);
			aForm.getSettings().setCacheMode(2);
			errorMessage = "";
			searchCancelled = false;
		}

		/**
		 * Results larger than requestCount show only the first page; the full list goes to
		 * cachedMails and the paging counters, the list switches to search mode, and the body pane
		 * closes. Example: 50 matches with page 20 show 20, with shownCount 20 and totalCount 50.
		 */
		protected void onSearchFinished(ArrayList<MailMessage> results) {
			super.onPostExecute(results);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			if (results != null && results.size() != 0) {
				// Search success
				int total = results.size();
				if (requestCount >= total) {
					showMailList(results);
					shownCount = total;
				} else {
					List<MailMessage> ResultsPage = new ArrayList<MailMessage> ();
					for (int i = 0; i < requestCount; i++) {
						ResultsPage.add(results.get(i));
					}
					showMailList((ArrayList<MailMessage>) ResultsPage);
					shownCount = requestCount;
				}
				totalCount = total;
				cachedMails = results;
				normalList = false;
				bodyShown = false;
				hasAttachments = false;
				if (bodyFragment != null) {
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(bodyFragment);
					ft.commit();
					bodyFragment = null;
					currentMail = null;
				}
				updateMenuVisibility();
			} else if (!isDestroy()) {
				// Search failed
				if (TextUtils.isEmpty(errorMessage)) {
					Util.showTitledMessageDialog(context, R.string.mail_dlg_title_searched,
							getString(R.string.mail_search_end)
							+ "\r\n"
							+ getString(R.string.mail_search_error),
							null);
				} else {
					Util.showInfoDialog(context, R.string.top_mail, errorMessage);
				}
			}
		}

		/**
		 * Searches the locally stored POP messages on the server, starting after loadedCount; an
		 * empty result becomes null, and login errors map to the connection message.
		 */
		protected ArrayList<MailMessage> searchInBackground(Void... params) {
			ArrayList<MailMessage> ret = null;
			try {
				if (popClient == null) {
					return null;
				}
				if (popClient.login()) {
					int skip = loadedCount;
					mailCount = popClient.getMessageCount(MailProvider.inboxFolder);

					ArrayList<MailMessage> originalList = new Pop3MessageDatabase(context).query("SELECT * FROM mail ORDER BY mid DESC");

					ret = popClient.searchMessages(MailProvider.inboxFolder, originalList, searchTerms, 0, skip, aForm);

					if (ret == null || ret.size() == 0) {
						return null;
					}
					publishProgress(0);
				}
			} catch (PageMobileException pme) {
				int id = pme.getMessageResID();
				if (id != 0) {
					if (id == R.string.common_err_mail_login_fail_recovery
							|| id == R.string.common_err_mailaddr_login_fail_recovery) {
						id = R.string.common_err_mail_connect_fail_desc;
					}
					errorMessage = context.getString(id);
				} else {
					errorMessage = pme.getMessage();
				}
			} finally {
				if (popClient != null) {
					try {
						popClient.logout();
					} catch (PageMobileException pme) {
					}
				}
			}
			return ret;
		}

		@Override
		protected void onCancelled() {
			// Hides the progress, marks the search cancelled and logs out the client.
			super.onCancelled();
			if (progress != null && progress.isShowing()) {
				progress.hide();
			}
			searchCancelled = true;
			if (popClient != null) {
				try {
					popClient.logout();
				} catch (PageMobileException pme) {
				}
			}
		}
	}

	/**
	 * FolderLoadTask
	 * Loads the folders from the server, and recreates the database.
	 */
	public class FolderLoadTask extends PSMAsyncTask {

		/**
		 * Folder list loader for IMAP and Exchange; POP gets no client and loads nothing.
		 */
		private String folderFilter;
		private PsMailAccount account;
		private String errorMessage;
		private ProgressDialog progress = null;
		private MailProvider mailClient = null;
		private Context context;

		@Override
		protected Object doInBackground(Object[] voids) {
			return loadFoldersInBackground((Void[]) voids);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			onFoldersLoaded((ArrayList<MailFolder>) result);
		}

		public FolderLoadTask(Context context, ProgressDialog progress, String message) {
			this.context = context;
			this.progress = progress;
			this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progress.setMessage(message);
			this.progress.setCancelable(false);
		}

		/**
		 * Configure the task with the parameters.
		 * @param acc The account to load from.
		 * @param filter The query used to read the stored folders.
		 */
		public void configureFolderLoad(PsMailAccount acc, String filter) {
			// Only Exchange and IMAP accounts get a client.
			this.account = acc;
			folderFilter = filter;
			if (acc.password.equals("MSEXCHANGE")) {
				mailClient = new ExchangeMail(acc);
			} else if (acc.password.equals("IMAP")) {
				mailClient = new ImapMailService(acc);
			}
		}

		/**
		 * Stores fetched folders and shows them read back through folderFilter; an empty result
		 * with an error shows the error, while a cancelled load shows nothing.
		 */
		protected void onFoldersLoaded(ArrayList<MailFolder> results) {
			super.onPostExecute(results);
			if (isCancelled()) {
				return;
			}
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}

			if (results != null && results.size() != 0) {
				// Create the database
				folderStore = new MailFolderDatabase(context);
				folderStore.insertFolders(results);

				ArrayList<MailFolder> successResults = folderStore.queryFolders(folderFilter);
				// Show the results
				showFolderList(successResults);
			} else if (!TextUtils.isEmpty(errorMessage)) {
				new ErrorDialogHelper().showErrorDialog(context, errorMessage, null);
			}
		}

		/**
		 * Accounts with authType "4" log in, write the user name obtained at login into the stored
		 * account record via setPassword, and then list folders. authType "0" lists folders after
		 * a plain login. A failed login sets the connection error.
		 */
		protected ArrayList<MailFolder> loadFoldersInBackground(Void... params) {
			ArrayList<MailFolder> ret = null;
			try {
				if (mailClient == null) {
					return ret;
				}
				if (account.authType.equals("4")) {
					if (mailClient.login()) {
						account.setUserName(mailClient.account.getUserName());
						// store the user id obtained at login in the account database
						MailAccount account1 = AccountDatabase.getInstance(getApplicationContext()).getAccount(detailId);
						account1.setPassword(account.getUserName());
						AccountDatabase.getInstance(context).updateAccount(account1);

						ret = mailClient.listFolders();
					} else {
						errorMessage = context.getString(R.string.common_err_mail_connect_fail_desc);
					}
				} else if (account.authType.equals("0")) {
					if (mailClient.login()) {
						if (account.password.equals("MSEXCHANGE") || account.password.equals("IMAP")) {
							ret = mailClient.listFolders();
						}
					} else {
						errorMessage = context.getString(R.string.common_err_mail_connect_fail_desc);
					}
				}
			} catch (PageMobileException pme) {
				int id = pme.getMessageResID();
				if (id != 0) {
					if (id == R.string.common_err_mail_login_fail_recovery
							|| id == R.string.common_err_mailaddr_login_fail_recovery) {
						id = R.string.common_err_mail_connect_fail_desc;
					}
					errorMessage = context.getString(id);
				} else {
					errorMessage = pme.getMessage();
				}
			}
			// Logout runs after both success and handled errors.
			if (mailClient != null) {
				try {
					mailClient.logout();
				} catch (PageMobileException pme) {
				}
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			if (progress != null) {
				progress.show();
			}
			errorMessage = "";
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		}
	}
}
