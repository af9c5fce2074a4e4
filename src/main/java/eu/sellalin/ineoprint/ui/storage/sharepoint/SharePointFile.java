/*
 * Represents one document in a SharePoint-backed storage tree: the owning storage object supplies
 * the endpoint and the two auth cookies, and the parent folder fills in title, path, ids, size and
 * dates through the package-private constructor and setters. Three network paths use that state:
 * openStream and downloadTo GET the file's server-relative path and copy it to a local file,
 * startDownload and upload PUT the local file named by setLocalPath to that same path, and
 * deleteNode posts a SOAP UpdateListItems batch to the site's lists service. The https download
 * keeps its connection in a field that downloadTo closes afterwards, so calls on one instance are
 * expected to run one at a time.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint;

import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class SharePointFile implements DownloadableFile {
	private String				title		= null;
	private String				filePath	= null;
	private String				icon		= null;
	private String				mimeType	= null;
	/**
	 * Local file that upload sends as the PUT body; set through setLocalPath and required before
	 * startDownload.
	 */
	private String				srcPath	= null;
	/**
	 * Timestamp text parsed by getModifiedTime with a pattern ending in a literal 'Z'.
	 */
	private String				updateDate = null;
	private long				size		= 0;
	SharePointStorage			site		= null;
	SharePointFolder			folder		= null;
	/**
	 * Used as the listName of the delete batch and passed to bindToParam by getDescription.
	 */
	private String				id			= null;
	private String				webId		= null;
	private String				displayName	= null;
	/**
	 * List item ID written into the delete batch; deleteNode refuses -1, and a field never set
	 * keeps Java's default of 0.
	 */
	private long				itemId;
	/**
	 * Only the https branch of openStream stores its connection here, so downloadTo can disconnect
	 * it once the body has been copied.
	 */
	private HttpsURLConnection	connection	= null;
	/**
	 * Only site and folder are set here; every other field stays null or 0 until the folder calls
	 * the setters.
	 */
	SharePointFile(SharePointStorage site, SharePointFolder folder) {
		SimpleLog.debugLog("KMAppSharePointFolder", "KMAppSharePointFile In");
		this.site = site;
		this.folder = folder;
		SimpleLog.debugLog("KMAppSharePointFolder", "KMAppSharePointFile Out End");
	}

	public void setIcon(String path) {
		SimpleLog.debugLog("KMAppSharePointFolder", "setIcon In");
		icon = path;
		SimpleLog.debugLog("KMAppSharePointFolder", "setIcon Out End");
	}

	public void setTitle(String title) {
		SimpleLog.debugLog("KMAppSharePointFolder", "setTitle In");
		this.title = title;
		SimpleLog.debugLog("KMAppSharePointFolder", "setTitle Out End");
	}

	public void setFilePath(String filePath) {
		SimpleLog.debugLog("KMAppSharePointFolder", "setFilePath In");
		this.filePath = filePath;
		SimpleLog.debugLog("KMAppSharePointFolder", "setFilePath Out End");
	}

	public void setUpdateDate(String updatedate) {
		SimpleLog.debugLog("KMAppSharePointFolder", "setUpdate In");
		updateDate = updatedate;
		SimpleLog.debugLog("KMAppSharePointFolder", "setUpdate Out End");
	}

	public void setSize(long size) {
		SimpleLog.debugLog("KMAppSharePointFolder", "setSize In");
		this.size = size;
		SimpleLog.debugLog("KMAppSharePointFolder", "setSize Out End");
	}

	public void setId(String id) {
		SimpleLog.debugLog("KMAppSharePointFolder", "setID In");
		this.id = id;
		SimpleLog.debugLog("KMAppSharePointFolder", "setID Out End");
	}

	public void setWebId(String id) {
		SimpleLog.debugLog("KMAppSharePointFolder", "setWebID In");
		webId = id;
		SimpleLog.debugLog("KMAppSharePointFolder", "setWebID Out End");
	}

	@Override
	public String getName2() throws KMAppException {
		SimpleLog.debugLog("KMAppSharePointFolder", "getName In");
		SimpleLog.debugLog("KMAppSharePointFolder", "getName Out End");
		return title;
	}

	@Override
	public long getSize2() throws KMAppException{
		SimpleLog.debugLog("KMAppSharePointFolder", "getSize In");
		SimpleLog.debugLog("KMAppSharePointFolder", "getSize Out End");
		return size;
	}

	@Override
	public long getModifiedTime() throws KMAppException{
		SimpleLog.debugLog("KMAppSharePointFolder", "getUpdateDate In");
		// The parsed value depends entirely on updateDate matching the pattern, so a null or
		// differently formatted string is handled by AppUtility, not here.
		long time = AppUtility.convertDateStringToUtc(updateDate, 
				"yyyy-MM-dd'T'HH:mm:ss'Z'", true);
		SimpleLog.debugLog("KMAppSharePointFolder", "getUpdateDate Out End");
		return time;
	}

	@Override
	public String getId() {
		SimpleLog.debugLog("KMAppSharePointFolder", "getDisplayName In");
		SimpleLog.debugLog("KMAppSharePointFolder", "getDisplayName Out End");
		// Returns the display name, not the id field.
		return displayName;
	}

	@Override
	public String getParentPath() throws KMAppException{
		SimpleLog.debugLog("KMAppSharePointFolder", "getStorageName In");
		String path = null;
		// With no owning storage the parent path is null.
		if (site != null) {
			path = site.getStorageName();
		}
		SimpleLog.debugLog("KMAppSharePointFolder", "getStorageName Out End");
		return path;
	}

	public void setDisplayName(String name) {
		SimpleLog.debugLog("KMAppSharePointFolder", "setDisplayName In");
		displayName = name;
		SimpleLog.debugLog("KMAppSharePointFolder", "setDisplayName Out End");
	}
	public void setItemId(long itemId) {
		this.itemId=itemId;
	}
	@Override
	public String getDescription() {
		SimpleLog.debugLog("KMAppSharePointFolder", "toParam In");
		SimpleLog.debugLog("KMAppSharePointFolder", "toParam Out End");
		// Serialises the path and both ids under the "file" kind through the storage helper.
		return SharePointStorage.bindToParam("file",filePath,id,webId);
	}

	/**
	 * Reads at most 1024 characters of the response body into one fixed array.
	 */
	public String readResponse(HttpURLConnection con) throws IOException {
		String response = null;
		int nRead = 0;
		if (con != null) {
			InputStream instream = con.getInputStream();
			if (instream != null) {
				InputStreamReader in = new InputStreamReader(instream);
				BufferedReader br = new BufferedReader(in);
				char[] array = new char[1024];
				int len = array.length;
				int offset = 0;
				// Stops at end of stream or when the buffer is full
				do {
					// Trace: offset 0, len 1024; a first read of 300 leaves 300 < 1024, so the
					// loop continues at offset 300 with len 724; a read that exactly fills the
					// remaining space ends it.
					offset += nRead;
					len -= nRead;
					nRead = br.read(array, offset, len);
				} while (nRead != -1 && len > nRead);
				response = new String(array);
			}
		}
		return response;
	}
	public boolean isDestinationInvalid(String file){
		// Plain substring search in the server reply; null yields false.
		boolean ret= file!=null?file.contains("DestinationInvalid"):false;
		return ret;				
	}
	@Override
	public void startDownload(Handler event) throws KMAppException{
		SimpleLog.debugLog("KMAppSharePointFolder", "send In");
		String url = site.getEndpoint();
		boolean configuredHttp = false;
		if ((url.startsWith("http://"))&&(url.contains("teamsite"))){
			int teamsiteindex=url.indexOf("teamsite");
			url=url.substring(0,teamsiteindex).replace("http://", "https://");
			configuredHttp = true;
		}
		String ret= upload(url);
		// Only when https was forced and the reply reports DestinationInvalid is the upload
		// repeated over http; the second reply is not inspected, and an exception from the first
		// attempt prevents any retry.
		if (configuredHttp && isDestinationInvalid(ret)){
			url=url.replace("https://","http://");
			upload(url);

		}
		SimpleLog.debugLog("KMAppSharePointFolder", "send Out End");
	}
	private String upload(String endpoint) throws KMAppException {
		SimpleLog.debugLog("KMAppSharePointFolder", "sendCore In");
		HttpURLConnection cnnct = null;
		OutputStream os = null;
		String response = null;
		try {
			// Form encoding is turned into path encoding: "%2F" goes back to "/" to keep
			// separators and "+" becomes "%20", e.g. "Shared Documents/a b.pdf" becomes
			// "Shared%20Documents/a%20b.pdf".
			String encodedPath = URLEncoder.encode(filePath, "UTF-8").replace("%2F",
					"/").replace("+","%20");
			URI uri = new URI(endpoint);
			// Any path in the endpoint is discarded; the file path is appended directly after
			// scheme, authority and a slash.
			String baseEndPoint = new StringBuilder().append(uri.getScheme())
					.append("://").append(uri.getAuthority()).append("/").toString();
			endpoint = new StringBuilder().append(baseEndPoint).append(encodedPath).toString();
			URL url = new URL(endpoint);
			cnnct = (HttpURLConnection) url.openConnection();
			SharePointStorage.configureSsl(cnnct);
			// Both auth cookies travel in one Cookie header separated by "; ".
			String cookie = site.getFedAuthCookie() + "; " + site.getRtFaCookie();
			cnnct.setConnectTimeout(10000);
			cnnct.setRequestProperty("Cookie", cookie);
			cnnct.setRequestMethod("PUT");
			cnnct.setRequestProperty("Content-Type","application/octet-stream");
			cnnct.setRequestProperty("User-Agent","jp.example.MobilePrint/2.1.0");
			// srcPath must have been set; new File(null) throws NullPointerException, which none
			// of the catch clauses below handle.
			File photpFile = new File(srcPath);
			FileInputStream input = null;
			if (photpFile != null) {
				// Content-Length is taken from the file size on disk so the server knows the full
				// body length in advance.
				cnnct.setRequestProperty("Content-Length", String.valueOf(photpFile.length()));
				input = new FileInputStream(photpFile);
			}
			// Output must be enabled before connect, otherwise getOutputStream cannot send the PUT
			// body.
			cnnct.setDoOutput(true);
			cnnct.connect();
			os = cnnct.getOutputStream();
			// Stays -1, and is still passed to checkResponseCode, when no output stream or input
			// file was available.
			int responseCode = -1;
			if (input != null && os != null) {
				byte[] buffer = new byte[4096];
				while (true) {
					int length = input.read(buffer);
					if (length <= 0) {
						break;
					}
					os.write(buffer, 0, length);
					buffer = new byte[4096];
				}
				os.close();
				input.close();
				// Reading the status only after both streams are closed makes sure the whole body
				// has been sent.
				responseCode = cnnct.getResponseCode();
			}
			if (!SharePointStorage.checkResponseCode(responseCode)) {
				throw new KMAppException();
			}
			// The reply text is returned so startDownload can look for DestinationInvalid.
			response = readResponse(cnnct);
		} catch (MalformedURLException e) {
			Log.e("KMAppSharePointFolder", "send_" + e.toString());
			throw new KMAppException();
		} catch (IOException e) {
			Log.e("KMAppSharePointFolder", "send_" + e.toString());
			throw new KMAppException();
		} catch (KMAppAuthException e) {
			Log.e("KMAppSharePointFolder", "send_" + e.toString());
			throw new KMAppAuthException();
		} catch (URISyntaxException e) {
			Log.e("KMAppSharePointFolder", "send_" + e.toString());
			throw new KMAppNetworkException();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw new KMAppException();
		} finally {
			if (cnnct != null) {
				// The connection is always released, including on success, since the response has
				// already been read.
				SharePointStorage.disconnectConnection(cnnct);
			}
		}
		SimpleLog.debugLog("KMAppSharePointFolder", "sendCore Out End");
		return response;
	}

	@Override
	public void setLocalPath(String path) throws KMAppException{
		SimpleLog.debugLog("KMAppSharePointFolder", "setSrcPath In");
		SimpleLog.debugLog("KMAppSharePointFolder", "setSrcPath Out End");
		srcPath = path;
	}

	@Override
	public boolean isFolder() throws KMAppException{
		SimpleLog.debugLog("KMAppSharePointFolder", "isGroup In");
		SimpleLog.debugLog("KMAppSharePointFolder", "isGroup Out End");
		// Entries of this class are always files.
		return false;
	}

	public void setMimeType(String type) {
		SimpleLog.debugLog("KMAppSharePointFolder", "setMimeType In");
		SimpleLog.debugLog("KMAppSharePointFolder", "setMimeType Out End");
		mimeType = type;
	}

	@Override
	public String getLocalPath() {
		SimpleLog.debugLog("KMAppSharePointFolder", "getMimeType In");
		String ret = null;
		// A Content-Type saved by openStream takes priority, so the result can change once the
		// file has been fetched.
		if (mimeType != null) {
			ret = mimeType;
		} else {
			// Otherwise the type comes from the title's extension, e.g. "report.PDF" gives ".PDF",
			// then "pdf" after lowercasing, then the MIME map lookup; a title without a dot passes
			// an empty string, and a null title throws NullPointerException.
			int extLocation = title.lastIndexOf(".");
			String url = "";
			if (extLocation >= 0) {
				url = title.substring(extLocation);
			}
			String mimeType = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
			SimpleLog.debugLog("KMAppSharePointFolder", "getMimeType Out End");
			ret = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType);
		}
		return ret;
	}

	public InputStream openStream() throws KMAppNetworkException, KMAppAuthException, KMAppException{
		SimpleLog.debugLog("KMAppSharePointFolder", "getFile In");
		InputStream is = null;
		try {
			// A missing or empty endpoint returns null without any request, and downloadTo then
			// writes nothing.
			if (site != null && site.getEndpoint() != null
					&& !site.getEndpoint().equals("")) {
				String endpoint=site.getEndpoint();
				// The part of the endpoint from "teamsite" on is dropped, though only scheme and
				// authority survive the next steps.
				if(site.getEndpoint().contains("teamsite")){
					int index=site.getEndpoint().indexOf("teamsite");
					endpoint=site.getEndpoint().substring(0,index);
				}
				String encodedPath = URLEncoder.encode(filePath, "UTF-8").replace("%2F",
						"/").replace("+","%20");

				URI uri = new URI(endpoint);
				String baseEndPoint = new StringBuilder().append(uri.getScheme()).append("://")
						.append(uri.getAuthority()).append("/").toString();
				endpoint = new StringBuilder().append(baseEndPoint).append(encodedPath).toString();
				URL url = new URL(endpoint);
				String authCookieString = site.getFedAuthCookie() + "; " + site.getRtFaCookie();
				// Cleared first so the catch blocks never disconnect a connection left from an
				// earlier call.
				connection = null;
				// The branch follows the scheme; an endpoint with neither prefix opens nothing and
				// returns null.
				if(baseEndPoint.contains("http://")){
					// This branch keeps its connection in a local variable; the connection field
					// stays null.
					HttpURLConnection con= (HttpURLConnection) url.openConnection();
					con.setConnectTimeout(10000);
					con.setRequestMethod("GET");
					con.setRequestProperty("Cookie",authCookieString);
					con.setRequestProperty("User-Agent","jp.example.MobilePrint/2.1.0");
					con.connect();
					int responseCode = con.getResponseCode();
					// A 301 is handled explicitly: the connection is closed and the fetch fails
					// rather than following the redirect.
					if (responseCode==301){
						Log.e("KMAppSharePointFolder", "301 received:");
						SharePointStorage.disconnectConnection(con);
						throw new KMAppException();
					}
					if (SharePointStorage.checkResponseCode(responseCode)) {
						is = con.getInputStream();
						Map<String, List<String>> header = con.getHeaderFields();
						if (header != null) {
							List<String> values = header.get("Content-Type");
							if (values != null) {
								// The first Content-Type value, e.g. "application/pdf", becomes
								// what getLocalPath returns later.
								setMimeType(values.get(0));
							}
						}
					} else {
						// The error body decides the exception type: an access-denied reply
						// becomes KMAppAuthException, anything else KMAppException.
						String str=site.readErrorStream(con);
						if (site.isAccessDenied(str)){
							throw new KMAppAuthException();
						}
						throw new KMAppException();
					}
				}else if (baseEndPoint.contains("https://")){
					// The returned stream reads from this connection, so it is left open here and
					// closed by downloadTo.
					connection =(HttpsURLConnection) url.openConnection();
					SharePointStorage.configureSsl(connection);

					connection.setConnectTimeout(10000);
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Cookie",authCookieString);
					connection.setRequestProperty("User-Agent","jp.example.MobilePrint/2.1.0");
					connection.connect();

					if (SharePointStorage.checkResponseCode(connection.getResponseCode())) {
						is = connection.getInputStream();
						Map<String, List<String>> header = connection.getHeaderFields();
						if (header != null) {
							List<String> values = header.get("Content-Type");
							if (values != null) {
								setMimeType(values.get(0));
							}
						}
					} else {
						String str=site.readErrorStream(connection);
						if (site.isAccessDenied(str)){
							throw new KMAppAuthException();
						}
						throw new KMAppException();
					}
				}
			} else {
				return is;
			}
		} catch (MalformedURLException e) {
			Log.e("KMAppSharePointFolder", "getFile_" + e.toString());
			throw new KMAppNetworkException();
		}catch (KMAppAuthException e) {
			Log.e("KMAppSharePointFolder", "getFile_" + e.toString());
			SharePointStorage.disconnectConnection(connection);
			throw new KMAppAuthException();
		} catch (IOException e) {
			Log.e("KMAppSharePointFolder", "getFile_" + e.toString());
			SharePointStorage.disconnectConnection(connection);
			throw new KMAppException();
		} catch (KMAppException e) {
			Log.e("KMAppSharePointFolder", "getFile_" + e.toString());
			SharePointStorage.disconnectConnection(connection);
			throw e;
		} catch (URISyntaxException e) {
			Log.e("KMAppSharePointFolder", "getFile_" + e.toString());
			throw new KMAppNetworkException();
		} finally {
			SimpleLog.debugLog("KMAppSharePointFolder", "getFile_disconnect");

		}
		SimpleLog.debugLog("KMAppSharePointFolder", "getFile Out End");
		return is;
	}

	@Override
	public void downloadTo(String path, Handler event, boolean overwrite)
			throws KMAppNetworkException, KMAppAuthException, KMAppException {
		SimpleLog.debugLog("KMAppSharePointFolder", "getFile In");
		File file=new File(path);
		// Without overwrite an existing target fails with KMAppDataAlreadyExist before any network
		// request.
		if(overwrite==false){
			if ((file==null)||(file.exists())){
				throw new KMAppDataAlreadyExist();
			}
		}

		InputStream is = openStream();
		// A null stream, as from an empty endpoint, makes the call return without creating the
		// file.
		if (is != null) {
			try {
				// Opened with append false, so an existing file is truncated when overwrite is
				// allowed.
				FileOutputStream fos = new FileOutputStream(file, false);
				if (fos != null) {
					BufferedInputStream bis = new BufferedInputStream(is);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					byte array[] = new byte[4096];
					int readLen;
					try {
						while (true) {
							readLen = bis.read(array, 0, array.length);
							if (readLen < 0) {
								break;
							}
							bos.write(array, 0, readLen);
						}
					} catch (IOException e) {
						// On a read or write error both streams are closed before the failure is
						// reported as KMAppException.
						try {
							if (bis != null) {
								bis.close();
							}
							if (bos != null) {
								bos.close();
							}
						} catch (IOException stre) {
							stre.printStackTrace();
						}
						throw new KMAppException("failed on writing file");
					}
					// Close failures, including the final flush of the buffered output, are only
					// printed and do not fail the download.
					try {
						if (bis != null) {
							bis.close();
						}
						if (bos != null) {
							bos.close();
						}
					} catch (IOException stre) {
						stre.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				throw new KMAppException("cant create FileOutputStream");
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				throw new KMAppException();
			} finally {
				// Clearing the field after disconnecting keeps a later openStream from reusing a
				// released connection.
				SharePointStorage.disconnectConnection(connection);
				connection = null;
			}
		}
		SimpleLog.debugLog("KMAppSharePointFolder", "getFile Out End");
	}

	@Override
	public String getDownloadUrl() {
		// Returns the server-relative path, not a full URL.
		return filePath;
	}

	@Override
	public void rename(String editText) throws KMAppException, KMAppDataAlreadyExist{
		SimpleLog.debugLog("KMAppSharePointFolder", "rename In");
		SimpleLog.debugLog("KMAppSharePointFolder", "rename Out End");
	}

	@Override
	public String getMimeType() {
		return filePath;
	}

	@Override
	public boolean isRemovable() throws KMAppException{
		SimpleLog.debugLog("KMAppSharePointFolder", "delete In");
		SimpleLog.debugLog("KMAppSharePointFolder", "delete Out End");
		// Files are never reported as removable here, although deleteNode can still be called
		// directly.
		return false;
	}

	@Override
	public Folder getParentFolder() {
		// The folder given to the constructor, possibly null.
		return folder;
	}

	@Override
	public void refresh() {

	}

	@Override
	public boolean removeChild(String key) throws KMAppException {
		return false;
	}

	@Override
	public boolean moveTo(String o, String key) throws KMAppException {
		return false;
	}

	@Override
	public void deleteNode(Handler handler) throws KMAppException{
		// A file without an item ID or path cannot be addressed in the batch, so it is refused
		// before any connection is made.
		if((itemId==-1)||(filePath==null)){
			throw new KMAppException();
		}

		HttpURLConnection cn=null;
		try {
			String body = buildDeleteBody();
			// The same getBytes() call is used for the length here and for writing in writeBody,
			// so Content-Length matches the bytes sent.
			cn=openSoapConnection(body.getBytes().length);
			// Headers are set inside openSoapConnection before connect, where they can still be
			// changed.
			cn.connect();
			writeBody(cn,body);
			// Only the HTTP status is checked; the batch result in the reply body is not read.
			if(!isSuccessful(cn)){
				throw new KMAppException();
			}
		} catch (MalformedURLException e) {
			throw new KMAppException();
		} catch (IOException e) {
			throw new KMAppException();
		}finally{
			if(cn!=null){
				SharePointStorage.disconnectConnection(cn);
			}
		}
	}

	private String buildDeleteBody() throws UnsupportedEncodingException {
	    String encodedPath = getEncodedPath();
	    StringBuilder body = new StringBuilder();
	    // One Delete command in a Batch: ID holds itemId, FSObjType 0 marks a file, and FileRef
	    // holds the leading-slash path.
	    body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
	        .append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
	        .append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ")
	        .append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n")
	        .append("<soap:Body>\n")
	        .append("<UpdateListItems xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">\n")
	        .append("<listName>").append(escapeXml(id)).append("</listName>\n")
	        .append("<updates>\n")
	        .append("<Batch OnError='Continue'>\n")
	        .append("<Method ID='1' Cmd='Delete'>\n")
	        .append("<Field Name='ID'>").append(itemId).append("</Field>\n")
	        .append("<Field Name='FSObjType'>0</Field>\n")
	        .append("<Field Name='FileRef'>").append(escapeXml(encodedPath)).append("</Field>\n")
	        .append("</Method>\n")
	        .append("</Batch>\n")
	        .append("</updates></UpdateListItems>\n")
	        .append("</soap:Body>\n")
	        .append("</soap:Envelope>\n");
	    return new String(body);
	}

	// Escapes characters that are special in XML text content
	private static String escapeXml(String text) {
	    if (text == null) {
	        // A null result is appended by StringBuilder as the text "null".
	        return null;
	    }
	    // "&" is replaced first so the entities added by later replacements are not escaped again;
	    // e.g. "a<b&c" becomes "a&lt;b&amp;c".
	    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
	            .replace("\"", "&quot;").replace("'", "&apos;");
	}

	private String getEncodedPath() throws UnsupportedEncodingException {
	    // The path is not URL-encoded here; only "%2F" and "+" are rewritten, e.g. "Docs/a+b.pdf"
	    // becomes "/Docs/a%20b.pdf".
	    String encodedPath = filePath
	            .replace("%2F", "/")
	            .replace("+", "%20");
	    // FileRef is expected with a leading slash, so one is added when missing.
	    if (!encodedPath.startsWith("/")) {
	        encodedPath = "/" + encodedPath;
	    }
	    return encodedPath;
	}

	public HttpURLConnection openSoapConnection(int contentLength) throws KMAppException, IOException {
	    String urlStr = site.getEndpoint() + "_vti_bin/lists.asmx";
	    URL url = new URL(urlStr);

	    // This local variable shadows the connection field, which this method leaves untouched.
	    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    SharePointStorage.configureSsl(connection);

	    String soapAction = "http://schemas.microsoft.com/sharepoint/soap/UpdateListItems";
	    String cookie = site.getFedAuthCookie() + "; "
	                    + site.getRtFaCookie();

	    setSoapHeaders(connection, soapAction, contentLength, cookie);

	    return connection;
	}

	private void setSoapHeaders(HttpURLConnection connection, String soapAction,
											int contentLength, String cookie) throws ProtocolException {
	    connection.setConnectTimeout(10000);
	    connection.setRequestMethod("POST");
	    connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	    // SOAPAction names the UpdateListItems operation that the body invokes.
	    connection.setRequestProperty("SOAPAction", soapAction);
	    connection.setRequestProperty("Cookie", cookie);
	    connection.setRequestProperty("Content-Length",
	                                  String.valueOf(contentLength));
	    connection.setRequestProperty("User-Agent",
	                                  "jp.example.MobilePrint/2.1.0");
	    // Needed so writeBody can obtain an output stream for the POST body.
	    connection.setDoOutput(true);
	}

	private void writeBody(HttpURLConnection connection, String body) throws IOException {
	    OutputStream output = connection.getOutputStream();
	    output.write(body.getBytes());
	    // Closing the stream completes the request body; isSuccessful then reads the status.
	    output.close();
	}

	private boolean isSuccessful(HttpURLConnection connection) throws IOException, KMAppAuthException {
	    // checkResponseCode decides both success and whether an auth failure is raised.
	    return SharePointStorage.checkResponseCode(connection.getResponseCode());
	}
}
