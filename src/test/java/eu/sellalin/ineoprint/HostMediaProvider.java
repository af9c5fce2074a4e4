/*
 * Serves every URI under the media authority from a single SQLite table, so rows inserted through
 * one media URI are visible through any other. Methods decide between two address forms: a URI
 * ending in digits targets that _id and ignores the caller's selection, while any other URI
 * applies the selection as given. getType and openFile reuse query to look up a row's mime_type or
 * _data.
 */
package eu.sellalin.ineoprint;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The media store as a device with legacy external storage keeps it (Robolectric's own refuses the
 * _data column): one table of rows whose _data is the file path the inserting app gives; opening a
 * row opens that file. content://media/.../12 names row 12, any other address the rows its selection picks.
 */
public class HostMediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) makes an in-memory database, so rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, _size INTEGER)");
        return true;
    }

    private static boolean isRow(Uri uri) {
        // For example, .../files/12 counts as a row address, while .../external/files does not.
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    private static String[] rowArgs(Uri uri) {
        return new String[] { uri.getLastPathSegment() };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // For a row URI the caller's selection, args and sortOrder are all ignored.
        return isRow(uri) ? db.query("files", projection, "_id = ?", rowArgs(uri), null, null, null)
                : db.query("files", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return isRow(uri) ? db.update("files", values, "_id = ?", rowArgs(uri)) : db.update("files", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return isRow(uri) ? db.delete("files", "_id = ?", rowArgs(uri)) : db.delete("files", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Answers with the mime_type of the first matching row, or null when no row matches.
        try (Cursor row = query(uri, new String[] { "mime_type" }, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[] { "_data" }, null, null, null)) {
            // A missing row and a row without a path both end in FileNotFoundException.
            if (!row.moveToFirst() || row.getString(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(row.getString(0));
            if (mode.contains("w")) {
                // Write modes create the parent directories first, so an app can open a path whose
                // folder does not yet exist; read modes leave the disk untouched.
                file.getParentFile().mkdirs();
            }
            // parseMode turns strings such as "r", "w", "rw" or "wt" into the open flags.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
