/*
 * Client side of an SMB file service. Each public request method records its arguments in static
 * fields, creates a RequestState as currentRequest and starts a ServiceStartTask; that task binds
 * the service or, if it is already bound, runs processRequest. processRequest registers the result
 * callback, connects the share and calls the service operation that matches currentRequest.kind.
 * Outcomes reach the listener through notifyResult, which picks the SmbResultCallback method for
 * the kind and clears currentRequest. All state is static and shared by every instance, so one
 * request runs at a time: starting another while currentRequest is set throws, and the returned
 * SmbRequestCanceller finds its request by dispatchId.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.smb.service.ISmbService;
import eu.sellalin.ineoprint.ui.storage.smb.service.SmbService;

import java.util.ArrayList;
import java.util.List;

public class SmbCifsClient {

    public static ArrayList<SmbFileInfo> fileList = null;
    public static SmbFileInfo[] fileArray = new SmbFileInfo[0];

    /**
     * Set by the constructor; the service start and unbind tasks and disconnectService use it to
     * bind and unbind the service.
     */
    static Context context = null;
    /**
     * Proxy of the bound service, null while unbound; SmbServiceConnection sets and clears it, and
     * ServiceStartTask binds only while it is null.
     */
    static ISmbService smbService = null;
    static SmbAccountInfo account = null;
    /**
     * Arguments of the current request, read by processRequest. folderPath is the listed or
     * searched folder, or the third path given to download and upload. serverPath is the split-off
     * folder for download, the serverPath argument of upload, and the new folder's path for
     * createFolder.
     */
    public static String folderPath = null;
    public static String serverPath = null;
    public static String filePath = null;
    public static String fileName = null;
    public static String searchKeyword = null;
    public static SmbFileInfo selectedFile = null;
    /**
     * Delete's isDirectory flag held as the text "true" or "false" and read back in processRequest
     * with Boolean.valueOf.
     */
    static String recursiveFlag = null;

    /**
     * Handler and listener of the latest request. processRequest posts the unbind task to the
     * handler after a cancel, and notifyResult and the callback tasks call the listener.
     */
    static Handler callbackHandler = null;
    static SmbResultCallback listener = null;

    static int transferSize = 0;

    /**
     * Request id counter. Each request method sends its current value in the intent and to the
     * canceller, RequestState copies it into dispatchId, and the method then increments it.
     */
    static int requestId = 0;
    /**
     * Raised by SmbRequestCanceller.cancel, checked by processRequest before an operation starts,
     * and reset by notifyResult.
     */
    static boolean cancelFlag = false;
    /**
     * The single request in flight: it is non-null from a request method until notifyResult, and a
     * new request while it is set throws "Duplicate Processing !!".
     */
    static RequestState currentRequest = null;
    static ServiceConnection serviceConnection = new SmbServiceConnection();
    int timeoutMillis = 5000;

    static boolean busy = false;

    static final String KMAPP_TAG = "KMAppSmbCifs";

    /**
     * One callback object, registered with the service before every operation in processRequest.
     */
    private static final IKMAppSmbCifsCallBack serviceCallback = new SmbCifsServiceCallback();

    /**
     * notifyResult calls the method for the request's kind. The upload and download callback tasks
     * also call the two progress methods directly for intermediate progress, with a null error.
     */
    public interface SmbResultCallback {
        // フォルダ情報の取得
        void onFolderList(ArrayList<SmbFileInfo> list, KMAppException error);
        // ファイル情報の取得
        void onFileInfo(SmbFileInfo list, KMAppException error);
        // アップロードのコールバック
        void onUploadProgress(int requestId, int progress, KMAppException error);
        // ダウンロードのコールバック
        void onDownloadProgress(int requestId, int progress, String serverPath, String fileName, KMAppException error);
        // 検索のコールバック
        void onSearchResult(ArrayList<SmbFileInfo> list, KMAppException error);
        // 削除のコールバック
        void onDeleteFinished(KMAppException error);
        // フォルダ作成のコールバック
        void onCreateFolderFinished(KMAppException error);
    }

    // コンストラクタ
    public SmbCifsClient(Context context) {
        super();
        // context is static, so the last constructed client's context is the one every static
        // method and task uses.
        this.context = context;
    }

    /**
     * Unbinds the service if it is bound, then waits in 100 ms steps, at most 50 polls or 5000 ms,
     * until smbService becomes null, and leaves early if a sleep is interrupted.
     */
    public static void disconnectService() {
        if (smbService != null && serviceConnection != null) {
            try {
                if (serviceCallback != null)
                    smbService.registerCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
                smbService = null;
            }
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered; the proxy is then dropped, so the wait below ends at once.
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                SimpleLog.errorLog(KMAPP_TAG, "Service not registered");
                smbService = null;
            }
        }
        // unbindServiceの完了を待つ
        int limtMs = 5 * 1000;
        // smbService is cleared by SmbServiceConnection.onServiceDisconnected or by the catch
        // blocks above; otherwise the loop stops once the 5000 ms budget is used up.
        while (smbService != null) {
            if (limtMs <= 0)
                break;
            try {
                Thread.sleep(100);
                limtMs -= 100;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Runs the current request against the bound service. It is called by ServiceStartTask when
     * the service is already bound, or by onServiceConnected right after binding, and it assumes
     * smbService is set. The kind strings here must match the ones the request methods store, or
     * no branch runs.
     */
    public static void processRequest() {
        SimpleLog.debugLog(KMAPP_TAG, "serviceProcess In");
        String KIND_FILELIST = "SERVICE_KIND_FILELIST";
        String KIND_FILEINFO = "SERVICE_KIND_FILEINFO";
        String KIND_SAVEFILE = "SERVICE_KIND_SAVEFILE";
        String KIND_LOADFILE = "SERVICE_KIND_LOADFILE";
        String KIND_SERCHFILE = "SERVICE_KIND_SERCHFILE";
        String KIND_DELETEFILE = "SERVICE_KIND_DELETEFILE";
        String KIND_CREATEFOLDER = "SERVICE_KIND_CREATEFOLDER";

        if (currentRequest == null)
            return;
        SimpleLog.debugLog(KMAPP_TAG, "mCancelFlg　= " + cancelFlag);
        // A cancel that lands before the operation starts skips the operation and posts the unbind
        // to the request's handler instead; without a handler the operation still runs.
        if (cancelFlag && callbackHandler != null) {
            try {
                smbService.registerCallback(serviceCallback);
                callbackHandler.post(new ServiceUnbindTask());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        // Every branch first registers the callback and connects the share under dispatchId. If
        // that throws, failRequest has already notified and cleared the request, so the branch
        // returns instead of calling the operation.
        if (currentRequest.kind.equals(KIND_FILELIST)) {
            try {
                smbService.registerCallback(serviceCallback);
                smbService.connectShare(currentRequest.dispatchId, currentRequest.kind);
            } catch (RemoteException e) {
                failRequest(e);
                return;
            }
            try {
                smbService.getFolderInfo(account, folderPath);
            } catch (RemoteException e) {
                failRequest(e);
            }
        } else if (currentRequest.kind.equals(KIND_FILEINFO)) {
            try {
                smbService.registerCallback(serviceCallback);
                smbService.connectShare(currentRequest.dispatchId, currentRequest.kind);
            } catch (RemoteException e) {
                failRequest(e);
                return;
            }
            try {
                smbService.getFileInfo(account, filePath);
            } catch (RemoteException e) {
                failRequest(e);
            }
        } else if (currentRequest.kind.equals(KIND_LOADFILE)) {
            try {
                smbService.registerCallback(serviceCallback);
                smbService.connectShare(currentRequest.dispatchId, currentRequest.kind);
            } catch (RemoteException e) {
                failRequest(e);
                return;
            }
            try {
                // folderPath is the directory passed to download(), and serverPath plus fileName
                // are the two halves split from its filePath.
                smbService.download(account, folderPath, serverPath, fileName);
            } catch (RemoteException e) {
                failRequest(e);
            }
        } else if (currentRequest.kind.equals(KIND_SAVEFILE)) {
            try {
                smbService.registerCallback(serviceCallback);
                smbService.connectShare(currentRequest.dispatchId, currentRequest.kind);
            } catch (RemoteException e) {
                failRequest(e);
                return;
            }
            try {
                smbService.upload(account, folderPath, serverPath, fileName);
            } catch (RemoteException e) {
                failRequest(e);
            }
        } else if (currentRequest.kind.equals(KIND_SERCHFILE)) {
            try {
                smbService.registerCallback(serviceCallback);
                smbService.connectShare(currentRequest.dispatchId, currentRequest.kind);
            } catch (RemoteException e) {
                failRequest(e);
                return;
            }
            try {
                smbService.search(account, folderPath, searchKeyword);
            } catch (RemoteException e) {
                failRequest(e);
            }
        } else if (currentRequest.kind.equals(KIND_DELETEFILE)) {
            try {
                smbService.registerCallback(serviceCallback);
                smbService.connectShare(currentRequest.dispatchId, currentRequest.kind);
            } catch (RemoteException e) {
                failRequest(e);
                return;
            }
            // Boolean.valueOf returns true only for "true", ignoring case, so a null flag means a
            // non-directory delete.
            Boolean isDirectory = Boolean.valueOf(recursiveFlag);
            try {
                smbService.delete(account, filePath, isDirectory.booleanValue());
            } catch (RemoteException e) {
                failRequest(e);
            }
        } else if (currentRequest.kind.equals(KIND_CREATEFOLDER)) {
            try {
                smbService.registerCallback(serviceCallback);
                smbService.connectShare(currentRequest.dispatchId, currentRequest.kind);
            } catch (RemoteException e) {
                failRequest(e);
                return;
            }
            try {
                smbService.createFolder(account, serverPath);
            } catch (RemoteException e) {
                failRequest(e);
            }
        }
        SimpleLog.debugLog(KMAPP_TAG, "serviceProcess Out End");
    }


    /**
     * ファイル一覧を取得します。
     *
     * @param folderPath ファイル一覧を取得するフォルダのパス
     * @param listener   コールバック
     * @return リクエスト
     * @throws KMAppException 処理中のリクエストがある
     */
    public RequestCanceller getFolderInfo(SmbAccountInfo acnt, String folderPath, Handler handler, SmbResultCallback listener) throws KMAppException {
        // Throws while another request is current; otherwise it stores the account, folder,
        // handler and listener for processRequest and starts the service thread.
        SimpleLog.debugLog(KMAPP_TAG, "getFolderInfo In");
        KMAppException e = null;
        if (currentRequest != null) {
            e = new KMAppException("Duplicate Processing !!");
            SimpleLog.debugLog(KMAPP_TAG, "Duplicate Processing !!");
            throw e;
        }
        // currentRequest must exist before startService so the service thread finds it; its
        // constructor copies the current requestId into dispatchId.
        currentRequest = new RequestState();
        this.account = acnt;
        this.folderPath = folderPath;

        this.callbackHandler = handler;
        this.listener = listener;

        String kind_folderinfo = "SERVICE_KIND_FILELIST";
        currentRequest.kind = kind_folderinfo;
        Intent intent = new Intent(context, SmbService.class);
        intent.putExtra("INTENT_VALUE_KIND", currentRequest.kind);
        intent.putExtra("INTENT_VALUE_ID", requestId);
        intent.setAction("ACTION_SMB_LIBRARY_START");

        // Returns at once: binding and the listing run on the started thread, and the outcome
        // reaches listener.onFolderList.
        this.startService(intent);

        // The canceller gets the same id as dispatchId, taken before the increment. For example,
        // counter 3 gives dispatchId 3, intent id 3 and canceller 3, and then the counter becomes
        // 4.
        RequestCanceller canceller = new SmbRequestCanceller(requestId);

        requestId++;
        SimpleLog.debugLog(KMAPP_TAG, "getFolderInfo Out End");
        return canceller;
    }

    /**
     * ファイル情報を取得します。
     *
     * @param filePath ファイル情報を取得するファイルのパス
     * @param listener コールバック
     * @return リクエスト
     * @throws KMAppException 処理中のリクエストがある
     */
    public RequestCanceller getFileInfo(SmbAccountInfo acnt, String filePath, Handler handler, SmbResultCallback listener) throws KMAppException {
        // Same flow as getFolderInfo, using filePath and kind SERVICE_KIND_FILEINFO; the outcome
        // arrives through listener.onFileInfo.
        SimpleLog.debugLog(KMAPP_TAG, "getFileInfo In");
        KMAppException e = null;
        if (currentRequest != null) {
            e = new KMAppException("Duplicate Processing !!");
            SimpleLog.debugLog(KMAPP_TAG, "getFileInfo Out");
            throw e;
        }
        currentRequest = new RequestState();
        this.account = acnt;
        this.filePath = filePath;
        this.callbackHandler = handler;
        this.listener = listener;

        String kind_fileinfo = "SERVICE_KIND_FILEINFO";
        currentRequest.kind = kind_fileinfo;
        Intent intent = new Intent(context, SmbService.class);
        intent.putExtra("INTENT_VALUE_KIND", currentRequest.kind);
        intent.putExtra("INTENT_VALUE_ID", requestId);
        intent.setAction("ACTION_SMB_LIBRARY_START");
        this.startService(intent);

        RequestCanceller canceller = new SmbRequestCanceller(requestId);

        requestId++;

        SimpleLog.debugLog(KMAPP_TAG, "getFolderInfo Out End");
        return canceller;
    }

    /**
     * Throws while another request is current. Otherwise it splits filePath into serverPath and
     * fileName, keeps fileDirectory as folderPath and size as transferSize, and starts the service
     * thread; progress reaches listener.onDownloadProgress.
     */
    public RequestCanceller download(SmbAccountInfo acnt, String filePath, String fileDirectory, int size, Handler handler, SmbResultCallback listener) throws KMAppException {
        SimpleLog.debugLog(KMAPP_TAG, "download In");
        KMAppException e = null;
        if (currentRequest != null) {
            e = new KMAppException("Duplicate Processing !!");
            SimpleLog.debugLog(KMAPP_TAG, "download Out");
            throw e;
        }
        currentRequest = new RequestState();
        String kind_loadfile = "SERVICE_KIND_LOADFILE";

        currentRequest.kind = kind_loadfile;
        account = acnt;
        transferSize = size;
        this.callbackHandler = handler;
        this.listener = listener;

        // Splits filePath after its last slash: "/share/dir/a.pdf" gives folder "/share/dir/" and
        // name "a.pdf". With no slash the index is 0, so the name is the whole path and the folder
        // is empty.
        int index = filePath.lastIndexOf("/") + 1;
        String sName = filePath.substring(index);
        String sFolderPath = filePath.substring(0, index);

        this.serverPath = sFolderPath;
        this.fileName = sName;
        this.folderPath = fileDirectory;

        SimpleLog.debugLog(KMAPP_TAG, "mServerPath " + this.serverPath);
        SimpleLog.debugLog(KMAPP_TAG, "mFileName " + this.fileName);
        SimpleLog.debugLog(KMAPP_TAG, "mFolderPath " + this.folderPath);

        Intent intent = new Intent(context, SmbService.class);
        intent.putExtra("INTENT_VALUE_KIND", currentRequest.kind);
        intent.putExtra("INTENT_VALUE_ID", requestId);
        intent.setAction("ACTION_SMB_LIBRARY_START");
        this.startService(intent);

        RequestCanceller canceller = new SmbRequestCanceller(requestId);

        requestId++;

        SimpleLog.debugLog(KMAPP_TAG, "download Out End");
        return canceller;
    }

    /**
     * Throws while another request is current. Otherwise it stores serverPath, fileName and
     * loadPath (as folderPath) for processRequest, which passes them to the service's upload;
     * progress reaches listener.onUploadProgress.
     */
    public RequestCanceller upload(SmbAccountInfo acnt, String serverPath, String fileName, String loadPath, int size, Handler handler, SmbResultCallback listener) throws KMAppException {
        SimpleLog.debugLog(KMAPP_TAG, "upload In");
        KMAppException e = null;
        if (currentRequest != null) {
            e = new KMAppException("Duplicate Processing !!");
            SimpleLog.debugLog(KMAPP_TAG, "upload Out");
            throw e;
        }
        currentRequest = new RequestState();

        String kind_savefile = "SERVICE_KIND_SAVEFILE";
        account = acnt;
        currentRequest.kind = kind_savefile;
        this.serverPath = serverPath;
        this.fileName = fileName;
        this.folderPath = loadPath;
        transferSize = size;
        this.callbackHandler = handler;
        this.listener = listener;

        Intent intent = new Intent(context, SmbService.class);
        intent.putExtra("INTENT_VALUE_KIND", currentRequest.kind);
        intent.putExtra("INTENT_VALUE_ID", requestId);
        intent.setAction("ACTION_SMB_LIBRARY_START");
        this.startService(intent);

        RequestCanceller canceller = new SmbRequestCanceller(requestId);

        requestId++;
        SimpleLog.debugLog(KMAPP_TAG, "upload Out End");
        return canceller;
    }

    /**
     * The folder to search goes into folderPath and the keyword into searchKeyword. currentRequest
     * is created after the fields here, but still before requestId is incremented, so dispatchId
     * still matches the canceller.
     */
    public RequestCanceller search(SmbAccountInfo acnt, String serverPath, String searchStr, Handler handler, SmbResultCallback listener) throws KMAppException {
        SimpleLog.debugLog(KMAPP_TAG, "search In");
        KMAppException e = null;
        if (currentRequest != null) {
            e = new KMAppException("Duplicate Processing !!");
            SimpleLog.debugLog(KMAPP_TAG, "search Out");
            throw e;
        }
        account = acnt;
        folderPath = serverPath;
        searchKeyword = searchStr;
        this.callbackHandler = handler;
        this.listener = listener;
        currentRequest = new RequestState();
        String kind_seachfile = "SERVICE_KIND_SERCHFILE";
        currentRequest.kind = kind_seachfile;

        Intent intent = new Intent(context, SmbService.class);
        intent.putExtra("INTENT_VALUE_KIND", currentRequest.kind);
        intent.putExtra("INTENT_VALUE_ID", requestId);
        intent.setAction("ACTION_SMB_LIBRARY_START");
        this.startService(intent);
        RequestCanceller canceller = new SmbRequestCanceller(requestId);

        requestId++;
        SimpleLog.debugLog(KMAPP_TAG, "search Out End");

        return canceller;
    }


    /**
     * Throws while another request is current. isDirectory reaches processRequest as the text in
     * recursiveFlag and is passed to the service's delete, and the outcome reaches
     * listener.onDeleteFinished.
     */
    public RequestCanceller delete(SmbAccountInfo acnt, String filePath, boolean isDirectory, Handler handler, SmbResultCallback listener) throws KMAppException {
        SimpleLog.debugLog(KMAPP_TAG, "delete In");
        KMAppException e = null;
        if (currentRequest != null) {
            e = new KMAppException("Duplicate Processing !!");
            SimpleLog.debugLog(KMAPP_TAG, "delete Out");
            throw e;
        }
        currentRequest = new RequestState();
        this.account = acnt;
        this.filePath = filePath;
        this.recursiveFlag = String.valueOf(isDirectory);
        this.callbackHandler = handler;
        this.listener = listener;

        String kind_deletefile = "SERVICE_KIND_DELETEFILE";
        currentRequest.kind = kind_deletefile;

        Intent intent = new Intent(context, SmbService.class);
        intent.putExtra("INTENT_VALUE_KIND", currentRequest.kind);
        intent.putExtra("INTENT_VALUE_ID", requestId);
        intent.setAction("ACTION_SMB_LIBRARY_START");

        this.startService(intent);
        RequestCanceller canceller = new SmbRequestCanceller(requestId);

        requestId++;
        SimpleLog.debugLog(KMAPP_TAG, "delete Out End");

        return canceller;
    }

    /**
     * Throws while another request is current. The new folder's path is stored in serverPath,
     * which processRequest passes to the service's createFolder, and the outcome reaches
     * listener.onCreateFolderFinished.
     */
    public RequestCanceller createFolder(SmbAccountInfo acnt, String folderPath, Handler handler, SmbResultCallback listener) throws KMAppException {
        KMAppException e = null;
        if (currentRequest != null) {
            e = new KMAppException("Duplicate Processing !!");
            SimpleLog.debugLog(KMAPP_TAG, "delete Out");
            throw e;
        }
        currentRequest = new RequestState();
        this.account = acnt;
        this.serverPath = folderPath;
        this.callbackHandler = handler;
        this.listener = listener;

        String kind_createfolder = "SERVICE_KIND_CREATEFOLDER";
        currentRequest.kind = kind_createfolder;

        Intent intent = new Intent(context, SmbService.class);
        intent.putExtra("INTENT_VALUE_KIND", currentRequest.kind);
        intent.putExtra("INTENT_VALUE_ID", requestId);
        intent.setAction("ACTION_SMB_LIBRARY_START");
        this.startService(intent);

        RequestCanceller canceller = new SmbRequestCanceller(requestId);

        requestId++;
        SimpleLog.debugLog(KMAPP_TAG, "delete Out End");

        return canceller;
    }


    /**
     * Starts a new ServiceStartTask thread for each request and returns without waiting for
     * binding or the operation.
     */
    void startService(Intent intent) {
        SimpleLog.debugLog(KMAPP_TAG, "serviceStart In");
        ServiceStartTask t = new ServiceStartTask(this, intent);
        t.start();
        SimpleLog.debugLog(KMAPP_TAG, "serviceStart Out End");
    }


    /**
     * Delivers the current request's outcome to the listener method for its kind. It then clears
     * currentRequest and cancelFlag even when there is no listener, which lets the next request
     * start. fileList and searchResults are declared as List and cast unchecked to ArrayList, so
     * they must be ArrayList instances or null.
     */
    static void notifyResult() {
        SimpleLog.debugLog(KMAPP_TAG, "notifyResult In");
        if (currentRequest != null && listener != null) {
            if (currentRequest.kind.equals("SERVICE_KIND_FILELIST")) {
                listener.onFolderList((ArrayList) currentRequest.fileList,
                        currentRequest.error);
            } else if (currentRequest.kind.equals("SERVICE_KIND_FILEINFO")) {
                listener.onFileInfo(currentRequest.fileInfo,
                        currentRequest.error);
            } else if (currentRequest.kind.equals("SERVICE_KIND_SAVEFILE")) {
                listener.onUploadProgress(
                        currentRequest.requestId,
                        currentRequest.progress,
                        currentRequest.error);
            } else if (currentRequest.kind.equals("SERVICE_KIND_LOADFILE")) {
                listener.onDownloadProgress(
                        currentRequest.requestId,
                        currentRequest.progress,
                        currentRequest.serverPath,
                        currentRequest.fileName,
                        currentRequest.error
                );
            } else if (currentRequest.kind.equals("SERVICE_KIND_SERCHFILE")) {
                listener.onSearchResult((ArrayList) currentRequest.searchResults, currentRequest.error);
            } else if (currentRequest.kind.equals("SERVICE_KIND_DELETEFILE")) {
                listener.onDeleteFinished(currentRequest.error);
            } else if (currentRequest.kind.equals("SERVICE_KIND_CREATEFOLDER")) {
                listener.onCreateFolderFinished(currentRequest.error);
            }
        }
        currentRequest = null;
        cancelFlag = false;
        SimpleLog.debugLog(KMAPP_TAG, "notifyResult Out End");
    }


    /**
     * Wraps the RemoteException's message in a KMAppException and ends the request through
     * notifyResult; currentRequest must be set when this is called.
     */
    private static void failRequest(RemoteException e) {
        SimpleLog.debugLog(KMAPP_TAG, "RemoteException e = " + e);
        currentRequest.error = new KMAppException(e.getMessage());
        notifyResult();
    }

    /**
     * Maps the numeric code to an exception carrying errMsg: -1 gives KMAppDataNotExist, -2
     * KMAppNetworkException and -3 KMAppException. Any other code, including 0, returns null.
     */
    static KMAppException createException(int errCode, String errMsg) {
        KMAppException exception = null;
        // リクエストに対するエラーを処理
        if (errCode == -1) {
            exception = new KMAppDataNotExist(errMsg);
        } else if (errCode == -2) {
            exception = new KMAppNetworkException(errMsg);
        } else if (errCode == -3) {
            exception = new KMAppException(errMsg);
        }

        return exception;
    }


    /**
     * Per-request record filled by the request methods, the callback tasks and cancel, and read by
     * notifyResult. requestId starts at -1 until a callback task copies the service's id in.
     * dispatchId is fixed at creation from the client counter and names the request to
     * connectShare and to its canceller.
     */
    static class RequestState {
        public String kind;
        public int requestId;
        public String fileName;
        public String serverPath;
        public int progress;
        public KMAppException error;
        public List<SmbFileInfo> fileList;
        public List<SmbFileInfo> searchResults;
        public SmbFileInfo fileInfo;
        public int dispatchId;

        private RequestState() {
            kind = null;
            requestId = -1;
            dispatchId = SmbCifsClient.requestId;

            error = null;

            fileList = null;
            searchResults = null;
            fileInfo = null;
        }
    }

    /**
     * Cancels by id through the service, and only while its own request is the current one; a
     * canceller of a finished request does nothing.
     */
    public class SmbRequestCanceller extends RequestCanceller {

        SmbRequestCanceller(int requestId) {
            super(requestId);
        }

        /**
         * Marks progress -1, asks the service to cancel this id and raises cancelFlag, so
         * processRequest skips an operation that has not started yet. A RemoteException is only
         * logged, and the flag is still raised.
         */
        @Override
        public void cancel() {
            SimpleLog.debugLog(KMAPP_TAG, "SmbCifsRequestCanceller.cancel In");
            // Only the request this canceller was made for is cancelled.
            if (currentRequest == null || currentRequest.dispatchId != getRequestId())
                return;
            currentRequest.progress = -1;
            if (smbService != null) {
                try {
                    smbService.cancel(getRequestId());
                } catch (RemoteException e) {
                    SimpleLog.debugLog(KMAPP_TAG, "RemoteException e = " + e);
                }
            }
            SmbCifsClient.cancelFlag = true;
            SimpleLog.debugLog(KMAPP_TAG, "SmbCifsRequestCanceller.cancel Out End");
        }
    }

}
