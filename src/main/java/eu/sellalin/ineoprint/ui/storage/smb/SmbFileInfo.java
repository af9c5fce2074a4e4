/*
 * Describes one entry of an SMB directory listing (name, path, MIME type, date, size and a CIFS
 * attribute bit mask) and carries it across Android IPC as a Parcelable. The five-argument
 * constructor decodes the mask into separate boolean flags. After that the mask and the flags are
 * stored independently, so no setter keeps them in step. writeToParcel and readFromParcel must
 * keep the same field order and the same inverted boolean encoding.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.os.Parcel;
import android.os.Parcelable;

public class SmbFileInfo implements Parcelable {
    private static final String TAG = "SmbFileInfo";
    /**
     * Strings start as empty rather than null, so a default-built instance returns "" until set; a
     * Parcel can still restore null.
     */
    private String mName  = new String();
    private String mPath  = new String();
    private String mMimeType = new String();

    private boolean mIsFolder   = false;
    private boolean mIsReadOnly = false;
    private boolean mIsHidden   = false;
    private boolean mIsSystem   = false;
    private boolean mIsVolume   = false;
    private boolean mIsArchive  = false;
    private boolean mIsAll      = false;

    private long    mDate = 0;
    private long    mSize = 0;
    private long    mAttribute   = 0;

    // access attribute
    private final long CIFS_ATTR_READONLY       = 0x01;
    private final long CIFS_ATTR_HIDDEN         = 0x02;
    private final long CIFS_ATTR_SYSTEM         = 0x04;
    private final long CIFS_ATTR_VOLUME         = 0x08;
    private final long CIFS_ATTR_DIR            = 0x10;
    private final long CIFS_ATTR_ARCHIVE        = 0x20;
    /**
     * Combined mask 0x16 covers the hidden, system and directory bits; mIsAll becomes true when
     * any one of these bits is set, not only when all are.
     */
    private final long CIFS_ATTR_ALL            = (CIFS_ATTR_HIDDEN | CIFS_ATTR_SYSTEM | CIFS_ATTR_DIR);

    public static final Parcelable.Creator<SmbFileInfo> CREATOR = new SmbFileInfoCreator();
    public SmbFileInfo() {
        super();
    }
    SmbFileInfo(Parcel source) {
        super();
        this.readFromParcel(source);
    }
    public SmbFileInfo(String name, String path, long date, long size, long attribute) {
        super();
        mName = name;
        mPath = path;
        mDate = date;
        mSize = size;
        mAttribute = attribute;

        // Each flag is true when its bit is set. For example, attribute 0x11 makes folder and
        // read-only true, and mIsAll true since 0x11 & 0x16 = 0x10. mMimeType stays empty here.
        mIsFolder   = ((mAttribute & CIFS_ATTR_DIR          ) != 0);
        mIsReadOnly = ((mAttribute & CIFS_ATTR_READONLY     ) != 0);
        mIsHidden   = ((mAttribute & CIFS_ATTR_HIDDEN       ) != 0);
        mIsSystem   = ((mAttribute & CIFS_ATTR_SYSTEM       ) != 0);
        mIsVolume   = ((mAttribute & CIFS_ATTR_VOLUME       ) != 0);
        mIsArchive  = ((mAttribute & CIFS_ATTR_ARCHIVE      ) != 0);
        mIsAll      = ((mAttribute & CIFS_ATTR_ALL          ) != 0);
    }
    private void readFromParcel(Parcel in) {
        mName = in.readString();
        mPath = in.readString();
        mMimeType = in.readString();
        // 0 decodes as true and any other int as false. The read sequence (three strings, an int,
        // three longs, then six ints) must match the write sequence exactly.
        mIsFolder = (in.readInt() == 0) ? true : false;
        mDate = in.readLong();
        mSize = in.readLong();
        mAttribute = in.readLong();
        mIsReadOnly = (in.readInt() == 0) ? true : false;
        mIsHidden = (in.readInt() == 0) ? true : false;
        mIsSystem = (in.readInt() == 0) ? true : false;
        mIsVolume = (in.readInt() == 0) ? true : false;
        mIsArchive = (in.readInt() == 0) ? true : false;
        mIsAll = (in.readInt() == 0) ? true : false;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeString(mMimeType);
        // Booleans are written inverted: 0 for true, 1 for false.
        dest.writeInt(mIsFolder ? 0 : 1);
        dest.writeLong(mDate);
        dest.writeLong(mSize);

        // The raw mask travels alongside the decoded flags, so flags changed through setters
        // survive the round trip even when they disagree with the mask.
        dest.writeLong(mAttribute);
        dest.writeInt(mIsReadOnly ? 0 : 1);
        dest.writeInt(mIsHidden ? 0 : 1);
        dest.writeInt(mIsSystem ? 0 : 1);
        dest.writeInt(mIsVolume ? 0 : 1);
        dest.writeInt(mIsArchive ? 0 : 1);
        dest.writeInt(mIsAll ? 0 : 1);
    }

    public long getAttribute() {
        return mAttribute;
    }

    /**
     * Stores the mask only; isFolder and the other flags keep their earlier values.
     */
    public void setAttribute(long attribute) {
        mAttribute = attribute;
    }
    public boolean isReadOnly() {
        return mIsReadOnly;
    }

    public void setReadOnly(boolean isReadOnly) {
        mIsReadOnly = isReadOnly;
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    public void setHidden(boolean isHidden) {
        mIsHidden = isHidden;
    }

    public boolean isSystem() {
        return mIsSystem;
    }

    public void setSystem(boolean isSystem) {
        mIsSystem = isSystem;
    }

    public boolean isVolume() {
        return mIsVolume;
    }

    public void setVolume(boolean isVolume) {
        mIsVolume = isVolume;
    }

    public boolean isArchive() {
        return mIsArchive;
    }

    public void setArchive(boolean isArchive) {
        mIsArchive = isArchive;
    }

    public boolean isAll() {
        return mIsAll;
    }

    public void setAll(boolean isAll) {
        mIsAll = isAll;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isFolder() {
        return mIsFolder;
    }
    public long getUpdateDate() {
        return mDate;
    }
    public long getSize() {
        return mSize;
    }
    public String getMimeType() {
        return mMimeType;
    }

    public void setName(String name) {
        mName = name;
    }
    public void setPath(String path) {
        mPath = path;
    }
    public void setUpdateDate(long updateDate) {
        mDate = updateDate;
    }
    public void setSize(long size) {
        mSize = size;
    }
    public void setMimeType(String mimeString) {
        mMimeType = mimeString;
    }
    /**
     * Changes only the folder flag; the directory bit of mAttribute is left as it was.
     */
    public void setIsFolder(boolean isFolder) {
        mIsFolder = isFolder;
    }
}
