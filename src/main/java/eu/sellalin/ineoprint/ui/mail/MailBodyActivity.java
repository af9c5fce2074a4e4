/*
 * Loading runs through MailFactoryClient with BodyListener; the result fills mailBody, fileNames
 * and fileMimeTypes, which every menu action reads, so the actions stay hidden until the mail has
 * arrived. Printing and handing on share UiHandler: a delayed message starts DispatchTask, and the
 * PrintCallback or IntegrationCallback kept in printHelper or intentAppHelper renders the body
 * into a PDF through a WebView and sends it with the attachment URIs. The static attachMode,
 * attachDialogChoice and selectedFileIndex carry dialog choices between the listeners and the
 * jobs. Saving goes through RegisterFileDialogFragment and accept, which copies into a folder,
 * asks for a lock password first, or uploads.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.AppChooserDialog;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.AttachmentItem;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PageMobileException;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryControl;
import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryResultListener;
import eu.sellalin.ineoprint.ui.convert.PngToPdfConverter;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileDialogFragment;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileEvent;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.mail.service.MailFactoryClient;
import eu.sellalin.ineoprint.ui.mail.service.MailFactoryListener;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;
import eu.sellalin.ineoprint.ui.print.PrintActivity;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;
import eu.sellalin.ineoprint.ui.settings.mail.AccountDatabase;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The mail body screen of phones: MailListAndBodyActivity starts it (request 1) with the account
 * extras (detail_*) and the mail's UID, ID (list number) and CHANGEKEY. It loads the mail through
 * MailFactoryClient, shows it in MailBodyFragment, marks it read in the local list, and offers
 * print, delete, saving the attachments and handing them to other apps. It answers 10 when the
 * mail was deleted.
 */
