/*
 * Unlocks the document folder by extracting the lock ZIP from ROOT_PATH into a temporary
 * user-files folder and, once acknowledged, moving the extracted files into ROOT_PATH and deleting
 * the ZIP. runUnlock first moves the ZIP into the temporary compressed folder, unzips it with
 * progress updates, disables canceling and then waits for acknowledge(), while a TimeoutWatcher
 * thread turns the wait into a cancel if no acknowledgement comes within a second. cancelRequested
 * and deleteRequested are the signals shared between the background loop, that watcher and callers
 * of cancel2 and acknowledge. On cancel or error the extracted files are removed and the ZIP is
 * renamed back. The result is 0 on success, 2 on cancel and -1 otherwise.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Context;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * フォルダのロック解除タスクを行うクラス
 */
public class FolderUnlockTask extends PSMAsyncTask<Void, Long, Integer> implements MyDocumentFolderLockService.CancelInterface {
    private static final String TAG = FolderUnlockTask.class.getCanonicalName();
    private ProgressListener2 progressListener = null;
    /**
     * Volatile because cancel2 and TimeoutWatcher set it from other threads while the extraction
     * and wait loops poll it.
     */
    private volatile boolean cancelRequested = false;
    /**
     * Name of the entry being extracted, sent as the subtitle of each progress update.
     */
    private String currentFileName = null;
    private String password = null;
    private String folderName = null;
    private Context context = null;
    /**
     * Set only by acknowledge(); the wait loop in runUnlock spins until it or cancelRequested
     * becomes true.
     */
    private volatile boolean deleteRequested = false;

    public FolderUnlockTask(Context context) {
        super();
        this.context = context;
    }

    public void setProgressListener(ProgressListener2 listener) {
        progressListener = listener;
    }

    /**
     * Must be set before the task runs: unzipEntries calls getBytes on it, and a null value ends
     * the run with -1 through the general catch.
     */
    public void setPassword(String pass) {
        password = pass;
    }

    /**
     * Used both as the ZIP's name in ROOT_PATH and as its name inside the temporary compressed
     * folder.
     */
    public void setFolderName(String name) {
        folderName = name;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return runUnlock(params);
    }

