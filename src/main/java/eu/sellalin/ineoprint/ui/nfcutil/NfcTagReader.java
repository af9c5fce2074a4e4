/*
 * Reads NDEF messages from an NFC Intent, finds the first record whose MIME type is
 * application/octet-stream and whose first payload line is a known header, and decrypts the bytes
 * after that line through NativeLibrary with a fixed key. The plaintext is split on newlines and
 * built into NfcTagAnalyzeData, either as a full tag (23 fields) or a short tag (11 fields),
 * depending on the header. analyze drives this and leaves its state in records, appRecordFound and
 * result, which getAnalyzedData reads afterwards, so analyze must run first. parseBinary applies
 * the same header, decrypt and parse steps to raw bytes without touching that state.
 */
package eu.sellalin.ineoprint.ui.nfcutil;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kmbt.pagescopemobile.NativeLibrary;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.dalvolor.sdk.util.Logger;

public class NfcTagReader {

    // 使用アプリ情報のタイプ
    private static final String INFO_TYPE = "android.com:pkg";

    // 使用アプリの名前
    private static final String PACKAGE_NAME = "eu.sellalin.ineoprint";

    // テキストレコードのタイプ
    private static final String TEXTRECORD_TYPE = "application/octet-stream";

    // 複合化キー
    private static final String KEY = "E266BBD3EBA56246FD35D813AF9700935A6EC70EBEC805C1A8212225B8C973CD330B47ACC34D0FCB34AAF8F688544934";

    // 対応タグのヘッダ
    private static final String FULLTAG_APPID_V1 = "PSM00-001";
    /**
     * A header is the whole first line of the payload. parseByType splits it at "-" into an appId
     * and a format version, so "RA01-002" gives "RA01" and "002".
     */
    private static final String SHORTTAG_APPID_PSM00_002 = "PSM00-002";
    private static final String SHORTTAG_APPID_RA00_002 = "RA00-002";
    private static final String SHORTTAG_APPID_RA01_002 = "RA01-002";
    private static final String SHORTTAG_APPID_RA02_002 = "RA02-002";

    // 解析結果コード
    private static final int RESCODE_ERROR = 0;
    /**
     * analyze returns HSP when a tag decoded but no app marker record was seen, EC when the marker
     * was also present, and ILLEGAL_DATA when a matching record had no encrypted part.
     */
    private static final int RESCODE_HSP_TAG = 1;
    private static final int RESCODE_EC_TAG = 2;
    private static final int RESCODE_ILLEGAL_DATA = 3;

    private static final String className = NfcTagReader.class.getName();
    /**
     * All three of these are reset at the start of each analyze call.
     */
    private boolean appRecordFound = false;
    private ArrayList<NdefRecordInfo> records;
    /**
     * Typed as Object because it receives TagAnalysis.data, which starts as an empty string.
     * isAnalyzeData filters that out.
     */
    private Object result;
    private Intent intent;

    public NfcTagReader() {
    }

    /**
     * コンストラクタ
     *
     * @param i NFCタッチ時のインテント
     */
    public NfcTagReader(final Intent i) {
        // A null Intent is allowed: getNdefMessages then returns an empty array, no record
        // matches, and analyze returns RESCODE_ERROR.
        this.intent = i;
    }

    /**
     * 解析処理
     *
     * @return 解析結果 (0:解析データなし, 1:使用アプリマーカーなし, 2:使用アプリマーカーあり, 3:不正データ)
     */
    public int analyze() {
        int status = RESCODE_ERROR;
        result = null;
        records = new ArrayList<>();
        appRecordFound = false;
        NdefMessage[] msgs = getNdefMessages(intent);
        // getNdefMessages returns an empty array rather than null, so this branch always runs.
        // With no records, findAppRecord returns data "" and no error, and the status stays 0.
        if (msgs != null) {
            collectRecords(msgs);
            TagAnalysis info = findAppRecord();
            // error is set only when a matching record has an empty encrypted part. A failed
            // decrypt or parse leaves data null, which gives status 0, not 3.
            if (!info.error) {
                result = info.data;
                if (isAnalyzeData(result)) {
                    // For example, a valid encrypted record plus an app marker record gives 2, and
                    // the same tag without the marker gives 1.
                    status = appRecordFound ? RESCODE_EC_TAG : RESCODE_HSP_TAG;
                }
            } else {
                status = RESCODE_ILLEGAL_DATA;
            }
        }
        return status;
    }

