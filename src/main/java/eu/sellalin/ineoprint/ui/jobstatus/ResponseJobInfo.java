/*
 * Holds one entry of a jobinfo/list response: whether a response arrived, which request in the
 * list it answers, the driver job ID, the result text and the completion time. It crosses Android
 * component boundaries as a Parcelable. writeToParcel flattens the five fields, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order. The getters and setters
 * are plain field access wrapped in debug logging, and clone and copy both produce shallow copies.
 */
package eu.sellalin.ineoprint.ui.jobstatus;

import android.os.Parcel;
import android.os.Parcelable;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * jobinfo/listへのレスポンス情報を保持するクラス
 *
 */
public class ResponseJobInfo implements Parcelable, Cloneable {

    /**
     * Delegates to copy() so that both ways of cloning share one path.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /** コンストラクタ */
    public ResponseJobInfo() {
        SimpleLog.debugLog("ResponseJobInfo", "ResponseJobInfo In");
        SimpleLog.debugLog("ResponseJobInfo", "ResponseJobInfo Out End");
    }

    /** response */
    private boolean response = false;

    /**
     * jobinfo/listの何番目のRequestにはレスポンスかを判断する項目
     */
    private int requestItem = 0;

    /** driverJobID */
    private String driverJobId = "";

    /** jobResult */
    private String jobResult = "";

    /** jobCompTime */
    private long jobCompTime = 0;

    /**
     * {@inheritDoc}
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // Zero, because the flattened form holds only ints, strings and a long, and no file
        // descriptors.
        return 0;
    }

    /**
     * コンストラクタ
     * @param parcel Parcel
     */
    ResponseJobInfo(final Parcel parcel) {
        SimpleLog.debugLog("ResponseJobInfo", "ResponseJobInfo In");
        // The flag travels as an int that writeToParcel sets to 1 or 0; any non-zero value reads
        // back as true.
        response = (0 != parcel.readInt()) ? true : false;
        // Reads must match writeToParcel exactly in order and type (int, int, String, String,
        // long); changing one side alone shifts every later field.
        requestItem = parcel.readInt();
        // If a null was written, readString returns null, so after unparceling the "" default is
        // not guaranteed.
        driverJobId = parcel.readString();
        jobResult = parcel.readString();
        jobCompTime = parcel.readLong();
        SimpleLog.debugLog("ResponseJobInfo", "ResponseJobInfo Out End");
    }

    /**
     * {@inheritDoc}
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        SimpleLog.debugLog("ResponseJobInfo", "writeToParcel In");
        // Written as 1 or 0 because Parcel here carries the boolean as an int.
        parcel.writeInt((response) ? 1 : 0);
        parcel.writeInt(requestItem);
        parcel.writeString(driverJobId);
        parcel.writeString(jobResult);
        parcel.writeLong(jobCompTime);
        SimpleLog.debugLog("ResponseJobInfo", "writeToParcel Out End");
    }

    /**
     * Parcelableオブジェクトを生成するためのオブジェクト<br>
     */
    public static final Parcelable.Creator<ResponseJobInfo> CREATOR = new ResponseJobInfoCreator();

    /**
     * @return ResponseJobInfo copy
     * @throws CloneNotSupportedException CloneNotSupportedException
     */
    public ResponseJobInfo copy() throws CloneNotSupportedException {
        SimpleLog.debugLog("ResponseJobInfo", "clone In");
        SimpleLog.debugLog("ResponseJobInfo", "clone Out End");
        // Object.clone copies field by field; every field is a primitive or an immutable String,
        // so the copy shares nothing mutable with the original. Because the class implements
        // Cloneable, the declared exception is not raised on this path.
        return (ResponseJobInfo) super.clone();
    }

    /**
     * response
     * @return boolean response
     */
    public boolean isResponse() {
        SimpleLog.debugLog("ResponseJobInfo", "isResponse In");
        SimpleLog.debugLog("ResponseJobInfo", "isResponse Out End");
        return response;
    }

    /**
     * response
     * @param response response
     */
    public void setResponse(final boolean response) {
        SimpleLog.debugLog("ResponseJobInfo", "setResponse In");
        this.response = response;
        SimpleLog.debugLog("ResponseJobInfo", "setResponse Out End");
    }

    /**
     * requestItem
     * @return int requestItem
     */
    public int getRequestItem() {
        SimpleLog.debugLog("ResponseJobInfo", "getRequestItem In");
        SimpleLog.debugLog("ResponseJobInfo", "getRequestItem Out End");
        return requestItem;
    }

    /**
     * requestItem
     * @param requestItem requestItem
     */
    public void setRequestItem(final int requestItem) {
        SimpleLog.debugLog("ResponseJobInfo", "setRequestItem In");
        this.requestItem = requestItem;
        SimpleLog.debugLog("ResponseJobInfo", "setRequestItem Out End");
    }

    /**
     * driverJobID
     * @return String driverJobID
     */
    public String getDriverJobID() {
        SimpleLog.debugLog("ResponseJobInfo", "getDriverJobID In");
        SimpleLog.debugLog("ResponseJobInfo", "getDriverJobID Out End");
        return driverJobId;
    }

    /**
     * driverJobID
     * @param driverJobId driverJobID
     */
    public void setDriverJobID(final String driverJobId) {
        SimpleLog.debugLog("ResponseJobInfo", "setDriverJobID In");
        // No null check: a null ID is stored, written to parcels and read back as null.
        this.driverJobId = driverJobId;
        SimpleLog.debugLog("ResponseJobInfo", "setDriverJobID Out End");
    }

    /**
     * jobResult
     * @return String jobResult
     */
    public String getJobResult() {
        SimpleLog.debugLog("ResponseJobInfo", "getJobResult In");
        SimpleLog.debugLog("ResponseJobInfo", "getJobResult Out End");
        return jobResult;
    }

    /**
     * jobResult
     * @param jobResult jobResult
     */
    public void setJobResult(final String jobResult) {
        SimpleLog.debugLog("ResponseJobInfo", "setJobResult In");
        this.jobResult = jobResult;
        SimpleLog.debugLog("ResponseJobInfo", "setJobResult Out End");
    }

    /**
     * jobCompTime
     * @return long jobCompTime
     */
    public long getJobCompTime() {
        SimpleLog.debugLog("ResponseJobInfo", "getJobCompTime In");
        SimpleLog.debugLog("ResponseJobInfo", "getJobCompTime Out End");
        return jobCompTime;
    }

    /**
     * jobCompTime
     * @param jobCompTime jobCompTime
     */
    public void setJobCompTime(final long jobCompTime) {
        SimpleLog.debugLog("ResponseJobInfo", "setJobCompTime In");
        this.jobCompTime = jobCompTime;
        SimpleLog.debugLog("ResponseJobInfo", "setJobCompTime Out End");
    }

}
