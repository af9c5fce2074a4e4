/*
 * Runs an in-app web browser whose pages can be printed, exported as PDF, saved locally or
 * uploaded to a storage account, and whose downloads are tracked in a progress list and in
 * notifications. A page is captured either asynchronously through startCapture, which hands a
 * Handler and message id to a CaptureReadyListener, or, when that cannot start, by the Handler
 * subclasses scheduling their own task; capturePages then renders the capture into page images and
 * one PDF. Save requests reach accept() from the save dialog and branch on saveMode and the
 * decoded destination type into saveDownloadedFile, startUploadSave or startPrintJob. Uploads
 * share one static StorageUploader; onUploadComplete either starts a storage sign-in, acted on in
 * onResume, or reports the outcome and drops the uploader. Download callbacks keep the adapter
 * rows, the list height and the notification with the same id in step.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.browser.bookmark.BookmarkActivity;
import eu.sellalin.ineoprint.ui.browser.download.DownloadProgressAdapter;
import eu.sellalin.ineoprint.ui.browser.download.DownloadProgressItem;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.CancelableProgressDialog;
import eu.sellalin.ineoprint.ui.common.CmnProgressDialogFragment;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.ForbiddenSymbols;
import eu.sellalin.ineoprint.ui.common.NfcStartConfDialogFragment;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.Validatable;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppPageOver;
import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryControl;
import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryResultListener;
import eu.sellalin.ineoprint.ui.convert.PngToPdfConverter;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileDialogFragment;
import eu.sellalin.ineoprint.ui.filesave.RegisterFileEvent;
import eu.sellalin.ineoprint.ui.integration.IntegrationInfoDbHelper;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.print.PrintActivity;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.SharePointRemoteAuthActivity;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements PSMCallback so the save-file dialog's events arrive in accept(), and
 * StorageUploader.UploadListener so upload outcomes arrive in onUploadComplete and
 * onUploadCancelled.
 */
public class WebBrowserActivity extends PSMFragmentActivity implements PSMCallback, StorageUploader.UploadListener {
    private ImageButton reloadButton;
    /**
     * Last address shown in the URL bar; loadUrl and setUrlText write it, and dispatchKeyEvent
     * navigates only when the typed text differs from it.
     */
    String currentUrl;
    private LinearLayout downloadLayout;
    private ListView downloadList;
    private DownloadProgressAdapter downloadAdapter;
    /**
     * Both this and the next field are set to this activity in onCreate and serve as the Context
     * for toasts, dialogs and file paths.
     */
    Context context;
    Activity activity;

    BitmapFactoryResultListener printCallback = null;
    BitmapFactoryResultListener downloadCallback = null;
    /**
     * All four handlers are built on the main looper in onCreate, so their handleMessage bodies
     * start tasks from the UI thread.
     */
    PrintHandler printHandler = null;
    private UploadHandler uploadHandler = null;
    private ExportHandler exportHandler = null;

    PrintTaskHandler printTaskHandler = null;

    private AlertDialog alertDialog = null;
    private ProgressDialog progressDialog = null;

    private View mainView = null;

    /**
     * Static, so it outlives this instance; the upload entry points create it lazily and the
     * result handlers set it back to null, so each new upload round builds a fresh uploader.
     */
    private static StorageUploader uploadManager = null;

    protected WebView webView;
    /**
     * Second WebView with the same settings and an EmptyWebViewClient; startCapture copies its
     * current scale onto the main view before capturing.
     */
    protected WebView captureWebView;

    protected EditText urlEdit;
    /**
     * True while a page is loading (kept by setLoading); reload() then stops the load instead of
     * reloading, and allowsErrorDialog refuses NFC dialogs.
     */
    boolean loading;
    ProgressBar progressBar;

    boolean paused = false;

    ProgressDialog printProgressDialog;

    ImageView secureIcon = null;

    /**
     * Preferences singleton that supplies the last visited page and the stored search address.
     */
    AppPreferences homePageProvider = AppPreferences.getInstance();

    /**
     * Bundle of notification values filled by the download callbacks and read by
     * showDownloadNotification; taskId is also the notification id, so a later notify for the same
     * download replaces the earlier notification.
     */
    class DownloadInfo {
        int taskId;
        int icon;
        String title;
        int flags;
        String message;
        int progress;
        boolean indeterminate;
    }

    /**
     * Reports a finished capture: result 0 means the file at savePath was written and its name is
     * shown in a toast, any other result shows the file-size error.
     */
    private class DownloadCallback implements BitmapFactoryResultListener {
        @Override
        public boolean onDecoded(int result, String savePath) {
            if (result == 0) {
                File file = new File(savePath);
                Toast.makeText(context, String.format(getString(R.string.web_browser_download_complete), file.getName()), Toast.LENGTH_LONG).show();
            } else {
                new ErrorDialogHelper().showErrorDialogById(context,
                                                            R.string.common_err_common_file_size_over,
                                                            null);
            }
            return false;
        }

        /**
         * Shows the same file-size error as a failed decode.
         */
        @Override
        public void onFinished() {
            new ErrorDialogHelper().showErrorDialogById(context,
                                                        R.string.common_err_common_file_size_over,
                                                        null);
        }
    }

    /**
     * On result 0 hands the written file to PrintActivity through an ACTION_SEND intent; on any
     * other result, or when onFinished is reached, it shows the print-failed error.
     */
    private class PrintCallback implements BitmapFactoryResultListener {
        @Override
        public boolean onDecoded(int result, String savePath) {
            // Both handlers share the activity's printProgressDialog field, so calling both closes
            // whichever dialog is open and does nothing for the other.
            printHandler.dismissPrintDialog();
            printTaskHandler.dismissPrintDialog();

            if (result == 0) {
                Uri fileUri = Util.toFileUri(savePath);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(fileUri);
                intent.putExtra("screen_id", 91);
                intent.putExtra("ineoPRINT_SendFrom", "WebBrowser");
                intent.setClassName(WebBrowserActivity.this, PrintActivity.class.getName());
                startActivity(intent);
            }
            else {
                new ErrorDialogHelper().showErrorDialogById(context,
                                                            R.string.common_err_print_failed,
                                                            null);
                setBusy(false);
            }
            return false;
        }
        @Override
        public void onFinished() {
            printHandler.dismissPrintDialog();
            printTaskHandler.dismissPrintDialog();
            new ErrorDialogHelper().showErrorDialogById(context,
                                                        R.string.common_err_print_failed,
                                                        null);
            setBusy(false);
        }
    }

    /**
     * Fills the page-over text with the number 5 and the label of the print-all-on-one-page
     * option; static so only a Context is needed.
     */
    static String buildPageOverMessage(Context context) {
        return String.format(context.getString(R.string.web_browser_page_over),
                             Integer.valueOf(5),
                             context.getString(R.string.web_browser_print_all_one_page));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, which is why this
        // precedes super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        AppAnalyticsManager.getInstance().showOptOutDialog(this);

        ComponentName callerName;
        // getCallingActivity is non-null only when this screen was started for a result, so the
        // analytics event is sent only for such callers whose class name is not empty.
        callerName = getCallingActivity();
        if (callerName != null) {
            String callerClassName;
            callerClassName = callerName.getClassName();
            if (TextUtils.isEmpty(callerClassName) == false) {
                AppAnalyticsManager.getInstance().sendFromOtherAppEvent(callerClassName);
            }
        }

        setBusy(false);

        context = activity = this;
        setContentView(createContentView(R.layout.browser_bottom));

        printCallback = new DownloadCallback();
        downloadCallback = new PrintCallback();

        loading = true;
        progressBar = (ProgressBar)findViewById(R.id.browser_progress);

        secureIcon = (ImageView)findViewById(R.id.browser_sec);

        urlEdit = (EditText)findViewById(R.id.browser_edit);
        reloadButton = (ImageButton) findViewById(R.id.btn_reload);
        webView = (WebView)findViewById(R.id.browser_web);
        captureWebView = (WebView)findViewById(R.id.browser_web_for_capture);
        // Both views get identical settings so the capture view renders pages the same way as the
        // visible one.
        configureWebSettings(webView.getSettings());
        configureWebSettings(captureWebView.getSettings());

        // Sets currentUrl from the stored latest page or default homepage, then from the launching
        // intent; onCreate reads the outcome back from currentUrl rather than from the return
        // value.
        resolveHomeUrl(webView);

        downloadLayout = (LinearLayout)findViewById(R.id.browser_download_layout);
        downloadList = (ListView)findViewById(R.id.browser_download_info);
        // The adapter starts with an empty list; onResume refills it from DownloadRegistry and
        // saveDownloadedFile appends to it.
        downloadAdapter =
            new DownloadProgressAdapter(this,
                  R.layout.download_progress_row,
                  new ArrayList<DownloadProgressItem>());
        printHandler = new PrintHandler(getMainLooper());
        uploadHandler = new UploadHandler(getMainLooper());
        exportHandler = new ExportHandler(getMainLooper());

        printTaskHandler = new PrintTaskHandler(getMainLooper());

        downloadList.setAdapter(downloadAdapter);

        ImageButton home = (ImageButton) findViewById(R.id.btn_home);
        ImageButton save = (ImageButton) findViewById(R.id.btn_save);
        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        ImageButton forward = (ImageButton) findViewById(R.id.btn_forward);
        ImageButton add_bookmark = (ImageButton) findViewById(R.id.btn_add);
        ImageButton open_bookmark = (ImageButton) findViewById(R.id.btn_bookmark);
        ImageButton otherapp = (ImageButton) findViewById(R.id.btn_print);

        ImageButton intentapp = (ImageButton)findViewById(R.id.btn_intent_app);

        // Each toolbar button gets its own listener object bound to this activity; the listeners
        // call back into methods such as reload, goBack, showAddBookmarkDialog and
        // showPrintOrIntentMenu.
        home.setOnClickListener(new OpenLauncherListener(
            WebBrowserActivity.this));
        reloadButton.setOnClickListener(new ReloadListener(
            WebBrowserActivity.this));
        save.setOnClickListener(new PdfExportListener(
            WebBrowserActivity.this));
        back.setOnClickListener(new PrimaryActionListener(
            WebBrowserActivity.this));
        forward.setOnClickListener(new SecondaryActionListener(
            WebBrowserActivity.this));
        add_bookmark.setOnClickListener(new AddBookmarkListener(
            WebBrowserActivity.this));
        open_bookmark.setOnClickListener(new OpenBookmarksListener(
            WebBrowserActivity.this));
        otherapp.setOnClickListener(new MenuClickListener(
            WebBrowserActivity.this));

        intentapp.setOnClickListener(new FooterClickListener(
            WebBrowserActivity.this));
        // The integration-app button is hidden here regardless of the listener set just above.
        intentapp.setVisibility(android.view.View.GONE);

        bindWebViewListeners();

        // Creates the capture working directory, which capturePages also recreates before
        // rendering.
        new File(Util.getInternalDirPath(context) + "capture").mkdirs();

        // A DATA_URL extra, when it is not a javascript: URL, overrides whatever resolveHomeUrl
        // chose, so its precedence is highest.
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("DATA_URL");
            if (url != null && isLoadableUrl(url)) {
                currentUrl = url;
            }
        }

