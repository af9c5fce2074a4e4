/*
 * AIDL entry point for the background manager. Transaction requests go to the outer
 * BGManagerService, which resolves the calling login user and whether that user is an admin before
 * the static transaction controller acts. Every method logs its start and end, and non-zero error
 * codes go back to the client unchanged. The setters at the end write straight into static fields
 * of BGManagerService, so they change state seen by every binder and by later transactions.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import java.util.List;

import jp.co.dalvolor.bgmanagerif.BGTransErrList;
import jp.co.dalvolor.bgmanagerif.BGTransList;
import jp.co.dalvolor.bgmanagerif.Command;
import jp.co.dalvolor.bgmanagerif.IBGManager;

/**
 * The IBGManager binder BGManagerService hands out from onBind: each call runs on the service's
 * transaction controller.
 */
class BGManagerBinder extends IBGManager.Stub {

    private static final String TAG = "BGManagerService";

    /**
     * @param service
     *        Outer class service
     */
    BGManagerBinder(BGManagerService service) {
        super();

        this.service = service;
    }

    @Override
    public int startTransaction(List<Command> commandList) {
        DebugLog.logVerbose(TAG, "startTransaction()Str");

        // The plain call uses priority 0; startTransactionEx passes the client's priority through
        // unchanged.
        int ret = service.execTransaction(commandList, 0);

        DebugLog.logVerbose(TAG, "startTransaction()End ret = " + ret);
        return ret;
    }

    @Override
    public int startTransactionEx(List<Command> commandList, int priority) {
        DebugLog.logVerbose(TAG, "startTransactionEx()Str priority = " + priority);

        int ret = service.execTransaction(commandList, priority);

        DebugLog.logVerbose(TAG, "startTransactionEx()End ret = " + ret);
        return ret;
    }

    @Override
    public int restartTransaction(int transaction) {
        DebugLog.logVerbose(TAG, "restartTransaction()Str trn = " + transaction);

        // One-element arrays act as out parameters: the service writes the user ID into index 0
        // and returns a status.
        String[] outUserId = new String[1];
        // ログインユーザIDの取得
        int ret = service.getLoginUser(outUserId);
        // Stops at the first failing lookup, so the controller never sees an unresolved user.
        if (ret != 0) {
            // Error
            DebugLog.logVerbose(TAG, "restartTransaction()End1 ret = " + ret);
            return ret;
        }

        boolean[] authFlg = new boolean[1];
        // 管理者権限フラグの取得
        ret = service.getAdminUserFlag(authFlg);
        if (ret != 0) {
            // Error
            DebugLog.logVerbose(TAG, "restartTransaction()End2 ret = " + ret);
            return ret;
        }

        // The controller gets the caller's identity and admin flag as well as the transaction
        // number.
        boolean adminFlg = authFlg[0];

        // トランザクションの再実行
        ret = BGManagerService.mTransactionCntl.restartTransaction(transaction, adminFlg, outUserId[0]);

        if (ret == 0) {
            // 実行時に成功したら、BGExecControlを起動する。
            service.excuteCommand();
        }

        DebugLog.logVerbose(TAG, "restartTransaction()End ret = " + ret);
        return ret;
    }

    @Override
    public int cancelTransaction(int transaction) {
        DebugLog.logVerbose(TAG, "cancelTransaction()Str");

        String[] user_id = new String[1];
        // ログインユーザIDの取得
        int ret = service.getLoginUser(user_id);
        if (ret != 0) {
            // Error
            DebugLog.logVerbose(TAG, "cancelTransaction()End1 ret = " + ret);
            return ret;
        }

        boolean[] authFlg = new boolean[1];
        // 管理者権限フラグの取得
        ret = service.getAdminUserFlag(authFlg);
        if (ret != 0) {
            // Error
            DebugLog.logVerbose(TAG, "cancelTransaction()End2 ret = " + ret);
            return ret;
        }

        // The if/else only copies authFlg[0], giving the same value as the direct assignment used
        // in the other methods.
        boolean adminFlg = false;

        if (authFlg[0]) {
            adminFlg = true;
        } else {
            adminFlg = false;
        }

        // トランザクションの停止
        ret = BGManagerService.mTransactionCntl.stopTransaction(transaction, adminFlg, user_id[0]);

        // Unlike the restart path, a successful stop does not start execution; the controller's
        // code is returned as is.
        DebugLog.logVerbose(TAG, "cancelTransaction()End");
        return ret;
    }

    @Override
    public int getTransactionList(List<BGTransList> list) {
        DebugLog.logVerbose(TAG, "getTransactionList()Str");

        String[] user_id = new String[1];
        // ログインユーザIDの取得
        int ret = service.getLoginUser(user_id);
        if (ret != 0) {
            // Error
            DebugLog.logVerbose(TAG, "getTransactionList()End1 ret = " + ret);
            return ret;
        }
        String strUserID = user_id[0];

        boolean[] authFlg = new boolean[1];
        // 管理者権限フラグの取得
        ret = service.getAdminUserFlag(authFlg);
        if (ret != 0) {
            // Error
            DebugLog.logVerbose(TAG, "getTransactionList()End2 ret = " + ret);
            return ret;
        }
        // The list argument is filled in place by the controller; the return value is only the
        // status code.
        boolean adminFlg = authFlg[0];

        // トランザクションリストの取得
        ret = BGManagerService.mTransactionCntl.getTransactionList2(list, adminFlg, strUserID);

        DebugLog.logVerbose(TAG, "getTransactionList()End ret = " + ret);
        return ret;
    }

