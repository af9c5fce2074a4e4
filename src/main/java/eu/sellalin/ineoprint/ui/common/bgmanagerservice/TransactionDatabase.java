/*
 * Keeps a queue of background jobs in a SQLite file as two fixed pools of rows, 61 Transac rows
 * and 122 Command rows, which DatabaseHelper.onCreate creates once and the rest of the code only
 * updates, never inserting or deleting. A row is free while its state is 0. addTransaction2 claims
 * a free transaction row and one or two free command rows, linking them through CmdNo0/CmdNo1 and
 * through each command's TrnNo. getNextTransaction3 and getExecuteTransaction read back the job to
 * run, setCommandResult and setTransactionResult3 record progress, and clearTransaction,
 * initTransaction2 and initCommand return rows to the pool. Every method uses the static
 * SQLiteDatabase opened by the constructor, so an instance must be built before any other call,
 * and helpers that open their own SQLite transaction nest inside a caller's and commit only with
 * it.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.dalvolor.bgmanagerif.BGMFPparameter;
import jp.co.dalvolor.bgmanagerif.BGTransErrList;
import jp.co.dalvolor.bgmanagerif.BGTransList;
import jp.co.dalvolor.bgmanagerif.BGparameter;
import jp.co.dalvolor.bgmanagerif.Command;

/**
 * All fields are static, so every instance works on the same helper, path and database handle, and
 * each constructor call replaces them for all the others.
 */
public class TransactionDatabase {
    private static String logTag = "BGTransactionDB";

    // Transaction状態定義
    private static final int TRN_STATE_UNUSE           = 0;        // 未使用
    private static final int TRN_STATE_WAIT            = 1;        // 待機中
    private static final int TRN_STATE_DOING           = 2;        // 実行中
    /**
     * Error is 10 rather than 3. Queries match these values exactly, while setTransactionResult3
     * stores whatever state the caller passes, so a value outside this set is written but then
     * matched by none of the TrnState queries here.
     */
    private static final int TRN_STATE_ERROR           = 10;       // エラー

    // Command状態定義
    private static final int CMD_STATE_UNUSE           = 0;        // 未使用
    private static final int CMD_STATE_WAIT            = 1;        // 実行待ち
    private static final int CMD_STATE_DOING           = 2;        // 実行中
    /**
     * Command states use the same numbers as the transaction ones. The code also tests CmdState=4,
     * a value with no constant here, and setCommandResult writes any other value as given.
     */
    private static final int CMD_STATE_ERROR           = 10;       // エラー

    // テーブルの行数
    private static final int TRN_MAX = 61;
    /**
     * CMD_MAX is 2 × TRN_MAX: one command row for each of the two slots (CmdNo0, CmdNo1) of every
     * transaction row. onCreate inserts exactly these counts, so changing them affects only a
     * database created afterwards; an existing file keeps its rows because onUpgrade does nothing.
     */
    private static final int CMD_MAX = 122;

    // Databaseヘルパー
    private static DatabaseHelper dbHelper;
    // データベースファイルパス
    public static String dbPath = null;
    // データベースオブジェクト(データ追加)
    private static SQLiteDatabase database = null;

    // コンストラクタ
    TransactionDatabase(Context context) {
        // Sets dbPath, builds the helper and opens the database. When opening throws SQLException,
        // database stays null, and only addTransaction2 and hasRunningTransaction test for that
        // before using it.
        DebugLog.logVerbose(logTag, "BGTransactionDB(" + context + ")Str");

        // データベースファイルパス決定
        dbPath = Util.getDataDirPath(context) + File.separator;

        // データベースオープン
        DebugLog.logVerbose(logTag, "DatabaseHelper()Call");
        // dbPath must be assigned first, because the DatabaseHelper constructor reads it to build
        // the path of Transaction.db.
        dbHelper = new DatabaseHelper(context);
        DebugLog.logVerbose(logTag, "DatabaseHelper()Calld");

        try {
            DebugLog.logVerbose(logTag, "getReadableDatabase()Call");
            // On the first open of a new file, SQLiteOpenHelper calls onCreate here, which fills
            // both tables with their free rows.
            database = dbHelper.getReadableDatabase();
            DebugLog.logVerbose(logTag, "getReadableDatabase()Calld mDb = " + database);
        } catch (SQLException e) {
            DebugLog.logError(logTag, "SQLException e -> " + e);
            e.printStackTrace();
            database = null;
        }

        DebugLog.logVerbose(logTag, "BGTransactionDB()End");
        return;
    }

    /**
     * Transactionを作成し、指定したCommandを登録する。<br>
     * <br>
     *
     * @param cmds                  Command
     * @param userId                ユーザID
     * @param priority              優先度
     * @param context               アプリケーションコンテキスト
     * @return  作成したトランザクションNO/ BG_ERROR /BG_TRANS_MAXOVER
     */
    public int addTransaction2(List<Command> cmds, String userId,
                       int priority, Context context)
    {
        // Returns the claimed transaction number, -1 on bad input or an SQL error, or -203 when no
        // Transac row is free. All the work runs in one SQLite transaction: the command rows and
        // the Transac row are updated and then committed together. Each early return ends the
        // transaction without marking it successful, so nothing written so far is kept.
        DebugLog.logVerbose(logTag, "addTransaction()Str");
        int trnNo;

        // Only the two slots CmdNo0 and CmdNo1 exist, so more than two commands are refused. An
        // empty list passes this test, but cmds.get(0) below needs at least one element.
        if (2 < cmds.size()) {
            DebugLog.logError(logTag, "BG_ERROR cmds.size() = " + cmds.size());
            DebugLog.logVerbose(logTag, "addTransaction()End ret = BG_ERROR");
            return -1;
        }

        if (null == database) {
            DebugLog.logError(logTag, "BG_ERROR Db = null!!");
            DebugLog.logVerbose(logTag, "addTransaction()End ret = BG_ERROR");
            return -1;
        }

        // トランザクション開始
        String sql;
        Cursor cur;
        // From here every exit must call endTransaction. Only the success path calls
        // setTransactionSuccessful first.
        database.beginTransaction();

        try {
            // 未使用トランザクションが取得できるか、確認
            sql = "TrnState=" + TRN_STATE_UNUSE + "";                      // トランザクション状態=未使用で検索
            // The query has no ORDER BY, so SQLite decides which free row comes first. For most
            // command kinds that first row is the one taken.
            cur = database.query("Transac", new String[]{"TrnNo"}, sql, null, null, null, null);
            cur.moveToFirst();
        } catch (SQLException e) {
            // トランザクション終了
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logVerbose(logTag, "addTransaction()End ret = BG_ERROR");
            database.endTransaction();
            return -1;
        }
        // When no row has state 0, every Transac row is in use, so the caller gets -203 and
        // nothing has been written.
        if(cur.getCount() == 0){
            DebugLog.logVerbose(logTag, "getCount() = 0");
            DebugLog.logVerbose(logTag, "addTransaction()End ret = BG_TRANS_MAXOVER");
            database.endTransaction();
            return -203;
        }

        // 取得できるトランザクション取得
        trnNo = cur.getInt(0);

        // コマンド種別100の場合は、保存ファイルの無い未使用トランザクションを選ぶ
        if (cmds.get(0).cmd_kind == 100){

            int i;
            String file_path;

            // 未使用のトランザクション数分回す
            final int cntSmsn = cur.getCount();
            // For command kind 100, the free rows are walked and the first one with no file from
            // ProhibitCombHelper.getSavedFile(context, 0, trnNo) is taken. A null or empty path both count
            // as "no file". If every free row has a file, trnNo keeps the last row checked.
            for (i = 0; i < cntSmsn; i++) {
                trnNo = cur.getInt(0);

                file_path = ProhibitCombHelper.getSavedFile(context, 0, trnNo);

                if (file_path == null){
                    break;
                }
                if (file_path.length() == 0){
                    break;
                }

                // Moves to the next free row. After the last row the loop ends before the cursor
                // is read again.
                cur.moveToNext();
            }
        }

        cur.close();

        String timeStamp;
        // The zero-padded, fixed-width pattern makes text order equal time order, which the order
        // by TimeStamp clauses in getNextTransaction3 and isErrorTransactionMax2 rely on. It has
        // one-second resolution, so two jobs added in the same second sort as equal. Local time in
        // the default time zone is used.
        timeStamp = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());

        // データベース更新用オブジェクト生成
        ContentValues updateValue = new ContentValues();

        // onTransactionChanged and onCommandChanged have empty bodies, so these calls currently
        // change nothing.
        onTransactionChanged(trnNo);

        // Transactionの設定
        updateValue.put("TrnState",   TRN_STATE_WAIT);              // トランザクション状態=実行待ち
        // UserId is the owner that the per-user filters in getNextTransaction3,
        // getTransactionList3 and getTransactionErrorList3 compare against.
        updateValue.put("UserId",     userId);                      // ユーザID設定
        // A higher Priority wins in getNextTransaction3, which takes the maximum among WAIT rows.
        updateValue.put("Priority",   priority);                    // 優先度設定
        updateValue.put("TimeStamp",  timeStamp);                   // タイムスタンプ設定
        // CmdCnt tells readers how many of CmdNo0/CmdNo1 are filled. With 1, CmdNo1 is left
        // untouched, and it is -1 on a row that is newly created or was freed by initTransaction2.
        updateValue.put("CmdCnt",     cmds.size());                 // コマンド個数設定

        // コマンドの登録
        for (int i = 0; i < cmds.size(); i++) {

            Command cmd = cmds.get(i);


            // addCommand2 begins no transaction of its own, so its Command update joins the one
            // opened above and is rolled back with it on failure. That update is already visible
            // on this connection, so on the second call the first command's row is no longer free
            // and a different row is picked.
            int cmdNo = addCommand2(trnNo, cmd.cmd_kind,
                    cmd.bg_param, cmd.mfp_param);
            // A failed addCommand2 returns -1, which fails this range test. The whole job is then
            // abandoned, and the first command's row, if already set, is rolled back.
            if (0 <= cmdNo && CMD_MAX > cmdNo) {                // Command登録に成功したら
                // The first command goes to slot 0 and the second to slot 1. SQLite column names
                // ignore case, so cmdNo0 updates the CmdNo0 column.
                if(0 == i) {
                    updateValue.put("cmdNo0", cmdNo);           // コマンドNoをトランザクションテーブルに設定
                }else {
                    updateValue.put("cmdNo1", cmdNo);           // コマンドNoをトランザクションテーブルに設定
                }
            }else {
                DebugLog.logError(logTag, "BG_ERROR");
                DebugLog.logVerbose(logTag, "addTransaction()End ret = BG_ERROR");
                database.endTransaction();
                return -1;
            }
        }

