/*
 * Builds the SOAP body of an EWS FindItem request that lists or searches one page of a mail
 * folder, and turns the replies into MailMessage lists. The constructor sets the page size, the
 * offset and the target folder. setSearchFilter and setSearchMode then decide whether buildRequest
 * adds a Restriction made of case-insensitive substring matches. buildRequest hands its FindItem
 * element to wrapInEnvelope from EwsCommand. A reply is read by parseMailItems, which calls
 * getTotalItemCount to number the messages, or by parseItemIds, which stores the parent folder Id
 * and ChangeKey of the first message in the fields that the next buildRequest sends. Every parser
 * here uses a default, non-namespace-aware DOM, so tags match only by their literal prefixed names
 * such as t:Message.
 */
package eu.sellalin.ineoprint.ui.mail.exchange;

import eu.sellalin.ineoprint.ui.common.PageMobileException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.mail.MailMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FindItemRequest extends EwsCommand {

	/**
	 * FindItem用XMLネームスペース
	 */
	private final String namespace = "http://schemas.microsoft.com/exchange/services/2006/messages/FindItem";
	
	/**
	 * FindItemコマンドタグ
	 */
	private final String findItemTag = "m:FindItem";

	/**
	 * Traversalタグ値
	 */
	private final String traversalAttrValue = "Traversal";
	
	/**
	 * Shallowタグ値
	 */
	private String traversalMode = "Shallow";

	/**
	 * itemShapeタグ
	 */
	private final String itemShapeTag = "m:ItemShape";
	
	/**
	 * BaseShapeタグ
	 */
	private final String baseShapeTag = "t:BaseShape";
	
	/**
	 * AllProperties値
	 */
	private String itemShape = "AllProperties";

	/**
	 * IndexedPageItemViewタグ
	 */
	private final String indexedViewTag = "m:IndexedPageItemView";

	/**
	 * MaxEntriesReturned属性
	 */
	private final String maxEntriesAttr = "MaxEntriesReturned";
	
	/**
	 * 最大取得件数属性値 
	 */
	private String maxEntries = "50";
	
	/**
	 * Offset属性
	 */
	private final String offsetAttr = "Offset";
	
	/**
	 * 取得開始位置属性値
	 */
	private String offset = "0";

	/**
	 * BasePoint属性
	 */
	private final String basePointAttr = "BasePoint";
	
	/**
	 * 取得基準位置属性値
	 */
	private String basePoint = "Beginning";

	/**
	 * ParentFolderIdsタグ
	 */
	private final String parentFolderIdsTag = "m:ParentFolderIds";

	/**
	 * DistinguishedFolderIdタグ
	 */
	private final String distinguishedFolderTag = "t:DistinguishedFolderId";

	/**
	 * Id属性
	 */
	private final String distinguishedIdAttr = "Id";
	
	/**
	 * DistinguishedFolderId属性値
	 */
	private String distinguishedFolderId = "inbox";

	/**
	 * Restrictionタグ
	 */
	private final String restrictionTag = "m:Restriction";

	/**
	 * Orタグ
	 */
	private final String orTag = "t:Or";
	
	/**
	 * Containsタグ
	 */
	private final String containsTag = "t:Contains";

	/**
	 * ContainmentModeタグ
	 */
	private final String containmentModeAttr = "ContainmentMode";

	/**
	 * Substring値
	 */
	private final String substringValue = "Substring";

	/**
	 * ContainmentComparisonタグ
	 */
	private final String containmentComparisonAttr = "ContainmentComparison";

	/**
	 * IgnoreCase値
	 */
	private final String ignoreCaseValue = "IgnoreCase";

	/**
	 * FieldURIタグ
	 */
	private final String fieldUriTag = "t:FieldURI";

	/**
	 * FieldURI属性
	 */
	private final String fieldUriAttr = "FieldURI";
	
	/**
	 * 検索フィルタ
	 */
	private List<String> searchTerms = null;

	/**
	 * Constantタグ
	 */
	private final String constantTag = "t:Constant";

	/**
	 * Value属性
	 */
	private final String constantValueAttr = "Value";
	
	/**
	 * 検索文字列
	 */
	private String searchText = "";
	
	
	/**
	 * FolderIdタグ
	 */
	private final String folderIdTag = "t:FolderId";

	/**
	 * Id属性
	 */
	private final String folderIdAttr = "Id";
	
	/**
	 * FolderId属性値
	 */
	private String folderId = "";

	/**
	 * ChangeKey属性
	 */
	private final String folderChangeKeyAttr = "ChangeKey";

	/**
	 * ChangeKey属性値
	 */
	private String changeKey = "";

	/**
	 * 「差出人」検索フィールド 
	 */
	private final String messageFromField = "message:From";
	
	/**
	 * 「本文」検索フィールド 
	 */
	private final String bodyField = "item:Body";
	
	/**
	 * 「件名」検索フィールド 
	 */
	private final String subjectField = "item:Subject";
	
	/**
	 * エンコード方式
	 */
	private final String encodingName = "UTF-8";
	
	/**
	 * Messageタグ
	 */
	private final String messageTag = "t:Message";
	
	/**
	 * Id属性
	 */
	private final String itemIdAttr = "Id";
	
	/**
	 * itemIdタグ
	 */
	private final String itemIdTag = "t:ItemId";
	
	/**
	 * 受信日時タグ
	 */
	private final String dateTimeReceivedTag = "t:DateTimeReceived";
	
	/**
	 * 日付区切り文字（T）
	 */
	private final String dateSeparator = "T";
	
	/**
	 * スペース文字列
	 */
	private final String spaceText = " ";

	/**
	 * ダッシュ文字列
	 */
	private final String dashText = "-";

	/**
	 * スラッシュ文字列
	 */
	private final String slashText = "/";
	
	/**
	 * 差出人タグ
	 */
	private final String senderTag = "t:From";
	
	/**
	 * 件名タグ
	 */
	private final String subjectTag = "t:Subject";
	
	/**
	 * 表示先タグ
	 */
	private final String displayToTag = "t:DisplayTo";
	
	/**
	 * 変更キー情報
	 */
	private final String itemChangeKeyAttr = "ChangeKey";
	
	/**
	 * 既読タグ
	 */
	private final String isReadTag = "t:IsRead";
	
	/**
	 * 既読状態文字列(true)
	 */
	private final String trueText = "true";
	
	/**
	 * 既読状態文字列(false)
	 */
	private final String falseText = "false";
	
	/**
	 * 添付ファイル有無タグ
	 */
	private final String hasAttachmentsTag = "t:HasAttachments";
	
	/**
	 * RootFolderタグ
	 */
	private final String rootFolderTag = "m:RootFolder";

	/**
	 * TotalItemsInView属性
	 */
	private final String totalItemsAttr = "TotalItemsInView";
	
	/**
	 * ParentFolderIdタグ
	 */
	private final String parentFolderIdTag = "t:ParentFolderId";

	/**
	 * Mailboxタグ
	 */
	private final String mailboxTag = "t:Mailbox";

	/**
	 * Nameタグ
	 */
	private final String nameTag = "t:Name";
	
	/**
	 * 既読フラグステータス（ON）
	 */
	private final int selectedFlag = 1;
	
	/**
	 * 既読フラグステータス（OFF）
	 */
	private final int unselectedFlag = 0;
	
	/**
	 * 検索モードフラグ
	 */
	private boolean searchMode = false;
	
	/**
	 * テキスト検索フラグ
	 */
	private boolean textSearch = false;

	/**
	 * 取得開始位置
	 */
	private int pageOffset = 0;
	
	/**
	 * These are indexes into the text that SimpleDateFormat produces for yyyy-MM-dd HH:mm:ss:
	 * characters 11 to 16 are HH:mm, and characters 0 to 16 are yyyy-MM-dd HH:mm, which
	 * formatReceivedDate cuts out. startIndex also serves as the first index of every node loop.
	 */
	private final int startIndex = 0;
	private final int datePrefixLength = 10;
	private final int timeStartIndex = 11;
	private final int dateTimeLength = 16;

	/**
	 * Only the non-search branch of buildRequest reads this flag. True targets the well-known
	 * folder named by distinguishedFolderId; false targets the folder given by folderId and
	 * changeKey. Search requests always use folderId and changeKey.
	 */
	private boolean useDistinguishedFolder = false;
	
	/**
	 * コンストラクタ
	 * 
	 * @param url
	 * @param username
	 * @param password
	 * @param login_user_email
	 */
	public FindItemRequest(String url, String username, String password, String login_user_email, int max, int offset, String distinguishedFolderId, String folderId, String changeKey) {
		// The offset is kept twice: once as the string written to the Offset attribute, and once
		// as pageOffset, which parseMailItems subtracts when numbering messages. Search mode
		// starts off, so the request is a plain page listing until setSearchMode(true) is called.
		super(url, username, password, login_user_email);

		this.maxEntries = String.valueOf(max);
		this.offset = String.valueOf(offset);
		this.searchMode = false;
		this.pageOffset = offset;
		this.distinguishedFolderId = distinguishedFolderId;
		this.folderId = folderId;
		this.changeKey = changeKey;
	}
	
	public void setUseDistinguishedFolder(boolean useDistinguishedFolder) {
		this.useDistinguishedFolder = useDistinguishedFolder;
	}
	
	/**
	 * 検索用フィールドとキーワードの設定
	 * 
	 * @param field
	 * @param text
	 */
	public void setSearchFilter(String field, String text) {
		// Each call replaces the field list, so only the last filter applies. BODY or FROM gives
		// one field. TEXT gives three fields, which buildRequest joins under Or. Any other value
		// leaves the list empty and turns search mode off. searchText is stored in every case.
		searchTerms = new ArrayList<String>();
		if (field.equals("BODY")) {
			// 「本文」変数をセット
			searchTerms.add(bodyField);
		} else if ( field.equals("FROM")) {
			// 「差出人」変数をセット
			searchTerms.add(messageFromField);
		} else if ( field.equals("TEXT")) {
			// 「全てのフィールド」について検索
			searchTerms.add(bodyField);
			searchTerms.add(messageFromField);
			searchTerms.add(subjectField);
			// This flag tells buildRequest to wrap the Contains elements in Or instead of placing
			// them directly under Restriction.
			textSearch = true;
		} else {
			// テキスト移行での検索はしない
			searchMode = false;
		}
		searchText = text;
	}
	
	/**
	 * 検索モードをセット
	 * 
	 * @param search
	 */
	public void setSearchMode(Boolean search) {
		// Call setSearchFilter before turning search mode on, because searchTerms starts as null
		// and the search branch of buildRequest iterates over it.
		searchMode = search;
	}
	
	/**
	 * idとchangeKeyを解析
	 * 
	 * @param response
	 * 
	 * @throws PageMobileException 
	 */
	public void parseItemIds(String response) throws PageMobileException {
		Document doc;
		NodeList nodes;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			// DOM作成
		    ByteArrayInputStream bais = new ByteArrayInputStream(response.getBytes(encodingName));
			// The response string is encoded as UTF-8 bytes before parsing, using the same pattern
			// as the other parse methods in this class.
			doc = builder.parse(bais);

			// 「Message」を解析
			nodes = doc.getElementsByTagName(messageTag);
			// Only the first t:Message is used. The Id and ChangeKey read with the ParentFolderId
			// tag overwrite folderId and changeKey, so a following buildRequest addresses the
			// folder that holds that message. When there is no message, both fields keep their
			// earlier values.
			if (nodes.getLength() > startIndex) {
				for (int i = startIndex; i < nodes.getLength(); i++) {
					Element item = (Element) nodes.item(i);

					// アイテムタグ以外の場合、無視
					if (!item.getTagName().equals(messageTag)) {
						continue;
					}

					// 「アイテムID」読込
					folderId = this.getAttributeValue(item, itemIdAttr, parentFolderIdTag);
					changeKey = this.getAttributeValue(item, itemChangeKeyAttr, parentFolderIdTag);

					break;
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			throw new PageMobileException(e);
		} catch (ParserConfigurationException e) {
			throw new PageMobileException(e);
		} catch (SAXException e) {
			throw new PageMobileException(e);
		} catch (IOException e) {
			throw new PageMobileException(e);
		} catch (Exception e) {
			// Unlike the other parse methods, this one also wraps runtime failures in
			// PageMobileException.
			throw new PageMobileException(e);
		}
		return;
	}
	
	/**
	 * レスポンスXMLからメール一覧を生成する
	 * 
	 * @param xml_text
	 * 
	 * @return
	 * @throws PageMobileException 
	 */
	public ArrayList<MailMessage> parseMailItems(String xml_text) throws PageMobileException {
		ArrayList<MailMessage> list = new ArrayList<MailMessage>();
		Document doc;
		NodeList nodes;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			// DOM作成
		    ByteArrayInputStream bais = new ByteArrayInputStream(xml_text.getBytes(encodingName));
			doc = builder.parse(bais);

			// メッセージタグの解析
			nodes = doc.getElementsByTagName(messageTag);
			// One MailMessage is built per t:Message, in document order. A response without
			// messages gives an empty list.
			for (int i = startIndex; i < nodes.getLength(); i++) {

				// アイテムノード取得
				Element item = (Element) nodes.item(i);

				// [アイテム]クラス作成
				MailMessage mailmsg = new MailMessage();
				
				// 番号
				int number = getTotalItemCount(xml_text) - pageOffset - i;
				// Numbers count down from the folder total. With 120 items in view and pageOffset
				// 50, the first message on the page gets 120 - 50 - 0 = 70 and the fiftieth gets
				// 120 - 50 - 49 = 21. The total is read by parsing the same response text again
				// through getTotalItemCount.
				mailmsg.mid = number;

				// ID
				mailmsg.uid = this.getAttributeValue(item, itemIdAttr, itemIdTag);

				// 受信日
				String datestr = formatReceivedDate(this.getElementText(item, dateTimeReceivedTag));
				// The receipt time is stored already formatted by formatReceivedDate, either as
				// HH:mm or as yyyy-MM-dd HH:mm.
				mailmsg.date = datestr;

				// 差出人を設定
				mailmsg.from = this.getMailboxName(item, senderTag);

				// 件名
				mailmsg.subject = this.getElementText(item, subjectTag);

				// 言語
				mailmsg.language = "ja-JP";

				// to
				mailmsg.to = this.getElementText(item, displayToTag);
				
				// mime（取得不可）
				mailmsg.contentType = "";

				// contentDisposition（取得不可）
				mailmsg.disposition = "mailContentDisposition";

				// contentContentDescription（取得不可）
				mailmsg.description = "mailContentDescription";

				// contentTransferEncoding（取得不可）
				mailmsg.transferEncoding = "mailContentEncoding";
				
				// msgId
				mailmsg.messageId = this.getAttributeValue(item, itemIdAttr, itemIdTag);

				// body(XMLメールでは取得しない）
				mailmsg.bodyText = "";

				// 更新キー
				mailmsg.changeKey = this.getAttributeValue(item, itemChangeKeyAttr, itemIdTag);

				// 既読情報
				mailmsg.flag = (this.getElementText(item, isReadTag).compareTo(trueText) == 0) ? selectedFlag : unselectedFlag;
				
				// 添付ファイル？
				String hatch = this.getElementText(item, hasAttachmentsTag);
				// Only the exact text true counts as set, both here and for IsRead above. The text
				// false, any other text, or an empty value all give unselectedFlag, 0.
				mailmsg.attachment = hatch.equals(trueText) ? selectedFlag : hatch.equals(falseText) ? unselectedFlag : unselectedFlag;
				
				// 優先度（取得不可）
				mailmsg.priority = selectedFlag;

				// 添付ファイル情報(取得不可）
				mailmsg.attachmentList = "";

				// 検索用件名
				mailmsg.searchingSubject = "";

				// 検索用本文
				mailmsg.searchingBody = "";

				// 検索用差出人
				mailmsg.searchingFrom = "";

				// メールリストに追加
				list.add(mailmsg);
			}
		} catch (UnsupportedEncodingException e) {
			// A NullPointerException or NumberFormatException from getTotalItemCount is not caught
			// here and reaches the caller unwrapped.
			throw new PageMobileException(e);
		} catch (ParserConfigurationException e) {
			throw new PageMobileException(e);
		} catch (SAXException e) {
			throw new PageMobileException(e);
		} catch (IOException e) {
			throw new PageMobileException(e);
		}
		return list;
	}

	/**
	 * 指定タグ配下のMailboxの内容を取得
	 * 
	 * @param parent
	 * @param tag
	 * @return
	 */
	public String getMailboxName(Element parent, String tag) {
		
		String memberNodes;
		NodeList nodes;
		
		// The search goes through all descendants with the given tag, then every t:Mailbox and
		// t:Name below them. Each match overwrites the result, so the last Name in document order
		// wins. When no Name exists, the result is an empty string.
		nodes = parent.getElementsByTagName(tag);
		
		memberNodes = "";
		for (int i = startIndex; i < nodes.getLength(); i++) {
			NodeList mailboxNode = ((Element) nodes.item(i)).getElementsByTagName(mailboxTag);
			for (int j = startIndex; j < mailboxNode.getLength(); j++) {
				NodeList nameNode = ((Element) mailboxNode.item(j)).getElementsByTagName(nameTag);
				for (int k = startIndex; k < nameNode.getLength(); k++) {
					memberNodes = nameNode.item(k).getTextContent();
				}				
			}
		}
		return memberNodes;
	}
	
	/**
	 * 総取得可能メール件数を取得
	 * 
	 * @param response
	 * @return
	 * @throws PageMobileException 
	 */
	public int getTotalItemCount(String response) throws PageMobileException {
		int amount = 0;
		Document doc;
		NodeList nodes;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			
		    ByteArrayInputStream bais = new ByteArrayInputStream(response.getBytes(encodingName));
			doc = builder.parse(bais);
			
			// TotalItemsInView is read from the first m:RootFolder. If that element or the
			// attribute is missing, the resulting NullPointerException is not wrapped in
			// PageMobileException, and neither is a NumberFormatException from a non-numeric
			// value.
			nodes = doc.getElementsByTagName(rootFolderTag);
			Element node = (Element) nodes.item(startIndex);
			String wkStr = node.getAttributes().getNamedItem(totalItemsAttr).getNodeValue();
			amount = Integer.parseInt(wkStr);
		} catch (ParserConfigurationException e) {
			throw new PageMobileException(e);
		} catch (UnsupportedEncodingException e) {
			throw new PageMobileException(e);
		} catch (SAXException e) {
			throw new PageMobileException(e);
		} catch (IOException e) {
			throw new PageMobileException(e);
		}
		return amount;
	}
	
	/**
	 * EWSに「FindItem」するリクエスト発行要求XMLを生成する。
	 * 
	 * @return リクエストXMLコマンド文字列
	 * @throws PageMobileException 
	 */
	@Override public String buildRequest() throws PageMobileException {
		
		Element findItem, itemShape, baseShape, indexedView, parentFolderIds, folderId, restriction, or, contains, field, constant;
		Document document;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {
			document = factory.newDocumentBuilder().newDocument();

			findItem = document.createElement(findItemTag);
			// Traversal Shallow and BaseShape AllProperties come from fields that nothing in this
			// class changes. Only the paging view, the restriction and the folder vary between
			// requests.
			findItem.setAttribute(traversalAttrValue, traversalMode);

			itemShape = document.createElement(itemShapeTag);
			baseShape = document.createElement(baseShapeTag);
			baseShape.appendChild(document.createTextNode(this.itemShape));

			if (searchMode) {
				// MaxEntriesReturned and Offset come from the constructor and are counted from
				// BasePoint Beginning. For example, max 50 with offset 50 asks for the second page
				// of fifty.
				indexedView = document.createElement(indexedViewTag);
				indexedView.setAttribute(maxEntriesAttr, maxEntries);
				indexedView.setAttribute(offsetAttr, offset);
				indexedView.setAttribute(basePointAttr, basePoint);
				
				restriction = document.createElement(restrictionTag);
				or = document.createElement(orTag);
				
				for (int i = 0; i < searchTerms.size(); i++) {
					// 条件成分指定
					contains = document.createElement(containsTag);

					// 検索対象フィールドタグ
					contains.setAttribute(containmentModeAttr, substringValue);
					// Each field gets its own Contains, a case-insensitive substring match of
					// searchText against that FieldURI.
					contains.setAttribute(containmentComparisonAttr, ignoreCaseValue);

					field = document.createElement(fieldUriTag);
					field.setAttribute(fieldUriAttr , searchTerms.get(i));

					// 検索文字列指定
					constant = document.createElement(constantTag);
					constant.setAttribute(constantValueAttr, searchText);
					
					// 検索成分に指定
					contains.appendChild(field);
					contains.appendChild(constant);

					// For BODY or FROM, the single Contains goes directly under Restriction. For
					// TEXT, the three Contains elements are collected under Or, so a match in any
					// one field selects the message.
					if (textSearch) {
						// 「全文検索」用に、[or]で[contains]をキー数だけ連結する
						or.appendChild(contains);
					} else {
						restriction.appendChild(contains);
					}
				}
				
				// Search requests always address the folder by FolderId with Id and ChangeKey,
				// whatever useDistinguishedFolder holds.
				parentFolderIds = document.createElement(parentFolderIdsTag);
				folderId = document.createElement(folderIdTag);
				folderId.setAttribute(folderIdAttr, this.folderId);
				folderId.setAttribute(folderChangeKeyAttr, this.changeKey);
				
				// Children follow the FindItem sequence: ItemShape, paging view, Restriction,
				// ParentFolderIds. Or is attached after Restriction is already in the tree, which
				// gives the same DOM result.
				itemShape.appendChild(baseShape);
				findItem.appendChild(itemShape);
				findItem.appendChild(indexedView);
				findItem.appendChild(restriction);
				if (textSearch) {
					restriction.appendChild(or);
				}
				parentFolderIds.appendChild(folderId);
				findItem.appendChild(parentFolderIds);
			} else {
				// 非検索時
				indexedView = document.createElement(indexedViewTag);
				indexedView.setAttribute(maxEntriesAttr, maxEntries);
				indexedView.setAttribute(offsetAttr, offset);
				indexedView.setAttribute(basePointAttr, basePoint);

				parentFolderIds = document.createElement(parentFolderIdsTag);
				
				// With the distinguished form, only an Id such as the initial inbox is sent. The
				// FolderId form needs both Id and ChangeKey.
				if (useDistinguishedFolder) {
					folderId = document.createElement(distinguishedFolderTag);
					folderId.setAttribute(distinguishedIdAttr, distinguishedFolderId);
					
					parentFolderIds.appendChild(folderId);
				} else {
					folderId = document.createElement(folderIdTag);
					folderId.setAttribute(folderIdAttr, this.folderId);
					folderId.setAttribute(folderChangeKeyAttr, this.changeKey);
					
					parentFolderIds.appendChild(folderId);
				}	
				 
				itemShape.appendChild(baseShape);
				findItem.appendChild(itemShape);
				findItem.appendChild(indexedView);
				findItem.appendChild(parentFolderIds);
			}
		} catch (ParserConfigurationException e) {
			throw new PageMobileException(e);
		}
		// wrapInEnvelope from EwsCommand turns the element into the final request text.
		return wrapInEnvelope(document, findItem);
	}
	
	/**
	 * getSoapAction
	 * 
	 * @return String
	 */
	@Override public String getSoapAction() {
		// The FindItem namespace string is also used as the SOAP action.
		return namespace;
	}
	
	/**
	 * 当日なら「HH:mm」、それ以外は「yyyy-MM-dd HH:mm」の形式に変換して返す
	 * @param rcvDateTime
	 * @return
	 */
	private String formatReceivedDate(String rcvDateTime){
		// The t:DateTimeReceived text is parsed as UTC. It is then formatted without an explicit
		// zone, so the shown time is in the JVM default time zone.
		long receivedTime = AppUtility.convertDateStringToUtc(rcvDateTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", true);
		Date receivedDate = new Date(receivedTime);
		
		Date today = new Date();

		SimpleDateFormat normalSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String datestr = normalSdf.format(receivedDate);

		// daysBetween truncates toward zero, so any gap under 24 hours in either direction counts
		// as 0 and only HH:mm is shown. Larger gaps keep the first 16 characters, yyyy-MM-dd
		// HH:mm.
		if (daysBetween(today, receivedDate) == 0){
			// 当日なら、時刻のみ
			datestr = datestr.substring(timeStartIndex, dateTimeLength);			
		} else {
			// 当日以外は、年月日と時分
			datestr = datestr.replaceAll(dateSeparator, spaceText);
			datestr = datestr.substring(startIndex, dateTimeLength);
		}
		
		return datestr;
	}
	
	/**
	 * 日付の差を[日]単位で返す
	 * @return
	 */
	private int daysBetween(Date today, Date targetDate){
		// ミリ秒の差を、１日分のミリ秒で割る
		return (int)( (today.getTime() - targetDate.getTime()) / (1000 * 60 * 60 * 24));
	}
}
