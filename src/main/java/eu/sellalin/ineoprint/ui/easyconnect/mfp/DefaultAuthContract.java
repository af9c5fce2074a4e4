/*
 * Defines twelve string keys, each starting with default_auth_, as static fields of a nested
 * class. Nothing here reads or stores values under these keys.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.provider.BaseColumns;

public final class DefaultAuthContract {

    /**
     * Implementing BaseColumns adds its inherited _ID and _COUNT name constants alongside these
     * keys. Every member is static, so no instance is ever needed.
     */
    public static final class DefaultAuthKeys implements BaseColumns {

        public static String loginMode = "default_auth_login_mode";
        public static String userName = "default_auth_user_name";
        public static String userPassword = "default_auth_user_pw";
        public static String departmentName = "default_auth_bumon_name";
        public static String departmentPassword = "default_auth_bumon_pw";
        public static String extServerName = "default_auth_extserver_name";
        public static String extServerFlag = "default_auth_extserver_flg";
        public static String requireLogin = "default_auth_require_login";
        public static String customizedLogin = "default_auth_customized_login";
        public static String useEncryptionWord = "default_auth_use_encryption_word";
        public static String encryptionWord = "default_auth_encryption_word";
        public static String extServerNo = "default_auth_extserver_no";
    }
}
