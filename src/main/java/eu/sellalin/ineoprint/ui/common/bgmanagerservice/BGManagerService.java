/*
 * Hosts the background manager as an Android Service that owns two reader threads. Each thread
 * blocks in a BgCommunicationControl listening on a named channel: ineobgdcmp for utility traffic
 * and ineobgd for execution traffic. Incoming command lists are checked for supported kinds and
 * for a valid file-path combination. Accepted lists are registered with TransactionController,
 * announced by an in-app broadcast, and followed by a plain-text "excute" command on the execution
 * channel. All controllers live in static fields set by onCreate, so onCreate must run before any
 * binder call, restart intent or broadcast.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.File;
import java.util.List;

import jp.co.dalvolor.bgmanagerif.BGTransExecResult;
import jp.co.dalvolor.bgmanagerif.Command;
import jp.co.dalvolor.bgmanagerif.IBGManager;
import jp.co.dalvolor.sdk.MfpJob;
import jp.co.dalvolor.sdk.print.MfpPrintParam;

/**
 * Fields are static so the handlers, the binder and other classes of the package reach the same
 * controllers; each onCreate replaces them.
 */
public class BGManagerService extends Service {

    private static final String TAG = "BGManagerService";

    /**
     * Created in onCreate; getLoginUser and getAdminUserFlag return -1 while it is still null.
     */
    private static UserManagerService mUserManager = null;
    /**
     * Set to the service itself in onCreate; sendBroadcast sends nothing while it is null.
     */
    private static Context mContext = null;
    /**
     * hasRunningTransaction picks the restart path in onStartCommand, and startTransaction
     * registers lists accepted by execTransaction.
     */
    static TransactionController mTransactionCntl = null;
    /**
     * Built from the transaction controller and the utility channel, and destroyed in onDestroy.
     */
    static BGExecController mBGExecControl = null;
    static String mToken = null;
    static String mSpreadToken = null;

    // ineobgdcmp との通信コントローラ
    static BgCommunicationControl mUtilThreadControl = null;

    // ineobgdcmp からの受信スレッド
    private static UtilThread mUtilThread = null;

    // ineobgd との通信コントローラ
    static BgCommunicationControl mExecThreadControl = null;
    // ineobgd からの受信スレッド
    private static ExecThread mExecThread = null;

    static String dummyUserId = new String("001");
    public static final String BGD_CMP_CMD_GETUSER = "getuser";
    public static final String BGD_CMP_CMD_BROADCAST = "broadcast";
    public static final String BGD_CMP_CMD_GETAUTH = "getauth";
    static int mSetUserResult = 0;
    static boolean dummyAdminUser = false;
    static int mAdminUserResult = 0;

    /**
     * onStartCommand treats an intent with this action the same as a redelivered intent.
     */
    public static final String ACTION_RESTART = "INEOPRINT_BG_ACTION_RESTART";

    private static final int BG_PATH_COMBI_TYPE_SUCCESS = 0;
    /**
     * Only the IC, CI, OC and CO codes appear in the matrix in checkCommandPath, and there any
     * entry other than -1 is accepted.
     */
    private static final int BG_PATH_COMBI_TYPE_CI = 30;
    private static final int BG_PATH_COMBI_TYPE_IC = 20;
    private static final int BG_PATH_COMBI_TYPE_CO = 50;
    private static final int BG_PATH_COMBI_TYPE_OC = 40;
    private static final int BG_PATH_COMBI_TYPE_ERROR = -1;
    public static final int BG_CMD_PATH_NO_CHAGE = 0;
    public static final int BG_CMD_PATH_CHAGE = 1;
    /**
     * Joins a command word to its parameters in sendExecControl, and is the one character skipped
     * after "command:" in getCmdPathType.
     */
    public static final String COMMAND_SEPARATOR =" ";
    /**
     * Results of getCmdType, which classifies a command as reading input or writing output.
     */
    public static final int BG_CMD_TYPE_INPUT = 10;
    public static final int BG_CMD_TYPE_OUTPUT = 11;
    /**
     * Results of getCmdPathType: a plain file path, or a "command:" reference to another command.
     */
    public static final int BG_PATH_TYPE_NORMAL = 12;
    public static final int BG_PATH_TYPE_COMMAND = 13;
    /**
     * A path counts as a command reference only when it starts with this prefix.
     */
    private static final String BG_STRING_COMMANDCOLON = "command:";

    /**
     * The four pattern values serve both as the row index from getCmdKindType and as the column
     * index from getPathType into the matrix in checkCommandPath.
     */
    private static final int BG_TYPE_PATTERN1 = 0;

    private static final int BG_TYPE_PATTERN2 = 1;

    private static final int BG_TYPE_PATTERN3 = 2;

    private static final int BG_TYPE_PATTERN4 = 3;