    /**
     * レコードからの必要情報取得処理
     *
     * @param msgs NDEFメッセージ
     */
    private void collectRecords(final NdefMessage[] msgs) {
        if (msgs != null) {
            for (int cnt = 0; cnt < msgs.length; cnt++) {
                // Records from every message are flattened into one list, in order.
                NdefRecord[] records = msgs[cnt].getRecords();
                for (NdefRecord item : records) {
                    NdefRecordInfo info = new NdefRecordInfo();
                    info.type = new String(item.getType());
                    info.tnf = item.getTnf();
                    // Latches once true, so the marker counts wherever it appears among the
                    // records.
                    if (!appRecordFound) {
                        appRecordFound = isAppRecord(item);
                    }
                    // ペイロードを取得する
                    byte[] payloadBinary = item.getPayload();
                    if (payloadBinary != null) {
                        // ペイロードをテキストとして取得する
                        info.text = firstLine(payloadBinary);
                        // Without a first line the record is kept with a null payload and can
                        // never match. The offset is the byte length of the header plus the
                        // newline, so "RA00-002" gives 9 and the slice starts right after the
                        // newline.
                        if (!TextUtils.isEmpty(info.text)) {
                            // テキストの次の「\n」以降のデータをバイナリとして切り出す
                            info.payload = sliceAfterHeader(payloadBinary,
                                    (info.text + "\n").getBytes().length);
                        }
                        this.records.add(info);
                    } else {
                        // A null payload ends the loop only for the current message; later
                        // messages are still read.
                        break;
                    }
                }
            }
        }
    }

    /**
     * ペイロード先頭の行を取得する
     *
     * @param payloadBinary ペイロード
     * @return 先頭の行, 取得できないときは空文字
     */
    private String firstLine(final byte[] payloadBinary) {
        String result = "";
        if (payloadBinary != null && payloadBinary.length > 0) {
            // The bytes are decoded with the platform default charset. Only the text before the
            // first newline is kept, and an empty line gives "".
            String[] pTmp = new String(payloadBinary).split("\n");
            if (!TextUtils.isEmpty(pTmp[0])) {
                result = pTmp[0];
            }
        }
        return result;
    }

    /**
     * ペイロードの、指定された位置以降を切り出す
     *
     * @param payloadBinary ペイロード
     * @param offset        切り出し開始位置
     * @return 切り出したデータ, null
     */
    private byte[] sliceAfterHeader(final byte[] payloadBinary, final int offset) {
        byte[] result = null;
        try {
            if (payloadBinary != null && payloadBinary.length > 0) {
                // An offset equal to the length gives an empty array, which findAppRecord then
                // treats as an error. An offset past the end throws; the exception is caught and
                // logged, and null is returned.
                result = Arrays.copyOfRange(payloadBinary, offset, payloadBinary.length);
            }
        } catch (Exception e) {
            Logger.logError(className, "palyloadBinary get error at getEncryptData()");
        }
        return result;
    }

    /**
     * 暗号化データレコード検索処理
     *
     * @return 検索結果
     */
    private TagAnalysis findAppRecord() {
        TagAnalysis result = new TagAnalysis();
        for (int pos = 0; pos < records.size(); pos++) {
            NdefRecordInfo info = records.get(pos);
            // TNF 2 is NdefRecord.TNF_MIME_MEDIA. Only the first record passing all three tests is
            // used; later ones are ignored.
            if (info.tnf == 2 && info.type.equals(TEXTRECORD_TYPE) && isKnownType(info.text)) {
                // 暗号化データが存在することをチェック
                if (info.payload == null || info.payload.length < 1) {
                    result.error = true;
                    break;
                }
                // May be null when decryption or parsing fails; error stays false in that case.
                result.data = decryptAndParse(info.text, info.payload);
                break;
            }
        }
        return result;
    }

