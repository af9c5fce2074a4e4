/*
 * Turns a decoded NFC tag, held in NfcTagAnalyzeData, into MFP connection info and print settings,
 * then starts the matching screen through an Intent. Printing runs printUri or printUris into
 * buildEasyConnectIntent, which combines buildConnectionInfo and buildPrintParam with the caller's
 * source name from getSourceName. Scanning either hands the raw tag data to ScanActivity or, in
 * startScanWithParam, passes a built connection info to EasyConnectActivity. hasConnectionInfo and
 * getStatusCode classify a tag without launching anything. Two pieces of static state are shared:
 * the EasyConnectUtil enabled flag, which buildEasyConnectIntent and startScanWithParam read and
 * clear, and PrinterConnectionData, which openSelectMfp fills before starting SelectMfpActivity.
 */
package eu.sellalin.ineoprint.ui.nfcutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.browser.web.WebBrowserActivity;
import eu.sellalin.ineoprint.ui.easyconnect.EasyConnectActivity;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.mail.MailBodyActivity;
import eu.sellalin.ineoprint.ui.mail.MailListAndBodyActivity;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;
import eu.sellalin.ineoprint.ui.mydocument.OnlineStorageActivity;
import eu.sellalin.ineoprint.ui.scan.ScanActivity;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterConnectionData;
import eu.sellalin.ineoprint.ui.selectmfp.SelectMfpActivity;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.print.MfpPrintParam;
import jp.co.dalvolor.sdk.scan.MfpScanParam;

public class NfcTagLauncher {
    /**
     * Log tag for the parameter errors reported in buildPrintParam.
     */
    private static final String className = NfcTagLauncher.class.getName();

    /**
     * NFCタグデータから接続情報を取得
     *
     * @param analyzeData   タグの解析結果
     * @param ecType        アクション種別
     * @param operationType 起動モード
     * @return MFPConnectionInfo
     */
    public static MFPConnectionInfo buildConnectionInfo(final NfcTagAnalyzeData analyzeData,
                                                        final int ecType,
                                                        final int operationType) {
        // Stays null when analyzeData is null. startScanWithParam does not check for this, so it
        // can put a null connection info into its Intent.
        MFPConnectionInfo connectInfo = null;

        if (analyzeData != null) {
            connectInfo = new MFPConnectionInfo();
            // Each tag getter is copied unchanged into the setter on the same line, for example
            // getUserId into setIp and getUserPass into setHost, so a change to the tag layout
            // must be followed here line by line.
            connectInfo.setIp(analyzeData.getUserId());
            connectInfo.setHost(analyzeData.getUserPass());
            connectInfo.setName(analyzeData.getAccountId());
            connectInfo.setMacAddr(analyzeData.getAccountPass());
            // The Wd fields below are filled whether or not the flag is true; the flag is stored
            // beside them.
            connectInfo.setWirelessDataFlag(analyzeData.isAddInfoPresent());
            connectInfo.setWdIp(analyzeData.getTagAddInfo());
            connectInfo.setWdHost(analyzeData.getSecondaryKey());
            // The connect mode is "adapter" when the tag's account-auth flag is true and "ap"
            // otherwise.
            connectInfo.setWdConnectMode(analyzeData.isAccountAuthEnabled() ? "adapter" : "ap");
            connectInfo.setWdSsid(analyzeData.getMachineName());
            connectInfo.setWdPreSsid(analyzeData.getPrinterName());
            connectInfo.setWdPw(analyzeData.getPrinterAddr());
            connectInfo.setAuthAlgorithm(analyzeData.getAuthType());
            // The bumon fields are set only when the tag's login flag is true; otherwise they keep
            // whatever MFPConnectionInfo starts with.
            boolean bumonSettingFlag = analyzeData.isLoginNeeded();
            if (bumonSettingFlag) {
                connectInfo.setBumonSettingFlag(bumonSettingFlag);
                connectInfo.setBumonName(analyzeData.getHostName());
                connectInfo.setBumonPw(analyzeData.getSessionKey());
            }
            // True when any one of the four print-setting flags checked by hasPrintSetting is set
            // on the tag.
            connectInfo.setPrintSettingFlag(hasPrintSetting(analyzeData));

            // Within this class, ecType is 2 or 3 depending on the EasyConnectUtil flag, and
            // operationType is 2 for printing and 1 for scanning. The read data type is always 2.
            connectInfo.setActionType(ecType);
            connectInfo.setLaunchMode(operationType);
            connectInfo.setReadDataType(2);
        }

        return connectInfo;
    }

