/*
 * Builds a SOAP delete request for one mail item. buildRequest creates a DeleteItem element with
 * the hard-delete type and the item id, and EwsCommand.wrapInEnvelope adds the envelope and
 * serializes it. getSoapAction supplies the header value that EwsCommand.send puts on the POST.
 */
package eu.sellalin.ineoprint.ui.mail.exchange;

import eu.sellalin.ineoprint.ui.common.PageMobileException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeleteItemCommand extends EwsCommand {
	private final String namespace = "http://schemas.microsoft.com/exchange/services/2006/messages/DeleteItem";
	private final String rootElement = "DeleteItem";
	private final String deleteTypeAttr = "DeleteType";
	private final String hardDeleteValue = "HardDelete";
	private final String namespaceAttr = "xmlns";
	private final String messagesNamespace2 = "http://schemas.microsoft.com/exchange/services/2006/messages";
	private final String itemIdsElement = "ItemIds";
	private final String itemIdElement = "t:ItemId";
	private final String idAttr = "Id";
	/**
	 * Kept only when the constructor receives a null itemId; a non-null id replaces it.
	 */
	private String itemId = "AAAlAGF0ZXN0MDFAYWN0eS5leGNoYW5nZXNlcnZlcjIwMDcubG9jYWwARgAAAAAADIT4YHL0vU2rdHbsUcFkOAcAyLo3SA0OiEWQtKDtZspWkQAMPcZ2PwAAyLo3SA0OiEWQtKDtZspWkQCjTJfXsgAA";

	public DeleteItemCommand(String userName, String password, String url, String domain, String itemId) {
		super(userName, password, url, domain);
		if (itemId != null){
			this.itemId = itemId;
		}
	}

	@Override
	public String getSoapAction() {
		return namespace;
	}

	@Override
	public String buildRequest() throws PageMobileException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = null;
		Element request;
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
			// Root Element
			request = doc.createElement(rootElement);
			request.setAttribute(deleteTypeAttr, hardDeleteValue);
			// The plain xmlns attribute puts DeleteItem and its ItemIds child in the messages
			// namespace when serialized. The t: prefix on ItemId relies on the declaration that
			// wrapInEnvelope places on the envelope.
			request.setAttribute(namespaceAttr,	messagesNamespace2);

			Element itemIds = doc.createElement(itemIdsElement);
			Element itemIdNode = doc.createElement(itemIdElement);

			itemIdNode.setAttribute(idAttr, itemId);
			
			request.appendChild(itemIds);
			itemIds.appendChild(itemIdNode);

		} catch (ParserConfigurationException e) {
			throw new PageMobileException(e);
		}

		// request was created from doc and doc has no root yet; wrapInEnvelope needs both.
		String strXML = wrapInEnvelope(doc, request);
		return strXML;
	}
}
