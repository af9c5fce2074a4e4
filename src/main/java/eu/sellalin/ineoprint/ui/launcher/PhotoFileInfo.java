/*
 * Carries a photo's content Uri and file path through Parcels, such as the file list
 * PhotoSelectDirectionDialogFragment saves in its Bundle. CREATOR rebuilds instances from a
 * Parcel.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoFileInfo implements Parcelable {
	Uri uri;
	String path;
	
	public PhotoFileInfo(Uri contentUri,String filepath ) {
		this.uri = contentUri;
		this.path = filepath;
	}
	public static final Parcelable.Creator CREATOR = new PhotoFileInfoCreator ();

	/**
	 * Parcelバネ構築
	 * 
	 * @param parcel
	 *            Parcelオイジェクト
	 */
	PhotoFileInfo(Parcel parcel) {
		// Reads uri then path, the same order writeToParcel writes them. writeValue and readValue
		// also carry a null Uri.
		uri = (Uri) parcel.readValue(PhotoFileInfo.class.getClassLoader());
		path = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(uri);
		dest.writeString(path);
	}
}
