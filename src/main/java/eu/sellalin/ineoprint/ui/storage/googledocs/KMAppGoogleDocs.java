/*
 * Gives one Google Drive account a lazily built Drive client and folder objects for the storage
 * browser. getDriveService builds the client on first use over a Credential that is itself created
 * once and seeded with the account's tokens; both are cached per instance. refreshToken2 asks that
 * Credential for a new access token and writes it back to the account record. release drops only
 * the Drive client, so a rebuilt client reuses the same Credential. getFolder and openFolder only
 * create GoogleDocsFolder objects and make no network call.
 */
package eu.sellalin.ineoprint.ui.storage.googledocs;

import android.os.Handler;
import android.text.TextUtils;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderOpener;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;

import java.io.IOException;

/**
 * One Google Drive account: builds the Drive v2 client from the stored tokens, refreshes the
 * access token when Drive refuses it, and opens the root or a folder named by its parameter
 * (the folder's id and title, length-prefixed). The Drive and token endpoints are settings
 * (system properties "googledrive.root" and "googledrive.token").
 */
public class KMAppGoogleDocs implements FolderSource, FolderOpener {
	private static final String TAG = "KMAppGoogleDocs";
	public static final String CLIENT_ID = "GOOGLE_CLIENT_ID_PLACEHOLDER";
	public static final String CLIENT_ID_FOR_SIGN_IN = CLIENT_ID;
	public static final String CLIENT_SECRET = "GOOGLE_CLIENT_SECRET_PLACEHOLDER";

	private final GoogleDocsAccountInfo accountInfo;
	/**
	 * Shared by the Credential and the Drive client, so token refreshes and Drive calls go through
	 * the same HTTP transport and JSON parser.
	 */
	private final HttpTransport transport = new NetHttpTransport();
	private final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
	private Credential credential = null;
	private Drive drive = null;

	public KMAppGoogleDocs(GoogleDocsAccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}

	public static String driveRootUrl() {
		return System.getProperty("googledrive.root", Drive.DEFAULT_ROOT_URL);
	}

	public static String tokenServerUrl() {
		return System.getProperty("googledrive.token", "https://oauth2.googleapis.com/token");
	}

	/**
	 * Built on the first call only; later calls return the same object, so the tokens are read
	 * from the account once, and later changes to the account do not reach it.
	 */
	private Credential getCredential() {
		if (credential == null) {
			credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
					.setTransport(transport)
					.setJsonFactory(jsonFactory)
					.setTokenServerUrl(new GenericUrl(tokenServerUrl()))
					.setClientAuthentication(new ClientParametersAuthentication(CLIENT_ID, CLIENT_SECRET))
					.build();
			credential.setAccessToken(accountInfo.getAccessToken());
			credential.setRefreshToken(accountInfo.getRefreshToken());
		}
		return credential;
	}

	/**
	 * Synchronized so concurrent callers share one client; after release, the next call builds a
	 * new client over the cached Credential, which holds any refreshed token.
	 */
	public synchronized Drive getDriveService() {
		if (drive == null) {
			drive = new Drive.Builder(transport, jsonFactory, getCredential())
					.setRootUrl(driveRootUrl())
					.setApplicationName("ineoPRINT")
					.build();
		}
		return drive;
	}

	public Drive.Files getDriveFiles() {
		Drive service = getDriveService();
		return service != null ? service.files() : null;
	}

	/**
	 * Gets a new access token with the stored refresh token and saves it with the account.
	 */
	public boolean refreshToken2() {
		SimpleLog.debugLog(TAG, "refreshToken In");
		try {
			// On a false result or an IOException nothing is saved, and the account keeps its old
			// access token.
			if (!getCredential().refreshToken()) {
				return false;
			}
		} catch (IOException e) {
			SimpleLog.errorLog(TAG, "refreshToken failed: " + e);
			return false;
		}
		// credential was set by the getCredential call above, so it is not null here. The new
		// token goes into the account first, so getRootPath rebuilds the saved string with it when
		// updateAccountRecord stores the record.
		accountInfo.setAccessToken(credential.getAccessToken());
		AccountManager.getInstance().updateAccountRecord(accountInfo.getId(), accountInfo.getStorageType(),
				accountInfo.getAccountName(), accountInfo.getDisplayName(), accountInfo.getRootPath(), false);
		SimpleLog.debugLog(TAG, "refreshToken Out End");
		return true;
	}

	/** Drops the client; the next call builds it again from the current tokens. */
	public synchronized void release() {
		drive = null;
	}

	public String getStorageName() {
		return ResourceUtil.getStringStorageNameFromAccountType(0);
	}

	@Override
	public Folder getFolder() throws KMAppException {
		GoogleDocsFolder root = new GoogleDocsFolder(this);
		// The id "root" is the same value that openFolder treats as the root, so a parameter
		// naming it maps back to this folder.
		root.setId3("root");
		root.setAbsolutePath("");
		return root;
	}

	@Override
	public Folder openFolder(String param, Handler handler) throws KMAppException {
		// Example: an empty parameter, a failed split, a split into one or three parts, or a first
		// part of "root" all return the root folder; two parts such as an id and "Reports" give a
		// folder with that id, titled and displayed as "Reports".
		String[] values = TextUtils.isEmpty(param) ? null : AppUtility.splitLengthPrefixed(param);
		if (values == null || values.length != 2 || "root".equals(values[0])) {
			return getFolder();
		}
		GoogleDocsFolder folder = new GoogleDocsFolder(this);
		folder.setId3(values[0]);
		folder.setTitle(values[1]);
		folder.setDisplayName(values[1]);
		return folder;
	}
}
