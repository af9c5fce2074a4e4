package eu.sellalin.ineoprint.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class for managing storage folders within the app's external storage.
 * Provides methods to create, delete, and access various temporary folders.
 */
public class StorageFolders {
    private static final String
            TAG =
            StorageFolders.class.getName();

    /**
     * Root folder path for ineoPRINT
     */
    public static final String
            ROOT_PATH =
            Environment.getExternalStorageDirectory().getPath() + File.separator
                    + "ineoPRINT";

    /**
     * Subfolder names for different temporary file purposes
     */
    private static String[] SUBFOLDER_NAMES = { "", "/mailTemp", "/scanTemp", "/saasTemp",
            "/browserTemp", "/bitmapserviceTemp", "/evernoteTemp", "/mydocTemp" };

    /**
     * Stays null until initializeTmpFolders runs. Every getter concatenates it, so a getter called
     * earlier returns a path that starts with "null".
     */
    private static String baseFolder = null;

    /**
     * Created on the first getInstance call and then reused. All folder state lives in the static
     * fields.
     */
    private static StorageFolders instance = null;

    /**
     * Shared by every timestamped folder. The pattern uses dashes in the time part and kk (hours 1
     * to 24), so a name ends like "14-05-09". Two calls in the same second produce the same name
     * and so share one folder.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd kk-mm-ss");

    /**
     * Private constructor to prevent instantiation.
     * Use getInstance() to obtain an instance.
     */
    private StorageFolders() {
    }

    /**
     * Gets the singleton instance of StorageFolders.
     *
     * @return the singleton instance
     */
    public static StorageFolders getInstance() {
        if (instance == null) {
            instance = new StorageFolders();
        }
        return instance;
    }

    /**
     * Initializes temporary folders for the application.
     * Sets the base folder path and ensures all subfolders exist.
     *
     * @param context the application context
     */
    public void initializeTmpFolders(Context context) {
        // Prefers the app-specific external files directory. When that is unavailable, the same
        // conventional path is built by hand from the package name.
        if (context != null && context.getExternalFilesDir(null) != null) {
            baseFolder = context.getExternalFilesDir(null).getAbsolutePath();
        } else {
            baseFolder = new StringBuffer()
                    .append(
                            Environment
                                    .getExternalStorageDirectory().toString())
                    .append("/Android/data/").append(context.getPackageName()).append("/files")
                    .toString();
        }
        Logger.logDebug(TAG, "initalizeTmpFolder");

        // Index 0 is "", so the base folder itself is created first, then each subfolder. The
        // getters read this array by position, so reordering it changes which folder each getter
        // returns.
        for (int i = 0, length = SUBFOLDER_NAMES.length; i < length; i++) {
            ensureDirectory(baseFolder + SUBFOLDER_NAMES[i]);
        }
    }

