/*
 * Rebuilds RequestJobInfo objects from a Parcel and allocates typed arrays of them for Android's
 * Parcelable machinery. Each of the two Creator methods delegates to a public helper that logs
 * entry and exit and then does the work.
 */
package eu.sellalin.ineoprint.ui.jobstatus;

import android.os.Parcel;
import android.os.Parcelable;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * リクエストジョブ情報を生成するクラス
 *
 */
final class RequestJobInfoCreator implements Parcelable.Creator {

    /**
     * {@inheritDoc}
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public RequestJobInfo createFromParcel(final Parcel parcel) {
        return this.parseRequest(parcel);
    }

    /**
     * {@inheritDoc}
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public RequestJobInfo[] newArray(final int num) {
        return this.createArray(num);
    }

    /**
     *
     * @param parcel parcel
     * @return RequestJobInfo
     */
    public RequestJobInfo parseRequest(final Parcel parcel) {
        SimpleLog.debugLog("RequestJobInfo", "createFromParcel In");
        SimpleLog.debugLog("RequestJobInfo", "createFromParcel Out End");
        // Reading the fields is left to the RequestJobInfo Parcel constructor, which must read
        // them in the order they were written.
        return new RequestJobInfo(parcel);
    }

    /**
     *
     * @param num num
     * @return RequestJobInfo[]
     */
    public RequestJobInfo[] createArray(final int num) {
        SimpleLog.debugLog("RequestJobInfo", "newArray In");
        SimpleLog.debugLog("RequestJobInfo", "newArray Out End");
        // Returns num empty (null) slots; a negative num throws NegativeArraySizeException.
        return new RequestJobInfo[num];
    }
}
