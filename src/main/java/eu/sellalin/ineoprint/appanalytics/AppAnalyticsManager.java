/*
 * Collects app usage figures and sends them as Google Analytics events through one lazily created
 * singleton tracker. Every event goes through sendEvent, which passes a hit on only while the
 * stored "other_def_analytics_optout" preference is true; showOptOutDialog asks the user for
 * consent and saveConsent writes that preference and the library-level opt-out together. Print and
 * scan jobs are encoded as fixed-order strings with one digit per setting and sent as event
 * labels, while account changes, help views, app hand-offs and device registration send smaller
 * events. Card and active-tag authentications are counted in app preferences by the countUp
 * methods, and checkAndSendMonthlyReport sends those counts with registration and device figures
 * whenever the month recorded in AnalyticsStore differs from the current UTC month, then clears
 * the counters.
 */
package eu.sellalin.ineoprint.appanalytics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.print.PrintMenuStrings;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;
import eu.sellalin.ineoprint.ui.settings.mail.MailValidator;
import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.MfpSettingInteger;
import jp.co.dalvolor.sdk.scan.MfpScanParam;

/**
 * Singleton wrapper around one Google Analytics tracker, with encoders that turn print, scan and
 * registration state into short digit strings for event labels. Obtain it through getInstance; the
 * constructor is private.
 */
public class AppAnalyticsManager {

    /**
     * Log tag for every Logger call in this class, taken from the simple class name.
     */
    private static final String TAG = AppAnalyticsManager.class.getSimpleName();
    /**
     * Gates every Logger.logDebug call here; error logging through Logger.logError is not gated by
     * it.
     */
    private static boolean debugEnabled = true;

    /**
     * Created on the first getInstance call and reused afterwards, so the tracker and the store
     * are built once per process.
     */
    private static AppAnalyticsManager instance = null;
    /**
     * The consent dialog currently on screen, if any. showOptOutDialog dismisses it before showing
     * a new one, and saveConsent sets it back to null once the question is answered.
     */
    AlertDialog alertDialog = null;

    /**
     * Input for sendPrintSettings. A job with null settings, mfpInfo or files is dropped without
     * sending. duplex equal to 2 gives face digit 1 and any other value gives 0. copies and pages
     * are appended in plain decimal.
     */
    public static class PrintJobSettings {
        /**
         * Print settings keyed by numeric setting ids (2, 3, 4, 6, 7, 9, 10, 11, 28, 29, 31 to 35,
         * 44, 115). A missing key usually encodes as digit 0.
         */
        public SparseArray<PrintScanSettingListAdapter.SettingItem> settings = null;
        public MfpInfo mfpInfo = null;
        /**
         * One print event is sent per entry. The file type digit comes from the lower-cased
         * extension of each path.
         */
        public String[] files = null;
        /**
         * Matched case-insensitively against six fixed names that map to digits 1 to 6. Null,
         * empty or any other value maps to 0.
         */
        public String destination = null;
        public int duplex = 0;
        public int copies = 0;
        public int pages = 0;
    }

    /**
     * Result of resolveAuthMode. Both print and scan encoders write None, Device, ExtServer and
     * Customized as digits 0, 1, 2 and 3.
     */
    enum AuthModeSetting {
        kAuthModeNone,     /* no auth */
        kAuthModeDevice,   /* auth device */
        kAuthModeExtServer, /* auth ext server */
        kAuthModeCustomized, /* customized */
    }

    /**
     * Library entry point, kept so setSendAnalyticsEnable can switch the library-wide opt-out.
     */
    private GoogleAnalytics analytics;
    /**
     * The one tracker that every hit in this class is sent through.
     */
    private Tracker tracker;
    /**
     * Holds the year and month of the last monthly report and is read and updated only by
     * checkAndSendMonthlyReport.
     */
    private AnalyticsStore store;

    /**
     * Needs the application object from KMAppApplicationBase to exist already, because
     * GoogleAnalytics.getInstance is given that context.
     */
    private AppAnalyticsManager() {
        analytics = GoogleAnalytics.getInstance(KMAppApplicationBase.getKMApplication());
        tracker = analytics.newTracker("UA-00000000-0");
        store = new AnalyticsStore();
    }

    /**
     * Lazy creation without synchronisation. The first call builds the tracker and the store, and
     * later calls return that same object.
     */
    public static AppAnalyticsManager getInstance() {
        if (null == instance) {
            instance = new AppAnalyticsManager();
        }

        return instance;
    }

