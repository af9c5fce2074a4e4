/*
 * Manages job-queue transactions. It checks arguments and caller rights, then hands storage work
 * to a TransactionDatabase and command-file work to a BgContentControl. Both helpers are static
 * fields set by the constructor, so all instances share them, and a constructor call must come
 * before any other method or those calls find null. A run fetches the next transaction, marks the
 * transaction and its commands as started (state 2), records each command result, resets completed
 * commands, then stores the transaction result. Stopping picks cancel or delete from the stored
 * state. Results are int codes, with -100, -202 and -204 produced here for bad arguments,
 * out-of-range numbers and missing rights.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalvolor.bgmanagerif.BGTransErrList;
import jp.co.dalvolor.bgmanagerif.BGTransList;
import jp.co.dalvolor.bgmanagerif.Command;

/**
 * <p>
 * トランザクション制御クラス<br>
 * ジョブキューのトランザクション制御全般を行う<br>
 * 
 * </p>
 * 
 */
public final class TransactionController {

	private static String TAG = "TransactionCntl";
    
    /**
     * トランザクション処理クラス
     */
    private static TransactionDatabase transactionStore = null;
    
    /**
     * コマンドファイル処理クラス
     */
	private static BgContentControl commandController = null;
    
    /**
     * <p>コンストラクタ<br>
     * トランザクション処理を生成する<br>
     * コマンドファイル処理クラスを生成する
     * 
     * @param context アプリケーションコンテキスト
     */
    TransactionController(final Context context){
        // Each construction replaces the shared static helpers, so creating a second controller
        // also swaps them for every existing instance.
        DebugLog.logVerbose(TAG, "TransactionCntl(" + context + ")Str");
        /* トランザクション制御の生成 */
        transactionStore = new TransactionDatabase(context);
        /* コマンドファイル処理クラスを生成 */
		commandController = new BgContentControl(context);        
        DebugLog.logVerbose(TAG, "TransactionCntl()End");
    }
    
    /**
     * <p>ジョブキューにトランザクション登録する<br>
     * 
     * @param cmdList コマンド情報のリスト
     * @param userId ユーザID
     * @param priority 優先順位
     * @param pkgName 呼び出し元のコンテキスト
     * @return 登録結果。cmdListがnullの場合は-100
     */
    public int startTransaction(final List<Command> cmdList, final String userId, final int priority, final Context pkgName) {

        DebugLog.logVerbose(TAG, "start()Str userId = " + userId + " priority = " + priority);
        int ret = 0;
        /* 呼び出されるメソッドにて使用するため一応チェックする */
        if (cmdList == null) {
            // A null command list is rejected with -100 before the store is reached; userId,
            // priority and the context are passed on unchecked.
            DebugLog.logError(TAG, "Error BG_FAILED_PARM_ERROR");
            ret = -100;
            DebugLog.logVerbose(TAG, "start()End ret = BG_FAILED_PARM_ERROR");
            return ret;
        }
        // Any other result comes straight from addTransaction2.
        ret = transactionStore.addTransaction2(cmdList, userId, priority, pkgName);
        DebugLog.logVerbose(TAG, "start()End ret = " + ret);
        return ret;
    }
    
