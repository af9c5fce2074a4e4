package eu.sellalin.ineoprint.ui.integration;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Class that handles the database storage and retrieve for the intent app settings.
 * Use the constructor to create an empty database.
 */
public class IntegrationInfoDbHelper extends SQLiteOpenHelper {
    /**
     * The selection flag is kept in its own database file, apart from any other app data.
     */
    private final static String INTEGRATION_SETTINGS_DB_NAME = "IntegrationInfo.db";
    private final static String INTEGRATION_SETTINGS_TABLE_NAME = "IntegrationInfo";

    /**
     * The table has no key, so every insert adds a row. querySelection reads only the first row
     * and updateSelection writes all of them, which keeps the rows in agreement.
     */
    private final static String INTEGRATION_SETTINGS_TABLE_DEFINITION = "CREATE TABLE "
            + INTEGRATION_SETTINGS_TABLE_NAME + " ("
            + "selectiondisp INTEGER"
            + ");";
    private static IntegrationInfoDbHelper instance = null;

    /**
     * Static method to get the singleton instance of the class.  If the instance is not yet initialized, the method will
     * automatically create an intent app information DB
     * @return The singleton instance of IntegrationInfoDbHelper
     */
    public static IntegrationInfoDbHelper getInstance(Context context) {
        // The instance keeps the context of the first call, and later calls ignore their argument.
        if(instance == null)
        {
            instance = new IntegrationInfoDbHelper(context);
        }
        return instance;
    }

    /**
     * Constructor that initialize the intent app information DB
     * @param context Application context
     */
    public IntegrationInfoDbHelper(Context context) {
        // Schema version 1. Raising it runs onUpgrade, which drops the table and the stored flag
        // with it.
        super(context, INTEGRATION_SETTINGS_DB_NAME, null, 1);
    }

    /**
     * Initializes the intent apps information database table
     * @param db Database that contains the table definition
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // If the CREATE fails, the error is only logged and the transaction ends unmarked, so
            // it rolls back and the table stays missing.
            db.execSQL(INTEGRATION_SETTINGS_TABLE_DEFINITION);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("IntegrationSetting DB onCreate", e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Resolves the changes for the new DB schema
     * @param db Database to be updated
     * @param oldVersion Version of the current schema
     * @param newVersion Version of the new available schema
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS " + INTEGRATION_SETTINGS_TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Inserts a new row into the intent app information table.
     * @param selection The selection flag: selected (1) or unselected (0)
     * @return true if the insertion was successful, false otherwise
     */
    public boolean insertSelection(int selection) {
        boolean result = true;
        SQLiteDatabase dbWr = getWritableDatabase();
        try {
            // %d accepts only an int, so the value enters the SQL as plain digits with an optional
            // minus sign.
            String sql = String.format(
                    "INSERT INTO " + INTEGRATION_SETTINGS_TABLE_NAME +
                            "(selectiondisp) VALUES (%d);",
                    selection
            );
            dbWr.execSQL(sql);

        } catch (SQLException e) {
            result = false;
            dbWr.close();
            Log.e("IntegrationSetting DB insert", e.toString());
        } finally {
            // The database is closed after every call, and the next getWritableDatabase or
            // getReadableDatabase opens it again.
            dbWr.close();
        }
        return result;
    }

    /**
     * Updates all the rows of the intent apps information table with the given selection
     * @param selection The selection flag: selected (1) or unselected (0)
     * @return true if the update was successful, false otherwise
     */
    public boolean updateSelection(int selection) {
        boolean result = true;
        SQLiteDatabase dbWr = getWritableDatabase();
        try {
            // With no row present the UPDATE changes nothing and still returns true. A row exists
            // only after insertSelection, for example through getSelection.
            String sql = String.format(
                    "UPDATE " + INTEGRATION_SETTINGS_TABLE_NAME + " SET selectiondisp = %d;",
                    selection
            );
            dbWr.execSQL(sql);

        } catch (SQLException e) {
            result = false;
            dbWr.close();
            Log.e("IntegrationSetting DB update", e.toString());
        } finally {
            dbWr.close();
        }
        return result;
    }

    /**
     * Retrieves the stored selection flag.
     * If the database does not have a valid entry, a new one with the default value (1)
     * is inserted and then returned
     * @return The selection flag: selected (1) or unselected (0)
     */
    public  int getSelection()
    {
        int selection = querySelection();

        // Any negative result counts as missing and adds a row holding 1. That covers an empty
        // table, a failed query and a stored negative value.
        if(selection < 0) {
            //insert a new cell with the default value
            insertSelection(1);
            selection = 1;
        }

        return selection;
    }

    /**
     * Retrieves an entry of the intent apps information table.
     * @return The selection flag: selected (1) or unselected (0).
     * If the entry does not exist or the database query fails, a value of -1 is returned.
     */
    public int querySelection() {
        int selection = -1;
        SQLiteDatabase dbR = getReadableDatabase();
        try {
            String sql = "SELECT * FROM " + INTEGRATION_SETTINGS_TABLE_NAME + ";";
            Cursor c = dbR.rawQuery(sql, null);
            // Only the first row returned is read. An empty table leaves selection at -1.
            if(c.moveToFirst()) {
                selection = c.getInt(c.getColumnIndex("selectiondisp"));
            }
            c.close();
        } catch (SQLException e) {
            dbR.close();
            Log.e("IntegrationSetting ReadSettingDB", e.toString());
            return -1;
        } finally {
            dbR.close();
        }
        return selection;
    }
};
