/*
 * Builds the SOAP body of an EWS UpdateItem call that marks a single message as read by setting
 * message:IsRead to true. The constructor chooses the target item id and change key. buildRequest
 * then nests ItemChanges, ItemChange, ItemId, Updates, SetItemField, FieldURI, Message and IsRead
 * under an UpdateItem root that carries disposition, conflict and namespace attributes, and passes
 * the tree to wrapInEnvelope. getSoapAction returns the matching action URI. Every other value is
 * fixed in fields, so each request changes the same property to the same value.
 */
package eu.sellalin.ineoprint.ui.mail.exchange;

import eu.sellalin.ineoprint.ui.common.PageMobileException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateItemRequest extends EwsCommand {

    // SOAP action
    private final String updateItemUri = "http://schemas.microsoft.com/exchange/services/2006/messages/UpdateItem";
    private final String rootName = "UpdateItem";
    private final String messageDispositionAttr = "MessageDisposition";
    /**
     * Sent as the MessageDisposition attribute exactly as written here; no code path in this class
     * changes it.
     */
    private String messageDisposition = "SaveOnly";
    private final String conflictResolutionAttr = "ConflictResolution";
    private String conflictResolution = "AutoResolve";
    private final String xmlnsAttr = "xmlns";
    private String messagesNamespace5 = "http://schemas.microsoft.com/exchange/services/2006/messages";
    private final String itemChanges = "ItemChanges";
    private final String itemChange = "t:ItemChange";
    private final String itemId = "t:ItemId";
    private final String idAttr = "Id";
    /**
     * Default item id, replaced by the constructor's itemId argument unless that argument is null.
     */
    private String itemIdValue = "AAAlAGF0ZXN0MDFAYWN0eS5leGNoYW5nZXNlcnZlcjIwMDcubG9jYWwARgAAAAAADIT4YHL0vU2rdHbsUcFkOAcAyLo3SA0OiEWQtKDtZspWkQAMPcZ2PwAAyLo3SA0OiEWQtKDtZspWkQCjTJfXrwAA";
    private final String changeKeyAttr = "ChangeKey";
    /**
     * Default change key, replaced by the constructor's changeKey argument unless that argument is
     * null.
     */
    private String changeKeyValue = "CQAAABYAAADIujdIDQ6IRZC0oO1mylaRAKNMl+oT";
    private final String updates = "t:Updates";
    private final String setItemField = "t:SetItemField";
    private final String fieldUriElement = "t:FieldURI";
    private final String fieldUriAttr = "FieldURI";
    /**
     * Names the property that SetItemField updates; it must agree with the IsRead child placed
     * under Message.
     */
    private String fieldUriValue = "message:IsRead";
    private final String messageElement = "t:Message";
    private final String isReadElement = "t:IsRead";
    private String isReadValue = "true";

    /**
     * Each argument falls back to its field default on its own. For example, passing "X" with a
     * null changeKey sends Id="X" together with the default ChangeKey.
     */
    public UpdateItemRequest(String url, String username, String password, String domain, String itemId, String changeKey) {
        super(url, username, password, domain);
        if(itemId != null) {
            itemIdValue = itemId;
        }
        if(changeKey != null) {
            changeKeyValue = changeKey;
        }
    }

    @Override
    public String buildRequest() throws PageMobileException {

        // With the default non-namespace-aware factory, the t: prefixes stay part of the literal
        // element names.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc;
        Element rootElement;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.newDocument();
            rootElement = doc.createElement(rootName);
            rootElement.setAttribute(messageDispositionAttr, messageDisposition);
            rootElement.setAttribute(conflictResolutionAttr, conflictResolution);
            rootElement.setAttribute(xmlnsAttr, messagesNamespace5);
            // ItemChanges element
            Element itemChangesElement = doc.createElement(itemChanges);
            // ItemChange element
            Element itemChangeElement = doc.createElement(itemChange);
            // ItemId element
            Element itemIdElement = doc.createElement(itemId);
            // The id and change key travel together on ItemId and identify the item to update.
            itemIdElement.setAttribute(idAttr, itemIdValue);
            itemIdElement.setAttribute(changeKeyAttr, changeKeyValue);
            // Updates element
            Element updatesElement = doc.createElement(updates);
            // SetItemField element
            Element setItemFieldElement = doc.createElement(setItemField);
            // FieldURI element
            Element fieldUriNode = doc.createElement(fieldUriElement);
            fieldUriNode.setAttribute(fieldUriAttr, fieldUriValue);
            // Message element
            Element messageNode = doc.createElement(messageElement);
            // IsRead element
            Element isReadNode = doc.createElement(isReadElement);
            // The tree is built from the bottom up. Append order sets sibling order, so ItemId
            // precedes Updates and FieldURI precedes Message.
            isReadNode.appendChild(doc.createTextNode(isReadValue));
            messageNode.appendChild(isReadNode);
            setItemFieldElement.appendChild(fieldUriNode);
            setItemFieldElement.appendChild(messageNode);
            updatesElement.appendChild(setItemFieldElement);
            itemChangeElement.appendChild(itemIdElement);
            itemChangeElement.appendChild(updatesElement);
            itemChangesElement.appendChild(itemChangeElement);
            rootElement.appendChild(itemChangesElement);
        } catch (ParserConfigurationException e) {
            throw new PageMobileException(e);
        }
        // doc and rootElement are always set here, because the catch above always throws.
        return wrapInEnvelope(doc, rootElement);
    }

    @Override
    public String getSoapAction() {
        return updateItemUri;
    }
}