    /**
     * Sends one event hit, but only when the application context exists and the consent preference
     * reads true. The preference defaults to false, so nothing is sent until consent has been
     * saved. value is unboxed with longValue, so it must not be null, and every caller in this
     * class passes a non-null value.
     */
    public void sendEvent(String category, String action, String label, Long value) {
        Context context = KMAppApplicationBase.getKMApplication();
        if (null == context) {
            return;
        }

        // Reads the same "setting_pref" file and key that checkAndSendMonthlyReport reads.
        // saveConsent writes the key through AppPreferences.
        SharedPreferences preferences = context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        if (null != preferences) {
            /*
             * GoogleAnalyticsの送信可否設定をチェック。
             * 初期値はユーザーが明示的に同意するまで無効
             */
            if (preferences.getBoolean("other_def_analytics_optout", false)) {
                tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value.longValue()).build());
            }
        }
    }

    /**
     * Builds and shows a dialog that cannot be cancelled, asking for analytics consent. Nothing
     * happens once AppPreferences reports the question as agreed. Yes is handled by
     * AnalyticsAgreeListener and No by AnalyticsOptOutListener; both get this manager.
     */
    public void showOptOutDialog(Context context)
    {

        //ユーザーが同意していない場合のみダイアログを表示する
        if (AppPreferences.getInstance().isAnalyticsAgreed(context) != true) {
            AlertDialog.Builder dlgAlertBuilder = new AlertDialog.Builder(context);

            Resources resources = context.getResources();

            // The message goes into a TextView inflated from a layout rather than setMessage, so
            // AppUtility.setHtmlText can render markup in it.
            View view = LayoutInflater.from(context).inflate(R.layout.common_alertdialog_text, null);
            TextView textview = (TextView) view.findViewById(R.id.common_alertdialog_textview);
            AppUtility.setHtmlText(textview, resources.getString(R.string.km_home_start_dig_ga_message_label));

            dlgAlertBuilder.setTitle(resources.getString(R.string.km_home_start_dig_ga_title_label));
            dlgAlertBuilder.setView(view);
            dlgAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            // Without cancel, back and outside taps cannot close the dialog, so it leaves the
            // screen only through one of the two buttons.
            dlgAlertBuilder.setCancelable(false);

            dlgAlertBuilder.setPositiveButton(R.string.dialog_yes, new AnalyticsAgreeListener(this));

            DialogInterface.OnClickListener onDisAgreeListener = new AnalyticsOptOutListener(this);

            dlgAlertBuilder.setNegativeButton(R.string.dialog_no, onDisAgreeListener);

            // Dismisses any consent dialog still showing from an earlier call, so two of them are
            // never stacked.
            if (null != alertDialog) {
                alertDialog.dismiss();
            }
            dlgAlertBuilder.create();

            // show() builds and displays its own dialog. The one it returns is kept so the next
            // call or saveConsent can refer to it.
            alertDialog = dlgAlertBuilder.show();
        }
    }

    /**
     * Records the answer of the consent dialog: the question counts as answered, and sending is
     * switched on only when send is true.
     */
    void saveConsent(boolean send) {
        // Runs for either answer. The first write marks the question as handled. The second write
        // sets the key that sendEvent checks, so a No answer stops every later event.
        Context context = KMAppApplicationBase.getKMApplication();
        AppPreferences.getInstance().saveBoolean(context, "analytics_agreed", true);
        AppPreferences.getInstance().saveBoolean(context, "other_def_analytics_optout", send);
        // Sets the library-level opt-out to match, so hits are blocked inside Google Analytics as
        // well as by the preference check.
        setSendAnalyticsEnable(send);
        // The dialog has closed through a button, so the reference is cleared and a later
        // showOptOutDialog has nothing to dismiss.
        alertDialog = null;
    }

    /**
     * Sends the monthly batch of events when sending is enabled and the stored month is not the
     * current one. Calendar.MONTH is zero-based, so both sides are compared in the same zero-based
     * form.
     */
    public void checkAndSendMonthlyReport() {
        if (debugEnabled)
            Logger.logDebug(TAG, "checkAndSendMonthlyReport");

        KMAppApplicationBase application = KMAppApplicationBase.getKMApplication();

        /* 集計する期日が '毎月のはじめ' なので、前月以前が保存された状態にあれば集計/送信を行う
         */
        SharedPreferences preferences = application.getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        // Checked here as well as in sendEvent so that the counters are not reset, and the store
        // not moved forward, while sending is off.
        boolean isOptOut = preferences.getBoolean("other_def_analytics_optout", false);
        if (isOptOut) {
            AnalyticsStore.YearMonth last = this.store.getData();
            // Uses UTC so the month boundary does not depend on the device time zone.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            // Any difference counts, not only a later month. For example, a stored 2023/11 against
            // a current 2024/0 triggers a report, and so would a clock set back.
            if (last.year != year || last.month != month) {
                sendRegisteredMfpCount();
                sendMobileDeviceInfo();
                sendRegisteredApModeMfpCount();
                sendRegisteredWifiDirectModeMfpCount();
                // The card and active-tag senders clear their counters after sending. Each batch
                // therefore covers what was counted since the previous report.
                sendCardAuthCount();
                sendActiveTagAuthCount();

                // Recorded only after all six sends, so the next call in the same month finds a
                // match and skips the batch.
                this.store.update(year, month);
            }
        }
    }

    /**
     * Builds the tail of the print label. It appends a colour digit from setting 11, an
     * orientation digit from setting 115, a face digit from duplex, then copies and pages in
     * decimal. With colour ON, PORTRAIT, duplex 2, 3 copies and 12 pages the result is "2" "1" "1"
     * "3" "12" = "211312". Copies and pages have no fixed width, so the length of this part
     * varies.
     */
    private StringBuilder buildPrintSettingsCode(Context context, PrintJobSettings job) {
        StringBuilder sb = new StringBuilder();

        SparseArray<PrintScanSettingListAdapter.SettingItem> settings = job.settings;
        int faceDirection = job.duplex;
        PrintScanSettingListAdapter.SettingItem item;

        String colorMode = "0";
        // Absent gives 0, a value that resolves to the same resource id as "ON" gives 2, and any
        // other value gives 1.
        if ((item = settings.get(11)) != null) {
            int on = PrintMenuStrings.getResourceId(context, "ON");
            if (PrintMenuStrings.getResourceId(context, item.setting.g) == on) {
                colorMode = "2";
            } else {
                colorMode = "1";
            }
        }
        sb.append(colorMode);

        // 給紙方向
        String orientation = "0";
        // Absent gives 0, PORTRAIT gives 1 and LANDSCAPE gives 2. A present value matching neither
        // also stays 0.
        if ((item = settings.get(115)) != null) {
            int portrait = PrintMenuStrings.getResourceId(context, "PORTRAIT");
            int landscape = PrintMenuStrings.getResourceId(context, "LANDSCAPE");

            int value = PrintMenuStrings.getResourceId(context, item.setting.g);
            if (value == portrait) {
                orientation = "1";
            } else if (value == landscape) {
                orientation = "2";
            }
        }
        sb.append(orientation);

        // 面方向
        if (faceDirection == 2) {
            sb.append("1");
        } else {
            sb.append("0");
        }

        sb.append(String.valueOf(job.copies));
        sb.append(String.valueOf(job.pages));

        return sb;
    }

    /**
     * Encodes one print job as a 17-digit prefix: auth mode, destination, then the settings in a
     * fixed order (2, 4, 28, 3, 6, 7, 9, 10, 29, 31, 32, 33, 35, 34, 44). It sends one "PrintInfo"
     * event per file, with the product id as action and the label prefix + file type hex digit +
     * buildPrintSettingsCode. An empty files array sends nothing.
     */
    public void sendPrintSettings(PrintJobSettings job) {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendPrintSettings");

        if (job == null ||
            job.settings == null ||
            job.mfpInfo == null ||
            job.files == null) {
            return;
        }

        SparseArray<PrintScanSettingListAdapter.SettingItem> settings = job.settings;
        MfpInfo info = job.mfpInfo;
        String[] files = job.files;

        StringBuilder sb = new StringBuilder();
        KMAppApplicationBase app = KMAppApplicationBase.getKMApplication();

        PrintScanSettingListAdapter.SettingItem item;
        // The auth digit comes first in the label. LabelType is reused for every field that
        // follows, so each branch below must assign it before it is appended.
        AuthModeSetting authMode = resolveAuthMode(info);

        int LabelType = 0;
        if(authMode == AuthModeSetting.kAuthModeNone){
            LabelType = 0;
        }
        else if(authMode == AuthModeSetting.kAuthModeDevice){
            LabelType = 1;
        }
        else if(authMode == AuthModeSetting.kAuthModeExtServer){
            LabelType = 2;
        }
        else if(authMode == AuthModeSetting.kAuthModeCustomized){
            LabelType = 3;
        }
        sb.append(Integer.toString(LabelType));

        if(TextUtils.isEmpty(job.destination)) {
            LabelType = 0;
        } else if (job.destination.equalsIgnoreCase("MyDocument")) {
            LabelType = 1;
        } else if (job.destination.equalsIgnoreCase("Mail")) {
            LabelType = 2;
        } else if (job.destination.equalsIgnoreCase("WebBrowser")) {
            LabelType = 3;
        } else if (job.destination.equalsIgnoreCase("Camera")) {
            LabelType = 4;
        } else if (job.destination.equalsIgnoreCase("Album")) {
            LabelType = 5;
        } else if (job.destination.equalsIgnoreCase("OnlineStorage")) {
            LabelType = 6;
        } else {
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        // Absent gives 0, the literal string "ALL" gives 1 and any other value gives 2. This one
        // compares strings directly, not resource ids.
        if ((item = settings.get(2)) != null) {
            if(item.setting.g.equals("ALL")){
                LabelType = 1;
            }else{
                LabelType = 2;
            }
        }else{
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        // Parsed as a decimal integer. Exactly 1 gives 1, more than 1 gives 2, and zero or
        // negative gives 0. A value that is not a number throws NumberFormatException out of this
        // method, so no event is sent for the job.
        if((item = settings.get(4)) != null) {
            int val = Integer.parseInt(item.setting.g);
            if(val ==1){
                LabelType = 1;
            }else if(val > 1){
                LabelType = 2;
            }else{
                LabelType = 0;
            }
        } else {
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        // カラーモード
        if((item = settings.get(28)) != null) {
            int FULL_COLOR = PrintMenuStrings.getResourceId(app, "FULL_COLOR");
            if(PrintMenuStrings.getResourceId(app, item.setting.g) == FULL_COLOR){
                LabelType = 1;
            }else{
                LabelType = 2;
            }
        }else{
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        // Present values compare against the resource id looked up for the string "true". A match
        // gives 2 and anything else gives 1.
        if((item = settings.get(3)) != null) {
            int TWO_SIDE = PrintMenuStrings.getResourceId(app, "true");
            int val = PrintMenuStrings.getResourceId(app, item.setting.g);
            if (TWO_SIDE == val) {
                LabelType = 2;
            } else {
                LabelType = 1;
            }
        }else{
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        // Same pattern keyed on "ON": a match gives 2, any other present value gives 1 and absent
        // gives 0.
        if((item = settings.get(6)) != null) {
            int FROM_FIRST = PrintMenuStrings.getResourceId(app, "ON");
            int val = PrintMenuStrings.getResourceId(app, item.setting.g);
            if (FROM_FIRST == val) {
                LabelType = 2;
            } else {
                LabelType = 1;
            }
        }else{
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        if ((item = settings.get(7)) != null) {
            // Each table entry's position plus one is the digit. For example, SECURE_PRINT is at
            // index 1 and gives 2, and an unknown value gives 0.
            int CalcResource[] = new int[] {
                    PrintMenuStrings.getResourceId(app, "NORMAL_PRINT"),
                    PrintMenuStrings.getResourceId(app, "SECURE_PRINT"),
                    PrintMenuStrings.getResourceId(app, "PROOF_PRINT"),
                    PrintMenuStrings.getResourceId(app, "ID_PRINT")
            };

            int val = PrintMenuStrings.getResourceId(app, item.setting.g);
            if (val == CalcResource[0]) {
                LabelType = 1;
            } else if (val == CalcResource[1]) {
                LabelType = 2;
            } else if (val == CalcResource[2]) {
                LabelType = 3;
            } else if (val == CalcResource[3]) {
                LabelType = 4;
            } else {
                LabelType = 0;
            }
        } else {
            LabelType = 0;
        }

        sb.append(Integer.toString(LabelType));

        // Five staple-like positions map to digits 1 to 5 in table order, so OFF gives 1 and
        // RIGHT_CORNER gives 5.
        if ((item = settings.get(9)) != null) {
            int CalcResource[] = new int[] {
                    PrintMenuStrings.getResourceId(app, "OFF"),
                    PrintMenuStrings.getResourceId(app, "LEFT_CORNER"),
                    PrintMenuStrings.getResourceId(app, "TWO_POINT_LEFT"),
                    PrintMenuStrings.getResourceId(app, "TWO_POINT_TOP"),
                    PrintMenuStrings.getResourceId(app, "RIGHT_CORNER")
            };
            int val = PrintMenuStrings.getResourceId(app, item.setting.g);

            if (val == CalcResource[0]) {
                LabelType = 1;
            } else if (val == CalcResource[1]) {
                LabelType = 2;
            } else if (val == CalcResource[2]) {
                LabelType = 3;
            } else if (val == CalcResource[3]) {
                LabelType = 4;
            } else if (val == CalcResource[4]) {
                LabelType = 5;
            } else {
                LabelType = 0;
            }
        } else {
            LabelType = 0;
        }

        sb.append(Integer.toString(LabelType));

        // Only OFF is told apart: OFF gives 1, any other present value gives 2 and absent gives 0.
        if ((item = settings.get(10)) != null) {
            int CalcResource[] = new int[] {
                    PrintMenuStrings.getResourceId(app, "OFF")
            };
            int val = PrintMenuStrings.getResourceId(app, item.setting.g);

            if (val == CalcResource[0]) {
                LabelType = 1;
            } else {
                LabelType = 2;
            }
        } else {
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        if ((item = settings.get(29)) != null) {
            int CalcResource[] = new int[] {
                    PrintMenuStrings.getResourceId(app, "DOCUMENT"),
                    PrintMenuStrings.getResourceId(app, "PHOTO"),
                    PrintMenuStrings.getResourceId(app, "DTP"),
                    PrintMenuStrings.getResourceId(app, "WEB"),
                    PrintMenuStrings.getResourceId(app, "CAD")
            };
            int val = PrintMenuStrings.getResourceId(app, item.setting.g);

            if (val == CalcResource[0]) {
                LabelType = 1;
            } else if (val == CalcResource[1]) {
                LabelType = 2;
            } else if (val == CalcResource[2]) {
                LabelType = 3;
            } else if (val == CalcResource[3]) {
                LabelType = 4;
            } else if (val == CalcResource[4]) {
                LabelType = 5;
            } else {
                LabelType = 0;
            }
        } else {
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        // 片面/両面/ブックレット
        if ((item = settings.get(31)) != null) {
            int CalcResource[] = new int[] {
                    PrintMenuStrings.getResourceId(app, "SIMPLEX"),
                    PrintMenuStrings.getResourceId(app, "DUPLEX"),
                    PrintMenuStrings.getResourceId(app, "BOOKLET")
            };
            int val = PrintMenuStrings.getResourceId(app, item.setting.g);

            if (val == CalcResource[0]) {
                LabelType = 1;
            } else if (val == CalcResource[1]) {
                LabelType = 2;
            } else if (val == CalcResource[2]) {
                LabelType = 3;
            } else {
                LabelType = 0;
            }
        } else {
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        // Unlike most fields, any present value that is not listed gives 1 rather than 0. The
        // listed layouts give 2, 3, 4, 6 and 7, and digit 5 never occurs.
        if ((item = settings.get(32)) != null) {
            int n = PrintMenuStrings.getResourceId(app, item.setting.g);
            if (n == PrintMenuStrings.getResourceId(app, "16in1")) {
                LabelType = 7;
            } else if (n == PrintMenuStrings.getResourceId(app, "2in1")) {
                LabelType = 2;
            } else if (n == PrintMenuStrings.getResourceId(app, "4in1")) {
                LabelType = 3;
            } else if (n == PrintMenuStrings.getResourceId(app, "6in1")) {
                LabelType = 4;
            } else if (n == PrintMenuStrings.getResourceId(app, "9in1")) {
                LabelType = 6;
            } else {
                LabelType = 1;
            }
        } else {
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        if ((item = settings.get(33)) != null) {
            int n = PrintMenuStrings.getResourceId(app, item.setting.g);

            if (n == PrintMenuStrings.getResourceId(app, "FROM_LEFT_TO_RIGHT")) {
                // 左から右へ
                LabelType = 1;
            } else if (n == PrintMenuStrings.getResourceId(app, "VERTICALLY_FROM_TOP_LEFT")) {
                // 上から下へ(左列から)
                LabelType = 2;
            } else if (n == PrintMenuStrings.getResourceId(app, "FROM_RIGHT_TO_LEFT")) {
                // 右から左へ
                LabelType = 3;
            } else if (n == PrintMenuStrings.getResourceId(app, "VERTICALLY_FROM_TOP_RIGHT")) {
                // 上から下(右列から)
                LabelType = 4;
            } else {
                LabelType = 0;
            }
        } else {
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        // ON gives 2 and OFF gives 1. The reverse-looking order matches the other on/off fields,
        // where the enabled state has the higher digit.
        if ((item = settings.get(35)) != null) {
            int n = PrintMenuStrings.getResourceId(app, item.setting.g);
            if (n ==  PrintMenuStrings.getResourceId(app, "ON")) {
                LabelType = 2;
            } else if (n == PrintMenuStrings.getResourceId(app, "OFF")) {
                LabelType = 1;
            } else {
                LabelType = 0;
            }
        } else {
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        // TOP_BIND gives 1, LEFT_BIND gives 2, and anything else or absent gives 0.
        if ((item = settings.get(34)) != null) {
            int Binding = PrintMenuStrings.getResourceId(app, "TOP_BIND");
            int Bookbinding = PrintMenuStrings.getResourceId(app, "LEFT_BIND");

            int val = PrintMenuStrings.getResourceId(app, item.setting.g);
            if (val == Binding) {
                LabelType = 1;
            } else if (val == Bookbinding) {
                LabelType = 2;
            } else {
                LabelType = 0;
            }
        } else {
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        if ((item = settings.get(44)) != null) {
            // The table is checked from index 1 up, and index 0 is checked last. AUTO_TRAY gives
            // 1, INPUT_TRAY1 to INPUT_TRAY5 give 2 to 6, LCT gives 7 and BYPASS_TRAY gives 8.
            int CalcResource[] = new int[] {
                    PrintMenuStrings.getResourceId(app, "BYPASS_TRAY"),
                    PrintMenuStrings.getResourceId(app, "AUTO_TRAY"),
                    PrintMenuStrings.getResourceId(app, "INPUT_TRAY1"),
                    PrintMenuStrings.getResourceId(app, "INPUT_TRAY2"),
                    PrintMenuStrings.getResourceId(app, "INPUT_TRAY3"),
                    PrintMenuStrings.getResourceId(app, "INPUT_TRAY4"),
                    PrintMenuStrings.getResourceId(app, "INPUT_TRAY5"),
                    PrintMenuStrings.getResourceId(app, "LCT"),
            };

            int val = PrintMenuStrings.getResourceId(app, item.setting.g);
            if (val == CalcResource[1]) {
                LabelType = 1;
            } else if (val == CalcResource[2]) {
                LabelType = 2;
            } else if (val == CalcResource[3]) {
                LabelType = 3;
            } else if (val == CalcResource[4]) {
                LabelType = 4;
            } else if (val == CalcResource[5]) {
                LabelType = 5;
            } else if (val == CalcResource[6]) {
                LabelType = 6;
            } else if (val == CalcResource[7]) {
                LabelType = 7;
            } else if (val == CalcResource[0]) {
                LabelType = 8;
            } else {
                LabelType = 0;
            }
        } else {
            LabelType = 0;
        }
        sb.append(Integer.toString(LabelType));

        // Built from the same job, so the tail and the 17-digit prefix describe one job and are
        // shared by every file's event.
        String Value1 = buildPrintSettingsCode(app, job).toString();
        String Value2 = sb.toString();

        if (debugEnabled)
            Logger.logDebug(TAG, "AppAnalyticsManager PrintScanSetting Print " + Value2 + " " + Value1);

        for(String filepath : files) {
            String filepath_lc = filepath.toLowerCase(Locale.ENGLISH);
            // Checked from the longer extension downwards where two share a prefix. ".tiff" and
            // ".tif" both give 2, ".jpg" and ".jpeg" both give 3, and an unlisted extension gives
            // 0.
            if (filepath_lc.endsWith(".pdf") == true) {
                LabelType = 1;
            } else if (filepath_lc.endsWith(".tiff") == true) {
                LabelType = 2;
            } else if (filepath_lc.endsWith(".tif") == true) {
                LabelType = 2;
            } else if (filepath_lc.endsWith(".jpg") == true) {
                LabelType = 3;
            } else if (filepath_lc.endsWith(".jpeg") == true) {
                LabelType = 3;
            } else if (filepath_lc.endsWith(".xps") == true) {
                LabelType = 4;
            } else if (filepath_lc.endsWith(".xlsx") == true) {
                LabelType = 5;
            } else if (filepath_lc.endsWith(".pptx") == true) {
                LabelType = 6;
            } else if (filepath_lc.endsWith(".docx") == true) {
                LabelType = 7;
            } else if (filepath_lc.endsWith(".bmp") == true) {
                LabelType = 8;
            } else if (filepath_lc.endsWith(".png") == true) {
                LabelType = 9;
            } else if (filepath_lc.endsWith(".gif") == true) {
                LabelType = 10;
            } else {
                LabelType = 0;
            }

            // the file type is sent as one hex digit, so gif (10) becomes "A"
            sendEvent("PrintInfo", info.productId, Value2 + Integer.toString(LabelType, 16).toUpperCase(Locale.ENGLISH) + Value1, new Long(1));
        }
    }

    /**
     * Encodes one scan as an 11-digit "ScanInfo" label: auth mode, input size, resolution, colour,
     * input mode, file format, side, PDF encryption, searchable PDF, its language and a dataType
     * flag. A null param or null mfpInfo is only logged. Every SDK setting that is null or not
     * enabled encodes as 0.
     */
    public void sendScanSettings2(MfpScanParam param, int dataType) {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendScanSettings");

        StringBuilder sb = new StringBuilder();
        if (!(param == null || param.mfpInfo == null)) {
			//check authentication mode
            int LabelType = 0;
            
            AuthModeSetting authMode = resolveAuthMode(param.mfpInfo);
            if(authMode == AuthModeSetting.kAuthModeNone){
                LabelType = 0;
            }
            else if(authMode == AuthModeSetting.kAuthModeDevice){
                LabelType = 1;
            }
            else if(authMode == AuthModeSetting.kAuthModeExtServer){
                LabelType = 2;
            }
            else if(authMode == AuthModeSetting.kAuthModeCustomized){
                LabelType = 3;
            }

            sb.append(Integer.toString(LabelType));

            // The raw SDK values are used exactly as the SDK reports them. The seven listed values
            // give 1 to 7 in the order they are checked, and any other enabled value gives 0.
            MfpSettingInteger inputSize = param.getSettingInputSize();
            if(inputSize != null) {
                if(inputSize.isIsEnable() == true) {
                    if(inputSize.getValue() == 0) {
                        LabelType = 1;
                    } else if(inputSize.getValue() == 4355) {
                        LabelType = 2;
                    } else if(inputSize.getValue() == 4356) {
                        LabelType = 3;
                    } else if(inputSize.getValue() == 260) {
                        LabelType = 4;
                    } else if(inputSize.getValue() == 5643) {
                        LabelType = 5;
                    } else if(inputSize.getValue() == 5647) {
                        LabelType = 6;
                    } else if(inputSize.getValue() == 1551) {
                        LabelType = 7;
                    } else {
                        LabelType = 0;
                    }
                } else {
                    LabelType = 0;
                }
            } else {
                LabelType = 0;
            }
            sb.append(Integer.toString(LabelType));


            // 200, 300, 400 and 600 give 1 to 4. Any other enabled value gives 0.
            MfpSettingInteger reso = param.getSettingResolution();
            if(reso != null) {
                if(reso.isIsEnable() == true) {
                    if(reso.getValue() == 200) {
                        LabelType = 1;
                    } else if(reso.getValue() == 300) {
                        LabelType = 2;
                    } else if(reso.getValue() == 400) {
                        LabelType = 3;
                    } else if(reso.getValue() == 600) {
                        LabelType = 4;
                    } else {
                        LabelType = 0;
                    }
                } else {
                    LabelType = 0;
                }
            } else {
                LabelType = 0;
            }
            sb.append(Integer.toString(LabelType));


            MfpSettingInteger color = param.getSettingColorType();
            if(color != null) {
                if(color.isIsEnable() == true) {
                    // Only the value 4 is told apart: it gives 1, and every other enabled value
                    // gives 2.
                    if(color.getValue() == 4) {
                        LabelType = 1;
                    } else {
                        LabelType = 2;
                    }
                } else {
                    LabelType = 0;
                }
            } else {
                LabelType = 0;
            }
            sb.append(Integer.toString(LabelType));


            MfpSettingInteger inputMode = param.getSettingInputMode();
            if(inputMode != null) {
                if(inputMode.isIsEnable() == true) {
                    // The mapping is not in numeric order: 0, 1, 2 give 1, 2, 3, then 5 and 6 give
                    // 4 and 5, then 3 and 4 give 6 and 7, and 7 gives 8.
                    if(inputMode.getValue() == 0) {
                        LabelType = 1;
                    } else if(inputMode.getValue() == 1) {
                        LabelType = 2;
                    } else if(inputMode.getValue() == 2) {
                        LabelType = 3;
                    } else if(inputMode.getValue() == 5) {
                        LabelType = 4;
                    } else if(inputMode.getValue() == 6) {
                        LabelType = 5;
                    } else if(inputMode.getValue() == 3) {
                        LabelType = 6;
                    } else if(inputMode.getValue() == 4) {
                        LabelType = 7;
                    } else if(inputMode.getValue() == 7) {
                        LabelType = 8;
                    } else {
                        LabelType = 0;
                    }
                } else {
                    LabelType = 0;
                }
            } else {
                LabelType = 0;
            }
            sb.append(Integer.toString(LabelType));


            MfpSettingInteger fileType = param.getSettingFileFormat();
            if(fileType != null) {
                if(fileType.isIsEnable() == true) {
                    // The three listed format values give 1, 2 and 3. Any other enabled format
                    // gives 0.
                    if(fileType.getValue() == 129) {
                        LabelType = 1;
                    } else if(fileType.getValue() == 131) {
                        LabelType = 2;
                    } else if(fileType.getValue() == 132) {
                        LabelType = 3;
                    } else {
                        LabelType = 0;
                    }
                } else {
                    LabelType = 0;
                }
            } else {
                LabelType = 0;
            }
            sb.append(Integer.toString(LabelType));


            MfpSettingInteger inputPlace = param.getSettingInputPlace();
            if(inputPlace != null) {
                if(inputPlace.isIsEnable() == true) {
                    // An input place of 0 gives 1 without looking at duplex. Any other input place
                    // is then split by the duplex setting: duplex 0 gives 2, another enabled
                    // duplex value gives 3, and a missing or disabled duplex gives 0.
                    if (inputPlace.getValue() == 0) {
                        LabelType = 1;
                    } else {
                        MfpSettingInteger duplex = param.getSettingDuplex();
                        if(duplex != null) {
                            if(duplex.isIsEnable() == true) {
                                if(duplex.getValue() == 0) {
                                    LabelType = 2;
                                } else {
                                    LabelType = 3;
                                }
                            } else {
                                LabelType = 0;
                            }
                        } else {
                            LabelType = 0;
                        }
                    }
                } else {
                    LabelType = 0;
                }
            } else {
                LabelType = 0;
            }
            sb.append(Integer.toString(LabelType));


            MfpSettingInteger pdfEncrypt = param.getSettingPdfEncryption();
            if(pdfEncrypt != null) {
                if(pdfEncrypt.isIsEnable() == true) {
                    // Enabled with value 1 gives 2, and any other enabled value gives 1, so
                    // "enabled but off" is kept apart from "not available" (0).
                    if(pdfEncrypt.getValue() == 1) {
                        LabelType = 2;
                    } else {
                        LabelType = 1;
                    }
                } else {
                    LabelType = 0;
                }
            } else {
                LabelType = 0;
            }
            sb.append(Integer.toString(LabelType));


            MfpSettingInteger spdf = param.getSettingSpdf();
            if(spdf != null) {
                if(spdf.isIsEnable() == true) {
                    // Same two-state encoding as encryption: 1 gives 2 and any other enabled value
                    // gives 1.
                    if((spdf.getValue() == 1)) {
                        LabelType = 2;
                    } else {
                        LabelType = 1;
                    }
                } else {
                    LabelType = 0;
                }
            } else {
                LabelType = 0;
            }
            sb.append(Integer.toString(LabelType));


            MfpSettingInteger spdfLng = param.getSettingSpdfLang();
            if(spdfLng != null) {
                if(spdfLng.isIsEnable() == true) {
                    // Nine language values map to digits 1 to 9 in the order they are checked,
                    // which is not numeric order. For example, 2 gives 1 and 8 gives 9.
                    if(spdfLng.getValue() == 2) {
                        LabelType = 1;
                    } else if(spdfLng.getValue() == 1) {
                        LabelType = 2;
                    } else if(spdfLng.getValue() == 5) {
                        LabelType = 3;
                    } else if(spdfLng.getValue() == 3) {
                        LabelType = 4;
                    } else if(spdfLng.getValue() == 4) {
                        LabelType = 5;
                    } else if(spdfLng.getValue() == 6) {
                        LabelType = 6;
                    } else if(spdfLng.getValue() == 7) {
                        LabelType = 7;
                    } else if(spdfLng.getValue() == 9) {
                        LabelType = 8;
                    } else if(spdfLng.getValue() == 8) {
                        LabelType = 9;
                    } else {
                        LabelType = 0;
                    }
                } else {
                    LabelType = 0;
                }
            } else {
                LabelType = 0;
            }
            sb.append(Integer.toString(LabelType));


            // Last digit: 1 only when dataType equals 2, otherwise 0.
            if(dataType == 2) {
                LabelType = 1;
            } else {
                LabelType = 0;
            }

            sb.append(Integer.toString(LabelType));

            if (debugEnabled)
                Logger.logDebug(TAG, "AppAnalyticsManager PrintScanSetting Scan " + sb);

            sendEvent("ScanInfo", param.mfpInfo.productId, sb.toString(), new Long(1));
        } else {
            Logger.logError(TAG, "param or param.mfpInfo is null at sendScanSettings()");
        }
    }

    /**
     * Reduces the device's authDevMode plus its login details to one of four modes. Modes 0 to 4
     * map directly, with 4 giving None. For 5 or 6, a non-empty userId gives Device when
     * extServerName is empty and ExtServer otherwise. For 8 or 9, an empty userId with
     * customizedLogin set gives Customized, and a non-empty userId with customizedLogin null gives
     * Device. All other cases, including 7, give None. mfpInfo must not be null, and both callers
     * check that first.
     */
    private AuthModeSetting resolveAuthMode(MfpInfo mfpInfo) {
        if (debugEnabled)
            Logger.logDebug(TAG, "checkAuthMode");

        AuthModeSetting authModeSetting = AuthModeSetting.kAuthModeNone;
        boolean userIdIsEmpty = TextUtils.isEmpty(mfpInfo.userId);
        boolean extServerNameIsEmpty = TextUtils.isEmpty(mfpInfo.extServerName);
        boolean customizedLoginIsNull = (mfpInfo.customizedLogin == null);

        switch (mfpInfo.authDevMode) {
            case 0:
                authModeSetting = AuthModeSetting.kAuthModeNone;
                break;

            case 1:
                authModeSetting = AuthModeSetting.kAuthModeDevice;
                break;

            case 2:
                authModeSetting = AuthModeSetting.kAuthModeExtServer;
                break;

            case 3:
                authModeSetting = AuthModeSetting.kAuthModeCustomized;
                break;

            case 4:
                authModeSetting = AuthModeSetting.kAuthModeNone;
                break;

            case 5:
            case 6:
                if (userIdIsEmpty == false) {
                    if (extServerNameIsEmpty == true) {
                        authModeSetting = AuthModeSetting.kAuthModeDevice;
                    } else {
                        authModeSetting = AuthModeSetting.kAuthModeExtServer;
                    }
                }
                break;

            case 7:
                break;

            case 8:
            case 9:
                // For example, mode 8 with userId "abc" and customizedLogin set matches neither
                // inner branch and stays None.
                if (userIdIsEmpty == true) {
                    if (customizedLoginIsNull == false) {
                        authModeSetting = AuthModeSetting.kAuthModeCustomized;
                    }
                } else {
                    if (customizedLoginIsNull != false) {
                        authModeSetting = AuthModeSetting.kAuthModeDevice;
                    }
                }
                break;

            default:
                break;
        }

        return authModeSetting;
    }

	

    public void sendHelpViewShowEvent() {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendHelpViewShowEvent");

        // One "HelpCount" hit per help screen shown, with "none" as both action and label.
        sendEvent("HelpCount", "none", "none", new Long(1));
    }

    public void sendHelpBrowseContent(String fragment) {
        if (debugEnabled)
            Logger.logDebug(TAG,"sendHelpBrowseContent Start fragment=" + fragment);

        // The fragment string is sent unchanged as the label, so each help link point is counted
        // under its own label.
        sendEvent("HelpLinkPoint", "none", fragment, new Long(1));
    }

    /**
     * Turned into event value +1 for kAdded and -1 for kDeleted, so summing the values gives the
     * net change in accounts.
     */
    public enum ChangeType {
        kAdded,
        kDeleted;
    }

    /**
     * Sends a "SaaSMailAccountType" event with action "SaaS", the service name as label and +1 or
     * -1 as value. A null changeType throws at the switch before anything is sent.
     */
    public void sendSaaSAccountChanged(int serviceId, ChangeType changeType) {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendSaaSAccountChanged");
        long value;

        switch (changeType) {
            case kAdded:
                value = 1L;
                break;
            case kDeleted:
                value = -1L;
                break;
            default:
                return;
        }

        String serviceName = null;

        // Ids 0 to 4 and 6 have fixed names. Id 5, negative ids and ids above 6 leave the label
        // null, and the event is still sent.
        switch (serviceId) {
            case 0:
                serviceName = "GoogleDrive";
                break;
            case 1:
                serviceName = "Office365";
                break;
            case 2:
                serviceName = "Evernote";
                break;
            case 3:
                serviceName = "DropBox";
                break;
            case 4:
                serviceName = "SMB";
                break;
            case 6:
                serviceName = "KM essential storage";
                break;
            default:
                break;
        }

        sendEvent("SaaSMailAccountType", "SaaS", serviceName, value);
    }

    /**
     * Labels the account by its provider domain, or failing that by its protocol, and sends the
     * same +1/-1 change event with action "Mail". mailAccount and the domain returned by
     * MailValidator.getDomain must not be null.
     */
    public void sendMailAccountChanged(MailAccount mailAccount, ChangeType changeType) {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendMailAccountChanged");
        long value;

        switch (changeType) {
            case kAdded:
                value = 1L;
                break;
            case kDeleted:
                value = -1L;
                break;
            default:
                return;
        }

        String serviceName = null;
        String serverHost = MailValidator.getDomain(mailAccount.getServerHost());
        // Lower-cased with a fixed locale so the prefix checks below do not depend on the device
        // language.
        serverHost = serverHost.toLowerCase(Locale.ENGLISH);

        // Only the start of the domain is compared. For example, a domain "live.example" would be
        // labelled with the group that "live." belongs to.
        if (serverHost.startsWith("yahoo.")) {
            serviceName = "Yahoo";
        } else if (serverHost.startsWith("aol.")) {
            serviceName = "AOL";
        } else if (serverHost.startsWith("me.") || serverHost.startsWith("mac.")) {
            serviceName = "iCloud";
        } else if (serverHost.startsWith("msn.") || serverHost.startsWith("hotmail.") || serverHost.startsWith("live.")) {
            serviceName = "MSN";
        } else if (serverHost.startsWith("gmail.")) {
            serviceName = "Gmail";
        }

        // Used only when no domain prefix matched. Account ids 0 and 1 are labelled by protocol, 2
        // and 3 share one label, and any other id leaves the label null.
        if (TextUtils.isEmpty(serviceName)) {
            switch (mailAccount.getAccountId()) {
                case 0:
                    serviceName = "IMAP";
                    break;
                case 1:
                    serviceName = "POP";
                    break;
                case 2:
                case 3:
                    serviceName = "Exchange";
                    break;
                default:
                    break;
            }
        }

        sendEvent("SaaSMailAccountType", "Mail", serviceName, value);
    }
    public void sendFromOtherAppEvent(String fromPackageName) {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendFromOtherAppEvent [" + fromPackageName + "]");

        // The calling package name becomes the label, so each source app is counted under its own
        // label.
        sendEvent("AppCooperation", "From", fromPackageName, new Long(1));
    }

    /**
     * Sends the total number of registered devices as the label, with value 1, so the distribution
     * of counts can be read from the labels.
     */
    public void sendRegisteredMfpCount() {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendRegisteredMfpCount");

        RegisteredMfpDao dao = new RegisteredMfpDao(KMAppApplicationBase.getKMApplication());
        if(dao != null) {
            String actionName = String.valueOf(dao.getCount());
            if (debugEnabled)
                Logger.logDebug(TAG, "sendRegisteredMfpCount count=" + actionName);

            sendEvent("RegistMfpCount", "none", actionName, new Long(1));
        }
    }

    /**
     * Sends the handset model string from Build.MODEL as the label.
     */
    public void sendMobileDeviceInfo() {
         if (debugEnabled)
             Logger.logDebug(TAG, "sendMobileDeviceInfo MODEL=" + android.os.Build.MODEL);

        sendEvent("MobileName", "none", Build.MODEL, new Long(1));
    }

    /**
     * Controls the library-wide opt-out. While it is set, Google Analytics drops hits even if
     * sendEvent lets them through.
     */
    public void setSendAnalyticsEnable(boolean enable) {
        if (debugEnabled)
            Logger.logDebug(TAG, "setSendAnalyticsEnable");

        analytics.setAppOptOut(!enable);
    }

    /**
     * Sends the number of printed items as the event value, under the device's product id. mfpInfo
     * must not be null.
     */
    public void sendPrintCount(MfpInfo mfpInfo, int sum) {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendPrintCount [" + sum +"]");

        sendEvent("PrintCount", mfpInfo.productId, "none", new Long(sum));
    }

    /**
     * Builds a short flag string for one device registration and sends it as "RegistMfpforNFC". It
     * appends the read type, wireless flag, connect mode, print-setting flag and bumon flag, in
     * that order. An unknown read type or connect mode stops it with nothing sent. For example,
     * read type 2, wireless on, mode "ap", print flag off and bumon flag on give "11101".
     */
    public void sendMfpRegistData(MFPConnectionInfo info) {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendMfpRegistData");

        if (info == null) {
            Logger.logError(TAG, "sendMfpRegistData info or param is null");
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Checked first because a rejected read type means no event at all. The half-built builder
        // is simply discarded.
        int returnCode = appendReadDataType(sb, info);
        if (returnCode != 0) {
            Logger.logError(TAG, "sendMfpRegistData ReadDataType is error");
            return;
        }

        appendWirelessDataFlag(sb, info);

        // If the wireless flag is set but the connect mode is empty, this appends nothing and
        // still succeeds, so the label is one character shorter (four instead of five).
        returnCode = appendWirelessConnectMode(sb, info);
        if (returnCode != 0) {
            Logger.logError(TAG, "sendMfpRegistData WirelessConnectMode is error");
            return;
        }

        appendPrintSettingFlag(sb, info);
        appendBumonSettingFlag(sb, info);

        if (debugEnabled)
            Logger.logDebug(TAG, "AppAnalyticsManager sendMfpRegistData " + sb);

        sendEvent("RegistMfpforNFC", "none", sb.toString(), new Long(1));
    }

    /**
     * Sends how many registered devices have no pre-set SSID, as the label. Counts outside 0 to 20
     * are logged and not sent.
     */
    public void sendRegisteredApModeMfpCount() {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendRegisteredApModeMfpCount");

        RegisteredMfpDao dao = new RegisteredMfpDao(KMAppApplicationBase.getKMApplication());
        if(dao != null) {
            int mfpCount = dao.countWithoutPreSsid();
            String actionName = String.valueOf(mfpCount);
            if (debugEnabled)
                Logger.logDebug(TAG, "sendRegisteredApModeMfpCount count=" + actionName);

            if (isCountOutOfRange(mfpCount)) {
                Logger.logError(TAG, "sendRegisteredApModeMfpCount count is error");
                return;
            }

            sendEvent("RegistMfpApCount", "none", actionName, new Long(1));
        }
    }

    /**
     * Counterpart of the AP-mode count: it counts devices with a pre-set SSID and applies the same
     * 0 to 20 limit.
     */
    public void sendRegisteredWifiDirectModeMfpCount() {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendRegisteredWifiDirectModeMfpCount");

        RegisteredMfpDao dao = new RegisteredMfpDao(KMAppApplicationBase.getKMApplication());
        if(dao != null) {
            int mfpCount = dao.countWithPreSsid();
            String actionName = String.valueOf(mfpCount);
            if (debugEnabled)
                Logger.logDebug(TAG, "sendRegisteredWifiDirectModeMfpCount count=" + actionName);

            if (isCountOutOfRange(mfpCount)) {
                Logger.logError(TAG, "sendRegisteredWifiDirectModeMfpCount count is error");
                return;
            }

            sendEvent("RegistMfpDirectCount", "none", actionName, new Long(1));
        }
    }

    /**
     * Read type 1 is written as "0" and read type 2 as "1". Any other type appends nothing and
     * returns -1 so the caller stops.
     */
    private int appendReadDataType(StringBuilder sb, MFPConnectionInfo info) {

        int returnCode = 0;
        switch(info.getReadDataType()) {
            case 1:
                sb.append("0");
                break;
            case 2:
                sb.append("1");
                break;
            default:
                Logger.logError(TAG, "appendReadDataType type is error");
                returnCode = -1;
        }
        return returnCode;
    }

    /**
     * Appends "1" or "0" for the wireless flag. appendWirelessConnectMode reads the same flag to
     * decide whether a mode is expected.
     */
    private void appendWirelessDataFlag(StringBuilder sb, MFPConnectionInfo info) {

        if (info.getWirelessDataFlag() == true) {
            sb.append("1");
        } else {
            sb.append("0");
        }
    }

    /**
     * Wireless off gives "0". Wireless on with mode "ap" gives "1" and with "adapter" gives "2".
     * The match is exact and case-sensitive, and any other non-empty mode returns -1.
     */
    private int appendWirelessConnectMode(StringBuilder sb, MFPConnectionInfo info) {

        int returnCode = 0;
        if (info.getWirelessDataFlag() == false) {
            sb.append("0");
        } else {
            String modeString = info.getWdConnectMode();
            if (TextUtils.isEmpty(modeString) == false) {
                if (modeString.equals("ap") == true) {
                    sb.append("1");
                } else if(modeString.equals("adapter") == true) {
                    sb.append("2");
                } else {
                    Logger.logError(TAG, "appendWirelessConnectMode WdConnectMode is error");
                    returnCode = -1;
                }
            }
        }
        return returnCode;
    }

    private void appendPrintSettingFlag(StringBuilder sb, MFPConnectionInfo info) {

        if (info.getPrintSettingFlag() == true) {
            sb.append("1");
        } else {
            sb.append("0");
        }
    }

    private void appendBumonSettingFlag(StringBuilder sb, MFPConnectionInfo info) {

        if (info.getBumonSettingFlag() == true) {
            sb.append("1");
        } else {
            sb.append("0");
        }
    }

    /**
     * True for negative counts and for counts above 20. Both ends are inclusive for the valid
     * range, so 0 and 20 are sent.
     */
    private boolean isCountOutOfRange(int count) {
        boolean result = false;

        if (count < 0 || count > 20) {
            result = true;
        }
        return result;
    }

    /**
     * Part of the monthly batch. It sends the card authentications counted since the last reset as
     * the event value, then resets the stored count to AppPreferences.authCountDefault. The reset
     * follows the send even when sendEvent drops the hit.
     */
    private void sendCardAuthCount() {
        if (debugEnabled)
             Logger.logDebug(TAG, "sendCardAuthCount");

        KMAppApplicationBase context = KMAppApplicationBase.getKMApplication();
        if(null == context) {
            Logger.logError(TAG, "sendCardAuthCount context is null error");
            return;
        }
        AppPreferences settingPreferences = AppPreferences.getInstance();
        if(null == settingPreferences) {
            Logger.logError(TAG, "sendCardAuthCount SettingsPref is null error");
            return;
        }

        long count = settingPreferences.getCardAuthCount(context);
        if (debugEnabled)
            Logger.logDebug(TAG, "sendCardAuthCount count=" + count);

        sendEvent("CardAuthCount", "none", "none", new Long(count));
        settingPreferences.setCardAuthCount(context, AppPreferences.authCountDefault);
    }

    /**
     * Sends the three active-tag counters as separate events labelled "device", "ext_server" and
     * "customized". It then replaces them with a freshly constructed AuthCountSettings, which ends
     * the counting period. A failed save is only logged, so the old counts would be sent again
     * next month.
     */
    private void sendActiveTagAuthCount() {
        if (debugEnabled)
            Logger.logDebug(TAG, "sendActiveTagAuthCount");

        KMAppApplicationBase context = KMAppApplicationBase.getKMApplication();
        if(null == context) {
            Logger.logError(TAG, "sendActiveTagAuthCount context is null error");
            return;
        }
        AppPreferences settingPreferences = AppPreferences.getInstance();
        if(null == settingPreferences) {
            Logger.logError(TAG, "sendActiveTagAuthCount SettingsPref is null error");
            return;
        }

        AppPreferences.AuthCountSettings count = settingPreferences.getActiveTagAuthCount(context);
        if (debugEnabled) {
            Logger.logDebug(TAG, "sendActiveTagAuthCount count(device)=" + count.deviceCount);
            Logger.logDebug(TAG, "sendActiveTagAuthCount count(ext_server)=" + count.extServerCount);
            Logger.logDebug(TAG, "sendActiveTagAuthCount count(customized)=" + count.customizedCount);
        }

        sendEvent("ActiveTagAuthCount", "none", "device", new Long(count.deviceCount));
        sendEvent("ActiveTagAuthCount", "none", "ext_server", new Long(count.extServerCount));
        sendEvent("ActiveTagAuthCount", "none", "customized", new Long(count.customizedCount));

        AppPreferences.AuthCountSettings newCountSettings = new AppPreferences.AuthCountSettings();
        if (!settingPreferences.saveActiveTagAuthCount(context, newCountSettings)) {
            Logger.logError(TAG, "sendActiveTagAuthCount activeTagAuthCount clear error");
        }
    }

    /**
     * Read, add one, write back, using the same preference that sendCardAuthCount sends and
     * resets. It counts whether or not analytics sending is enabled.
     */
    public void countUpCardAuth() {
        if (debugEnabled)
             Logger.logDebug(TAG, "countUpCardAuth");

        KMAppApplicationBase context = KMAppApplicationBase.getKMApplication();
        if(null == context) {
            Logger.logError(TAG, "countUpCardAuth context is null error");
            return;
        }
        AppPreferences settingPreferences = AppPreferences.getInstance();
        if(null == settingPreferences) {
            Logger.logError(TAG, "countUpCardAuth SettingsPref is null error");
            return;
        }

        long count = settingPreferences.getCardAuthCount(context);
        if (debugEnabled)
            Logger.logDebug(TAG, "countUpCardAuth orig_count=" + count);

        ++count;
        settingPreferences.setCardAuthCount(context, count);
        if (debugEnabled)
            Logger.logDebug(TAG, "countUpCardAuth after_count=" + count);
    }

    /**
     * Adds one to one of the three active-tag counters and saves them. info.getRetryCount() picks
     * the counter: 1, 2 or 4 go to the device counter when info.getTimeoutSeconds() is 0 and to
     * the ext-server counter otherwise, and 3 goes to the customized counter. For example, 2 with
     * a timeout of 30 raises extServerCount. Any other value is logged and nothing is saved.
     */
    public void countUpActiveTagAuth(DeviceSession info) {
        if (debugEnabled)
             Logger.logDebug(TAG, "countUpActiveTagAuth");

    	if (info == null) {
            Logger.logError(TAG, "countUpActiveTagAuth parameter error");
            return;
        }

        KMAppApplicationBase context = KMAppApplicationBase.getKMApplication();
        if(null == context) {
            Logger.logError(TAG, "countUpActiveTagAuth context is null error");
            return;
        }
        AppPreferences settingPreferences = AppPreferences.getInstance();
        if(null == settingPreferences) {
            Logger.logError(TAG, "countUpActiveTagAuth SettingsPref is null error");
            return;
        }

        AppPreferences.AuthCountSettings count = settingPreferences.getActiveTagAuthCount(context);
        if (debugEnabled) {
            Logger.logDebug(TAG, "countUpActiveTagAuth orig_count(device)=" + count.deviceCount);
            Logger.logDebug(TAG, "countUpActiveTagAuth orig_count(ext_server)=" + count.extServerCount);
            Logger.logDebug(TAG, "countUpActiveTagAuth orig_count(customized)=" + count.customizedCount);
        }

        int authMode = info.getRetryCount();
        int timeOutSeconds = info.getTimeoutSeconds();

        switch (authMode) {
            case 1:  // kAuthModeDevice
            case 2:  // kAuthModeExtServer
            case 4:
                if (timeOutSeconds == 0) {
                    if (debugEnabled)
                        Logger.logDebug(TAG, "countUpActiveTagAuth countUp device");

                    ++(count.deviceCount);
                }
                else {
                    if (debugEnabled)
                        Logger.logDebug(TAG, "countUpActiveTagAuth countUp extServer");

                    ++(count.extServerCount);
                }
                break;
            case 3:  // kAuthModeCustomized
                if (debugEnabled)
                    Logger.logDebug(TAG, "countUpActiveTagAuth countUp customized");

                ++(count.customizedCount);
                break;
            default:
                Logger.logError(TAG, "countUpActiveTagAuth error mode");
                return;
        }

        // Writes all three counters back, including the two that did not change, because the whole
        // AuthCountSettings object is saved at once.
        if (!settingPreferences.saveActiveTagAuthCount(context, count)) {
            Logger.logError(TAG, "countUpActiveTagAuth activeTagAuthCount write error");
        }
        if (debugEnabled) {
            Logger.logDebug(TAG, "countUpActiveTagAuth after_count(device)=" + count.deviceCount);
            Logger.logDebug(TAG, "countUpActiveTagAuth after_count(ext_server)=" + count.extServerCount);
            Logger.logDebug(TAG, "countUpActiveTagAuth after_count(customized)=" + count.customizedCount);
        }
    }
}