    /**
     * <p>
     * トランザクションを停止する<br>
     * トランザクションの状態に応じてキャンセルまたは削除を行う<br>
     * 
     * @param trnNo トランザクション番号
     * @param adminUser true:管理者,false:管理者以外
     * @param userId ユーザID
     * @return 以下の値を返す。
     * <br>-202 トランザクション番号が範囲外
     * <br>-204 実行権限がない
     * <br>それ以外 取得またはキャンセルの結果
     */
    public int stopTransaction(final int trnNo, final boolean adminUser, final String userId) {
        int ret = 0;
        DebugLog.logVerbose(TAG, "stop()Str trnNo = " + trnNo + " adminUser = " + adminUser + " userId = " + userId);
        // One-element arrays act as out parameters that getTransactionInfo2 fills with the stored
        // state and owner ID.
        int[] trnState = new int[1];
        // loopEnd is a continue flag rather than a loop guard: it turns false once an error code
        // is set, so the later steps are skipped.
        boolean loopEnd = true;
            /* トランザクションNoが範囲外の場合はエラー */
        if (trnNo < 0 || trnNo > 60) {
            // Valid numbers run from 0 to 60 inclusive, so -1 or 61 gives -202 without touching
            // the store.
            ret = -202;
            loopEnd = false;
        }
        if (loopEnd) {
            String[] trnUserId = new String[1];
             /* トランザクションの状態とユーザIDを取得 */
            ret = transactionStore.getTransactionInfo2(trnNo, trnState, trnUserId);
            // A nonzero lookup result is returned unchanged, and the rights check and cancel are
            // skipped.
            if (ret != 0) {
                /* エラー返却 */
                DebugLog.logVerbose(TAG, "stop()End ret = " + ret);
                return ret;
            }
            loopEnd = true;
            /* 引数のユーザIDとトランザクションのユーザIDが一致せず、管理者でもない場合は権限エラー */
            if (!userId.equals(trnUserId[0])) {
                // A matching userId passes regardless of adminUser, and a non-owner passes only as
                // an admin. userId must not be null, or equals throws NullPointerException.
                if (!adminUser) {
                    ret = -204;
                    loopEnd = false;
                }
            }
            // The state read above picks the cancel path, and the stored owner ID, not the
            // caller's, is handed to cancelTransaction2.
            if (loopEnd) {
                /* キャンセルトランザクション */
                ret = cancelTransaction2(trnNo, trnState[0], trnUserId[0]);
            }
            DebugLog.logVerbose(TAG, "stop()End ret = " + ret);
        }
        return ret;
    }
    
    /**
     * <p>トランザクションをリスタートする<br>
     * 
     * @param trnNo トランザクション番号
     * @param adminUser 管理者の場合true
     * @param userId ユーザID
     * @return 以下の値を返す。
     * <br>-202 トランザクション番号が範囲外
     * <br>-204 実行権限がない
     * <br>それ以外 取得または再実行の結果
     */
    public int restartTransaction(final int trnNo, final boolean adminUser, final String userId) {

        DebugLog.logVerbose(TAG, "restart()Str TrnNo = " + trnNo  + " adminUser = " + adminUser + " userId = " + userId);
        int ret = 0;
            /* トランザクションNoが範囲外の場合はエラー */
        if (trnNo < 0 || trnNo > 60) {
            ret = -202;
            // Same 0 to 60 range check as stopTransaction; this early return skips the end log.
            return ret;
        }
        String[] trnUserId = new String[1];
            /* トランザクションのユーザIDを取得 */
        ret = transactionStore.getTransactionInfo2(trnNo, new int[1], trnUserId);
        // If the lookup fails its code is returned as is. Otherwise the owner, or any caller with
        // adminUser true, triggers the restart, and anyone else gets -204.
        if (ret == 0) {
                /* 実行権限があれば処理継続 */
            if (userId.equals(trnUserId[0])) {
                    /* 本人：再実行する */
                ret = transactionStore.restartTransaction(trnNo);
            } else {
                if (adminUser) {
                        /* 本人以外 + 管理者権限コール：再実行する */
                    ret = transactionStore.restartTransaction(trnNo);
                } else {
                    ret = -204;
                }
            }
        }
        DebugLog.logVerbose(TAG, "restart()End ret = " + ret);
        return ret;
    }
    /**
     * <p>トランザクションの進捗リストを取得する<br>
     * @param trnList トランザクション進捗リスト
     * @param adminUser 権限あり:true 権限無し：false
     * @param userId ログインユーザID
     * @return 取得結果。trnListがnullの場合は-100
     * 
     */
    public int getTransactionList2(final List<BGTransList> trnList,
            final boolean adminUser, final String userId) {
        DebugLog.logVerbose(TAG, "getTransactionList()Str adminUser = " + adminUser + " userId = " + userId);
        int ret = 0;
        // Only a null list is rejected; the list is handed to getTransactionList3 to be filled,
        // with adminUser and userId passed on unchanged.
        if (trnList == null) {
            DebugLog.logError(TAG, "BG_FAILED_PARM_ERROR");
            ret = -100;
            DebugLog.logVerbose(TAG, "getTransactionList()End ret = BG_FAILED_PARM_ERROR" );
            return ret;
        }
        ret = transactionStore.getTransactionList3(trnList, adminUser, userId);
        DebugLog.logVerbose(TAG, "getTransactionList()End ret = " + ret);
        return ret;
    }
    
