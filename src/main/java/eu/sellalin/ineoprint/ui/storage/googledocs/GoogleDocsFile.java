/*
 * Holds the metadata of one Google Drive file and uses it to download, upload or trash that file
 * through the Drive client from the storage object passed to the constructor. The metadata fields
 * are filled in through setters before any network call. Each network action has a public entry
 * point and a private worker. The worker turns an HTTP 401 into
 * KMAppGoogleDocsTokenInvalidException and every other failure into KMAppNetworkException. The
 * entry point catches the token exception, asks storage for one token refresh and retries once.
 * Several interface methods only log and return false, null or nothing.
 */
package eu.sellalin.ineoprint.ui.storage.googledocs;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ParentReference;

import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;
import eu.sellalin.ineoprint.ui.storage.googledocs.exception.KMAppGoogleDocsTokenInvalidException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class GoogleDocsFile implements DownloadableFile {
	private String title;
	/**
	 * Drive file id. deleteRemote trashes the file by this id and getDescription encodes it.
	 * getId() returns displayName, not this field.
	 */
	private String id;
	private String kind;
	private long size;
	private long lastUpdate;
	private String mimeType;
	/**
	 * URL that fetchContent requests. While it is null, every download fails with
	 * KMAppNetworkException before any request is built.
	 */
	private String downloadUrl;

	/**
	 * Returned by getId(), so callers that identify this entry by getId() see this value rather
	 * than the Drive id.
	 */
	private String displayName;
	/**
	 * Supplies the Drive client and token refresh. Its release() is called in finally blocks after
	 * download, upload and delete work.
	 */
	private KMAppGoogleDocs storage;
	private GoogleDocsFolder parent=null;
	/**
	 * Local file that startDownload sends to Drive. It is set by setLocalPath, which getLocalPath
	 * does not read back.
	 */
	private String srcPath;
	/**
	 * Drive folder for uploads. A null value or "root" adds no parent reference to the uploaded
	 * file.
	 */
	private String uploadFolderId;
	/**
	 * Returned by getLocalPath and set only through setAbsolutePath.
	 */
	private String absolutePath=null;

	public GoogleDocsFile(KMAppGoogleDocs mKMAppGoogleDocs, GoogleDocsFolder parent) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "KMAppGoogleDocsFile In");
		storage=mKMAppGoogleDocs;
		this.parent=parent;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "KMAppGoogleDocsFile Out End");
	}

	/**
	 * Returns the live HTTP content stream, which the caller must close. A 401 on the first fetch
	 * triggers one refreshToken2() and one more fetch. If that second fetch fails, its exception
	 * propagates unchanged.
	 */
	public InputStream openStream() throws KMAppException {

		SimpleLog.debugLog("KMAppGoogleDocsFile", "getFile In");
		InputStream is = null;
		try {
			is = fetchContent();
		} catch (KMAppGoogleDocsTokenInvalidException e) {
			// If the refresh fails, the original token exception is rethrown, so the caller can
			// tell an auth failure from a network failure.
			if (!storage.refreshToken2()) {
				SimpleLog.errorLog("KMAppGoogleDocsFile", "refreshToken() failed at executeUpload");
				throw e;
			}
			is = fetchContent();
		}

		SimpleLog.debugLog("KMAppGoogleDocsFile", "getFile Out End");
		return is;
	}

	@Override
	public void downloadTo(String dstPath,Handler handler,boolean overrite) throws KMAppException {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getFile In");
		File dstFile = new File(dstPath);

		if(!overrite){
			if(dstFile==null||dstFile.exists()){
				throw new KMAppDataAlreadyExist();
			}
		}

		
		InputStream inputStream = openStream();

		if (inputStream != null) {
			InputStream in = null;
			OutputStream out = null;
			FileOutputStream fos = null;

			try {
				// The false append flag truncates an existing file, so with overrite true the old
				// content is replaced, not extended.
				fos = new FileOutputStream(dstFile, false);

				if (fos != null) {
					in = new BufferedInputStream(inputStream);
					out = new BufferedOutputStream(fos);

					byte[] data = new byte[4096];
					int size;

					while (true) {
						try {
							// read returns -1 at end of stream, which ends the loop. A zero-length
							// read just writes nothing and loops again.
							size = in.read(data, 0, data.length);
							if (size < 0) {
								break;
							}
							out.write(data, 0, size);
						} catch (IOException ignore) {
							try {
								if (in != null) {
									in.close();
								}
								if (out != null) {
									out.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							if(storage!=null){
								storage.release();
							}
							throw new KMAppException("failed on writing file");
						}
					}

					// Closing the BufferedOutputStream flushes its last buffered bytes. A failure
					// here can leave the file truncated, so it is reported as a write failure too.
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						throw new KMAppException("failed on writing file");
					}
				}
			} catch (FileNotFoundException e) {
				throw new KMAppException("cant create FileOutputStream");
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				throw new KMAppException();
			}finally{
				// Runs on success and on every failure after the stream was opened, so storage is
				// released whether or not the copy completed.
				if(storage!=null){
					storage.release();
				}
			}
		}

		SimpleLog.debugLog("KMAppGoogleDocsFile", "getFile Out End");
	}

	/**
	 * Performs one authorized GET of downloadUrl through the Drive service's request factory. Each
	 * missing piece (URL, storage, service, factory, request, response, content) is logged and
	 * turned into KMAppNetworkException. Only an HTTP 401 yields the token exception that callers
	 * retry on.
	 */
	private InputStream fetchContent() throws KMAppGoogleDocsTokenInvalidException, KMAppNetworkException {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "doDownload In");
		if (downloadUrl == null) {
			SimpleLog.errorLog("KMAppGoogleDocsFile", "mDownloadURL is null at doDownload");
			throw new KMAppNetworkException();
		}

		try {
			if (storage == null) {
				SimpleLog.errorLog("KMAppGoogleDocsFile", "mKMAppGoogleDocs is null at doDownload mId:" + id
						+ " mTitle:" + title + " mDownloadURL:" + downloadUrl);
				throw new KMAppNetworkException();
			}
			Drive service = storage.getDriveService();

			if (service == null) {
				SimpleLog.errorLog("KMAppGoogleDocsFile", "service is null at doDownload mId:" + id + " mTitle:"
						+ title + " mDownloadURL:" + downloadUrl);
				throw new KMAppNetworkException();
			}
			HttpRequestFactory httpRequestFactory = service.getRequestFactory();

			if (httpRequestFactory == null) {
				SimpleLog.errorLog("KMAppGoogleDocsFile", "requestFactory is null at doDownload mId:" + id + " mTitle:"
						+ title + " mDownloadURL:" + downloadUrl);
				throw new KMAppNetworkException();
			}

			HttpRequest request = httpRequestFactory.buildGetRequest(new GenericUrl(downloadUrl));
			if(request==null){
				SimpleLog.errorLog("KMAppGoogleDocsFile", "request is null at doDownload mId:" + id + " mTitle:"
						+ title + " mDownloadURL:" + downloadUrl);
				throw new KMAppNetworkException();
			}
			
			// By default, google-http-client's execute throws HttpResponseException for
			// non-success status codes, so error statuses arrive in the catch below rather than as
			// a response.
			HttpResponse resp = request.execute();

			if(resp==null){
				SimpleLog.errorLog("KMAppGoogleDocsFile", "response is null at doDownload mId:" + id + " mTitle:"
						+ title + " mDownloadURL:" + downloadUrl);
				throw new KMAppNetworkException();
			}

			InputStream is=resp.getContent();
			
			if(is==null){
				SimpleLog.errorLog("KMAppGoogleDocsFile", "doDownload failed StatusCode:" + resp.getStatusCode()
						+ " mId:" + id + " mTitle:" + title + " mDownloadURL:" + downloadUrl);
				throw new KMAppNetworkException();
			}
			SimpleLog.debugLog("KMAppGoogleDocsFile", "doDownload Out End");

			return is;
		} catch (HttpResponseException hre) {
			int statusCode = hre.getStatusCode();

			// Only 401 means the access token expired. Other statuses, such as 403 or 404, are not
			// retried.
			if (statusCode == 401) {
				throw new KMAppGoogleDocsTokenInvalidException();
			}
			SimpleLog.errorLog("KMAppGoogleDocsFile", "doDownload failed StatusCode:" + statusCode + "mId:" + id
					+ " mTitle:" + title + " mDownloadURL:" + downloadUrl);
			throw new KMAppNetworkException();
		} catch (IOException e) {
			e.printStackTrace();
		}

		throw new KMAppNetworkException();
	}

	/**
	 * Reports whether mimeType is one of the listed Google-native "application/vnd.google-apps.*"
	 * types. It compares exact strings, so any other value gives false. For example,
	 * "application/pdf" gives false and "application/vnd.google-apps.document" gives true.
	 * mimeType must be non-null, because equals is called on it.
	 */
	public boolean needsConversion() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "isNeedConvertType In");
		boolean result;
		if (mimeType.equals("application/vnd.google-apps.audio") || mimeType.equals("application/vnd.google-apps.document")
				|| mimeType.equals("application/vnd.google-apps.drawing") || mimeType.equals("application/vnd.google-apps.presentation")
				|| mimeType.equals("application/vnd.google-apps.fusiontable") || mimeType.equals("application/vnd.google-apps.map")
				|| mimeType.equals("application/vnd.google-apps.photo") || mimeType.equals("application/vnd.google-apps.script")
				|| mimeType.equals("application/vnd.google-apps.sites") || mimeType.equals("application/vnd.google-apps.spreadsheet")
				|| mimeType.equals("application/vnd.google-apps.video")) {
			result = true;
		} else {
			result = false;
		}

		SimpleLog.debugLog("KMAppGoogleDocsFile", "isNeedConvertType Out End");
		return result;
	}

	@Override
	public long getSize2() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getSize In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getSize Out End");
		return size;
	}

	@Override
	public long getModifiedTime() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getUpdateDate In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getUpdateDate Out End");
		return lastUpdate;
	}

	@Override
	public void startDownload(Handler handler) throws KMAppException {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "send In");

		if (srcPath == null) {
			Log.e("KMAppGoogleDocsFile", "Missing upload file path");
			
			throw new KMAppException();
		}

		try {
			File file = new File(srcPath);

			if (!file.exists()) {
				Log.e("KMAppGoogleDocsFile", "Missing upload file");
				throw new KMAppException();
			}

			String contentType;
			// An explicitly set mimeType wins. Otherwise the type is guessed from the file name,
			// with "unknown/unknown" used when no guess is found.
			if (mimeType == null) {
				contentType = AppUtility.resolveMimeType(file.getName());
				if (contentType == null) {
					contentType = "unknown/unknown";
				}
			} else {
				contentType = mimeType;
			}

			uploadFile(contentType, file);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw new KMAppException();
		}

		SimpleLog.debugLog("KMAppGoogleDocsFile", "send Out End");
	}

	/**
	 * Applies the same single refresh-and-retry as openStream around uploadToDrive, then releases
	 * storage whatever the outcome.
	 */
	private void uploadFile(String contentType, File uploadFile) throws KMAppException {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "executeUpload In");
		try {
			uploadToDrive(contentType, uploadFile);
		} catch (KMAppGoogleDocsTokenInvalidException e) {
			if (!storage.refreshToken2()) {
				SimpleLog.errorLog("KMAppGoogleDocsFile", "refreshToken() failed at executeUpload");
				throw e;
			}

			uploadToDrive(contentType, uploadFile);
		}finally{
			if(storage!=null){
				storage.release();
			}
		}

		SimpleLog.debugLog("KMAppGoogleDocsFile", "executeUpload Out End");
	}

	/**
	 * Builds Drive file metadata (title, content type, optional parent) and inserts it with the
	 * file body in one files.insert call.
	 */
	private void uploadToDrive(String contentType, File uploadFile) throws KMAppGoogleDocsTokenInvalidException,
			KMAppNetworkException {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "doUpload In");

		com.google.api.services.drive.model.File f = new com.google.api.services.drive.model.File();
		f.setTitle(title);
		f.setMimeType(contentType);

		// A parent is attached only for a real folder id. Skipping "root" and null leaves the
		// parents list unset on the new file.
		if (uploadFolderId != null && !uploadFolderId.equals("root")) {
			List<ParentReference> parents = Arrays.asList(new ParentReference()
					.setId(uploadFolderId));
			f.setParents(parents);
		}

		if (storage == null) {
			SimpleLog.errorLog("KMAppGoogleDocsFile", "mKMAppGoogleDocs is null at doUpload");
			throw new KMAppNetworkException();
		}

		Drive.Files files = storage.getDriveFiles();
		if(files==null){
			SimpleLog.errorLog("KMAppGoogleDocsFile", "files is null at doUpload");
			throw new KMAppNetworkException();	
		}
		// FileContent reads uploadFile when the insert executes, so the file must still exist at
		// that point.
		FileContent mediaContent = new FileContent(contentType, uploadFile);
		try {
			Drive.Files.Insert insert = files.insert(f, mediaContent);
			if (insert == null) {
				SimpleLog.errorLog("KMAppGoogleDocsFile", "insert is null at doUpload   mParentFolderId:" + uploadFolderId
						+ " mTitle:" + title + " mimeType:" + contentType);
				throw new KMAppNetworkException();
			}

			// Below API 19 with a system proxy set, upload in a single request
			if (Build.VERSION.SDK_INT < 19 && KMAppApplicationBase.getSystemProxy() != null) {
				MediaHttpUploader uploader = insert.getMediaHttpUploader();
				uploader.setDirectUploadEnabled(true);
			}
			// GoogleJsonResponseException extends IOException, so its catch must come before the
			// IOException catch or 401s would never reach the token-refresh path.
			insert.execute();
		} catch (GoogleJsonResponseException ge) {
			int statusCode = ge.getStatusCode();

			if (statusCode == 401) {
				throw new KMAppGoogleDocsTokenInvalidException();
			}

			SimpleLog.errorLog("KMAppGoogleDocsFile", "doUpload failed StatusCode:" + statusCode + " mParentFolderId:"
					+ uploadFolderId + " mTitle:" + title + " mimeType:" + contentType);
			throw new KMAppNetworkException();
		} catch (IOException e) {
			e.printStackTrace();
			SimpleLog.errorLog("KMAppGoogleDocsFile", "IOException at doUpload   mParentFolderId:" + uploadFolderId
					+ " mTitle:" + title + " mimeType:" + contentType);
			throw new KMAppNetworkException();
		}finally{
			// Releases storage after the insert attempt on every path, including the 401 that the
			// caller retries.
			storage.release();
		}
		SimpleLog.debugLog("KMAppGoogleDocsFile", "doUpload Out End");
	}

	public void setMimeType(String mimeType) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setMimeType In");
		this.mimeType = mimeType;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setMimeType Out End");
	}

	@Override
	public String getMimeType() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getMimeType In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getMimeType Out End");
		return mimeType;
	}

	@Override
	public void setLocalPath(String path) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setSrcPath In");
		this.srcPath = path;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setSrcPath Out End");
	}

	@Override
	public String getName2() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getName In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getName Out End");
		return getTitle();
	}

	@Override
	public boolean isFolder() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "isGroup In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "isGroup Out End");
		return false;
	}

	public String getTitle() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getTitle In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getTitle Out End");
		return title;
	}

	public void setTitle(String title) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setTitle In");
		this.title = title;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setTitle Out End");
	}

	public void setId2(String id) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setId In");
		this.id = id;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setId Out End");
	}

	public void setKind(String kind) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setKind In");
		this.kind = kind;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setKind Out End");
	}

	public void setSize(long size) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setSize In");
		this.size = size;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setSize Out End");
	}

	public void setLastUpdate(long lastUpdate) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setLastUpdate In");
		this.lastUpdate = lastUpdate;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setLastUpdate Out End");
	}

	public void setDownloadUrl(String downloadUrl) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setDownloadURL In");
		this.downloadUrl = downloadUrl;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setDownloadURL Out End");
	}

	public void setUploadFolderId(String parentId) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setUploadFolderId In");
		this.uploadFolderId = parentId;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setUploadFolderId Out End");
	}

	@Override
	public String getDescription() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "toParam In");
		String struct = null;

		struct = AppUtility.joinLengthPrefixed(new String[]{id, title});

		SimpleLog.debugLog("KMAppGoogleDocsFile", "toParam Out End");
		return struct;
	}

	@Override
	public void rename(String newName) throws KMAppException, KMAppDataAlreadyExist {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "rename In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "rename Out End");
	}

	@Override
	public boolean isRemovable() throws KMAppException {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "delete In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "delete Out End");
		return false;
	}

	@Override
	public String getParentPath() throws KMAppException {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getStorageName In");
		String result=null;
		if(storage!=null){
			result=storage.getStorageName();
		}
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getStorageName Out End");
		return result;
	}

	@Override
	public String getId() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getDisplayName In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getDisplayName Out End");
		return displayName;
	}

	public void setDisplayName(String displayName) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setDisplayName In");
		this.displayName = displayName;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setDisplayName Out End");
	}

	@Override
	public void refresh() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "cancelRequest In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "cancelRequest Out End");
	}

	@Override
	public Folder getParentFolder() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getParent In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getParent Out End");
		return parent;
	}

	@Override
	public boolean removeChild(String newPath) throws KMAppException {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "move In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "move Out End");
		return false;
	}

	@Override
	public void deleteNode(Handler handler) throws KMAppException {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "deleteNode In");

		try {
			deleteRemote();	
		} catch (KMAppGoogleDocsTokenInvalidException e) {
			if (!storage.refreshToken2()) {
				SimpleLog.errorLog("KMAppGoogleDocsFile", "refreshToken() failed at deleteNode");
				throw e;
			}

			deleteRemote();
		}finally{
			storage.release();
		}
		
		SimpleLog.debugLog("KMAppGoogleDocsFile", "deleteNode Out End");
	}

	/**
	 * Moves the file with this id to the Drive trash rather than deleting it permanently. A
	 * missing storage or Files client is reported as KMAppNetworkException before any request.
	 */
	private void deleteRemote() throws KMAppException {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "doDeleteNode In");
		if (storage == null) {
			SimpleLog.errorLog("KMAppGoogleDocsFile", "mKMAppGoogleDocs is null at doDeleteNode");
			throw new KMAppNetworkException();
		}

		Drive.Files files = storage.getDriveFiles();
		if (files == null) {
			SimpleLog.errorLog("KMAppGoogleDocsFile", "files is null at doDeleteNode");
			throw new KMAppNetworkException();
		}

		try {
			// id must be set by setId2 beforehand. It is sent as the file id of the trash request.
			Drive.Files.Trash trash = files.trash(id);
			if (trash == null) {
				SimpleLog.errorLog("KMAppGoogleDocsFile", "trash is null at doDeleteNode   mId:" + id + " mTitle:" + title);
				throw new KMAppNetworkException();
			}

			trash.execute();
		} catch (GoogleJsonResponseException ge) {
			int statusCode = ge.getStatusCode();

			// A 401 here lets deleteNode() refresh the token and retry. Every other failure becomes
			// KMAppNetworkException.
			if (statusCode == 401) {
				throw new KMAppGoogleDocsTokenInvalidException();
			}
			SimpleLog.errorLog("KMAppGoogleDocsFile", "doDeleteNode failed StatusCode:" + statusCode);
			throw new KMAppNetworkException();
		} catch (IOException e) {
			// Connection and other I/O failures are printed, logged with id and title, and
			// rethrown as KMAppNetworkException, so they are not retried.
			e.printStackTrace();
			SimpleLog.errorLog("KMAppGoogleDocsFile", "IOException at doDeleteNode   mId:" + id + " mTitle:" + title);
			throw new KMAppNetworkException();
		}finally{
			storage.release();
		}
		

		SimpleLog.debugLog("KMAppGoogleDocsFile", "doDeleteNode Out End");
	}

	@Override
	public String getDownloadUrl() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getFilePath In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getFilePath Out End");
		return null;
	}

	@Override
	public String getLocalPath() {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getAbsolutePath In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "getAbsolutePath Out End");
		return absolutePath;
	}
	public void setAbsolutePath(String absolutePathString) {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setAbsolutePath In");
		this.absolutePath=absolutePathString;
		SimpleLog.debugLog("KMAppGoogleDocsFile", "setAbsolutePath Out End");
	}

	
	@Override
	public boolean moveTo(String src, String dst)
			throws KMAppException {
		SimpleLog.debugLog("KMAppGoogleDocsFile", "copy In");
		SimpleLog.debugLog("KMAppGoogleDocsFile", "copy Out End");
		return false;
	}
	
}