    /**
     * Gets the base folder path for all temporary files.
     * Ensures the directory exists before returning the path.
     *
     * @return the base folder name
     */
    public String getBaseFolder() {
        // Recreates the folder if it was deleted after initialization, for example by
        // deleteSubFolder(0).
        String returnFolderName = baseFolder;
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Gets the folder path for mail temporary files.
     * Ensures the directory exists before returning the path.
     *
     * @return the mail temp folder name
     */
    public String getMailTempFolder() {
        // Index 1 is "/mailTemp". Each getter re-checks its folder, so a subfolder removed by
        // deleteSubFolder comes back on the next call.
        String
                returnFolderName =
                baseFolder + SUBFOLDER_NAMES[1];
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Gets the folder path for SaaS temporary files.
     * Ensures the directory exists before returning the path.
     * 
     * @return the SaaS temp folder name
     */
    public String getSaasTempFolder() {
        String
                returnFolderName =
                baseFolder + SUBFOLDER_NAMES[3];
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Index 6 is "/evernoteTemp". It is created on demand like the other subfolders.
     */
    public String getEvernoteTempFolder() {
        String
                returnFolderName =
                baseFolder
                        + SUBFOLDER_NAMES[6];
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Gets a timestamped folder path for SaaS temporary files.
     * Creates a folder named after the current time.
     * 
     * @return the timestamped SaaS temp folder name
     */
    public String getTimestampedSaasFolder() {
        // One folder per second under saasTemp, named with DATE_FORMAT. Calls within the same
        // second return the existing folder.
        String
                returnFolderName =
                getSaasTempFolder() + File.separator
                        + DATE_FORMAT.format(new Date());
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Gets a timestamped folder path for MyDoc temporary files.
     * 
     * @return the timestamped MyDoc temp folder name
     */
    public String getTimestampedMydocFolder() {
        String
                returnFolderName =
                getMydocTempFolder() + File.separator
                        + DATE_FORMAT.format(new Date());
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Gets the folder path for scan temporary files.
     * Ensures the directory exists before returning the path.
     * 
     * @return the scan temp folder name
     */
    public String getScanTempFolder() {
        String
                returnFolderName =
                baseFolder + SUBFOLDER_NAMES[2];
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Gets a timestamped folder path for mail temporary files.
     * Creates a folder named after the current time.
     * 
     * @return the timestamped mail temp folder name
     */
    public String getTimestampedMailFolder() {
        String
                returnFolderName =
                getMailTempFolder() + File.separator
                        + DATE_FORMAT.format(new Date());
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Gets the folder path for browser temporary files.
     * Ensures the directory exists before returning the path.
     * 
     * @return the browser temp folder name
     */
    public String getBrowserTempFolder() {
        String
                returnFolderName =
                baseFolder
                        + SUBFOLDER_NAMES[4];
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Index 7 is "/mydocTemp". Index 5 ("/bitmapserviceTemp") has no getter in this class.
     */
    public String getMydocTempFolder() {
        String
                returnFolderName =
                baseFolder
                        + SUBFOLDER_NAMES[7];
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Gets a timestamped folder path for browser temporary files.
     * 
     * @return the timestamped browser temp folder name
     */
    public String getTimestampedBrowserFolder() {
        String
                returnFolderName =
                getBrowserTempFolder() + File.separator
                        + DATE_FORMAT.format(new Date());
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Gets a timestamped folder path for scan temporary files.
     * 
     * @return the timestamped scan temp folder name
     */
    public String getTimestampedScanFolder() {
        String
                returnFolderName =
                getScanTempFolder() + File.separator
                        + DATE_FORMAT.format(new Date());
        ensureDirectory(returnFolderName);

        return returnFolderName;
    }

    /**
     * Deletes a folder and all its contents recursively.
     * 
     * @param delFolderName the path of the folder to be deleted
     */
    public void deleteFolder(String delFolderName) {
        // A null path is ignored. A path that does not exist makes delete return false and changes
        // nothing.
        if (null != delFolderName) {
            deleteRecursive(new File(delFolderName));
        }
    }

    /**
     * Deletes a subfolder by its index.
     * 
     * @param folderType the index of the subfolder to be deleted
     */
    public void deleteSubFolder(int folderType) {
        // folderType must be 0 to 7, otherwise the array access throws. 0 removes the whole base
        // folder along with every subfolder.
        String delFolderName = baseFolder + SUBFOLDER_NAMES[folderType];
        if (null != delFolderName) {
            deleteRecursive(new File(delFolderName));
        }
    }

    /**
     * Recursively deletes a folder and all its contents.
     * 
     * @param fileOrDirectory the file or directory to be deleted
     * @return true if the deletion was successful, false otherwise
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete removes only empty directories. Results
        // for children are ignored, so the returned value reflects only the top-level delete.
        if (fileOrDirectory.isDirectory()) {
            String[] childList = fileOrDirectory.list();
            for (int i = 0; i < childList.length; i++) {
                deleteRecursive(new File(fileOrDirectory, childList[i]));
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Gets the available storage space in the external storage.
     * 
     * @return the available storage space in bytes
     */
    public long getAvailableStorageBytes() {

        // Measures the whole external storage volume, not baseFolder.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        long available = 0;

        try {
            StatFs smp = new StatFs(path);
            long byte_per_blocks = smp.getBlockSize();
            long aAvailableBlocks = smp.getAvailableBlocks();

            // Both values are widened to long before multiplying. For example, 4096-byte blocks ×
            // 1,000,000 available blocks = 4,096,000,000 bytes.
            available = byte_per_blocks * aAvailableBlocks;
        } catch (IllegalArgumentException IA) {
            IA.printStackTrace();
        }

        return available;
    }

    /**
     * Checks if the external storage is mounted and available.
     * 
     * @return true if the external storage is mounted, false otherwise
     */
    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts. A read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Ensures a directory exists at the specified path.
     * Creates the directory and any necessary parent directories if they do not exist.
     * 
     * @param targetPath the path of the target directory
     * @return true if the directory exists or was successfully created, false otherwise
     */
    private boolean ensureDirectory(String targetPath) {
        // Returns true whenever anything exists at the path, even a regular file. Returns false
        // only when mkdirs fails.
        File target = new File(targetPath);
        boolean isDir = target.isDirectory();
        boolean isFile = target.isFile();

        Logger.logDebug(TAG, "target = " + target.getAbsolutePath() +
                " isExist = " + target.exists() +
                " isFile = " + isFile +
                " idDir = " + isDir);

        if (!target.exists()) {
            if (!target.mkdirs()) {
                Logger.logError(TAG, "failed to make directory. " +
                        target.getAbsolutePath());
                return false;
            }
            Logger.logDebug(TAG, "create Directory!! = " + target.getAbsolutePath() +
                    " isExist = " + target.exists() +
                    " isFile = " + target.isFile() +
                    " idDir = " + target.isDirectory());
        }

        return true;
    }

    /**
     * Exact names of directories under ROOT_PATH that migrateOldFolders moves. Any edit to the
     * text, punctuation included, means that folder is no longer found.
     */
    private static final String[] LEGACY_FOLDER_NAMES = {
            "Please do not create folders.",
            "フォルダは作成しないでください。",
            "S'il vous plaît ne créez pas de dossiers",
            "Por favor, no crean carpetas",
            "Bitte erstellen Sie keine Ordner",
            "폴더를 생성하지 마십시오.",
            "Si prega di non creare cartelle",
            "请不要创建文件夹.",
            "請不要建立資料夾.",
            "Mail_Temp",
            "saasTemp",
    };

    /**
     * マイグレーション処理
     * 旧フォルダ構造を、新規フォルダ構造へ移動する。
     */
    public void migrateOldFolders() {

        // Requires initializeTmpFolders first, since the destination is built from the base folder
        // as <base>/old/<name>. Legacy folders that are absent are skipped. Failures are only
        // logged and the loop continues.
        String oldRootPath = ROOT_PATH + File.separator;
        String newBaseFolder = StorageFolders.getInstance().getBaseFolder() + File.separator + "old" + File.separator;


        for (String folderName : LEGACY_FOLDER_NAMES) {
            File oldTargetDir = new File(oldRootPath, folderName);
            if (!oldTargetDir.exists() || !oldTargetDir.isDirectory()) {
                continue;
            }

            File newTargetDir = new File(newBaseFolder, folderName);
            if (!newTargetDir.exists()) {
                if (!newTargetDir.mkdirs()) {
                    Logger.logError(TAG, "failed to make directory. " + newTargetDir.getAbsolutePath());
                }
            }

            if (!oldTargetDir.renameTo(newTargetDir)) {
                Logger.logError(TAG, "failed to move directory. " + oldTargetDir.getAbsolutePath());
            }
        }
    }

    /**
     * 指定されたディレクトリの"Compressed"フォルダを取得する。
     * フォルダが存在しない場合は作成する。
     * 
     * @param target 対象ディレクトリ
     * @return "Compressed"フォルダ
     */
    public File getCompressedFolder(File target) {
        // The mkdirs result is ignored. If a plain file named "Compressed" exists, the returned
        // File is not a directory.
        String compressPath = target.getAbsolutePath() + "/Compressed";
        File compressedDir = new File(compressPath);
        if (!compressedDir.exists() || !compressedDir.isDirectory()) {
            compressedDir.mkdirs();
        }

        return compressedDir;
    }

    /**
     * 指定されたディレクトリの"UserFiles"フォルダを取得する。
     * フォルダが存在しない場合は作成する。
     * 
     * @param target 対象ディレクトリ
     * @return "UserFiles"フォルダ
     */
    public File getUserFilesFolder(File target) {
        // As with getCompressedFolder, the returned File may not be a directory if mkdirs fails.
        String compressPath = target.getAbsolutePath() + "/UserFiles";
        File userDir = new File(compressPath);
        if (!userDir.exists() || !userDir.isDirectory()) {
            userDir.mkdirs();
        }

        return userDir;
    }

    /**
     * 指定されたディレクトリを中身ごと削除する。
     * サブディレクトリを再帰的に処理し、すべてのファイルを削除する。
     * 
     * @param folder 削除するディレクトリ
     */
    public void clearDirectory(File folder) {
        // A null or missing folder is a no-op. The folder itself is removed too. A file that
        // cannot be deleted silently leaves its parents in place. Passing a plain file deletes
        // that file.
        if (folder == null) {
            return;
        }

        if (!folder.exists()) {
            return;
        }

        File[] files = folder.listFiles();

        if (files != null) {
            for (File currentFile : files) {
                if (currentFile.isFile()) {
                    currentFile.delete();
                } else {
                    clearDirectory(currentFile);
                }
            }
        }

        folder.delete();
    }

    /**
     * サブフォルダを作成する。
     * 
     * @param baseFolder 基準となるフォルダのパス
     * @param subFolderName 作成するサブフォルダの名前
     * @return 作成されたサブフォルダのパス
     */
    public String createSubFolder(String baseFolder, String subFolderName) {
        // The baseFolder parameter hides the static field, so the path is built from the argument,
        // not from the app base folder.
        String returnFolderName = baseFolder + File.separator + subFolderName;
        ensureDirectory(returnFolderName);
        return returnFolderName;
    }

    /**
     * マイドキュメントのロックファイルを表すFileを返す。
     * ファイル名には現在のタイムスタンプを含む。ファイル自体は作成しない。
     * 
     * @return ロックファイルのFile
     */
    public static File createMydocLockFile() {
        // Uses baseFolder without ensuring the directory exists. The name ends in
        // System.currentTimeMillis(), so locks made in the same millisecond share a path.
        return new File(baseFolder + "/mydoclock" + String.valueOf(System.currentTimeMillis()));
    }

}