        loadUrl(currentUrl);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // setBusy is called with false on every resume.
        setBusy(false);

        {
            // A recreated activity starts with an empty adapter, so rows are rebuilt from the ten
            // DownloadRegistry slots; only entries whose getCount() is 1 get a row, shown as
            // indeterminate (-1) with a cancel listener bound to the slot index.
            ArrayList<DownloadProgressItem> items = downloadAdapter.getItems();
            if (items.size() == 0) {
                int i;

                for (i=0;i<10;++i) {
                    WebEntry entry;

                    entry = DownloadRegistry.getEntry(i);
                    if (entry != null && entry.getCount() == 1) {
                        DownloadCancelListener cancel;
                        DownloadProgressItem item;

                        cancel =
                            new DownloadCancelListener(
                                WebBrowserActivity.this,
                                i);
                        item = new DownloadProgressItem(entry.getId(), cancel);
                        item.setFileName(entry.getUrl());
                        item.setProgress(-1);
                        items.add(item);
                    }
                }
            }

            // The layout and its height are refreshed only when rows exist; an empty list leaves
            // the layout's visibility as it was.
            if (items.size() != 0) {
                downloadLayout.setVisibility(View.VISIBLE);
                downloadAdapter.notifyDataSetChanged();
                updateDownloadListHeight();
            }
        }

        // Gives DownloadRegistry this instance so later download callbacks reach the live
        // activity.
        DownloadRegistry.setActivity(this);
        // resumed2 gates showProgress, which only shows a dialog fragment while the activity is
        // resumed.
        resumed2 = true;

        // Both flags are set in onActivityResult for request 999, which runs before onResume: a
        // successful sign-in retries the failed uploads, a failed one reports the stored results
        // as they stand.
        if (resumeUpload == true) {
            resumeUpload = false;
            retryUploads();
        } else if (resumePrint == true) {
            resumePrint = false;
            showSaveResult(pendingUploads);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed2 = false;
        // wasPaused records that the screen has been in the background at least once; nothing here
        // resets it.
        wasPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs go first; stopCapture finds the main view by id, so it must run before the
        // WebView is destroyed, and the clients are detached so no callbacks reach a destroyed
        // view.
        printHandler.dismissPrintDialog();
        printTaskHandler.dismissPrintDialog();

        stopCapture();
        webView.stopLoading();
        webView.freeMemory();
        webView.setVisibility(View.GONE);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }

    /**
     * Does nothing without back history; the URL bar is refreshed from webView.getUrl() right
     * after the navigation call.
     */
    protected void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            setUrlText(webView.getUrl());
        }
    }

    protected void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
            setUrlText(webView.getUrl());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDownloadListHeight();
    }

    /**
     * Sizes the download list to fit its rows, capped at half the screen, so a long list never
     * covers more than half of the page.
     */
    public void updateDownloadListHeight() {
        final ArrayList<DownloadProgressItem> items = this.downloadAdapter.getItems();
        final int size = items.size();
        if (size > 0) {
            // リストビューの高さ計算
            int height = 0;
            for (int i = 0; i < size; i++) {
                // Each row is inflated and measured with measure(0, 0), which is UNSPECIFIED on
                // both axes, giving its natural height.
                View listItem = this.downloadAdapter.getView(i, null, this.downloadList);
                listItem.measure(0, 0);
                height = height + listItem.getMeasuredHeight();
            }

            // Adds one divider between each pair of rows; three rows of 60 px with a 2 px divider
            // give 180 + 2 * 2 = 184 px.
            int itemHeight =
                height
                + downloadList.getDividerHeight()
                * (downloadAdapter.getCount() - 1);

            int boundHeight;
            // The cap is half the display height in portrait and half the display width otherwise;
            // on a 1080×1920 screen in portrait the cap is 960, so the 184 px example above is
            // used unchanged.
            if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {

                boundHeight = Util.getDisplayHeight(this) / 2 ;
            } else {
                boundHeight = Util.getDisplayWidth(this) / 2 ;
            }

            ViewGroup.LayoutParams params = downloadList.getLayoutParams();
            params.height = Math.min(itemHeight, boundHeight);

            downloadList.setLayoutParams(params);
        }
    }

    /**
     * The reload button doubles as a stop button: during a load it stops and restores the current
     * address in the URL bar, otherwise it reloads.
     */
    protected void reload() {
        if (loading) {
            webView.stopLoading();
            setUrlText(webView.getUrl());
        } else {
            webView.reload();
        }
    }

    /**
     * Keeps currentUrl and the URL bar equal without starting a load, unlike loadUrl.
     */
    private void setUrlText(String url) {
        currentUrl = url;
        urlEdit.setText(currentUrl);
    }

    /**
     * Applied to both WebViews: JavaScript and DOM storage on, pinch zoom without on-screen
     * controls, one window only, and wide viewport with overview mode so pages first appear fully
     * zoomed out.
     */
    protected void configureWebSettings(WebSettings settings) {
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setLightTouchEnabled(false);

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setPluginState(WebSettings.PluginState.ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * Refuses only javascript: addresses, in any letter case and with surrounding spaces trimmed;
     * text without a scheme, such as example.com, passes.
     */
    private boolean isLoadableUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || !"javascript".equalsIgnoreCase(scheme.trim());
    }

    public void setBusy(Boolean busy) {
    }

    /**
     * Builds the screen: a common frame (the variant without a tail on tablets), the phone or
     * tablet browser layout inside its body, and on phones the browser_bottom toolbar inside the
     * tail frame.
     */
    public View createContentView(int layoutResId) {
        LayoutInflater inflater
            = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup commonBody;
        if (getResources().getBoolean(R.bool.is_tablet) == true) {
            commonBody = (ViewGroup)inflater.inflate(R.layout.common_body_nottail, null);
        } else {
            commonBody = (ViewGroup)inflater.inflate(R.layout.common_body, null);
        }
        FrameLayout body = (FrameLayout)commonBody.findViewById(R.id.body);
        // 処理中ダイアログ
        this.progressDialog = new ProgressDialog(this);

        LayoutInflater inflaterView = LayoutInflater.from(this);
        // The is_tablet resource is read three times, once per choice, so all three always agree
        // for a given configuration.
        if (getResources().getBoolean(R.bool.is_tablet) == false) {
            this.mainView
                = inflaterView.inflate(R.layout.browser_main_notablet,
                    null);
        } else {
            this.mainView
                = inflaterView.inflate(R.layout.browser_main_tablet,
                    null);
        }

        body.addView(this.mainView);

        if (getResources().getBoolean(R.bool.is_tablet) == false) {
            // フッター
            FrameLayout tail = (FrameLayout)commonBody.findViewById(R.id.tail);
            tail.setVisibility(View.VISIBLE);
            tail.addView(inflaterView.inflate(R.layout.browser_bottom, null));
        }

        return commonBody;
    }

    /**
     * Precedence from lowest to highest: stored latest page or default homepage, the intent's data
     * URI, then ACTION_SEND text; each candidate must pass isLoadableUrl.
     */
    protected String resolveHomeUrl(WebView webView) {

        currentUrl = homePageProvider.getWebLatestPage(this, getString(R.string.web_browser_homepage));

        Intent intent = this.getIntent();

        if (intent != null) {
            Uri url = intent.getData();
            if (url != null && isLoadableUrl(url.toString())) {
                currentUrl = url.toString();
            }
        }
        {
            Intent send = this.getIntent();

            // A shared text is taken as a URL only when it is an ACTION_SEND intent with
            // EXTRA_TEXT present.
            if (send != null && Intent.ACTION_SEND.equals(send.getAction())) {
                Bundle bundle;
                CharSequence text;

                bundle = send.getExtras();
                if (bundle != null) {
                    text = bundle.getCharSequence(Intent.EXTRA_TEXT);
                    if (text != null && isLoadableUrl(text.toString())) {
                        currentUrl = text.toString();
                    }
                }
            }
        }

        return currentUrl;
    }

    private void bindWebViewListeners() {
        // Only the visible view gets progress, page, long-press and download listeners; the
        // capture view gets an EmptyWebViewClient.
        captureWebView.setWebViewClient(new EmptyWebViewClient(this));
        webView.setWebChromeClient(new ProgressWebChromeClient(
                WebBrowserActivity.this));
        webView.setWebViewClient(new PageWebViewClient(
                WebBrowserActivity.this));
        webView.setOnLongClickListener(new LongClickHitTestListener(
                WebBrowserActivity.this));
        webView.setDownloadListener(new FileDownloadListener(
                WebBrowserActivity.this));
        webView.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Enter key release acts; the event is always passed on to super afterwards.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                break;
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_ENTER:
                        String urlInput = urlEdit.getText().toString();
                        if (false == urlInput.equals(currentUrl)) {
                            String url;
                            String dot = ".";
                            if (urlInput.indexOf(dot) != -1) {
                                url = ensureScheme(urlInput);
                            } else {
                                url = googleSearchUrl(urlInput);

                            }
                            loadUrl(url);
                        }
                        // The keyboard is hidden even when the text is unchanged and nothing is
                        // loaded.
                        hideKeyboard();
                        break;
                }
                break;
            case KeyEvent.ACTION_MULTIPLE:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Loads without isLoadableUrl; callers filter addresses themselves where needed.
     */
    protected void loadUrl(String url) {
        currentUrl = url;
        urlEdit.setText(currentUrl);
        webView.loadUrl(currentUrl);
    }

    private String ensureScheme(String url) {
        return url.indexOf("://") == -1 ? "http://" + url : url;
    }

    /** Setting key of the search address; its default is the string web_browser_search_url. */
    static final String searchUrlKey = "web_search_url";

    /**
     * Joins the stored search address (key web_search_url, or the string resource), the device
     * language code and the encoded query; with language en and query a b the tail is en&q=a%20b.
     */
    private String googleSearchUrl(String query) {
        return homePageProvider.loadString(this, searchUrlKey, getString(R.string.web_browser_search_url))
                + Locale.getDefault().getLanguage()
                + "&q=" + Uri.encode(query);
    }

    /**
     * Switches the reload button between stop and reload icons and shows the progress bar reset to
     * 0 while loading.
     */
    public void setLoading(boolean isLoading) {
        loading = isLoading;
        if (loading) {
            reloadButton.setImageResource(R.drawable.action_icon_close);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        } else {
            reloadButton.setImageResource(R.drawable.action_icon_reload);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the portrait and landscape working directories obtained through Util.ensureSubDir.
     */
    final void refreshTempDirs() {
        ProhibitCombHelper.deleteDirectory(Util.ensureSubDir(context, "portrait"));
        ProhibitCombHelper.deleteDirectory(Util.ensureSubDir(context, "landscape"));
    }

    /**
     * Frees the bitmap held by the main view, which the layout provides as a CaptureWebView; it is
     * looked up by id rather than through the webView field.
     */
    final void stopCapture() {
        CaptureWebView webView = (CaptureWebView)findViewById(R.id.browser_web);
        webView.recycleBitmap();
    }

    private final String httpsPrefix = "https://";

    /**
     * saveMode and decoded destination types are compared against these; modeTwoAlt and
     * modeTwoExtra both equal modeTwo, so every check against them is a check for 2.
     */
    final int modeNone  = 0;
    final int modeOne   = 1;
    final int modeTwo   = 2;
    final int modeTwoAlt   = modeTwo;
    final int modeThree = 3;
    final int modeTwoExtra = modeTwo;

    /**
     * Registers a download with DownloadRegistry, attaches a FileDownloadTask, adds a progress row
     * and starts it; returns false, with nothing started, when any step fails.
     */
    final boolean saveDownloadedFile(int downloadType, String downloadUrl, String path, String fileName, String newPath) {
        boolean result;

        result = false;
        do {
            // A null name ends at once with false.
            if (fileName == null) {
                break;
            }

            // Only local saves (newPath null) need an extension and a free name: a name without a
            // dot fails, and when a.pdf exists in path the name becomes a(1).pdf, then a(2).pdf,
            // and so on.
            if (fileName != null && newPath == null) {
                String extension, baseName, checkPath;
                int count;

                if (-1 == fileName.lastIndexOf(".")) {
                    break;
                }

                extension = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                baseName = fileName.substring(0, fileName.lastIndexOf("."));
                count = 0;

                // 同名ファイルがある場合は連番を付ける
                checkPath = path + fileName;
                while (true == new File(checkPath).exists()) {
                    count++;
                    fileName = String.format("%s(%d)%s", baseName, count, extension);
                    checkPath = path + fileName;
                }
            }

            {
                WebEntry entry;
                String userAgent;
                int id;
                int downloadId;

                // The entry is registered before its task; a full registry (-1) or a refused
                // handler ends with false and no row is added.
                id = makeDownloadId();
                entry = new WebEntry(id,
                                     downloadUrl,
                                     fileName,
                                     path,
                                     newPath);
                downloadId = DownloadRegistry.addEntry(entry);

                userAgent = webView.getSettings().getUserAgentString();

                if (downloadId == -1
                        || DownloadRegistry.setHandler(downloadId,
                                new FileDownloadTask(this, userAgent, entry)) == false) {
                    break;
                }

                {
                    DownloadProgressAdapter adapter;
                    ArrayList<DownloadProgressItem> items;

                    adapter = downloadAdapter;
                    items = adapter.getItems();

                    // The row is keyed by the entry id, which the download callbacks match to
                    // update or remove it.
                    items.add(new DownloadProgressItem(entry.getId(), new DownloadCancelResetListener(
                            WebBrowserActivity.this, downloadId)));

                    // uploading stays true for storage targets (newPath set) until the upload
                    // completes or is cancelled; while it is true showRegisterFileDialog opens
                    // nothing.
                    uploading = false;
                    if (newPath != null) {
                        uploading = true;
                    }
                    DownloadRegistry.getHandler(downloadId).activate(new String[] { entry.getTitle() });
                }
            }

            result = true;
        } while (false);

        return result;
    }

    /**
     * Builds a time-based id; Calendar.MONTH is zero-based, so 5 March at 14:07:09 gives
     * 2*100000000 + 5*1000000 + 14*10000 + 7*100 + 9 = 205140709, and the largest possible value,
     * 1131235959, still fits in an int. The year is not included.
     */
    private int makeDownloadId() {
        int id;
        Calendar calendar;

        calendar = Calendar.getInstance();
        id =
            calendar.get(Calendar.MONTH) * 100000000
            + calendar.get(Calendar.DAY_OF_MONTH) * 1000000
            + calendar.get(Calendar.HOUR_OF_DAY) * 10000
            + calendar.get(Calendar.MINUTE) * 100
            + calendar.get(Calendar.SECOND);

        return id;
    }

    /**
     * Removes every occurrence of each string in ForbiddenSymbols.SYMBOLS in turn; a name made
     * only of such symbols comes out empty, which buildCaptureName replaces with a default.
     */
    String stripForbiddenChars(String name) {
        int loop;

        for (loop = 0;loop < ForbiddenSymbols.SYMBOLS.length;++loop) {
            name = name.replace(ForbiddenSymbols.SYMBOLS[loop], "");
        }

        return name;
    }

    /**
     * Writes the current page as a PDF into dirPath under a name made unique by makeUniquePdfName;
     * true only when capturePages returns 0.
     */
    boolean saveCaptureAsPdf(String dirPath, String title) {
        String fileName, fullPath;

        fileName = makeUniquePdfName(dirPath, title);
        fullPath = Util.getInternalDirPath(context) + fileName;
        return captureToPdf(dirPath + fileName, printCallback);
    }

    /**
     * Cuts the title at its last .pdf, strips forbidden characters and appends .pdf: Report.pdf
     * stays Report.pdf, or becomes Report(1).pdf when that file exists. The .pdf search is
     * case-sensitive, so A.PDF becomes A.PDF.pdf.
     */
    final String makeUniquePdfName(String dirPath, String title) {
        int index = title.lastIndexOf(".pdf");
        String baseName = stripForbiddenChars(-1 < index ? title.substring(0, index) : title);
        String fileName = baseName + ".pdf";
        String checkPath = dirPath + fileName;
        int count = 0;

        // 同名ファイルがある場合は連番を付ける
        while (new File(checkPath).exists()) {
            count++;
            fileName = String.format("%s(%d)%s", baseName, count, ".pdf");
            checkPath = dirPath + fileName;
        }
        return fileName;
    }

    /**
     * Orientation 0 follows the current screen orientation and no screen-capture mode is
     * requested.
     */
    boolean captureToPdf(String captureFilePath, BitmapFactoryResultListener listener) {
        return capturePages(captureFilePath, listener, 0, false) == 0;
    }

    /**
     * Returns the raw code of capturePages (0, -1 or -2) so the caller can tell a page-over from
     * other failures.
     */
    int capturePagesAuto(String captureFilePath, BitmapFactoryResultListener listener, boolean screenCapture) {
        return capturePages(captureFilePath, listener, 0, screenCapture);
    }

    /**
     * Renders the page into page images in the capture directory and converts them into one PDF at
     * captureFilePath, with paper size and direction taken from the orientation argument.
     */
    final int capturePages(String captureFilePath, BitmapFactoryResultListener listener, int orientation, boolean screenCapture) {
        int paperHeight = 530;
        int res = 0;
        CaptureWebView captureView = (CaptureWebView)this.webView;
        Configuration configuration = getResources().getConfiguration();
        int pdfDirection;
        int paperWidth;

        // Orientation 0 in landscape gives direction 0 on a 750×530 page; 0 in portrait falls
        // through to the default, as does any unknown value, giving direction 1 on 530×750; 1
        // forces direction 0 on 750×530.
        switch (orientation) {
        case 0:
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                pdfDirection = 0;
                paperWidth = 750;
                break;
            }
            // 縦向きは既定の処理へ
        default:
            pdfDirection = 1;
            paperWidth = 530;
            paperHeight = 750;
            break;
        case 1:
            pdfDirection = 0;
            paperWidth = 750;
            break;
        }

        // Loops only to retry after a bitmap failure; every other path returns on the first pass.
        while (true) {
            // A bitmap from the asynchronous capture is used when present; otherwise the page is
            // drawn into a Picture, and a missing or zero-sized Picture fails with -1.
            Bitmap bitmap = captureView.getCapturedBitmap();
            Picture picture;
            if (bitmap == null) {
                picture = captureView.capturePicture();
                if (picture == null) {
                    Logger.logError("WebBrowserActivity", "Returned Object from capturePicture() is null!!!!");
                    return -1;
                }
                if (0 == picture.getWidth() || 0 == picture.getHeight()) {
                    return -1;
                }
            } else {
                picture = null;
            }

            // failure is the code returned when no PDF results: it stays -2 only when rendering
            // throws KMAppPageOver, and becomes -1 once rendering has returned.
            int failure = -2;
            String[] pages;
            try {
                String destPath = Util.getInternalDirPath(context)
                    + "capture";
                new File(destPath).mkdirs();
                pages = Util.renderPageImages(destPath,
                                               picture,
                                               bitmap,
                                               paperWidth,
                                               paperHeight,
                                               screenCapture);
                failure = -1;
            } catch (IOException e) {
                // With a bitmap, an error frees it and goes round again, so the next pass takes
                // whatever getCapturedBitmap now returns, or the Picture path when it is null;
                // without a bitmap the method gives up with -1.
                if (bitmap != null) {
                    // ビットマップを解放して再試行
                    captureView.recycleBitmap();
                    continue;
                }
                return -1;
            } catch (OutOfMemoryError e) {
                if (bitmap != null) {
                    // ビットマップを解放して再試行
                    captureView.recycleBitmap();
                    continue;
                }
                return -1;
            } catch (KMAppPageOver e) {
                pages = null;
            } catch (Exception e) {
                if (bitmap != null) {
                    // ビットマップを解放して再試行
                    captureView.recycleBitmap();
                    continue;
                }
                return -1;
            }

            // Returns 0 when the PDF was written, -1 when rendering gave no pages or the converter
            // returned non-zero, and -2 for page-over.
            if (pages == null) {
                res = failure;
            } else {
                PngToPdfConverter converter = new PngToPdfConverter();
                // PDFファイル作成
                if (converter.convertPngToPdf(captureFilePath,
                                              pages,
                                              AppPreferences.getInstance().getOtherDefPaper(context),
                                              pdfDirection) != 0) {
                    res = failure;
                }
            }
            return res;
        }
    }

    boolean capturePng(String pngFilePath, BitmapFactoryResultListener listener) {
        return capturePngWithOrientation(pngFilePath, listener, 0);
    }

    /**
     * Snapshots the visible WebView through its drawing cache, writes it to pngFilePath + .png,
     * converts that PNG into a PDF at pngFilePath and deletes the PNG; false when the bitmap fails
     * Util.isWithinSize, the PNG cannot be written or the converter returns non-zero.
     */
    boolean capturePngWithOrientation(String pngFilePath, BitmapFactoryResultListener listener, int orientation) {
        int res;
        String pngPath;
        Bitmap bitmap;
        OutputStream outStream;
        boolean success;
        int pdfDirection;

        success = false;

        do {
            webView.setDrawingCacheEnabled(true);
            bitmap = webView.getDrawingCache();
            if (!Util.isWithinSize(bitmap.getWidth(), bitmap.getHeight())) break;

            // Orientation 0 picks direction 0 for a wider-than-tall bitmap such as 1280×720 and 1
            // otherwise; 1 forces 0 and any other value gives 1.
            switch (orientation) {
            case 0:
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    pdfDirection = 0;
                    break;
                }
                // 縦長は既定の処理へ
            default:
                pdfDirection = 1;
                break;
            case 1:
                pdfDirection = 0;
                break;
            }

            pngPath = pngFilePath + ".png";
            try {
                outStream = new FileOutputStream(pngPath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.close();
            } catch (IOException e) {
                bitmap.recycle();
                webView.setDrawingCacheEnabled(false);
                break;
            }
            bitmap.recycle();

            PngToPdfConverter converter = new PngToPdfConverter(null, null, null);
            res = converter.invokeWithSingleArg(pngFilePath,
                    pngPath, AppPreferences.getInstance().getOtherDefPaper(context), pdfDirection);
            new File(pngPath).delete();
            webView.setDrawingCacheEnabled(false);
            if (res != 0) break;

            success = true;
        } while (false);

        return success;
    }

    /**
     * Needs a focused view for the window token; with no focus nothing is hidden.
     */
    final void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        if (null != getCurrentFocus()) {
            inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Pre-fills the title and address from the current page; both views are handed to
     * BookmarkSaveListener for the OK button.
     */
    protected void showAddBookmarkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.web_browser_add_new_bookmark);
        View body = LayoutInflater.from(this).inflate(R.layout.bookmark_add_dlg, null);
        builder.setView(body);

        TextView title = (TextView) body.findViewById(R.id.bookmark_add_title);
        title.setText(webView.getTitle());

        TextView url = (TextView) body.findViewById(R.id.bookmark_add_url);
        url.setText(webView.getUrl());

        builder.setPositiveButton(R.string.dialog_ok,
                new BookmarkSaveListener(WebBrowserActivity.this, title, url));
        builder.setNegativeButton(R.string.dialog_cancel, new DismissClickListener(
                WebBrowserActivity.this));
        builder.create().show();
    }

    /**
     * Request code 1 is matched in onActivityResult, which loads the DATA_URL the bookmark screen
     * returns with RESULT_OK.
     */
    protected void openBookmarks() {
        Intent intent = new Intent(this, BookmarkActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                loadUrl(data.getStringExtra("DATA_URL"));
            }
        } else if (777 == requestCode) {
            super.onActivityResult(requestCode, resultCode, data);

            // Request 777 returns the destination picked for the open save dialog: storage type 1
            // takes a local directory from the returned URI's path, type 2 a storage parcel that
            // is also kept in selectedParcel for the upload code.
            if (registerFileFragment != null) {
                // メニューの保存先が選択されたので保存先を設定する
                int type = registerFileFragment.getStorageType();
                if (1 == type) {
                    if (Activity.RESULT_OK == resultCode) {
                        Uri uri = data.getData();
                        if (uri != null && TextUtils.isEmpty(uri.getPath()) == false) {
                            String dirData = ScanFileUtils.encodeLocalPath(uri.getPath());
                            registerFileFragment.setDirPath(dirData);
                        } else {
                            Logger.logWarning("WebBrowserActivity", "return data is empty.");
                        }
                    }
                } else if (2 == type && Activity.RESULT_OK == resultCode) {
                    selectedParcel = (UploadParcel) data.getParcelableExtra("SaasPath");
                    if (selectedParcel != null) {
                        String dirData = ScanFileUtils.encodeUploadParcel(selectedParcel);
                        registerFileFragment.setDirPath(dirData);
                    } else {
                        Logger.logWarning("WebBrowserActivity", "UploadParcel is empty.");
                    }
                }
            }
        } else if (999 == requestCode) {
            // The sign-in outcome is only recorded here; onResume, which runs after this callback,
            // retries or reports.
            if (resultCode == SharePointRemoteAuthActivity.RESULT_SUCCESS) {
                resumeUpload = true;
            } else if (resultCode == SharePointRemoteAuthActivity.RESULT_FAILURE) {
                resumePrint = true;
            }
        } else if (2 == requestCode) {
            // For request 2, results 302 and 801 start printing with the stored sourceUri and
            // targetUri; any other result is ignored.
            switch (resultCode) {
            case 302:
            case 801:
                EasyConnectUtil.startPrintActivityWithOrientation(
                        this, data, sourceUri, targetUri, 3);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Produces a fixed prefix plus the cleaned page title; a null title, or one that is empty
     * after stripping, becomes capture, so the name is never just the prefix.
     */
    String buildCaptureName(String pageTitle) {
        StringBuffer fileName;
        String title;

        fileName = new StringBuffer();

        if (pageTitle == null) {
            title = "";
        } else {
            title = pageTitle;
        }
        title = stripForbiddenChars(title);
        if (title.length() <= 0) {
            title = "capture";
        }

        fileName.append("ineoPRINTWeb_")
            .append(title);

        return fileName.toString();
    }

    String guessFileName(String url) {
        String fileName = null;

        try {
            URL urlStream = new URL(url);
            String[] splitedName = urlStream.getFile().split("/");

            if (splitedName.length > 0) {
                fileName = splitedName[splitedName.length - 1];

                if (-1 < fileName.indexOf("?")) {
                    fileName = fileName.substring(0, fileName.indexOf("?"));
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            fileName = null;
        }

        return fileName != null && -1 < fileName.lastIndexOf(".") ? stripForbiddenChars(fileName) : "";
    }

    /**
     * 印刷設定ダイアログのアイテムの状態を保存するもの
     */
    int printChoice = 0;

    /**
     * Single-choice dialog over the web_print entries with printChoice preselected;
     * SelectedIndexListener receives each selection and ChoiceActionListener the OK press.
     */
    protected void showPrintMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WebBrowserActivity.this);
        SelectedIndexListener wPrintListener = new SelectedIndexListener(this);
        ChoiceActionListener printRunListener = null;

        builder.setNegativeButton(R.string.dialog_cancel, new CancelClickListener(
            WebBrowserActivity.this));

        printRunListener = new ChoiceActionListener(this);

        builder.setTitle(R.string.web_browser_print);
        builder.setSingleChoiceItems(R.array.web_print, printChoice, wPrintListener);

        builder.setPositiveButton(R.string.dialog_ok, printRunListener);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();
    }

    /**
     * Same choice list, but OK goes to IntegrationSelectorClickListener with an ACTION_VIEW intent
     * and the context from findDialogContext.
     */
    protected void showIntentAppMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WebBrowserActivity.this);
        ChoiceIndexListener selectedListener = new ChoiceIndexListener(this);
        IntegrationSelectorClickListener integrationListener = null;

        builder.setNegativeButton(R.string.dialog_cancel, new OkClickListener(
            WebBrowserActivity.this));

        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        Context context = findDialogContext();
        integrationListener = new IntegrationSelectorClickListener(this,
                context, appIntent);

        builder.setTitle(R.string.web_browser_intent_app);
        builder.setSingleChoiceItems(R.array.web_print, printChoice, selectedListener);

        builder.setPositiveButton(R.string.dialog_ok, integrationListener);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();
    }

    /**
     * Uses the focused view's context, falls back to the application context when nothing has
     * focus, and returns null if either lookup throws.
     */
    private Context findDialogContext() {
        Context context = null;

        try {
            View focus = getCurrentFocus();
            if (focus == null) {
                context = getApplication().getApplicationContext();
            } else {
                context = focus.getContext();
            }
        } catch (Exception e) {
            context = null;
        }

        return context;
    }

    /**
     * Passed to each CancelableProgressDialog the print handlers create.
     */
    private Validatable printListener = new AlwaysAllowGuard(this);
    /**
     * Set when the save dialog returns a storage parcel; the upload methods prefer it over the
     * parcel decoded from the encoded path.
     */
    private UploadParcel selectedParcel = null;
    private CmnProgressDialogFragment progressFragment = null;
    /**
     * Decoded display path of the current upload target, put into the result toast or error; an
     * empty value shows as empty text.
     */
    private String uploadDisplayName = null;
    /**
     * Both flags are set for request 999 in onActivityResult and consumed, then cleared, in
     * onResume.
     */
    private boolean resumeUpload = false;
    private boolean resumePrint = false;

    /**
     * Open save dialog; onAttachFragment reassigns it when the fragment manager restores the
     * fragment, so its results still reach this activity.
     */
    RegisterFileDialogFragment registerFileFragment = null;
    /**
     * Upload results held while the storage sign-in runs; retryUploads re-sends the failed ones
     * and showSaveResult reports them.
     */
    private ArrayList<StorageUploader.UploadResult> pendingUploads = null;

    /**
     * Download id and result code saved when a downloaded file is sent to storage, so
     * handleUploadFailure can finish that download once the upload reports back.
     */
    private int uploadDownloadId = -1;
    private int uploadStatus = -1;

    /**
     * 保存ダイアログで指定された保存要求
     */
    RegisterFileEvent pendingSaveRequest = null;
    /**
     * 1: ダウンロードファイルの保存, 2: 表示中ページの保存
     */
    int saveMode = 0;
    /**
     * Handed to saveDownloadedFile as its download type.
     */
    int saveType = 0;
    /**
     * ダウンロード元URL
     */
    String savePath = null;
    /**
     * 保存ダイアログを表示しているかどうか
     */
    boolean waitingSaveDialog = false;
    /**
     * アップロード中かどうか
     */
    boolean uploading = false;

    /**
     * この画面がバックグランドに回されていたかどうか
     */
    boolean wasPaused = false;

    /**
     * Tasks queued by accept() right after the lock-password dialog is opened.
     */
    ArrayList<Runnable> pendingActions = new ArrayList<Runnable>();
    /**
     * Set by onModeSelected: true when an NFC print mode was chosen, false when the choice was 0.
     */
    boolean printing = false;
    /**
     * Tag data kept only when the NFC start dialog was actually shown.
     */
    NfcTagAnalyzeData nfcData = null;
    int nfcMode = 0;
    /**
     * Both URIs are passed to the print activity when request 2 returns 302 or 801.
     */
    Uri sourceUri = null;
    Uri targetUri = null;

    /**
     * Shows a non-cancelable printing spinner and runs PrintTask for the message it receives.
     */
    class PrintHandler extends Handler {
        final WebBrowserActivity activity = WebBrowserActivity.this;
        PrintHandler(Looper looper) {
            super(looper);
        }
        void startPrintDelayed(int what, boolean doSchedule) {
            setBusy(true);
            WebBrowserActivity activity = WebBrowserActivity.this;
            printProgressDialog =
                new CancelableProgressDialog(activity,
                                             printListener,
                                             false);
            printProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            printProgressDialog.setMessage(getString(R.string.common_label_printing));
            printProgressDialog.setCancelable(false);
            printProgressDialog.show();

            // When the capture did not start, the handler posts its own message after 100 ms and
            // blocks through addInhibitor until handleMessage removes it; otherwise the handler
            // and id were already handed to CaptureReadyListener by startCapture.
            if (true == doSchedule) {
                printHandler.sendMessageDelayed(printHandler.obtainMessage(what), 100L);
                PSMFragmentActivity.addInhibitor(this);
            }
        }
        @Override
        public void handleMessage(Message message) {
            // The message id selects the job given to PrintTask; onModeSelected uses 0.
            new PrintTask(this).activate(new Integer[]{message.what});
            PSMFragmentActivity.removeInhibitor(this);
        }
        /**
         * The dialog field belongs to the activity, so this closes whichever handler's dialog is
         * open and does nothing when none is.
         */
        void dismissPrintDialog() {
            if (printProgressDialog != null) {
                printProgressDialog.dismiss();
                printProgressDialog = null;
            }
        }
        /**
         * Idle means no dialog or one no longer showing; onKeyDown swallows keys while either
         * handler is not idle.
         */
        boolean isPrintIdle() {
            return printProgressDialog == null || printProgressDialog.isShowing() == false;
        }
    }

    /**
     * Same dialog and scheduling as PrintHandler, but its messages run PdfExportTask, and
     * startPrint keeps the given Intent in pendingIntent.
     */
    class PrintTaskHandler extends PrintHandler {
        Intent pendingIntent = null;
        PrintTaskHandler(Looper looper) {
            super(looper);
        }
        void startPrint(int what, Intent data, boolean doSchedule) {
            setBusy(true);
            pendingIntent = data;
            WebBrowserActivity activity = WebBrowserActivity.this;
            printProgressDialog =
                new CancelableProgressDialog(activity,
                                             printListener,
                                             false);
            printProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            printProgressDialog.setMessage(getString(R.string.common_label_printing));
            printProgressDialog.setCancelable(false);
            printProgressDialog.show();

            if (true == doSchedule) {
                printTaskHandler.sendMessageDelayed(printTaskHandler.obtainMessage(what), 100L);
                PSMFragmentActivity.addInhibitor(this);
            }
        }
        @Override
        public void handleMessage(Message message) {
            new PdfExportTask(this).activate(new Integer[]{message.what});
            PSMFragmentActivity.removeInhibitor(this);
        }
        @Override
        void dismissPrintDialog() {
            super.dismissPrintDialog();
        }
        @Override
        boolean isPrintIdle() {
            return super.isPrintIdle();
        }

    }

    /**
     * Opens the save-name dialog for fileName and the encoded directory unless an upload is
     * running.
     */
    final void showRegisterFileDialog(String fileName, String encodeDir) {
        int extra;

        extra = -1;

        // Names containing .pdf anywhere pass 131 to the dialog instead of -1.
        if (fileName.lastIndexOf(".pdf") >= 0) {
            extra = 131;
        }

        do {
            // waitingSaveDialog is set only when a dialog was actually shown; accept() clears it
            // for both of its result codes.
            if (true == uploading) break;

            registerFileFragment = RegisterFileDialogFragment.newInstance(extra, fileName, encodeDir);
            registerFileFragment.show(getSupportFragmentManager(),
                                      "scan_register_file_name_dialog_title");
            waitingSaveDialog = true;
        } while (false);
    }

    @Override
    public boolean accept(ResultCode resultCode) {
        boolean result = false;

        // A null result is not handled and returns false; codes other than 3001 and 3002 also
        // return false.
        if (resultCode == null) return result;

        switch (resultCode.getResultCode()) {
        case 3001:{
            String extension, dirData;
            RegisterFileEvent cast;
            int fileExt;

            Logger.logInfo("WebBrowserActivity", "> UI_REQUEST_SCAN_EXECUTE_SAVE_FILE");

            result = true;
            waitingSaveDialog = false;
            cast = (RegisterFileEvent)resultCode;

            extension = cast.extension;
            // A name that is empty, or is nothing but the extension (such as .pdf), is refused
            // with an error whose listener gets the extension and the chosen directory, and
            // nothing is saved.
            if (extension == null && "".equals(cast.fullName) ||
                extension != null && extension.equals(cast.fullName)) {
                String encodeDir;

                encodeDir = cast.dirData;
                new ErrorDialogHelper().showErrorDialogById(this, R.string.scan_no_save_file_name_message,
                                                            new SaveNameListener(this, extension, encodeDir));
                break;
            }

            pendingSaveRequest = cast;
            // The destination's decoded type and saveMode together choose the save path.
            fileExt = ScanFileUtils.decodeType(cast.dirData);
            dirData = cast.dirData;

            // saveMode 1 saves the pending download: type 2 downloads into the internal directory
            // with the destination kept as newPath, so it is uploaded after it finishes; type 1
            // with the document lock enabled asks for the password and queues ExportPdfTask; any
            // other type downloads straight into the decoded directory.
            if (saveMode == modeOne) {
                if (modeTwoAlt == fileExt) {
                    String homeDir, captureFilePath;

                    homeDir = Util.getInternalDirPath(context);
                    captureFilePath = homeDir;
                    saveDownloadedFile(saveType, savePath, captureFilePath, cast.fullName, cast.dirData);
                } else if (modeOne == fileExt &&
                           LauncherSettingPrefs.getDocLockVer210(this) == true) {
                    showLockPasswordDialog();
                    pendingActions.add(new ExportPdfTask(this));
                } else {
                    String[] returnValues;
                    String fileName, path;

                    // splitLengthPrefixed splits the encoded destination into fields; field 1 is
                    // used as the directory and gets a trailing separator.
                    returnValues = AppUtility.splitLengthPrefixed(cast.dirData);
                    fileName = cast.fullName;
                    path = returnValues[modeOne] + File.separator;

                    saveDownloadedFile(saveType, savePath, path, fileName, null);
                }
            } else if (saveMode == modeTwo) {
                if (modeTwoExtra == fileExt) {
                    String homeDir;

                    String filename = "";
                    String dirpath = "";

                    homeDir = dirData;
                    dirpath = homeDir;
                    filename = cast.fullName;

                    startUploadSave(dirpath, filename);
                } else if (modeOne == fileExt &&
                           LauncherSettingPrefs.getDocLockVer210(this) == true) {
                    showLockPasswordDialog();
                    pendingActions.add(new ExportFileTask(this));
                } else {
                    String[] returnValues;
                    String filename = "";
                    String dirpath = "";

                    returnValues = AppUtility.splitLengthPrefixed(cast.dirData);
                    dirpath = returnValues[modeOne] + File.separator;
                    filename = cast.fullName;

                    startPrintJob(dirpath, filename);
                }
            }
            break;
        }
        // A 3002 result only clears the waiting flag and counts as handled.
        case 3002:
            waitingSaveDialog = false;
            result = true;
            break;
        default:
            break;
        }

        return result;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Matches the restored fragment by simple class name and re-registers this activity as its
        // listener.
        if (fragment != null) {
            String fragmentClassName = fragment.getClass()
            .getSimpleName();

            // 保存ファイル名ダイアログ
            if (RegisterFileDialogFragment.class.getSimpleName()
            .equals(fragmentClassName)) {
                registerFileFragment = (RegisterFileDialogFragment) fragment;
                registerFileFragment.setListener(this);
            }
        }
    }

    /**
     * Does nothing while BitmapFactoryControl is running; otherwise exportHandler.start stores a
     * CaptureSaveTask with the directory and name and sends message 3 itself only when the
     * asynchronous capture did not start.
     */
    private void startUploadSave(String homeUrl, String filename) {
        CaptureSaveTask task;
        boolean screenCapture;

        hideKeyboard();

        screenCapture = false;
        do {
            if (BitmapFactoryControl.isRunning()) break;

            task = new CaptureSaveTask(this);

            // スクリーンキャプチャが有効か、無効か
            screenCapture = startCapture(exportHandler, 3);
            exportHandler.start(task, homeUrl, filename, !screenCapture);
        } while (false);
    }

    /**
     * Message id 2, the id startPrintJob passes to startCapture.
     */
    class UploadHandler extends SaveFileHandler {
        UploadHandler(Looper looper) {
            super(looper, 2);
        }
    }

    /**
     * Message id 3, the id startUploadSave passes to startCapture.
     */
    class ExportHandler extends SaveFileHandler {
        ExportHandler(Looper looper) {
            super(looper, 3);
        }
    }

    /**
     * Holds one pending save task with its directory and file name and runs it when a message with
     * its own id arrives.
     */
    class SaveFileHandler extends Handler {
        protected PSMAsyncTask<String, Void, Boolean> saveTask;
        protected String saveDir;
        protected String saveFile;
        protected int taskWhat;
        SaveFileHandler(Looper looper, int what) {
            super(looper);
            this.taskWhat = what;
        }
        /**
         * Later calls replace the stored task; with doSchedule the message is sent immediately and
         * an inhibitor is added until handleMessage runs.
         */
        public void start(
            PSMAsyncTask<String, Void, Boolean> task,
            String saveDir, String saveFile, boolean doSchedule) {
            this.saveTask = task;
            this.saveDir = saveDir;
            this.saveFile = saveFile;
            Logger.logDebug("WebBrowserActivity",
                            "SaveFileHandler start saveDir = " + saveDir
                            + " saveFile = " + saveFile);
            if (true == doSchedule) {
                sendEmptyMessage(this.taskWhat);
                PSMFragmentActivity.addInhibitor(this);
            }
        }
        /**
         * Runs the stored task with {saveDir, saveFile} only for its own id and logs an error when
         * none is stored; the inhibitor is removed for every message.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == this.taskWhat) {
                if (saveTask != null) {
                    saveTask.activate(new String[]{saveDir, saveFile});
                } else {
                    Logger.logError("WebBrowserActivity", "AsyncTask is null!!" +
                                                " So can't execute task");
                }
            }
            PSMFragmentActivity.removeInhibitor(this);
        }
    }

    /**
     * Uploads the internal capture.pdf under fileName to selectedParcel or, when none was picked,
     * to the parcel decoded from path; a missing file only logs a warning and no upload starts.
     */
    final void startPdfUpload(String path, String fileName) {
        showProgress(getString(R.string.filer_upload_progress_title),
                     getString(R.string.filer_upload_progress_message));

        UploadParcel parcel = selectedParcel;
        if (parcel == null) {
            parcel = ScanFileUtils.decodeUploadParcel(path);
        }
        uploadDisplayName = ScanFileUtils.decodeDisplayPath(path);

        if (uploadManager == null) {
            uploadManager = new StorageUploader(this, new Handler());
        }
        ArrayList<StorageUploader.UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();

        // The upload source is the internal directory plus capture.pdf, the same file
        // showSaveResult deletes afterwards.
        String filepath = Util.getInternalDirPath(context) + "capture";
        String destFileName = filepath + ".pdf";
        File check = new File(destFileName);
        if (check.exists() && check.isFile()) {
            tasks.add(uploadManager.new UploadTask(parcel,
                                                   check.getAbsolutePath(),
                                                   fileName));
        } else {
            Logger.logWarning("WebBrowserActivity", "File is empty. > " + destFileName);
        }

        if (tasks.size() > 0) {
            uploadManager.upload(tasks, this);
            uploading = true;
        }

    }

    /**
     * True as soon as one result failed with a KMAppAuthException on an account whose storage type
     * is 1; a null list gives false.
     */
    private boolean hasAuthFailure(ArrayList<StorageUploader.UploadResult> result) {
        boolean auth = false;

        if (result == null) return auth;

        for (StorageUploader.UploadResult item : result) {
            if (item.exception != null &&
                KMAppAuthException.class.isInstance(item.exception)
                && item.parcel
                .getAccountInfo()
                .getStorageType() == 1) {
                auth = true;
                break;
            }
        }
        return auth;
    }

    /**
     * Counts results carrying an exception; a null list counts as 0 failures.
     */
    private int countFailures(ArrayList<StorageUploader.UploadResult> result) {
        int count = 0;
        if (result != null) {
            for (StorageUploader.UploadResult res : result) {
                if (res.exception != null) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Keeps all results in pendingUploads and opens the remote sign-in for the first result's
     * account with request 999; nothing opens for an empty list or a first result without account
     * data.
     */
    private void startSharePointAuth(ArrayList<StorageUploader.UploadResult> result) {
        if (uploadManager == null) {
            uploadManager = new StorageUploader(this, new Handler());
        }
        pendingUploads = result;
        if (pendingUploads == null || pendingUploads.size() <= 0) return;
        UploadParcel parcel = pendingUploads.get(0).parcel;
        AccountDataInfo account = (parcel != null) ? parcel.getAccountInfo() : null;
        if (account == null) return;
        SharePointStorage.startRemoteAuthActivity(this, account.getId(), 999);
    }

    /**
     * Re-sends only results that carry an exception, with their original parcel, path and name;
     * nothing happens while uploadManager is null.
     */
    private void retryUploads() {
        if (uploadManager != null) {
            ArrayList<StorageUploader.UploadTask> list = new ArrayList<StorageUploader.UploadTask>();
            for (StorageUploader.UploadResult item : pendingUploads) {
                if (item.exception != null) {
                    list.add(uploadManager.new UploadTask(item.parcel,
                                                          item.path,
                                                          item.name));
                }
            }
            showProgress(getString(R.string.filer_upload_progress_title),
                         getString(R.string.filer_upload_progress_message));
            uploadManager.upload(list, this);
            uploading = true;
        }
    }

    /**
     * Shows a completion toast naming the destination when no result failed and an error dialog
     * otherwise, then hides the progress dialog and deletes the capture PDF.
     */
    private void showSaveResult(ArrayList<StorageUploader.UploadResult> result) {
        int count = countFailures(result);

        if (count <= 0) {
            ToastHelper.showToast(this, String.format(getString(R.string.msg_file_save_complete_disp_dir),
                                                      TextUtils.isEmpty(uploadDisplayName) == true ?
                                                      "" : uploadDisplayName));
        } else if (1 <= count) {
            String message = getString(R.string.msg_failed_file_save,
                                       TextUtils.isEmpty(uploadDisplayName) == true ? "" : uploadDisplayName);
            new ErrorDialogHelper().showErrorDialog(this, message, null);
        } else {
            String message = getString(R.string.msg_failed_file_save,
                                       TextUtils.isEmpty(uploadDisplayName) == true ? "" : uploadDisplayName);
            new ErrorDialogHelper().showErrorDialog(this, message, null);
        }
        hideProgress();

        // キャプチャ画像を削除
        File check = new File(Util.getInternalDirPath(context) + "capture.pdf");
        if (check.exists() && check.isFile()) {
            check.delete();
        }
        // Cleared so the next upload round builds a new uploader.
        uploadManager = null;
    }

    private boolean resumed2 = false;

    /**
     * Shows a new progress fragment unless one is already resumed with the same title and message;
     * nothing is shown while the activity is not resumed, since committing a fragment transaction
     * after state is saved throws.
     */
    protected void showProgress(final String title, final String msg) {
        if (progressFragment == null ||
            progressFragment.isResumed() == false ||
            progressFragment.getTitle().equals(title) == false ||
            progressFragment.getMessage().equals(msg) == false) {
            if (resumed2 == true) {
                progressFragment = CmnProgressDialogFragment.newInstance();
                progressFragment.setTitleAndMessage(title, msg);
                progressFragment.show(getSupportFragmentManager(),
                                      CmnProgressDialogFragment.class.getName());
            }
        }
    }

    /**
     * Dismisses through the fragment when it is resumed, then closes its dialog directly if it is
     * still showing.
     */
    protected void hideProgress() {
        if (progressFragment != null) {
            if (progressFragment.isResumed() == true) {
                progressFragment.dismiss();
            }
            Dialog dialog = progressFragment.getDialog();
            if (dialog != null && dialog.isShowing() == true) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Posts an ongoing, non-clearable notification with an indeterminate bar and marks the
     * matching row indeterminate (-1); ids unknown to DownloadRegistry are ignored.
     */
    public void onDownloadStarted(int id) {
        WebEntry entry = DownloadRegistry.findEntryById(id);
        if (entry != null) {
            String message = String.format(getString(R.string.web_browser_download_start), entry.getUrl());
            DownloadInfo info = new DownloadInfo();
            info.taskId = entry.getId();
            info.icon = android.R.drawable.stat_sys_download;
            info.title = message;
            info.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            info.message = message;
            info.progress = 0;
            info.indeterminate = true;
            showDownloadNotification(info);

            ArrayList<DownloadProgressItem> items = downloadAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCode() == id) {
                    DownloadProgressItem item = items.get(i);
                    item.setFileName(entry.getUrl());
                    item.setProgress(-1);
                    break;
                }
            }
            downloadAdapter.notifyDataSetChanged();
            updateDownloadListHeight();
            downloadLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onDownloadFinished(int id, int result) {
        WebEntry entry = DownloadRegistry.findEntryById(id);
        if (entry == null) {
            return;
        }
        // A result of -1 means success. A successful download whose entry reports getHasFile() is
        // not ended here but uploaded first; every other case ends the download now, and any
        // result other than -1 is reported as a failure.
        if (!entry.getHasFile() || result != -1) {
            DownloadInfo info = new DownloadInfo();
            info.taskId = id;
            info.icon = android.R.drawable.stat_sys_download_done;
            if (result == -1) {
                String message = String.format(getString(R.string.web_browser_download_complete),
                        entry.getUrl());
                // The message names the destination: the decoded storage path when the entry has
                // one, otherwise the My Documents form of the folder holding getLabel() +
                // getUrl().
                if (entry.getPath() != null) {
                    String dirName = ScanFileUtils.decodeDisplayPath(entry.getPath());
                    message = String.format(getString(R.string.msg_file_save_complete_disp_dir), dirName);
                } else if (entry.getLabel() != null) {
                    String filePath = entry.getLabel() + entry.getUrl();
                    String dirName = ScanFileUtils.toMyDocumentsPath(new File(filePath).getParentFile().getAbsolutePath());
                    message = String.format(getString(R.string.msg_file_save_complete_disp_dir), dirName);
                }
                info.title = message;
                info.message = message;
                info.progress = 100;
                info.indeterminate = false;
            } else {
                String message = String.format(getString(R.string.web_browser_download_failed),
                        entry.getUrl());
                if (entry.getPath() != null) {
                    String dirName = ScanFileUtils.decodeDisplayPath(entry.getPath());
                    message = String.format(getString(R.string.msg_failed_file_save), dirName);
                } else if (entry.getLabel() != null) {
                    String filePath = entry.getLabel() + entry.getUrl();
                    String dirName = ScanFileUtils.toMyDocumentsPath(new File(filePath).getParentFile().getAbsolutePath());
                    message = String.format(getString(R.string.msg_failed_file_save), dirName);
                }
                info.title = message;
                info.message = message;
            }
            // Flags 0 let the user clear the finished notification, which replaces the ongoing one
            // with the same id.
            info.flags = 0;
            showDownloadNotification(info);

            ArrayList<DownloadProgressItem> items = downloadAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCode() == id) {
                    items.remove(i);
                    break;
                }
            }
            downloadAdapter.notifyDataSetChanged();
            updateDownloadListHeight();
            // When the last row goes, the list is hidden and its title reset, undoing the upload
            // title that uploadDownloadedFile may have set.
            if (items.size() <= 0) {
                downloadLayout.setVisibility(View.GONE);
                ((TextView)downloadLayout.findViewById(R.id.browser_download_title))
                .setText(getString(R.string.web_browser_download));
            }
            return;
        }
        // ストレージへの保存はダウンロード後にアップロードする
        uploadDownloadedFile(id, result);
    }

    /**
     * Cancels the notification with the same id and removes the row; ids unknown to
     * DownloadRegistry are ignored.
     */
    public void onDownloadCancelled(int id) {
        if (DownloadRegistry.findEntryById(id) != null) {
            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
            ArrayList<DownloadProgressItem> items = downloadAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCode() == id) {
                    items.remove(i);
                    break;
                }
            }
            downloadAdapter.notifyDataSetChanged();
            updateDownloadListHeight();
            if (items.size() <= 0) {
                downloadLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the notification for one download and posts it under info.taskId.
     */
    public void showDownloadNotification(DownloadInfo info) {
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        // A tap opens the Activity class with a TaskID extra; FLAG_IMMUTABLE keeps the
        // PendingIntent's intent from being changed by the app that fires it.
        Intent intent = new Intent(this, Activity.class);
        intent.putExtra("TaskID", info.taskId);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // In Japanese the title is split at full-width colons: for A：B：C the title is A and the
        // text BC, with the later colons dropped; text without a colon becomes the title only.
        // Other languages use info.message as the title.
        if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
            // 全角コロンでタイトルと本文に分ける
            String[] parts = info.title.split("\uff1a");
            if (parts.length >= 2) {
                for (int i = 2; i < parts.length; i++) {
                    parts[1] = parts[1] + parts[i];
                }
                builder.setContentTitle(parts[0]);
                builder.setContentText(parts[1]);
            } else {
                builder.setContentTitle(info.title);
            }
        } else {
            builder.setContentTitle(info.message);
        }
        builder.setSmallIcon(info.icon);
        builder.setWhen(now);
        builder.setProgress(100, info.progress, info.indeterminate);
        builder.setContentIntent(contentIntent);

        Notification notification;
        // build() exists from API 16; older versions use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        notification.flags |= info.flags;
        manager.notify(info.taskId, notification);
    }

    /**
     * Sends a successfully downloaded file on to the storage destination chosen for it;
     * handleUploadFailure later ends the download.
     */
    private void uploadDownloadedFile(int id, int result) {
        WebEntry entry = DownloadRegistry.findEntryById(id);

        do {
            // A missing entry clears uploading so a later save dialog can open.
            if (entry == null) {
                uploading = false;
                break;
            }

            // While the list is visible its title switches to the upload title and the download's
            // row is hidden.
            if (downloadLayout.getVisibility() == View.VISIBLE) {
                DownloadProgressAdapter adapter;
                ArrayList<DownloadProgressItem> items;
                int i;

                ((TextView)downloadLayout.findViewById(R.id.browser_download_title))
                .setText(getString(R.string.filer_upload_progress_title));

                adapter = downloadAdapter;
                items = adapter.getItems();
                for (i = 0;i < items.size();++i) {
                    if (items.get(i).getCode() == id) {
                        items.get(i).setVisible(false);
                        break;
                    }
                }
            }

            UploadParcel parcel = selectedParcel;
            if (parcel == null) {
                parcel = ScanFileUtils.decodeUploadParcel(entry.getPath());
            }
            uploadDisplayName = ScanFileUtils.decodeDisplayPath(entry.getPath());

            if (uploadManager == null) {
                uploadManager = new StorageUploader(this, new Handler());
            }
            ArrayList<StorageUploader.UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();

            // The file is read from getLabel() + getUrl() and uploaded under getUrl() as its name.
            String filepath = entry.getLabel() + entry.getUrl();
            String destFileName = entry.getUrl();
            if (result == -1) {
                File check = new File(filepath);
                if (check.exists() && check.isFile()) {
                    tasks.add(uploadManager.new UploadTask(parcel,
                                                           check.getAbsolutePath(),
                                                           destFileName));
                } else {
                    Logger.logWarning("WebBrowserActivity", "File is empty. > " + filepath);
                }
                downloadAdapter.notifyDataSetChanged();
                updateDownloadListHeight();
            }

            // uploadDownloadId and uploadStatus are saved only when a task is queued; a missing
            // file leaves them unchanged and starts no upload.
            if (tasks.size() > 0) {
                uploadDownloadId = id;
                uploadStatus = result;
                uploadManager.upload(tasks, this);
                uploading = true;
            }
        } while (false);
    }

    /**
     * Ends the download that was uploaded: with no failures, DownloadRegistry.setFlag(id, false)
     * is called and onDownloadFinished reports the saved result code; otherwise the download is
     * finished with 0, a failure. The downloaded file is then deleted and the uploader dropped.
     */
    private void handleUploadFailure(ArrayList<StorageUploader.UploadResult> result) {
        int count;
        String failurePath;
        WebEntry entry;

        count = countFailures(result);
        entry = DownloadRegistry.findEntryById(uploadDownloadId);
        if (entry == null) return;

        if (count <= 0) {
            DownloadRegistry.setFlag(uploadDownloadId, false);
            onDownloadFinished(uploadDownloadId, uploadStatus);
        }
        else {
            onDownloadFinished(uploadDownloadId, 0);
        }

        failurePath = entry.getLabel() + entry.getUrl();
        File check = new File(failurePath);
        if (check.exists() && check.isFile()) {
            check.delete();
        }

        uploadManager = null;
    }

    @Override
    public void onUploadComplete(ArrayList<StorageUploader.UploadResult> result) {
        // A null or empty result is ignored and uploading keeps its value.
        if (result == null || result.size() <= 0) {
            return;
        }
        // An authentication failure hides the progress and starts the sign-in; the results wait in
        // pendingUploads until onResume.
        if (hasAuthFailure(result)) {
            hideProgress();
            startSharePointAuth(result);
        } else {
            // With saveMode 2 the outcome is reported through showSaveResult, otherwise as the end
            // of the download being uploaded.
            if (saveMode == modeTwoAlt) {
                showSaveResult(result);
            } else {
                handleUploadFailure(result);
            }
            uploading = false;
        }
    }

    @Override
    public void onItemPaused(StorageUploader.UploadTask task) {
    }

    @Override
    public void onUploadCancelled(StorageUploader storageUploader) {
        uploading = false;
    }

    /**
     * Swallows Menu and Back while BitmapFactoryControl is running, and every key while either
     * print dialog is showing; all other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK
                || BitmapFactoryControl.isRunning() == false)
                && printHandler.isPrintIdle() == true
                && printTaskHandler.isPrintIdle() == true) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    final void showPrintOrIntentMenu() {
        // Selection 1 in the integration database opens the intent-app menu; any other value opens
        // the print menu.
        if (IntegrationInfoDbHelper.getInstance(this).getSelection() == 1) {
            showIntentAppMenu();
        } else {
            showPrintMenu();
        }
    }

    /**
     * Opens the lock-password dialog only when none with its tag exists, so repeated requests do
     * not stack dialogs.
     */
    private void showLockPasswordDialog() {
        FragmentManager fManager = getSupportFragmentManager();
        Fragment fragment = fManager.findFragmentByTag(MyDocumentLockPasswordDialogFragment.class.getName());
        if (fragment == null) {
            MyDocumentLockPasswordDialogFragment dialog = MyDocumentLockPasswordDialogFragment.newInstance(6, null, lockPasswordListener);
            dialog.show(fManager, dialog.getClass().getName());
        }
    }

    @Override
    protected void onTagRead(NfcTagAnalyzeData tagData,
            Tag tag) {
        // A read tag is handled exactly like a status report.
        this.onTagStatus(tagData);
    }

    /**
     * Asks to start NFC printing only when allowsErrorDialog permits and ensureNfcSettingDialog
     * returns false; the tag data is kept only when the start dialog was shown.
     */
    @Override
    protected void onTagStatus(NfcTagAnalyzeData tagData) {
        this.hideKeyboard();
        if (allowsErrorDialog()
                        && false == ensureNfcSettingDialog()) {
            nfcMode = 0;
            if (true == showNfcStartDialog(0)) {
                nfcData = tagData;
            }
        }
    }

    @Override
    protected void onTagAdditional(NfcTagAnalyzeData tagData) {
        NfcTagLauncher.openSelectMfp(this, tagData);
    }

    @Override
    protected void onTagError(NfcTagAnalyzeData tagData) {
        NfcTagLauncher.startScan(this, tagData);
    }

    /**
     * Prepares the main view with the capture view's scale and starts an asynchronous bitmap
     * capture; returns false when no bitmap can be made, leaving callers to schedule their handler
     * themselves.
     */
    public boolean startCapture(Handler captureWaitHandler, int messageId) {
        boolean started;

        Logger.logDebug("WebBrowserActivity", "startCaptureView");

        // The main view's default scale is set from the capture view, then its own current scale
        // is set again.
        float scale = ((CaptureWebView)captureWebView).getScale();
        CaptureWebView captureView = (CaptureWebView)webView;
        captureView.setDefaultScale(scale);
        captureView.setScale(captureView.getScale());
        if (captureView.canCreateBitmap()) {
            Logger.logDebug("WebBrowserActivity", "FrontView Url : " + webView.getUrl());
            Logger.logDebug("WebBrowserActivity", "BackgroundView Url : " + captureWebView.getUrl());
            // キャプチャー開始
            started = captureView.captureAsync(new CaptureReadyListener(this,
                                                                        captureWaitHandler,
                                                                        messageId));
            Logger.logDebug("WebBrowserActivity",
                            started ? "start captureBitmap" : "can not captureBitmap. go to capturePicture()");
        } else {
            Logger.logDebug("WebBrowserActivity", "can not captureBitmap. go to capturePicture()");
            started = false;
        }
        return started;
    }

    /**
     * Refuses NFC dialogs while a bitmap job runs, a page is loading or the NFC start dialog is
     * already showing.
     */
    @Override
    protected boolean allowsErrorDialog() {
        if (BitmapFactoryControl.isRunning() ||
            loading ||
            NfcStartConfDialogFragment.isShowing(
                    WebBrowserActivity.this.getSupportFragmentManager())
        ) {
            return false;
        }
        return true;
    }

    @Override
    public void onModeSelected(int selectedMode, int subMode) {
        // Modes 1 and 2 capture the page and start printing with message 0, scheduling the handler
        // only when the capture did not start; 0 clears printing; other values are only logged.
        switch (selectedMode) {
        case 1:
        case 2:
        {
            boolean doSchedule;

            nfcMode = selectedMode;
            printing = true;
            doSchedule = startCapture(printHandler, 0);
            printHandler.startPrintDelayed(0, !doSchedule);
            break;
        }
        case 0:
            printing = false;
            break;
        default:
            Logger.logError("WebBrowserActivity", "result which is other which");
            break;
        }
    }

    /**
     * Does nothing while BitmapFactoryControl is running; otherwise captures with uploadHandler
     * and message 2 and has a SaveFileTask write the page into fileDir as fileName.
     */
    protected void startPrintJob(String fileDir, String fileName) {
        hideKeyboard();

        do {
            if (BitmapFactoryControl.isRunning()) break;

            SaveFileTask task = new SaveFileTask(this);
            boolean screenCapture;

            screenCapture = startCapture(uploadHandler, 2);
            uploadHandler.start(task, fileDir, fileName, !screenCapture);
        } while (false);
    }

    /**
     * Handed to each lock-password dialog that showLockPasswordDialog opens.
     */
    MyDocumentLockPasswordDialogFragment.ResultListener
    lockPasswordListener =
        new LockPasswordCallback(this);

}