    @Override
    public int getTransactionErrorList(List<BGTransErrList> list) {
        DebugLog.logVerbose(TAG, "getTransactionErrorList()Str");

        // The error list follows the same order: user, then admin flag, then the controller call,
        // which fills list in place.
        String[] user_id = new String[1];
        // ログインユーザIDの取得
        int ret = service.getLoginUser(user_id);
        if (ret != 0) {
            // Error
            DebugLog.logVerbose(TAG, "getTransactionErrorList()End1 ret = " + ret);
            return ret;
        }

        boolean[] authFlg = new boolean[1];
        // 管理者権限フラグの取得
        ret = service.getAdminUserFlag(authFlg);
        if (ret != 0) {
            // Error
            DebugLog.logVerbose(TAG, "getTransactionErrorList()End2 ret = " + ret);
            return ret;
        }

        // トランザクションエラーリストの取得
        ret = BGManagerService.mTransactionCntl.getTransactionErrorList2(list, authFlg[0], user_id[0]);

        DebugLog.logVerbose(TAG, "getTransactionErrorList()End ret = " + ret);
        return ret;
    }

    @Override
    public void cancelFunction(int notify) {
        DebugLog.logVerbose(TAG, "cancelFunction()Str");

        // 機能の中断
        if (BGManagerService.mBGExecControl != null) {
            // With no execution control present, the request is dropped silently; notify is passed
            // through unchanged.
            BGManagerService.mBGExecControl.cancelFunction3(notify);
        }

        DebugLog.logVerbose(TAG, "cancelFunction()End");
        return;
    }

    @Override
    public boolean isScanExcute() {
        DebugLog.logVerbose(TAG, "isScanExcute()Str");

        boolean bRet = false;

        // Reports false when no execution control exists.
        if (BGManagerService.mBGExecControl != null) {
            bRet = BGManagerService.mBGExecControl.isScanExecute();
        }

        DebugLog.logVerbose(TAG, "isScanExcute()End");
        return bRet;
    }

    @Override
    public void setBGServiceMonitorInterval(long milliseconds) {
        // The interval is passed on unchecked, so zero or negative values reach
        // startBGServiceMonitor as given.
        DebugLog.logVerbose(TAG, "setBGServiceMonitorInterval()Str interval = " + milliseconds);

        // BGServiceMonitor をmillisec 毎に動作させる。
        service.startBGServiceMonitor(milliseconds);

        DebugLog.logVerbose(TAG, "setBGServiceMonitorInterval()End");
        return;
    }

    @Override
    public void setAuth(String token, String sptoken) {
        DebugLog.logVerbose(TAG, "setAuth()Str");

        // Both tokens go into static fields, so they replace the values for every later
        // transaction of the service, whichever client set them.
        BGManagerService.mToken = token;
        BGManagerService.mSpreadToken = sptoken;

        DebugLog.logVerbose(TAG, "setAuth()End");
        return;
    }

    @Override
    public void setDummyLib(boolean flg, int libRes) {
        DebugLog.logVerbose(TAG, "setDummyLib()Str flg = " + flg + " libRes = " + libRes);

        // Forwarded as is; only the service reads flg and libRes.
        service.setDummyLibCommand(flg, libRes);

        DebugLog.logVerbose(TAG, "setDummyLib()End");
        return;
    }

    @Override
    public int callback(int value) {
        DebugLog.logVerbose(TAG, "callback()Str");
        // The value goes to the service, and its result is returned unchanged.
        int ret = service.callbackCommand(value);

        DebugLog.logVerbose(TAG, "callback()End ret = " + ret);
        return ret;
    }

    @Override
    public void getGDataList(String mGApiKey, String token, String sptoken) {
        DebugLog.logVerbose(TAG, "getGDataList()Str appname = " + mGApiKey);

        // Packs the three strings in a fixed order: key at index 0, token at 1, spread token at 2;
        // getlistCommand receives them in that order.
        String[] strList = { mGApiKey, token, sptoken };

        service.getlistCommand(strList);

        DebugLog.logVerbose(TAG, "getGDataList()End");
        return;
    }

    @Override
    public void setUser(String user) {
        DebugLog.logVerbose(TAG, "setUser()Str userId = " + user);

        // Like setAdmin and the two result setters, this only stores into a static field of the
        // service; nothing else runs.
        BGManagerService.dummyUserId = user;

        DebugLog.logVerbose(TAG, "setUser()End");
        return;
    }

    @Override
    public void setUserResult(int result) {
        DebugLog.logVerbose(TAG, "setUserResult()Str result = " + result);

        // Stored for the service to read; the binder does not check the value.
        BGManagerService.mSetUserResult = result;

        DebugLog.logVerbose(TAG, "setUserResult()End");
        return;
    }

    @Override
    public void setAdmin(boolean flg) {
        DebugLog.logVerbose(TAG, "setAdmin()Str flg = " + flg);

        BGManagerService.dummyAdminUser = flg;

        DebugLog.logVerbose(TAG, "setAdmin()End");
        return;
    }

    @Override
    public void setAdminResult(int result) {
        DebugLog.logVerbose(TAG, "setAdminResult()Str result = " + result);

        BGManagerService.mAdminUserResult = result;

        DebugLog.logVerbose(TAG, "setAdminResult()End");
        return;
    }

    /**
     * Outer class BGManagerService
     */
    final BGManagerService service;
}
