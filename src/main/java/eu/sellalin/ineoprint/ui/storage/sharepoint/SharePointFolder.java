/*
 * Models a folder or document-library root on a SharePoint site and works with the site's Lists
 * SOAP web service over HttpURLConnection. Listing posts GetListItems page by page, following each
 * returned paging token, then filters the flat recursive row set down to direct children (or, with
 * allListFlag, to descendants) and wraps each row as a SharePointFolder or SharePointFile.
 * Creating a folder posts UpdateListItems with one New method per path level, relative to a
 * library found through SharePointDocLibLists. Deleting posts DeleteList for a library root or an
 * UpdateListItems Delete for a nested folder. Every object created here shares one
 * SharePointStorage for the endpoint, the auth cookies and the SSL set-up, and children copy
 * listId and webId from the folder that built them.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint;

import android.os.Handler;
import android.util.Log;

import com.google.api.client.util.Types;
import com.google.api.client.xml.Xml;
import com.google.api.client.xml.XmlNamespaceDictionary;

import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFolderUploadException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.FileNode;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.ItemVisitor;
import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;
import eu.sellalin.ineoprint.ui.storage.StorageMarker;
import eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistitems.EnvelopeGetListItems;
import eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getlistitems.RowGetListItems;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SharePointFolder implements Folder {


	/** Webサービスオブジェクト */
	private SharePointStorage appSharePoint = null;

	/** ドキュメントライブラリリストオブジェクト */
	private SharePointDocLibLists parentGroup = null;

	/** フォルダー名 */
	private String title;

	/** ファイルパス */
	private String folderPath;

	/** 更新日時 */
	private String modified;

	/** ID */
	private String listId;

	/** 表示名 . */
	private String displayName;

	/** Web ID */
	private String webId;

	/** Item ID */
	private long itemId;

	/** 親フォルダーオブジェクト */
	private SharePointFolder parentFolder = null;

	/** フォルダー新規追加のXMLテンプレート */
	private String newMethodTemplate = "<Method ID='%d' Cmd='New'>\n"
			+ "<Field Name='ID'>New</Field>\n"
			+ "<Field Name='ID'>New</Field>\n"
			+ "<Field Name='FSObjType'>1</Field>\n"
			+ "<Field Name='BaseName'>%s</Field>\n" + "</Method>\n";

	/** 全階層のリストを取得するフラグ */
	private boolean allListFlag = false;

	/**
	 * Library-level folder: parentFolder stays null, which makes deleteNode send DeleteList for
	 * the whole list.
	 */
	SharePointFolder(SharePointStorage appSharePoint,
			SharePointDocLibLists parentGroup) {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"KMAppSharePointFolder In");
		this.appSharePoint = appSharePoint;
		this.parentGroup = parentGroup;
		setDisplayName("/");
		SimpleLog.debugLog("KMAppSharePointFolder",
				"KMAppSharePointFolder Out End");
	}

	/**
	 * Nested folder: parentGroup stays null, so openParent returns parentFolder and send uses
	 * parentFolder's path to work out where to create this folder.
	 */
	SharePointFolder(SharePointStorage appSharePoint,
			SharePointFolder parentFolder) {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"KMAppSharePointFolder In");
		this.appSharePoint = appSharePoint;
		this.parentFolder = parentFolder;
		setDisplayName("/");
		SimpleLog.debugLog("KMAppSharePointFolder",
				"KMAppSharePointFolder Out End");
	}

	public void setTitle(String title) {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setTitle In");
		this.title = title;
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setTitle Out End");
	}

	public void setFolderPath(String folderPath) {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setFolderPath In");
		this.folderPath = folderPath;
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setFolderPath Out End");
	}

	public void setModified(String modified) {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setUpdate In");
		this.modified = modified;
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setUpdate Out End");
	}

	public void setListId(String listId) {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setID In");
		this.listId = listId;
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setID Out End");
	}

	public void setWebId(String webId) {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setWebID In");
		this.webId = webId;
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setWebID Out End");
	}

	@Override
	public String getFolderPath() {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"getFolderPath In");
		SimpleLog.debugLog("KMAppSharePointFolder",
				"getFolderPath Out End");
		return folderPath;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public void setAllListFlag(boolean allListFlag) {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setAllListFlag In");
		this.allListFlag = allListFlag;
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setAllListFlag Out End");
	}

	/**
	 * marker and handler are not used; every call makes the full paged request sequence, since
	 * nothing is cached.
	 */
	@Override
	public List<DownloadItem> listChildren(StorageMarker marker, Handler handler)
			throws KMAppNetworkException, KMAppException {
		SimpleLog.debugLog("KMAppSharePointFolder", "getList In");
		List<DownloadItem> childlen = getListItems();
		SimpleLog.debugLog("KMAppSharePointFolder", "getList Out End");
		return childlen;
	}

	/**
	 * SharePointにアクセスしフォルダー一覧を取得する
	 *
	 */
	private List<DownloadItem> getListItems() throws KMAppNetworkException,
			KMAppException, KMAppAuthException {
		// Collects rows from all pages before filtering, because the request uses RecursiveAll
		// scope and the rows for this folder can be spread across any page.
		SimpleLog.debugLog("KMAppSharePointFolder", "getListItems In");

		EnvelopeGetListItems envelope;
		String lineId = null;
		List<RowGetListItems> rowList = new ArrayList<RowGetListItems>();
		// 取得済みより次がある場合はすべてループする
		while (true) {
			// The first pass sends lineId null, which selects the body without a Paging element;
			// later passes send the token returned by the previous page.
			envelope = sendGetListRequest(lineId);

			// sendGetListRequest returns null for a non-success status that is not access-denied,
			// so rows already gathered are kept and listed.
			if (envelope == null) {
				// 次がない場合と取得失敗時はループを終了する
				break;
			}
			// A response missing any level of the expected structure ends paging, and rows from
			// earlier pages are still used.
			if (envelope.body == null || envelope.body.response == null
					|| envelope.body.response.result == null
					|| envelope.body.response.result.listitems == null
					|| envelope.body.response.result.listitems.data == null
					|| envelope.body.response.result.listitems == null) {
				break;
			}
			// リスト取得
			if (envelope.body.response.result.listitems.data.row != null) {
				rowList.addAll(envelope.body.response.result.listitems.data.row);
			}
			// 次インデックス取得
			if (envelope.body.response.result.listitems.data.nextPositionInfo == null) {
				break;
			}
			lineId = envelope.body.response.result.listitems.data.nextPositionInfo;
		}
		// データを追加
		List<DownloadItem> downloadItems = buildItemList(rowList);
		SimpleLog.debugLog("KMAppSharePointFolder", "getListItems Out End");
		return downloadItems;
	}

	/**
	 * SharePointにアクセスしフォルダーの一覧を取得します。
	 * 
	 * @return Envelopeオブジェクト
	 * @throws KMAppException
	 *             アプリ基底例外
	 */
	private EnvelopeGetListItems sendGetListRequest(String lineId)
			throws KMAppException {
		// Returns the parsed envelope on success, null on any other status except access-denied,
		// which throws KMAppAuthException; URL and connection failures become
		// KMAppNetworkException.
		SimpleLog.debugLog("KMAppSharePointFolder", "sendGetListMethod In");
		// HTTPリクエスト
		HttpURLConnection connection = null;
		EnvelopeGetListItems envelope = null;
		try {
			// Unlike the update and delete requests, this path is appended to the endpoint with a
			// leading "/".
			URL obj = new URL(appSharePoint.getEndpoint()
					+ "/_vti_bin/Lists.asmx");
			if (obj != null) {
				// HTTPS通信
				connection = (HttpURLConnection) obj.openConnection();
				SharePointStorage.configureSsl(connection);
			}
		} catch (MalformedURLException e) {
			Log.e("KMAppSharePointFolder", "getListItems_" + e.toString());
			throw new KMAppNetworkException();
		} catch (IOException e) {
			Log.e("KMAppSharePointFolder", "getListItems_" + e.toString());
			throw new KMAppNetworkException();
		}

		String soapBody;
		if (lineId != null) {
			// 2回目以降のSOAPブジティーを生成
			soapBody = createPagedGetListItemsBody(lineId);
		} else {
			// 1回目のSOAPブジティーを生成
			soapBody = createGetListItemsBody();
		}
		// リクエストSOAPBodyのデータ量を取得
		String len = String.valueOf(soapBody.length());
		// Cookieを生成
		String cookieValue = appSharePoint.getFedAuthCookie() + "; "
				+ appSharePoint.getRtFaCookie();
		// ConnectionTimeout10秒セット
		connection.setConnectTimeout(10000);
		if (connection != null) {
			try {
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"text/xml; charset=utf-8");
				connection.setRequestProperty("SOAPAction",
						"http://schemas.microsoft.com/sharepoint/soap/GetListItems");
				connection.setRequestProperty("Cookie",
						cookieValue);
				connection.setRequestProperty("User-Agent",
						"com.example.MobilePrint/2.1.0");
				connection.setRequestProperty("Content-Length",
						len);
				// setDoOutput must be called before getOutputStream, or the connection will not
				// accept a request body.
				connection.setDoOutput(true); // Use Post Method

				// リクエストBodyを設定
				PrintWriter out = new PrintWriter(connection.getOutputStream());
				out.print(soapBody);
				// Closing the writer flushes the whole SOAP body before getResponseCode reads the
				// server's reply.
				out.close();

				// サーバーへリクエスト
				int status_code = connection.getResponseCode();
				boolean statusCodeFlag = SharePointStorage
						.checkResponseCode(status_code);
				if (statusCodeFlag) {
					// Envelopeクラスオブジェクト
					envelope = Types.newInstance(EnvelopeGetListItems.class);
					InputStream inputStream = connection.getInputStream();
					XmlPullParser parser = Xml.createParser();
					// Xmlを解析
					parser.setInput(inputStream, null);
					Xml.parseElement(parser, envelope,
							new XmlNamespaceDictionary(), null);
				} else {
					// エラーレスポンス取得
					String errorResStr = appSharePoint
							.readErrorStream(connection);
					// Only an access-denied error body raises an exception; other failures leave
					// envelope null.
					if (appSharePoint.isAccessDenied(errorResStr)) {
						throw new KMAppAuthException();
					}
				}
			} catch (ProtocolException e) {
				Log.e("KMAppSharePointFolder",
						"sendGetListMethod_" + e.toString());
				throw new KMAppNetworkException();
			} catch (IOException e) {
				Log.e("KMAppSharePointFolder",
						"sendGetListMethod_" + e.toString());
				throw new KMAppException();
			} catch (XmlPullParserException e) {
				Log.e("KMAppSharePointFolder",
						"getListItems_" + e.toString());
				throw new KMAppException();
			} finally {
				// Connection切断
				SimpleLog.debugLog("KMAppSharePointFolder",
						"getListItems_disconnect");
				// Runs on success and on every thrown path, so the connection is released however
				// the request ends.
				if (connection != null) {
					SharePointStorage.disconnectConnection(connection);
				}
			}
		}

		SimpleLog.debugLog("KMAppSharePointFolder", "sendGetListMethod Out End");
		return envelope;
	}

	/**
	 * GetListItemsで取得したデータをDownloadItemオブジェクトへ変換する
	 * 
	 */
	private List<DownloadItem> buildItemList(List<RowGetListItems> dataList) {
		// For each row, title and path are taken after the first "#", itemId comes from progId
		// with ";#" removed, and the parent directory is the path up to and including its last
		// "/". For example, a fileRef of "5;#Docs/Reports/a.pdf" gives the path
		// "Docs/Reports/a.pdf" and the parent "Docs/Reports/"; the row is kept only if folderPath
		// is exactly "Docs/Reports/".
		SimpleLog.debugLog("KMAppSharePointFolder", "addList In");
		List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
		if (dataList != null) {
			int listCount = dataList.size();
			Object data = null;
			if (listCount > 0) {
				String icon = "";
				String updated = "";
				String size = "";
				String id = "";
				String title = "";
				String folderPath = "";
				String folderPath2 = "";
				String objectType = "";
				long itemId = -1;

				// 現在のフォルダーに属する項目のみを取得する
				for (int i = 0; i < listCount; i++) {
					icon = dataList.get(i).docIcon;
					updated = dataList.get(i).modified;
					size = dataList.get(i).fileSize;
					id = dataList.get(i).progId;
					title = dataList.get(i).filename;
					// A filename without "#" gives an empty title rather than null, so later
					// lower-casing in searchChildren does not meet null here.
					if (title != null && title.contains("#")) {
						title = title.substring(title.indexOf("#") + 1);
					} else {
						title = "";
					}

					objectType = dataList.get(i).objectType;
					folderPath = dataList.get(i).fileRef;

					// ファイルパスの先頭にあるFileID#を削除する
					if (folderPath != null && folderPath.contains("#")) {
						folderPath = folderPath.substring(folderPath
								.indexOf("#") + 1);
					} else {
						folderPath = "";
					}

					itemId = -1;
					if (id != null) {
						try {
							// For example, "7;#" becomes 7; text that is still not numeric after
							// the replace leaves itemId at -1.
							itemId = Long.valueOf(id.replace(";#", ""));
						} catch (NumberFormatException e) {
						}
					}

					// The parent part keeps its trailing slash so that it can equal folderPath
					// values that end in "/", as folder rows below set them; a path with no "/"
					// gives an empty parent.
					int pos = folderPath.lastIndexOf("/");
					if (pos >= 0) {
						folderPath2 = folderPath.substring(0, pos + 1);
					} else {
						folderPath2 = "";
					}

					// This is a substring test, so with folderPath "Docs/" the parent
					// "Docs/Reports/2020/" also matches and rows at every depth are kept. Apart
					// from this filter, the two branches below build items the same way.
					if (allListFlag) {
						if (!folderPath2.contains(this.folderPath)) {
							continue;
						}
						// An objectType ending in "#1" is treated as a folder; every other row
						// becomes a file.
						if (objectType.endsWith("#1")) {
							// Folder
							data = new SharePointFolder(appSharePoint, this);
							((SharePointFolder) data).setDisplayName("/"+folderPath);
							((SharePointFolder) data).setTitle(title);
							((SharePointFolder) data).setFolderPath(folderPath
									+ "/");
							((SharePointFolder) data).setModified(updated);
							((SharePointFolder) data).setListId(this.listId);
							((SharePointFolder) data).setWebId(this.webId);
							((SharePointFolder) data).setItemId(itemId);
							downloadItems.add(((SharePointFolder) data));
						} else {
							// File
							data = new SharePointFile(appSharePoint, this);
							((SharePointFile) data).setDisplayName(title);
							((SharePointFile) data).setIcon(icon);
							((SharePointFile) data).setTitle(title);
							((SharePointFile) data).setFilePath(folderPath);
							((SharePointFile) data).setUpdateDate(updated);
							((SharePointFile) data).setId(this.listId);
							((SharePointFile) data).setWebId(this.webId);
							((SharePointFile) data).setItemId(itemId);
							((SharePointFile) data).setSize(Long
									.valueOf(size));
							((SharePointFile) data).setMimeType(AppUtility
									.getMimeTypeFromPath(folderPath));
							downloadItems.add(((SharePointFile) data));
						}
					} else {
						// Default mode keeps only direct children, whose parent part equals this
						// folder's path exactly.
						if (!folderPath2.equals(this.folderPath)) {
							continue;
						}
						if (objectType.endsWith("#1")) {
							// Folder
							data = new SharePointFolder(appSharePoint, this);
							((SharePointFolder) data).setDisplayName("/"+folderPath);
							((SharePointFolder) data).setTitle(title);
							((SharePointFolder) data).setFolderPath(folderPath
									+ "/");
							((SharePointFolder) data).setModified(updated);
							((SharePointFolder) data).setListId(this.listId);
							((SharePointFolder) data).setWebId(this.webId);
							((SharePointFolder) data).setItemId(itemId);
							downloadItems.add(((SharePointFolder) data));
						} else {
							// File
							data = new SharePointFile(appSharePoint, this);
							((SharePointFile) data).setDisplayName(title);
							((SharePointFile) data).setIcon(icon);
							((SharePointFile) data).setTitle(title);
							((SharePointFile) data).setFilePath(folderPath);
							((SharePointFile) data).setUpdateDate(updated);
							((SharePointFile) data).setId(this.listId);
							((SharePointFile) data).setWebId(this.webId);
							((SharePointFile) data).setItemId(itemId);
							((SharePointFile) data).setSize(Long
									.valueOf(size));
							((SharePointFile) data).setMimeType(AppUtility
									.getMimeTypeFromPath(folderPath));
							downloadItems.add(((SharePointFile) data));
						}
					}
				}
			}
		}

		SimpleLog.debugLog("KMAppSharePointFolder", "addList Out End");
		return downloadItems;
	}

	/**
	 * フォルダーの取得リクエストのSOAP Body要求データを作成・返却
	 * 
	 * @return リクエストのSOAP Body XML
	 */
	private String createGetListItemsBody() {
		// Asks for newest-modified rows first, 100 per page, across all subfolders (RecursiveAll),
		// with dates in UTC; nested folders rely on that UTC form in getModifiedTime. listId is
		// inserted into the XML as it is.
		SimpleLog.debugLog("KMAppSharePointFolder",
				"createSoapBodyGetListItems In");

		String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "\n<soap:Body>\n"
				+ "<GetListItems xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">\n"
				+ "<listName>"
				+ this.listId
				+ "</listName>\n"
				+ "<query><Query>\n"
				+ "<OrderBy><FieldRef Name=\"Modified\" Ascending=\"FALSE\"></FieldRef></OrderBy>\n"
				+ "</Query></query>\n"
				+ "<viewFields><ViewFields>\n"
				+ "<FieldRef Name=\"FileLeafRef\"></FieldRef>\n"
				+ "<FieldRef Name=\"FileSizeDisplay\"></FieldRef>\n"
				+ "</ViewFields></viewFields>\n"
				+ "<rowLimit>100</rowLimit>\n"
				+ "<queryOptions>\n"
				+ "<QueryOptions>\n"
				+ "<ViewAttributes Scope='RecursiveAll' />\n"
				+ "<IncludeMandatoryColumns>TRUE</IncludeMandatoryColumns>\n"
				+ "<IncludeAttachmentUrls>TRUE</IncludeAttachmentUrls>\n"
				+ "<DateInUtc>TRUE</DateInUtc>"
				+ "</QueryOptions>\n"
				+ "</queryOptions>\n"
				+ "</GetListItems>\n"
				+ "</soap:Body>\n"
				+ "</soap:Envelope>\n";

		SimpleLog.debugLog("KMAppSharePointFolder",
				"createSoapBodyGetListItems Out End");
		return soapBody;
	}

	/**
	 * フォルダーの取得リクエストのSOAP Body要求データを作成・返却
	 * 
	 * @param serchData
	 *            次ページの位置情報
	 * @return リクエストのSOAP Body XML
	 */
	private String createPagedGetListItemsBody(final String serchData) {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"createSoapBodyGetListItems In");

		// Only "&" is escaped, which is enough for the paging token to sit inside the
		// double-quoted Paging attribute unless it contains other XML-special characters.
		String appendData = serchData;
		appendData = appendData.replace("&", "&amp;");

		String soapBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "\n<soap:Body>\n"
				+ "<GetListItems xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">\n"
				+ "<listName>"
				+ this.listId
				+ "</listName>\n"
				+ "<query><Query>\n"
				+ "<OrderBy><FieldRef Name=\"Modified\" Ascending=\"FALSE\"></FieldRef></OrderBy>\n"
				+ "</Query></query>\n"
				+ "<viewFields><ViewFields>\n"
				+ "<FieldRef Name=\"FileLeafRef\"></FieldRef>\n"
				+ "<FieldRef Name=\"FileSizeDisplay\"></FieldRef>\n"
				+ "</ViewFields></viewFields>\n"
				+ "<rowLimit>100</rowLimit>\n"
				+ "<queryOptions>\n"
				+ "<QueryOptions>\n"
				+ "<ViewAttributes Scope='RecursiveAll' />\n"
				+ "<IncludeMandatoryColumns>TRUE</IncludeMandatoryColumns>\n"
				+ "<IncludeAttachmentUrls>TRUE</IncludeAttachmentUrls>\n"
				+ "<DateInUtc>TRUE</DateInUtc>\n"
				+ "<Paging ListItemCollectionPositionNext=\""
				+ appendData
				+ "\"/>\n"
				+ "</QueryOptions>\n"
				+ "</queryOptions>\n"
				+ "</GetListItems>\n"
				+ "</soap:Body>\n"
				+ "</soap:Envelope>\n";

		SimpleLog.debugLog("KMAppSharePointFolder",
				"createSoapBodyGetListItems Out End");
		return soapBody;
	}

	@Override
	public String getName2() throws KMAppException {
		SimpleLog.debugLog("KMAppSharePointFolder", "getName In");
		SimpleLog.debugLog("KMAppSharePointFolder", "getName Out End");
		return title;
	}

	@Override
	public boolean isFolder() throws KMAppException {
		SimpleLog.debugLog("KMAppSharePointFolder", "isGroup In");
		SimpleLog.debugLog("KMAppSharePointFolder", "isGroup Out End");
		return true;
	}

	/**
	 * 親設定があるか確認する
	 */
	@Override
	public Folder openParent() throws KMAppException {
		// A library-level folder returns its library list; a nested folder returns the folder that
		// built it.
		SimpleLog.debugLog("KMAppSharePointFolder", "getParent In");
		if (parentGroup == null) {
			return parentFolder;
		}
		SimpleLog.debugLog("KMAppSharePointFolder", "getParent Out End");
		return parentGroup;
	}

	/**
	 * ファイルを返却する
	 */
	@Override
	public DownloadItem getChild(String name) throws KMAppException {
		// Builds a local file descriptor only, with no request. For example, both folderPath
		// "Docs/" and "Docs" give the file path "Docs/a.pdf" for the name "a.pdf".
		SimpleLog.debugLog("KMAppSharePointFolder", "createNewData In");
		DownloadItem getItem = null;
		getItem = new SharePointFile(appSharePoint, this);
		((SharePointFile) getItem).setTitle(name);
		// ルートディレクトリ以外の場合
		if (this.folderPath.endsWith("/")) {
			((SharePointFile) getItem).setFilePath(this.folderPath + name);
		} else {
			((SharePointFile) getItem).setFilePath(this.folderPath + "/" + name);
		}
		((SharePointFile) getItem).setDisplayName(name);
		((SharePointFile) getItem).setId(this.listId);
		((SharePointFile) getItem).setWebId(this.webId);

		SimpleLog.debugLog("KMAppSharePointFolder", "createNewData Out End");
		return getItem;
	}

	@Override
	public Folder getSubFolder(String name) throws KMAppException {
		SimpleLog.debugLog("KMAppSharePointFolder", "createNewGroup In");
		// Returns a folder object that does not yet exist on the server; send() creates it. Its
		// path gets no trailing "/" and its itemId stays 0.
		SharePointFolder folder = new SharePointFolder(appSharePoint, this);
		folder.setDisplayName(this.getId() + "/" + name);
		folder.setTitle(name);
		folder.setListId(this.listId);
		folder.setWebId(this.webId);
		if ("/".equals(this.folderPath.substring(this.folderPath.length() - 1))) {
			// ルートディレクトリ以外の場合
			folder.setFolderPath(this.folderPath + name);
		} else {
			folder.setFolderPath(this.folderPath + "/" + name);
		}
		SimpleLog.debugLog("KMAppSharePointFolder", "createNewGroup Out End");
		return folder;
	}

	/**
	 * 実装なし
	 */
	@Override
	public void clearCache() throws KMAppException {
		// This class keeps no listing cache, so there is nothing to clear.
		SimpleLog.debugLog("KMAppSharePointFolder", "send In");
		SimpleLog.debugLog("KMAppSharePointFolder", "send Out End");
	}

	@Override
	public String getDescription() {
		SimpleLog.debugLog("KMAppSharePointFolder", "toParam In");
		SimpleLog.debugLog("KMAppSharePointFolder", "toParam Out End");
		// Serialises this folder as a "folder" parameter made from its path, listId and webId.
		return SharePointStorage.bindToParam("folder", this.folderPath, this.listId,
				this.webId);
	}

	@Override
	public void rename(String name) throws KMAppException,
			KMAppDataAlreadyExist {
		// Renaming is not carried out: no request is sent and no exception is raised.
		SimpleLog.debugLog("KMAppSharePointFolder", "rename In");
		SimpleLog.debugLog("KMAppSharePointFolder", "rename Out End");
	}

	@Override
	public boolean isRemovable() throws KMAppException {
		SimpleLog.debugLog("KMAppSharePointFolder", "delete In");
		SimpleLog.debugLog("KMAppSharePointFolder", "delete Out End");
		// Reports that folders are not removable here, although deleteNode can still delete them.
		return false;
	}

	@Override
	public List<DownloadItem> searchChildren(String[] names, boolean allSearch,
			Handler handler) {
		// Only names[0] is used, matched case-insensitively as a substring of each item's name.
		// With allSearch the whole subtree is listed, otherwise only direct children; listing
		// errors are logged, and the list of matches gathered so far is returned.
		SimpleLog.debugLog("KMAppSharePointFolder",
				"wordSearch In");
		List<DownloadItem> results = new ArrayList<DownloadItem>();

		if (names != null && names.length != 0) {
			String keyword = names[0];
			keyword = keyword.toLowerCase();
			int i = 0;
			try {
				List<DownloadItem> listItems = null;
				if (allSearch) {
					// The flag is set only for this one listing and then cleared, so later
					// listChildren calls return direct children again.
					setAllListFlag(true);
					listItems = this.listChildren(null, null);
					setAllListFlag(false);
				} else {
					listItems = this.listChildren(null, null);
				}
				for (i = 0; i < listItems.size(); i++) {
					String temp = listItems.get(i).getName2();
					temp = temp.toLowerCase();
					if (temp.contains(keyword)) {
						results.add(listItems.get(i));
					}
				}
			} catch (KMAppNetworkException e) {
				Log.e("KMAppSharePointFolder",
						"wordSearch" + e.toString());
			} catch (KMAppException e) {
				Log.e("KMAppSharePointFolder",
						"wordSearch" + e.toString());
			}
			SimpleLog.debugLog("KMAppSharePointFolder",
					"wordSearch Out End");
		}
		return results;
	}

	@Override
	public String getParentPath() throws KMAppException {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"getStorageName In");
		// Gives the storage's name, or null when no storage was supplied.
		String ret = null;
		if (appSharePoint != null) {
			ret = appSharePoint.getStorageName();
		}

		SimpleLog.debugLog("KMAppSharePointFolder",
				"getStorageName Out End");
		return ret;
	}

	/**
	 * 実装なし
	 */
	@Override
	public void refresh() {
		// Listings are always fetched fresh, so there is nothing to refresh or cancel.
		SimpleLog.debugLog("KMAppSharePointFolder", "cancelRequest In");
		SimpleLog.debugLog("KMAppSharePointFolder", "cancelRequest Out End");
	}

	@Override
	public String getId() {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"getDisplayName In");
		SimpleLog.debugLog("KMAppSharePointFolder",
				"getDisplayName Out End");
		return displayName;
	}

	public void setDisplayName(String displayName) {
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setDisplayName In");
		this.displayName = displayName;
		SimpleLog.debugLog("KMAppSharePointFolder",
				"setDisplayName Out End");
	}

	@Override
	public void send(ItemVisitor listener) throws KMAppException {
		// Creates this folder on the server under parentFolder, so it needs a parentFolder, listId
		// and title. The listener is not used. Any non-success status or I/O error becomes
		// KMAppException, and the connection is released in every case.
		HttpURLConnection connection = null;
		try {
			// 現在のフォルダ位置をもとにParentのフォルダ名を取得する
			String parentFolderPath = findParentPath(appSharePoint, parentFolder.folderPath);
			String xml = buildUpdateBody(parentFolderPath);

			// Content-Length is the byte count from xml.getBytes(), which matches what writeBody
			// sends because both use the platform default charset.
			connection = openUpdateConnection(xml.getBytes().length);
			// The headers are already set in openUpdateConnection, and connecting must come before
			// writing the body.
			connection.connect();
			writeBody(connection, xml);
			boolean statusCodeFlag = isSuccessful(connection);
			if (!statusCodeFlag) {
				throw new KMAppException();
			}
		} catch (MalformedURLException e) {
			throw new KMAppException();
		} catch (IOException e) {
			throw new KMAppException();
		} finally {
			// Connection切断
			if (connection != null) {
				SharePointStorage.disconnectConnection(connection);
			}
		}

	}

	@Override
	public boolean removeChild(String name) throws KMAppException {
		return false;
	}


	/**
	 * Open and configure the connection for updating a list item.
	 *
	 * @param length length of the content (for Content-Length header)
	 * @return the configured HttpURLConnection
	 */
	private HttpURLConnection openUpdateConnection(int length)
			throws KMAppException, IOException {
		// Appends "_vti_bin/lists.asmx" directly to the endpoint with no extra "/". The
		// UpdateListItems action serves both folder creation and nested deletion.
		String endpoint = appSharePoint.getEndpoint()
				+ "_vti_bin/lists.asmx";
		URL url = new URL(endpoint);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		SharePointStorage.configureSsl(conn);
		String soapAction = "http://schemas.microsoft.com/sharepoint/soap/UpdateListItems";
		String cookieValue = appSharePoint.getFedAuthCookie() + "; "
				+ appSharePoint.getRtFaCookie();
		setSoapHeaders(conn, soapAction, length, cookieValue);
		return conn;
	}

	/**
	 * Open and configure the connection for deleting a list.
	 *
	 * @param length length of the content (for Content-Length header)
	 * @return the configured HttpURLConnection
	 */
	private HttpURLConnection openDeleteConnection(int length)
			throws IOException {
		// Same endpoint as the update request, but the DeleteList action removes a whole list.
		String endpoint = appSharePoint.getEndpoint()
				+ "_vti_bin/lists.asmx";
		URL url = new URL(endpoint);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		SharePointStorage.configureSsl(conn);
		String soapAction = "http://schemas.microsoft.com/sharepoint/soap/DeleteList";
		String cookieValue = appSharePoint.getFedAuthCookie() + "; "
				+ appSharePoint.getRtFaCookie();
		setSoapHeaders(conn, soapAction, length, cookieValue);
		return conn;
	}

	/**
	 * Set common SOAP headers and configure POST/doOutput.
	 */
	private void setSoapHeaders(HttpURLConnection conn, String soapAction, int length,
								String cookieValue) throws ProtocolException {
		// Sets a 10-second connect timeout and POST with a body; every request property must be
		// set before connect() is called.
		conn.setConnectTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", soapAction);
		conn.setRequestProperty("Cookie", cookieValue);
		conn.setRequestProperty("Content-Length", String.valueOf(length));
		conn.setRequestProperty("User-Agent", "com.example.MobilePrint/2.1.0");
		conn.setDoOutput(true);
	}

	/**
	 * Return true if the server returned a success code.
	 */
	private boolean isSuccessful(HttpURLConnection conn)
			throws IOException, KMAppAuthException {
		// The status code is read from the server and success is decided only by
		// SharePointStorage.checkResponseCode.
		int statusCode = conn.getResponseCode();
		boolean flag = SharePointStorage.checkResponseCode(statusCode);
		return flag;
	}

	private String findParentPath(SharePointStorage storage, String parentPath)
			throws KMAppNetworkException, KMAppException,
			UnsupportedEncodingException {
		// Fetches all document libraries freshly on each call. The first library whose folderPath
		// occurs in parentPath wins, so "Docs/" matches a parent of "Docs/A/B/"; if none matches,
		// KMAppNetworkException is thrown.
		SharePointDocLibLists lists = new SharePointDocLibLists(storage);
		
		List<DownloadItem> children = lists.listChildren(null, null);
		Iterator<DownloadItem> it = children.iterator();
		String docLibPath = null;
		while(it.hasNext()){
			String path = ((SharePointFolder)(it.next())).getFolderPath(); 
			if(parentPath.contains(path)){
				docLibPath = path;
				break;
			}
		}

		if (docLibPath == null) {
			throw new KMAppNetworkException();
		}
		return docLibPath;

	}

	private void writeBody(HttpURLConnection conn, String body) throws IOException {
		OutputStream os = conn.getOutputStream();
		// Uses the platform default charset, the same one used to compute Content-Length.
		os.write(body.getBytes());
		os.close();
	}

	@Override
	public void uploadFolder(Handler handler, FileNode tree)
			throws KMAppException {
		// Lists this folder once so that a name clash with the tree's root can be detected before
		// creating it. Only a folder root (type 1) is handled; a file root does nothing.
		List<DownloadItem> baseItems = this.listChildren(null, null);
		// Collects the names that failed at this level only; each recursive call keeps its own
		// list.
		ArrayList<String> nullList = new ArrayList<String>();
		// フォルダーの場合
		if (tree.type == 1) {
			// Creates the root folder, renamed if its name is taken, and returns the new folder
			// object or null on failure.
			DownloadItem baseItem = applyNode(baseItems, tree, nullList);
			SharePointFolder baseFolder = null;
			if (baseItem instanceof SharePointFolder) {
				baseFolder = (SharePointFolder) baseItem;
			}
			if (baseFolder != null) {
				List<DownloadItem> subItems = null;
				// 次のフォルダー階層に進む
				for (FileNode node : tree.children) {
					// Nodes of type -1 are skipped. Folder nodes recurse with a fresh listing, and
					// a KMAppFolderUploadException thrown there propagates and stops the remaining
					// siblings.
					if (node.type != -1) {
						if (node.type == 1) {
							baseFolder.uploadFolder(handler, node);
						} else {
							// The new folder's listing is fetched lazily, at most once, for all of
							// its file children.
							if (subItems == null) {
								subItems = baseFolder.listChildren(null, null);
							}
							baseFolder.applyNode(subItems, node, nullList);
						}
					}
				}

				// Failures of files or subfolders under this level are reported together once
				// every child has been tried.
				if (nullList != null && nullList.size() > 0) {
					// 例外処理を上げる
					throw new KMAppFolderUploadException(nullList);
				}
			}
		}

	}

	private String buildUpdateBody(String parentDocLibPath)
			throws UnsupportedEncodingException {
		// Each prefix of the relative path becomes its own New method, so missing intermediate
		// folders are requested as well; OnError='Continue' lets the batch go on when a level
		// already exists.
		String relativePath = getRelativePath(parentDocLibPath);
		String[] directories = relativePath.split("/");

		return new String(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "\n<soap:Body>\n"
						+ "<UpdateListItems xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">\n"
						+ "<listName>" + this.listId + "</listName>\n"
						+ "<updates>\n" + "<Batch OnError='Continue'>\n"
						+ buildBatchMethods(directories) + "</Batch>\n"
						+ "</updates></UpdateListItems>\n"
						+ "</soap:Body>\n"
						+ "</soap:Envelope>\n");
	}

	/**
	 * Iterate over the directory segments and create a New method element
	 * for each folder level.
	 */
	private String buildBatchMethods(String[] directories) {
		// For example, "A/B/C" yields methods 1 "A", 2 "A/B" and 3 "A/B/C", each with &, < and >
		// escaped for the XML text.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < directories.length; i++) {
			String methodStr = joinSegments(directories, i);
			if (methodStr == null) {
				break;
			}
			// フォルダー名をXML用にエスケープする
			String escaped = methodStr.replace("&", "&amp;")
					.replace("<", "&lt;").replace(">", "&gt;");
			builder.append(String.format(newMethodTemplate, i + 1, escaped));
		}
		return builder.toString();
	}

	/**
	 * Build a string from directory paths up to (and including) {@code index},
	 * using '/' as the directory separator.
	 */
	private String joinSegments(String[] segments, int index) {
		// For example, segments {"A","B","C"} with index 1 give "A/B", with no trailing separator.
		String methodStr = "";
		for (int i = 0; i <= index; i++) {
			methodStr += segments[i];
			if (i != index)
				methodStr += "/";
		}
		return methodStr;
	}

	private String getRelativePath(String parentDocLibPath)
			throws UnsupportedEncodingException {
		// Both paths are normalised to end in "/" or "%2F" so the library prefix can be stripped
		// cleanly. For example, library "Docs", parent "Docs/A/" and title "New" give "A/New".
		if (!parentDocLibPath.endsWith("/")
				&& !parentDocLibPath.endsWith("%2F")) {
			parentDocLibPath = parentDocLibPath + "/";
		}

		String parentFolderPath = this.parentFolder.folderPath;
		// 現在のフォルダ位置をもとにParentのフォルダ名を取得する
		if (!parentFolderPath.endsWith("/")
				&& !parentFolderPath.endsWith("%2F")) {
			parentFolderPath = parentFolderPath + "/";
		}

		// replace removes every occurrence of the library path, not only the leading one.
		String relativePath = parentFolderPath.replace(parentDocLibPath, "")
				+ this.title;
		return relativePath;
	}

	private DownloadItem applyNode(List<DownloadItem> baseItems,
			FileNode editNode, ArrayList<String> nullList) {
		// Returns the created folder or file, or null on failure; a failed name is appended to
		// nullList. A failed name lookup returns null without recording it.
		DownloadItem baseItem = null;
		String baseName = editNode.name;
		KMAppApplicationBase multiUtil = KMAppApplicationBase.getKMApplication();
		try {
			baseItem = multiUtil.findItemByName(baseItems, baseName);
		} catch (KMAppException e1) {
			// 検索に失敗した場合は処理終了
			return null;
		}

		if (editNode.type == 1) {
			// フォルダーの場合
			try {
				Folder subFolder = null;
				// フォルダーが既にある場合は別の名前にする
				if (baseItem != null) {
					// 任意の新しいフォルダ名を取得する
					baseName = multiUtil.getUniqueName(baseItem.getName2());
					baseItem = multiUtil.findItemByName(baseItems, baseName);
					while (baseItem != null) {
						baseName = multiUtil.getUniqueName(baseItem.getName2());
						baseItem = multiUtil.findItemByName(baseItems, baseName);
					}
				}
				// 既にない場合は新しく作る
				subFolder = this.getSubFolder(baseName);
				subFolder.send(null);
				baseItem = subFolder;
			} catch (KMAppException e) {
				baseItem = null;
				// 失敗した場合リストに追加
				if (nullList != null) {
					nullList.add(baseName);
				}

			}
		} else {
			try {
				// Only an existing, non-empty local file is processed; a missing or empty file
				// counts as a failure. For files, an existing item of the same name does not cause
				// a rename.
				File file = new File(editNode.path);
				if (file != null && file.exists() && file.length() > 0) {
					// 既にない場合は新しく作る
					DownloadableFile child = (DownloadableFile) this
							.getChild(baseName);
					// The child gets the local file path before startDownload is called on it.
					child.setLocalPath(editNode.path);
					child.startDownload(null);
					baseItem = child;
				} else {
					throw new KMAppException();
				}
			} catch (KMAppException e) {
				baseItem = null;
				// 失敗した場合リストに追加
				if (nullList != null) {
					nullList.add(baseName);
				}
			}
		}
		return baseItem;
	}

	@Override
	public void deleteNode(Handler handler) throws KMAppException {
		// A folder with no parentFolder is a library root and its whole list is deleted; otherwise
		// only this folder item is deleted. I/O errors become KMAppException.
		try {
			if (this.parentFolder == null) {
				deleteList(handler);
			} else {
				updateItems(handler);
			}
		} catch (IOException e) {
			throw new KMAppException();
		}

	}

	public void deleteList(Handler handler) throws KMAppException, IOException {
		HttpURLConnection connection = null;
		try {
			String xml = createDeleteListBody();
			// The byte length from the platform default charset is used for Content-Length,
			// matching writeBody.
			int contentLength = xml.getBytes().length;
			connection = openDeleteConnection(contentLength);
			sendRequest(connection, xml);
		} catch (UnsupportedEncodingException e) {
			throw new KMAppException();
		} finally {
			if (connection != null)
				SharePointStorage.disconnectConnection(connection);
		}
	}

	/**
	 * Deletes this nested folder with a single Delete method keyed by itemId and FileRef.
	 */
	public void updateItems(Handler handler) throws KMAppException, IOException {
		HttpURLConnection connection = null;
		try {
			String xml = createUpdateItemsBody();
			int contentLength = xml.getBytes().length;
			connection = openUpdateConnection(contentLength);
			sendRequest(connection, xml);
		} catch (UnsupportedEncodingException e) {
			throw new KMAppException();
		} finally {
			if (connection != null)
				SharePointStorage.disconnectConnection(connection);
		}
	}

	private void sendRequest(HttpURLConnection connection, String body)
			throws KMAppException {
		try {
			// Connects, writes the body, and treats any status that checkResponseCode rejects as a
			// failure; I/O errors also become KMAppException.
			connection.connect();
			writeBody(connection, body);

			// サーバーへリクエスト
			boolean statusCodeFlag = isSuccessful(connection);
			if (!statusCodeFlag) {
				throw new KMAppException();
			}
		} catch (MalformedURLException e) {
			throw new KMAppException();
		} catch (IOException e) {
			throw new KMAppException();
		} finally {
			// Connection切断
			if (connection != null) {
				SharePointStorage.disconnectConnection(connection);
			}
		}
	}

	private String createUpdateItemsBody()
			throws UnsupportedEncodingException {
		// The FileRef value must be server-relative, with a leading "/" and no trailing "/", which
		// getServerRelativePath produces.
		String folderPath = getServerRelativePath();
		return new String(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "\n<soap:Body>\n"
						+ "<UpdateListItems xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">\n"
						+ "<listName>"
						+ this.listId
						+ "</listName>\n"
						+ "<updates>\n"
						+ "<Batch OnError='Continue'>\n"
						+ "<Method ID='1' Cmd='Delete'>\n"
						+ "<Field Name='ID'>"
						+ this.itemId
						+ "</Field>\n"
						+ "<Field Name='FSObjType'>1</Field>\n"
						+ "<Field Name='FileRef'>"
						+ folderPath
						+ "</Field>\n"
						+ "</Method>\n"
						+ "</Batch>\n"
						+ "</updates></UpdateListItems>\n"
						+ "</soap:Body>\n"
						+ "</soap:Envelope>\n");
	}

	private String createDeleteListBody() {
		// Names only the list; the server removes the list together with everything in it.
		return new String(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "\n<soap:Body>\n"
						+ "<DeleteList xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">\n"
						+ "<listName>"
						+ this.listId
						+ "</listName>\n" + "</DeleteList>\n"
						+ "</soap:Body>\n"
						+ "</soap:Envelope>\n");
	}

	private String getServerRelativePath()
			throws UnsupportedEncodingException {
		// フォルダ位置をもとに削除対象を指定する
		String itemPath = this.folderPath.replace("%2F", "/")
				.replace("+", "%20");
		if (!itemPath.startsWith("/")) {
			itemPath = "/" + itemPath;
		}
		if (itemPath.endsWith("/")) {
			itemPath = itemPath.substring(0, itemPath.length() - 1);
		}
		return itemPath;
	}

	@Override
	public String getMimeType() {
		return this.folderPath;
	}

	@Override
	public long getSize2() throws KMAppException {
		// フォルダの場合はサイズ０
		return 0;
	}

	/**
	 * Library-level folders (those with parentGroup) carry dates as "yyyyMMdd HH:mm:ss". Nested
	 * folders use the ISO form that comes from DateInUtc. An unknown date returns 0.
	 */
	@Override
	public long getModifiedTime() throws KMAppException {
		if (this.modified != null) {
			if (parentGroup != null) {
				return AppUtility.convertDateStringToUtc(this.modified,
						"yyyyMMdd' 'HH:mm:ss", true);
			} else {
				return AppUtility.convertDateStringToUtc(this.modified,
						"yyyy-MM-dd'T'HH:mm:ss'Z'", true);
			}
		}
		return 0;
	}

	@Override
	public boolean moveTo(String destination, String newName)
			throws KMAppException {
		// Moving is not supported; returns false without contacting the server.
		return false;
	}

}
