/*
 * Static helpers that decide whether an analyzed NFC tag can be used for tag authentication with a
 * registered MFP, and that read or write the encrypt word tied to that MFP. judgeActiveTagAuth2
 * runs a fixed chain of checks: input and tag authorization, a matching registered MFP, the app
 * setting, presence of a stored word, and its byte length. It returns an AuthJudgement whose
 * resultCode marks the first check that failed, or 0 together with the word. The word it checks is
 * the language value of the DeviceSession loaded by index, which setActiveTagAuthInfo2 fills or
 * clears. getStoredEncryptWord2 gets its value from SDK calls on the MfpInfo.
 */
package eu.sellalin.ineoprint.ui.nfcutil;

import android.content.Context;
import android.text.TextUtils;

import eu.sellalin.ineoprint.nfcauth.AuthSettingsApplier;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.print.MfpPrintParam;
import jp.co.dalvolor.sdk.util.j;
import jp.co.dalvolor.sdk.util.o;

public class NfcAuthUtil {
    private static final String TAG = NfcAuthUtil.class.getSimpleName();

    /**
     * resultCode is 0 on success, -100 for missing input or an unauthorized tag, -200 when no MFP
     * matches, -300 when the setting is off, -400 for an empty word and -500 for an oversized
     * word. mfpIndex stays 0 until an MFP is found, and encryptWord is non-null only when
     * resultCode is 0.
     */
    static public class AuthJudgement {
        public int resultCode;
        public int mfpIndex;
        public NfcTagAnalyzeData analyzeData = null;
        public String encryptWord = null;

        AuthJudgement(int resultCode, int mfpIndex, NfcTagAnalyzeData analyzeData, String encryptWord) {
            this.resultCode = resultCode;
            this.mfpIndex = mfpIndex;
            this.analyzeData = analyzeData;
            this.encryptWord = encryptWord;
        }
    }

    /**
     * MFPに保存された暗号化ワードを取得する
     */
    static public String getStoredEncryptWord2(Context context, MfpInfo mfpInfo) {
        if(context == null || mfpInfo == null) {
            Logger.logError(TAG, "getStoredEncryptWord() [context == null || mfpInfo == null]");
            return null;
        }

        String storedWord = null;
        // Product types 1 and 3 skip the SDK query below, so null is returned for them.
        int type = j.b(mfpInfo.productId);

        //タイプ1・3の機種は対象外
        if(type != 1 && type != 3) {
            jp.co.dalvolor.sdk.common.j res
                    = new jp.co.dalvolor.sdk.common.j();
            // The SDK call fills res, and its field b becomes the returned value.
            jp.co.dalvolor.sdk.print.a.b.a(context, mfpInfo, 0, 0, res);
            storedWord = res.b;
        }

        return storedWord;
    }

    /**
     * MFPの認証情報登録・解除
     */
    static public void setActiveTagAuthInfo2(DeviceSession authInfo, boolean unset, Context context, MfpInfo mfpInfo, String newEncryptWord) {
        if(authInfo == null) {
            Logger.logError(TAG, "setActiveTagAuthInfo() [authInfo == null]");
            return;
        }

        // Unsetting just clears the session's language value. context, mfpInfo and newEncryptWord
        // are ignored on this path.
        if(unset) {
            authInfo.setLanguage(null);
        } else {
            if(context == null || mfpInfo == null) {
                Logger.logError(TAG, "setActiveTagAuthInfo() [context == null || mfpInfo == null]");
                return;
            }

            MfpPrintParam.a builder = new MfpPrintParam.a();
            // The device name goes into the builder only when the session's port is 1.
            if(authInfo.getPort() == 1) {
                builder.a(authInfo.getDeviceName());
            }
            MfpPrintParam param = builder.a();
            param.mContext = context;
            param.mfpInfo = mfpInfo;
            //mfpInfoの認証情報を一時的に差し替え、処理後に元へ戻す
            String tmpUserId = param.mfpInfo.userId;
            String tmpAuthKey = param.mfpInfo.pass;
            String tmpAccountName = param.mfpInfo.accountId;
            String tmpAccountKey = param.mfpInfo.accountPass;
            // Mapping: userName goes to userId, password to pass, host to accountId and path to
            // accountPass.
            param.mfpInfo.userId = authInfo.getUserName();
            param.mfpInfo.pass = authInfo.getPassword();
            param.mfpInfo.accountId = authInfo.getHost();
            param.mfpInfo.accountPass = authInfo.getPath();

            o o = new o();
            AuthSettingsApplier.applyPrintAuth(param, o, newEncryptWord);

            // The string produced by applyPrintAuth is stored as the session's language.
            // judgeActiveTagAuth2 reads it back with getLanguage.
            String language = o.a();
            authInfo.setLanguage(language);
            param.mfpInfo.userId = tmpUserId;
            param.mfpInfo.pass = tmpAuthKey;
            param.mfpInfo.accountId = tmpAccountName;
            param.mfpInfo.accountPass = tmpAccountKey;
            return;
        }
    }