        // テーブル更新
        database.update("Transac", updateValue, "TrnNo=" + trnNo, null);
        // トランザクション正常終了宣言
        database.setTransactionSuccessful();
        // トランザクション終了
        database.endTransaction();

        onTransactionChanged(trnNo);

        DebugLog.logVerbose(logTag, "addTransaction()End return = " + trnNo);
        return trnNo;
    }


    /**
	 * Commandを作成し、指定したTransactionに登録する。<br>
	 * <br>
	 *
	 * @param trnNo トランザクションNO
     * @param cmdKind コマンド種別
     * @param bg_param BGパラメータ
     * @param mfp_param MFPパラメータ
	 * @return 成功時：作成したCommandNo<br>
	 *             失敗時：-1
	 */
    private int addCommand2(int trnNo, int cmdKind,
                       BGparameter bg_param, BGMFPparameter mfp_param)
    {
        // Claims the first free Command row, fills it for trnNo and returns its CmdNo, or -1 on an
        // SQL error. The caller must already hold an open SQLite transaction, as addTransaction2
        // does, because this method commits nothing itself.
        DebugLog.logVerbose(logTag, "addCommand()Str trnNo = " + trnNo + " cmdKind = " + cmdKind);

        // 未使用コマンドが取得できるか、確認
        String sql = "CmdState=" + CMD_STATE_UNUSE + "";                      // コマンド状態=未使用で検索
        Cursor cur;
        try {
            // As with the Transac query, there is no ORDER BY. The first free row returned is
            // used, and the cursor must hold at least one row for the getInt below.
            cur = database.query("Command", new String[]{"CmdNo"}, sql, null, null, null, null);
            cur.moveToFirst();
        } catch (SQLException e) {
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logVerbose(logTag, "addCommand()End ret = -1");
            return -1;
        }

        // 取得できるコマンド取得
        int cmdNo = cur.getInt(0);

        cur.close();

        // データベース更新用オブジェクト生成
        ContentValues updateValue = new ContentValues();

        // コマンドの設定
        updateValue.put("CmdKind",     cmdKind);                     // コマンド種別設定
        // WAIT makes the command eligible for the DOING-or-WAIT lookup in getCommand2.
        updateValue.put("CmdState",    CMD_STATE_WAIT);              // コマンド状態＝実行待ち
        // TrnNo links the command back to its transaction. The per-transaction queries, such as
        // the command-count checks, find commands through this column.
        updateValue.put("TrnNo",       trnNo);                       // トランザクションNo設定
        updateValue.put("CmdErrKind",  0);                           // コマンドエラー種別0設定

        // コマンドパラメータの設定
        // BGパラメータの設定
        updateValue.put("BgParamSvepath", bg_param.inputdata_savepath);
        updateValue.put("BgParamAppName", bg_param.app_name);

        // MFPパラメータの設定
        updateValue.put("Id", mfp_param.id);
        updateValue.put("Title", mfp_param.title);
        updateValue.put("Expansion", mfp_param.expansion);
        updateValue.put("Url", mfp_param.url);
        updateValue.put("FilePath", mfp_param.filepath);

        // インスタンスをシリアライズしてバイトデータとする
        byte[] mfpParamMfpBin = serializeParam(mfp_param);

        updateValue.put("MfpParamMfpBin", mfpParamMfpBin);

        // コマンド情報をDBに登録
        try {
            // Only the row whose CmdNo matches is changed. An SQL error returns -1 and leaves the
            // outer transaction for the caller to roll back.
            database.update("Command", updateValue, "CmdNo=" + cmdNo, null);
        } catch (SQLException e) {
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logVerbose(logTag, "addCommand()End ret = -1");
            return -1;
        }

        onCommandChanged(cmdNo);

        DebugLog.logVerbose(logTag, "addCommand()End ret = " + cmdNo);
        return cmdNo;
    }

    /**
     * 状態が「実行中」のトランザクションより、コマンド一覧を取得する。<br>
     * <br>
     *
     * @param outTrnNo	                トランザクションNo
     * @param outUserId	                ユーザID
     * @param outCancelRequest	        キャンセルリクエスト
     * @param outCmdNo	                取得されたコマンドNo
     * @param outCmdState	            取得されたコマンド状態
     * @param outCmdErrKind	            取得されたコマンドエラー種別
     * @param outCommand                取得されたコマンド及び、パラメータ
     * @param outIndex                  どのコマンドが選択されているか
     * @return	該当トランザクションに含まれるコマンドの数
     *          該当トランザクションが無い場合0
     */
    public int getExecuteTransaction(int[] outTrnNo, String[] outUserId,
                             int[] outCancelRequest,
                             List<Integer> outCmdNo,
                             List<Integer> outCmdState,
                             List<Integer> outCmdErrKind,
                             List<Command> outCommand, int /* OUT */[] outIndex)
    {
        Cursor cur;

        // Looks up the transaction in state DOING and appends its commands to the output lists,
        // returning CmdCnt from its row, or 0 when none is running or a read fails. The lists are
        // appended to, not cleared, so callers pass empty ones. Nothing is written here except
        // through clearTransaction, which runs after this method's own transaction has ended.
        DebugLog.logVerbose(logTag, "getExcuteTransaction()Str");

        database.beginTransaction();
        // 「実行中」のトランザクションが存在するか
        try {
            // If more than one row is DOING, the first one returned is used.
            String sql = "select TrnNo, UserId, CancelRequest, CmdCnt, " +
                    "CmdNo0, CmdNo1 from Transac where TrnState=" + TRN_STATE_DOING + ";";
            cur = database.rawQuery(sql, null);
            cur.moveToFirst();

            if (0 == cur.getCount()) {
                database.endTransaction();
                DebugLog.logVerbose(logTag, "getExcuteTransaction()End ret = 0");
                return 0;
            }
        } catch (SQLException e) {
            DebugLog.logError("ERROR", e.toString());
            database.endTransaction();
            DebugLog.logVerbose(logTag, "getExcuteTransaction()End ret = 0");
            return 0;
        }


        // 取得できるトランザクション取得
        int trnNo = cur.getInt(0);
        // The transaction outputs are filled before the command reads, so they keep these values
        // even when a later step returns 0.
        outTrnNo[0] = trnNo;
        DebugLog.logVerbose(logTag, "outTrnNo = " + outTrnNo[0]);

        String userId;
        userId = cur.getString(1);
        outUserId[0] = userId;
        DebugLog.logVerbose(logTag, "outUserId = " + outUserId[0]);

        // CancelRequest is 1 after cancelTransaction and 0 on a fresh or reset row. It is passed
        // out unchanged for the caller to act on.
        int cancelRequest = cur.getInt(2);
        outCancelRequest[0] = cancelRequest;

        int cmdCnt = cur.getInt(3);

        int[] pCmdNo = new int[cmdCnt];
        for (int i = 0; i < cmdCnt; i++) {
            pCmdNo[i] = cur.getInt(4);;
        }

        cur.close();

        // Pass 0 reads the command of this transaction that is DOING; later passes read the first
        // command that is not DOING. Example with CmdCnt 2 and commands 7 (DOING) and 8 (WAIT):
        // pass 0 returns 7 and pass 1 returns 8.
        boolean isExecuteCmd = true;
        for(int i = 0; i < cmdCnt; i++) {
            try {
                if(isExecuteCmd) {
                    String sql = "select CmdNo, CmdKind, CmdState, CmdErrKind, " +
                            "BgParamSvepath, BgParamAppName, Id, Title, " +
                            "Expansion, Url, FilePath, MfpParamMfpBin from Command where CmdState=" + CMD_STATE_DOING + " and TrnNo =" + outTrnNo[0] + ";";
                    cur = database.rawQuery(sql, null);
                    cur.moveToFirst();
                    isExecuteCmd = false;
                }else {
                    String sql = "select CmdNo, CmdKind, CmdState, CmdErrKind, " +
                            "BgParamSvepath, BgParamAppName, Id, Title, " +
                            "Expansion, Url, FilePath, MfpParamMfpBin from Command where CmdState<>" + CMD_STATE_DOING + " and TrnNo =" + outTrnNo[0] + ";";
                    cur = database.rawQuery(sql, null);
                    cur.moveToFirst();
                }
            } catch (SQLException e) {
                DebugLog.logError("ERROR", e.toString());
                database.endTransaction();
                DebugLog.logVerbose(logTag, "getExcuteTransaction()End ret = 0");
                return 0;
            }

            if(cur.getCount() == 0){
                database.endTransaction();
                // If an expected command is missing, the whole transaction and its commands are
                // freed. This happens after endTransaction, because clearTransaction opens its
                // own transaction.
                clearTransaction(outTrnNo[0]);
                return 0;
            }

            int resultCmdNo = cur.getInt(0);         // コマンドNo

            // outIndex[0] is set to the pass number when the command read on that pass equals
            // pCmdNo at the same index. If no pass matches, the caller's value stays.
            if (i == 0 && pCmdNo[i] == resultCmdNo) {
                outIndex[0] = 0;
            } else if (i == 1 && pCmdNo[i] == resultCmdNo) {
                outIndex[0] = 1;
            }

            int cmd_kind = cur.getInt(1);         // コマンド種別
            int cmdState = cur.getInt(2);         // コマンド状態
            int cmdErrKind = cur.getInt(3);         // コマンドエラー種別

            DebugLog.logVerbose(logTag, "CmdNo = " + resultCmdNo + " cmdState = " + cmdState + " cmdErrKind = " + cmdErrKind);

            // BGパラメータの取得
            String work1 = cur.getString(4);          // 入力データ保存先
            String work2 = cur.getString(5);          // アプリ実体名
            // MFPパラメータの取得
            String work3 = cur.getString(6);         // ID
            String work4 = cur.getString(7);         // Title
            String work5 = cur.getString(8);         // Expansion
            String work6 = cur.getString(9);         // Url
            String work7 = cur.getString(10);        // FilePath
            // MFPオブジェクトの取得
            byte[] work8 = cur.getBlob(11);
            cur.close();

            // MFPオブジェクトが無いコマンドは読み飛ばす
            if(work8 == null){
                continue;
            }

            // A blob that fails to deserialize ends the read and returns 0, but entries added on
            // earlier passes stay in the output lists.
            BGMFPparameter mfpParam = deserializeParam(work8);

            // 失敗時
            if (mfpParam == null) {
                DebugLog.logError("ERROR", "param == null");
                database.endTransaction();
                return 0;
            }

            // Commandデータの設定
            Command cmd = new Command();

            cmd.cmd_kind = cmd_kind;

            cmd.bg_param.inputdata_savepath = work1;
            cmd.bg_param.app_name = work2;

            cmd.mfp_param.id = work3;
            cmd.mfp_param.title = work4;
            cmd.mfp_param.expansion = work5;
            cmd.mfp_param.url = work6;
            cmd.mfp_param.filepath = work7;
            // This replaces the object whose fields were just set, so id, title, expansion, url
            // and filepath come from the blob, not from the columns read above.
            cmd.mfp_param = mfpParam;


            // コマンドリストに取得したCommand情報を追加
            outCmdNo.add(resultCmdNo);
            outCmdState.add(cmdState);
            outCmdErrKind.add(cmdErrKind);
            outCommand.add(cmd);

        }

        // トランザクション終了
        database.endTransaction();
        DebugLog.logVerbose(logTag, "getExcuteTransaction()End ret = " + cmdCnt + " outIndex = " + outIndex[0]);
        // The count returned is CmdCnt from the Transac row, not the number of entries added.
        return cmdCnt;
    }


    /**
     * 実行待ちのTransactionのうち優先順位が最大のTransactionより、コマンド一覧を取得する。<br>
     * <br>
     *
     * @param	userID ログインユーザID
     * @param	Out_NO トランザクションNo
     * @param	Out_State トランザクション状態
     * @param	Out_UserID	ユーザID
     * @param	Out_CmdNo コマンドNO
     * @param	Out_CmdState コマンド状態
     * @param	Out_CmdResult コマンドResult
     * @param	Out_CmdParam 取得されたコマンド及び、パラメータ
     * @param	cmdIndex どのコマンドが選択されているか
     * @return	コマンド数 (取得失敗時0)
     */
    public int getNextTransaction3(String userID, int[] Out_NO, int[] Out_State,
                         String[] Out_UserID, List<Integer> Out_CmdNo,
                         List<Integer> Out_CmdState, List<Integer> Out_CmdResult, List<Command> Out_CmdParam,
                                        int /* OUT */[] cmdIndex)
    {
        // 一時データ読み込み用
        Cursor cur;

        // Picks the transaction to run next and appends its commands, returning the command count,
        // or 0 when there is none. A DOING transaction wins. Otherwise a WAIT one is chosen among
        // those sharing the highest WAIT priority, first for userID and then for any user, newest
        // TimeStamp first. A chosen row with no commands, or with a command in state 4, is freed
        // and 0 is returned, so the caller must ask again to get the next job.
        DebugLog.logVerbose(logTag, "getNextTransaction()Str userID = " + userID);

        String sql;

        database.beginTransaction();

        try {
            // 「実行中」のトランザクションが存在するか
            sql = "select TrnNo, TrnState, UserId, CmdCnt, " +
                    "CmdNo0, CmdNo1 from Transac where TrnState=" + TRN_STATE_DOING + ";";
            // There is no ORDER BY here, so with several DOING rows the first one returned is
            // taken.
            cur = database.rawQuery(sql, null);
            if (0 >= cur.getCount()) {
                cur.close();

                // 実行待ち＆該当ユーザーあり
                // SQLで最大のPriorityが同じだが、TimeStampが最適のデータを一覧(降順)で取得
                // データが取得できるか
                sql = "select TrnNo, TrnState, UserId, CmdCnt, " +
                        "CmdNo0, CmdNo1 from Transac where (Priority=(select max(Priority) from " +
                        "Transac where TrnState=" + TRN_STATE_WAIT + ") and UserId=?) and TrnState=" + TRN_STATE_WAIT + " order by TimeStamp desc;";
                // The maximum is taken over all WAIT rows, not only this user's. Example: WAIT
                // rows A (priority 5, user u1), B (5, u2) and C (3, u3). For userID u3 the top
                // priority is 5 and C does not match, so the fallback query below picks the newer
                // of A and B.
                cur = database.rawQuery(sql, new String[]{String.valueOf(userID)});
                if (0 >= cur.getCount()) {
                    cur.close();

                    // 実行待ち＆該当ユーザーなし
                    // SQLで最大のPriorityが同じだが、TimeStampが最適のデータを一覧(降順)で取得
                    // データが取得できるか
                    sql = "select TrnNo, TrnState, UserId, CmdCnt, " +
                            "CmdNo0, CmdNo1 from Transac where Priority=(select max(Priority) from " +
                            "Transac where TrnState=" + TRN_STATE_WAIT + ") and TrnState=" + TRN_STATE_WAIT + " order by TimeStamp desc;";
                    // This fallback applies to any user at the same top priority. If it is empty
                    // as well, there is no WAIT row at all: the subquery then yields NULL, and no
                    // Priority equals NULL.
                    cur = database.rawQuery(sql, null);

                    // データが無い場合
                    if (0 >= cur.getCount()) {
                        cur.close();
                        // トランザクション終了
                        database.endTransaction();
                        DebugLog.logVerbose(logTag, "getNextTransaction()End ret = 0");

                        return 0;
                    }
                }
            }

            // 取得できるトランザクション取得
            cur.moveToFirst();
            int checkTrnNo = cur.getInt(0);

            // コマンドが無いトランザクションは初期化する
            Cursor cur2 = database.query("Command", new String[]{"CmdNo"}, "TrnNo =" + checkTrnNo, null, null, null, null);
            final int cnt2 = cur2.getCount();
            cur2.close();
            if (cnt2 < 1) {
                cur.close();
                database.endTransaction();
                initTransaction2(checkTrnNo);
                return 0;
            }

            // コマンド状態4のコマンドを含むトランザクションはクリアする
            cur2 = database.query("Command", new String[]{"CmdNo"}, "CmdState=4 and TrnNo =" + checkTrnNo, null, null, null, null);
            final int cnt4 = cur2.getCount();
            cur2.close();
            if (cnt4 >= 1) {
                cur.close();
                database.endTransaction();
                clearTransaction(checkTrnNo);
                return 0;
            }

        } catch (SQLException e) {
            DebugLog.logError("ERROR", e.toString());
            database.endTransaction();
            DebugLog.logVerbose(logTag, "getNextTransaction()End ret = 0");

            return 0;
        }

        // トランザクション番号を取得

        int trnNo        = cur.getInt(0);
        int trnState     = cur.getInt(1);
        DebugLog.logVerbose(logTag, "trnNo = " + trnNo + " trnState = " + trnState);
        String trnUserId = cur.getString(2);
        int cmdCnt       = cur.getInt(3);

        int[] pCmdNo = new int[cmdCnt];
        for (int i = 0; i < cmdCnt; i++) {
            // The slot values come from columns 4 and 5, CmdNo0 and CmdNo1. CmdCnt is at most 2
            // for rows written by addTransaction2.
            pCmdNo[i] = cur.getInt(i + 4);
        }
        cur.close();

        onTransactionChanged(trnNo);

        // コマンド情報を取得
        int ret = 0;
        // With cmdNo -1, getCommand2 fetches the first command of this transaction that is in
        // state DOING or WAIT. Its number becomes Out_CmdNo.get(0), which the code below relies
        // on, so Out_CmdNo must start empty.
        ret = (getCommand2(trnNo, -1, Out_CmdNo, Out_CmdState, Out_CmdParam) ? 1 : 0);
        if (0 == ret) {
            // コマンド情報が無い
            DebugLog.logError("ERROR", "DB_NO_Command");
            DebugLog.logVerbose(logTag, "getNextTransaction()End ret = 0");
            database.endTransaction();
            return 0;
        } else {
            if (1 == cmdCnt) {
                cmdIndex[0] = 0;
            } else if (2 == cmdCnt) {
                // With two commands, the fetched one is matched against the slots to find the
                // other. Example: CmdNo0 7, CmdNo1 8, fetched 8: cmdIndex[0] becomes 1 and command
                // 7 is fetched next. Out_CmdNo.get(0) unboxes to int, so the comparison is
                // numeric.
                int nextCmdNo = 0;
                if (Out_CmdNo.get(0) == pCmdNo[0]) {
                    nextCmdNo = pCmdNo[1];
                    cmdIndex[0] = 0;
                } else if (Out_CmdNo.get(0) == pCmdNo[1]) {
                    nextCmdNo = pCmdNo[0];
                    cmdIndex[0] = 1;
                }

                // コマンド情報を取得
                ret = (getCommand2(trnNo, nextCmdNo, Out_CmdNo, Out_CmdState, Out_CmdParam) ? 1 : 0);
                if (0 == ret) {
                    DebugLog.logError("ERROR", "DB_NO_More_Command");
                    DebugLog.logVerbose(logTag, "getNextTransaction()End ret = 1");
                    database.endTransaction();
                    // Returns 1 with one command in the lists, without setting Out_NO, Out_State
                    // or Out_UserID.
                    return 1;
                }
            }
        }

        // トランザクション終了
        database.endTransaction();

        // トランザクション番号と状態をセット
        Out_NO[0] = trnNo;
        Out_State[0] = trnState;
        Out_UserID[0] = trnUserId;
        ret = cmdCnt;

        DebugLog.logVerbose(logTag, "getNextTransaction()End ret = " + ret + " outIndex = " + cmdIndex[0]);
        return ret;
    }


    /**
     * コマンド情報を取得する。<br>
     * <br>
     *
     * @param trnNo	                トランザクションNo
     * @param cmdNo	                コマンドNo(-1=トランザクションの実行中/実行待ちコマンド)
     * @param outCmdNo	                取得されたコマンドNo
     * @param outCmdState	            取得されたコマンド状態
     * @param outCommand                取得されたコマンド及び、パラメータ
     * @return	true=コマンド有 false=コマンド無し
     */
    private boolean getCommand2(int trnNo, int cmdNo,
                            List<Integer> outCmdNo,
                            List<Integer> outCmdState,
                            List<Command> outCommand)
    {
        // Appends one command to the lists and returns true. It returns false, with nothing
        // appended, when no row matches, the query fails or the stored object cannot be restored.
        DebugLog.logVerbose(logTag, "getCommand()Str trnNo = " + trnNo);

        String sql;
        Cursor curCmd;

        // すべてのコマンドを取得
        if (-1 == cmdNo) {
            sql = "select CmdNo, CmdKind, CmdState, " +
                    "BgParamSvepath, BgParamAppName, Id, Title, " +
                    "Expansion, Url, FilePath, MfpParamMfpBin from Command where " +
                    "TrnNo=" + trnNo + " and (CmdState=" + CMD_STATE_DOING + " or CmdState=" + CMD_STATE_WAIT + ");";
        }
        else {
            sql = "select CmdNo, CmdKind, CmdState, " +
                    "BgParamSvepath, BgParamAppName, Id, Title, " +
                    "Expansion, Url, FilePath, MfpParamMfpBin from Command where " +
                    "CmdNo=" + cmdNo + ";";
        }

        // コマンド取得
        try {
            curCmd = database.rawQuery(sql, null);
            DebugLog.logVerbose(logTag, "cmdCnt = " + curCmd.getCount());
            if(0 >= curCmd.getCount()){
                curCmd.close();
                DebugLog.logVerbose(logTag, "getCommand()End ret = false");
                return false;
            }
            curCmd.moveToFirst();
        } catch (SQLException e) {
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logVerbose(logTag, "getCommand()End ret = false");
            return false;
        }

        int resultCmdNo = curCmd.getInt(0);         // コマンドNo
        DebugLog.logVerbose(logTag, "cmdNo = " + resultCmdNo);
        int cmd_kind = curCmd.getInt(1);         // コマンド種別
        int cmdState = curCmd.getInt(2);         // コマンド状態

        // BGパラメータの取得
        String work1 = curCmd.getString(3);          // 入力データ保存先
        String work2 = curCmd.getString(4);          // アプリ実体名
        // MFPパラメータの取得
        String work3 = curCmd.getString(5);         // ID
        String work4 = curCmd.getString(6);         // Title
        String work5 = curCmd.getString(7);         // Expansion
        String work6 = curCmd.getString(8);         // Url
        String work7 = curCmd.getString(9);          // FilePath
        // MFPオブジェクトの取得
        byte[] work8 = curCmd.getBlob(10);

        curCmd.close();

        // MFPオブジェクトを復元
        BGMFPparameter mfpParam = deserializeParam(work8);

        // 失敗時
        if(mfpParam == null) {
            DebugLog.logError(logTag, "getCommand()End ret = false");
            return false;
        }

        // Commandデータの設定
        Command cmd = new Command();

        cmd.cmd_kind = cmd_kind;

        cmd.bg_param.inputdata_savepath = work1;
        cmd.bg_param.app_name = work2;

        cmd.mfp_param.id = work3;
        cmd.mfp_param.title = work4;
        cmd.mfp_param.expansion = work5;
        cmd.mfp_param.url = work6;
        cmd.mfp_param.filepath = work7;
        // As in getExecuteTransaction, the deserialized object replaces the one just filled from
        // the columns.
        cmd.mfp_param = mfpParam;

        outCmdNo.add(resultCmdNo);
        outCmdState.add(cmdState);
        outCommand.add(cmd);

        DebugLog.logVerbose(logTag, "getCommand()End ret = true");
        return true;
    }

    /**
     * Transactionを初期化する。<br>
     * 指定したTransactionNoのTransactionの各項目を未使用状態に設定する。<br>
     * <br>
     * ※設定項目
     *   トランザクション状態＝0<br>
     *   ユーザID=なし<br>
     *   優先度=0<br>
     *   タイムスタンプ=なし<br>
     *   キャンセルリクエスト=0<br>
     *   トランザクションエラー種別=0<br>
     *   登録しているコマンド数=0<br>
     *   コマンドNo0, コマンドNo1=-1
     *
     * @param trnNo トランザクションNo
     * @return なし
     */
    private void initTransaction2(int trnNo)
    {
        // Returns a Transac row to the pool with the same values onCreate gives a new row, so
        // addTransaction2 can claim it again. It opens its own SQLite transaction, which lets
        // getNextTransaction3 and hasRunningTransaction call it after ending theirs. Command rows
        // named in CmdNo0/CmdNo1 are left as they are.
        DebugLog.logVerbose(logTag, "initTransaction()Str trnNo = " + trnNo);

        // データベース更新用オブジェクト生成
        ContentValues updateValue = new ContentValues();

        // Transactionの設定
        updateValue.put("TrnState",   TRN_STATE_UNUSE);          // トランザクション状態=0設定
        // The (String) cast picks one ContentValues.put overload for null. An uncast null would
        // not compile, because several overloads fit.
        updateValue.put("UserId",     (String) null);                     // ユーザID=なし
        updateValue.put("Priority",   0);                        // プライオリティ=０設定
        updateValue.put("TimeStamp",  (String) null);                     // タイムスタンプ=なし
        updateValue.put("CancelRequest", 0);                     // キャンセルリクエスト=0設定
        updateValue.put("TrnErrKind", 0);                     // トランザクションエラー種別=0設定

        updateValue.put("CmdCnt",     0);                        // コマンド数=0設定
        // -1 marks an empty slot, because command numbers start at 0.
        updateValue.put("CmdNo0",     -1);                       // コマンド0No=-1設定
        updateValue.put("CmdNo1",     -1);                       // コマンド1No=-1設定

        // When called inside clearTransaction, this is a nested transaction. Its changes commit
        // only when the outer transaction is marked successful.
        database.beginTransaction();
        // テーブル更新
        database.update("Transac", updateValue, "TrnNo=" + trnNo, null);
        // トランザクション正常終了宣言
        database.setTransactionSuccessful();
        // トランザクション終了
        database.endTransaction();

        onTransactionChanged(trnNo);
        DebugLog.logVerbose(logTag, "initTransaction()End");
        return;
    }

    /**
     * Commandを初期化する。<br>
     * 指定したCommandNoのCommandの各項目を初期状態に設定する。<br>
     * <br>
     * ※設定項目
     *   コマンド種別=-1<br>
     *   コマンド状態＝0<br>
     *   トランザクションNo=-1<br>
     *   コマンドエラー種別=0<br>
     *   各コマンドで使用するパラメータ全て=なし
     *
     * @param cmdNo コマンドNo
     * @return なし
     */
    private void initCommand(int cmdNo)
    {
        // Returns a Command row to the pool. State 0 lets addCommand2 claim it again, and TrnNo -1
        // detaches it so that per-transaction queries stop finding it. Like initTransaction2, it
        // opens its own transaction, which nests when called from clearTransaction or
        // setCommandResult.
        DebugLog.logVerbose(logTag, "initCommand()Str cmdNo = " + cmdNo);
        // データベース更新用オブジェクト生成
        ContentValues updateValue = new ContentValues();

        // Commandの設定
        updateValue.put("CmdKind",     -1);                   // コマンド種別=-1設定
        updateValue.put("CmdState",    0);                    // コマンド状態=0設定
        updateValue.put("TrnNo",       -1);                   // トランザクションNO=-1設定
        updateValue.put("CmdErrKind",  0);                    // コマンドエラー種別=0設定

        // コマンドパラメータの設定
        // BGパラメータの設定
        updateValue.put("BgParamSvepath", (String) null);
        updateValue.put("BgParamAppName", (String) null);

        // MFPパラメータの設定
        updateValue.put("Id",         (String) null);                 // ID=なし
        updateValue.put("Title",      (String) null);                 // Title=なし
        updateValue.put("Expansion",  (String) null);                 // Expansion=なし
        updateValue.put("Url",        (String) null);                 // Url=なし
        updateValue.put("FilePath",   (String) null);                 // FilePath=なし
        // A NULL is stored even though the String overload is used for the blob column.
        updateValue.put("MfpParamMfpBin",      (String) null);                 // MfpParamMfpBin=なし

        database.beginTransaction();
        // テーブル更新
        database.update("Command", updateValue, "CmdNo=" + cmdNo, null);
        // トランザクション正常終了宣言
        database.setTransactionSuccessful();
        // トランザクション終了
        database.endTransaction();

        onCommandChanged(cmdNo);
        DebugLog.logVerbose(logTag, "initCommand()End");
        return;
    }


    /**
     * Transactionのキャンセルを要求する。<br>
     * <br>
     *
     * @param trnNo	トランザクションNO
     */
    public void cancelTransaction(int trnNo)
    {
        // Only raises CancelRequest to 1; the state, the commands and the other columns stay as
        // they are. An unknown trnNo matches no row, and the update changes nothing without
        // raising an error.
        DebugLog.logVerbose(logTag, "reqCancelTransaction()Str trnNo = " + trnNo);

        // データベース更新用オブジェクト生成
        ContentValues updateValue = new ContentValues();

        // Transactionの設定
        updateValue.put("CancelRequest", 1);                 // キャンセルリクエスト=1設定

        database.beginTransaction();
        // テーブル更新
        database.update("Transac", updateValue, "TrnNo=" + trnNo, null);
        // トランザクション正常終了宣言
        database.setTransactionSuccessful();
        // トランザクション終了
        database.endTransaction();

        DebugLog.logVerbose(logTag, "reqCancelTransaction()End");
        return;
    }

    /**
     * 実行待ち及び実行中のTransaction一覧を取得する。<br>
     * <br>
     *
     * @param Out_List トランザクション一覧
     * @param AdminUser 実行ユーザーが管理者系か否か
     * @param	userID ログインユーザID
     * @return	BG_SUCCESS=成功 BG_ERROR=失敗
     */
    public int getTransactionList3(List<BGTransList> Out_List, boolean AdminUser, String userID)
    {
        // Appends one entry for each WAIT or DOING transaction to Out_List and returns 0, or -1 on
        // an SQL error. Transactions with no commands, or with a command in state 4, are left out
        // of the list but not modified.
        DebugLog.logVerbose(logTag, "getTransactionList()Str adminUser = " + AdminUser + " userId = " + userID);

        String sql;
        String[] args;
        Cursor cur1;
        Cursor cur2;

        database.beginTransaction();
        try {
            // Admin callers see every user's jobs. Others have UserId bound as a parameter, and
            // String.valueOf turns a null userID into the text null, which is then compared like
            // any other value.
            if (AdminUser) {
                // 実行者が管理者系の場合は、キャンセルユーザー制限なし
                sql = "select TrnNo, TrnState, UserId, " +
                        "CmdNo0, CmdNo1 from Transac where TrnState=" + TRN_STATE_WAIT + " or TrnState=" + TRN_STATE_DOING + ";";
                args = null;
            } else {
                // 実行者が管理者系でない場合は、キャンセルユーザー制限を行う
                sql = "select TrnNo, TrnState, UserId, " +
                        "CmdNo0, CmdNo1 from Transac where (TrnState=" + TRN_STATE_WAIT + " or TrnState=" + TRN_STATE_DOING + ") and " +
                        "UserId=?;";
                args = new String[]{String.valueOf(userID)};
            }

            cur1 = database.rawQuery(sql, args);
            if(cur1.getCount() <= 0){
                cur1.close();
                DebugLog.logVerbose(logTag, "Count = 0");
                DebugLog.logVerbose(logTag, "getTransactionList()End ret = BG_SUCCESS");
                database.endTransaction();
                return 0;
            }

            cur1.moveToFirst();
        } catch (SQLException e) {
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logError(logTag, "getTransactionList()End ret = BG_ERROR");
            database.endTransaction();
            return -1;
        }

        // Every continue moves cur1 forward first; otherwise the same row would be read again on
        // the next pass.
        final int cnt = cur1.getCount();
        for (int i = 0; i < cnt; i++) {
            int trnNo = cur1.getInt(0);             // トランザクションNo

            try {
                // コマンドの無いトランザクションは一覧に含めない
                cur2 = database.query("Command", new String[]{"CmdNo"}, "TrnNo =" + trnNo, null, null, null, null);
                final int cnt2 = cur2.getCount();
                cur2.close();
                if (cnt2 < 1) {
                    cur1.moveToNext();
                    continue;
                }

                // コマンド状態4のコマンドを含むトランザクションは一覧に含めない
                cur2 = database.query("Command", new String[]{"CmdNo"}, "CmdState=4 and TrnNo =" + trnNo, null, null, null, null);
                final int cnt4 = cur2.getCount();
                cur2.close();
                if (cnt4 >= 1) {
                    cur1.moveToNext();
                    continue;
                }
            } catch (SQLException e) {
                DebugLog.logError("ERROR", e.toString());
                DebugLog.logError(logTag, "getTransactionList()End ret = BG_ERROR");
                database.endTransaction();
                return -1;
            }

            int state = cur1.getInt(1);             // 状態
            String rsUserId = cur1.getString(2);    // ユーザID
            int cmdno0 = cur1.getInt(3);            // コマンドNo0
            int cmdno1 = cur1.getInt(4);            // コマンドNo1
            // One-element arrays serve as out parameters and are reused for both getCommandInfo
            // calls.
            int[] cmdNo = new int[1];
            int[] cmdErrKind = new int[1];

            BGTransList trnList = new BGTransList();
            trnList.a = trnNo;
            trnList.b = rsUserId;
            // TRN_STATE_DOING maps to true, and WAIT maps to false.
            if (TRN_STATE_DOING == state) {
                trnList.d = true;
            } else {
                trnList.d = false;
            }

            // コマンド情報取得
            boolean cmdret = false;
            // getCommandInfo puts the CmdKind column into cmdNo[0], so the value added to the list
            // is the command's kind, not its number.
            cmdret = getCommandInfo(cmdno0, cmdNo, cmdErrKind);
            if (cmdret) { // コマンド情報取得成功
                trnList.c.add(Integer.valueOf(cmdNo[0]));
            }
            // CmdNo1 is -1 for a single-command transaction, so no second lookup is made.
            if (cmdno1 != -1) {
                cmdret = getCommandInfo(cmdno1, cmdNo, cmdErrKind);
                if (cmdret) { // コマンド情報取得成功
                    trnList.c.add(Integer.valueOf(cmdNo[0]));
                }
            }

            DebugLog.logVerbose(logTag, " ---i=" + i);
            DebugLog.logVerbose(logTag, " ---trnNo : " + trnList.a);
            DebugLog.logVerbose(logTag, " ---UserId : " + trnList.b);
            DebugLog.logVerbose(logTag, " ---cmdNo0 : " + trnList.c.get(0));
            if (cmdno1 != -1) {
                DebugLog.logVerbose(logTag, " ---cmdNo1 : " + trnList.c.get(1));
            }
            DebugLog.logVerbose(logTag, " ---exec_state : " + trnList.d);

            // 引数にセット
            Out_List.add(trnList);

            cur1.moveToNext();
        }

        cur1.close();

        database.endTransaction();
        DebugLog.logVerbose(logTag, "getTransactionList()End ret = BG_SUCCESS");

        return 0;
    }

    /**
     * エラーのTransaction一覧を取得する。<br>
     * <br>
     *
     * @param Out_List トランザクション一覧
     * @param AdminUser 実行ユーザーが管理者系か否か
     * @param	userID ログインユーザID
     * @return	BG_SUCCESS=成功 BG_ERROR=失敗
     */
    public int getTransactionErrorList3(List<BGTransErrList> Out_List, boolean AdminUser, String userID)
    {
        // Works like getTransactionList3 but for TRN_STATE_ERROR rows, adding the error kind of
        // the transaction and of each command. Unlike that method, it does not skip rows without
        // commands or with a command in state 4.
        DebugLog.logVerbose(logTag, "getTransactionErrorList()Str adminUser = " + AdminUser + " userId = " + userID);

        String sql;
        String[] args;
        Cursor cur1;

        database.beginTransaction();
        try {
            if (AdminUser){
                // 実行者が管理者系の場合は、キャンセルユーザー制限なし
                sql = "select TrnNo, UserId, TrnErrKind, " +
                        "CmdNo0, CmdNo1 from Transac where TrnState=" + TRN_STATE_ERROR + ";";
                args = null;
            }else{
                // 実行者が管理者系でない場合は、キャンセルユーザー制限を行う
                sql = "select TrnNo, UserId, TrnErrKind, " +
                        "CmdNo0, CmdNo1 from Transac where TrnState=" + TRN_STATE_ERROR +
                        " and UserId=?;";
                args = new String[]{String.valueOf(userID)};
            }

            cur1 = database.rawQuery(sql, args);
            if(cur1.getCount() <= 0){
                cur1.close();
                DebugLog.logVerbose(logTag, "Count = 0");
                DebugLog.logVerbose(logTag, "getTransactionErrorList()End ret = BG_SUCCESS");
                database.endTransaction();
                return 0;
            }

            cur1.moveToFirst();
        } catch (SQLException e) {
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logError(logTag, "getTransactionErrorList()End ret = BG_ERROR");
            database.endTransaction();
            return -1;
        }

        final int cnt = cur1.getCount();
        for(int i = 0; i < cnt; i++) {
            int trnNo = cur1.getInt(0);             // トランザクションNo
            String rsUserId = cur1.getString(1);    // ユーザID
            int err_kind = cur1.getInt(2);      // トランザクションエラー種別
            int cmdno0 = cur1.getInt(3);            // コマンドNo0
            int cmdno1 = cur1.getInt(4);            // コマンドNo1

            int[] cmdNo = new int[1];
            int[] cmdErrKind = new int[1];

            BGTransErrList trnErrList = new BGTransErrList();
            trnErrList.a = trnNo;
            trnErrList.b = rsUserId;
            trnErrList.c = err_kind;

            // コマンド情報取得
            boolean cmdret = false;
            // Both the CmdKind and the CmdErrKind of each command are copied.
            cmdret = getCommandInfo(cmdno0, cmdNo, cmdErrKind);
            if (cmdret) { // コマンド情報取得成功
                trnErrList.d.add(Integer.valueOf(cmdNo[0]));
                trnErrList.e.add(Integer.valueOf(cmdErrKind[0]));
            }
            if (cmdno1 != -1) {
                cmdret = getCommandInfo(cmdno1, cmdNo, cmdErrKind);
                if (cmdret) { // コマンド情報取得成功
                    trnErrList.d.add(Integer.valueOf(cmdNo[0]));
                    trnErrList.e.add(Integer.valueOf(cmdErrKind[0]));
                }
            }

            DebugLog.logVerbose(logTag, " ---i=" + i);
            DebugLog.logVerbose(logTag, " ---trnNo         : " + trnErrList.a);
            DebugLog.logVerbose(logTag, " ---UserId        : " + trnErrList.b);
            DebugLog.logVerbose(logTag, " ---err_kind      : " + trnErrList.c);
            DebugLog.logVerbose(logTag, " ---cmd_kind      : " + trnErrList.d.get(0));
            if (cmdno1 != -1) {
                DebugLog.logVerbose(logTag, " ---cmd_kind      : " + trnErrList.d.get(1));
            }
            DebugLog.logVerbose(logTag, " ---cmd_err_kind1 : " + trnErrList.e.get(0));
            if (cmdno1 != -1) {
                DebugLog.logVerbose(logTag, " ---cmd_err_kind2 : " + trnErrList.e.get(1));
            }

            // 引数にセット
            Out_List.add(trnErrList);

            // 1行送る
            cur1.moveToNext();
        }
        cur1.close();

        database.endTransaction();
        DebugLog.logVerbose(logTag, "getTransactionErrorList()End ret = BG_SUCCESS");
        return 0;
    }

    /**
     * コマンド情報を取得する。<br>
     * <br>
     *
     * @param cmdNo	                コマンドNo
     * @param outCmdNo	                取得されたコマンド種別
     * @param outCmdErrKind	            取得されたコマンドエラー種別
     * @return	true=コマンド有　false=コマンド無し
     */
    private boolean getCommandInfo(int cmdNo,
                                    int[] outCmdNo,
                                    int[] outCmdErrKind)
    {
        // Reads CmdKind into outCmdNo[0] and CmdErrKind into outCmdErrKind[0]. It returns false
        // only when the query throws. The command row must exist, because the cursor is read
        // without a count check.
        DebugLog.logVerbose(logTag, "getCommandList()Str cmdNo = " + cmdNo);

        Cursor cur;
        String sql;

        try {
            sql = "CmdNo=" + cmdNo;

            cur = database.query("Command", new String[]{"CmdKind", "CmdErrKind"}, sql, null, null, null, null);
            cur.moveToFirst();
        } catch (SQLException e) {
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logVerbose(logTag, "getCommandList()End ret = false");
            return false;
        }
        int curCmd = cur.getInt(0);      // コマンド種別
        int cmdErrKind = cur.getInt(1);  // コマンドエラー種別

        // 取得されたコマンド種別を格納
        outCmdNo[0] = curCmd;
        // コマンドエラー種別を格納
        outCmdErrKind[0] = cmdErrKind;

        cur.close();
        DebugLog.logVerbose(logTag, "getCommandList()End ret = true");

        return(true);
    }

    /**
     * エラーのTransactionを再実行する。<br>
     * <br>
     *
     * @param	trnNo トランザクションNo
     * @return	BG_SUCCESS=成功 BG_ERROR=失敗
     */
    public int restartTransaction(int trnNo)
    {
        // Moves a transaction in TRN_STATE_ERROR back to WAIT with a fresh TimeStamp and resets
        // its error commands to WAIT. Returns 0, or -1 when the query fails or the row is not in
        // the error state.
        int ret = -1;
        DebugLog.logVerbose(logTag, "setRestartTransaction()Str trnNo = " + trnNo);

        Cursor cur = null;
        String sql;

        // The state check and the updates below run in one transaction and commit together.
        database.beginTransaction();
        try {
            // 該当トランザクションがエラー状態で存在するか
            sql = "select TrnNo from Transac where TrnNo=" + trnNo + " and TrnState=" + TRN_STATE_ERROR + ";";
            cur = database.rawQuery(sql, null);

        } catch (SQLException e) {
            if (cur != null) {
                cur.close();
            }
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logError(logTag, "setRestartTransaction()End ret = BG_ERROR");
            database.endTransaction();
            return(ret);
        }

        // A transaction that has no row, or is not in the error state, returns -1 with nothing
        // changed.
        if (0 >= cur.getCount()) {
            cur.close();
            DebugLog.logError(logTag, "setRestartTransaction()End ret = BG_ERROR");
            database.endTransaction();
            return(ret);
        }

        // データが存在した
        cur.moveToFirst();
        cur.close();

        String timeStamp;
        // The new time stamp makes the restarted job the newest among WAIT rows of equal priority,
        // so the descending order in getNextTransaction3 considers it first.
        timeStamp = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());

        // データベース更新用オブジェクト生成
        ContentValues updateValue = new ContentValues();

        // Transactionの設定
        updateValue.put("TrnState",   TRN_STATE_WAIT);          // トランザクション状態=実行待ち
        updateValue.put("TimeStamp",  timeStamp);               // タイムスタンプ設定

        // restartCommands runs inside this transaction. Its setCommandResult updates nest in it
        // and commit with the Transac update below, and its return value is not checked.
        ret = 0;

        // コマンドのCommand状態をエラーから実行待ちに戻す
        restartCommands(trnNo);

        // テーブル更新
        database.update("Transac", updateValue, "TrnNo=" + trnNo, null);
        // トランザクション正常終了宣言
        database.setTransactionSuccessful();
        // トランザクション終了
        database.endTransaction();

        DebugLog.logVerbose(logTag, "setRestartTransaction()End");
        return(ret);
    }

    /**
     * エラーのCommandを再実行する。<br>
     * <br>
     *
     * @param	trnNo トランザクションNo
     * @return	true=成功 false=失敗
     */
    private boolean restartCommands(int trnNo) {

        // 一時読み込み用
        Cursor cur = null;
        String sql;

        // Sets every command of trnNo that is in state ERROR to WAIT with error kind 0. Returns
        // false only when the query throws.
        DebugLog.logVerbose(logTag, "setRestartCommand()Str trnNo = " + trnNo);

        boolean result = false;

        try {

            sql = "select CmdNo from Command where TrnNo=" + trnNo +
                    " and CmdState=" + CMD_STATE_ERROR + ";";
            cur = database.rawQuery(sql, null);
            cur.moveToFirst();

        } catch (SQLException e) {
            if (cur != null) {
                cur.close();
            }
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logVerbose(logTag, "setRestartCommand()End ret = " + result);
            return (result);
        }

        final int cnt = cur.getCount();

        DebugLog.logVerbose(logTag, "getCount() = " + cnt);

        for (int i = 0; i < cnt; i++) {

            // State 1 is not 0, so setCommandResult changes only CmdState and CmdErrKind and keeps
            // the parameters for the rerun.
            int cmdNo = cur.getInt(0);             // コマンドNo

            // コマンドの状態を実行待ちに変更
            setCommandResult(cmdNo, CMD_STATE_WAIT, 0);

            // 1行送る
            cur.moveToNext();
        }
        cur.close();

        result = true;
        DebugLog.logVerbose(logTag, "setRestartCommand()End ret = " + result);

        return (result);
    }
    /**
     * Transactionを初期化して、無効化する。<br>
     * 指定したTransactionNoのTransactionと、含まれるCommandを未使用状態に設定する。<br>
     * <br>
     * ※設定項目
     *   トランザクション状態＝0<br>
     *   ユーザID=なし<br>
     *   優先度=0<br>
     *   タイムスタンプ=なし<br>
     *   キャンセルリクエスト=0<br>
     *   トランザクションエラー種別=0<br>
     *   登録したコマンド数=0<br>
     *   コマンドNo0, コマンドNo1=-1
     *
     * @param TrnNo トランザクションNo
     * @return BG_SUCCESS/BG_ERROR
     */
    public int clearTransaction(int TrnNo)
    {
        // Frees the transaction row and the commands listed in it. It is one outer transaction,
        // and the nested ones opened by initCommand and initTransaction2 commit with it. Returns
        // 0, or -1 on an SQL error.
        DebugLog.logVerbose(logTag, "clearTransaction()Str trnNo = " + TrnNo);

        Cursor cur;
        String sql;

        // トランザクション開始
        database.beginTransaction();
        try {
            // 該当のトランザクション取得
            sql = "TrnNo=" + TrnNo;
            cur = database.query("Transac", new String[]{"CmdCnt", "CmdNo0", "CmdNo1"}, sql, null, null, null, null);
            cur.moveToFirst();

        } catch (SQLException e) {
            // トランザクション終了
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logVerbose(logTag, "clearTransaction()End ret = BG_ERROR");
            database.endTransaction();
            return -1;
        }

        // 取得できるトランザクション取得
        int cmdCnt = cur.getInt(0);
        int[] cmdNo = new int[cmdCnt];
        for (int i = 0; i < cmdCnt; i++){
            cmdNo[i] = cur.getInt(i+1);
        }

        cur.close();

        // Transactionに含まれるCommandを一旦初期化
        final int cmdCount = cmdNo.length;
        // The slot numbers were copied out before this point, because initTransaction2 below
        // overwrites CmdNo0 and CmdNo1 with -1.
        for (int i = 0; i < cmdCount; i++) {
            initCommand(cmdNo[i]);
        }

        // Transactionも一旦初期化
        initTransaction2(TrnNo);

        // トランザクション正常終了宣言
        database.setTransactionSuccessful();

        // トランザクション終了
        database.endTransaction();

        DebugLog.logVerbose(logTag, "clearTransaction()End ret = BG_SUCCESS");
        return 0;
    }

    /**
     * Transactionの状態を取得する。<br>
     *
     * @param trnNo		[IN]  トランザクションNO
     * @param outTrnState		[OUT] トランザクション状態
     * @param outUserId		[OUT] ユーザーID
     * @return	BG_SUCCESS=取得成功 BG_ERROR=取得失敗 BG_TRANS_NOEXIST=該当のトランザクションが存在しない
     */
    public int getTransactionInfo2(int trnNo,  int /* OUT */[] outTrnState,
                         String /* OUT */[] outUserId)
    {
        // Returns 0 and fills both outputs for a row in any state other than 0. Returns -201 with
        // the outputs untouched for a free row, or -1 when the query fails.
        int ret = 0;
        DebugLog.logVerbose(logTag, "getTransactionInfo()Str trnNo = " + trnNo);

        Cursor cur;
        String sql;
        int trnState = TRN_STATE_UNUSE;   // トランザクション状態

        // トランザクション開始
        database.beginTransaction();
        try {
            // 該当のトランザクション取得
            sql = "select TrnState, UserId from Transac where TrnNo=" + trnNo;
            // The cursor is read without a count check, so trnNo must be one of the existing rows,
            // 0 to TRN_MAX - 1.
            cur = database.rawQuery(sql, null);
            cur.moveToFirst();
        } catch (SQLException e) {
            // トランザクション終了
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logVerbose(logTag, "getTransactionInfo()End ret = BG_ERROR");
            database.endTransaction();
            return -1;
        }

        // 取得できるトランザクション取得
        trnState = cur.getInt(0);
        String userId = cur.getString(1);
        cur.close();

        // トランザクション終了
        database.endTransaction();

        // トランザクション状態チェック
        if (trnState == TRN_STATE_UNUSE) {
            DebugLog.logVerbose(logTag, "getTransactionInfo()End ret = BG_TRANS_NOEXIST");
            ret = -201;
        }
        else {
            outTrnState[0] = trnState;
            outUserId[0] = userId;
            DebugLog.logVerbose(logTag, "getTransactionInfo()End ret = BG_SUCCESS");
        }

        return (ret);
    }


    /**
     * Commandの全Param情報を取得する。<br>
     * <br>
     *
     * @param       trn_no			[IN]  トランザクションNO
     * @param       Out_CmdParam	[OUT] 取得されたコマンド及び、パラメータ
     * @return      true=成功 false=失敗
     */
    public boolean getAllCommands(int trn_no, List<Command> Out_CmdParam)
    {

        Cursor cur;
        String sql;

        // Appends every command whose TrnNo is trn_no, in any state and in the order SQLite
        // returns them, and returns true. The first blob that cannot be restored stops the loop
        // with false, leaving the earlier commands in the list.
        DebugLog.logVerbose(logTag, "getAllCommand()Str trnNo = " + trn_no);

        database.beginTransaction();
        try {
            // 該当のトランザクション取得
            sql = "select CmdNo, CmdKind, " +
                    "BgParamSvepath, BgParamAppName, Id, Title, " +
                    "Expansion, Url, FilePath, MfpParamMfpBin from Command where " +
                    "TrnNo=" + trn_no + ";";
            cur = database.rawQuery(sql, null);
            cur.moveToFirst();
        } catch (SQLException e) {
            // トランザクション終了
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logVerbose(logTag, "getAllCommand()End ret = false");
            database.endTransaction();
            return false;
        }

        final int cnt = cur.getCount();

        for (int i = 0; i < cnt; i++) {
            int cmdNo = cur.getInt(0);         // コマンドNo
            int cmdKind = cur.getInt(1);         // コマンド種別

            // BGパラメータの取得
            String work1 = cur.getString(2);          // 入力データ保存先
            String work2 = cur.getString(3);          // アプリ実体名
            // MFPパラメータの取得
            String work3 = cur.getString(4);         // ID
            String work4 = cur.getString(5);         // Title
            String work5 = cur.getString(6);         // Expansion
            String work6 = cur.getString(7);         // Url
            String work7 = cur.getString(8);          // FilePath
            // MFPオブジェクトの取得
            byte[] work8 = cur.getBlob(9);


            // Commandデータの設定
            Command cmd = new Command();

            cmd.cmd_kind = cmdKind;

            cmd.bg_param.inputdata_savepath = work1;
            cmd.bg_param.app_name = work2;

            cmd.mfp_param.id = work3;
            cmd.mfp_param.title = work4;
            cmd.mfp_param.expansion = work5;
            cmd.mfp_param.url = work6;
            cmd.mfp_param.filepath = work7;

            // MFPオブジェクトを復元

            BGMFPparameter mfpParam = deserializeParam(work8);

            // 失敗時
            if(mfpParam == null) {
                DebugLog.logVerbose(logTag, "getAllCommands()End");
                cur.close();
                database.endTransaction();
                return false;
            }

            // The restored object replaces the one filled from the columns, as in getCommand2.
            cmd.mfp_param = mfpParam;

            Out_CmdParam.add(cmd);

            // 1行送る
            cur.moveToNext();

            onCommandChanged(cmdNo);
        }

        cur.close();

        // トランザクション終了
        database.endTransaction();

        DebugLog.logVerbose(logTag, "getAllCommand()End ret = true");
        return true;

    }


    /**
     * 実行結果を基にしてCommandの状態、エラー状態を設定する。<br>
     * <br>
     *
     * @param       CmdNo		[IN] コマンドNO
     * @param       CmdState	[IN] コマンド状態
     * @param       CmdErrKind	[IN] コマンドエラー種別
     * @return      true or false
     */
    public boolean setCommandResult(int CmdNo, int CmdState, int CmdErrKind)
    {
        DebugLog.logVerbose(logTag, "setCommandResult()Str cmdNo = " + CmdNo + " cmdState = " + CmdState + " result = " + CmdErrKind);

        // State 0 resets the whole row through initCommand, not just its state. This clears TrnNo
        // and the parameters so addCommand2 can reuse the row.
        if (CmdState == CMD_STATE_UNUSE) {

            // 未使用ならコマンドを初期化
            initCommand(CmdNo);
        } else {
            // データベース更新用オブジェクト生成
            ContentValues updateValue = new ContentValues();

            // Any state other than 0 is written as given, together with CmdErrKind, without
            // checking it against the constants. The update opens its own transaction, so it nests
            // when called from restartCommands.
            updateValue.put("CmdState", CmdState);                 // 状態=CmdState=CMD_STATE_????
            updateValue.put("CmdErrKind", CmdErrKind);               // エラー種別=CmdErrKind
            database.beginTransaction();
            // テーブル更新
            database.update("Command", updateValue, "CmdNo=" + CmdNo, null);
            // トランザクション正常終了宣言
            database.setTransactionSuccessful();
            // トランザクション終了
            database.endTransaction();
        }

        DebugLog.logVerbose(logTag, "setCommandResult()End ret = true");
        return true;
    }

    /**
     * 実行結果を基にしてトランザクションの状態、エラー状態を設定する。<br>
     * <br>
     *
     * @param       TrnNO        [IN] トランザクションNO
     * @param       TrnState     [IN] トランザクション状態
     * @param       TrnErrKind   [IN] トランザクションエラー種別
     * @return      true or false
     */
    public boolean setTransactionResult3(int TrnNO, int TrnState, int TrnErrKind)
    {
        // Always returns true. State 0 resets only the Transac row. Its commands keep their rows,
        // unlike clearTransaction, which frees both.
        DebugLog.logVerbose(logTag, "setTransactionResult()Str trnNo = " + TrnNO + " trnState = " + TrnState + " result = " + TrnErrKind);
        
        if (TrnState == TRN_STATE_UNUSE) {

            // 未使用ならトランザクションを初期化
            initTransaction2(TrnNO);

        } else {    // それ以外
            // データベース更新用オブジェクト生成
            ContentValues updateValue = new ContentValues();

            // Any other state is stored as given along with TrnErrKind. No other column and no
            // command row changes.
            updateValue.put("TrnState", TrnState);                 // 状態=TrnState=TRN_STATE_????
            updateValue.put("TrnErrKind", TrnErrKind);               // エラー種別=TrnErrKind
            database.beginTransaction();
            // テーブル更新
            database.update("Transac", updateValue, "TrnNo=" + TrnNO, null);
            // トランザクション正常終了宣言
            database.setTransactionSuccessful();
            // トランザクション終了
            database.endTransaction();
        }

        DebugLog.logVerbose(logTag, "setTransactionResult()End ret = true");
        return true;
    }

    /**
     * BGMFPparameterのオブジェクトをシリアライズする。
     * @param BGMFPparamOBJ シリアライズするオブジェクト
     * @return シリアライズされたバイナリ(失敗時null)
     */
    private byte[] serializeParam(BGMFPparameter BGMFPparamOBJ) {
        // Turns the parameter object into bytes with Java object serialization. Any exception is
        // logged and null is returned, which addCommand2 then stores as a NULL blob.
        DebugLog.logVerbose(logTag, "getBinaryFromMFPparam()Str");

        byte[] binary = null;
        try {
            // シリアライズ
            ByteArrayOutputStream objbaos = new ByteArrayOutputStream();
            ObjectOutputStream objos = new ObjectOutputStream(objbaos);
            objos.writeObject(BGMFPparamOBJ);
            binary = objbaos.toByteArray();

            DebugLog.logVerbose(logTag, "binary length = " + binary.length);

            objos.close();
            objbaos.close();

        } catch (Exception e) {
            DebugLog.logError(logTag, "Exception" + e.getMessage());
        }

        DebugLog.logVerbose(logTag, "getBinaryFromMFPparam()End");
        return binary;
    }

    /**
     * バイナリデータからBGMFPparameterのオブジェクトにデシリアライズする。
     * @param binary シリアライズされたバイナリ
     * @return 復元したオブジェクト(失敗時null)
     */
    private BGMFPparameter deserializeParam(byte[] binary) {
        // Restores an object written by serializeParam. Null input, truncated or foreign bytes, or
        // an object of another class all end in the catch block and give null. The object created
        // just below is discarded either way.
        DebugLog.logVerbose(logTag, "getMFPparamFromBinary()Str binary length = " + (binary == null ? "null" : String.valueOf(binary.length)));

        // デシリアライズ
        BGMFPparameter param = new BGMFPparameter();
        try {
            // binary.length is evaluated inside the try, so a null array throws
            // NullPointerException here, which the catch block handles.
            ByteArrayInputStream objbais = new ByteArrayInputStream(binary, 0, binary.length);
            ObjectInputStream objois = new ObjectInputStream(objbais);
            // A stream that holds another class fails this cast with ClassCastException, which is
            // also caught.
            param = (BGMFPparameter) objois.readObject();

            objois.close();
            objbais.close();

        } catch (Exception e) {
            // 失敗時はnullを返す
            DebugLog.logError(logTag, "Exception" + e.getMessage());
            return null;
        }

        DebugLog.logVerbose(logTag, "getMFPparamFromBinary()End");
        return param;
    }
    /**
     * データベースを監視し、「実行中」のTransactionが存在するかを取得する。<br>
     *
     * @return	実行中の未取得のTransactionが存在するか
     */
    public boolean hasRunningTransaction() {

        // Returns true when exactly one transaction is DOING, it has command rows, and none of
        // them is in state 4. A DOING transaction with no commands is reset, and one with a
        // state-4 command is cleared; both cases return false. Zero or several DOING rows also
        // give false, and a database that did not open gives false at once.
        DebugLog.logVerbose(logTag, "getRunTransaction()Str");

        // 戻り値用
        boolean run_trn = false;
        // 一時データ読み込み用
        Cursor cur;
        String sql;

        if (null == database) {
            DebugLog.logError(logTag, "DB Not Found. Please insert the SD formatted as designed.");
            DebugLog.logVerbose(logTag, "getRunTransaction()End ret = " + run_trn);

            return run_trn;
        }

        database.beginTransaction();
        try {
            // 実行中のトランザクションが存在するか
            sql = "TrnState=" + TRN_STATE_DOING + "";                      // トランザクション状態=実行中で検索
            // Only the number of DOING rows decides the branch below. The row itself is read only
            // when there is exactly one.
            cur = database.query("Transac", new String[]{"TrnNo"}, sql, null, null, null, null);
            cur.moveToFirst();

            int cntDoing = cur.getCount();
            if (cntDoing == 1) {
                run_trn = true;

                int trnNo = cur.getInt(0);
                cur.close();

                Cursor cur2 = database.query("Command", new String[]{"CmdNo"}, "TrnNo =" + trnNo, null, null, null, null);
                final int cnt2 = cur2.getCount();
                if (cnt2 < 1) {
                    cur2.close();
                    // トランザクション終了
                    database.endTransaction();
                    // initTransaction2 and clearTransaction are called after endTransaction, so
                    // their updates commit on their own.
                    initTransaction2(trnNo);
                    return false;
                }
                cur2.close();

                // CmdState 4 is tested by value, the same test that getNextTransaction3 and
                // getTransactionList3 apply.
                cur = database.query("Command", new String[]{"CmdNo"}, "CmdState=4 and TrnNo =" + trnNo, null, null, null, null);
                final int cntErr = cur.getCount();
                if (cntErr >= 1) {
                    cur.close();
                    // トランザクション終了
                    database.endTransaction();
                    clearTransaction(trnNo);
                    return false;
                }

            } else if (cntDoing == 0) {
                DebugLog.logVerbose(logTag, "Run Transaction Nothing");
            } else {
                DebugLog.logError(logTag, "ERROR! Run Transaction Cnt = " + cntDoing);
            }
            // In the single-row branch, cur now refers to the state-4 query, so this closes that
            // cursor; the first cursor was closed above.
            cur.close();
        } catch (SQLException e) {
            DebugLog.logError("ERROR", e.toString());
        }
        // トランザクション終了
        database.endTransaction();
        DebugLog.logVerbose(logTag, "getRunTransaction()End ret = " + run_trn);

        return run_trn;

    }


    /**
     * 処理連続実行エラーとなった場合、対象となるトランザクションを取得する。<br>
     * <br>
     *
     * @param trnMaxCnt 最大処理連続実行エラー数
     * @param TrnNo  最も古いエラートランザクションNo
     * @param userId 最も古いエラートランザクションのユーザID
     * @return true or false
     */
    public boolean isErrorTransactionMax2(int trnMaxCnt, int /* OUT */[] TrnNo, String /* OUT */[] userId)
    {
        // Counts transactions in TRN_STATE_ERROR and returns true when the count reaches
        // trnMaxCnt, writing the oldest one's number and user to the outputs. Example: trnMaxCnt 3
        // with three error rows gives true and the row with the earliest TimeStamp; with two rows
        // it gives false and the outputs stay as they were. With no error rows it returns false
        // whatever trnMaxCnt is.
        DebugLog.logVerbose(logTag, "isErrorTransactionMax()Str trnMaxCnt = " + trnMaxCnt);

        Cursor cur;
        boolean trueFlag =true;

        database.beginTransaction();
        try {
            // 処理連続実行エラー数取得
            String sql = "select TrnNo, UserId from Transac where TrnState=" + TRN_STATE_ERROR + " order by TimeStamp asc;";
            // Ascending TimeStamp puts the oldest error row first, and that first row is the one
            // reported.
            cur = database.rawQuery(sql, null);
            cur.moveToFirst();
        } catch (SQLException e) {
            DebugLog.logError("ERROR", e.toString());
            DebugLog.logVerbose(logTag, "addTransaction()End ret = " + !trueFlag);
            database.endTransaction();
            return !trueFlag;
        }
        final int cnt = cur.getCount();
        if(cnt == 0){
            DebugLog.logVerbose(logTag, "getCount() = 0");
            DebugLog.logVerbose(logTag, "isErrorTransactionMax()End ret = " + !trueFlag);
            
            database.endTransaction();
            trueFlag = false;

            return trueFlag;
        }

        int trnNo = cur.getInt(0);
        String resultUserId = cur.getString(1);
        cur.close();

        database.endTransaction();

        // 「処理連続実行エラー数」が「処理連続実行エラーの最大数」以上かチェック
        DebugLog.logVerbose(logTag, "getCount() = " + cnt);

        // A trnMaxCnt of 0 or less makes any single error row enough for true.
        if (cnt >= trnMaxCnt) {

            TrnNo[0] = trnNo;
            userId[0] = resultUserId;
        }else{
            trueFlag = false;
        }

        DebugLog.logVerbose(logTag, "isErrorTransactionMax()End trnNo = " + trnNo + " ret = " + trueFlag);

        return trueFlag;
    }

    /**
     * Transactionが追加/削除/更新された場合に呼び出されるメソッド
     * @param trnNo
     */
    private void onTransactionChanged(int trnNo) {
        // The body returns at once, so the calls made after each Transac change do nothing.
        return;
    }

    /**
     * Commandが追加/削除/更新された場合に呼び出されるメソッド
     * @param cmdNo
     */
    private void onCommandChanged(int cmdNo){
        // The body returns at once, so the calls made after each Command change do nothing.
        return;
    }

    /**
     * Databaseヘルパークラス
     */
    class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * コンストラクタ
         * @param context アプリケーションコンテキスト
         */
        public DatabaseHelper(Context context) {
            // Opens or creates Transaction.db under dbPath at schema version 1. dbPath must
            // already be set, as the outer constructor ensures.
            super(context, dbPath + "Transaction.db", null, 1);
            DebugLog.logVerbose(logTag, "DatabaseHelper()Str");

            DebugLog.logVerbose(logTag, "DatabaseHelper()End");

            return;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DebugLog.logVerbose(logTag, "onCreate()Str");
            String sql = null;

            // Both tables and all their rows are created in one transaction, so a failure leaves
            // neither table half filled.
            db.beginTransaction();
            try {
                // トランザクション(Transac)テーブル
                sql = "create table Transac (TrnNo integer primary key, TrnState integer default 0, "
                        + "UserId text default null, Priority integer default 0, "
                        + "TimeStamp text default null, CancelRequest integer default 0, "
                        + "TrnErrKind integer default 0, CmdCnt integer default 0, "
                        + "CmdNo0 integer default -1, CmdNo1 integer default -1);";
                // TrnNo is the primary key, and every column default matches what initTransaction2
                // writes for a free row.
                db.execSQL(sql);
                // The ten placeholders follow the column order of the create statement. One
                // compiled statement is rebound for each row.
                SQLiteStatement stmt = db.compileStatement(
                        "insert into Transac values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
                // TrnNo runs from 0 to TRN_MAX - 1, that is 0 to 60, so 0 is a valid transaction
                // number.
                for (int i = 0; i < TRN_MAX; i++) {
                    stmt.bindLong(1, i);                        // トランザクションNo
                    stmt.bindLong(2, TRN_STATE_UNUSE);      // トランザクション状態(0=未使用)
                    stmt.bindNull(3);                      // ユーザId       (null)
                    stmt.bindLong(4, 0);                        // 優先度         (0)
                    stmt.bindNull(5);                     // タイムスタンプ (null)
                    stmt.bindLong(6, 0);                        // キャンセルリクエスト(0)
                    stmt.bindLong(7, 0);                        // トランザクションエラー種別(0)
                    stmt.bindLong(8, 0);                        // Command数(0)
                    stmt.bindLong(9, -1);                      // コマンドNo0
                    stmt.bindLong(10, -1);                      // コマンドNo1
                    stmt.executeInsert();
                }

                // コマンド(Command)テーブル
                sql = "create table Command (CmdNo integer, TrnNo integer default -1, "
                        + "CmdKind integer default -1, CmdState integer default 0, "
                        + "CmdErrKind integer default 0, "
                        + "BgParamSvepath text default null, "
                        + "BgParamAppName text default null, "
                        + "Id text default null, Title text default null, "
                        + "Expansion text default null, Url text default null, "
                        + "FilePath text default null, "
                        + "MfpParamMfpBin blob default null);";
                // Unlike TrnNo, CmdNo is not declared as a key; its uniqueness comes only from the
                // numbered inserts below.
                db.execSQL(sql);
                stmt = db.compileStatement(
                        "insert into Command values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
                // CmdNo runs from 0 to 121, so -1 in CmdNo0/CmdNo1, or returned by addCommand2,
                // never names a real command.
                for (int i = 0; i < CMD_MAX; i++) {
                    stmt.bindLong(1, i);            // コマンドNo
                    stmt.bindLong(2, -1);          // トランザクションNo(-1)
                    stmt.bindLong(3, -1);          // コマンド種別(-1)
                    stmt.bindLong(4, 0);            // コマンド状態(0=未使用)
                    stmt.bindLong(5, 0);            // エラー種別(0)
                    stmt.bindNull(6);                // BG:入力データ保存先(null)
                    stmt.bindNull(7);                // BG:アプリ実体名(null)
                    stmt.bindNull(8);                      // MFP:Id(null)
                    stmt.bindNull(9);                   // MFP:Title(null)
                    stmt.bindNull(10);                    // MFP:Expansion(null)
                    stmt.bindNull(11);                     // MFP:Url(null)
                    stmt.bindNull(12);                 // MFP:FilePath(null)
                    stmt.bindNull(13);                   // MFP:param(null)
                    stmt.executeInsert();
                }

                // テーブル作成に成功
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // The error is logged, and the transaction ends without being marked successful,
                // so this call creates neither table.
                e.printStackTrace();
                DebugLog.logError(logTag, "SQLException e -> " + e);

            } finally {
                // finally ends the transaction on both paths, and it commits only after success
                // was marked.
                db.endTransaction();
            }

            DebugLog.logVerbose(logTag, "onCreate()End");
            return;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DebugLog.logVerbose(logTag, "onUpgrade()Str");
            DebugLog.logVerbose(logTag, "onUpgrade()End");
        }
    }

}
