/*
 * Static facade over AppPreferences for the home screen's setting dialogs. Each getter reads one
 * key and returns a fixed default when nothing is stored. Each setter writes that key straight
 * away. No value is cached here, so every call reflects the current preference file.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Context;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.log.AppUtility;

/**
 * Settings of the home screen's setting dialogs (My Documents, scan register folder), kept in the
 * app's preference file.
 */
public class LauncherSettingPrefs {

    /**
     * These keys belong only to this class; docDelete uses AppPreferences.docDelete, which is
     * shared with any other code that reads that constant.
     */
    private static final String DOC_LOCK_ENABLE = "doc_lock_enable";
    private static final String DOC_LOCK_VER210 = "doc_lock_ver210";
    private static final String DOC_LOCK_PASSWORD = "doc_lock_password";
    private static final String LOCK_FILE_EXIST = "lock_file_exist";
    private static final String SCAN_REGISTER_DEFAULT_DIRECTORY = "scan_register_default_directory";
    private static final String SCAN_REGISTER_CHOOSER_ENABLE = "scan_register_chooser_enable";

    /**
     * Private constructor: all access goes through the static methods.
     */
    private LauncherSettingPrefs() {
    }

    /**
     * Looks up the singleton on every call instead of keeping a reference.
     */
    private static AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    public static boolean getDocDelete(Context context) {
        // When no answer has been stored, the delete confirmation is on.
        return prefs().loadBoolean(context, AppPreferences.docDelete, true);
    }

    public static void setDocDelete(Context context, boolean deleteConfirm) {
        prefs().saveBoolean(context, AppPreferences.docDelete, deleteConfirm);
    }

    public static boolean getDocLockEnable(Context context) {
        // Document lock and the lock-file flag are off until they are saved as true.
        return prefs().loadBoolean(context, DOC_LOCK_ENABLE, false);
    }

    public static void setDocLockEnable(Context context, boolean enable) {
        prefs().saveBoolean(context, DOC_LOCK_ENABLE, enable);
    }

    public static boolean getDocLockVer210(Context context) {
        return prefs().loadBoolean(context, DOC_LOCK_VER210, false);
    }

    public static void setDocLockVer210(Context context, boolean enable) {
        prefs().saveBoolean(context, DOC_LOCK_VER210, enable);
    }

    public static String getDocLockPassword(Context context) {
        // Returns the stored string, or the fixed default when no password has been saved.
        return prefs().loadString(context, DOC_LOCK_PASSWORD, "");
    }

    public static void setDocLockPassword(Context context, String password) {
        prefs().saveString(context, DOC_LOCK_PASSWORD, password);
    }

    public static boolean getLockFileExist(Context context) {
        return prefs().loadBoolean(context, LOCK_FILE_EXIST, false);
    }

    public static void setLockFileExist(Context context, boolean exist) {
        prefs().saveBoolean(context, LOCK_FILE_EXIST, exist);
    }

    /**
     * Encoded target folder (see ScanFileUtils); My Documents' root until one is chosen.
     */
    public static String getScanRegisterDefaultDirectory(Context context) {
        // The default is rebuilt on every call and never written back, so the key stays absent
        // until setScanRegisterDefaultDirectory runs.
        String def = AppUtility.joinLengthPrefixed(new String[] { "1", StorageFolders.ROOT_PATH });
        return prefs().loadString(context, SCAN_REGISTER_DEFAULT_DIRECTORY, def);
    }

    public static void setScanRegisterDefaultDirectory(Context context, String directory) {
        prefs().saveString(context, SCAN_REGISTER_DEFAULT_DIRECTORY, directory);
    }

    public static boolean getScanRegisterChooserEnable(Context context) {
        // The folder chooser is on until it is saved as false.
        return prefs().loadBoolean(context, SCAN_REGISTER_CHOOSER_ENABLE, true);
    }

    public static void setScanRegisterChooserEnable(Context context, boolean enable) {
        prefs().saveBoolean(context, SCAN_REGISTER_CHOOSER_ENABLE, enable);
    }

    public static String getDefaultSaveFolder(Context context) {
        // Same key as getScanRegisterDefaultDirectory, so setting either folder changes what both
        // return.
        return getScanRegisterDefaultDirectory(context);
    }
}
