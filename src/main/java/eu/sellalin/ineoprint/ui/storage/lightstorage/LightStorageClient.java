/*
 * Wraps the storage service's HTTPS API behind int result codes. These are 0 for success, -1 for
 * bad arguments or auth state, -2 when a download target already exists, -3 when no connection
 * opens, -12 for other failures, plus codes mapped from server error strings. Each operation
 * checks its arguments and the AuthToken, builds a request object, runs it through executeRequest,
 * then reads the server result code and, where needed, parses the JSON body into the caller's
 * objects. Authorization starts with buildAuthorizeUrl; parseAuthResponse and parseState then read
 * the redirect, and fetchToken stores tokens on that same AuthToken.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import android.text.TextUtils;

import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

public class LightStorageClient {
	
	private static final String logTag = LightStorageClient.class.getSimpleName();

	// 認証URLを作成
	public String buildAuthorizeUrl(String redirectUri, String randomString) {
		String url = null;
		
		// Returns null when either input is empty; an encoding failure also leaves the result
		// null.
		if (TextUtils.isEmpty(redirectUri) || TextUtils.isEmpty(randomString)) {
			return url;
		}
		
		try {
			// URLエンコード
			String enCodedUri = URLEncoder.encode(redirectUri, "UTF-8");
			
			url = LightStorageRequest.authBase() + "OAuth/Authorize?client_id="
					+ "YOUR_CLIENT_ID"
					+ "&client_secret=YOUR_CLIENT_SECRET"
					+ "&redirect_uri=" + enCodedUri + "&state=" + randomString + "&scope=essentials&response_type=code";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
	// codeを取り出してAuthInfoにセットする
	public int parseAuthResponse(String response, AuthToken authInfo) {
		int ret = -1;
		
		if (TextUtils.isEmpty(response) || authInfo == null) {
			return ret;
		}
		
		// From here the default is -12, which is kept when the response contains error= but no
		// parameter starts with error=.
		ret = -12;

		String[] parms = response.split("\\?|\\&");
		
		// 成功した場合はresponseの中にerror=が無い
		if (!response.contains("error=")) {
			// Without a code= parameter, authCode becomes null, which makes validateAuth reject
			// this token in later calls.
			authInfo.authCode = findParamValue(parms, "code=");
			authInfo.redirectUri = parms[0]; 
			ret = 0;
		} else {
			String errStr = findParamValue(parms, "error=");
			
			if (errStr != null) {
				ret = LightStorageRequest.errorCodeFor(errStr);
			}
		}
		return ret;
	}
	
	/**
	 * Reads the state= value from a redirect response; it gives null when the response is null or
	 * has no such parameter.
	 */
	public String parseState(String response) {
		if (response == null) {
			return null;
		}
		
		String[] parms = response.split("\\?|\\&");
		String state = findParamValue(parms, "state=");
		
		return state;
	}
	
	// AccessTokenを取得、取得した値をAuthInfoにセットする
	public int fetchToken(AuthToken authInfo) {
		// Each step returns its own nonzero code at once, in this order: validation, transport,
		// server result code, then token parsing. A JSON parse failure becomes -12.
		int ret = -12;
		
		ret = validateAuth(authInfo);
		
		if (ret != 0) {
			return ret;
		}
		
		TokenRequest request = new TokenRequest();
		request.setToken(authInfo);
		
		ret = executeRequest(request);
		
		if (ret != 0) {
			return ret;
		}
		
		ret = request.parseResultCode();
		
		if (ret != 0) {
			return ret;
		}
		
		try {
			ret = request.parseToken(authInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			ret = -12;
			return ret;
		}
		
		return ret;
	}
	
	// 対象のフォルダ情報を取りに行く
	public int listFolder(AuthToken authInfo, String folderPath, ArrayList<FileEntry> resultList) {
		int ret = -12;
		
		// An empty path or a null result list gives -1 before any auth check or network call.
		if (TextUtils.isEmpty(folderPath) || resultList == null) {
			ret = -1;
			return ret;
		}
		
		ret = validateAuth(authInfo);
		
		if (ret != 0) {
			return ret;
		}
		
		FileListRequest request = new FileListRequest();
		request.configure(authInfo, folderPath);
		
		ret = executeRequest(request);
		
		if (ret != 0) {
			return ret;
		}
		
		ret = request.parseResultCode();
		
		if (ret != 0) {
			return ret;
		}
		
		try {
			request.parseFileList(resultList);
		} catch (JSONException e) {
			e.printStackTrace();
			ret = -12;
			return ret;
		}
		
		ret = 0;
		
		return ret;
	}
	
	// ファイルのアップロードを行う
	public int uploadFile(AuthToken authInfo, String destPath, String localPath, boolean isOverWrite) {
		int ret = -12;
		
		if (TextUtils.isEmpty(destPath) || TextUtils.isEmpty(localPath)) {
			ret = -1;
			return ret;
		}
		
		ret = validateAuth(authInfo);
		
		if (ret != 0) {
			return ret;
		}
		
		// Here the local path is the upload source; it must exist and be a regular file, otherwise
		// the result is -1.
		File dest = new File(localPath);
		
		if (!dest.exists() || !dest.isFile()) {
			Logger.logWarning(logTag, "upload file is not exist or is directory.");
			ret = -1;
			return ret;
		}
		
		LightStorageUploader uploader = new LightStorageUploader();
		
		// The destination path must pass parseDateTime before the upload parameters are set; a
		// false result gives -1 without any network call.
		if (!uploader.parseDateTime(destPath)) {
			ret = -1;
			return ret;
		}
		
		uploader.setUploadParams(authInfo, destPath, localPath, isOverWrite);
		ret = executeRequest(uploader);
		
		if (ret != 0) {
			return ret;
		}
		
		ret = uploader.parseResultCode();
		
		return ret;
	}
	
	public int deleteNode(AuthToken authInfo, String destPath) {
		int ret = -12;
		
		if (TextUtils.isEmpty(destPath)) {
			ret = -1;
			return ret;
		}
		
		ret = validateAuth(authInfo);
		
		if (ret != 0) {
			return ret;
		}
		
		DeleteRequest request = new DeleteRequest();
		request.configure(authInfo, destPath);
		ret = executeRequest(request);
		
		if (ret != 0) {
			return ret;
		}
		
		ret = request.parseResultCode();
		
		return ret;
	}
	
	// ファイルのダウンロードを行う
	public int downloadFile(AuthToken authInfo, String srcPath, String destPath) {
		int ret = -12;
		
		if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
			ret = -1;
			return ret;
		}
		
		ret = validateAuth(authInfo);
		
		if (ret != 0) {
			return ret;
		}
		
		File dest = new File(destPath);
		
		// An existing local file is never overwritten; the call returns -2 instead.
		if (dest.exists()) {
			Logger.logWarning(logTag, "download file is already exist.");
			ret = -2;
			return ret;
		}
		
		// The parent directory must already exist; it is not created here.
		File dir = dest.getParentFile();
		
		if (!dir.exists()) {
			Logger.logWarning(logTag, "no such directory : " + dir.getAbsolutePath());
			ret = -1;
			return ret;
		}
		
		DownloadRequest request = new DownloadRequest();
		request.configure(authInfo, srcPath, destPath);
		// The download result is exactly what executeRequest returns; unlike the other operations,
		// parseResultCode is not consulted.
		ret = executeRequest(request);
		
		return ret;
	}
	
    // 　 ファイル名検索
    public int searchFiles(AuthToken authInfo, String folderPath, String searchWord, ArrayList<FileEntry> resultList) {
    	int ret = -12;
    	
    	if (TextUtils.isEmpty(folderPath) || TextUtils.isEmpty(searchWord)) {
			ret = -1;
			return ret;
		}

		ret = validateAuth(authInfo);
		
		if (ret != 0) {
			return ret;
		}
		
		SearchRequest request = new SearchRequest();
		request.configure(authInfo, folderPath, searchWord);
		
		ret = executeRequest(request);
		
		if (ret != 0) {
			return ret;
		}
		
		ret = request.parseResultCode();
		
		if (ret != 0) {
			return ret;
		}
		
		try {
			request.parseFileList(resultList);
		} catch (JSONException e) {
			e.printStackTrace();
			ret = -12;
			return ret;
		}
		
		ret = 0;
		
    	return ret;
    }
	
	// 指定の接頭辞で始まるパラメータの値を返す
	private String findParamValue(String[] params, String startStr) {
		for (String param : params) {
			if (param.startsWith(startStr)) {
				return param.replace(startStr, "");
			}
		}
		return null;
	}

	/**
	 * A token passes only when the auth code and redirect URI are set, the expiry is not negative,
	 * and the access and refresh tokens are either both null or both set. The both-null case is
	 * what lets fetchToken run before any token exists; every other state gives -1.
	 */
	private int validateAuth(AuthToken authInfo) {
		if (authInfo == null || authInfo.authCode == null || authInfo.redirectUri == null
				|| authInfo.expiryMillis < 0
				|| (authInfo.accessToken == null && authInfo.refreshToken != null)
				|| (authInfo.accessToken != null && authInfo.refreshToken == null)) {
			return -1;
		}
		return 0;
	}

	/**
	 * Returns -3 when the request opens no connection. Otherwise it returns the code from
	 * handleResponse, or -12 on IOException. The finally block disconnects the connection on each
	 * of these paths, including the return from inside the try.
	 */
	private int executeRequest(LightStorageRequest request) {
		int ret = -12;
		
		HttpsURLConnection con = request.openConnection(request);
		
		if (con == null) {
			ret = -3;
			return ret;
		}
		
		try {
			ret = request.handleResponse(con);
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			ret = -12;
		} finally {
			request.disconnect(con);
		}
		
		return ret;
	}
}
