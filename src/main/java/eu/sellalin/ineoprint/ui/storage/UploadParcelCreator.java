/*
 * Parcelable creator for UploadParcel. The raw Creator methods hand off to typed helpers that
 * build an UploadParcel from a Parcel or allocate an UploadParcel array of the given size.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.os.Parcel;
import android.os.Parcelable;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

final class UploadParcelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel inParcel) {
        return createUploadParcel(inParcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newUploadParcelArray(size);
    }

    public UploadParcel createUploadParcel(Parcel inParcel) {
        SimpleLog.debugLog("UploadParcel", "createFromParcel In");
        SimpleLog.debugLog("UploadParcel", "createFromParcel Out End");
        // UploadParcel's constructor reads the Parcel, so reads there must follow the order the
        // fields were written.
        return new UploadParcel(inParcel);
    }

    public UploadParcel[] newUploadParcelArray(int size) {
        SimpleLog.debugLog("UploadParcel", "newArray In");
        SimpleLog.debugLog("UploadParcel", "newArray Out End");
        return new UploadParcel[size];
    }
}
