package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.util.Log;

/**
 * デバグ用ログ出力ユーティリティ。
 *
 */
public class DebugLog {

    /**
     * エラーをロガーに出力するか否か。
     */
    protected static boolean errorEnabled = false;

    /**
     * ワーニングをロガーに出力するか否か。
     */
    protected static boolean warnEnabled = false;

    /**
     * コメント用文字をロガーに出力するか否か。
     */
    protected static boolean infoEnabled = false;

    /**
     * デバグ用文字列をロガーに出力するか否か。
     */
    protected static boolean debugEnabled = false;

    /**
     * 冗長ログをロガーに出力するか否か。
     */
    protected static boolean verboseEnabled = false;

    /**
     * エラーをロガーに出力する。
     *
     * @param tag		エラーの発生している関数などの識別子。
     * @param msg		エラー内容。
     */
    public static void logError(String tag, String msg) {
        // The flags are protected static, so code in this package or a subclass can enable them.
        // All default to false, so nothing is written until then.
        if (errorEnabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * コメント用文字をロガーに出力する。
     *
     * @param tag		エラーの発生している関数などの識別子。
     * @param msg		コメント用文字列。
     */
    public static void logInfo(String tag, String msg) {
        if (infoEnabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * デバグ用文字列を出力する。
     *
     * @param tag		エラーの発生している関数などの識別子。
     * @param msg		デバグ用文字列。
     */
    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * 冗長ログを出力する。
     *
     * @param tag		エラーの発生している関数などの識別子。
     * @param msg		冗長ログ。
     */
    public static void logVerbose(String tag, String msg) {
        // Callers still build the message string even when output is off.
        if (verboseEnabled) {
            Log.v(tag, msg);
        }
    }
}
