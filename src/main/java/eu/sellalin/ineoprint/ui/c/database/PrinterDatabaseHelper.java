/*
 * Opens printer.db at version 2 and detects an upgrade from 1 to 2. onUpgrade only records the
 * versions and sets a flag; upgradeIfNeeded forces an open and then posts an ActivateUpgradeTask,
 * which reads oldVersion and newVersion from this instance to run the migration. onCreate builds
 * the printer table from PrinterDatabase.createTableSql, and loadPrinters reads every row of that
 * table into PrinterBean objects. Order matters: the flag is set only while a database open runs
 * onUpgrade, so upgradeIfNeeded opens the database before checking it.
 */
package eu.sellalin.ineoprint.ui.c.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import eu.sellalin.ineoprint.ui.printer.PrinterBean;

/**
 * プリンタデータベースのヘルパー.
 */
public class PrinterDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Package-private so that ActivateUpgradeTask can read context, oldVersion and newVersion. The
     * versions stay 0 until onUpgrade runs.
     */
    Context context = null;
    int oldVersion = 0;
    int newVersion = 0;
    /**
     * Set only for an upgrade from 1 to 2 and never reset, so later upgradeIfNeeded calls on the
     * same instance post the task again.
     */
    private boolean upgraded = false;

    /**
     * PrinterDatabaseHelperコンストラクタ.
     *
     * @param context コンテキスト
     */
    public PrinterDatabaseHelper(Context context) {
        // When an existing printer.db reports version 1, the next open calls onUpgrade(db, 1, 2).
        // A new file gets onCreate instead, and upgraded stays false.
        super(context, "printer.db", null, 2);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // On SQLException the early return skips setTransactionSuccessful, so endTransaction in
        // finally rolls the create back and printer.db is left without a printer table.
        db.beginTransaction();
        try {
            db.execSQL(PrinterDatabase.createTableSql());
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // テーブル作成に失敗した場合は何もしない
            return;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The existing schema is not altered here. The versions are kept for ActivateUpgradeTask,
        // which runs after the open has finished.
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        // Any other version pair, for example 2 to 3, stores the versions but leaves upgraded
        // false, so no task is posted.
        if (1 == oldVersion && 2 == newVersion) {
            upgraded = true;
        }
    }

    /**
     * データベースがアップグレードされているかどうかを確認し、
     * アップグレードされていれば移行タスクを起動する.
     *
     * @return true: アップグレード有り
     */
    public boolean upgradeIfNeeded() {
        // Opening and immediately closing printer.db makes SQLiteOpenHelper run onCreate or
        // onUpgrade now, so upgraded is current before it is tested.
        this.getReadableDatabase().close();
        if (upgraded) {
            // new Handler() binds to the calling thread's Looper, so that thread must have one.
            // The task runs later, after this method has already returned true.
            new Handler().post(new ActivateUpgradeTask(this));
        }
        return upgraded;
    }

    /**
     * プリンタリストを読み込む.
     *
     * @return the printer list
     */
    public PrinterBean[] loadPrinters() {
        // Stays null when the cursor is null or the table has no rows, so callers get null rather
        // than an empty array.
        PrinterBean[] printers = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // Reads every row of the printer table. No ordering is requested, so the array follows the
        // order SQLite returns the rows in.
        Cursor cursor = db.rawQuery(
                "select * from printer", null);
        if (null != cursor) {
            try {
                // The array is sized from getCount before iterating; if the loop stops early, the
                // remaining slots stay null.
                int count = cursor.getCount();
                if (0 < count) {
                    printers = new PrinterBean[count];
                    if (cursor.moveToFirst()) {
                        for (int i = 0; i < count; i++) {

                            PrinterBean p = new PrinterBean();
                            // Each value is located by column name through getColumnIndex, so
                            // reads depend on the names in createTableSql, not on their order.
                            p.setIpAddress(
                                    cursor.getString(cursor.getColumnIndex("ipAddr")));
                            p.setLocate(
                                    cursor.getString(cursor.getColumnIndex("locate")));
                            p.setPrinterName(
                                    cursor.getString(cursor.getColumnIndex("sysName")));
                            p.setSysObjectId(
                                    cursor.getString(cursor.getColumnIndex("sysObjectID")));
                            p.setDuplex(
                                    cursor.getString(cursor.getColumnIndex("duplex")));
                            p.setQty(
                                    cursor.getString(cursor.getColumnIndex("qty")));
                            p.setQtyNum(
                                    cursor.getString(cursor.getColumnIndex("qty_num")));
                            p.setPunch(
                                    cursor.getString(cursor.getColumnIndex("punch")));
                            p.setCollate(
                                    cursor.getString(cursor.getColumnIndex("joboffset")));
                            p.setColor(
                                    cursor.getString(cursor.getColumnIndex("finish")));
                            p.setStaple(
                                    cursor.getString(cursor.getColumnIndex("planesinuse")));
                            p.setPaperSize(
                                    cursor.getString(cursor.getColumnIndex("mediasource")));
                            p.setImpColumns(
                                    cursor.getString(cursor.getColumnIndex("impcolumns")));
                            p.setImpRows(
                                    cursor.getString(cursor.getColumnIndex("improws")));
                            p.setPageOrder(
                                    cursor.getString(cursor.getColumnIndex("imporder")));
                            p.setBorder(
                                    cursor.getString(cursor.getColumnIndex("impborder")));
                            p.setScaling(
                                    cursor.getString(cursor.getColumnIndex("imposition")));
                            p.setRotation(
                                    cursor.getString(cursor.getColumnIndex("hold")));
                            p.setNote(
                                    cursor.getString(cursor.getColumnIndex("kmjobid")));
                            p.setComment(
                                    cursor.getString(cursor.getColumnIndex("holdkey2")));
                            p.setTimeout(
                                    cursor.getString(cursor.getColumnIndex("kmcertservtype")));
                            p.setCopies(
                                    cursor.getInt(cursor.getColumnIndex("kmcertservnum")));
                            p.setUsername(
                                    cursor.getString(cursor.getColumnIndex("kmcertdomname")));
                            p.setRetries(
                                    cursor.getString(cursor.getColumnIndex("boxholdtype")));
                            p.setPassword(
                                    cursor.getString(cursor.getColumnIndex("kmusername")));
                            p.setDomain(
                                    cursor.getString(cursor.getColumnIndex("kmuserkey2")));
                            p.setServerUri(
                                    cursor.getString(cursor.getColumnIndex("kmsectionname")));
                            p.setQueueName(
                                    cursor.getString(cursor.getColumnIndex("kmsectionkeys")));
                            p.setDescription(
                                    cursor.getString(cursor.getColumnIndex("language"))
                            );
                            p.setRetryCount(
                                    cursor.getInt(cursor.getColumnIndex("formatType")));
                            p.setXOffset(
                                    cursor.getInt(cursor.getColumnIndex("colorEntry")));
                            p.setYOffset(
                                    cursor.getInt(cursor.getColumnIndex("scanResolution")));
                            p.setZoom(
                                    cursor.getInt(cursor.getColumnIndex("inputSource")));
                            p.setPrintRange(
                                    cursor.getInt(cursor.getColumnIndex("favorite")
                                    )
                            );
                            p.setShareName(cursor.getString(cursor.getColumnIndex("usedtime")));
                            p.setPriority(
                                    cursor.getInt(cursor.getColumnIndex("selected_printer")
                                    )
                            );
                            p.setSides(
                                    cursor.getInt(cursor.getColumnIndex("net_status")
                                    )
                            );
                            p.setOrientation(
                                    cursor.getString(cursor.getColumnIndex("range"))
                            );
                            p.setPrintMode(
                                    cursor.getInt(cursor.getColumnIndex("range_start"))
                            );
                            p.setQuality(
                                    cursor.getInt(cursor.getColumnIndex("range_end"))
                            );
                            p.setSecure(
                                    cursor.getString(
                                            cursor.getColumnIndex("kmusercert")
                                    )
                            );
                            p.setPageCount(
                                    cursor.getInt(
                                            cursor.getColumnIndex("km_section")
                                    )
                            );
                            p.setScale(
                                    cursor.getInt(
                                            cursor.getColumnIndex("km_enc")
                                    )
                            );
                            p.setOwner(
                                    cursor.getString(
                                            cursor.getColumnIndex("km_enc_word")
                                    )
                            );

                            printers[i] = p;
                            // Ends the loop before count iterations if the cursor runs out of
                            // rows.
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                // An SQLException is printed and swallowed; the array is returned as filled so
                // far, possibly with null slots.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // Closes the handle from getReadableDatabase; a later call on this helper opens it again.
        db.close();
        return printers;
    }
}
