package eu.sellalin.ineoprint.ui.storage.smb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable factory that rebuilds SmbAccountInfo through its Parcel constructor, which must read
 * fields in write order.
 */
final class SmbAccountInfoCreator implements Parcelable.Creator {


	/**
	 * Create a new instance of the Parcelable class, instantiating it from the
	 * given Parcel whose data had previously been written by
	 * Parcelable.writeToParcel().
	 */
	public SmbAccountInfo createFromParcel(Parcel in) {
		return new SmbAccountInfo(in);
	}

	/**
	 * Create a new array of the Parcelable class.
	 */
	public SmbAccountInfo[] newArray(int size) {
	    return new SmbAccountInfo[size];
	}
};
