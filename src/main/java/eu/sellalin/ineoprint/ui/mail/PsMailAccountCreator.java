/*
 * Parcelable creator for PsMailAccount: createFromParcel builds an account through its Parcel
 * constructor, and newArray returns an array of the requested size filled with nulls.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.os.Parcel;
import android.os.Parcelable;

final class PsMailAccountCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.newAccount(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newAccountArray(size);
    }

    public PsMailAccount newAccount(Parcel parcel) {
        return new PsMailAccount(parcel);
    }

    public PsMailAccount[] newAccountArray(int size) {
        return new PsMailAccount[size];
    }
}