    /**
     * <p>トランザクションの障害リストを取得する<br>
     *
     * @param errList トランザクション障害リスト
     * @param adminUser 権限あり:true 権限無し：false
     * @param userId ログインユーザID
     * @return 取得結果。errListがnullの場合は-100
     */
    
    public int getTransactionErrorList2(final List<BGTransErrList> errList,
            final boolean adminUser, final String userId) {
        DebugLog.logVerbose(TAG, "getTransactionErrorList()Str adminUser = " + adminUser + " userId = " + userId);
        int ret = 0;
        // Same pattern as getTransactionList2: null gives -100, otherwise the store fills errList.
        if (errList == null) {
            DebugLog.logError(TAG, "BG_FAILED_PARM_ERROR");
            ret = -100;
            DebugLog.logVerbose(TAG, "getTransactionErrorList()End ret = BG_FAILED_PARM_ERROR" );
            return ret;
        }

        ret = transactionStore.getTransactionErrorList3(errList, adminUser, userId);
        DebugLog.logVerbose(TAG, "getTransactionErrorList()End ret = " + ret);
        return ret;
    }

    /**
     * 起動前の各種コマンド処理を行う<br>
     * 
     * @param cmdList コマンドリスト
     * @param orgCmdNoList コマンド番号リスト
     * @param userId ログインユーザID
     */
    public void preExecuteCommand(final List<Command> cmdList,
            final List<Integer> orgCmdNoList,
            final String userId) {
        DebugLog.logVerbose(TAG, "preExcuteCommand()Str");
        // Pure delegation to the command-file helper; no transaction store call is made here.
        commandController.preExecuteContent(cmdList, orgCmdNoList, userId);
        DebugLog.logVerbose(TAG, "preExcuteCommand()End");
    }

    /**
     * コマンド実行開始処理
     * <p>
     * コマンドの状態を実行状態にする<br>
     * @param cmd コマンド情報
     * @param index コマンド番号
     * @param trnNo 実行結果
     */
    public void setCommandStart2(final Command cmd, final int index,
            final int trnNo) {
        DebugLog.logVerbose(TAG, "setCommandStart()Str CmdNo = " + index + " result = " + trnNo);
        // 2 is the started state. The value passed as trnNo fills the same result slot that
        // setCommandResult2 later fills with its result code.
        transactionStore.setCommandResult(index,
                2,
                trnNo);
        DebugLog.logVerbose(TAG, "setCommandStart()End");
    }
/**
     * コマンド実行結果処理
     * <p>
     * 正常終了の場合はコマンドファイル処理の結果により状態を決め<br>
     * 実行結果を格納する<br>
     * @param cmd コマンド情報
     * @param getCmdNo 実行対象コマンド番号
     * @param nowUserId 実行対象コマンドユーザーID
     * @param execCmdUserId 実行ユーザーID
     * @param result コマンド実行結果
     *          { 0 正常, 0以外 異常}
     * @return 設定したコマンド状態
    */
    public int setCommandResult2(final Command cmd, final int getCmdNo, 
            final String nowUserId, final String execCmdUserId,
            final int result) {
        DebugLog.logVerbose(TAG, "setCommandResult()Str"
                 + " CmdNo = " + getCmdNo
                 + " nowUserId = " + nowUserId
                 + " execUserId = " + execCmdUserId
                 + " result = " + result);

        int ret;
        // transCnd starts as the caller's result and is stored as is unless setContent2 reports 2.
        // orgTransCnd starts at 4, the state kept when nothing overrides it.
        int transCnd = result;
        int orgTransCnd = 4;
        // Trace: result 0 with setContent2 returning 1 stores state 3 and result 0; returning 2
        // stores state 10 and result -1; any other return stores state 4 and result 0. A nonzero
        // result, e.g. 5, skips setContent2 and stores state 10 with result 5.
        if (result == 0) {
            ret = commandController.setContent2(cmd,
                      nowUserId,
                      execCmdUserId);
            if (ret == 1) {
                /* 状態3にする */
                orgTransCnd = 3;
            } else if (ret == 2) {
                /* エラー状態にする */
                transCnd = -1;
                orgTransCnd = 10;
            }
        } else {
            orgTransCnd = 10;
        }

        // The command row is always updated, and the returned value is exactly the state written
        // here.
        transactionStore.setCommandResult(getCmdNo, orgTransCnd, transCnd);
        DebugLog.logVerbose(TAG, "setCommandResult()End");
        return orgTransCnd;

    }