    public static final String BGD_CMP_NAME = "ineobgdcmp";
    private static final String BGD_NAME = "ineobgd";

    /**
     * Each command word is the first token of a text line sent on the execution channel, followed
     * by a space and its parameters when there are any.
     */
    private static final String BGD_CMD_INIT = "init";
    private static final String BGD_CMD_EXCUTE = "excute";
    private static final String BGD_CMD_CALLBACK = "callback";
    private static final String BGD_CMD_GETLIST = "getlist";
    private static final String BGD_CMD_REBOOTCALLBACK = "rebootcallback";
    private static final String BGD_CMD_SETDUMMYLIB = "setdummylib";

    /**
     * Receive what arrives on the utility and execution channels; both are built with this
     * service.
     */
    private CommandListener mUtilThreadReciver = new UtilThreadHandler(this);
    private CommandListener mExecThreadReciver = new ExecThreadHandler(this);

    /**
     * The single binder handed to every client in onBind.
     */
    private final IBGManager.Stub mBinder = new BGManagerBinder(this);

    /**
     * Blocks inside listen for as long as the execution channel keeps it, then ends the thread.
     */
    private class ExecThread extends Thread {
        @Override
        public void run() {
            DebugLog.logVerbose(TAG, "ExecThread.run()Str");

            mExecThreadControl.listen();

            DebugLog.logVerbose(TAG, "ExecThread.run()End");
        }
    }

    /**
     * Same as ExecThread, but for the utility channel.
     */
    private class UtilThread extends Thread {
        @Override
        public void run() {
            DebugLog.logVerbose(TAG, "UtilThread.run()Str");

            mUtilThreadControl.listen();

            DebugLog.logVerbose(TAG, "UtilThread.run()End");
        }
    }

    /**
     * Reads args[1] as the notice kind and args[2] onward as its data, ignoring args[0]. For
     * example {"Broadcast","0","0"} sends ACTION_TRANS_SET_NOTIFY=0. A non-numeric field makes
     * Integer.parseInt throw NumberFormatException, which this method does not catch.
     */
    void sendBroadcast(String[] args) {
        DebugLog.logVerbose(TAG, "sendBroadcast()Str");

        if (mContext != null) {
            // All three notice kinds share this action; receivers tell them apart by which extra
            // key is present.
            Intent bcIntent = new Intent("INEOPRINT_BG_ACTION_TRANS_EXCUTE");
            // Kept inside the app, so the manifest's PrintReceiver gets it as well
            bcIntent.setPackage(mContext.getPackageName());

            // args[1] 0:トランザクション登録通知 1:実行開始通知 2:実行完了通知
            switch (Integer.parseInt(args[1])) {
            case 0:
                bcIntent.putExtra("ACTION_TRANS_SET_NOTIFY", Integer.parseInt(args[2]));
                DebugLog.logVerbose(TAG, "ACTION_TRANS_SET_NOTIFY Value = " + Integer.parseInt(args[2]));

                mContext.sendBroadcast(bcIntent);

                break;
            case 1:
                bcIntent.putExtra("ACTION_TRANS_EXCUTE_START", Integer.parseInt(args[2]));
                DebugLog.logVerbose(TAG, "ACTION_TRANS_EXCUTE_START Value = " + Integer.parseInt(args[2]));

                mContext.sendBroadcast(bcIntent);
                break;
            case 2:
                // Layout is args[2] transaction number, args[3] user name, args[4] error kind,
                // then kind/result pairs from args[5]. cmd_kind and result are appended in step,
                // so index i of one matches index i of the other.
                BGTransExecResult execResult = new BGTransExecResult();

                {
                    execResult.transaction_no = Integer.parseInt(args[2]);
                    execResult.user_name = args[3];
                    execResult.err_kind = Integer.parseInt(args[4]);
                    execResult.cmd_kind.add(Integer.parseInt(args[5]));
                    execResult.result.add(Integer.parseInt(args[6]));

                    // 2つ目のコマンドの種別と結果
                    if (args.length >= 9) {
                        execResult.cmd_kind.add(Integer.parseInt(args[7]));
                        execResult.result.add(Integer.parseInt(args[8]));
                    }

                    bcIntent.putExtra("ACTION_TRANS_EXCUTE_FINISH", execResult);
                    DebugLog.logVerbose(TAG, "ACTION_TRANS_EXCUTE_FINISH trn = "
                            + execResult.transaction_no + " user_id = " + execResult.user_name
                            + " err_kind = " + execResult.err_kind);

                    for (int i = 0; i < execResult.cmd_kind.size(); i++) {
                        DebugLog.logVerbose(TAG, "No." + i + " cmd_kind = "
                                + execResult.cmd_kind.get(i) + " result   = "
                                + execResult.result.get(i));
                    }

                    mContext.sendBroadcast(bcIntent);
                }
                break;
            // An unknown kind is logged and no intent is sent.
            default:
                DebugLog.logVerbose(TAG, "param[1] = " + args[1]);
                break;
            }
        } else {
            DebugLog.logError(TAG, "mContext = " + mContext);
        }

        DebugLog.logVerbose(TAG, "sendBroadcast()End");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.logVerbose(TAG, "onCreate()Str");

        mContext = this;

        // UserManagerServiceのインスタンス生成
        mUserManager = new UserManagerService();

        // トランザクション管理クラスの生成
        mTransactionCntl = new TransactionController(mContext);

        // ユーティリティコントローラの生成
        mUtilThreadControl = new BgCommunicationControl(BGD_CMP_NAME, mUtilThreadReciver);
        // ユーティリティリーダースレッドの生成
        mUtilThread = new UtilThread();
        mUtilThread.setName(new String("UtilThread"));
        mUtilThread.start();

        // トランザクション実行コントローラの生成
        mExecThreadControl = new BgCommunicationControl(BGD_NAME, mExecThreadReciver);
        // 実行制御クラスの生成
        mBGExecControl = new BGExecController(mContext, mTransactionCntl, mUtilThreadControl);
        // 実行スレッドの生成
        mExecThread = new ExecThread();
        mExecThread.setName(new String("ExecThread"));
        mExecThread.start();

        // BGServiceMonitor をmillisec 毎に動作させる。
        startBGServiceMonitor(30000L);

        DebugLog.logVerbose(TAG, "onCreate()End");
    }

