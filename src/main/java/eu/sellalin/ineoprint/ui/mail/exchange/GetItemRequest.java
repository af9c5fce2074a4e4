/*
 * Builds an EWS GetItem request for one message, identified by its item Id and ChangeKey, asking
 * for the default property set plus the MIME content, and reads the reply. buildRequest passes its
 * element to wrapInEnvelope from EwsCommand, and getSoapAction gives the messages namespace
 * followed by /GetItem. parseItem takes the Base64 MIME content from the first message, decodes it
 * to text, and reports the size and read state through a caller-supplied array.
 */
package eu.sellalin.ineoprint.ui.mail.exchange;

import eu.sellalin.ineoprint.ui.common.PageMobileException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.net.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetItemRequest extends EwsCommand {

	/**
	 * GetItemオペレーションタグ名 
	 */
	private final String getItemOperation = "GetItem";

	/**
	 * xmlnsタグ
	 */
	private final String xmlnsAttr = "xmlns";
	
	/**
	 * xmlns:m属性
	 */
	private final String messagesNamespace3 = "http://schemas.microsoft.com/exchange/services/2006/messages";

	/**
	 * xmlns:tタグ
	 */
	private final String xmlnsTypesAttr = "xmlns:t";
	
	/**
	 * xmlns:t属性
	 */
	private final String typesNamespace2 = "http://schemas.microsoft.com/exchange/services/2006/types";
	
	/**
	 * ItemShapeタグ
	 */
	private final String itemShapeTag = "ItemShape";

	/**
	 * baseShapeタグ
	 */
	private final String baseShapeTag = "t:BaseShape";
	
	/**
	 * Default属性
	 */
	private String defaultShape = "Default";

	/**
	 * includeMimeタグ
	 */
	private final String includeMimeTag = "t:IncludeMimeContent";

	/**
	 * includeMime属性
	 */
	private String includeMime = "true";
	
	/**
	 * ItemIdsタグ
	 */
	private final String itemIdsTag = "ItemIds";

	/**
	 * ItemIdタグ
	 */
	private final String itemIdTag = "t:ItemId";
	
	/**
	 * Id属性
	 */
	private final String idAttr = "Id";
	
	/**
	 * ItemId属性値
	 */
	private String itemId = "AAAlAGF0ZXN0MDFAYWN0eS5leGNoYW5nZXNlcnZlcjIwMDcubG9jYWwARgAAAAAADIT4YHL0vU2rdHbsUcFkOAcAyLo3SA0OiEWQtKDtZspWkQAMPcZ2PwAAyLo3SA0OiEWQtKDtZspWkQAMTu7zeQAA";
	
	/**
	 * ChangeKey属性
	 */
	private final String changeKeyAttr = "ChangeKey";
	
	/**
	 * ChangeKeyタグ属性値
	 */
	private String changeKey = "CQAAABYAAADIujdIDQ6IRZC0oO1mylaRAAxO7vd5";
	
	/**
	 * エンコード方式
	 */
	private final String encodingName = "UTF-8";
	
	/**
	 * Messageタグ
	 */
	private final String messageTag = "t:Message";
	
	/**
	 * MimeContentタグ
	 */
	private final String mimeContentTag = "t:MimeContent";
	
	/**
	 * Sizeタグ
	 */
	private final String sizeTag = "t:Size";

	/**
	 * 既読フラグ（IsReadタグ）
	 */
	private final String isReadTag = "t:IsRead";
	
	/**
	 * 既読フラグステータス（true)
	 */
	private final String trueText = "true";

	/**
	 * コンシュトラクタ
	 * 
	 * @param url
	 * @param username
	 * @param password
	 * @param login_user_email
	 */
	public GetItemRequest(String url, String username, String password, String login_user_email, String itemId, String changeKey) {
		super(url, username, password, login_user_email);

		// A null itemId or changeKey leaves that field at its initial value. The two arguments are
		// checked separately.
		if (itemId	!= null)
			this.itemId = itemId;
		
		if (changeKey != null) {
			this.changeKey = changeKey;
		}
	}

	/**
	 * EWSに「GetItem」するリクエスト発行要求XMLを生成する。 
	 * 
	 * @return リクエストXMLコマンド文字列
	 * @throws PageMobileException 
	 */
	@Override public String buildRequest() throws PageMobileException {
		Element root, header, getItem, itemshape, itembase, itembody, itemids;
		Element itemid;

		Document document;
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();

		try {
			document = factory.newDocumentBuilder().newDocument();

			getItem = document.createElement(getItemOperation);
			// GetItem declares the messages namespace as the default and t as the types namespace,
			// so the unprefixed ItemShape and ItemIds fall into the messages namespace.
			getItem.setAttribute(xmlnsAttr, messagesNamespace3);
			getItem.setAttribute(xmlnsTypesAttr, typesNamespace2);

			itemshape = document.createElement(itemShapeTag);
			itembase = document.createElement(baseShapeTag);
			itembase.appendChild(document.createTextNode(defaultShape));

			itembody = document.createElement(includeMimeTag);
			itembody.appendChild(document.createTextNode(includeMime));

			itemids = document.createElement(itemIdsTag);
			itemid = document.createElement(itemIdTag);
			itemid.setAttribute(idAttr, itemId);
			itemid.setAttribute(changeKeyAttr, changeKey);

			// ItemShape, holding BaseShape and then IncludeMimeContent, comes before ItemIds,
			// which is the order the GetItem element expects.
			root = getItem;
			header = itemshape;
			root.appendChild(header);
			root.appendChild(itemids);
			header.appendChild(itembase);
			header.appendChild(itembody);
			itemids.appendChild(itemid);

		} catch (ParserConfigurationException e) {
			throw new PageMobileException(e);
		}
		return wrapInEnvelope(document, getItem);
	}

	/**
	 * レスポンス文字列からメールの本文とメールのサイズを取得し、 元のStringのデータをbodyとして返す。
	 * 
	 * @param response
	 * @param values
	 * 
	 * @return メールデータ
	 * @throws PageMobileException 
	 */
	public String parseItem(String response, int[] values) throws PageMobileException {
		// values must have at least two entries. Index 0 receives the Size value, and index 1 gets
		// 1 only when IsRead is exactly true, otherwise 0. A non-numeric Size throws an unwrapped
		// NumberFormatException after values[1] has already been written.
		Document doc;
		NodeList nodes;
		String wkStr = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {

		    ByteArrayInputStream bais;
		    DocumentBuilder builder = factory.newDocumentBuilder();
			bais = new ByteArrayInputStream(response.getBytes(encodingName));
			doc = builder.parse(bais);
			nodes = doc.getElementsByTagName(messageTag);

			// Only the first t:Message is read. Because the parser is not namespace aware, the
			// response must use the t: prefix literally.
			Element item = (Element) nodes.item(0);

			// 「MimeContent」を取得してデコード
			wkStr = this.getElementText(item, mimeContentTag);
			// MimeContent arrives Base64 encoded. decodeText restores the bytes and reads them as
			// UTF-8 text, which is the value returned.
			wkStr = decodeText(wkStr);

			// 既読状態フラグ取得
			values[1] = (this.getElementText(item, isReadTag).compareTo(trueText) != 0) ? 0 : 1;

			// メールサイズ取得
			values[0] = Integer.valueOf(this.getElementText(item, sizeTag));
			
		} catch (ParserConfigurationException e) {
			throw new PageMobileException(e);
		} catch (UnsupportedEncodingException e) {
			throw new PageMobileException(e);
		} catch (SAXException e) {
			throw new PageMobileException(e);
		} catch (IOException e) {
			throw new PageMobileException(e);
		}
		return wkStr;
	}

	/**
	 * byte配列をデコードする
	 * 
	 * @param str
	 * @return
	 */
	public String decodeText(String str) {
		String newString = null;
		try {
			// The text is turned into UTF-8 bytes, Base64-decoded with Commons Net, and read back
			// as UTF-8. newString stays null only if UTF-8 were unsupported.
			newString = new String(decodeBytes(str.getBytes(encodingName)), encodingName);
		} catch (UnsupportedEncodingException e) {
		}
		return newString;
	}

	/**
	 * バイト配列のデコード
	 * 
	 * @param sArray
	 * @return
	 */
	public static byte[] decodeBytes(byte[] sArray) {
		byte[] aArray = Base64.decodeBase64(sArray);
		return aArray;
	}

	/**
	 * getSoapAction
	 * 
	 * @return
	 */
	@Override public String getSoapAction() {
		return messagesNamespace3 + "/" + getItemOperation;
	}
}
