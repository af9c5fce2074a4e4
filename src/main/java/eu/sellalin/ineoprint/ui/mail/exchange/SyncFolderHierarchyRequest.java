/*
 * Builds the SOAP body for an EWS SyncFolderHierarchy call and turns the response into a flat,
 * ordered list of MailFolder entries. buildRequest assembles a small DOM tree and hands it to
 * wrapInEnvelope from EwsCommand, and getSoapAction supplies the action URI that goes with it.
 * parseFolders walks the Folder elements under each Create element, copying ids, change keys and
 * unread counts, and derives each folder's level and tab-indented display name from the folders it
 * has already collected. A child is indented only when its parent appeared earlier in the list, so
 * the order of Create elements in the response shapes the result.
 */
package eu.sellalin.ineoprint.ui.mail.exchange;

import eu.sellalin.ineoprint.ui.common.PageMobileException;
import eu.sellalin.ineoprint.ui.mail.MailFolder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Neither method changes a field, so one instance can build the request and later parse the reply.
 */
public class SyncFolderHierarchyRequest extends EwsCommand {	

	// SOAP action
	private final String actionUri = "http://schemas.microsoft.com/exchange/services/2006/messages/SyncFolderHierarchy";
	private final String rootName = "SyncFolderHierarchy";
	private final String xmlnsAttr = "xmlns";
	
	// SyncFolderHierarchy
	private String messagesNamespace = "http://schemas.microsoft.com/exchange/services/2006/messages";
	private final String folderShape = "FolderShape";
	private final String baseShape = "t:BaseShape";
	private String allProperties = "AllProperties";
	private final String syncState = "SyncState";
	/**
	 * Charset used to turn the response string into bytes for the parser.
	 */
	private final String encoding = "UTF-8";
    private final String createElement = "t:Create";
    private final String folderElement = "t:Folder";
    private final String folderIdElement = "t:FolderId";
    private final String idAttr = "Id";
    private final String changeKeyAttr = "ChangeKey";
    private final String unreadCountElement = "t:UnreadCount";
    private final String parentFolderIdElement = "t:ParentFolderId";
    /**
     * Same attribute name as idAttr; parseFolders reads it from ParentFolderId rather than
     * FolderId.
     */
    private final String parentIdAttr = "Id";
    private final String parentChangeKeyAttr = "ChangeKey";
    private final int rootLevel = 0;
    private final String displayNameElement = "t:DisplayName";
    private final String indent = "\t";
	
	public SyncFolderHierarchyRequest(String url, String username, String password, String domain) {
		super(url, username, password, domain);
	}
	
	@Override
	public String buildRequest() throws PageMobileException {
		
		// The default factory is not namespace aware, so names such as t:BaseShape are created,
		// and later matched, as literal qualified names with the prefix included.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc;
		Element rootElement;
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
			rootElement = doc.createElement(rootName);
			rootElement.setAttribute(xmlnsAttr, messagesNamespace);
			Element folderShapeElement = doc.createElement(folderShape);
			Element baseShapeElement = doc.createElement(baseShape);
	        baseShapeElement.appendChild(doc.createTextNode(allProperties));
	        // SyncState is appended empty and nothing in this class ever fills it, so every
	        // request carries the same body.
	        Element syncStateElement = doc.createElement(syncState);
	        // Append order fixes child order in the output: FolderShape comes before SyncState.
	        rootElement.appendChild(folderShapeElement);
            rootElement.appendChild(syncStateElement);
            folderShapeElement.appendChild(baseShapeElement);
		} catch (ParserConfigurationException e) {
			throw new PageMobileException(e);
		}	
		// doc and rootElement are assigned only inside the try, and the catch always throws, so
		// both are set when this line runs.
		return wrapInEnvelope(doc, rootElement);
	}
	
	@Override
	public String getSoapAction() {
		return actionUri;
	}
	
	public ArrayList<MailFolder> parseFolders(String response) throws PageMobileException {
		ArrayList<MailFolder> folders = new ArrayList<MailFolder>();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(response.getBytes(encoding)));
            // Matching the literal name t:Create means a response that uses another prefix for
            // these elements yields an empty list rather than an error.
            NodeList createNodes = doc.getElementsByTagName(createElement);
            String rootFolderId = null;
            for(int i=0; i<createNodes.getLength(); i++) {
            	NodeList folderNodes = ((Element) createNodes.item(i)).getElementsByTagName(folderElement);
            	for(int j=0; j<folderNodes.getLength(); j++) {
            		MailFolder f = new MailFolder();
            		Element folderNode = (Element) folderNodes.item(j);
            		// Later Create elements get lower numbers: with three Create elements, folders
            		// from the first get order 3 and folders from the last get order 1.
            		f.order = createNodes.getLength() - i;
            		f.id = getAttributeValue(folderNode, idAttr, folderIdElement);
            		f.changeKey = getAttributeValue(folderNode, changeKeyAttr, folderIdElement);
            		f.unreadCount = Integer.valueOf(getElementText(folderNode, unreadCountElement));
            		f.parentId = getAttributeValue(folderNode, idAttr, parentFolderIdElement);
            		f.parentChangeKey = getAttributeValue(folderNode, parentChangeKeyAttr, parentFolderIdElement);
            		if(i == 0) {
            			// Reassigned for every folder in the first Create element, so the parent
            			// id of its last folder is the one later folders are compared with.
            			rootFolderId = getAttributeValue(folderNode, parentIdAttr, parentFolderIdElement);
            		}
            		if(rootFolderId != null) {
            			// Folders whose parent is that root become top-level entries at level 0
            			// with their name left unindented.
            			if(f.parentId.equals(rootFolderId)) {
                			f.displayName = getElementText(folderNode, displayNameElement);
                			f.level = 0;
            			} else {
            				// indent the name one tab per nesting level below its parent
            				for(int k=0; k<folders.size(); k++) {
            					MailFolder _f = folders.get(k);
            					// The search covers every folder collected so far and does not
            					// stop at a match. If two entries share the id, the last one sets
            					// the level and name. If no earlier entry matches, level and
            					// displayName keep the values MailFolder starts them with.
            					if(_f.id.equals(f.parentId)) {
            						String fullName = "";
            						// Example: a parent at level 1 gives this folder level 2, so
            						// two tabs are prefixed and "Drafts" becomes "\t\tDrafts".
            						f.level = _f.level + 1;
            						for(int l=0; l<f.level; l++) {
            							fullName += indent;
            						}
            						fullName += getElementText(folderNode, displayNameElement);
            						f.displayName = fullName;
            					}
            				}
            			}
            		} else {
            			// Reached only while rootFolderId is still null, for example when the
            			// first Create element holds no Folder children, so such folders are all
            			// treated as top level.
            			f.displayName = getElementText(folderNode, displayNameElement);
            			f.level = 0;
            		}
            		folders.add(f);
            	}
            }
		} catch (UnsupportedEncodingException e) {
			// Every parse failure is wrapped in PageMobileException, so callers only have to
			// handle one exception type.
			throw new PageMobileException(e);
		} catch (ParserConfigurationException e) {
			throw new PageMobileException(e);
		} catch (SAXException e) {
			throw new PageMobileException(e);
		} catch (IOException e) {
			throw new PageMobileException(e);
		}
		// Returns an empty list when the response contains no t:Create elements.
		return folders;
	}
}