    static public AuthJudgement judgeActiveTagAuth2(Context context, NfcTagAnalyzeData tagAnalyzeData) {
        if(context == null || tagAnalyzeData == null) {
            Logger.logError(TAG, "judgeActiveTagAuth() [context == null || analyzeData == null]");
            return new AuthJudgement(-100, 0, tagAnalyzeData, null);
        }

        // Tags not marked authorized get the same -100 code as missing input.
        if(!tagAnalyzeData.isAuthorized()){
            return new AuthJudgement(-100, 0, tagAnalyzeData, null);
        }

        //登録済みMFP検索
        PrinterInfo2 targetMfp = findMatchingMfp(context, tagAnalyzeData);
        // Registered MFPs are matched before the setting is checked. An unmatched tag with the
        // setting off therefore yields -200, not -300.
        if(targetMfp == null) {
            return new AuthJudgement(-200, 0, tagAnalyzeData, null);
        }

        //設定チェック
        if(!isAuthEnabled(context)) {
            return new AuthJudgement(-300, 0, tagAnalyzeData, null);
        }

        //暗号化ワード取得
        int mfpIndex = targetMfp.getIndex();
        // The word is read from the session stored under the matched MFP's index, not from the
        // PrinterInfo2 itself.
        String targetEncryptWord = getMfpByIndex(context, mfpIndex).getLanguage();

        //暗号化ワード存在チェック
        if(TextUtils.isEmpty(targetEncryptWord)) {
            return new AuthJudgement(-400, mfpIndex, tagAnalyzeData, null);
        }

        //暗号化ワードのバイト長チェック
        int byteLength = getByteLength(targetEncryptWord);
        // The limit counts UTF-8 bytes, not characters. For example, 682 three-byte characters
        // give 2046 bytes and pass, while 683 give 2049 and return -500.
        if(byteLength > 2046) {
            return new AuthJudgement(-500, mfpIndex, tagAnalyzeData, null);
        }

        return new AuthJudgement(0, mfpIndex, tagAnalyzeData, targetEncryptWord);
    }

    /**
     * 登録済MFPリストからタグ情報と一致するMFP情報を取り出す。
     */
    static private PrinterInfo2 findMatchingMfp(Context context, NfcTagAnalyzeData tagAnalyzeData) {
        // Returns the first entry of dao.getAll() order that matches, so a later entry with the
        // same address is never chosen.
        RegisteredMfpDao dao = new RegisteredMfpDao(context);
        List<PrinterInfo2> mfpList = dao.getAll();

        for(PrinterInfo2 currentMfp : mfpList) {
            // When the address equals the tag's userId, the MFP's extra must equal the tag's
            // accountPass, ignoring case. When it equals tagAddInfo instead, extra is compared
            // with getMfpName. An empty name on either side rejects the entry.
            if(currentMfp.getAddress().equals(tagAnalyzeData.getUserId())) {
                String mfpName = currentMfp.getExtra();
                String tagMfpName = tagAnalyzeData.getAccountPass();
                if(TextUtils.isEmpty(mfpName) || TextUtils.isEmpty(tagMfpName) || mfpName.compareToIgnoreCase(tagMfpName) != 0) {
                    continue;
                }
            } else if(currentMfp.getAddress().equals(tagAnalyzeData.getTagAddInfo())) {
                String mfpName = currentMfp.getExtra();
                String tagHeaderData = tagAnalyzeData.getMfpName();
                if(TextUtils.isEmpty(mfpName) || TextUtils.isEmpty(tagHeaderData) || mfpName.compareToIgnoreCase(tagHeaderData) != 0) {
                    continue;
                }
            } else {
                continue;
            }

            return currentMfp;
        }

        return null;
    }

    static private boolean isAuthEnabled(Context context) {
        // Returns the active-tag auth flag of the stored NFC auth settings.
        return AppPreferences.getInstance().getNfcAuthSettings(context).activeTagAuthEnabled;
    }

    static public DeviceSession getMfpByIndex(Context context, int index) {
        // A new RegisteredMfpDao is created on each call, and the session for the given index
        // comes from getLoginInfo.
        RegisteredMfpDao dao = new RegisteredMfpDao(context);
        DeviceSession result = dao.getLoginInfo(index);
        return result;
    }

    static private int getByteLength(String input) {
        int length = 0;
        try {
            length = input.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            Logger.logError(TAG, "getbyteLength() UnsupportedEncodingException");
        }

        return length;
    }
}
