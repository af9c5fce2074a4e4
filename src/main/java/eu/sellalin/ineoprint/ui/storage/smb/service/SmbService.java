/*
 * Runs SMB/CIFS file operations for a bound client. Each ISmbService binder method returns at once
 * after starting a worker thread. The thread calls a static core method, which builds a
 * KMAppSmbCifsJni connection, initializes it, performs one operation and reports the outcome
 * through the registered IKMAppSmbCifsCallBack. The binder and all worker threads share state in
 * static fields: the service kind, task id, callback, cancel flag and current connection. A client
 * should register a callback and set the kind and id, through onBind extras or connectShare,
 * before starting operations, because threads read mId when they are created and read the callback
 * when they report.
 */
package eu.sellalin.ineoprint.ui.storage.smb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.smb.IKMAppSmbCifsCallBack;
import eu.sellalin.ineoprint.ui.storage.smb.KMAppSmbCifsJni;
import eu.sellalin.ineoprint.ui.storage.smb.SmbAccountInfo;
import eu.sellalin.ineoprint.ui.storage.smb.SmbFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A bound service whose whole client interface is mBinder. Work is never done on the binder
 * thread, and results are delivered only through callbacks, each with a kind code and a message.
 */
public class SmbService extends Service {

    private static final String TAG = "SmbService";
    /**
     * Shared by every worker thread. Each operation replaces it with its own connection, so
     * cancel always acts on the connection created most recently.
     */
    static KMAppSmbCifsJni cifs = null;



    /**
     * Boxed direction flags: download requests pass true and uploads pass false. copyCore unboxes
     * them to compare against its primitive flag, and the same flag is then handed to copyItem2.
     */
    public static final Boolean DOWNLOADFLG = true;
    public static final Boolean UPLOADFLG   = false;

    // 定数
    public static final String SERVICE_KIND_FILELIST   = "SERVICE_KIND_FILELIST";
    public static final String SERVICE_KIND_FILEINFO   = "SERVICE_KIND_FILEINFO";
    public static final String SERVICE_KIND_LOADFILE   = "SERVICE_KIND_LOADFILE";
    public static final String SERVICE_KIND_SAVEFILE   = "SERVICE_KIND_SAVEFILE";
    public static final String SERVICE_KIND_DELETEFILE = "SERVICE_KIND_DELETEFILE";
    public static final String SERVICE_KIND_SERCHFILE  = "SERVICE_KIND_SERCHFILE";
    public static final String SERVICE_KIND_CREATEFOLDER  = "SERVICE_KIND_CREATEFOLDER";

    // Bind時のAction
    public static final String ACTION_SMB_LIBRARY_START = "ACTION_SMB_LIBRARY_START";

    // 種類
    public static final String INTENT_VALUE_KIND = "INTENT_VALUE_KIND";
    // ID
    public static final String INTENT_VALUE_ID = "INTENT_VALUE_ID";

    /**
     * Result codes sent with the callbacks. Zero means success or a reported cancel, and negative
     * values mark a failure. Here network and library failures use -2, and -3 is sent only when
     * the listing thread runs out of memory.
     */
    public static final int EXEPTION_KIND_KMAPPDATANOTEXIST  = -1;
    public static final int EXEPTION_KIND_KMAPPNETWORKEXCEPTION  = -2;
    public static final int EXEPTION_KIND_KMAPPEXCEPTION  = -3;
    public static final int EXEPTION_KIND_NOEXEPTION         = 0;

    // サービスが終了するまで待つ回数
    public static final int SERVICE_END_WAIT_TICK = 100;
    // サービスが終了するまで待つ時間
    public static final int SERVICE_END_WAIT_TIME = 5000;

    // 一度にコールバックアプリに渡すリスト数
    public static final int RESULT_NUM_AT_ONE_CALLBACK = 100;


    /////////////////////////////////////////////////////////////////
    // 静的フィールド
    /////////////////////////////////////////////////////////////////
    // サービスの種類
    static String mServiceKind = null;
    // コールバック
    static IKMAppSmbCifsCallBack mCallback = null;
    // 識別用ID
    static int mId = 0;
    // キャンセルフラグ
    static boolean mCancel = false;

