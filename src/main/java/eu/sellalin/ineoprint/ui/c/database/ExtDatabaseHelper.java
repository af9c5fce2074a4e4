/*
 * SQLiteOpenHelper for printer_ext.db at version 1; it creates the same printer table as the other
 * helpers through PrinterDatabase.createTableSql.
 */
package eu.sellalin.ineoprint.ui.c.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 拡張プリンタデータベースのヘルパー.
 */
public class ExtDatabaseHelper extends SQLiteOpenHelper {

    public ExtDatabaseHelper(Context context) {
        super(context, "printer_ext.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(PrinterDatabase.createTableSql());
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // テーブル作成に失敗した場合は何もしない
            return;
        } finally {
            // endTransaction still runs after the early return. Without setTransactionSuccessful
            // the create is rolled back, leaving no table.
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored rows are discarded and the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS printer");
        onCreate(db);
    }
}