public class MailBodyActivity extends BaseMailBodyActivity implements MailBodyFragment.ItemClickListener,
		MailBodyFragment.ItemLongClickListener, PSMCallback, StorageUploader.UploadListener {

	/** choice of the print dialog: 0 body, 1 attachments, 2 both */
	static int attachMode = 0;
	/** choice of the attachment menu */
	static int attachDialogChoice = 0;
	/** attachment chosen in the save dialog (the last entry means all) */
	static int selectedFileIndex = 0;

	/**
	 * Same object as this, kept for inner classes and listeners that need a Context.
	 */
	Context activityContext;
	PsMailAccount mailAccount;
	/**
	 * Account row id, used to ask AccountDatabase whether POP deletes also reach the server.
	 */
	long detailId;
	String mailUid;
	/**
	 * List number of the mail; POP uses it as the key for the server delete and the local flag.
	 */
	int mailNumber;
	String mailChangeKey;

	MailBodyFragment bodyFragment = null;
	MailMessage mailBody = null;
	WebView bodyWebView = null;
	/**
	 * Attachment names and MIME types by matching index, taken from the fragment after loading;
	 * both are empty until then.
	 */
	List<String> fileNames = new ArrayList<String>();
	List<String> fileMimeTypes = new ArrayList<String>();

	boolean nfcMode = false;
	DeleteTask deleteTask = null;
	UiHandler uiHandler2 = null;
	PrintCallback printHelper = null;
	IntegrationCallback intentAppHelper = null;
	/**
	 * Last save request from the register dialog; its dirData names the destination in the upload
	 * completion message.
	 */
	RegisterFileEvent pendingSaveRequest = null;

	private RegisterFileDialogFragment registerFileFragment = null;
	/**
	 * Storage folder picked through request 777; when set, uploads use it instead of decoding
	 * dirData.
	 */
	private UploadParcel uploadParcel = null;
	private AppChooserDialog appChooserDialog = null;
	private StorageUploader uploadManager = null;
	/**
	 * Set after a successful delete so onDestroy leaves MailFactoryClient alone.
	 */
	private boolean resultDeleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		// The client needs the application context before loadMail calls fetchMails.
		MailFactoryClient.getInstance().setContext(getApplicationContext());
		setContentView(R.layout.mail_body_layout_activity);

		Intent intent = getIntent();
		// Missing number extras default to 0; the account itself is rebuilt from the detail_*
		// extras.
		mailAccount = MailListAndBodyActivity.accountFromIntent(intent);
		detailId = intent.getLongExtra("detail_id", 0L);
		mailUid = intent.getStringExtra("UID");
		mailNumber = intent.getIntExtra("ID", 0);
		mailChangeKey = intent.getStringExtra("CHANGEKEY");
		uiHandler2 = new UiHandler(Looper.getMainLooper());
		bodyWebView = (WebView) findViewById(R.id.print_webview);

		bodyFragment = new MailBodyFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.mail_body_fragment_container, bodyFragment);
		ft.commit();
		// Running the transaction at once puts the fragment in place before loadMail starts the
		// fetch.
		getFragmentManager().executePendingTransactions();

		// RESULT_OK is the default answer; only a successful delete replaces it with 10.
		setResult(RESULT_OK);
		loadMail();
	}

	private void loadMail() {
		// The progress dialog stays until BodyListener dismisses it on reset or on a result.
		showProgressDialog(getString(R.string.mail_body_wait), new MailBodyBackListener(this));
		// The mail is always read from MailProvider.inboxFolder.
		MailFactoryClient.getInstance().fetchMails(mailAccount, mailUid, mailNumber, mailChangeKey,
				MailProvider.inboxFolder, new BodyListener());
	}

	/** Receives the mail from MailFactoryService. */
	class BodyListener implements MailFactoryListener {
		@Override
		public void onReset() {
			dismissProgressDialog();
		}

		@Override
		public boolean onResult(int result, MailMessage output) {
			dismissProgressDialog();
			// A result that arrives while the activity is finishing is dropped without a dialog.
			if (isFinishing()) {
				return false;
			}
			int message = 0;
			// Code 0 shows the mail; 1, 3 and 4 pick the login, size and address-login messages;
			// any other code, e.g. 2, gives the connect-fail text, and every error dialog gets the
			// dismiss listener.
			switch (result) {
			case 0:
				showMail(output);
				return false;
			case 1:
				message = R.string.common_err_mail_login_fail_recovery;
				break;
			case 3:
				message = R.string.common_err_mail_size_over;
				break;
			case 4:
				message = R.string.common_err_mailaddr_login_fail_recovery;
				break;
			default:
				message = R.string.common_err_mail_connect_fail_desc;
				break;
			}
			new ErrorDialogHelper().showErrorDialogById(activityContext, message, new MailBodyDismissListener(MailBodyActivity.this));
			return false;
		}
	}

	private void showMail(MailMessage mail) {
		mailBody = mail;
		if (bodyFragment != null) {
			bodyFragment.showMail(mail);
			// Names and types are copied only when the fragment exists; otherwise both lists keep
			// their earlier, initially empty, contents.
			fileNames = bodyFragment.getAttachmentNames();
			fileMimeTypes = bodyFragment.getAttachmentTypes();
		}
		markRead();
		// Rebuilding the menu lets onPrepareOptionsMenu see the loaded mail and attachments.
		invalidateOptionsMenu();
	}

	/** Keeps the read flag of the mail in the local list of its protocol. */
	private void markRead() {
		// A new message with only the key fields and flag 1 goes to the store, not the loaded
		// mail.
		MailMessage listed = new MailMessage();
		listed.uid = mailUid;
		listed.mid = mailNumber;
		listed.flag = 1;
		if (mailBody != null) {
			listed.messageId = mailBody.messageId;
		}
		try {
			// The protocol is read from the account's password field: POP and MSEXCHANGE have
			// their own stores, anything else uses MailDatabase.
			if (mailAccount.password.equals("POP")) {
				// POP rows are keyed by list number, so the uid is replaced with it, e.g. number 7
				// gives uid "7".
				listed.uid = String.valueOf(mailNumber);
				new Pop3MessageDatabase(getApplicationContext()).updateFlag(listed);
			} else if (mailAccount.password.equals("MSEXCHANGE")) {
				new MailDatabaseHelper(getApplicationContext()).updateFlag(listed);
			} else {
				new MailDatabase(getApplicationContext()).updateFlag(listed);
			}
		} catch (Exception e) {
			new ErrorDialogHelper().showErrorDialogById(this, R.string.error_dlg_message_206, null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mail_list_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Print, delete and hand-on appear only after loading, save also needs at least one
		// attachment, and reload and search never appear on this screen.
		boolean loaded = mailBody != null;
		boolean attached = loaded && fileNames.size() > 0;
		setVisible(menu, R.id.menu_mail_list_reload, false);
		setVisible(menu, R.id.menu_mail_list_search, false);
		setVisible(menu, R.id.menu_mail_list_print, loaded);
		setVisible(menu, R.id.menu_mail_list_delete, loaded);
		setVisible(menu, R.id.menu_mail_list_save, attached);
		setVisible(menu, R.id.menu_mail_list_intent_app, loaded && IntegrationAppManager.isIntegrationEnabled(this));
		return true;
	}

	private static void setVisible(Menu menu, int id, boolean visible) {
		MenuItem item = menu.findItem(id);
		if (item != null) {
			item.setVisible(visible);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While a bitmap job runs, every item, home included, is consumed without action.
		if (BitmapFactoryControl.isRunning()) {
			return true;
		}
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.menu_mail_list_print) {
			showPrintChoice();
		} else if (id == R.id.menu_mail_list_delete) {
			deleteMail();
		} else if (id == R.id.menu_mail_list_save) {
			showSaveChoice();
		} else if (id == R.id.menu_mail_list_intent_app) {
			showIntentAppChoice();
		}
		return true;
	}

	// ---- print ----

	/** Print the body, the attachments, or both (choice dialog when there are attachments). */
	final void showPrintChoice() {
		if (mailBody == null) {
			return;
		}
		// Body only by default; with no attachments printing starts at once in that mode.
		attachMode = 0;
		if (fileNames.size() == 0) {
			handleNoSelection();
			return;
		}
		String[] choice = getResources().getStringArray(R.array.mail_print);
		activeDialog = Util.getInstance().showSingleChoiceDialogWithCancel(this, getString(R.string.mail_dlg_title_print),
				choice, 0, new RetryClickListener(this), new ChoiceSelectListener(this),
				new ClearFlagClickListener(this), new ClearFlagCancelListener(this));
	}

	/** Starts the print of what attachMode chose. */
	final void handleNoSelection() {
		// Only one job helper is kept: the hand-on helper is cleared before the print helper is
		// created.
		intentAppHelper = null;
		printHelper = new PrintCallback(uiHandler2);
		// showPrintingProgress posts message 0 after 100 ms, and handleMessage then starts
		// DispatchTask.
		uiHandler2.showPrintingProgress(0);
	}

	/** Renders the body for printing or handing on: the same html the screen shows, in print style. */
	private void loadPrintView(android.webkit.WebViewClient client) {
		// The WebView is prepared again for each job and the job's client is set before loading,
		// so that client sees the page being loaded.
		bodyWebView = prepareWebView(bodyWebView, (ViewGroup) findViewById(R.id.print_webview_parent));
		bodyWebView.setWebViewClient(client);
		clearWebViewLegacy(bodyWebView);
		String text = "";
		// Only the first body part is used; plain text is HTML-escaped and its line breaks become
		// <br>, e.g. "a<b\r\nc" gives "a&lt;b<br>c".
		if (mailBody.bodyParts != null && mailBody.bodyParts.size() > 0) {
			MailMessage.MailPart part = mailBody.bodyParts.get(0);
			text = part.content == null ? "" : part.content;
			if ("text/plain".equals(part.contentType)) {
				text = TextUtils.htmlEncode(text).replaceAll("\\r\\n", "<br>").replaceAll("\\n", "<br>");
			}
		}
		StringBuffer html = new StringBuffer();
		// From, subject and date are escaped too, so markup in them shows as text in the header
		// table.
		html.append("<table class=\"t1\" bgcolor=\"#ffffff\" width=\"100%\"><tr><td>")
				.append("From:" + htmlText(mailBody.from) + "<br>")
				.append("Subject:" + htmlText(mailBody.subject) + "<br>")
				.append("Date:" + htmlText(mailBody.date) + "<br><br>")
				.append("</td></tr></table>")
				.append(text);
		String location = bodyFragment != null ? bodyFragment.tempDirPath : null;
		// The base URL points at the fragment's temp folder so relative references in the body
		// resolve there; without a folder about:blank is used.
		String baseUrl = location == null ? "about:blank" : "file://" + location;
		bodyWebView.loadDataWithBaseURL(baseUrl, wrapWithPrintStyle(html.toString()), "text/html", "utf-8", null);
	}

	private static String htmlText(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}

	private ArrayList<Uri> attachmentUris() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// One file URI per attachment name in the mail temp folder, in fileNames order.
		String folder = StorageFolders.getInstance().getMailTempFolder() + File.separator;
		for (String name : fileNames) {
			uris.add(Uri.fromFile(new File(folder + name)));
		}
		return uris;
	}

	/** Renders a captured body to a PDF in the mail folder; null when that fails. */
	private String renderBody(Picture picture, String name, ArrayList<Object> errors) {
		// Target is <timestamped mail folder>/<name>.pdf, e.g. name "report" gives .../report.pdf;
		// an older file there is deleted before splitting.
		String fileName = StorageFolders.getInstance().getTimestampedMailFolder() + File.separator + name + ".pdf";
		String[] pages;
		try {
			Util.deleteFiles(new String[] {fileName});
			pages = Util.splitPicturePages(fileName, picture);
		} catch (Throwable e) {
			pages = null;
		}
		// probeFile must return 0; otherwise any page files are removed and a print-failed entry
		// is queued in errors for the caller to show.
		if (pages == null || new PngToPdfConverter(null, null, null).probeFile(fileName, pages,
				AppPreferences.getInstance().getOtherDefPaper(this)) != 0) {
			if (pages != null) {
				Util.deleteFiles(pages);
			}
			errors.add(new ErrorDialogInfo(this, R.string.common_err_print_failed, null));
			return null;
		}
		// Only the PDF is kept; the page files are removed.
		Util.deleteFiles(pages);
		return fileName;
	}

	/** Progress and dispatch of a print or hand-on job. */
	class UiHandler extends Handler {
		final MailBodyActivity activity = MailBodyActivity.this;

		UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what, starts a new DispatchTask.
			new DispatchTask(this).activate(new Void[0]);
		}

		void showPrintingProgress(int seconds) {
			showProgressDialog(getString(R.string.common_label_printing), new MailBodyBackHandler(MailBodyActivity.this));
			sendMessageDelayed(obtainMessage(0), 100L);
		}

		void finishPending() {
			dismissProgressDialog();
			// Also ends NFC mode, so the next job starts without it.
			nfcMode = false;
		}
	}

	/** Print job: hands the body PDF and/or the attachments to PrintActivity. */
	class PrintCallback implements BitmapFactoryResultListener {
		final MailBodyActivity activity = MailBodyActivity.this;
		final UiHandler uiHandler;
		/**
		 * Becomes true once the body PDF was added and PrintActivity started.
		 */
		boolean printDone = false;
		final ArrayList<Uri> uris = new ArrayList<Uri>();
		Intent sendIntent;

		PrintCallback(UiHandler handler) {
			uiHandler = handler;
		}

		void sendAll(ArrayList<Object> errors) {
			// The inhibitor stays registered for the whole job and is removed both on the failure
			// return and at the normal end.
			PSMFragmentActivity.addInhibitor(this);
			onBooleanResult(true);
			uris.clear();
			sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.putExtra("ineoPRINT_SendFrom", "Mail");
			sendIntent.putExtra("screen_id", 71);
			sendIntent.setClassName(MailBodyActivity.this, PrintActivity.class.getName());
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			printDone = false;
			// Modes 1 and 2 add the attachments, which must pass checkAttachableToList; if they do
			// not, the job ends here and its errors stay in the list.
			if (attachMode == 1 || attachMode == 2) {
				uris.addAll(attachmentUris());
				ArrayList<AttachmentItem> items = Util.getInstance().getSharedFiles(sendIntent, getContentResolver(), getApplicationContext());
				if (!checkAttachableToList(activityContext, items, null, getString(R.string.top_mail), errors)) {
					onBooleanResult(false);
					uiHandler.finishPending();
					PSMFragmentActivity.removeInhibitor(this);
					return;
				}
			}
			// Mode 1 sends attachments only and starts PrintActivity now; modes 0 and 2 render the
			// body on the UI thread first, and printToPdf or onDecoded starts the intent later.
			if (attachMode == 1) {
				startActivity(sendIntent);
				uiHandler.finishPending();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadPrintView(new ViewWebViewClient(PrintCallback.this));
					}
				});
			}
			PSMFragmentActivity.removeInhibitor(this);
		}

		/**
		 * Called with the captured body; its PDF is appended after any attachments, so the body is
		 * the last file sent.
		 */
		boolean printToPdf(Picture picture, String name, BitmapFactoryResultListener listener, ArrayList<Object> errors) {
			String fileName = renderBody(picture, name, errors);
			if (fileName == null) {
				return false;
			}
			uris.add(Util.toFileUri(fileName));
			startActivity(sendIntent);
			printDone = true;
			return true;
		}

		@Override
		public void onFinished() {
			// Treated as failure: progress ends, the print-failed error shows and a false result
			// is reported.
			uiHandler.finishPending();
			new ErrorDialogHelper().showErrorDialogById(activityContext, R.string.common_err_print_failed, null);
			onBooleanResult(false);
		}

		@Override
		public boolean onDecoded(int result, String path) {
			// Only result 0 adds the decoded file and starts the intent; the method always returns
			// false.
			if (result == 0) {
				uris.add(Util.toFileUri(path));
				startActivity(sendIntent);
			}
			return false;
		}
	}

	/** Hand-on job: gives the body PDF and/or the attachments to an integration app. */
	class IntegrationCallback implements BitmapFactoryResultListener {
		final MailBodyActivity activity = MailBodyActivity.this;
		final UiHandler uiHandler;
		final Intent resultIntent;
		final IntegrationAppInfo integration;
		/**
		 * True once the content was sent to the integration app.
		 */
		boolean attached = false;
		final ArrayList<Uri> uris = new ArrayList<Uri>();

		IntegrationCallback(UiHandler handler, Intent intent, IntegrationAppInfo app) {
			uiHandler = handler;
			resultIntent = intent;
			integration = app;
		}

		void sendWithIntegration(ArrayList<Object> errors) {
			onBooleanResult(true);
			uris.clear();
			attached = false;
			if (attachMode == 1 || attachMode == 2) {
				uris.addAll(attachmentUris());
			}
			// Mode 1 sends the attachments at once; otherwise the body is rendered first under a
			// file name built from the subject.
			if (attachMode == 1) {
				send(errors);
				uiHandler.finishPending();
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadPrintView(new PictureWebViewClient(IntegrationCallback.this, buildMailFileName(mailBody.subject)));
				}
			});
		}

		private boolean send(ArrayList<Object> errors) {
			ArrayList<String> paths = new ArrayList<String>();
			for (Uri uri : uris) {
				paths.add(uri.getPath());
			}
			// Every path must pass the app's validation; otherwise an error naming the app is
			// queued and nothing is sent.
			if (!integration.validateFilePaths(paths)) {
				errors.add(new ErrorDialogInfo(MailBodyActivity.this,
						IntegrationSelectorDialogFragment.buildErrorMessage(activityContext, false, integration), null));
				onBooleanResult(false);
				return false;
			}
			resultIntent.putParcelableArrayListExtra("content", uris);
			// Sent for a result with request code 100.
			startActivityForResult(resultIntent, 100);
			attached = true;
			return true;
		}

		boolean printToPdf(Picture picture, BitmapFactoryResultListener listener, String name, ArrayList<Object> errors) {
			String fileName = renderBody(picture, name, errors);
			if (fileName == null) {
				return false;
			}
			uris.add(Util.toFileUri(fileName));
			return send(errors);
		}

		@Override
		public void onFinished() {
			uiHandler.finishPending();
			new ErrorDialogHelper().showErrorDialogById(activityContext, R.string.common_err_print_failed, null);
		}

		@Override
		public boolean onDecoded(int result, String path) {
			return false;
		}
	}

	// ---- integration apps ----

	/** Hand the mail to an app: choice of body/attachments first when there are attachments. */
	final void showIntentAppChoice() {
		// Body only by default; without attachments the app picker opens directly.
		attachMode = 0;
		if (fileNames.size() == 0) {
			showIntentAppFallback();
			return;
		}
		String[] choice = getResources().getStringArray(R.array.mail_intent_app);
		activeDialog = Util.getInstance().showSingleChoiceDialog(this, getString(R.string.mail_dlg_title_intent_app),
				choice, 0, new MailBodyRefreshListener(this), new ChoiceClickListener(this));
	}

	/** Lets the user pick the integration app for the chosen content. */
	final void showIntentAppFallback() {
		IntegrationSelectorDialogFragment picker = IntegrationSelectorDialogFragment.newInstance(this, null,
				new Intent(Intent.ACTION_VIEW));
		picker.setSelectionListener(new IntegrationActivateHandler(this));
		// The picker is shown only when handleAutoSelection returns true.
		if (picker.handleAutoSelection(true)) {
			picker.show(getSupportFragmentManager(), "register_file_name_dialog_title");
		}
	}

	/** Gives one attachment to the chosen integration app. */
	final void integrationAttachment(int index, IntegrationAppInfo app) {
		// The path the app must accept and the URI sent are built from the same temp-folder file.
		String path = StorageFolders.getInstance().getMailTempFolder() + File.separator + fileNames.get(index);
		ArrayList<String> required = new ArrayList<String>();
		required.add(path);
		ArrayList<Uri> content = new ArrayList<Uri>();
		content.add(Uri.fromFile(new File(path)));
		IntegrationSelectorDialogFragment picker = IntegrationSelectorDialogFragment.newInstance(this, app,
				new Intent(Intent.ACTION_VIEW));
		picker.setSelectionListener(new IntegrationChoiceHandler(this, required, content));
		if (picker.handleAutoSelection(true)) {
			picker.show(getSupportFragmentManager(), "register_file_name_dialog_title");
		}
	}

	// ---- attachments ----

	@Override
	public void onOpenAttachment(int index) {
		openAttachment(index);
	}

	@Override
	public boolean onAttachmentLongClick(int index) {
		IntegrationAppManager manager = IntegrationAppManager.getInstance(getApplicationContext(), false);
		// codes from the base class decide which apps appear and in what order; ids the manager
		// cannot map are skipped.
		HashMap<Integer, IntegrationAppInfo> map = manager.mapIdsToApps(codes, manager.getMenuApps());
		String[] menuItems = getResources().getStringArray(R.array.mail_attachment);
		ArrayList<String> choices = new ArrayList<String>();
		for (String s : menuItems) {
			choices.add(s);
		}
		for (int code : codes) {
			IntegrationAppInfo info = map.get(code);
			if (info != null) {
				choices.add(IntegrationSelectorDialogFragment.buildTitle(getApplicationContext(), info));
			}
		}
		// Entries are the fixed attachment actions followed by one title per mapped app; the
		// action listener gets the attachment index.
		attachDialogChoice = 0;
		activeDialog = Util.getInstance().showSingleChoiceDialog(this, getString(R.string.mail_dlg_title_attachment),
				choices.toArray(new String[choices.size()]), 0, new MailBodyActionListener(this, index), new MailBodyModeListener(this));
		return true;
	}

	/** Sends one attachment to PrintActivity. */
	final void shareAttachment(int index) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.putExtra("ineoPRINT_SendFrom", "Mail");
		intent.setClassName(this, PrintActivity.class.getName());
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(new File(StorageFolders.getInstance().getMailTempFolder() + File.separator + fileNames.get(index))));
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		ArrayList<AttachmentItem> items = Util.getInstance().getSharedFiles(intent, getContentResolver(), getApplicationContext());
		// PrintActivity starts only when checkAttachable accepts the file.
		if (checkAttachable(this, items, null, getString(R.string.top_mail))) {
			intent.putExtra("screen_id", 71);
			startActivity(intent);
		}
	}

	/** Opens one attachment in a viewer app. */
	final void openAttachment(int index) {
		String name = fileNames.get(index);
		// A missing type entry gives null, and the format is then judged from the name alone.
		String mimeType = fileMimeTypes.size() > index ? fileMimeTypes.get(index) : null;
		// Only the last segment of the name is used to build the temp path.
		String filePath = StorageFolders.getInstance().getMailTempFolder() + File.separator + new File(name).getName();
		int fileType = Util.getFormatCode(mimeType, name);
		// Format codes -1 and 13 are refused with the cannot-display error.
		if (fileType == -1 || fileType == 13) {
			new ErrorDialogHelper().showErrorDialogById(this, R.string.common_err_file_cannot_be_displayed, null);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
		intent.putExtra("ineoPRINT_SendFrom", "Mail");
		// 65536 is PackageManager.MATCH_DEFAULT_ONLY, so only activities that accept the default
		// category are listed.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 65536);
		appChooserDialog = new AppChooserDialog(this, list, intent, R.string.top_mail,
				R.string.mail_dialog_error_not_preview, false);
	}

	/** Save one attachment or all: the list of names plus "save all". */
	final void showSaveChoice() {
		// The names come first and "save all" last, so choosing the index fileNames.size() means
		// all; e.g. two attachments give three entries, and choice 2 saves both.
		String[] items = new String[fileNames.size() + 1];
		for (int i = 0; i < fileNames.size(); i++) {
			items[i] = fileNames.get(i);
		}
		items[fileNames.size()] = getString(R.string.mail_save_all);
		selectedFileIndex = 0;
		activeDialog = Util.getInstance().showSingleChoiceDialog(this, getString(R.string.mail_dlg_title_save),
				items, 0, new SendClickListener(this), new MailBodyIndexListener(this));
	}

	final void showRegisterFileDialog(String fileName, String directory, boolean hasName) {
		registerFileFragment = RegisterFileDialogFragment.newInstance(
				fileName != null && fileName.lastIndexOf(".pdf") >= 0 ? 131 : -1, fileName, directory, hasName);
		registerFileFragment.show(getSupportFragmentManager(), "scan_register_file_name_dialog_title");
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// A dialog restored after recreation is picked up here and gets this activity as its
		// listener again.
		if (fragment instanceof RegisterFileDialogFragment) {
			registerFileFragment = (RegisterFileDialogFragment) fragment;
			registerFileFragment.setListener(this);
		}
	}

	/** The register dialog's answer: save into a folder (locked folders ask for the password) or upload. */
	@Override
	public boolean accept(ResultCode result) {
		// Only code 3001 is a save request; 3002 is acknowledged with true, and any other code or
		// null gives false.
		if (result == null || result.getResultCode() != 3001) {
			return result != null && result.getResultCode() == 3002;
		}
		RegisterFileEvent request = (RegisterFileEvent) result;
		pendingSaveRequest = request;
		int type = ScanFileUtils.decodeType(request.dirData);
		// all is true when the "save all" entry was chosen.
		boolean all = fileNames.size() <= selectedFileIndex;
		// A single save needs a name: an empty name, or one that is only the extension, shows an
		// error whose listener gets dirData.
		if (!all && ((request.extension == null && "".equals(request.fullName))
				|| (request.extension != null && request.extension.equals(request.fullName)))) {
			new ErrorDialogHelper().showErrorDialogById(this, R.string.scan_no_save_file_name_message,
					new MailBodySaveListener(this, request.dirData));
			return true;
		}
		// Type 2 uploads in the background with dirData and the name entered.
		if (2 == type) {
			new MailAttachmentUploadTask(this).activate(new String[] {request.dirData, request.fullName});
			return true;
		}
		// Type 1 with the lock setting asks for the password first; the save is queued in
		// pendingRunnables to run after it.
		if (1 == type && LauncherSettingPrefs.getDocLockVer210(this)) {
			MyDocumentLockPasswordDialogFragment.newInstance(6, null, new MailBodyLockListener(this))
					.show(getSupportFragmentManager(), "mail_lock_password");
			pendingRunnables.add(all ? new MailBodyDownloadTask(this) : new MailBodyAttachmentTask(this));
			return true;
		}
		// Other destinations use the second field of the length-prefixed dirData as the folder.
		String dir = AppUtility.splitLengthPrefixed(request.dirData)[1] + File.separator;
		saveToDirectory(dir, all ? null : request.fullName);
		return true;
	}

	/** Copies the chosen attachment (name given) or all attachments (name null) into dir. */
	final void saveToDirectory(String dir, String name) {
		String temp = StorageFolders.getInstance().getMailTempFolder() + File.separator;
		boolean ok = true;
		String message;
		// Saving all copies every attachment under its own name; ok stays true only if every copy
		// succeeds.
		if (name == null || fileNames.size() <= selectedFileIndex) {
			for (String file : fileNames) {
				ok &= copy(temp + file, dir + file);
			}
			message = getString(R.string.msg_all_files_save_complete_destination, ScanFileUtils.toMyDocumentsPath(new File(dir).getAbsolutePath()));
		} else {
			// A single save copies the chosen attachment under the name entered.
			ok = copy(temp + fileNames.get(selectedFileIndex), dir + name);
			message = getString(R.string.msg_file_save_complete_disp_dir, ScanFileUtils.toMyDocumentsPath(new File(dir).getAbsolutePath()));
		}
		if (ok) {
			Util.showMessageDialog(this, message, null);
		} else {
			// A null display path becomes an empty string in the failure message.
			String shown = ScanFileUtils.toMyDocumentsPath(dir);
			new ErrorDialogHelper().showErrorDialog(this, getString(R.string.msg_failed_file_save, shown == null ? "" : shown), null);
		}
	}

	private static boolean copy(String source, String target) {
		File dst = new File(target);
		// Missing parent folders are created before the copy.
		if (dst.getParentFile() != null) {
			dst.getParentFile().mkdirs();
		}
		return Util.copyFileChannel(dst, new File(source));
	}

	/** Uploads the chosen attachment (or all) to the online storage folder the dialog chose. */
	final void uploadFiles(String dirData, String fileName) {
		showProgressDialog(getString(R.string.filer_upload_progress_title), getString(R.string.filer_upload_progress_message));
		// A folder picked through request 777 takes precedence over the one decoded from dirData.
		UploadParcel parcel = uploadParcel != null ? uploadParcel : ScanFileUtils.decodeUploadParcel(dirData);
		if (uploadManager == null) {
			// Created once and reused for later uploads from this screen.
			uploadManager = new StorageUploader(this, new Handler());
		}
		ArrayList<StorageUploader.UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();
		String temp = StorageFolders.getInstance().getMailTempFolder() + File.separator;
		// Same rule as saving: the "save all" index uploads every attachment under its own name,
		// otherwise only the chosen one under the name entered.
		if (fileNames.size() <= selectedFileIndex) {
			for (String file : fileNames) {
				tasks.add(uploadManager.new UploadTask(parcel, new File(temp + file).getAbsolutePath(), file));
			}
		} else {
			tasks.add(uploadManager.new UploadTask(parcel, new File(temp + fileNames.get(selectedFileIndex)).getAbsolutePath(), fileName));
		}
		uploadManager.upload(tasks, this);
	}

	final void showProgressDialog(String title, String message) {
		// Shows only the message, with no back handler; the title does not appear.
		showProgressDialog(message, (eu.sellalin.ineoprint.ui.common.Validatable) null);
	}

	final void hideProgressDialog() {
		dismissProgressDialog();
	}

	@Override
	public void onUploadComplete(ArrayList<StorageUploader.UploadResult> results) {
		hideProgressDialog();
		// Any result with an exception counts as failed, and one failure gives the generic failure
		// text with an empty path.
		int failed = 0;
		for (StorageUploader.UploadResult r : results) {
			if (r.exception != null) {
				failed++;
			}
		}
		if (failed == 0) {
			Util.showMessageDialog(this, getString(R.string.msg_file_save_complete_disp_dir,
					ScanFileUtils.decodeDisplayPath(pendingSaveRequest != null ? pendingSaveRequest.dirData : "")), null);
		} else {
			new ErrorDialogHelper().showErrorDialog(this, getString(R.string.msg_failed_file_save, ""), null);
		}
	}

	@Override
	public void onItemPaused(StorageUploader.UploadTask task) {
	}

	@Override
	public void onUploadCancelled(StorageUploader uploader) {
		hideProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 777 answered OK with data, while the register dialog exists, changes its
		// destination: storage type 1 takes the picked local path, type 2 the returned storage
		// parcel.
		if (requestCode == 777 && registerFileFragment != null && resultCode == RESULT_OK && data != null) {
			if (registerFileFragment.getStorageType() == 1 && data.getData() != null) {
				registerFileFragment.setDirPath(ScanFileUtils.encodeLocalPath(data.getData().getPath()));
			} else if (registerFileFragment.getStorageType() == 2) {
				uploadParcel = (UploadParcel) data.getParcelableExtra("SaasPath");
				if (uploadParcel != null) {
					registerFileFragment.setDirPath(ScanFileUtils.encodeUploadParcel(uploadParcel));
				}
			}
		}
	}

	// ---- delete ----

	final void deleteMail() {
		// With confirmation enabled the delete waits for the dialog's OK; otherwise the task runs
		// at once.
		if (AppPreferences.getInstance().isMailDelete(getApplicationContext())) {
			Util.showConfirmDialog(this, R.string.mail_dlg_title_delete, R.string.mail_del_message,
					new StartTaskClickListener(this));
		} else {
			deleteTask = new DeleteTask();
			deleteTask.setMailAccount(mailAccount);
			deleteTask.activate(new Void[0]);
		}
	}

	/** Deletes the shown mail on the server (POP3 only when the account says so) and in the list. */
	class DeleteTask extends PSMAsyncTask {
		private MailProvider client;
		private boolean failed = false;

		void setMailAccount(PsMailAccount account) {
			// The provider is chosen by the password field; anything other than IMAP and
			// MSEXCHANGE gets the POP provider.
			if (account.password.equals("IMAP")) {
				client = new ImapMailService(account);
			} else if (account.password.equals("MSEXCHANGE")) {
				client = new ExchangeMail(account);
			} else {
				client = new Pop3MailAccess(account);
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.mail_dialog_progress_delete), new CancelTaskHandler(MailBodyActivity.this));
		}

		@Override
		protected Object doInBackground(Object[] params) {
			boolean ret = false;
			try {
				// A cancel after login skips the delete, leaving ret false.
				if (client.login() && !isCancelled()) {
					if (mailAccount.password.equals("POP")) {
						// For POP, when the account does not delete on the server the delete
						// counts as done without contacting it; otherwise the mail is deleted by
						// its list number.
						ret = !AccountDatabase.getInstance(getApplicationContext()).isDeleteOnServer(detailId)
								|| client.deleteMessage(String.valueOf(mailNumber));
					} else {
						ret = client.deleteMessage(mailUid);
					}
				}
			} catch (PageMobileException e) {
				// failed tells a server error apart from a plain false result.
				failed = true;
			} finally {
				try {
					// Logout always runs, and its error is ignored so it cannot replace the
					// result.
					client.logout();
				} catch (PageMobileException e) {
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (Boolean.TRUE.equals(result)) {
				if (mailAccount.password.equals("IMAP")) {
					new MailDatabase(getApplicationContext()).deleteMail(mailUid);
				} else if (mailAccount.password.equals("MSEXCHANGE")) {
					new MailDatabaseHelper(getApplicationContext()).deleteMessage(mailUid);
				} else {
					// POP removes the row keyed by the number and the rows deleteAfterMid selects
					// for it.
					Pop3MessageDatabase store = new Pop3MessageDatabase(getApplicationContext());
					store.deleteByUid(String.valueOf(mailNumber));
					store.deleteAfterMid(mailNumber);
				}
				resultDeleted = true;
				// Result 10 tells the list screen that the mail is gone.
				setResult(10);
				finish();
			} else if (failed) {
				new ErrorDialogHelper().showErrorDialogById(activityContext, R.string.common_err_mail_connect_fail_desc, null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A fetch still connecting is released unless this screen ended by deleting the mail.
		if (!resultDeleted && MailFactoryClient.isConnecting()) {
			MailFactoryClient.release();
		}
		if (appChooserDialog != null) {
			appChooserDialog = null;
		}
		super.onDestroy();
	}
}