    protected Integer runUnlock(Void... params) {
        Logger.logDebug(TAG,"Start");
        // The compressed and user-files folders are looked up beneath this directory, and it is
        // cleared after every handled outcome.
        File tempDir = StorageFolders.createMydocLockFile();
        // Stays -1 if the ZIP does not exist or the user-files folder is unavailable.
        Integer result = -1;
        String lockedPathString = StorageFolders.ROOT_PATH + File.separator + folderName;
        File lockedZipFile = new File(lockedPathString);
        File tempLockedZipFile = null;
        File tempUserRootFolder = null;

        try {
            if (lockedZipFile.exists()) {
                File compressedFolder = StorageFolders.getInstance().getCompressedFolder(tempDir);
                if (compressedFolder != null && compressedFolder.exists() && compressedFolder.isDirectory()) {
                    File renamedZipFile = new File(compressedFolder.getAbsolutePath() + File.separator + folderName);
                    // A failed rename throws into the general catch with tempLockedZipFile still
                    // null, so there is nothing to rename back.
                    if (!lockedZipFile.renameTo(renamedZipFile)) {
                        throw new Exception();
                    } else {
                        tempLockedZipFile = new File(compressedFolder.getAbsolutePath() + File.separator + folderName);
                    }
                } else {
                    tempLockedZipFile = null; // 取得失敗
                }

                tempUserRootFolder = StorageFolders.getInstance().getUserFilesFolder(tempDir);
                if (tempUserRootFolder != null && tempUserRootFolder.exists() && tempUserRootFolder.isDirectory()) {
                    // 作業用フォルダにZipを展開
                    unzipEntries(tempLockedZipFile, tempUserRootFolder);
                    // unzipEntries throws on its own when cancelled mid-entry; this check catches
                    // a cancel that arrived after its last read.
                    if (cancelRequested) {
                        // キャンセルされたようなので処理中止
                        throw new ExecutionException(new Throwable("cancel unlock"));
                    }
                    // キャンセルを不可とする。
                    if (progressListener != null) {
                        // The listener is told to disable canceling, but cancelRequested can still
                        // be set by the watcher or by cancel2.
                        progressListener.notifyCancelingDisabled();
                    }
                    // スレッド起動
                    new TimeoutWatcher().start();
                    // 削除要求かキャンセルが来るまで待つ
                    while (true) {
                        // Busy-waits without sleeping, and because deleteRequested is checked
                        // first an acknowledgement wins when both flags are set; the watcher is
                        // started only after extraction, so its one second covers just this wait.
                        if (deleteRequested) {
                            // 展開したファイルをMyDocumentのフォルダに移動
                            moveFiles(tempUserRootFolder, tempUserRootFolder);
                            // zipを削除
                            Logger.logDebug(TAG, "delete -> " + tempLockedZipFile.getAbsolutePath());
                            if (!tempLockedZipFile.delete()) {
                                Logger.logError(TAG, "fail to delete. > " + tempLockedZipFile.getAbsolutePath());
                            }
                            result = 0;
                            break;
                        } else if (cancelRequested) {
                            // キャンセルされたようなので処理中止
                            throw new ExecutionException(new Throwable("cancel unlock"));
                        }
                    }
                } else { // 作業用フォルダ作成失敗
                    // ロック用Zipファイルを元の場所に戻す
                    if (tempLockedZipFile != null && !tempLockedZipFile.renameTo(new File(lockedPathString))) {
                        Logger.logDebug(TAG, "rename Failed 1");
                    }
                }
            }
        } catch (ExecutionException e) {
            // 途中でキャンセルされた
            Logger.logError(TAG,"Cancel");
            // 作業用フォルダに展開しかけたファイルを削除
            restoreFromTemp(tempUserRootFolder);
            // ロック用Zipファイルを元の場所に戻す
            if (tempLockedZipFile != null && !tempLockedZipFile.renameTo(new File(lockedPathString))) {
                Logger.logDebug(TAG, "rename Failed 1");
            }
            // Result 2 marks a cancel; the cleanup above always has a non-null tempUserRootFolder
            // because ExecutionException is only thrown after that folder was found.
            result = 2;
        } catch (Exception e) {
            e.printStackTrace();
            // 途中の処理一式のクリーンアップを行う
            if (tempUserRootFolder != null) {
                restoreFromTemp(tempUserRootFolder);
            }
            // ロック用Zipファイルを元の場所に戻す
            if (tempLockedZipFile != null && !tempLockedZipFile.renameTo(new File(lockedPathString))) {
                Logger.logDebug(TAG, "rename Failed 2");
            }
            result = -1;
        }
        // Runs after success, cancel and caught failures alike.
        StorageFolders.getInstance().clearDirectory(tempDir);
        return result;
    }

