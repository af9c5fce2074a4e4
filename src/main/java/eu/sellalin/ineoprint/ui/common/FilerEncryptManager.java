/*
 * Coordinates encrypting and decrypting files through a bound service. bindService connects, and
 * FilerServiceConnection then sets service and registers callback. startEncrypt and startDecrypt
 * filter the chosen paths by the .ineopaenc suffix, pair each path with a free target name from
 * its parent folder, reset the shared pendingFiles, successFiles and failedFiles, and start a
 * background task. The completion tasks posted through callback read these same fields, close
 * progressDialog and notify listener and the one-shot listeners. onBackPressed and onResult let
 * the user confirm a cancel.
 */
package eu.sellalin.ineoprint.ui.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;
import eu.sellalin.ineoprint.ui.storage.StorageMarker;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ファイル暗号化/暗号解除処理を管理するクラス
 *
 */
public class FilerEncryptManager implements CmnYesNoDialogFragment.ResultListener {

    /** 当クラスのタグ情報 */
    static final String TAG = FilerEncryptManager.class.getName();

    /**
     * One-shot listeners added by decryptFiles; the completion tasks call each one and then empty
     * the list.
     */
    ArrayList<OperationListener> listeners = new ArrayList<OperationListener>();

    /** アクティビティ */
    FragmentActivity activity = null;

    /** ハンドラー */
    Handler handler = new Handler();

    /** ファイル暗号化プログレスダイアログ */
    EncryptProgressDialog progressDialog = null;

    /** ファイル暗号化サービス */
    IFilerEncryptService service = null;

    /**
     * Listener given to the constructor and called by the completion tasks when not null; unlike
     * listeners, it is never cleared.
     */
    OperationListener listener = null;

    /** ダイアログフラグメント */
    CmnYesNoDialogFragment dialogFragment = null;

    /** 操作対象ファイルパス */
    String[] pendingFiles = null;
    /** 操作済みファイルパス */
    ArrayList<String> successFiles = null;
    /** 操作失敗ファイルパス */
    ArrayList<String> failedFiles = null;

    /**
     * Registered with the service in FilerServiceConnection and unregistered in unbind.
     * FilerEncryptCallback is built with this manager, so its tasks reach the shared fields.
     */
    final IFilerEncryptCallback.Stub callback = new FilerEncryptCallback(this);

    /**
     * ファイル暗号化サービス接続管理クラス
     */
    private ServiceConnection serviceConnection = new FilerServiceConnection(
            this);

