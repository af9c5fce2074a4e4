package eu.sellalin.ineoprint.common;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * Helper class for managing version updates in the database.
 * This class handles database creation and upgrades between versions.
 */
public class VersionUpDbHelper extends SQLiteOpenHelper {

    private static final String
            TAG =
            VersionUpDbHelper.class.getName();

    private static final String DATABASE_NAME = "versionup.db";

    /**
     * Raising this calls onUpgrade. The folder migration still runs only for the 0 to 1 step.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Creates a new VersionUpDbHelper instance.
     * 
     * @param context the application context
     */
    public VersionUpDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The transaction is empty and creates no tables. Creating versionup.db serves to record
        // version 1 and trigger the one-time migration.
        db.beginTransaction();

        try {
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        logVersionChange(0, DATABASE_VERSION);
    }

    /**
     * Handles database upgrades between different versions.
     * Executes version-specific upgrade procedures as needed.
     * 
     * @param db the database to upgrade
     * @param oldVersion the previous version
     * @param newVersion the new version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // There are no schema changes; upgrades are only logged. Migration runs only when
        // oldVersion is 0.
        logVersionChange(oldVersion, newVersion);
    }

    /**
     * Logs version change information and performs version-specific operations.
     * 
     * @param oldVersion the previous version
     * @param newVersion the new version
     */
    private void logVersionChange(int oldVersion, int newVersion) {
        Logger.logInfo(TAG, "Version Up : " + oldVersion + " -> "
                + newVersion);

        // Runs once, when versionup.db is first created. StorageFolders must already be
        // initialized, because the destination uses its base folder.
        if (oldVersion == 0 && 1 == newVersion) {
            // マイグレーション処理
            StorageFolders.getInstance().migrateOldFolders();
        }
    }
}