    // インスタンス化
    public final ISmbService.Stub mBinder = new ISmbService.Stub() {

        // Reads the shared connection once into a local so that a worker replacing cifs between
        // the null check and the two calls cannot change which object is cancelled. The connection
        // is told first, through updateCancelStatus and its cancelled field. Then the static
        // mCancel flag is set, which the core methods poll between steps. mCancel stays set until
        // connectShare clears it, so operations started before that also see a cancel.
        @Override
        public void cancel(final int id) throws RemoteException {

            SimpleLog.debugLog(TAG, "cancel In");
            // キャンセルフラグを立てる
            KMAppSmbCifsJni current = cifs;
            if (current != null) {
                current.updateCancelStatus();
                current.cancelled = true;
            }
            mCancel = true;

            SimpleLog.debugLog(TAG, "cancel Out End");
        }

        // Replaces the single shared callback. The core methods read mCallback each time they
        // report, so a callback registered while an operation runs receives that operation's later
        // results.
        @Override
        public void registerCallback(final IKMAppSmbCifsCallBack callback) throws RemoteException {

            SimpleLog.debugLog(TAG, "registerCallback In");

            // コールバックIFの設定
            mCallback = callback;

            SimpleLog.debugLog(TAG, "registerCallback Out End");
        }

        // The listing runs on a FileListThread with a null keyword. Results come back through
        // onFolderInfo or onSearch, chosen by mServiceKind rather than by which binder method was
        // called.
        @Override
        public void getFolderInfo(final SmbAccountInfo accountInfo, final String path) {

            SimpleLog.debugLog(TAG, "getFolderInfo In");
            SimpleLog.debugLog(TAG, "Folder Path = " + path + " Host Name = "
                    + accountInfo.getHostIp());

            // フォルダ内ファイル一覧取得スレッド起動
            new FileListThread(mId, accountInfo, path, null).start();

            SimpleLog.debugLog(TAG, "getFolderInfo Out End");

        }

        // Runs on a FileInfoThread. A successful result comes back through onFileInfo as a list
        // holding one item.
        @Override
        public void getFileInfo(final SmbAccountInfo accountInfo, final String path) {

            SimpleLog.debugLog(TAG, "getFileInfo In");
            SimpleLog.debugLog(TAG, "Server Path = " + path + " Host Name = "
                    + accountInfo.getHostIp());

            // ファイル情報取得
            new FileInfoThread(mId, accountInfo, path).start();

            SimpleLog.debugLog(TAG, "getFileInfo Out End");
        }

        // The mode argument is passed as the file name and appended to remotePath in copyCore.
        // localPath is the local folder handed to copyItem2, and the log labels follow that
        // mapping.
        @Override
        public void download(final SmbAccountInfo accountInfo, final String localPath, final String remotePath, final String mode) {

            SimpleLog.debugLog(TAG, "download In");
            SimpleLog.debugLog(TAG, "serverPath = " + remotePath);
            SimpleLog.debugLog(TAG, "fileName   = " + mode);
            SimpleLog.debugLog(TAG, "folderPath = " + localPath);

            // ダウンロード
            new CopyThread(mId, DOWNLOADFLG, accountInfo, localPath, remotePath, mode).start();

            SimpleLog.debugLog(TAG, "download Out End");
        }

        // Starts an upload on a worker thread, with the same argument mapping as download.
        @Override
        public void upload(final SmbAccountInfo accountInfo, final String localPath, final String remotePath, final String mode) {

            SimpleLog.debugLog(TAG, "upload In");
            SimpleLog.debugLog(TAG, "serverPath = " + remotePath);
            SimpleLog.debugLog(TAG, "fileName   = " + mode);
            SimpleLog.debugLog(TAG, "folderPath = " + localPath);

            // アップロード
            new CopyThread(mId, UPLOADFLG, accountInfo, localPath, remotePath, mode).start();

            SimpleLog.debugLog(TAG, "upload Out End");
        }

        // Starts a search through the same listing path as getFolderInfo, with keyword given.
        @Override
        public void search(final SmbAccountInfo accountInfo, final String path, final String keyword) throws RemoteException {

            SimpleLog.debugLog(TAG, "search In");

            // 検索処理
            new FileListThread(mId, accountInfo, path, keyword).start();

            SimpleLog.debugLog(TAG, "search Out End");
        }

        // isDirectory is passed through to deleteItem2 as the folder flag. The single outcome
        // arrives through onDelete.
        @Override
        public void delete(final SmbAccountInfo accountInfo, final String path, final boolean isDirectory) throws RemoteException {

            SimpleLog.debugLog(TAG, "delete In");

            // 削除処理処理
            new DeleteThread(mId, accountInfo, path, isDirectory).start();

            SimpleLog.debugLog(TAG, "delete Out End");

        }

        // Prepares the next operation: clears the shared cancel flag and stores the kind and id
        // that threads created afterwards will capture. These fields are static, so each call
        // replaces the values for every later operation in the process, whichever client made it.
        @Override
        public void connectShare(final int taskId, final String serviceKind) {

            mCancel = false;

            // サービスの種類設定
            mServiceKind = serviceKind;
            // 識別用ID設定
            mId = taskId;

            SimpleLog.debugLog(TAG, "mServiceKind = " + mServiceKind);
            SimpleLog.debugLog(TAG, "mId          = " + mId);
        }

        // Starts a CreateFolderThread for path. Its result arrives through onCreateFolder, but
        // only while mCancel is clear.
        @Override
        public void createFolder(final SmbAccountInfo accountInfo, final String path) throws RemoteException {

            SimpleLog.debugLog(TAG, "delete In");

            // フォルダ作成処理
            new CreateFolderThread(mId, accountInfo, path).start();

            SimpleLog.debugLog(TAG, "delete Out End");
        }
    };

