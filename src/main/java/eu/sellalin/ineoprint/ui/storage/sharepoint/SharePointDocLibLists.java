/*
 * Represents the root of a SharePoint storage, whose children are the site's document libraries.
 * listChildren POSTs a fixed SOAP GetListCollection envelope to the endpoint's Lists.asmx, sending
 * the connector's FedAuth and rtFa cookies. It parses the XML reply and wraps each matching list
 * as a SharePointFolder child. A list matches when its serverTemplate is "101" or "119" and its
 * URL contains a Forms/…aspx path. searchChildren reuses that listing and can descend one level
 * into each library. Most other Folder operations here are no-ops that return null, false, 0 or an
 * empty string.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint;

import android.os.Handler;
import android.util.Log;

import com.google.api.client.util.Types;
import com.google.api.client.xml.Xml;
import com.google.api.client.xml.XmlNamespaceDictionary;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.StorageMarker;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.ItemVisitor;
import eu.sellalin.ineoprint.ui.storage.FileNode;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistcollection.EnvelopeGetListCollection;
import eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistcollection.ListGetListCollection;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SharePointDocLibLists implements Folder {
	
	/**
	 * The unescaped dot before "aspx" matches any character; a URL such as
	 * "/Docs/Forms/AllItems.aspx" matches.
	 */
	private static final Pattern aspxPattern = Pattern.compile("Forms/.*.aspx");

	/**
	 * Supplies the endpoint, authentication cookies, error-stream handling and storage name used
	 * by this root.
	 */
	SharePointStorage connector;
	
	/**
	 * The display name "/" set here is what getId returns.
	 */
	SharePointDocLibLists(SharePointStorage storage) {
		
		// log
		String methodName = "KMAppSharePointDocLibLists";
		SimpleLog.debugLog(methodName, methodName + " In");		
		
		this.connector = storage;

		setDisplayName("/");
		
		// log
		SimpleLog.debugLog(methodName, methodName + " Out End");		
	}
	
	/**
	 * marker and handler are ignored, and every call performs a new network request.
	 */
	@Override
	public List<DownloadItem> listChildren(StorageMarker marker, Handler handler) throws KMAppNetworkException, KMAppException {
		// log
		String methodName = "getList";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");

		List<DownloadItem> itemList = fetchListCollection();

		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");

		return itemList;
	}
		
	private List<DownloadItem> fetchListCollection()
			throws KMAppNetworkException, KMAppException, KMAppAuthException {
		return fetchListCollection(false);
	}

	/**
	 * retried limits the 301 handling to one extra attempt, so the recursion is at most two levels
	 * deep.
	 */
	private List<DownloadItem> fetchListCollection(boolean retried)
			throws KMAppNetworkException, KMAppException, KMAppAuthException {
		
		// log
		String methodName = "getListCorrection";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");

		HttpURLConnection conn = null;
		List<DownloadItem> itemList = new ArrayList<DownloadItem>();

		try {
			
			URL url = new URL(connector.getEndpoint() + "/_vti_bin/Lists.asmx");
			// http.keepAlive is a JVM-wide system property, so it affects every later
			// HttpURLConnection in the process, not only this one.
			System.setProperty("http.keepAlive", "false");
			conn = (HttpURLConnection)url.openConnection();
			SharePointStorage.configureSsl(conn);

			
			String strEnv = buildListCollectionRequest();

			// The character count equals the byte count only because the envelope is pure ASCII.
			String contentLength = String.valueOf((strEnv.length()));
			// Joins the two cookies as "FedAuth; rtFa" in a single Cookie header.
			String cookie = connector.getFedAuthCookie() + ";" + " " + connector.getRtFaCookie();

			conn.setConnectTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type","text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction" , "http://schemas.microsoft.com/sharepoint/soap/GetListCollection");
			conn.setRequestProperty("Cookie" , cookie);
			conn.setRequestProperty("User-Agent" , "jp.example.PageScopeMobile/2.1.0");
			conn.setRequestProperty("Content-Length" , contentLength);
			conn.setDoOutput(true);
			// Closing the writer sends the whole body before getResponseCode reads the reply.
			PrintWriter pw =new PrintWriter(conn.getOutputStream());
			pw.print(strEnv);
			pw.close();

			List<ListGetListCollection> List ;
		    int beforeListSize;
			EnvelopeGetListCollection envelopeObj;
			int responseCode = conn.getResponseCode();
			boolean success = SharePointStorage.checkResponseCode(responseCode);

			// On 301 the same request is repeated once against the same endpoint. A second 301 is
			// handled like any other failure. This connection
			// is still disconnected in finally.
			if(responseCode == HttpURLConnection.HTTP_MOVED_PERM && !retried)
			{
				Log.e("KMAppSharePointDocLibLists", "301 retry:");
				itemList = fetchListCollection(true);
				return itemList;
			} else if (success) {
			    // Binds the SOAP reply into EnvelopeGetListCollection through the Google HTTP
			    // client XML parser, using an empty namespace dictionary.
			    envelopeObj = Types.newInstance(EnvelopeGetListCollection.class);
				InputStream in = conn.getInputStream();
				
				XmlPullParser parser = Xml.createParser();
				parser.setInput(in, null);
				
				Xml.parseElement(parser, envelopeObj, new XmlNamespaceDictionary(), null);
				
				// Only the final list field is checked for null.
				List = envelopeObj.body.response.result.lists.list;
			    
			    if(List != null){
			    	beforeListSize = List.size();
				    
				    if(beforeListSize > 0){
				    	for(int ii = 0;ii < beforeListSize ;ii++){
				    		if((List.get(ii).serverTemplate.equals("101")) || (List.get(ii).serverTemplate.equals("119"))){
								String title = List.get(ii).title;
								String listId = List.get(ii).id;
								String webId = List.get(ii).webId;
								String urlCurrent = List.get(ii).url;
								String modified = List.get(ii).modified;
								// Entries whose URL has no Forms/…aspx part are skipped entirely.
								int pos = indexOfFormsPath(urlCurrent);
								if (pos != -1) {
									// Drops the first character and everything from "Forms/" on:
									// "/Shared Documents/Forms/AllItems.aspx" has pos 18 and
									// yields "Shared Documents/", keeping the trailing slash.
									String folderPath = urlCurrent.substring(1, pos);
									SharePointFolder subFolder = new SharePointFolder(connector, this);
			    					subFolder.setDisplayName("/" + folderPath);
			    					subFolder.setTitle(title);
			    					subFolder.setFolderPath(folderPath);
			    					subFolder.setModified(modified);
			    					subFolder.setListId(listId);
			    					subFolder.setWebId(webId);			    					
			    					itemList.add(subFolder);
								}
				    		}
				    	}
				    }
			    }
			} else {
				// An access-denied reply becomes KMAppAuthException; any other failed status falls
				// through and returns the empty list.
				boolean denied = connector.isAccessDenied(connector.readErrorStream(conn));
				if (denied) {
					throw new KMAppAuthException();
				}
			}
		} catch (MalformedURLException e) {
			// MalformedURLException and ProtocolException are subclasses of IOException, so these
			// catches must stay ahead of the IOException catch or the code will not compile.
			Log.e("KMAppSharePointDocLibLists", methodName + "_" + e.toString());
			throw new KMAppNetworkException();
		} catch (ProtocolException e) {
			Log.e("KMAppSharePointDocLibLists", methodName + "_" + e.toString());
			throw new KMAppNetworkException();
		} catch (KMAppAuthException e) {
			Log.e("KMAppSharePointDocLibLists", methodName + "_" + e.toString());
			throw new KMAppAuthException();
		} catch (XmlPullParserException e) {
			Log.e("KMAppSharePointDocLibLists", methodName + "_" + e.toString());
			throw new KMAppException();
		} catch (IOException e) {
			Log.e("KMAppSharePointDocLibLists", methodName + "_" + e.toString());
			throw new KMAppException();
		} finally {
			// log
			SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + "_disconnect");			
			if (conn != null) {
				SharePointStorage.disconnectConnection(conn);
			}
		}
		
		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");

		return itemList;
	}

	/**
	 * The request takes no parameters: a fixed SOAP 1.1 envelope with an empty GetListCollection
	 * element.
	 */
	private String buildListCollectionRequest() {
		
		// log
		String methodName = "createSoapBodyGetListCollection";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");

	    String reqbodyIn = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
	    		+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
	    		+ "<soap:Body>\n" + "<GetListCollection xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\" />\n"
	    		+ "</soap:Body>\n" + "</soap:Envelope>\n";
	    
		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");

	    return reqbodyIn;
	}

	@Override
	public String getName2() throws KMAppException {
		// log
		String methodName = "getName";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");
		
		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");
		
		// The root's name comes from a localized string resource, not from the server.
		return ResourceUtil.getStringFromResourceId(R.string.saas_sharepoint_rootfolder);
	}

	@Override
	public boolean isFolder() throws KMAppException {
		// log
		String methodName = "isGroup";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");

		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");
		
		return true;
	}


	@Override
	public Folder openParent() throws KMAppException {

		// log
		String methodName = "getParent";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");

		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");

		// Returning null means callers find no folder above this root.
		return null;
	}

	@Override
	public DownloadItem getChild(String path) throws KMAppException {

		// log
		String methodName = "createNewData";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");

		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");

		return null;
	}

	@Override
	public Folder getSubFolder(String path) throws KMAppException {

		// log
		String methodName = "createNewGroup";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");

		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");

		return null;
	}

	@Override
	public void clearCache() throws KMAppException {
		// log
		String methodName = "send";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");

		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");
	}

	@Override
	public String getFolderPath() {

		// log
		String methodName = "toParam";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");

		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");

		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * Only keep[0] is used, matched as a case-insensitive substring: {"doc"} matches "Shared
	 * Documents". A null or empty array returns an empty list with no request made.
	 */
	@Override
	public List<DownloadItem> searchChildren(String[] keep, boolean allFlag, Handler handler) {
		// log
		String methodName = "wordSearch";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");
		
		List<DownloadItem> arrayList = new ArrayList<DownloadItem>();

		if((keep == null)||(keep.length == 0)){
			return arrayList;
		}

		String search = keep[0].toLowerCase();
		
		try {
			// Makes a fresh network call on each search.
			List<DownloadItem> list = listChildren(null, null);
			if(list != null){
				for(int ii = 0;ii < list.size() ;ii++){
					if(list.get(ii).getName2().toLowerCase().contains(search)){
						arrayList.add(list.get(ii));
					}	
				}
				// Every child can be cast to SharePointFolder because fetchListCollection adds
				// nothing else. The all-list flag is set just for the one nested listing and reset
				// afterwards.
				if(allFlag == true){
			    	for(int ii = 0;ii < list.size() ;ii++){
	    				((SharePointFolder)list.get(ii)).setAllListFlag(true);
	    				List<DownloadItem> list2 = ((SharePointFolder)list.get(ii)).listChildren(null, null);
	    				((SharePointFolder)list.get(ii)).setAllListFlag(false);

	    				if(list2 != null){
	    			    	for(int jj = 0;jj < list2.size() ;jj++){
	    						if(list2.get(jj).getName2().toLowerCase().contains(search)){
	    							arrayList.add(list2.get(jj));
	    						}	
	    					}
	    				}
	    			}

				}
			}
		} catch (KMAppNetworkException e) {
			// Any failure ends the search, but matches collected before it are still returned.
			Log.e("KMAppSharePointDocLibLists", methodName + e.toString());
		} catch (KMAppException e) {
			Log.e("KMAppSharePointDocLibLists", methodName + e.toString());
		}			
		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");
		
		return arrayList;
	}

	@Override
	public void rename(String keep) throws KMAppException, KMAppDataAlreadyExist {

		// log
		String methodName = "rename";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");

		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");
	}


	
	@Override
	public void deleteNode(Handler handler) throws KMAppException {
	}

	@Override
	public boolean removeChild(String keep) throws KMAppException {
		return false;
	}
	
	@Override
	public String getMimeType() {
		return "";
	}

	@Override
	public String getId() {
		
		// log
		String methodName = "getDisplayName";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");
		
		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");
		// Returns "/" from the constructor unless setDisplayName has replaced it.
		return displayName;
	}

	@Override
	public boolean isRemovable() throws KMAppException {
		
		// log
		String methodName = "delete";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");
		
		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");

		return false;
	}

	@Override
	public String getParentPath() throws KMAppException {
		// log
		String methodName = "getStorageName";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");
		
		// Stays null when there is no connector; otherwise the storage's name acts as the parent
		// path.
		String parentPath = null;
		if (connector != null) {
			parentPath = connector.getStorageName();
		}

		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");

		return parentPath;
	}

	@Override
	public void send(ItemVisitor visitor) throws KMAppException {
	}

	@Override
	public void uploadFolder(Handler handler, FileNode target) throws KMAppException {
	}

	@Override
	public void refresh() {
		
		// log
		String methodName = "cancelRequest";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");
		
		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");
	}

	private String displayName;

	public void setDisplayName(String setDisplayName) {
		
		// log
		String methodName = "setDisplayName";
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " In");

		this.displayName = setDisplayName;
		
		// log
		SimpleLog.debugLog("KMAppSharePointDocLibLists", methodName + " Out End");
	}

	@Override
	public long getSize2() throws KMAppException {
		return 0;
	}
	
	@Override
	public boolean moveTo(String newName, String targetFolderPath) throws KMAppException {
		return false;
	}

	@Override
	public long getModifiedTime() throws KMAppException {
		return 0;
	}
	
	/**
	 * The regex serves only as a test; the returned position is the last "Forms/" in the path, or
	 * -1 when the pattern is absent.
	 */
	private int indexOfFormsPath(String path) {
		Matcher m = aspxPattern.matcher(path);
		if (m.find()) {
			return path.lastIndexOf("Forms/");
		}
		return -1;
	}
}
