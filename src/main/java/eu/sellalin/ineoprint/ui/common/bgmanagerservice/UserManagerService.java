/*
 * Supplies the login identity from fixed values with no lookup: the user ID is always "001" and
 * admin authority is always granted. Ownership and admin checks built on these two answers
 * therefore always pass, and every caller counts as the same administrator.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

/**
 * <P>
 * ユーザ管理サービスクラス。<br>
 * ユーザ管理機能を提供する
 * </P>
 *
 */
public class UserManagerService {

		public UserManagerService() {
               DebugLog.logVerbose("UserManagerService", "UserManagerService()Str");
               DebugLog.logVerbose("UserManagerService", "UserManagerService()End");
		}

	    /**
         * <p>ユーザIdを取得する</p>
         * <p>常に固定のユーザIDを返す</p>
         *
         * @return userId　
         */
		public String getLoginUserId2() {
               DebugLog.logVerbose("UserManagerService", "getLoginUserId()Str");

                String userId = "001";
               DebugLog.logVerbose("UserManagerService", "getLoginUserId()End");
                 return userId;
               }

	    /**
         * <p>管理権限ユーザかどうかを調べる</p>
         * <p>常に管理者権限ありを返す。</p>
         * @return true 管理者権限
         */
		public boolean getAdminUserAuthority2 () {
               DebugLog.logVerbose("UserManagerService", "getAdminUserAuthority()Str");

                boolean enabed = true;
               DebugLog.logVerbose("UserManagerService", "getAdminUserAuthority()End");
                 return enabed;
		}

}
