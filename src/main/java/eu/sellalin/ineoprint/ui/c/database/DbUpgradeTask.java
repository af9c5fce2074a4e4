/*
 * Refreshes stored device records after a database upgrade. It marks the upgrade status as
 * upgrading, then handles each RegisteredMfpDao record that DatabaseUpgradeHelper flags as
 * incomplete: it builds connection info from the saved login session, queries the device version
 * and capability, and writes the results to the RegisteredMfp table. At the end it may show an
 * authentication message, broadcasts ACTION_DB_UPDATE_END and marks the status done. The
 * authMessageNeeded flag carries state from doInBackground to onPostExecute.
 */
package eu.sellalin.ineoprint.ui.c.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import jp.co.dalvolor.sdk.MfpInfo;

/**
 * RegisteredMfpレコード修復タスククラス.
 */
public class DbUpgradeTask extends PSMAsyncTask<Void, Void, Void> {
    private static String TAG = DbUpgradeTask.class.getName();
    private Context context = null;
    /**
     * Set in doInBackground when any processed record has retry count 3. onPostExecute reads it,
     * so the message dialog is shown at most once per run.
     */
    private boolean authMessageNeeded = false;

    /**
     * DBUpgradeユーティリティを生成する
     * ContextはActivityで構わない
     *
     * @param activityContext アプリケーションアクティビティ
     */
    public DbUpgradeTask(Context activityContext) {
        // A null context is only logged and construction continues. onPostExecute then skips the
        // dialog and the broadcast.
        if (activityContext == null) {
            Log.e(TAG, "DBUpgradeAsyncTask > illegal argument.");
        }
        this.context = activityContext;
    }

    /**
     * タスク実行の前にアップグレード状態を設定する
     */
    @Override
    protected void onPreExecute() {
        // Paired with the STATUS_DONE call at the end of onPostExecute; between the two calls the
        // stored status is STATUS_UPGRADING.
        DatabaseUpgradeHelper.setUpgradeStatus(
                context, DatabaseUpgradeHelper.STATUS_UPGRADING);
    }