    /**
     * フルタグパースチェック処理
     *
     * @param appId         appId文字列
     * @param formatVersion formatVersion文字列
     * @param splittedTag   split済みフルタグ
     * @return NfcTagAnalyzeData チェック結果
     */
    private NfcTagAnalyzeData parseFullChecked(final String appId, final String formatVersion, final String[] splittedTag) {
        NfcTagAnalyzeData result = null;

        // 要素数がフルタグフォーマットと一致
        if (splittedTag != null && splittedTag.length == 23) {
            result = buildFullData(appId, formatVersion, splittedTag);
        }

        return result;
    }

    /**
     * フルタグパース処理
     *
     * @param appId         appId文字列
     * @param formatVersion formatVersion文字列
     * @param splittedTag   split済みフルタグ
     * @return NfcTagAnalyzeData チェック結果
     */
    private NfcTagAnalyzeData buildFullData(final String appId, final String formatVersion, final String[] splittedTag) {
        NfcTagAnalyzeData result = null;

        if (splittedTag != null && splittedTag.length >= 23) {
            String printerKind = splittedTag[0];
            String printerId = splittedTag[1];
            String printerKey = splittedTag[2];
            String printerName = splittedTag[3];
            boolean accountAuthEnabled = parseFlag(splittedTag[4]);
            boolean addInfoPresent = parseFlag(splittedTag[5]);
            String machineSeries = splittedTag[6];
            String machineName = splittedTag[7];
            String machineAddr = splittedTag[8];
            String tagAddInfo = splittedTag[9];
            // An empty numeric field falls back to a default: -1 for authType and 0 for the other
            // numbers. A non-numeric field throws NumberFormatException, which is not caught
            // anywhere in this class.
            int authType = !TextUtils.isEmpty(splittedTag[10]) ? Integer.parseInt(splittedTag[10]) : -1;
            boolean needsLogin = parseFlag(splittedTag[11]);
            String hostName = splittedTag[12];
            String sessionKey = splittedTag[13];
            boolean secured = parseFlag(splittedTag[14]);
            int retryCount = !TextUtils.isEmpty(splittedTag[15]) ? Integer.parseInt(splittedTag[15]) : 0;
            boolean autoSave = parseFlag(splittedTag[16]);
            int timeout = !TextUtils.isEmpty(splittedTag[17]) ? Integer.parseInt(splittedTag[17]) : 0;
            boolean verified = parseFlag(splittedTag[18]);
            int level = !TextUtils.isEmpty(splittedTag[19]) ? Integer.parseInt(splittedTag[19]) : 0;
            boolean enabled = parseFlag(splittedTag[20]);
            int priority = !TextUtils.isEmpty(splittedTag[21]) ? Integer.parseInt(splittedTag[21]) : 0;
            result = new NfcTagAnalyzeData(
                    appId,
                    printerKind, printerId, printerKey, printerName,
                    accountAuthEnabled, addInfoPresent,
                    machineSeries, machineName, machineAddr, tagAddInfo, authType, needsLogin,
                    hostName, sessionKey, secured, retryCount, autoSave, timeout, verified, level,
                    enabled, priority
            );
            // The note holds the header's format version, for example "001" for "PSM00-001".
            result.setNote(formatVersion);
        }

        return result;
    }

    /**
     * ショートタグパースチェック処理
     *
     * @param appId         appId文字列
     * @param formatVersion formatVersion文字列
     * @param splittedTag   split済みショートタグ
     * @return NfcTagAnalyzeData チェック結果
     */
    private NfcTagAnalyzeData parseShortChecked(final String appId, final String formatVersion, final String[] splittedTag) {
        NfcTagAnalyzeData result = null;

        // Requires exactly 11 fields. Any other count returns null.
        if (splittedTag != null && splittedTag.length == 11) {
            result = buildShortData(appId, formatVersion, splittedTag);
        }

        return result;
    }