    /**
     * コマンド完了時の内容比較処理
     * <p>
     * 状態4のコマンドについて内容比較を行い、状態を0に戻す<br>
     * @param cmdList コマンドリスト
     * @param cmdNos コマンド番号リスト
     * @param cmdStates コマンド状態リスト
     * 
     */
    public void setCommandComplete2(final List<Command> cmdList,
            final List<Integer> cmdNos, final List<Integer> cmdStates) {
        Command nowCmd;
        Command execCmd;
        DebugLog.logVerbose(TAG, "setCommandComplete()Str");

        // commandCount is read once and only decides whether the two-command pairing applies.
        int commandCount = cmdNos.size();
        int cmdNo;
        int cmdState;

        // cmdNos, cmdStates and cmdList are read at the same index, so cmdStates and cmdList need
        // at least as many entries as cmdNos, or get throws IndexOutOfBoundsException.
        for(int idx = 0;
                idx < cmdNos.size(); idx++) {
            cmdNo = cmdNos.get(idx);
            cmdState = cmdStates.get(idx);
            DebugLog.logVerbose(TAG, "cmdNo = " + cmdNo + " cmdState = " + cmdState);

            /* コマンドが完了状態の場合、内容比較 */
            if (cmdState == 4) {
                 /* コマンドが2つの場合は比較のために、もう一方のコマンドを用意 */
                if (commandCount == 2) {
                    // With exactly two commands, each is compared against the other, e.g. idx 0
                    // pairs with cmdList entry 1; with any other count the partner is null.
                    if(idx == 0) {
                        execCmd = cmdList.get(1);
                    } else if (idx == 1) {
                        execCmd = cmdList.get(0);
                    } else {
                        execCmd = null;
                    }
                } else {
                    execCmd = null;
                }
                nowCmd = cmdList.get(idx);
                // After comparing, the command's state and result are both written back to 0.
                // Commands in any state other than 4 are left untouched.
                commandController.compareContent(nowCmd, execCmd);

                /* 状態を0へ戻す */
                transactionStore.setCommandResult(cmdNo, 0, 0);
            }
        }
        DebugLog.logVerbose(TAG, "setCommandComplete()End");
    }

