/*
 * Parcelable.Creator for PhotoFileInfo: it rebuilds an instance through the Parcel constructor and
 * gives the framework arrays of the requested size.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.os.Parcel;
import android.os.Parcelable;

class PhotoFileInfoCreator implements Parcelable.Creator<PhotoFileInfo> {
    @Override
    public PhotoFileInfo createFromParcel(Parcel parcel) {
        return new PhotoFileInfo(parcel);
    }

    @Override
    public PhotoFileInfo[] newArray(int size) {
        // The array slots start as null; the framework fills them.
        return new PhotoFileInfo[size];
    }
}