    /**
     * バージョンアップ前のRegisteredMfpレコードの登録情報を再取得してアップデートする
     *
     * @param params Void
     * @return Void
     */
    @Override
    protected Void doInBackground(Void... params) {
        RegisteredMfpDao dao = new RegisteredMfpDao(context);
        // Runs before getAll, so records are read and updated against the upgraded schema.
        dao.upgradeSchema();
        for (PrinterInfo2 printer : dao.getAll()) {
            // Only records reported as incomplete are queried and updated; all other records are
            // left untouched.
            if (DatabaseUpgradeHelper.isIncompleteMfp(context, printer.getIndex())) {
                DeviceSession session = dao.getLoginInfo(printer.getIndex());
                jp.co.dalvolor.sdk.a.a.c connInfo = new jp.co.dalvolor.sdk.a.a.c();
                // When getLoginInfo returns null, connInfo keeps its default field values. The
                // device query below still runs with it, and the extServer columns are left alone.
                if (session != null) {
                    // Retry count 1 copies the session's user name and password, and 2 copies its
                    // host and path; each also copies the job id when getTimeoutSeconds is 1.
                    // Retry count 3 copies getLoginInfo and sets authMessageNeeded, and any other
                    // value uses fixed literal values.
                    connInfo.b = printer.getAddress();
                    connInfo.a = printer.getDomain();
                    // 登録済みの認証方式に応じて接続情報を設定する
                    if (1 == session.getRetryCount()) {
                        connInfo.c = 0;
                        connInfo.d = session.getUserName();
                        connInfo.e = session.getPassword();
                        if (1 == session.getTimeoutSeconds()) {
                            connInfo.j = session.getJobId();
                        }
                    } else if (2 == session.getRetryCount()) {
                        connInfo.c = 1;
                        connInfo.g = session.getHost();
                        connInfo.h = session.getPath();
                        if (1 == session.getTimeoutSeconds()) {
                            connInfo.j = session.getJobId();
                        }
                    } else if (3 == session.getRetryCount()) {
                        connInfo.c = 6;
                        connInfo.k = session.getLoginInfo();
                        authMessageNeeded = true;
                    } else {
                        connInfo.c = 0;
                        connInfo.d = "public";
                        connInfo.e = "";
                    }
                }
                // Starts empty and stays empty when getMfpVersion or getCapability returns null,
                // which decides modifyType below.
                ContentValues updateValues = new ContentValues();
                MfpInfo mfpInfo =
                        DatabaseUpgradeHelper.getMfpVersion(context, connInfo);
                if (mfpInfo != null) {
                    jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability =
                            DatabaseUpgradeHelper.getCapability(mfpInfo);
                    if (capability != null) {
                        mfpInfo.authType = mfpInfo.getAuthType(capability);
                        updateValues.put("auth_dev_mode", capability.a);
                        updateValues.put("sysObjectID", mfpInfo.productId);
                        updateValues.put("productid", mfpInfo.productId);
                        updateValues.put("modelName", mfpInfo.modelName);
                        updateValues.put("authMode", mfpInfo.authType);
                        updateValues.put("color", DatabaseUpgradeHelper.serializeObject(
                                mfpInfo.color));
                        updateValues.put("oapVersionInfo", DatabaseUpgradeHelper.serializeObject(
                                mfpInfo.oap));
                        updateValues.put("oapExtVersionInfo", DatabaseUpgradeHelper.serializeObject(
                                mfpInfo.oapExt));
                        updateValues.put("tcpVersionInfo", DatabaseUpgradeHelper.serializeObject(
                                mfpInfo.tcp));
                        updateValues.put("rawPortList", DatabaseUpgradeHelper.serializeObject(
                                mfpInfo.rawPortList));
                        // customizedLoginInfo is written only when the device reports customized
                        // login data; otherwise the stored value is kept.
                        if (mfpInfo.customizedLogin != null) {
                            updateValues.put("customizedLoginInfo",
                                    jp.co.dalvolor.sdk.util.b.a(this.context,
                                            dao.serialize(
                                                    mfpInfo.customizedLogin)));
                        }
                        if (session != null) {
                            // The extServer columns change only when getTimeoutSeconds is 1. Retry
                            // count 1 clears them, and retry count 2 looks up a server entry by
                            // job id.
                            if (1 == session.getTimeoutSeconds()) {
                                if (1 == session.getRetryCount()) {
                                    updateValues.put("extServerName", "");
                                    updateValues.put("extServerIndex", -1);
                                } else if (2 == session.getRetryCount() &&
                                        capability.f != null) {
                                    int jobID = session.getJobId();
                                    // The job id is used as 1-based. A job id of 2 with three
                                    // entries in capability.f reads the element at index 1, and
                                    // ids above the list size leave extServerName unchanged.
                                    if (jobID <= capability.f.size()) {
                                        updateValues.put("extServerName",
                                                capability.f.get(
                                                        jobID - 1).b);
                                    }
                                }
                            }
                        }
                    }
                }
                // modifyType records the outcome. It is 1 when nothing was read from the device,
                // so modifyType is the only column written, and 2 when device values were
                // collected.
                if (updateValues.size() == 0) {
                    updateValues.put("modifyType", 1);
                } else {
                    updateValues.put("modifyType", 2);
                }
                // A writable database is opened and closed for each incomplete record. A failed
                // update is only logged, and the loop moves on to the next record.
                SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
                try {
                    db.update("RegisteredMfp",
                            updateValues, "_id=" + printer.getIndex(), null);
                } catch (Exception ex) {
                    Log.e(TAG, "doInBackground > " + ex.getClass().getSimpleName() + " : " +
                            ex.getMessage());
                } finally {
                    db.close();
                }
            }
        }
        return null;
    }

    /**
     * DB更新終了後の後処理.
     */
    @Override
    protected void onPostExecute(Void data) {
        super.onPostExecute(data);
        if (context != null) {
            if (authMessageNeeded) {
                ErrorDialogHelper helper = new ErrorDialogHelper();
                helper.showErrorDialogById(context, R.string.ex_server_auth_message_02, null);
            }
            // Sent after every run that has a context, whether or not any record changed.
            Intent broadcastintent = new Intent("ACTION_DB_UPDATE_END");
            context.sendBroadcast(broadcastintent);
        }
        // Called outside the context check, so it runs whether or not the dialog and the broadcast
        // were sent.
        DatabaseUpgradeHelper.setUpgradeStatus(
                context, DatabaseUpgradeHelper.STATUS_DONE);
    }
}