    /**
     * ショートタグパース処理
     *
     * @param appId         appId文字列
     * @param formatVersion formatVersion文字列
     * @param splittedTag   split済みショートタグ
     * @return NfcTagAnalyzeData チェック結果
     */
    private NfcTagAnalyzeData buildShortData(final String appId, final String formatVersion, final String[] splittedTag) {
        NfcTagAnalyzeData result = null;

        if (splittedTag != null && splittedTag.length >= 11) {
            String printerKind = splittedTag[0];
            String printerId = splittedTag[1];
            String printerKey = splittedTag[2];
            String printerName = splittedTag[3];
            boolean accountAuthEnabled = parseFlag(splittedTag[4]);
            String machineType = splittedTag[5];
            String machineAddress = splittedTag[6];
            // An empty field gives -1; a non-numeric one throws NumberFormatException.
            int userManagedSetting = !TextUtils.isEmpty(splittedTag[7]) ? Integer.parseInt(splittedTag[7]) : -1;
            String jobSetting = splittedTag[8];
            boolean secured = parseFlag(splittedTag[9]);
            boolean autoSave = parseFlag(splittedTag[10]);
            result = new NfcTagAnalyzeData(
                    appId,
                    printerKind, printerId, printerKey, printerName,
                    accountAuthEnabled, machineType, machineAddress, userManagedSetting, jobSetting, secured, autoSave
            );
            result.setNote(formatVersion);
        }

        return result;
    }

    /**
     * 対応タグかチェックする
     *
     * @param appId タグヘッダ
     * @return 対応タグのとき true
     */
    private boolean isKnownType(final String appId) {
        // Exact, case-sensitive comparison against the five headers; a null appId gives false.
        return FULLTAG_APPID_V1.equals(appId)
                || SHORTTAG_APPID_PSM00_002.equals(appId)
                || SHORTTAG_APPID_RA00_002.equals(appId)
                || SHORTTAG_APPID_RA01_002.equals(appId)
                || SHORTTAG_APPID_RA02_002.equals(appId);
    }

    /**
     * 複合化 & データ分析処理
     *
     * @param tagHeader タグヘッダ情報
     * @param tagData   実際のデータ
     * @return 解析結果
     */
    private NfcTagAnalyzeData decryptAndParse(final String tagHeader, final byte[] tagData) {
        NfcTagAnalyzeData result = null;

        if (tagData != null && tagData.length >= 1) {
            NativeLibrary nativeLibrary = new NativeLibrary();
            // The native call decrypts with the fixed KEY. A null or empty result makes this
            // method return null.
            String decryptedData = nativeLibrary.DecryptPassWordBinary(KEY, tagData);
            if (!TextUtils.isEmpty(decryptedData)) {
                result = parseByType(tagHeader, splitBy(decryptedData, "\n"));
            }
        }

        return result;
    }

    /**
     * タイプ別にタグパースを実行
     *
     * @param tagHeader   タグヘッダー
     * @param splittedTag タグ
     * @return 解析結果
     */
    private NfcTagAnalyzeData parseByType(final String tagHeader, final String[] splittedTag) {
        NfcTagAnalyzeData result = null;

        // The -1 limit keeps empty parts. Each known header has exactly one "-", so keys[0] and
        // keys[1] always exist here: "PSM00-001" gives "PSM00" and "001".
        String[] keys = tagHeader.split("-", -1);

        // Only the PSM00-001 header uses the full layout. The four short headers share the same
        // 11-field layout.
        if (tagHeader.equals(FULLTAG_APPID_V1)) {
            result = parseFullChecked(keys[0], keys[1], splittedTag);
        } else if (tagHeader.equals(SHORTTAG_APPID_PSM00_002)) {
            result = parseShortChecked(keys[0], keys[1], splittedTag);
        } else if (tagHeader.equals(SHORTTAG_APPID_RA00_002)) {
            result = parseShortChecked(keys[0], keys[1], splittedTag);
        } else if (tagHeader.equals(SHORTTAG_APPID_RA01_002)) {
            result = parseShortChecked(keys[0], keys[1], splittedTag);
        } else if (tagHeader.equals(SHORTTAG_APPID_RA02_002)) {
            result = parseShortChecked(keys[0], keys[1], splittedTag);
        }

        return result;
    }