    /**
     * Request code 0 and the same target class give the same PendingIntent on every call, so
     * cancel removes an earlier alarm before the new one is set. With 30000 ms and an elapsed time
     * of 100000 ms, the first broadcast goes at 130000 and then every 30000, waking the device if
     * it is asleep. FLAG_IMMUTABLE is required when targeting newer Android releases.
     */
    final void startBGServiceMonitor(long milliseconds) {
        DebugLog.logVerbose(TAG, "startBGServiceMonitor()Str checktime = " + milliseconds);

        Intent intent = new Intent(this, BGServiceMonitor.class);

        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // アラームの時間設定
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(ALARM_SERVICE);
        long firstTime = SystemClock.elapsedRealtime(); // 起動時間

        am.cancel(sender);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime
                + milliseconds, milliseconds, sender);

        DebugLog.logVerbose(TAG, "startBGServiceMonitor()End");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logVerbose(TAG, "onStartCommand()Str flags = " + flags);

        // 再起動Intentを受け取った時
        if (ACTION_RESTART.equals(intent.getAction()) || (flags & START_FLAG_REDELIVERY) == START_FLAG_REDELIVERY) {
            DebugLog.logVerbose(TAG, "Recive Intent（ACTION_RESTART）");

            if (mTransactionCntl.hasRunningTransaction()) {
                // ケース1：サービスで処理中
                // ソフトリブートコマンド実行
                rebootcallbackCommand();
            } else {
                // ケース2：サービスで未処理
                // １．トランザクションの実行
                excuteCommand();
            }

            // 応答のIntentを送信する。
            Intent mrestartIntent = new Intent("BG_ACTION_RESTART_COMPLETE");

            DebugLog.logVerbose(TAG, "Send Intent（ACTION_RESTART_COMPLETE）");
            // This intent has no package set, unlike the ones from sendBroadcast, so any receiver
            // registered for the action gets it.
            mContext.sendBroadcast(mrestartIntent);
        }

        DebugLog.logVerbose(TAG, "onStartCommand()End");
        // Serviceがkillされた際に、システムが再起動してくれる設定にしておく
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logVerbose(TAG, "onBind()Str");