    /**
     * Static fields outlive any one service instance in the process, so the id and the connection
     * are reset here. The kind, callback and cancel flag keep their previous values.
     */
    @Override
    public void onCreate() {

        SimpleLog.debugLog(TAG, "onCreate In");

        // 識別用IDと接続の初期化
        mId = 0;
        cifs = null;

        SimpleLog.debugLog(TAG, "onCreate Out End");
    }

    /**
     * Only an intent whose action is ACTION_SMB_LIBRARY_START sets the kind and id from its
     * extras, and the id falls back to 0 when that extra is absent. Every binding returns the same
     * binder instance.
     */
    @Override
    public IBinder onBind(final Intent intent) {

        SimpleLog.debugLog(TAG, "onBind In");

        if (intent.getAction().equals(ACTION_SMB_LIBRARY_START)) {

            // サービスの種類設定
            mServiceKind = intent.getStringExtra(
                    SmbService.INTENT_VALUE_KIND);
            // 識別用ID設定
            mId = intent.getIntExtra(SmbService.INTENT_VALUE_ID, 0);

            SimpleLog.debugLog(TAG, "mServiceKind = " + mServiceKind);
            SimpleLog.debugLog(TAG, "mId          = " + mId);
        }

        SimpleLog.debugLog(TAG, "onBind Out End");

        return mBinder;
    }

    /**
     * Sends the client this process's id through onUnbind. If that call throws RemoteException, or
     * NullPointerException because no callback was registered, the service kills its own process.
     * Any other exception is swallowed. Returning false tells the system not to call onRebind when
     * clients bind again.
     */
    @Override
    public boolean onUnbind(final Intent intent) {

        SimpleLog.debugLog(TAG, "onUnbind In");

        // プロセス強制終了
        int pid = android.os.Process.myPid();
        try {
            mCallback.onUnbind(pid);
        } catch (Exception e) {
            if (e instanceof RemoteException || e instanceof NullPointerException) {
                e.printStackTrace();
                SimpleLog.debugLog(TAG, "killProcess()Call pid = " + pid);
                android.os.Process.killProcess(pid);
                SimpleLog.debugLog(TAG, "killProcess()Calld");
            }
        }

        SimpleLog.debugLog(TAG, "onUnbind Out End");

        return false;
    }

