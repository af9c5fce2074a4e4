/*
 * Sequences background commands. It asks TransactionController for the next transaction, starts
 * that transaction's first command through BGLibraryManager and, when a result comes back, records
 * it, closes the transaction if that was its last step, broadcasts the outcome and starts the next
 * one. User names and auth tokens come from commandClient through the "getuser" and "getauth" text
 * commands, which wait for a reply, and outcomes go out as "broadcast" text commands. Every call
 * into transactionController from this class happens inside synchronized(lock); Java monitors are
 * reentrant, so a method holding the lock can call executeTransaction. The fields are static, so
 * constructing a second instance replaces the lock, controllers and library manager for all
 * instances.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalvolor.bgmanagerif.Command;

public class BGExecController {

    private static TransactionController transactionController = null;
    /**
     * Created anew by each constructor call; all transaction reads and writes in this class
     * synchronize on it.
     */
    private static Object lock = null;
    private static BgCommunicationControl commandClient = null;
    private static BGLibraryManager libraryManager = null;

    // コンストラクタ
    public BGExecController(Context context, TransactionController transactionController, BgCommunicationControl commandClient) {
        DebugLog.logVerbose("BGExecControl", "BGExecControl()Str");
        this.transactionController = transactionController;
        this.commandClient = commandClient;
        lock = new Object();
        // BGLibraryManager registers its result receiver in its own constructor and calls back
        // into onCommandResult, so destroy() is needed to unregister it.
        libraryManager = new BGLibraryManager(context, this);
        DebugLog.logVerbose("BGExecControl", "BGExecControl()End");
    }

    // Destroy
    void destroy() {
        DebugLog.logDebug("BGExecControl", "Destroy()Str");
        // After this, library results no longer reach onCommandResult; Android throws
        // IllegalArgumentException if the receiver is unregistered a second time.
        libraryManager.unregister();
        DebugLog.logDebug("BGExecControl", "Destroy()End");
    }


    /**
     * The flag and result are sent as extras with every later library start, and the flag also
     * gates dummyCallback.
     */
    public void setDummyLib2(boolean flg, int libRes) {
        DebugLog.logVerbose("BGExecControl", "setDummyLib()Str flg = " + flg + " libRes = " + libRes);
        libraryManager.setDummyLib3(flg, libRes);
        DebugLog.logVerbose("BGExecControl", "setDummyLib()End");
    }


    /**
     * Reached from the "callback" text command; when the dummy flag is set, the value comes back
     * as a library result through onCommandResult.
     */
    public void onDebugCommandResult(int result) {
        DebugLog.logVerbose("BGExecControl", "dbgCommandResultCB()Str result = " + result);
        libraryManager.dummyCallback(result);
        DebugLog.logVerbose("BGExecControl", "dbgCommandResultCB()End");
    }


    /**
     * After a service restart, passes result -1, library result -6 and isRebootCancel true, so
     * that onExecuteCallback records pending flag -2 once it reaches its result branch. If the
     * user lookup fails, nothing is done, unlike in onCommandResult.
     */
    public void onServiceReboot() {
        DebugLog.logVerbose("BGExecControl", "serviceRebootCB()Str");

        String[] outUserName = new String[1];
        int localRet = getCurrentUsername2(outUserName);
        if (localRet == 0) {
            onExecuteCallback(-1, -6, outUserName[0], true);
        }

        DebugLog.logVerbose("BGExecControl", "serviceRebootCB()End");
    }

    /**
     * Each library result arrives here as libres with a command result of 0. If the user lookup
     * fails, result -1 and libres -6 are passed with a null user, so the executing transaction is
     * still closed out as failed.
     */
    public void onCommandResult(int result) {

        DebugLog.logVerbose("BGExecControl", "commandResultCB()Str result = " + result);

        String[] outUserName = new String[1];
        int localRet = getCurrentUsername2(outUserName);

        if (localRet == 0) {
            onExecuteCallback(0, result, outUserName[0], false);
        } else {
            onExecuteCallback(-1, -6, null, false);
            DebugLog.logError("BGExecControl", "getCurrentUsername() Error ret = " + localRet);
        }
        DebugLog.logVerbose("BGExecControl", "commandResultCB()End");
    }

    /**
     * result is the step's success code, where 0 means success; libres becomes the status of the
     * finished slot; isRebootCancel selects pending flag -2.
     */
    public void onExecuteCallback(int result, int libres, String nowUserId, boolean isRebootCancel) {
        DebugLog.logVerbose("BGExecControl", "excuteCB()Str result = " + result + " functionResult = " + libres + " nowUserId = " + nowUserId);

        // The single-element arrays and the lists are out-parameters that getExecuteTransaction
        // fills.
        int mTransactionNo[] = new int[1];
        String mUserId[] = new String[1];
        int mCacelFlg[] = new int[1];
        int cmdIdx[] = new int[1];
        List<Integer> mRales = new ArrayList<>();
        List<Integer> mStatus = new ArrayList<>();
        List<Integer> mCmdNos = new ArrayList<>();
        List<Command> mCmds = new ArrayList<>();

        int cmdCnt;

        DebugLog.logVerbose("BGExecControl", "synchronized start");
        synchronized (lock) {
            DebugLog.logVerbose("BGExecControl", "synchronized in");
            // Returns the number of commands in the executing transaction. mCmds.get(0) is the
            // command whose result is recorded, and cmdIdx[0] selects the status slot and the
            // broadcast form.
            cmdCnt = transactionController.getExecuteTransaction(
                    mTransactionNo, mUserId, mCacelFlg,
                    mCmdNos, mRales, mStatus,
                    mCmds, cmdIdx);
            // Returning here also skips the executeTransaction call at the end, so no new work is
            // started when nothing is executing.
            if (cmdCnt == 0) {
                DebugLog.logVerbose("BGExecControl", "excuteCB() CmdCnt = 0");
                DebugLog.logVerbose("BGExecControl", "excuteCB()End");
                return;
            } else if (mTransactionNo[0] == -1) {
                // A transaction number of -1 means the fetch failed; as in the empty case, nothing
                // further is started.
                DebugLog.logError("BGExecControl", "excuteCB() Error mTrnNo = -1");
                // コマンド取得エラー
                DebugLog.logVerbose("BGExecControl", "excuteCB()End");
                return;
            } else if (mCacelFlg[0] == 1) {
                // A cancelled transaction is deleted and the next one is started at once, still
                // holding the lock, and no finish broadcast is sent for it.
                DebugLog.logVerbose("BGExecControl", "isCancel mTrnNo = " + mTransactionNo[0]);
                transactionController.deleteExecTransaction2(mTransactionNo[0], mUserId[0], mCmds);
                executeTransaction(nowUserId);
                DebugLog.logVerbose("BGExecControl", "excuteCB()End");
                return;
            } else {
                // The returned code replaces mRales[0]. Code 10 counts as a failure by forcing
                // result to -1, which then selects the finish branch and pending flag -1.
                int commandResult = transactionController.setCommandResult2(
                        mCmds.get(0), mCmdNos.get(0), nowUserId, mUserId[0], result);

                mRales.set(0, commandResult);

                if (commandResult == 10) {
                    result = -1;
                }

                // The library result becomes the status that setBroadcastFinish reports for this
                // slot.
                mStatus.set(cmdIdx[0], libres);

                // The transaction ends when it has one command, when it has two and the second's
                // code is 4 or 3, or when this step failed. For example, with cmdCnt 2 and
                // mRales[1] == 0, nothing is recorded here and only executeTransaction runs
                // afterwards.
                if (cmdCnt == 1 || (cmdCnt == 2 && (mRales.get(1) == 4 || mRales.get(1) == 3)) || result != 0) {
                    // Commands are marked complete only on success; a failed transaction goes
                    // straight to setTransactionResult2.
                    if (result == 0) {
                        transactionController.setCommandComplete2(mCmds, mCmdNos, mRales);
                    }

                    // The pending flag is 0 on success, -1 on failure and -2 after a reboot, and
                    // -2 wins even when result is nonzero. For example, onServiceReboot's result
                    // -1 with isRebootCancel true gives -2.
                    int pendingFlag = 0;

                    if (isRebootCancel) {
                        pendingFlag = -2;
                    } else if (result != 0) {
                        pendingFlag = -1;
                    }

                    transactionController.setTransactionResult2(mTransactionNo[0], nowUserId, mUserId[0], pendingFlag, mRales);
                    setBroadcastFinish(
                            cmdIdx[0], mTransactionNo[0], mUserId[0], pendingFlag, mCmds, mStatus);
                }
            }
            DebugLog.logVerbose("BGExecControl", "synchronized out");
        }
        DebugLog.logVerbose("BGExecControl", "synchronized end");

        // コールバック処理後即時実行列へ移行
        executeTransaction(nowUserId);

        DebugLog.logVerbose("BGExecControl", "excuteCB()End");
        return;
    }


    /**
     * Entry for the "excute" text command. Only when no transaction is running does it look up the
     * login user and start work, so repeated triggers while a command runs do nothing. The early
     * return inside the synchronized block still releases the lock.
     */
    public void execute() {
        DebugLog.logVerbose("BGExecControl", "excute()Str");

        DebugLog.logVerbose("BGExecControl", "synchronized start");
        synchronized (lock) {
            DebugLog.logVerbose("BGExecControl", "synchronized in");

            if (transactionController.hasRunningTransaction() == false) {
                String[] outUserName = new String[1];
                int ret = getCurrentUsername2(outUserName);
                if (ret != 0) {
                    DebugLog.logError("BGExecControl", "getCurrentUsername() Error ret = " + ret);
                    return;
                }

                executeTransaction(outUserName[0]);
            }

            DebugLog.logVerbose("BGExecControl", "synchronized out");
        }
        DebugLog.logVerbose("BGExecControl", "synchronized end");

        DebugLog.logVerbose("BGExecControl", "excute()End");
        return;
    }

    /**
     * The steps run in a fixed order: fetch the next transaction, call preExecuteCommand, request
     * the start of its first command, then record the start with setCommandStart2. When
     * getNextTransaction2 returns 0, nothing is started.
     */
    private void executeTransaction(String nowUserId) {
        DebugLog.logVerbose("BGExecControl", "excuteTransaction()Str userId = " + nowUserId);

        int mTrnNo[] = new int[1];
        int mCancelFlg[] = new int[1];
        int mCmdCnt[] = new int[1];
        int mCmdIdx[] = new int[1];
        String mUserId[] = new String[1];
        List<Integer> cmdIdx = new ArrayList<>();
        ArrayList<Integer> mRales = new ArrayList<>();
        ArrayList<Integer> mStatus = new ArrayList<>();
        List<Command> mCmdList = new ArrayList<>();

        DebugLog.logVerbose("BGExecControl", "synchronized start");
        synchronized (lock) {
            DebugLog.logVerbose("BGExecControl", "synchronized in");

            int cmdCount = transactionController.getNextTransaction2(nowUserId, mTrnNo, mCancelFlg, mUserId, cmdIdx,
                    mRales, mStatus, mCmdList, mCmdCnt);

            if (cmdCount != 0) {

                transactionController.preExecuteCommand(mCmdList, mRales, mUserId[0]);

                executeCommand(mCmdList.get(0), cmdIdx.get(0), mUserId[0], mCmdIdx);

                transactionController.setCommandStart2(mCmdList.get(0), cmdIdx.get(0), mCmdIdx[0]);

                if (mCancelFlg[0] == 1) {

                    transactionController.setTransactionStart2(mTrnNo[0], 0);
                    setBroadcast(1, 0);
                }
            } else {
                DebugLog.logVerbose("BGExecControl", " Nothing Excute Transaction");
            }

            DebugLog.logVerbose("BGExecControl", "synchronized out");
        }
        DebugLog.logVerbose("BGExecControl", "synchronized end");

        DebugLog.logVerbose("BGExecControl", "excuteTransaction()End");
    }

    /**
     * Kinds 105 and 106 first fetch a token with "getauth", using "doc_upload" for 105 and the
     * command's expansion parameter for 106, and start the library only if that lookup returns 0.
     * Every other kind starts directly.
     */
    private void executeCommand(Command cmd, int cmdID, String userID, int[] cmdIdx) {
        DebugLog.logVerbose("BGExecControl", "excuteCommand()Str");

        switch (cmd.cmd_kind) {
            case 105:
            case 106:

                String[] outToken = new String[1];

                String mExpansion = cmd.mfp_param.expansion;
                int ret = getAuthInfo2(outToken, (cmd.cmd_kind == 105) ? "doc_upload" : mExpansion, userID);

                if (ret == 0) {
                    libraryManager.startLibraryService(cmd, outToken[0], outToken[0]);
                }
                break;

            default:
                libraryManager.startLibraryService(cmd);

                break;
        }
        DebugLog.logVerbose("BGExecControl", "excuteCommand()End");
        return;
    }

    /**
     * Builds "broadcast <result> <cmdID>"; for example, setBroadcast(1, 0) sends "broadcast 1 0".
     * Returns the status from sendCommand.
     */
    private int setBroadcast(int result, int cmdID) {
        DebugLog.logVerbose("BGExecControl", "setBroadCast()Str");
        String cmd = new String("broadcast");
        cmd += " " + result + " " + cmdID;

        DebugLog.logVerbose("BGExecControl", "cmd = " + cmd);

        int ret = this.commandClient.sendCommand(cmd);

        DebugLog.logVerbose("BGExecControl", "setBroadCast()End");

        return ret;
    }

    /**
     * check is the slot index from getExecuteTransaction. An index of 0 reports only the first
     * command, 1 reports both, and any other value sends nothing and returns 0. The values read
     * from mKinds are the statuses set in onExecuteCallback.
     */
    private int setBroadcastFinish(int check, int trnNo, String userId, int pendingFlag, List<Command> mCmds, List<Integer> mKinds) {
        int ret = 0;

        DebugLog.logVerbose("BGExecControl", "setBroadCastFinish()Str index = " + check + " trnNo = " + trnNo);
        if (check == 0) {
            // 1件だけの処理
            ret = setBroadcastCommand(2, trnNo, userId, pendingFlag,
                    mCmds.get(0).cmd_kind, mKinds.get(0), 0, 0);

        } else if (check == 1) {
            // 2件処理
            ret = setBroadcastCommand(2, trnNo, userId, pendingFlag,
                    mCmds.get(0).cmd_kind, mKinds.get(0), mCmds.get(1).cmd_kind, mKinds.get(1));

        }

        DebugLog.logVerbose("BGExecControl", "setBroadCastFinish()End");

        return ret;
    }

    /**
     * Sends space-separated fields: result, transaction number, user, pending flag, then the first
     * kind and status, and the second pair only when cmd2 is nonzero. For example, (2, 7, "u1", 0,
     * 100, 0, 0, 0) gives "broadcast 2 7 u1 0 100 0".
     */
    private int setBroadcastCommand(int result, int trnNo, String userID, int transResult, int cmd1,
                                    int rt1, int cmd2, int rt2) {

        DebugLog.logVerbose("BGExecControl", "setBroadCast()Str");
        String cmd = new String("broadcast");
        cmd += " " + result;
        cmd += " " + trnNo;
        cmd += " " + userID;
        cmd += " " + transResult;
        cmd += " " + cmd1;
        cmd += " " + rt1;

        if (cmd2 != 0) {
            cmd += " " + cmd2;
            cmd += " " + rt2;
        }


        int ret = this.commandClient.sendCommand(cmd);

        DebugLog.logVerbose("BGExecControl", "setBroadCast()End");

        return ret;

    }

    /**
     * Callers read the name from outUserName[0] and treat a return of 0 as success.
     */
    private int getCurrentUsername2(String[] outUserName){

        DebugLog.logVerbose("BGExecControl", "getCurrentUsername()Str");

        String cmd = new String("getuser");
        int ret = this.commandClient.sendCommandWithReply(cmd, outUserName);

        DebugLog.logVerbose("BGExecControl", "outUserName = " + outUserName[0]);

        DebugLog.logVerbose("BGExecControl", "getCurrentUsername()End ret = " + ret);
        return ret;

    }

    /**
     * Sends, for example, "getauth doc_upload u1"; the caller reads the token from outToken[0] and
     * treats a return of 0 as success.
     */
    private int getAuthInfo2(String[] outToken, String mCmdType, String mUserId) {

        DebugLog.logVerbose("BGExecControl", "getAuthInfo()Str expansion = " + mCmdType + " userId = " + mUserId);

        String cmd = new String(new String("getauth"));
        cmd += " " + mCmdType;
        cmd += " " + mUserId;

        int ret = this.commandClient.sendCommandWithReply(cmd, outToken);

        if (outToken == null) {
            ret = -1;
        }

        // トークンの値そのものはログに出さない
        DebugLog.logVerbose("BGExecControl", "outToken received = " + (outToken[0] != null));

        DebugLog.logVerbose("BGExecControl", "getAuthInfo()End ret = " + ret);

        return ret;
    }

    public void getList2(String... args) {
        DebugLog.logVerbose("BGExecControl", "getList()Str");
        libraryManager.getGdataList2(args);
        DebugLog.logVerbose("BGExecControl", "getList()End");
    }

    /**
     * Both this method and isScanExecute do nothing when the library manager is absent. The
     * library manager in turn skips the call when no service is connected.
     */
    public void cancelFunction3(int cmd_kind) {
        DebugLog.logVerbose("BGExecControl", "cancelFunction()Str");

        if (libraryManager != null) {
            libraryManager.cancelFunction4(cmd_kind);
        }
        DebugLog.logVerbose("BGExecControl", "cancelFunction()End");
    }

    public boolean isScanExecute() {
        DebugLog.logVerbose("BGExecControl", "isScanExcute()Str");
        boolean ret = false;

        if (libraryManager != null) {
            ret = libraryManager.isScanExcute();
        }
        DebugLog.logVerbose("BGExecControl", "isScanExcute()End");

        return ret;
    }

}