    /**
     * 区切り文字で分割を行う
     *
     * @param str       文字列
     * @param delimiter 区切り文字
     * @return 分割結果
     */
    protected static String[] splitBy(final String str, final String delimiter) {
        // Unlike String.split, empty fields between delimiters are kept, but a trailing delimiter
        // adds no final element. For example, "a\n\nb\n" gives [a, "", b] and "\nb" gives ["", b].
        // Null or empty input gives an empty array.
        ArrayList<String> result = new ArrayList<String>();
        int arrayIdx = 0;
        String[] stArray = null;

        if (!TextUtils.isEmpty(str)) {
            do {
                int idx = str.indexOf(delimiter, arrayIdx);
                if (idx == -1) {
                    idx = str.length();
                }
                if (idx == arrayIdx) {
                    result.add(new String(""));
                } else {
                    result.add(str.substring(arrayIdx, idx));
                }
                arrayIdx = idx + delimiter.length();
            } while (str.length() > arrayIdx);
            stArray = new String[result.size()];
            stArray = result.toArray(stArray);
        } else {
            stArray = new String[0];
        }
        return stArray;
    }

    /**
     * フラグ文字列を真偽値に変換する
     *
     * @param value パースする文字列
     * @return "true" または "1" のとき true
     */
    public static boolean parseFlag(String value) {
        // Case-insensitive "true" or "1" gives true; every other value, including null, gives
        // false. The false branch changes nothing.
        boolean result = false;

        if ("true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value)) {
            result = true;
        } else if ("false".equalsIgnoreCase(value) || "0".equalsIgnoreCase(value)) {
        }

        return result;
    }

    /**
     * Uses the same header, offset and decrypt steps as analyze on a raw byte array, but does not
     * set records, appRecordFound or result. Returns null for an unknown header or a failed
     * decrypt.
     */
    public NfcTagAnalyzeData parseBinary(final byte[] tagData) {
        NfcTagAnalyzeData result = null;
        if (tagData != null) {
            String tagHeader = firstLine(tagData);
            if (isKnownType(tagHeader)) {
                result = decryptAndParse(
                        tagHeader,
                        sliceAfterHeader(tagData,
                                (tagHeader + "\n").getBytes().length)
                );
            }
        }

        return result;
    }

    /**
     * インテントからタグを取得する
     *
     * @param i インテント
     * @return タグ
     */
    public Tag getTag(final Intent i) {
        // Returns null for a null Intent.
        return i != null ? (Tag) i.getParcelableExtra(NfcAdapter.EXTRA_TAG) : null;
    }

    /**
     * 対象レコードが使用アプリマーカーか判定する
     *
     * @param record NDEFレコード
     * @return 判定結果
     */
    private boolean isAppRecord(final NdefRecord record) {
        // Matches an Android Application Record: external TNF, type "android.com:pkg" and a
        // payload equal to this app's package name in US-ASCII.
        return record.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE
                && Arrays.equals(record.getType(), INFO_TYPE.getBytes())
                && Arrays.equals(record.getPayload(),
                PACKAGE_NAME.getBytes(Charset.forName("US-ASCII")));
    }

    private boolean isAnalyzeData(Object o) {
        return o != null && o instanceof NfcTagAnalyzeData;
    }

    public NfcTagAnalyzeData getAnalyzedData() {
        // Null before analyze has run, and whenever analyze found no decodable tag.
        return isAnalyzeData(result) ? (NfcTagAnalyzeData) result : null;
    }

    /**
     * インテントからNDEFメッセージを取得する
     *
     * @param i インテント
     * @return NDEFメッセージ
     */
    public static NdefMessage[] getNdefMessages(final Intent i) {
        // Returns an empty array, never null, when the Intent is null or has no NDEF extra. Each
        // element is cast to NdefMessage.
        Parcelable[] tmp = i != null
                ? i.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES) : null;
        if (tmp == null) {
            return new NdefMessage[0];
        }

        NdefMessage[] messages = new NdefMessage[tmp.length];
        for (int i2 = 0; i2 < tmp.length; i2++) {
            messages[i2] = (NdefMessage) tmp[i2];
        }
        return messages;
    }

    /**
     * One entry per NDEF record. payload is set only when text is non-empty.
     */
    public class NdefRecordInfo {
        public String type = "";
        public Short tnf = 0;
        public String text = "";
        public byte[] payload = null;
    }

    public class TagAnalysis {
        /**
         * Starts as "" rather than null, so analyze stores "" when no record matched, and
         * isAnalyzeData then rejects it.
         */
        public Object data = "";
        public boolean error = false;
    }

}
