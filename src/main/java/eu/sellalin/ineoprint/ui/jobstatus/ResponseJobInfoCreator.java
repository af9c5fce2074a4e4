/*
 * Rebuilds ResponseJobInfo objects from a Parcel and allocates typed arrays of them for Android's
 * Parcelable machinery. It is used through ResponseJobInfo.CREATOR, and both Creator methods
 * delegate to public helpers that log and then do the work.
 */
package eu.sellalin.ineoprint.ui.jobstatus;

import android.os.Parcel;
import android.os.Parcelable;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * レスポンス情報を生成するクラス
 *
 */
final class ResponseJobInfoCreator implements Parcelable.Creator {

    /**
     * {@inheritDoc}
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public ResponseJobInfo createFromParcel(final Parcel parcel) {
        return this.parseResponse(parcel);
    }

    /**
     * {@inheritDoc}
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public ResponseJobInfo[] newArray(final int num) {
        return this.createArray(num);
    }

    /**
     *
     * @param parcel parcel
     * @return ResponseJobInfo
     */
    public ResponseJobInfo parseResponse(final Parcel parcel) {
        SimpleLog.debugLog("ResponseJobInfo", "createFromParcel In");
        SimpleLog.debugLog("ResponseJobInfo", "createFromParcel Out End");
        // The package-private Parcel constructor reads the fields in the same order writeToParcel
        // wrote them.
        return new ResponseJobInfo(parcel);
    }

    /**
     *
     * @param num num
     * @return ResponseJobInfo[]
     */
    public ResponseJobInfo[] createArray(final int num) {
        SimpleLog.debugLog("ResponseJobInfo", "newArray In");
        SimpleLog.debugLog("ResponseJobInfo", "newArray Out End");
        // Returns num null slots; a negative num throws NegativeArraySizeException.
        return new ResponseJobInfo[num];
    }
}
