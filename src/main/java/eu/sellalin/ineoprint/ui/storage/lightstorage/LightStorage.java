/*
 * Holds one light storage account's settings and token, and hands out folders that point back to
 * it for network work. The constructor copies the account's token fields into a single AuthToken,
 * and files reach that token and the LightStorageClient through the getters. When a request needs
 * a fresh token, ensureValidToken calls refreshToken3. refreshToken3 has the client fetch a token
 * for that same AuthToken, copies the token's fields back into the account settings, and then
 * updates the account record through AccountManager.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import android.os.Handler;
import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderOpener;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;

public class LightStorage implements FolderSource, FolderOpener {
    /**
     * Account the token came from; refreshToken3 writes refreshed token fields into it and reads
     * its id, type, names and root path for the record update.
     */
    private LightStorageAccountInfo settings = null;
    /**
     * One AuthToken per storage; getAuthInfo returns this same object, so a refresh made through
     * any caller is seen by every later caller.
     */
    private AuthToken authInfo = null;
    private LightStorageClient accessHelper = null;

    /**
     * Copies five token fields out of the account into a new AuthToken; after this, token code
     * here only writes those fields back to the account and never reads them from it again.
     */
    public LightStorage(LightStorageAccountInfo account) {
        SimpleLog.debugLog("KMAppLightStorage", "KMAppLightStorage In");
        this.authInfo = new AuthToken();
        this.authInfo.authCode = account.getApprovalCode();
        this.authInfo.accessToken = account.getAccessToken();
        this.authInfo.refreshToken = account.getRefreshToken();
        this.authInfo.expiryMillis = account.getAvailableTerm();
        this.authInfo.redirectUri = account.getRedirectUri();
        this.settings = account;
        this.accessHelper = new LightStorageClient();
        SimpleLog.debugLog("KMAppLightStorage", "KMAppLightStorage Out End");
    }

    @Override
    public Folder getFolder() throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorage", "getRoot In");
        // The root always uses "/" as both its absolute path and its folder path, whatever the
        // account's own root path is.
        LightStorageFolder root = new LightStorageFolder(this);
        root.setAbsolutePath("/");
        String rootName = ResourceUtil.getStringFromResourceId(R.string.saas_account_lightstorage_root_folder_name);
        // Title and display name stay unset when the resource string is empty, so only the paths
        // are guaranteed on the returned root.
        if (!TextUtils.isEmpty(rootName)) {
            root.setTitle(rootName);
            root.setDisplayName(rootName);
        }
        root.setFolderPath("/");
        SimpleLog.debugLog("KMAppLightStorage", "getRoot Out End");
        return root;
    }

    @Override
    public Folder openFolder(String folderPath, Handler handler) throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorage", "getUploadContainerCreater In");
        // A null or empty path yields null instead of an exception, so callers must check the
        // result; any other path is accepted without a request to the server.
        if (TextUtils.isEmpty(folderPath)) {
            SimpleLog.errorLog("KMAppLightStorage", "param is null at getUploadContainerCreater");
            return null;
        }
        LightStorageFolder folder = new LightStorageFolder(this);
        folder.setFolderPath(folderPath);
        SimpleLog.debugLog("KMAppLightStorage", "getUploadContainerCreater Out End");
        return folder;
    }

    public String getStorageName() {
        SimpleLog.debugLog("KMAppLightStorage", "getStorageName In");
        SimpleLog.debugLog("KMAppLightStorage", "getStorageName Out End");
        // Account type 6 is passed as is to the resource lookup.
        return ResourceUtil.getStringStorageNameFromAccountType(6);
    }

    public AuthToken getAuthInfo() {
        SimpleLog.debugLog("KMAppLightStorage", "getAuthInfo In");
        SimpleLog.debugLog("KMAppLightStorage", "getAuthInfo Out End");
        return this.authInfo;
    }

    public LightStorageClient getAccessHelper() {
        SimpleLog.debugLog("KMAppLightStorage", "getAccessHelper In");
        SimpleLog.debugLog("KMAppLightStorage", "getAccessHelper Out End");
        return this.accessHelper;
    }

    /**
     * Collapses any nonzero code from fetchToken into -4, so callers cannot tell refresh failures
     * apart; on success it returns fetchToken's 0 after the settings are updated.
     */
    public int refreshToken3(AuthToken authInfo) {
        SimpleLog.debugLog("KMAppLightStorage", "refreshToken In");
        int result = this.accessHelper.fetchToken(authInfo);
        if (result != 0) {
            SimpleLog.errorLog("KMAppLightStorage", "refreshToken() Request error at refreshToken");
            return -4;
        }
        AccountManager accountManager = AccountManager.getInstance();
        this.settings.setApprovalCode(authInfo.authCode);
        this.settings.setAccessToken(authInfo.accessToken);
        this.settings.setRefreshToken(authInfo.refreshToken);
        this.settings.setAvailableTerm(authInfo.expiryMillis);
        this.settings.setRedirectUri(authInfo.redirectUri);
        // Runs only after all five token setters, so the settings object already holds the new
        // token when the record update is made.
        accountManager.updateAccountRecord(this.settings.getId(), this.settings.getStorageType(), this.settings.getAccountName(), this.settings.getDisplayName(), this.settings.getRootPath(), false);
        SimpleLog.debugLog("KMAppLightStorage", "refreshToken Out End");
        return result;
    }

    /**
     * Returns 0 without a request only when the token has not expired and forceRefresh is false.
     * Every other case calls refreshToken3, so a forced call always hits the network.
     */
    public int ensureValidToken(AuthToken authInfo, boolean forceRefresh) {
        if (!authInfo.isExpired() && !forceRefresh) {
            return 0;
        }
        SimpleLog.debugLog("KMAppLightStorage", "The access-token was expired. Refresh the access-token.");
        return refreshToken3(authInfo);
    }
}