    /**
     * ファイル暗号化マネージャを生成します。
     *
     * @param activity
     *            アクティビティ
     * @param listener
     *            処理完了リスナー
     */
    public FilerEncryptManager(FragmentActivity activity,
            OperationListener listener) {

        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Told when an encryption or decryption ends, with the lists of paths that succeeded and
     * failed; cancellation is true when the end came from a cancel.
     */
    public interface OperationListener {

        public void onEncryptFinished(ArrayList<String> successFiles,
                ArrayList<String> failedFiles, boolean cancellation);

        public void onDecryptFinished(ArrayList<String> successFiles,
                ArrayList<String> failedFiles, boolean cancellation);

    }

    /**
     * ファイル暗号化サービスをバインドします。
     *
     * @param savedInstanceState
     *            前回保存データ
     */
    public void bindService(Bundle savedInstanceState) {

        if (activity != null) {

            /* ファイル暗号化サービスをバイントする */
            Intent data = new Intent(activity, FilerEncryptService.class);
            // The Intent names the service class, and BIND_AUTO_CREATE creates the service if
            // needed. service stays null until FilerServiceConnection.onServiceConnected sets it.
            activity.bindService(data, this.serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * @param savedInstanceState
     *            前回保存データ
     */
    public void restoreState(Bundle savedInstanceState) {
    }

    /**
     * スタートイベントを処理します。
     */
    public void onStart() {
    }

    /**
     * ポーズイベントを処理します。
     */
    public void onPause() {
    }

    /**
     * フラグメントにリスナーを設定します。
     *
     * @param fragment
     *            リスナーを追加するフラグメント
     */
    public void attachDialogListener(Fragment fragment) {

        /* ダイアログフラグメントへリスナーの追加 */
        if (fragment != null) {
            // Matched by simple class name, so a subclass of CmnYesNoDialogFragment is not given
            // the listener.
            String _class = fragment.getClass().getSimpleName();
            if (_class.equals(CmnYesNoDialogFragment.class.getSimpleName())) {
                ((CmnYesNoDialogFragment) fragment).setListener(this);
            }
        }
    }

    /**
     * サービスからのバインドを解除するための処理を行います。
     */
    public void unbind() {

        /* ファイル暗号化サービスからのコールバックを登録解除する */
        if (activity != null) {
            if (service != null) {
                try {
                    // The callback is unregistered before unbinding. If that call throws,
                    // unbindService is skipped because both calls share one try.
                    service.unregisterCallback2(callback);
                    activity.unbindService(serviceConnection);
                } catch (RemoteException e) {
                    Logger.logError(TAG,
                            "onDestroy > " + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other exception is logged as well, such as the IllegalArgumentException
                    // unbindService throws for a connection that is not bound.
                    Logger.logError(TAG,
                            "onDestroy > " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the cancel confirmation that onBackPressed shows; dialog ids other than 1 are
     * ignored.
     */
    @Override
    public void onResult(int dialog_id, int button_id) {

        if (1 == dialog_id) {

            if (AlertDialog.BUTTON_POSITIVE == button_id) {

                // Cancelling needs the connected service; if it is gone, the click does nothing.
                if (service != null) {

                    /* ファイル暗号化キャンセルタスクを実行する */
                    new CancelEncryptTask(this)
                            .activate(new Void[] {});
                }
            } else {
                if (service != null) {
                    try {
                        // Any other button resumes: the progress dialog, hidden by onBackPressed,
                        // is shown again unless the service reports status 2.
                        if (2 != service.getProgress()) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing() == false) {
                                    progressDialog.show();
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        Logger.logError(TAG,
                                "onClick > " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * ファイル暗号化処理を開始します。
     *
     * @param fileNames
     *            ファイルパスリスト
     * @param folderPath
     *            フォルダパス
     */
    public boolean startEncrypt(String[] fileNames, String folderPath) {

        Logger.logTrace(TAG);

        /* メンバ変数初期化 */
        // 暗号化対象ファイルフィルタリング
        pendingFiles = filterUnencrypted(fileNames);
        // The result lists are recreated on every start, so counts from an earlier run are lost.
        // The completion tasks compare their sizes with pendingFiles.length.
        successFiles = new ArrayList<String>();
        failedFiles = new ArrayList<String>();

        // pendingFiles is null when no path lacks the suffix or the unique-name lookup fails; in
        // that case no task starts.
        if (pendingFiles != null && pendingFiles.length > 0) {
            /* ファイル暗号化タスクを実行する */
            new EncryptTask(this, pendingFiles)
                    .activate(new String[] { folderPath });
        }

        Logger.logNote(TAG);
        // Returns true even when nothing was started.
        return true;
    }

    public boolean decryptFiles(String[] fileNames, String folderPath,
            OperationListener listener) {
        // Added before starting, so this run's completion task finds it, and a completion task
        // clears it afterwards. If no encrypted file is pending, nothing starts and it stays
        // queued until some completion task clears the list.
        listeners.add(listener);
        return startDecrypt(fileNames, folderPath);
    }

    public boolean startDecrypt(String[] fileNames, String folderPath) {

        SimpleLog.debugLog(TAG, "startDecrypt Start");

        /* メンバ変数初期化 */
        pendingFiles = filterEncrypted(fileNames);
        // Same reset as startEncrypt, but only paths ending in .ineopaenc are kept.
        successFiles = new ArrayList<String>();
        failedFiles = new ArrayList<String>();

        if (pendingFiles != null && pendingFiles.length > 0) {
            /* ファイル暗号解除タスクを実行する */
            new DecryptTask(this, pendingFiles)
                    .activate(new String[] { folderPath });
        }

        SimpleLog.debugLog(TAG, "startDecrypt End");
        // Always returns true, as startEncrypt does.
        return true;
    }

    /**
     * バックキーイベントを処理します。
     */
    protected boolean onBackPressed() {

        Logger.logTrace(TAG);

        // Becomes true only when the cancel confirmation is shown, which tells the caller the back
        // press was handled.
        boolean processed = false;

        /* プログレスダイアログが生成済みか判断する */
        if (progressDialog != null) {

            if (progressDialog.isShowing()) {
                // The progress dialog is hidden first; onResult shows it again when the user
                // declines to cancel.
                progressDialog.dismiss();
            }

            if (service != null) {

                /* ファイル暗号化状況を取得する */
                int status;
                try {
                    status = service.getProgress();
                } catch (RemoteException e) {
                    Logger.logError(TAG, "onBackPressed > "
                            + e.getMessage());
                    e.printStackTrace();
                    // On a remote failure status 2 is assumed, so no confirmation appears and
                    // false is returned.
                    status = 2;
                }

                /* ファイル暗号化中か判断する */
                if (1 == status) {

                    int message = -1;
                    int title = -1;
                    // progressMode 1 selects the encryption texts; any other mode, such as 2,
                    // selects the decryption texts.
                    if (1 == progressDialog.progressMode) {
                        message = R.string.encrypt_is_cancel_dialog_message;
                        title = R.string.encrypt_dialog_title;
                    } else {
                        message = R.string.decrypt_is_cancel_dialog_message;
                        title = R.string.decrypt_dialog_title;
                    }

                    /* キャンセル確認ダイアログの生成 */
                    dialogFragment = new CmnYesNoDialogFragment(activity,
                            1, title, message);

                    dialogFragment.show(activity.getSupportFragmentManager(),
                            "CmnYesNoDialogFragment");
                    processed = true;
                }
            }
        }
        Logger.logNote(TAG);
        return processed;
    }

    /**
     * ファイル暗号化/解除提示用のプログレスダイアログ
     */
    class EncryptProgressDialog extends ProgressDialog {

        /**
         * Stays 0 until configure runs with a non-null activity; onBackPressed reads it to choose
         * the confirmation texts.
         */
        int progressMode = 0;

        /**
         * Lets code that holds only the dialog reach the owning manager.
         */
        final FilerEncryptManager manager = FilerEncryptManager.this;

        /**
         * ファイル暗号化提示用のプログレスダイアログを生成します。
         *
         * @param context
         *            コンテキスト
         */
        public EncryptProgressDialog(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            // Pairs with addInhibitor in show, so the dialog is registered with
            // PSMFragmentActivity only while it is shown.
            PSMFragmentActivity.removeInhibitor(this);
        }

        @Override
        public void show() {
            super.show();
            PSMFragmentActivity.addInhibitor(this);
        }

        /**
         * プログレスダイアログ生成に必要なデータを設定します。
         *
         * @param mode
         *            表示モード(1:暗号化 2:暗号解除 3:暗号化キャンセル)
         * @param max
         *            プログレスダイアログで表示する最大値
         */
        @SuppressLint("NewApi")
        protected void configure(int mode, int max) {
            // With no activity nothing is configured, and progressMode keeps its old value.
            if (activity != null) {
                this.progressMode = mode;

                /* ダイアログの設定 */
                // 共通設定
                setIndeterminate(false);
                setProgressStyle(ProgressDialog.STYLE_SPINNER);
                setCancelable(true);
                setMax(max);

                // 個別設定
                setProgress(0);
                if (1 == mode) {
                    setTitle(R.string.encrypt_dialog_title);
                    setMessage(activity
                            .getString(R.string.encrypt_dialog_message));
                } else if (2 == mode) {
                    setTitle(R.string.decrypt_dialog_title);
                    setMessage(activity
                            .getString(R.string.decrypt_dialog_message));
                } else if (3 == mode) {
                    setTitle(R.string.encrypt_cancel_dialog_title);
                    setMessage(activity
                            .getString(R.string.encrypt_cancel_dialog_message));
                    // The user cannot dismiss the cancel progress, and it returns before the
                    // cancel button and cancel listener are added.
                    setCancelable(false);
                    return;
                }
                // Modes other than 3, including unknown ones, get a cancel button and a cancel
                // listener tied to this dialog.
                setButton(activity.getString(R.string.dialog_cancel),
                        new DialogClickListener(this));

                setOnCancelListener(new DialogCancelListener(this));

                return;
            }
        }
    }

    /**
     * Keeps paths not ending in .ineopaenc, so {"/d/a.pdf", "/d/b.ineopaenc"} gives {"/d/a.pdf"},
     * then pairs each path with a target name. Returns null for null input, when nothing is kept,
     * or when the lookup fails.
     */
    private String[] filterUnencrypted(String[] fileNames) {

        String[] undecryptFiles = null;

        if (fileNames != null) {
            ArrayList<String> undecryptions = new ArrayList<String>();
            for (int i = 0; i < fileNames.length; i++) {
                String fileName = fileNames[i];
                if (fileName.endsWith(".ineopaenc") == false) {
                    undecryptions.add(fileNames[i]);
                }
            }

            int size = undecryptions.size();

            if (size > 0) {

                undecryptFiles = new String[size];

                for (int i = 0; i < size; i++) {
                    undecryptFiles[i] = undecryptions.get(i);
                }

                undecryptFiles = getUniqueFileNames(undecryptFiles);

            } else {

                undecryptFiles = null;
            }
        }

        return undecryptFiles;
    }

    /**
     * Mirror of filterUnencrypted that keeps only paths ending in .ineopaenc: "/d/b.ineopaenc" is
     * kept and "/d/a.pdf" is dropped.
     */
    private String[] filterEncrypted(String[] fileNames) {

        String[] decryptFiles = null;

        if (fileNames != null) {

            ArrayList<String> encryptions = new ArrayList<String>();

            for (int i = 0; i < fileNames.length; i++) {

                String fileName = fileNames[i];
                if (fileName.endsWith(".ineopaenc") == true) {
                    encryptions.add(fileNames[i]);
                }
            }

            int size = encryptions.size();

            if (size > 0) {

                decryptFiles = new String[size];

                for (int i = 0; i < size; i++) {
                    decryptFiles[i] = encryptions.get(i);
                }

                decryptFiles = getUniqueFileNames(decryptFiles);

            } else {

                decryptFiles = null;
            }
        }

        return decryptFiles;
    }


    /**
     * ファイルパスの一意のファイルパスリストを取得します。
     * @param originalFilePaths
     * @return 取得したファイルパスリスト
     */
    private String[] getUniqueFileNames(String[] originalFilePaths){
        String[] uniquePaths = null;
        if(originalFilePaths != null){
            if(0 < originalFilePaths.length){
                // 先頭データのフォルダを参照する
                String directoryPath = originalFilePaths[0];
                // The folder of the first path is used for all entries, so "/d/a.pdf" gives "/d".
                // A path without a separator leaves no folder, and the result is then null.
                if(directoryPath != null && 0 <= directoryPath.indexOf(File.separator)){
                    directoryPath = directoryPath.substring(0, directoryPath.lastIndexOf(File.separator));
                }else{
                    directoryPath = null;
                }

                Folder parent = null;
                List<DownloadItem> parentChildren = null;
                if(directoryPath != null){
                    try {
                        // Lists the folder's current children once, so every name in the batch is
                        // checked against the same list.
                        parent = (Folder) new LocalStorage().getDataFromParam(directoryPath,
                                handler);
                        if(parent != null){
                            parentChildren = parent.listChildren((StorageMarker) null, (Handler) null);
                        }
                    } catch (KMAppException e) {
                        e.printStackTrace();
                        // A storage error abandons the whole batch with null.
                        return uniquePaths;
                    }
                }

                if(parentChildren != null){
                    // Built only when the folder was listed; otherwise null is returned.
                    uniquePaths = new String[originalFilePaths.length];
                    for(int number = 0; number < originalFilePaths.length; number++){
                        String original = originalFilePaths[number];
                        if(original == null){
                            Log.e(TAG, "getUniqueFileNames originalFilePath is null i:" + number);
                            // One null entry discards the whole batch.
                            return null;
                        }
                        String uniqueName = getUniqueFileName(original, parentChildren, parent);
                        // Each entry joins the original path with its target name, or "" when none
                        // was found, through AppUtility.joinLengthPrefixed.
                        uniquePaths[number] = AppUtility.joinLengthPrefixed(
                                new String[] { original, uniqueName != null ? uniqueName : "" });
                    }
                }
            }
        }
        return uniquePaths;
    }

    /**
     * ファイルパス別の一意のファイルパスを取得します。
     * @param originalFilePath
     * @param parentChildren
     * @param parent
     * @return 取得したファイルパス
     */
    private String getUniqueFileName(String originalFilePath, List<DownloadItem> parentChildren, Folder parent){
        String uniquePath = null;
        if(originalFilePath != null){
            if(parentChildren != null && parent != null){

                String originalFileName = originalFilePath;
                // Only the last path segment is compared, so "/d/a.pdf" gives "a.pdf".
                int path = originalFileName.lastIndexOf(File.separator);
                if(0 <= path){
                    originalFileName = originalFileName.substring(path + 1);
                }
                // The target flips the suffix: "a.pdf" tries "a.pdf.ineopaenc", and
                // "a.pdf.ineopaenc" tries "a.pdf".
                String challengeName = null;
                // 暗号化ファイル判定
                if(originalFileName.endsWith(".ineopaenc") == true){
                    // 暗号化ファイルは拡張子を取り除く
                    challengeName = originalFileName.substring(0, originalFileName.lastIndexOf(".ineopaenc"));
                }else{
                    challengeName = originalFileName + ".ineopaenc";
                }


                DownloadItem checkFile = null;
                KMAppApplicationBase mApplication = KMAppApplicationBase.getKMApplication();
                while(challengeName != null){
                    if(mApplication != null){
                        try {
                            checkFile = mApplication.findItemByName(parentChildren, challengeName);
                            if(checkFile != null){
                                // A name already in the folder is replaced by nextFileName's
                                // candidate and checked again; a null candidate ends the loop.
                                challengeName = nextFileName(challengeName);
                            }else{
                                // A name that is exactly ".ineopaenc" strips to "" and is only
                                // logged.
                                if(challengeName.equals("") == false ){
                                    DownloadItem uniqueFile = parent.getChild(challengeName);
                                    if(uniqueFile != null){
                                        // The found item is added to the shared list, so later
                                        // files in the same batch treat this name as taken.
                                        parentChildren.add(uniqueFile);
                                        return uniqueFile.getMimeType();
                                    }
                                }else{
                                    Log.e(TAG, "challengeName equals \"\"");
                                }
                                return null;
                            }
                        } catch (KMAppException e) {
                            e.printStackTrace();
                            return uniquePath;
                        }
                    }
                }
                // Reached when nextFileName yields null, which ends the search with null.
                Log.e(TAG, "getUniqueFileName checkFile == null");
            }
        }
        return uniquePath;
    }

    /**
     * 次のファイル名を取得します。
     * @param baseName
     * @return 次のファイル名
     */
    private String nextFileName(String baseName){
        // Asks the application for a unique name on the part before .ineopaenc and then re-adds
        // the suffix, so it stays last; other names are passed whole.
        if(baseName != null){
            KMAppApplicationBase mApplication = KMAppApplicationBase.getKMApplication();
            if(mApplication != null){
                // 暗号化ファイル判定
                if(baseName.endsWith(".ineopaenc") == true){
                    // ベース文字を取り出し拡張子を付加する
                    baseName = baseName.substring(0, baseName.lastIndexOf(".ineopaenc"));
                    baseName = mApplication.getUniqueName(baseName) + ".ineopaenc";
                }else{
                    baseName = mApplication.getUniqueName(baseName);
                }
            }else{
                // Without the application object null is returned, which stops the caller's
                // search.
                baseName = null;
            }
        }
        return baseName;
    }

}
