package eu.sellalin.ineoprint.ui.storage.smb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable factory that rebuilds SmbFileInfo through its Parcel constructor, which must read
 * fields in write order.
 */
final class SmbFileInfoCreator implements Parcelable.Creator {


	/**
	 * Create a new instance of the Parcelable class, instantiating it from the
	 * given Parcel whose data had previously been written by
	 * Parcelable.writeToParcel().
	 */
	public SmbFileInfo createFromParcel(Parcel in) {

		SmbFileInfo fileInfo = new SmbFileInfo(in);
		return fileInfo;
	}

	/**
	 * Create a new array of the Parcelable class.
	 */
	public SmbFileInfo[] newArray(int size) {
	    return new SmbFileInfo[size];
	}
}