    /**
     * <p>トランザクション実行開始処理
     * <p>
     * トランザクションの状態を実行状態にする<br>
     * @param trnNo 対象トランザクション番号
     * @param result 実行結果
     */
    public void setTransactionStart2(final int trnNo, final int result) {
        DebugLog.logVerbose(TAG, "setTransactionStart()Str trnNo = " + trnNo + " result = " + result);

        // 2 is the started state, the same value setCommandStart2 writes for commands; result is
        // stored alongside it.
        transactionStore.setTransactionResult3(trnNo,
                2,
                result);

        DebugLog.logVerbose(TAG, "setTransactionStart()End");
    }
    /**
     * <p>トランザクション実行結果処理
     * <p>
     * コマンドの状態からトランザクションの状態を決めて、実行結果を格納する<br>
     * 
     * @param trnNo 対象トランザクション番号
     * @param nowUserId ログインユーザID
     * @param execCmdUserId 実行ユーザID
     * @param result 実行結果
     *       0 正常, 0以外 異常
     * @param cmdStates コマンド状態リスト
     */
    public void setTransactionResult2(final int trnNo,
            final String nowUserId, final String execCmdUserId, final int result,
            final List<Integer> cmdStates) {
        DebugLog.logVerbose(TAG, "setTransactionResult()Str trnNo = " + trnNo 
                + " nowUserId = " + nowUserId  + " execUserId = " + execCmdUserId + " result = " + result );
        // completeState first serves as a found flag and is then replaced by the state to store.
        int completeState = 0;

        if (result == 0) {
            // Any one command in state 3 makes the transaction state 3; otherwise it is 0. E.g.
            // states [4, 3, 0] give 3, while [4, 0] or an empty list give 0.
            for (int cmdState : cmdStates) {
                if (cmdState == 3) {
                    completeState = 1;
                    break;
                }
            }
            /* 状態3のコマンドがある場合はトランザクションも状態3にする */
            if (completeState == 1) {
                completeState = 3;
            } else {
                completeState = 0;
            }
            transactionStore.setTransactionResult3(trnNo, completeState, result);
        } else {
            /* エラートランザクション数を確認する */
            checkErrTransaction2();
            // On failure the error-count check, which may delete another transaction, runs before
            // this one is written with state 10 and the failing result; cmdStates is not read on
            // this path.
            transactionStore.setTransactionResult3(trnNo,
                    10, result);
        }

        DebugLog.logVerbose(TAG, "setTransactionResult()End");

    }
    /**
     * <p>
     * エラートランザクション数の確認処理<br>
     * </p>
     */
    private void checkErrTransaction2() {
        DebugLog.logVerbose(TAG, "checkErrTransaction()Str");

        // Out parameters for the transaction that isErrorTransactionMax2 picks when the limit,
        // passed as 5, is reached.
        int[] errTrnNo = new int[1];
        String[] errUserId = new String[1];
        if (transactionStore.isErrorTransactionMax2
                (5,  errTrnNo,  errUserId)) {
                /* エラートランザクションがMAXの場合は取得したトランザクションを削除 */
            DebugLog.logVerbose(TAG, "ErrorTransaction is Max. errTrnNo = " + errTrnNo[0]);
            // The picked transaction is removed together with its command files, under its own
            // stored user ID.
            deleteTransaction2(errTrnNo[0], errUserId[0]);
        }
        DebugLog.logVerbose(TAG, "checkErrTransaction()End");
    }
    /**
     * <p>トランザクション削除処理
     * <p>
     * 指定のトランザクション中のコマンドリストからコマンドファイルを削除し<br>
     * その後トランザクションを削除する<br>
     * @param trnNo 対象トランザクション番号
     * @param userId ログインユーザid
     * @return 削除結果
     */
    public int deleteTransaction2(final int trnNo,
            final String userId) {
        DebugLog.logVerbose(TAG, "deleteTransaction()Str trnNo = " + trnNo + " userId = " + userId);
        int ret;

        // Filled by getAllCommands. Command files are deleted first, and the transaction is
        // cleared whether or not any commands were found.
        ArrayList<Command> nowCmdList = new ArrayList<Command>();
        /* コマンドが存在する場合のみコマンド削除 */
        if (transactionStore.getAllCommands(trnNo, nowCmdList)) {
            commandController.deleteContentList(nowCmdList, userId);
        }

        // The return value comes from clearTransaction alone; the command-file deletion reports
        // nothing back.
        ret = transactionStore.clearTransaction(trnNo);
        DebugLog.logVerbose(TAG, "deleteTransaction()End ret = " + ret);
        return ret;
    }
    /**
     * <p>トランザクション実行後削除処理
     * <p>
     * 引数で取得したコマンドリストからコマンドファイルを削除し<br>
     * その後トランザクションを削除する<br>
     * @param trnNo 対象トランザクション番号
     * @param userId ログインユーザid
     * @param nowCmdList コマンドリスト
     * @return 削除結果
     */
    public int deleteExecTransaction2(final int trnNo,
            final String userId,
            final List<Command> nowCmdList) {
        DebugLog.logVerbose(TAG, "deleteExecTransaction()Str trnNo = " + trnNo + " userId = " + userId);
        // Unlike deleteTransaction2, the command list comes from the caller rather than the store
        // and is passed on without checks.
        commandController.deleteContentList(nowCmdList, userId);
        int ret = transactionStore.clearTransaction(trnNo);
        DebugLog.logVerbose(TAG, "deleteExecTransaction()End ret = " + ret);
        return ret;
    }
    /**
     * <p>トランザクションのキャンセル処理
     * <p>
     * トランザクション処理状態により処理を選択
     * @param trnNo トランザクション番号
     * @param trnState 処理状態
     * @param userId ユーザID
     * @return 0:正常終了、0以外:異常終了
     */
    private int cancelTransaction2(final int trnNo,
            final int trnState, final String userId) {

        DebugLog.logVerbose(TAG, "cancelTransaction()Str trnNo = " + trnNo
                + " trnState = " + trnState + " userId =" + userId);
        int ret = 0;

        // State 0 cannot be cancelled and gives -201. States 1 and 10 are deleted outright, files
        // included. State 2 is handed to the store's cancelTransaction and returns 0 whatever that
        // call does. Any other state gives -1.
        switch(trnState) {
        case 0:
            /* キャンセルできない状態 */
            ret = -201;
            break;
        case 1:
        case 10:
            /* トランザクション削除 */
            ret = deleteTransaction2(trnNo, userId);
            break;
        case 2:
            /* 実行中時はキャンセル処理 */
            transactionStore.cancelTransaction(trnNo);
            break;
        default:
            ret = -1;
            break;
        }
        DebugLog.logVerbose(TAG, "cancelTransaction()End ret = " + ret);
        return ret;
    }
    /**
     * <p>次に実行するトランザクションを取得する
     *
     * @param userId ログインユーザID
     * @param trnNo 対象トランザクション番号
     * @param trnPrior 対象トランザクション優先順位
     * @param trnUserId 対象トランザクションユーザID
     * @param procCntDetail 取得結果格納リスト
     * @param finishingDetail 取得結果格納リスト
     * @param decompState 取得結果格納リスト
     * @param cmdList コマンドリスト
     * @param cmdSendState 取得結果格納配列
     * @return 取得結果
     */
    public int getNextTransaction2(final String userId,
            final int[]trnNo, final int[]trnPrior, final String[] trnUserId,
            final List<Integer> procCntDetail, final List<Integer> finishingDetail,
            final List<Integer> decompState, final List<Command> cmdList,
            final int[] cmdSendState) {

        DebugLog.logVerbose(TAG, "getNextTransaction()Str userId = " + userId);

        // The arrays and lists are handed to getNextTransaction3 unchanged to carry back the
        // chosen transaction; this method adds only logging.
        int ret = transactionStore.getNextTransaction3(userId, trnNo, trnPrior,
                trnUserId, procCntDetail, finishingDetail, decompState, cmdList,
                cmdSendState);
        DebugLog.logVerbose(TAG, "getNextTransaction()End ret = " + ret);
        return ret;
    }
    /**
     * <p>実行するトランザクションを取得する<br>
     *
     * @param trnNo 対象トランザクション番号
     * @param trnUserId 対象トランザクションユーザID
     * @param trnPrior 対象トランザクション優先順位
     * @param procCntDetail 取得結果格納リスト
     * @param finishingDetail 取得結果格納リスト
     * @param decompState 取得結果格納リスト
     * @param cmdList コマンドリスト
     * @param cmdSendState 取得結果格納配列
     * @return 取得件数
     */
    public int getExecuteTransaction(final int[] trnNo, final String[] trnUserId,
            final int[] trnPrior, final List<Integer> procCntDetail,
            final List<Integer> finishingDetail, final List<Integer> decompState,
            final List<Command> cmdList,
            final int[] cmdSendState) {
        DebugLog.logVerbose(TAG, "getExcuteTransaction()Str");
        int ret = transactionStore.getExecuteTransaction(trnNo, trnUserId, trnPrior,
                 procCntDetail, finishingDetail, decompState, cmdList, cmdSendState);
        // cmdSendState needs at least one element, since its first entry is read for this log
        // after the call.
        DebugLog.logVerbose(TAG, "getExcuteTransaction()End cnt = " +  ret + " outIndex = " + cmdSendState[0]);

        return ret;
    }
    /**
     * <p>
     * 実行中のトランザクションがあるかチェック
     * @return 実行中トランザクションの有無
     */
    public boolean hasRunningTransaction() {
        DebugLog.logVerbose(TAG, "getRunTransaction()Str");
        boolean ret = transactionStore.hasRunningTransaction();
        DebugLog.logVerbose(TAG, "getRunTransaction()End ret = " + ret);
        return ret;
    }
}
