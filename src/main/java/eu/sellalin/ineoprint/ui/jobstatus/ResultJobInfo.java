/*
 * Holds the result of one finished job: its print or scan type, the result text, the completion
 * time, the file name and the device it printed to or scanned from. All values are set once in the
 * constructor, and there are no setters, so they are only read back through the logging getters.
 */
package eu.sellalin.ineoprint.ui.jobstatus;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 *
 * ジョブ結果情報を保持するデータクラス
 *
 */
public class ResultJobInfo {

    /** の印刷タイプ/スキャンタイプ */
    private String jobType = "";

    /** ジョブ結果 */
    private String jobResult = "";

    /** ファイル名 */
    private String fileName = "";

    /** 印刷先/スキャン元のNW複合機 */
    private String deviceName = "";

    /** ジョブ完了時刻 */
    private long jobCompTime = 0;

    /**
     * コンストラクタ。
     *
     * @param jobType         ジョブタイプ
     * @param jobResult      ジョブ結果
     * @param jobCompTime ジョブ完了時刻
     * @param fileName ファイル名
     * @param deviceName NW複合機名
     */
    public ResultJobInfo(final String jobType,
                         final String jobResult,
                         final long jobCompTime,
                         final String fileName,
                         final String deviceName) {
        SimpleLog.debugLog("ResultJobInfo", "ResultJobInfo In");

        // Arguments are stored as given, without null checks, so a null argument replaces the ""
        // field default and the matching getter then returns null.
        this.jobType = jobType;
        this.jobResult = jobResult;
        // Note the parameter order: the completion time comes third, between the result and the
        // file name, which differs from the field order, so callers must follow the signature.
        this.jobCompTime = jobCompTime;
        this.fileName = fileName;
        this.deviceName = deviceName;

        SimpleLog.debugLog("ResultJobInfo", "ResultJobInfo Out End");
    }

    /**
     * jobTypeを返却。
     * @return jobTypeを返却。
     */
    public String getJobType() {
        SimpleLog.debugLog("ResultJobInfo", "getJobType In");
        SimpleLog.debugLog("ResultJobInfo", "getJobType Out End");
        return jobType;
    }

    /**
     * jobResultを返却。
     * @return jobResultを返却。
     */
    public String getJobResult() {
        SimpleLog.debugLog("ResultJobInfo", "getJobResult In");
        SimpleLog.debugLog("ResultJobInfo", "getJobResult Out End");
        return jobResult;
    }

    /**
     * jobCompTimeを返却。
     * @return jobCompTime
     */
    public long getJobCompTime() {
        SimpleLog.debugLog("ResultJobInfo", "getJobCompTime In");
        SimpleLog.debugLog("ResultJobInfo", "getJobCompTime Out End");
        return jobCompTime;
    }

    /**
     * ファイル名を取得 する。
     * @return ファイル名
     */
    public String getFileName() {
        SimpleLog.debugLog("ResultJobInfo", "getFileName In");
        SimpleLog.debugLog("ResultJobInfo", "getFileName Out End");
        return fileName;
    }

    /**
     * 印刷先／スキャン元を取得 する。
     * @return 印刷先／スキャン元
     */
    public String getDeviceName() {
        SimpleLog.debugLog("ResultJobInfo", "getDeviceName In");
        SimpleLog.debugLog("ResultJobInfo", "getDeviceName Out End");
        return deviceName;
    }
}