    /**
     * フォルダ内ファイル一覧取得メソッド
     * @param id 識別用ID
     * @param accountInfo SMB接続に必要になるアカウント情報
     * @param folderPath フォルダパス
     * @param keyword 検索キーワード(一覧取得時はnull)
     */
    public static void getFileListCore(
            final int id,
            final SmbAccountInfo accountInfo,
            final String folderPath,
            final String keyword) {

        SimpleLog.debugLog(TAG, "getFileListCore In");

        List<SmbFileInfo> folderItems = new ArrayList<SmbFileInfo>();

        // The connection is published in the shared field before initialize2 so that a cancel
        // arriving during initialization reaches it.
        cifs = new KMAppSmbCifsJni(accountInfo, folderPath);

        // 接続
        try {
            // A false return and a thrown exception are both reported as a network failure with
            // the still-empty list. That empty list still produces one callback with the end flag
            // set, so the client always sees an end.
            if (cifs.initialize2() == false) {
                callBackFolderInfoOrSearch(folderItems, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Initialization failed !!!", mCancel);
                SimpleLog.debugLog(TAG, "getFileListCore Out");
                return;
            }
        } catch (Exception e) {
            callBackFolderInfoOrSearch(folderItems, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage(), mCancel);
            SimpleLog.debugLog(TAG, "getFileListCore Out");
            return;
        }

        // キャンセルチェック
        if (mCancel == true) {
            // A cancel seen before listing is reported as success with an empty list and isCancel
            // true.
            callBackFolderInfoOrSearch(folderItems, EXEPTION_KIND_NOEXEPTION, null, mCancel);
            SimpleLog.debugLog(TAG, "getFileListCore Canceld !!Out");
            return;
        }

        // getFolderItems2 receives the keyword, which is null for a plain folder listing. A null
        // result is treated as a failure.
        try {
            // ファイル一覧取得
            folderItems = cifs.getFolderItems2(keyword);

            // キャンセルチェック
            if (mCancel == true) {
                // Items already fetched are still delivered when the cancel arrives during the
                // listing, flagged with isCancel true.
                callBackFolderInfoOrSearch(folderItems, EXEPTION_KIND_NOEXEPTION, null, mCancel);
                SimpleLog.debugLog(TAG, "getFileListCore Canceld !!Out");
                return;
            }

            if (folderItems == null) {
                // The null list is passed on as is, so the callback takes the unchunked branch
                // with the end flag true.
                callBackFolderInfoOrSearch(folderItems, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Unable to get directory content", mCancel);
                SimpleLog.debugLog(TAG, "getFileListCore Out");
                return;
            }

        } catch (Exception e) {
            callBackFolderInfoOrSearch(folderItems, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage(), mCancel);
            SimpleLog.debugLog(TAG, "getFileListCore Out");
            return;
        }

        // コールバック
        callBackFolderInfoOrSearch(folderItems, EXEPTION_KIND_NOEXEPTION, null, mCancel);

        SimpleLog.debugLog(TAG, "getFileListCore Out End");
    }

    /**
     * Sends a listing in chunks of RESULT_NUM_AT_ONE_CALLBACK items, choosing onFolderInfo or
     * onSearch by mServiceKind. With any other kind, nothing is sent. Every chunk carries the same
     * error kind, message and cancel flag, and the end flag marks the final one. A RemoteException
     * stops the remaining chunks and is only printed.
     */
    static void callBackFolderInfoOrSearch(List<SmbFileInfo> folderItems, int exepKind, String exepMessage, boolean isCancel) {

        SimpleLog.debugLog(TAG, "callBackFolderInfoOrSearch In");

        try {

            if (folderItems != null) {

                int start = 0;
                int stop  = RESULT_NUM_AT_ONE_CALLBACK;
                int size  = folderItems.size();
                // The loop test uses <= so that an empty list still yields one callback: size 0
                // gives subList(0, 0) with the end flag true. With 250 items, chunks 0–100 and
                // 100–200 go out with end false. Then stop is clipped from 300 to 250, and 200–250
                // goes out with end true. start becomes 300 and the loop ends.
                while (start <= size) {

                    if (stop > size) {
                        stop = size;
                    }

                    // subList returns a view over folderItems, not a copy, and that view is what
                    // the callback receives.
                    List<SmbFileInfo> workFolderItems = folderItems.subList(start, stop);

                    boolean isCallbackEnd = false;
                    if (stop < size) {
                        isCallbackEnd = false;
                    } else {
                        isCallbackEnd = true;
                    }

                    if (mServiceKind.equals(SERVICE_KIND_FILELIST)) {

                        mCallback.onFolderInfo(workFolderItems, exepKind, exepMessage, isCallbackEnd, isCancel);

                    } else if (mServiceKind.equals(SERVICE_KIND_SERCHFILE)) {

                        mCallback.onSearch(workFolderItems, exepKind, exepMessage, isCallbackEnd, isCancel);
                    }

                    start = start + RESULT_NUM_AT_ONE_CALLBACK;
                    stop  = stop + RESULT_NUM_AT_ONE_CALLBACK;
                }
            } else {
                // A null list cannot be chunked, so it is forwarded as is in one final callback.
                // This path serves both a null listing and the out-of-memory report.
                if (mServiceKind.equals(SERVICE_KIND_FILELIST)) {

                    mCallback.onFolderInfo(folderItems, exepKind, exepMessage, true, isCancel);

                } else if (mServiceKind.equals(SERVICE_KIND_SERCHFILE)) {

                    mCallback.onSearch(folderItems, exepKind, exepMessage, true, isCancel);
                }
            }
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        SimpleLog.debugLog(TAG, "callBackFolderInfoOrSearch Out End");
    }

    /**
     * ファイル情報取得メソッド
     * @param id 識別用ID
     * @param accountInfo SMB接続に必要になるアカウント情報
     * @param serverPath サーバーパス
     */
    public static void getFileInfoCore(
            final int id,
            final SmbAccountInfo accountInfo,
            final String serverPath) {

        SimpleLog.debugLog(TAG, "getFileInfoCore In");

        // Failure callbacks send this list empty. Success sends it holding the single SmbFileInfo
        // from getItemInfo2.
        List<SmbFileInfo> fileInfo = new ArrayList<SmbFileInfo>();

        // As in the listing path, the connection is stored before initialization so that cancel
        // can reach it.
        cifs = new KMAppSmbCifsJni(accountInfo, serverPath);

        // 接続
        try {
            if (cifs.initialize2() == false) {
                try {
                    mCallback.onFileInfo(fileInfo, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Initialization failed!!!");
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
                SimpleLog.debugLog(TAG, "getFileInfoCore Out");
                return;
            }
        } catch (Exception e) {
            try {
                mCallback.onFileInfo(fileInfo, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
            } catch (RemoteException re) {
                re.printStackTrace();
            }
            SimpleLog.debugLog(TAG, "getFileInfoCore Out");
            return;
        }

        // キャンセルチェック
        if (mCancel == true) {
            // A cancel here returns without any onFileInfo call, so this request gets no reply at
            // all.
            SimpleLog.debugLog(TAG, "getFileInfoCore Canceld !!Out");
            return;
        }

        try {

            // ファイル情報取得
            SmbFileInfo workFileInfo = cifs.getItemInfo2();

            // A null from getItemInfo2 is reported as a network failure with the empty list.
            if (workFileInfo == null) {
                try {
                    mCallback.onFileInfo(fileInfo, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Fetching file failed!!!");
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
                SimpleLog.debugLog(TAG, "getFileInfoCore Out");
                return;
            }

            // リスト化
            fileInfo.add(workFileInfo);
        } catch (Exception e) {
            try {
                mCallback.onFileInfo(fileInfo, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
            } catch (RemoteException re) {
                re.printStackTrace();
            }
            SimpleLog.debugLog(TAG, "getFileInfoCore Out");
            return;
        }

        // コールバック
        try {
            mCallback.onFileInfo(fileInfo, EXEPTION_KIND_NOEXEPTION, null);
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        SimpleLog.debugLog(TAG, "getFileInfoCore Out End");
    }

    /**
     * ファイルコピー(DL/UP)メソッド
     * @param id 識別用ID
     * @param cifsFlag ダウンロード/アップロードフラグ
     * @param accountInfo SMB接続に必要になるアカウント情報
     * @param folderPath ローカルフォルダパス
     * @param serverPath サーバーパス
     * @param fileName ファイル名
     */
    public static void copyCore(
            final int id,
            final boolean cifsFlag,
            final SmbAccountInfo accountInfo,
            final String folderPath,
            final String serverPath,
            final String fileName) {

        SimpleLog.debugLog(TAG, "copyCore In");

        // Adds a slash only when serverPath lacks one: "/docs" and "a.pdf" give "/docs/a.pdf", and
        // "/docs/" with "a.pdf" gives the same. Only the server path is joined. folderPath stays
        // the local side passed to copyItem2.
        String fullPath = serverPath;
        if (serverPath.endsWith("/") == false) {
            fullPath = fullPath + "/";
        }
        fullPath = fullPath + fileName;

        // The connection is built on the joined server path, and copyItem2 later moves data
        // between it and the local folder.
        cifs = new KMAppSmbCifsJni(accountInfo, fullPath);

        // The two branches mirror each other. Downloads report through onDownload with both paths,
        // and uploads report through onUpload without them. Progress is only ever 0, on failure or
        // cancel, or 100, on success.
        if (cifsFlag == DOWNLOADFLG) { // DL

             // 接続
            try {
                if (cifs.initialize2() == false) {
                    try {
                        mCallback.onDownload(id, 0, fullPath, folderPath, false, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Initialization failed!!!");
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    }
                    SimpleLog.debugLog(TAG, "copyCore Out");
                    return;
                }
            } catch (Exception e) {
                try {
                    mCallback.onDownload(id, 0, fullPath, folderPath, false, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
                SimpleLog.debugLog(TAG, "copyCore Out");
                return;
            }

            // Cancel is checked before and after copyItem2. A cancel seen either time is reported
            // with the cancelled argument true and no error kind, even if the copy had already
            // finished.
            try {
                // キャンセルチェック
                if (mCancel == true) {
                    mCallback.onDownload(id, 0, fullPath, folderPath, true, EXEPTION_KIND_NOEXEPTION, null);
                    SimpleLog.debugLog(TAG, "copyCore Canceld !!Out");
                    return;
                }

                // ファイルダウンロード
                boolean isSuccess = cifs.copyItem2(folderPath, cifsFlag);

                // キャンセルチェック
                if (mCancel == true) {
                    mCallback.onDownload(id, 0, fullPath, folderPath, true, EXEPTION_KIND_NOEXEPTION, null);
                    SimpleLog.debugLog(TAG, "copyCore Canceld !!Out");
                    return;
                }

                // A false result with no cancel pending is reported as a network failure with
                // progress 0.
                if (isSuccess == false) {
                    try {
                        mCallback.onDownload(id, 0, fullPath, folderPath, false, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Copy failed!!!");
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    }
                    SimpleLog.debugLog(TAG, "copyCore Out");
                    return;
                }

            } catch (Exception e) {
                try {
                    mCallback.onDownload(id, 0, fullPath, folderPath, false, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
                SimpleLog.debugLog(TAG, "copyCore Out");
                return;
            }

            // コールバック
            try {
                // The second catch handles runtime exceptions thrown by the success callback
                // itself and reports them again, still at progress 100 but with the network error
                // kind.
                mCallback.onDownload(id, 100, fullPath, folderPath, false, EXEPTION_KIND_NOEXEPTION, null);
            } catch (RemoteException re) {
                re.printStackTrace();
            } catch (Exception e) {
                try {
                    mCallback.onDownload(id, 100, fullPath, folderPath, false, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
            SimpleLog.debugLog(TAG, "copyCore Out");

        } else if (cifsFlag == UPLOADFLG) { // UP

             // 接続
            try {

                // Upload follows the same sequence as download: initialize, check cancel, copy,
                // check cancel again, then report.
                if (cifs.initialize2() == false) {
                    try {
                        mCallback.onUpload(id, 0, false, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Initialization failed!!!");
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    }
                    SimpleLog.debugLog(TAG, "copyCore Out");
                    return;
                }

            } catch (Exception e) {
                try {
                    mCallback.onUpload(id, 0, false, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
                SimpleLog.debugLog(TAG, "copyCore Out");
                return;
            }

            try {

                // キャンセルチェック
                if (mCancel == true) {
                    // A cancel seen before the upload starts means copyItem2 is never called. The
                    // client gets progress 0 with the cancelled flag true.
                    mCallback.onUpload(id, 0, true, EXEPTION_KIND_NOEXEPTION, null);
                    SimpleLog.debugLog(TAG, "copyCore Canceld !!Out");
                    return;
                }

                // ファイルアップロード
                boolean isSuccess = cifs.copyItem2(folderPath, cifsFlag);

                // キャンセルチェック
                if (mCancel == true) {
                    mCallback.onUpload(id, 0, true, EXEPTION_KIND_NOEXEPTION, null);
                    SimpleLog.debugLog(TAG, "copyCore Canceld !!Out");
                    return;
                }

                if (isSuccess == false) {
                    try {
                        mCallback.onUpload(id, 0, false, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Initialization failed!!!");
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    }
                    SimpleLog.debugLog(TAG, "copyCore Out");
                    return;
                }

            } catch (Exception e) {
                try {
                    mCallback.onUpload(id, 0, false, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
                SimpleLog.debugLog(TAG, "copyCore Out");
                return;
            }

            // コールバック
            try {
                // Success is reported once at progress 100, and a runtime exception from that call
                // is reported again as a network error.
                mCallback.onUpload(id, 100, false, EXEPTION_KIND_NOEXEPTION, null);
            } catch (RemoteException re) {
                re.printStackTrace();
            } catch (Exception e) {
                try {
                    mCallback.onUpload(id, 100, false, EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
            SimpleLog.debugLog(TAG, "copyCore Out");

        } else {
            SimpleLog.debugLog(TAG, "copyCore Out End");
        }
    }

    /**
     * Deletes serverPath as a folder or a file, depending on isFolderFlg, and reports once through
     * onDelete. onDelete takes only a kind and a message, so a cancelled request looks like a
     * plain success with a null message.
     */
    public static void deleteThreadCore(
            final int id,
            final SmbAccountInfo accountInfo,
            final String serverPath,
            final boolean isFolderFlg) {

        SimpleLog.debugLog(TAG, "deleteThreadCore In");

        cifs = new KMAppSmbCifsJni(accountInfo, serverPath);

        // 接続
        try {
            if (cifs.initialize2() == false) {
                try {
                    mCallback.onDelete(EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Initialization failed!!!");
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
                SimpleLog.debugLog(TAG, "deleteThreadCore Out");
                return;
            }
        } catch (Exception e) {
            try {
                mCallback.onDelete(EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
            } catch (RemoteException re) {
                re.printStackTrace();
            }
            SimpleLog.debugLog(TAG, "deleteThreadCore Out");
            return;
        }

        // キャンセルチェック
        if (mCancel == true) {
            try {
                mCallback.onDelete(EXEPTION_KIND_NOEXEPTION, null);
            } catch (RemoteException re) {
                re.printStackTrace();
            }
            SimpleLog.debugLog(TAG, "deleteThreadCore Canceld !!Out");
            return;
        }

        try {

            // ファイル削除
            boolean isSuccess = cifs.deleteItem2(isFolderFlg);

            // When deleteItem2 fails after a cancel was requested, the failure is taken as the
            // effect of the cancel and reported with no error.
            if (isSuccess == false) {

                // キャンセルチェック
                if (mCancel == true) {
                    try {
                        mCallback.onDelete(EXEPTION_KIND_NOEXEPTION, null);
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    }
                    SimpleLog.debugLog(TAG, "deleteThreadCore Canceld !!Out");
                    return;
                }

                try {
                    mCallback.onDelete(EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Deletion failed !!!");
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
                SimpleLog.debugLog(TAG, "deleteThreadCore Out");
                return;
            }

        } catch (Exception e) {
            try {
                mCallback.onDelete(EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
            } catch (RemoteException re) {
                e.printStackTrace();
            }
            SimpleLog.debugLog(TAG, "deleteThreadCore Out");
            return;
        }

        // コールバック
        try {
            mCallback.onDelete(EXEPTION_KIND_NOEXEPTION, null);
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        SimpleLog.debugLog(TAG, "deleteThreadCore Out End");
    }

    /**
     * Creates the folder named by serverPath through createFolderItem2. There is no cancel check
     * between steps. Instead, every onCreateFolder call is skipped while mCancel is set, so a
     * cancelled request ends with no callback at all.
     */
    public static void createFolderThreadCore(
            final int id,
            final SmbAccountInfo accountInfo,
            final String serverPath) {

        SimpleLog.debugLog(TAG, "createFolderThreadCore In");

        cifs = new KMAppSmbCifsJni(accountInfo, serverPath);

        // 接続
        try {
            if (cifs.initialize2() == false) {
                try {
                    if (mCancel != true) {
                        mCallback.onCreateFolder(EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Initialization failed !!!");
                    }
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
                SimpleLog.debugLog(TAG, "createFolderThreadCore Out");
                return;
            }
        } catch (Exception e) {
            try {
                if (mCancel != true) {
                    mCallback.onCreateFolder(EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
                }
            } catch (RemoteException re) {
                re.printStackTrace();
            }
            SimpleLog.debugLog(TAG, "createFolderThreadCore Out");
            return;
        }

        try {
            // フォルダ作成
            boolean isSuccess = cifs.createFolderItem2();

            // A false result means the folder was not created. It is reported as a network failure
            // unless a cancel is pending.
            if (isSuccess == false) {

                try {
                    if (mCancel != true) {
                        mCallback.onCreateFolder(EXEPTION_KIND_KMAPPNETWORKEXCEPTION, "Unable to create folder !!!");
                    }
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
                SimpleLog.debugLog(TAG, "createFolderThreadCore Out");
                return;
            }
        } catch (Exception e) {
            try {
                if (mCancel != true) {
                    mCallback.onCreateFolder(EXEPTION_KIND_KMAPPNETWORKEXCEPTION, e.getMessage());
                }
            } catch (RemoteException re) {
                re.printStackTrace();
            }
            SimpleLog.debugLog(TAG, "createFolderThreadCore Out");
            return;
        }

        // コールバック
        try {
            if (mCancel != true) {
                mCallback.onCreateFolder(EXEPTION_KIND_NOEXEPTION, null);
            }
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        SimpleLog.debugLog(TAG, "createFolderThreadCore Out End");
    }

    /**
     * Carries one listing or search request to getFileListCore. An OutOfMemoryError from the
     * listing is turned into a final callback with a null list and the -3 kind, with isCancel
     * false. finishThread runs in the finally block either way.
     */
    static class FileListThread extends PSMThread {

        int id;
        SmbAccountInfo accountInfo;
        String folderPath;
        String keyword;

        /**
         * All values are captured at construction on the binder thread, including mId. A later
         * connectShare therefore does not change the id this request carries.
         */
        FileListThread(
                final int id,
                final SmbAccountInfo accountInfo,
                final String folderPath,
                final String keyword) {

            SimpleLog.debugLog(TAG, "FileListThread In");

            this.id = id;
            this.accountInfo = accountInfo;
            this.folderPath = folderPath;
            this.keyword   = keyword;

            SimpleLog.debugLog(TAG, "FileListThread Out End");
        }

        @Override
        public void run() {

            SimpleLog.debugLog(TAG, "run In");

            try {
                // フォルダ内ファイル一覧取得
                SmbService.getFileListCore(id, accountInfo, folderPath, keyword);

            } catch (OutOfMemoryError oome) {
                SmbService.callBackFolderInfoOrSearch(null, EXEPTION_KIND_KMAPPEXCEPTION, "OutOfMemoryError", false);

            } finally {
                super.finishThread();
            }

            SimpleLog.debugLog(TAG, "run Out End");
        }
    }

    /**
     * Runs getFileInfoCore with the path and account captured when the binder call was made.
     */
    static class FileInfoThread extends PSMThread {

        int id;
        SmbAccountInfo accountInfo;
        String path;

        FileInfoThread(
                final int id,
                final SmbAccountInfo accountInfo,
                final String path) {

            SimpleLog.debugLog(TAG, "FileInfoThread In");

            this.id = id;
            this.accountInfo = accountInfo;
            this.path = path;

            SimpleLog.debugLog(TAG, "FileInfoThread Out End");
        }

        @Override
        public void run() {

            SimpleLog.debugLog(TAG, "run In");

            // ファイル情報取得 コア処理呼び出し
            SmbService.getFileInfoCore(id, accountInfo, path);

            super.finishThread();

            SimpleLog.debugLog(TAG, "run Out End");
        }
    }

    /**
     * Holds one copy request. download carries the unboxed direction flag that selects the branch
     * in copyCore.
     */
    static class CopyThread extends PSMThread {

        int    id;
        boolean download;
        SmbAccountInfo accountInfo;
        String folderPath;
        String serverPath;
        String   fileName;

        /**
         * fileName receives the binder's mode argument, and folderPath receives its localPath.
         */
        CopyThread(
                final int id,
                final boolean download,
                final SmbAccountInfo accountInfo,
                final String folderPath,
                final String serverPath,
                final String fileName) {
            SimpleLog.debugLog(TAG, "copyThread In");

            this.id            = id;
            this.download    = download;
            this.serverPath = serverPath;
            this.fileName     = fileName;

            this.folderPath  = folderPath;
            this.accountInfo = accountInfo;

            SimpleLog.debugLog(TAG, "copyThread Out End");
        }

        @Override
        public void run() {

            SimpleLog.debugLog(TAG, "copyThread In");

            // ファイルコピー(DL/UP) コア処理呼び出し
            SmbService.copyCore(id, download, accountInfo, folderPath, serverPath, fileName);

            super.finishThread();

            SimpleLog.debugLog(TAG, "copyThread Out End");
        }
    }

    /**
     * Holds one delete request. isFolderFlg comes from the binder's isDirectory argument and is
     * handed through to deleteItem2.
     */
    static class DeleteThread extends PSMThread {

        int id;
        boolean isFolderFlg;
        SmbAccountInfo accountInfo;
        String serverPath;

        DeleteThread(
                final int id,
                final SmbAccountInfo accountInfo,
                final String serverPath,
                final boolean isFolderFlg) {

            SimpleLog.debugLog(TAG, "deleteThread In");

            this.id          = id;
            this.isFolderFlg = isFolderFlg;
            this.serverPath  = serverPath;
            this.accountInfo = accountInfo;

            SimpleLog.debugLog(TAG, "deleteThread Out End");
        }

        @Override
        public void run() {

            SimpleLog.debugLog(TAG, "run In");

            // ファイル情報削除 コア処理呼び出し
            SmbService.deleteThreadCore(id, accountInfo, serverPath, isFolderFlg);

            super.finishThread();

            SimpleLog.debugLog(TAG, "run Out End");
        }
    }

    /**
     * Holds one folder creation request, captured from the binder call, for
     * createFolderThreadCore.
     */
    static class CreateFolderThread extends PSMThread {

        int id;
        String serverPath;
        SmbAccountInfo accountInfo;

        CreateFolderThread(
                final int id,
                final SmbAccountInfo accountInfo,
                final String serverPath) {

            this.id          = id;
            this.serverPath  = serverPath;
            this.accountInfo = accountInfo;
        }

        /**
         * The core method sends its own callbacks, so run only invokes it and then calls
         * finishThread.
         */
        @Override
        public void run() {

            SimpleLog.debugLog(TAG, "run In");

            // フォルダ作成 コア処理呼び出し
            SmbService.createFolderThreadCore(id, accountInfo, serverPath);

            super.finishThread();

            SimpleLog.debugLog(TAG, "run Out End");
        }
    }
}