    /**
     * Recursively moves every file under source to the same relative path under ROOT_PATH,
     * creating directories there as needed; the source directories themselves stay in the temp
     * area until clearDirectory.
     */
    private void moveFiles(File source, File target) {
        String tempTarget = source.getAbsolutePath();
        // Maps the temp prefix onto ROOT_PATH, e.g. target "/t/u" and source "/t/u/a/b" give
        // ROOT_PATH + "/a/b"; runUnlock passes the same folder as source and target so its whole
        // path is that prefix.
        String userFileFolder = tempTarget.replace(target.getAbsolutePath(), StorageFolders.ROOT_PATH);
        File movePath = new File(userFileFolder);
        if (movePath != null && !movePath.exists()) {
            movePath.mkdirs();
        }

        if (source != null) {
            File[] listFiles = source.listFiles();
            for (File list : listFiles) {
                if (list.isFile()) {
                    // A failed rename is only logged and moving continues with the next entry.
                    if (!list.renameTo(new File(userFileFolder + File.separator + list.getName()))) {
                        Logger.logDebug(TAG, "rename Failed " +"3:" + list.getName());
                    }
                } else {
                    moveFiles(list, target);
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        notifyProgress(progress);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onPostResult(result);
    }

    protected void notifyProgress(Long... values) {
        // Slots map in order to length, progress, speedTotal, message and okId; during extraction
        // the first slot is 1, and in the final update it carries the result code.
        if (progressListener != null && values != null) {
            // 進捗状況を通知
            progressListener.onPublishProgress(values[0], values[1], values[2], currentFileName, values[3], values[4], false, null);
        }
        super.onProgressUpdate(values);
    }

    protected void onPostResult(Integer aVoid) {
        // The final result goes out as a last progress update whose first slot is 0, 2 or -1 and
        // whose other slots are 0.
        Logger.logDebug(TAG,"Start");
        // 終了状況を通知
        publishProgress(new Long[]{Long.valueOf(aVoid), 0L, 0L, 0L, 0L});
        super.onPostExecute(aVoid);
    }

    /**
     * 指定されたZipファイルを指定された場所に展開する
     *
     * @param zipFile 展開元Zipファイル
     * @param zipTarget 展開先のフォルダ
     * @throws IOException
     * @throws ExecutionException
     */
    private void unzipEntries(File zipFile, File zipTarget) throws IOException, ExecutionException {
        if (zipFile != null && zipTarget != null) {
            long progressPosition = 0;
            // The maximum is the ZIP's size on disk while the position counts uncompressed bytes
            // written, so the two are not on the same scale.
            long progressMax = zipFile.length();

            int bufSize = 1024 * 100;
            byte[] buffer = new byte[bufSize];
            byte[] password = this.password.getBytes();
            byte[] match = "ineoPRINT for Android".getBytes();
            // cyp has the length of the xorBytes result; its content is overwritten by the read at
            // the start of each entry.
            byte[] cyp = UnlockFolderTask.xorBytes(match, password);
            // The trailing separator keeps a sibling such as "/t/userX" from passing the prefix
            // check for "/t/user".
            String targetRoot = zipTarget.getCanonicalPath() + File.separator;
            ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while((entry = in.getNextEntry()) != null){
                if (entry.isDirectory()) {
                    // Canonical paths resolve "..", so an entry such as "../x" lands outside
                    // targetRoot and is skipped; the same check guards file entries below.
                    File dirtemp  = new File(zipTarget.getAbsolutePath() + File.separator + entry.getName());
                    // 展開先フォルダの外を指すエントリは展開しない
                    if (!dirtemp.getCanonicalPath().startsWith(targetRoot)) {
                        continue;
                    }
                    if (dirtemp != null && (!dirtemp.exists() || !dirtemp.isDirectory())) {
                        dirtemp.mkdirs();
                    }
                } else {
                    File temp = new File(zipTarget.getAbsolutePath() + File.separator + entry.getName());
                    // 展開先フォルダの外を指すエントリは展開しない
                    if (!temp.getCanonicalPath().startsWith(targetRoot)) {
                        // Closing the entry lets getNextEntry move on without reading its data.
                        in.closeEntry();
                        continue;
                    }
                    File tempParent = temp.getParentFile();
                    if(!tempParent.exists()){
                        tempParent.mkdirs();
                    }
                    currentFileName = temp.getName();

                    // エントリ先頭のキー長分のバイトを読み込む
                    int len = in.read(cyp, 0, cyp.length);
                    // The bytes read into cyp just above are not written to this file; copying
                    // starts after them.
                    BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(temp.getAbsolutePath()));
                    // Each entry's bytes add to one running position across the whole archive.
                    while ((len = in.read(buffer,0,buffer.length)) != -1) {
                        //キャンセル要求が来ているかを確認
                        if (cancelRequested) {
                            //要求が来ている場合はZip処理を中止
                            in.closeEntry();
                            // On cancel both streams are closed and the partly written file is
                            // left for restoreFromTemp to remove.
                            stream.close();
                            in.close();
                            throw new ExecutionException(new Throwable("cancel unlock"));
                        }
                        //ストリームに書き込む
                        stream.write(buffer, 0, len);
                        progressPosition += len;
                        // Sent from the background thread; onProgressUpdate forwards it to the
                        // listener.
                        publishProgress(new Long[]{Long.valueOf(1), Long.valueOf(progressPosition), Long.valueOf(progressMax), 0L, 0L});
                    }
                    in.closeEntry();
                    stream.flush();
                    stream.close();
                }
            }
            in.close();
        }
    }

    /**
     * Deletes everything the scan finds under tempFolder except the single path
     * tempFolder/folderName.
     */
    private boolean restoreFromTemp(File tempFolder) {
        // ロックファイル以外の一時ファイルを削除する
        String lockFileName = tempFolder.getAbsolutePath() + File.separator + folderName;
        FileScanner scaner = new FileScanner(tempFolder, lockFileName);
        ArrayList<File> files = scaner.getFiles();
        return deleteFiles(files);
    }

    /**
     * Removes only directories, children first; a path naming a file is ignored, so files must
     * already be gone or the directory delete fails and is logged.
     */
    private void deleteRecursively(String path) {
        File target = new File(path);
        if (target != null && target.exists() && target.isDirectory()) {
            String[] listStrings = target.list();
            if (listStrings != null) {
                for (String lists : listStrings) {
                    deleteRecursively(path + File.separator + lists);
                }
            }
            if (!target.delete()) {
                Logger.logError(TAG, "fail to delete. > " + target.getAbsolutePath());
            }
        }
    }

    /**
     * 一定時間内に削除要求が来なければキャンセルフラグを立てる
     */
    private class TimeoutWatcher extends PSMThread {
        /**
         * Gives acknowledge() one second; an interrupt is treated like a timeout and also requests
         * cancel.
         */
        @Override
        public void run() {
            try {
                sleep(1000);
                if (!deleteRequested) {
                    FolderUnlockTask.this.cancelRequested = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                FolderUnlockTask.this.cancelRequested = true;
            } finally {
                // Runs on every path, so the thread is finished whether or not it timed out.
                super.finishThread();
            }
        }
    }

    /**
     * Files are deleted first so the directories, listed parent before child by FileScanner, are
     * empty when deleteRecursively removes them bottom-up; the result is false in every case.
     */
    private boolean deleteFiles(ArrayList<File> target) {
        ArrayList<File> directories = new ArrayList<File>();
        boolean ret = false;
        for (File lists : target) {
            Logger.logDebug(TAG, "delete -> " + lists.getAbsolutePath());
            if (lists.isDirectory()) {
                directories.add(lists);
            } else {
                if (!lists.delete()) {
                    Logger.logError(TAG, "fail to delete. > " + lists.getAbsolutePath());
                }
            }
        }
        if (directories != null && directories.size() > 0) {
            for (File deleteRecursively : directories) {
                deleteRecursively(deleteRecursively.getAbsolutePath());
            }
        }
        return ret;
    }

    /**
     * Only raises the flag; the background thread notices it at its next poll, and the call
     * reports true regardless.
     */
    @Override
    public boolean cancel2() {
        Logger.logDebug(TAG, "Start");
        // キャンセルフラグを立てる
        cancelRequested = true;
        return true;
    }

    @Override
    public void acknowledge() {
        // Lets the wait loop move the files and delete the ZIP; it takes effect only if it arrives
        // before the watcher's timeout sets cancelRequested.
        deleteRequested = true;
    }
}
