/*
 * Wraps the Dropbox API session for one account and hands out its folders and items. setAppKeys
 * must be called before connect, plus setStoredKeys for an account linked earlier. connect then
 * builds the session and API object that the account calls here, and DropboxItem and DropboxFile
 * through getApi, use. Without stored tokens, startAuthentication and finishAuthentication run the
 * login and return the new token pair to keep. getFolder hands out a cached root folder, and
 * getDataFromParam and openFolder fetch metadata for a path and wrap it.
 */
package eu.sellalin.ineoprint.ui.storage.dropbox;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderOpener;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;

public class DropboxStorage implements FolderSource,FolderOpener
{	
	/**
	 * Requests access to the whole Dropbox rather than an app folder.
	 */
	private static final Session.AccessType accessType = Session.AccessType.DROPBOX;
	private String appKey;
	private String appSecret;
	private String accessKey;
	private String accessSecret;
	/**
	 * Null until connect runs.
	 */
	private DropboxAPI<AndroidAuthSession> api;
	private DropboxFolder root;
	
	/**
	 * get display name from account
	 * @return display name
	 */
	public String getAccountName() throws KMAppException
	{
		SimpleLog.debugLog("KMAppDropbox","getAccountName In");
		String name = null;
		// Before connect this returns null with no network call. After it, each call makes an
		// accountInfo request.
		if (api != null) {
			try {
				name = api.accountInfo().displayName;	
			} catch (DropboxException e) {
				e.printStackTrace();
				throw new KMAppException();		
			}
		} else {
			SimpleLog.debugLog("KMAppDropbox","getAccountName Out End");
		}
		return name;
	}

	/**
	 * get uid from account
	 * @return uid
	 */
	public long getUid() throws KMAppException
	{
		SimpleLog.debugLog("KMAppDropbox","getUid In");
		// Stays 0 when not connected.
		long id = 0;
		if (api != null) {
			try {
				id = api.accountInfo().uid;
			} catch (DropboxException e) {
				e.printStackTrace();
				throw new KMAppException();		
			}	
		} else {
			SimpleLog.debugLog("KMAppDropbox","getUid Out End");
		}
		return id;
		
	}
	
	/**
	 * set application keys
	 * @param key application key
	 * @param secret application secret key
	 */
	public void setAppKeys(String key,String secret)
	{
		SimpleLog.debugLog("KMAppDropbox","setKeys In");
		appKey = key;
		appSecret = secret;
		SimpleLog.debugLog("KMAppDropbox","setKeys Out End");
	}
	
	/**
	 * set authentication keys
	 * @param accessKey1 access_key
	 * @param accessSecret1 access_secret
	 */
	public void setStoredKeys(String accessKey1,String accessSecret1) {
		SimpleLog.debugLog("KMAppDropbox","setStoredKeys In");
		accessKey = accessKey1;
		accessSecret = accessSecret1;
		SimpleLog.debugLog("KMAppDropbox","setStoredKeys Out End");
	}
	

	
	/**
	 * get storage name
	 * @return storage name
	 */
	public String getStorageName() {
		SimpleLog.debugLog("KMAppDropbox","getStorageName In");
		SimpleLog.debugLog("KMAppDropbox","getStorageName Out End");
		return ResourceUtil.getStringStorageNameFromAccountType(3);
	}

	/**
	 * connect to host
	 * @return whether the session is linked
	 */
	public boolean connect(){
		SimpleLog.debugLog("KMAppDropbox","connect In");
		AppKeyPair appKeys = new AppKeyPair(appKey, appSecret);
		AndroidAuthSession session;
		// Both stored tokens are needed to reuse a linked session. If either is missing, the
		// session starts unlinked and needs authentication.
		if (accessKey != null && accessSecret != null) {
			AccessTokenPair accessTokens = new AccessTokenPair(accessKey, accessSecret);
			session = new AndroidAuthSession(appKeys, accessType, accessTokens);
		} else {
			session = new AndroidAuthSession(appKeys, accessType);
		}
		api = new DropboxAPI<AndroidAuthSession>(session);
		SimpleLog.debugLog("KMAppDropbox","connect Out End");
		// false means the caller must run startAuthentication before any file access.
		return api.getSession().isLinked();
	}
	
	/**
	 * authenticate this storage
	 * @param context
	 * @return void
	 */
	public void startAuthentication(Context context) throws KMAppAuthException {
		// Refuses to start a login on a session that already holds tokens.
		if (api.getSession().isLinked()) {
			Log.e("KMAppDropbox","startAuthentication" + "_"
					+ KMAppAuthException.class);
			throw new KMAppAuthException();
		}
		// Starts the Dropbox login from the given context. The outcome is collected later by
		// finishAuthentication.
		api.getSession().startAuthentication(context);
	}

	
	/**
	 * finish authentication
	 * @return access token key and secret
	 */
	public String[] finishAuthentication() throws KMAppAuthException {
		if (!api.getSession().authenticationSuccessful()) {
			Log.e("KMAppDropbox", "finishAuthentication" + ""
					+ KMAppAuthException.class);
			throw new KMAppAuthException();
		} else {
			try {
				// Completes the login inside the session. The returned key and secret are the pair
				// setStoredKeys takes on a later start.
				api.getSession().finishAuthentication();

				AccessTokenPair tokens = api.getSession().getAccessTokenPair();
				return new String[] { tokens.key, tokens.secret };
			} catch (IllegalStateException e) {
				Log.e("KMAppDropbox", "finishAuthentication" + "_"
						+ e.toString());
				throw new KMAppAuthException();
			}
		}
	}

	
	/**
	 * get dropbox api 
	 * @return DropboxAPI
	 */
	DropboxAPI<AndroidAuthSession> getApi() {
		SimpleLog.debugLog("KMAppDropbox","getApi In");
		SimpleLog.debugLog("KMAppDropbox","getApi Out End");
		return api;
	}

	/**
	 * get root folder
	 * @return Folder
	 */
	@Override
	public Folder getFolder() throws KMAppNetworkException
	{
		SimpleLog.debugLog("KMAppDropbox","getRoot In");
		// The root is created once, with an empty path set through setPath, and then reused.
		if (root == null) {
			root = new DropboxFolder(this);	
			root.setPath("");		
		}
		SimpleLog.debugLog("KMAppDropbox","getRoot Out End");
		return root;
	}

	/**
	 * get download item from parameter
	 * @return DownloadItem item
	 */
	public DownloadItem getDataFromParam(String param,Handler handler) throws KMAppException {
		SimpleLog.debugLog("KMAppDropbox","getDataFromParam In");
		DownloadItem item = null;
		DropboxAPI.Entry entry;
		try {
			entry = getApi().metadata(param, 0, null, true, null);
			// Directories become DropboxFolder and everything else DropboxFile, both with no
			// parent. On DropboxException the error is logged and null is returned.
			if (entry.isDir) {
				item = new DropboxFolder(this, null, entry);
			} else {
				item = new DropboxFile(this, null, entry);
			}
		} catch (DropboxException e) {
			Log.e("dropbox", "exception");
		}
		SimpleLog.debugLog("KMAppDropbox","getDataFromParam Out End");
		return item;
	}
	/**
	 * get upload container item from parameter
	 * @return Folder container
	 */
	@Override
	public Folder openFolder(String param,Handler handler) throws KMAppException {
		SimpleLog.debugLog("KMAppDropbox","getUploadContainer In");
		SimpleLog.debugLog("KMAppDropbox","getUploadContainer Out End");
		// Expects param to name a folder. A failed lookup passes through as null.
		return (Folder)getDataFromParam(param,handler);
	}

}