    /**
     * 印刷用のEasyConnect起動インテントを生成
     *
     * @param context     global context
     * @param analyzeData タグの解析結果
     * @param files       印刷するファイル
     * @param fromName    発行元名
     * @return Intent
     */
    public static Intent buildEasyConnectIntent(
            final Context context, final NfcTagAnalyzeData analyzeData,
            final ArrayList<String> files,
            final String fromName) {
        Intent intent = null;

        if (context != null && analyzeData != null) {
            // Type 3 is the default. When EasyConnectUtil is enabled, the flag is consumed here
            // (set to false) and type 2 is used, so only the first print or scan launch after it
            // is enabled gets type 2.
            int ecType = 3;
            if (EasyConnectUtil.isEnabled()) {
                EasyConnectUtil.setEnabled(false);
                ecType = 2;
            }

            // param can be null when the tag carries no print settings; it is still put into the
            // Intent as is.
            MFPConnectionInfo connectInfo = buildConnectionInfo(analyzeData, ecType, 2);
            MfpPrintParam param = buildPrintParam(context, analyzeData);

            // EasyConnect処理
            intent = new Intent(context, EasyConnectActivity.class);
            intent.putExtra("extra_operation_type", "print");
            intent.putExtra("extra_print_connect_info", connectInfo);
            intent.putExtra("extra_print_param", param);
            intent.putExtra("extra_print_files", files);
            intent.putExtra("extra_print_send_from", fromName);
        }

        // Null when context or analyzeData is null; printUri and printUris then start nothing.
        return intent;
    }

    /**
     * PrintParam生成処理
     * 生成に失敗すると null が戻ります.
     *
     * @param context     context
     * @param analyzeData 印刷設定なしのとき Nullが戻る
     * @return 印刷設定
     */
    public static MfpPrintParam buildPrintParam(Context context, final NfcTagAnalyzeData analyzeData) {
        // Returns null when context or analyzeData is null, or when none of the four print-setting
        // flags is set.
        MfpPrintParam param = null;

        if (context != null && analyzeData != null && hasPrintSetting(analyzeData)) {
            MfpPrintParam.Builder builder = new MfpPrintParam.Builder();

            // Each block below runs only when its own tag flag is set. A setting whose flag is off
            // is never passed to the builder.
            if (analyzeData.isSecured()) {
                builder.setCopies(true, analyzeData.getRetryCount());
            }

            if (analyzeData.isAutoSave()) {
                // The tag's timeout value selects the color mode: 0 gives mode 1 and 1 gives mode
                // 2. Any other value is logged and skipped, and building continues.
                int colorChoice = analyzeData.getTimeout();
                if (colorChoice == 0) {
                    builder.setColorMode(true, 1);
                } else if (colorChoice == 1) {
                    builder.setColorMode(true, 2);
                } else {
                    Logger.logError(className, "Param Setting error : ColorChoice");
                }
            }

            if (analyzeData.isVerified()) {
                // The tag's level value selects the layout: 0 gives 1 and 1 gives 2. Other values
                // are logged and skipped.
                int printLayout = analyzeData.getLevel();
                if (printLayout == 0) {
                    builder.setPrintLayout(true, 1);
                } else if (printLayout == 1) {
                    builder.setPrintLayout(true, 2);
                } else {
                    Logger.logError(className, "Param Setting error : PrintLayout");
                }
            }

            if (analyzeData.isEnabled()) {
                // The tag's priority value selects n-up: 0 gives -1, 1 gives 2 and 2 gives 4. For
                // example, priority 2 calls setNup(true, 4). Other values are logged and skipped.
                int nup = analyzeData.getPriority();
                if (nup == 0) {
                    builder.setNup(true, -1);
                } else if (nup == 1) {
                    builder.setNup(true, 2);
                } else if (nup == 2) {
                    builder.setNup(true, 4);
                } else {
                    Logger.logError(className, "Param Setting error : Nup");
                }
            }
            // The param is built even when every enabled section was rejected. For example, if
            // only the auto-save flag is set and the timeout is 5, the result has no setter
            // applied.
            param = builder.build();
        }

        return param;
    }

