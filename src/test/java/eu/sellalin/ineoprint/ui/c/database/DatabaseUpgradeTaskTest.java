/*
 * Checks two database upgrade paths under Robolectric. The first test writes one printer row into
 * a version-1 "printer.db" through a throwaway SQLiteOpenHelper and closes it. It then runs
 * DbUpgradeHelper, polls the main looper until the listener reports completion, and reads the
 * result through RegisteredMfpDao and FavoriteManager. The second test starts DbUpgradeTask
 * directly and follows the status kept by DatabaseUpgradeHelper from upgrading to done. Both waits
 * are capped at 200 rounds of 50 ms, about 10 seconds, and the end state is asserted afterwards,
 * so a hang shows up as a failed assertion.
 */
package eu.sellalin.ineoprint.ui.c.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.sellalin.ineoprint.ui.common.DbUpgradeHelper;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteManager;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Upgrade from the old printer database (version 1): the printers registered there become
 * registered MFPs, each with its default print and scan favorites.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTaskTest {

    @Test
    public void oldPrintersBecomeRegisteredMfps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The helper only creates the old schema: version 1, with onCreate running
        // PrinterDatabase's table SQL, so the file has the old layout before the upgrade sees it.
        SQLiteOpenHelper old = new SQLiteOpenHelper(app, "printer.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(PrinterDatabase.createTableSql());
            }

            // Never reached here, because the file is opened at the same version it was created
            // with.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // the old app wrote every setting column, "0" being each one's first choice
        ContentValues printer = new ContentValues();
        // Every listed setting column gets "0"; the identity columns are filled after the loop.
        for (String column : new String[] { "duplex", "qty", "qty_num", "punch", "joboffset", "finish",
                "planesinuse", "mediasource", "impcolumns", "improws", "imporder", "impborder", "imposition",
                "range", "hold", "kmjobid", "holdkey2", "kmcertservtype", "kmcertservnum", "kmcertdomname",
                "boxholdtype", "kmusername", "kmuserkey2", "kmsectionname", "kmsectionkeys", "km_enc_word",
                "language" }) {
            printer.put(column, "0");
        }
        printer.put("sysName", "Office MFP");
        printer.put("ipAddr", "127.0.0.1");
        printer.put("locate", "2nd floor");
        printer.put("sysObjectID", "1.3.6.1.4.1.18334.1.2.1.2.1.118.3.1");
        printer.put("usedtime", "1700000000000");
        // Closing releases the file before DbUpgradeHelper opens it for the upgrade.
        old.getWritableDatabase().insert("printer", null, printer);
        old.close();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but still has to flip the flag.
        final boolean[] finished = { false };
        DbUpgradeHelper helper = new DbUpgradeHelper(activity, new DbUpgradeHelper.DbUpdateListener() {
            @Override
            public void onDbUpdateFinished() {
                finished[0] = true;
            }
        });
        helper.startDbCheck(null);
        // Each round runs tasks queued on the main looper, then sleeps so background work can
        // progress. 200 rounds of 50 ms cap the wait near 10 seconds.
        for (int i = 0; i < 200 && !finished[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The receiver is released whether or not the upgrade finished, and before any assertion
        // can fail.
        helper.unregisterReceiver();

        assertTrue(finished[0]);
        RegisteredMfpDao dao = new RegisteredMfpDao(app);
        ArrayList<PrinterInfo2> mfps = dao.getAll();
        assertEquals(1, mfps.size());
        assertEquals("127.0.0.1", mfps.get(0).getAddress());
        // The favorite lists are keyed by the new MFP's index, so both lookups use the id the DAO
        // assigned.
        int id = mfps.get(0).getIndex();
        assertEquals(2, FavoriteManager.loadFavoriteList(app, id, 1).getFavoriteCount());
        assertEquals(2, FavoriteManager.loadFavoriteList(app, id, 0).getFavoriteCount());
    }

    @Test
    public void repairOfRegisteredMfpsIsUpgradingWhileItRunsAndDoneWhenItEnds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DbUpgradeTask(activity).activate();
        // activate must set the upgrading status before it returns, because this check runs
        // without idling the looper.
        assertEquals(DatabaseUpgradeHelper.STATUS_UPGRADING, DatabaseUpgradeHelper.getUpgradeStatus(activity));
        // Polls until the status leaves upgrading, with the same 10-second cap as the first test.
        for (int i = 0; i < 200 && DatabaseUpgradeHelper.getUpgradeStatus(activity) == DatabaseUpgradeHelper.STATUS_UPGRADING; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(DatabaseUpgradeHelper.STATUS_DONE, DatabaseUpgradeHelper.getUpgradeStatus(activity));
    }
}