        DebugLog.logVerbose(TAG, "onBind()End");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logVerbose(TAG, "onUnbind()Str");
        DebugLog.logVerbose(TAG, "onUnbind()End");
        return false;
    }

    @Override
    public void onDestroy() {
        DebugLog.logVerbose(TAG, "onDestroy()Str");

        mBGExecControl.destroy();

        DebugLog.logVerbose(TAG, "onDestroy()End");
        super.onDestroy();
    }

    /**
     * Sends the bare word "excute" with no parameters. It returns -1 from checkParam or the status
     * of sendCommand, with 0 meaning sent. It is called after each accepted transaction and on
     * restart when nothing is running.
     */
    final int excuteCommand() {
        DebugLog.logVerbose(TAG, "excuteCommand()Str");

        // コマンドパラメータのチェック
        int ret = checkParam(BGD_CMD_EXCUTE, "");
        if (ret != 0) {
            DebugLog.logVerbose(TAG, "excuteCommand()End1 ret = " + ret);
            return ret;
        }

        // 実行コントローラへコマンドの送信
        ret = sendExecControl(BGD_CMD_EXCUTE, "");
        if (ret != 0) {
            DebugLog.logVerbose(TAG, "excuteCommand()End2 ret = " + ret);
        } else {
            DebugLog.logVerbose(TAG, "excuteCommand()End ret = " + ret);
        }

        return ret;
    }

    /**
     * Same flow as excuteCommand, but sends "rebootcallback"; reached only from onStartCommand
     * when a transaction is already running.
     */
    private int rebootcallbackCommand() {
        DebugLog.logVerbose(TAG, "rebootcallbackCommand()Str");

        // コマンドパラメータのチェック
        int ret = checkParam(BGD_CMD_REBOOTCALLBACK, "");
        if (ret != 0) {
            DebugLog.logError(TAG, "rebootcallbackCommand()End1 ret = " + ret);
            return ret;
        }

        // 実行コントローラへコマンドの送信
        ret = sendExecControl(BGD_CMD_REBOOTCALLBACK, "");
        if (ret != 0) {
            DebugLog.logError(TAG, "rebootcallbackCommand()End2 ret = " + ret);
        } else {
            DebugLog.logVerbose(TAG, "rebootcallbackCommand()End ret = " + ret);
        }

        return ret;
    }

    /**
     * Builds "1 <libRes>" when flg is true and "0 <libRes>" otherwise; flg=true with libRes=3
     * sends "setdummylib 1 3".
     */
    final int setDummyLibCommand(boolean flg, int libRes) {
        DebugLog.logVerbose(TAG, "setDummyLibCommand()Str flg = " + flg + " libRes = " + libRes);

        String strParam = new String("0 " + libRes);

        if (flg) {
            strParam = new String("1 " + libRes);

        }

        // コマンドパラメータのチェック
        int ret = checkParam(BGD_CMD_SETDUMMYLIB, strParam);
        if (ret != 0) {
            DebugLog.logError(TAG, "setDummyLibCommand()End1 ret = " + ret);
            return ret;
        }

        // 実行コントローラへコマンドの送信
        ret = sendExecControl(BGD_CMD_SETDUMMYLIB, strParam);
        if (ret != 0) {
            DebugLog.logError(TAG, "setDummyLibCommand()End2 ret = " + ret);
        } else {
            DebugLog.logVerbose(TAG, "setDummyLibCommand()End ret = " + ret);
        }

        return ret;
    }

    /**
     * The only command that waits for a reply. value=7 sends "callback 7"; only the status is
     * returned and the reply text is dropped.
     */
    final int callbackCommand(int value) {
        DebugLog.logVerbose(TAG, "callbackCommand()Str");

        // コマンドパラメータのチェック
        int ret = checkParam(BGD_CMD_CALLBACK, String.valueOf(value));
        if (ret != 0) {
            DebugLog.logError(TAG, "callbackCommand()End1 ret = " + ret);
            return ret;
        }

        // 実行コントローラへコマンドの送信
        ret = sendExecControlReply(BGD_CMD_CALLBACK, String.valueOf(value));
        if (ret != 0) {
            DebugLog.logError(TAG, "callbackCommand()End2 ret = " + ret);
        } else {
            DebugLog.logVerbose(TAG, "callbackCommand()End ret = " + ret);
        }

        return ret;
    }

    /**
     * Requires exactly three arguments and returns -1 without sending anything otherwise.
     * ("a","b","c") sends "getlist a b c".
     */
    final int getlistCommand(String... arg) {
        DebugLog.logVerbose(TAG, "getlistCommand()Str");

        // パラメータチェック
        if (arg.length != 3) {
            return -1;
        }

        String param = arg[0] + " " + arg[1] + " " + arg[2];

        // コマンドパラメータのチェック
        int ret = checkParam(BGD_CMD_GETLIST, param);
        if (ret != 0) {
            DebugLog.logError(TAG, "getlistCommand()End1 ret = " + ret);
            return ret;
        }

        // 実行コントローラへコマンドの送信
        ret = sendExecControl(BGD_CMD_GETLIST, param);
        if (ret != 0) {
            DebugLog.logError(TAG, "getlistCommand()End2 ret = " + ret);
        } else {
            DebugLog.logVerbose(TAG, "getlistCommand()End ret = " + ret);
        }
        return ret;
    }

    /**
     * Returns -1 for a null command or a null parameter and 0 otherwise. An empty parameter is
     * accepted and means the command is sent alone.
     */
    private int checkParam(String cmd, String param) {
        DebugLog.logVerbose(TAG, "checkParam()Str command = " + cmd + " param = " + param);

        int ret = 0;
        if (cmd == "" || cmd == null) {
            // Error
            ret = -1;
            DebugLog.logError(TAG, "checkParam()End1 ret = " + ret);
            return ret;
        }

        if (param == null) {
            // Error
            ret = -1;
            DebugLog.logError(TAG, "checkParam()End2 ret =" + ret);
            return ret;
        }

        DebugLog.logVerbose(TAG, "checkParam()End ret = " + ret);
        return ret;
    }

    /**
     * param must not be null, because equals is called on it; every caller runs checkParam first.
     * An empty param sends the command word alone, and anything else is appended after one space.
     */
    private int sendExecControl(String command, String param) {
        DebugLog.logVerbose(TAG, "sendExecControl()Str command = " + command + " param = " + param);

        int ret = 0;
        String cmd = command;

        if (!param.equals("")) {
            cmd = cmd + COMMAND_SEPARATOR + param;
        }

        ret = mExecThreadControl.sendCommand(cmd);

        DebugLog.logVerbose(TAG, "sendExecControl()End ret = " + ret);
        return ret;
    }

    /**
     * The one-element array is filled in by sendCommandWithReply; only its status code leaves this
     * method.
     */
    private int sendExecControlReply(String command, String param) {
        DebugLog.logVerbose(TAG, "sendExecControlReply()Str command = " + command + " param = " + param);

        int ret = 0;
        String cmd = command;

        if (!param.equals("")) {
            cmd = cmd + COMMAND_SEPARATOR + param;
        }

        String[] reply = new String[1];
        ret = mExecThreadControl.sendCommandWithReply(cmd, reply);

        DebugLog.logVerbose(TAG, "sendExecControlReply()End ret = " + ret);
        return ret;
    }

    /**
     * The kind check runs first, so checkCommandPath only sees supported kinds. It returns -102
     * for an unsupported kind, or the path result: -1 for a bad type, a missing file or a
     * disallowed pairing, and -100 for a wrong count or a command path on a single command.
     */
    private int checkCommand(List<Command> commandList, String userid) {
        DebugLog.logVerbose(TAG, "checkCommand()Str userId = " + userid);

        int ret = 0;

        // コマンド種別のチェック
        ret = checkCommandKind(commandList);
        if (ret == 0) {
            // コマンド実行パスのチェック
            ret = checkCommandPath(commandList, userid);
        }

        DebugLog.logVerbose(TAG, "checkCommand()End ret = " + ret);
        return ret;
    }

    /**
     * Stops at the first unsupported kind; an empty list passes with 0.
     */
    private int checkCommandKind(List<Command> commandList) {
        DebugLog.logVerbose(TAG, "checkCommandKind()Str");

        int ret = 0;

        for (Command command : commandList) {
            if (!isEnableCommandKind(command.cmd_kind)) {
                // 未対応のコマンド実行を指示している
                DebugLog.logError(TAG, "Error BG_FAILED_ANOTHER_COMMAND");
                DebugLog.logVerbose(TAG, "checkCommandKind()End");

                ret = -102;
                break;
            }
        }

        DebugLog.logVerbose(TAG, "checkCommandKind()End ret = " + ret);
        return ret;
    }

    /**
     * Only kinds 100 to 104 pass, so 105 and 106 are rejected here even though getCmdType
     * classifies them.
     */
    private boolean isEnableCommandKind(int cmdKind) {
        DebugLog.logVerbose(TAG, "isEnableCommandKind()Str cmd_kind = " + cmdKind);

        boolean ret = false;

        // 実行可能なコマンド種別
        int[] array = new int[] { 100, 101, 102, 103, 104 };

        for (int i = 0; i < array.length; i++) {
            if (array[i] == cmdKind) {
                ret = true;
                break;
            }
        }
        DebugLog.logVerbose(TAG, "isEnableCommandKind()End ret = " + ret);
        return ret;
    }

    /**
     * Every output command's file is checked first; then the rules depend on the list size. An
     * empty list or three or more commands gives -100.
     */
    private int checkCommandPath(List<Command> commandList, String userid) {
        DebugLog.logVerbose(TAG, "checkCommandPath()Str userId = " + userid);

        int ret = 0;
        int cmdSize = commandList.size();

        // 出力ファイルの存在チェック
        for (Command command : commandList) {
            ret = checkOutPathFile(command);
            if (ret == -1) {
                DebugLog.logVerbose(TAG, "checkCommandPath()End ret = " + ret);
                return ret;
            }
        }

        // A single command must name a plain file; a "command:" path gives -100.
        if (cmdSize == 1) {
            // 単発コマンド
            String filePath = getCommandFilePath(commandList.get(0));
            if (filePath == null) {
                // 不正なコマンドの型
                DebugLog.logVerbose(TAG, "checkCommandPath()End ret = BGManager.BG_ERROR");
                return -1;
            }

            int index[] = { 0 };
            int pathType = getCmdPathType(filePath, index);

            if (pathType != BG_PATH_TYPE_NORMAL) {
                DebugLog.logError(TAG, "Error pathType = " + pathType);
                ret = -100;
            }
        } else if (cmdSize == 2) {
            // 入出力の関連コマンド

            Command cmd1 = commandList.get(0);
            Command cmd2 = commandList.get(1);

            // Rows come from getCmdKindType and columns from getPathType. Example: input then
            // output is row 1, and a plain first path with a second path of "command: 1" is column
            // 1, giving IC and success. The same row with "command: 2" first and a plain second
            // path is column 2, giving -1 and rejection.
            final int path[][] = {
                    { 0, BG_PATH_COMBI_TYPE_IC, BG_PATH_COMBI_TYPE_CI, -1 },
                    { 0, BG_PATH_COMBI_TYPE_IC, -1, -1 },
                    { 0, -1, BG_PATH_COMBI_TYPE_CI, -1 },
                    { 0, BG_PATH_COMBI_TYPE_OC, BG_PATH_COMBI_TYPE_CO, -1 } };

            // コマンド種別を算出する
            int cmdKind = getCmdKindType(cmd1, cmd2);

            String filename1 = getCommandFilePath(cmd1);
            String filename2 = getCommandFilePath(cmd2);

            // コマンドのパスの種別チェック
            int pathType = getPathType(filename1, filename2);

            if (pathType == -1) {
                // 不正なコマンドの型
                DebugLog.logError(TAG, "error pathType = " + pathType);
                DebugLog.logVerbose(TAG, "checkCommandPath()End ret = " + ret);
                return pathType;
            }

            // 入出力マトリクス
            int oicType = path[cmdKind][pathType];
            DebugLog.logVerbose(TAG, "i/o matrix tbl = " + oicType);

            // Only -1 is rejected; every other entry, including 0, leaves ret at 0.
            switch (oicType) {
            case -1:
                // 不正なコマンドの型
                ret = -1;
                break;
            default:
                break;
            }
        } else {
            // 単発・2コマンド以外のエラー
            DebugLog.logError(TAG, "error cmdsize = " + cmdSize);
            ret = -100;
        }

        DebugLog.logVerbose(TAG, "checkCommandPath()End ret = " + ret);
        return ret;
    }

    /**
     * For output kind 100 the name comes from the job's MfpPrintParam, so that job parameter must
     * be of that type or the cast throws. Kind 105 reads mfp_param.filepath. Input commands read
     * bg_param.inputdata_savepath. Other output kinds, such as 104 or a box write (102/103), yield
     * null, so a single kind-104 command fails with -1 in checkCommandPath.
     */
    public String getCommandFilePath(Command command) {
        DebugLog.logVerbose(TAG, "getCommandFilePath()Str");

        String ret = null;
        int cmdType = getCmdType(command);

        if (cmdType == BG_CMD_TYPE_OUTPUT) {
            switch (command.cmd_kind) {
            case 100:
                MfpPrintParam printParam = (MfpPrintParam) command.mfp_param
                        .getMfpJob().getJobParam();
                ret = printParam.getPrintFileName();

                break;
            case 105:
                ret = command.mfp_param.filepath;

                break;
            default:
                break;
            }
        } else if (cmdType == BG_CMD_TYPE_INPUT) {
            ret = command.bg_param.inputdata_savepath;
        }

        DebugLog.logVerbose(TAG, "getCommandFilePath()End ret = " + ret);
        return ret;
    }

    /**
     * Writes to the same field that getCommandFilePath reads for each kind. Kinds for which that
     * method returns null are left unchanged.
     */
    public void setCommandFilePath(Command command, String path) {
        DebugLog.logVerbose(TAG, "setCommandFilePath()Str path = " + path);

        int cmdType = getCmdType(command);

        if (cmdType == BG_CMD_TYPE_OUTPUT) {
            switch (command.cmd_kind) {
            case 100:
                MfpPrintParam printParam = (MfpPrintParam) command.mfp_param
                        .getMfpJob().getJobParam();
                printParam.setPrintFileName(path);

                break;
            case 105:
                command.mfp_param.filepath = path;

                break;
            default:
                break;
            }
        } else if (cmdType == BG_CMD_TYPE_INPUT) {
            command.bg_param.inputdata_savepath = path;
        }

        DebugLog.logVerbose(TAG, "setCommandFilePath()End");
    }

    /**
     * The first argument is the first command's path and the second is the second command's path.
     * Both plain gives 0. Plain then "command: 1" gives 1. "command: 2" then plain gives 2. Both
     * command references give 3, whatever their indices. Any other index gives -1.
     */
    private int getPathType(String in, String out) {
        DebugLog.logVerbose(TAG, "getPathType()Str path1 = " + in + " path2 = " + out);

        int[] cmdIndex = { 0 };
        int[] outIndex = { 0 };

        int inType = getCmdPathType(in, cmdIndex);
        int outType = getCmdPathType(out, outIndex);

        int inIndex = cmdIndex[0];
        int outIndex2 = outIndex[0];

        // 戻り値
        int ret = 0;

        if ((inType == BG_PATH_TYPE_NORMAL) && (outType == BG_PATH_TYPE_NORMAL)) {
            ret = BG_TYPE_PATTERN1;
        } else if ((inType == BG_PATH_TYPE_NORMAL)
                && (outType == BG_PATH_TYPE_COMMAND)) {
            if (outIndex2 == 1) {
                ret = BG_TYPE_PATTERN2;
            } else {
                ret = -1;
            }
        } else if ((inType == BG_PATH_TYPE_COMMAND)
                && (outType == BG_PATH_TYPE_NORMAL)) {
            if (inIndex == 2) {
                ret = BG_TYPE_PATTERN3;
            } else {
                ret = -1;
            }
        } else if ((inType == BG_PATH_TYPE_COMMAND)
                && (outType == BG_PATH_TYPE_COMMAND)) {
            ret = BG_TYPE_PATTERN4;
        } else {
            ret = -1;
        }

        DebugLog.logVerbose(TAG, "getPathType()End retType = " + ret);
        return ret;
    }

    /**
     * Maps (first, second) to 0 for input/input, 1 for input/output, 2 for output/input and 3 for
     * output/output. It returns -1 when either type is unknown.
     */
    private int getCmdKindType(Command cmdParam1, Command cmdParam2) {
        DebugLog.logVerbose(TAG, "getCmdKindType()Str cmd1.Kind = " + cmdParam1.cmd_kind
                + " cmd2.Kind = " + cmdParam2.cmd_kind);
        int retType = -1;

        int cmdType1 = 0;
        int cmdType2 = 0;
        cmdType1 = getCmdType(cmdParam1);
        cmdType2 = getCmdType(cmdParam2);

        if ((cmdType1 == -1) || (cmdType2 == -1)) {
            // 不正なコマンド種別
            return retType;
        }

        if ((cmdType1 == BG_CMD_TYPE_INPUT) && (cmdType2 == BG_CMD_TYPE_INPUT)) {
            retType = BG_TYPE_PATTERN1;
        } else if ((cmdType1 == BG_CMD_TYPE_INPUT) && (cmdType2 == BG_CMD_TYPE_OUTPUT)) {
            retType = BG_TYPE_PATTERN2;
        } else if ((cmdType1 == BG_CMD_TYPE_OUTPUT) && (cmdType2 == BG_CMD_TYPE_INPUT)) {
            retType = BG_TYPE_PATTERN3;
        } else if ((cmdType1 == BG_CMD_TYPE_OUTPUT) && (cmdType2 == BG_CMD_TYPE_OUTPUT)) {
            retType = BG_TYPE_PATTERN4;
        }

        DebugLog.logVerbose(TAG, "getCmdKindType()End retType = " + retType);
        return retType;
    }

    /**
     * Writes the reference index to index[0], or 0 for a plain path. The prefix must be at
     * position 0, and the one character after it is skipped whatever it is. "command: 2" gives
     * COMMAND with index 2, while "/data/a.pdf" gives NORMAL with index 0. A remainder that is not
     * an integer throws NumberFormatException, and a null path throws NullPointerException.
     */
    public int getCmdPathType(String path, int[] index) {
        DebugLog.logVerbose(TAG, "getCmdPathType()Str path = " + path);

        // 戻り値
        int retType = BG_PATH_TYPE_NORMAL;
        int valueIndex = 0;

        if (path.indexOf(BG_STRING_COMMANDCOLON) == 0) {
            // コマンド
            retType = BG_PATH_TYPE_COMMAND;
            // 「command:」と区切り文字の後ろをインデックス番号として取り出す
            String pathIndex = path.substring(BG_STRING_COMMANDCOLON.length()
                    + COMMAND_SEPARATOR.length());

            DebugLog.logVerbose(TAG, "pathIndex = " + pathIndex);
            valueIndex = Integer.parseInt(pathIndex);
        } else {
            // 通常
            retType = BG_PATH_TYPE_NORMAL;
            valueIndex = 0;
        }

        index[0] = valueIndex;

        DebugLog.logVerbose(TAG, "valueIndex = " + valueIndex);

        DebugLog.logVerbose(TAG, "getCmdPathType()End retType = " + retType
                + " outPathIndex[0] = " + index[0]);
        return retType;
    }

    /**
     * Kinds 100, 104 and 105 are output, and 101 and 106 are input. Kinds 102 and 103 follow the
     * job kind: BOX_READ is input and BOX_WRITE is output. Any other job kind or command kind
     * gives -1.
     */
    public int getCmdType(Command cmdParam) {
        DebugLog.logVerbose(TAG, "getCmdType()Str cmdKind = " + cmdParam.cmd_kind);

        int retType = -1;

        switch (cmdParam.cmd_kind) {
        case 100:
        case 104:
        case 105:
            retType = BG_CMD_TYPE_OUTPUT;
            break;
        case 101:
        case 106:
            retType = BG_CMD_TYPE_INPUT;
            break;
        case 102:
        case 103:
            // BOXジョブは読み込みなら入力、書き込みなら出力
            MfpJob mfpJob = cmdParam.mfp_param.getMfpJob();
            if (mfpJob.getJobKind() == MfpJob.JobKind.BOX_READ) {
                retType = BG_CMD_TYPE_INPUT;
            } else if (mfpJob.getJobKind() == MfpJob.JobKind.BOX_WRITE) {
                retType = BG_CMD_TYPE_OUTPUT;
            }

            break;
        default:
            break;
        }

        DebugLog.logVerbose(TAG, "getCmdType()End retType = " + retType);
        return retType;
    }

    /**
     * Only output commands are checked. A null path gives -1, and a plain path must exist on disk.
     * "command:" references and input commands always pass with 0.
     */
    private int checkOutPathFile(Command command) {
        DebugLog.logVerbose(TAG, "checkOutPathFile()Str");

        int ret = 0;

        int cmdType = getCmdType(command);

        if (cmdType == BG_CMD_TYPE_OUTPUT) {
            String filePath = getCommandFilePath(command);
            if (filePath == null) {
                // 不正なコマンドの型
                DebugLog.logVerbose(TAG, "checkOutPathFile()End ret = -1");
                return -1;
            }

            int outPathIndex[] = { 0 };
            int outType = getCmdPathType(filePath, outPathIndex);

            if (outType == BG_PATH_TYPE_NORMAL) {
                File outFil = new File(filePath);
                if (!outFil.exists()) {
                    ret = -1;
                    DebugLog.logError(TAG, "file not exist = " + outFil);
                }
            }
        }

        DebugLog.logVerbose(TAG, "checkOutPathFile()End ret = " + ret);
        return ret;
    }

    /**
     * Writes the user id to outUserId[0]. When the user manager is missing it returns -1 and
     * leaves the slot untouched.
     */
    final int getLoginUser(String[] outUserId) {
        DebugLog.logVerbose(TAG, "getLoginUser()Str");

        int ret = 0;

        if (mUserManager == null) {
            ret = -1;
            DebugLog.logError(TAG, "mUserManager is null");
        } else {
            outUserId[0] = mUserManager.getLoginUserId2();
        }

        DebugLog.logVerbose(TAG, "getLoginUser()End ret = " + ret + " outUserId[0] = "
                + outUserId[0]);
        return ret;
    }

    /**
     * Like getLoginUser, but writes the admin flag to authFlg[0].
     */
    final int getAdminUserFlag(boolean[] authFlg) {
        DebugLog.logVerbose(TAG, "getAdminUserFlag()Str");

        int ret = 0;
        if (mUserManager == null) {
            ret = -1;
            DebugLog.logError(TAG, "mUserManager is null");
        } else {
            authFlg[0] = mUserManager.getAdminUserAuthority2();
        }

        DebugLog.logVerbose(TAG, "getAdminUserFlag()End ret = " + ret + " adminUser = "
                + authFlg[0]);
        return ret;
    }

    /**
     * Gets the login user, validates the list, then registers it with the priority. A failure to
     * get the user returns -1 at once with no broadcast. Otherwise a registration notice is always
     * broadcast with status 0 or -1, and "excute" is sent only when registration succeeded. It
     * returns the startTransaction result or the first negative error.
     */
    final int execTransaction(List<Command> commandList, int priority) {
        DebugLog.logVerbose(TAG, "execTransaction()Str priority = " + priority);

        int ret = 0;

        String[] outUserId = new String[1];

        // ログインユーザIDの取得
        ret = getLoginUser(outUserId);
        if (ret != 0) {
            // Error
            DebugLog.logVerbose(TAG, "execTransaction()End1 ret = " + ret);
            return ret;
        }

        // コマンドリストの型チェック
        ret = checkCommand(commandList, outUserId[0]);
        if (ret == 0) {
            // トランザクションの実行
            ret = mTransactionCntl
                    .startTransaction(commandList, outUserId[0], priority, mContext);
        }

        // args[0] is ignored by sendBroadcast, args[1]=0 selects the registration notice, and
        // args[2] carries the status.
        String[] res = new String[3];
        res[0] = "Broadcast";
        res[1] = String.valueOf(0);
        if (ret >= 0) {
            res[2] = String.valueOf(0);
        } else {
            res[2] = String.valueOf(-1);
        }

        sendBroadcast(res);

        // Any non-negative result from startTransaction counts as success here, not only 0.
        if (ret >= 0) {
            // 実行時に成功したら、BGExecControlを起動する。
            excuteCommand();
        }

        DebugLog.logVerbose(TAG, "execTransaction()End ret = " + ret);
        return ret;
    }
}