    /**
     * 接続情報存在判定処理
     *
     * @param analyzeData タグの解析結果
     * @return 判定結果
     */
    public static boolean hasConnectionInfo(final NfcTagAnalyzeData analyzeData) {
        // Starts as true, so a null analyzeData also returns true. Every false result comes from
        // one of the branches below.
        boolean result = true;

        if (analyzeData != null) {
            // Case with neither userId nor userPass. The result is false only when the add-info
            // flag is set, tagAddInfo or secondaryKey is present, and the
            // machine-name/printer-address check fails. Every other combination keeps true.
            if (TextUtils.isEmpty(analyzeData.getUserId()) && TextUtils.isEmpty(analyzeData.getUserPass())) { // IP不在&&ホスト名不在チェック
                if (analyzeData.isAddInfoPresent()) { // 個別無線情報フラグが入っているかチェック
                    if (!TextUtils.isEmpty(analyzeData.getTagAddInfo())
                            || !TextUtils.isEmpty(analyzeData.getSecondaryKey())) { // 無線IPまたはホスト有り
                        // This check repeats in each branch: the result stays true only when
                        // machineName is empty and printerAddr is not. A non-empty machineName, or
                        // two empty values, gives false.
                        if (TextUtils.isEmpty(analyzeData.getMachineName())) {
                            if (TextUtils.isEmpty(analyzeData.getPrinterAddr())) {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    }
                }
            } else {
                // Case where userId or userPass is present. Without the add-info flag, the result
                // is false at once (see the final else). With the flag, the
                // machine-name/printer-address check decides.
                if (analyzeData.isAddInfoPresent()) { // 個別無線情報フラグが入っているかチェック
                    if (!TextUtils.isEmpty(analyzeData.getTagAddInfo())
                            || !TextUtils.isEmpty(analyzeData.getSecondaryKey())) { // 無線IPまたはホスト有り
                        if (TextUtils.isEmpty(analyzeData.getMachineName())) {
                            if (TextUtils.isEmpty(analyzeData.getPrinterAddr())) {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        // When the add-info flag is set but tagAddInfo and secondaryKey are both
                        // empty, the machine-name/printer-address check applies only when account
                        // auth is enabled. Otherwise the result stays true.
                        if (analyzeData.isAccountAuthEnabled()) {
                            if (TextUtils.isEmpty(analyzeData.getMachineName())) {
                                if (TextUtils.isEmpty(analyzeData.getPrinterAddr())) {
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                        }
                    }
                } else {
                    // For example, userId "x" with the add-info flag unset ends here with false,
                    // while empty userId and userPass with the flag unset keep true.
                    result = false;
                }
            }
        }

        return result;
    }

    // ====================================
    //              スキャン関連
    // ====================================

    /**
     * スキャン開始
     *
     * @param fromActivity スキャンを行う画面のActivity
     * @param analyzeData タグの解析結果
     */
    public static void startScan(final Activity fromActivity, NfcTagAnalyzeData analyzeData) {
        // analyzeData is not checked and is passed to ScanActivity as is. startActivity is used,
        // so no result comes back to the caller.
        if (fromActivity != null) {
            Intent intent = new Intent();
            intent.setClassName(fromActivity, ScanActivity.class.getName());
            intent.putExtra("extra_ec_auto_start", analyzeData);
            fromActivity.startActivity(intent);
        }
    }

    /**
     * スキャンしたファイルを指定されたフォルダに保存する
     *
     * @param fromActivity    スキャンを行う画面のActivity
     * @param analyzeData     タグの解析結果
     * @param folderType      フォルダ種別
     * @param folderLocalPath フォルダの場合のパス
     * @param requestCode     リクエストコード
     */
    public static void startScanToFolder(final Activity fromActivity, NfcTagAnalyzeData analyzeData,
                                         final int folderType, final String folderLocalPath, int requestCode) {
        // Same launch as startScan, plus a folder type and local path. The result arrives in
        // fromActivity's onActivityResult under requestCode.
        if (fromActivity != null) {
            Intent intent = new Intent();
            intent.setClassName(fromActivity, ScanActivity.class.getName());
            intent.putExtra("extra_ec_auto_start", analyzeData);
            intent.putExtra("extra_ec_folder_type", folderType);
            intent.putExtra("extra_ec_folder_local", folderLocalPath);
            fromActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * スキャンしたファイルを指定されたフォルダに保存する
     *
     * @param fromActivity     スキャンを行う画面のActivity
     * @param analyzeData      タグの解析結果
     * @param folderType       フォルダ種別
     * @param uploadFolderInfo フォルダの場合の情報
     * @param requestCode      リクエストコード
     */
    public static void startScanToSaas(final Activity fromActivity, NfcTagAnalyzeData analyzeData,
                                       final int folderType, final UploadParcel uploadFolderInfo, int requestCode) {
        // Same as startScanToFolder, but the destination is given as an UploadParcel instead of a
        // local path.
        if (fromActivity != null) {
            Intent intent = new Intent();
            intent.setClassName(fromActivity, ScanActivity.class.getName());
            intent.putExtra("extra_ec_auto_start", analyzeData);
            intent.putExtra("extra_ec_folder_type", folderType);
            intent.putExtra("extra_ec_folder_saas", uploadFolderInfo);
            fromActivity.startActivityForResult(intent, requestCode);
        }

    }

    /**
     * スキャンを実行する
     *
     * @param activity
     * @param param    MfpScanParam
     * @param mfpCheck MFPチェックを行うときtrue
     */
    public static void startScanWithParam(final Activity activity, NfcTagAnalyzeData analyzeData,
                                          final MfpScanParam param, final boolean mfpCheck) {
        if (activity != null) {
            // Consumes the EasyConnectUtil flag in the same way as buildEasyConnectIntent. Launch
            // mode 1 marks the scan path. A null analyzeData gives a null connection info extra.
            int ecType = 3;
            if (EasyConnectUtil.isEnabled()) {
                ecType = 2;
                EasyConnectUtil.setEnabled(false);
            }
            MFPConnectionInfo connectInfo = buildConnectionInfo(analyzeData, ecType, 1);

            Intent intent = new Intent(activity, EasyConnectActivity.class);
            intent.putExtra("extra_operation_type", "scan");
            intent.putExtra("extra_scan_connect_info", connectInfo);
            intent.putExtra("extra_scan_param", param);
            // When mfpCheck is false the extra is left out, not put as false.
            if (mfpCheck) {
                intent.putExtra("extra_scan_mfp_check", true);
            }
            // The request code is fixed at 1111, so callers must match that value in
            // onActivityResult.
            activity.startActivityForResult(intent, 1111);
        }
    }

    /**
     * プリンタ選択画面を開く
     *
     * @param fromActivity スキャンを行う画面のActivity
     * @param analyzeData  タグの解析結果
     */
    public static void openSelectMfp(final Activity fromActivity, final NfcTagAnalyzeData analyzeData) {
        // Does nothing unless both arguments are non-null. The tag is stored in
        // PrinterConnectionData before the screen starts, and it is also passed as an extra.
        if (fromActivity != null && analyzeData != null) {
            // NFCタッチ時に読み取ったタグのデータを保存
            PrinterConnectionData.setDataFromNfc(analyzeData);
            Intent i = new Intent();
            i.setClass(fromActivity, SelectMfpActivity.class);
            i.putExtra("selectmfp_launch_key", 0);
            i.putExtra("nfc_tag_type_key", 1);
            i.putExtra("nfc_tag_data_key", analyzeData);
            fromActivity.startActivity(i);
        }
    }

    /**
     * 機器登録を開始する
     *
     * @param fromActivity 呼び出し元Activity
     * @param connectInfo  接続情報
     */
    public static void startRegister(final Activity fromActivity, MFPConnectionInfo connectInfo) {
        // connectInfo is not checked and may be null. The request code is fixed at 101.
        if (fromActivity != null) {
            Intent intent = new Intent(fromActivity, EasyConnectActivity.class);
            intent.putExtra("extra_operation_type", "mfp_regist");
            intent.putExtra("extra_mfp_connect_info", connectInfo);
            fromActivity.startActivityForResult(intent, 101);
        }
    }

    /**
     * 引数で渡されたデータを印刷設定に従い印刷を実施する
     *
     * @param callingActivity このメソッドを呼び出したActivity
     * @param analyzeData タグの解析結果
     * @param uri 印刷するファイル
     * @param requestCode
     */
    public static void printUri(final Activity callingActivity, NfcTagAnalyzeData analyzeData, final Uri uri, int requestCode) {
        if (callingActivity != null) {
            ArrayList<String> files = new ArrayList<String>();
            // The Uri is turned into a file path by Util.getPathFromUri, and that path is what
            // gets printed.
            files.add(Util.getPathFromUri(callingActivity, uri));
            // When analyzeData is null the Intent is null, and nothing is started or reported.
            Intent intent = buildEasyConnectIntent(callingActivity, analyzeData, files, getSourceName(callingActivity));
            if (intent != null) {
                callingActivity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * 引数で渡されたデータを印刷設定に従い印刷を実施する
     *
     * @param callingActivity このメソッドを呼び出したActivity
     * @param analyzeData タグの解析結果
     * @param uris 印刷するファイル
     * @param requestCode
     */
    public static void printUris(final Activity callingActivity, NfcTagAnalyzeData analyzeData, final ArrayList<Uri> uris, int requestCode) {
        if (callingActivity != null) {
            ArrayList<String> files = new ArrayList<String>();
            // Paths keep the order of uris. The list itself is not null-checked.
            for (Uri uri : uris) {
                files.add(Util.getPathFromUri(callingActivity, uri));
            }
            Intent intent = buildEasyConnectIntent(callingActivity, analyzeData, files, getSourceName(callingActivity));
            if (intent != null) {
                callingActivity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * NFCデータに印刷設定あり判定処理
     *
     * @param analyzeData
     * @return true 設定有り, false 設定不在
     */
    private static boolean hasPrintSetting(final NfcTagAnalyzeData analyzeData) {
        // Requires a non-null argument; both callers check for null first.
        return analyzeData.isSecured() || analyzeData.isAutoSave()
                || analyzeData.isVerified() || analyzeData.isEnabled();
    }

    /**
     * 発行元を取得する 呼び出し元ActivityのSimpleNameで判断する
     * @param activity
     * @return 発行元名
     */
    private static String getSourceName(Activity activity) {
        String result = null;
        // Matching is on simple class names only. Both mail activities map to "Mail"; any other
        // caller gets null, which is then put as the send-from extra.
        String enterFromClassName = activity.getClass().getSimpleName();
        if(MailListAndBodyActivity.class.getSimpleName().equals(enterFromClassName) ||
            MailBodyActivity.class.getSimpleName().equals(enterFromClassName)) {
            result = "Mail";
        } else if(MyDocumentActivity.class.getSimpleName().equals(enterFromClassName)) {
            result = "MyDocument";
        } else if(WebBrowserActivity.class.getSimpleName().equals(enterFromClassName)) {
            result = "WebBrowser";
        } else if(OnlineStorageActivity.class.getSimpleName().equals(enterFromClassName)) {
            result = "OnlineStorage";
        }
        return result;
    }

    /**
     * タグ情報の状態毎に分けた定数を返す
     *
     * 解析データなし                1
     * hasConnectionInfo が true    2
     * 強制認証                      3
     * それ以外                      0
     *
     * @param analyzeData NfcTagAnalyzeData
     * @return 固有コード
     */
    public static int getStatusCode(final NfcTagAnalyzeData analyzeData) {
        // Null data gives 1. Otherwise hasConnectionInfo is checked first, so the force-auth flag
        // matters only when it returns false. For example, a tag with userId set and the add-info
        // flag unset fails hasConnectionInfo and gives 3 or 0 depending on force-auth.
        int result = 1;

        if (analyzeData != null) {
            if (hasConnectionInfo(analyzeData)) {
                result = 2;
            } else {
                // 強認証チェック
                if (analyzeData.isForceAuth()) {
                    result = 3;
                } else {
                    result = 0;
                }
            }
        }
        return result;
    }
}
