// Stand-in for an Exchange server's EWS endpoint (no Exchange server can be had here): a small
// HTTP server on loopback that holds one mailbox (folders and MIME mails) and answers the SOAP
// operations the app's exchange commands send: SyncFolderHierarchy, FindItem, GetItem, UpdateItem
// (read flag) and DeleteItem. It asks for HTTP Basic credentials and checks them against the
// mailbox's user and password.
package ews;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EwsReplacementServer {

    public static final String ROOT_ID = "msgfolderroot";
    public static final String INBOX_ID = "inbox";

    public static class Folder {
        public final String id;
        public String changeKey = newKey();
        public final String parentId;
        public final String displayName;

        Folder(String id, String parentId, String displayName) {
            this.id = id;
            this.parentId = parentId;
            this.displayName = displayName;
        }
    }

    public static class Item {
        public final String id = "item-" + UUID.randomUUID();
        public String changeKey = newKey();
        public String folderId;
        public String subject = "";
        public String from = "";
        public String to = "";
        public String body = "";
        public Date received = new Date();
        public boolean read;
        public boolean hasAttachments;
        public byte[] mime;
    }

    private final String user;
    private final String password;
    private final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
    private final List<Item> items = new ArrayList<Item>();
    private HttpServer server;

    public EwsReplacementServer(String user, String password) {
        this.user = user;
        this.password = password;
        folders.put(INBOX_ID, new Folder(INBOX_ID, ROOT_ID, "Inbox"));
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Starts on a free loopback port and returns the service address. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/EWS/Exchange.asmx", new Handler());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/EWS/Exchange.asmx";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized Folder addFolder(String parentId, String displayName) {
        Folder f = new Folder("folder-" + UUID.randomUUID(), parentId, displayName);
        folders.put(f.id, f);
        return f;
    }

    /** Stores a MIME mail in a folder; the list fields are read from its headers. */
    public synchronized Item addMail(String folderId, String mime) {
        Item item = new Item();
        item.folderId = folderId;
        item.mime = mime.getBytes(StandardCharsets.UTF_8);
        int end = mime.indexOf("\r\n\r\n");
        String header = end < 0 ? mime : mime.substring(0, end);
        item.body = end < 0 ? "" : mime.substring(end + 4);
        for (String line : header.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (name.equals("subject")) {
                item.subject = value;
            } else if (name.equals("from")) {
                item.from = value;
            } else if (name.equals("to")) {
                item.to = value;
            } else if (name.equals("content-type") && value.toLowerCase(Locale.ROOT).startsWith("multipart/mixed")) {
                item.hasAttachments = true;
            }
        }
        items.add(item);
        return item;
    }

    public synchronized Item find(String id) {
        for (Item i : items) {
            if (i.id.equals(id)) {
                return i;
            }
        }
        return null;
    }

    public synchronized List<Item> itemsIn(String folderId) {
        List<Item> list = new ArrayList<Item>();
        for (int n = items.size() - 1; n >= 0; n--) {
            if (items.get(n).folderId.equals(folderId)) {
                list.add(items.get(n));
            }
        }
        return list;
    }

    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return false;
        }
        String name = pair.substring(0, colon);
        if (name.contains("\\")) {
            name = name.substring(name.lastIndexOf('\\') + 1);
        }
        return name.equalsIgnoreCase(user) && pair.substring(colon + 1).equals(password);
    }

    private class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                byte[] request = readAll(ex.getRequestBody());
                if (!authorized(ex)) {
                    ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"EWS\"");
                    reply(ex, 401, "");
                    return;
                }
                String body;
                synchronized (EwsReplacementServer.this) {
                    body = answer(request);
                }
                if (body == null) {
                    reply(ex, 500, envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
                            + "<faultstring>unsupported operation</faultstring></soap:Fault>"));
                } else {
                    reply(ex, 200, envelope(body));
                }
            } catch (Exception e) {
                reply(ex, 500, envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                        + esc(String.valueOf(e)) + "</faultstring></soap:Fault>"));
            } finally {
                ex.close();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\""
                + " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String local(Node n) {
        String name = n.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static List<Element> descendants(Element root, String localName) {
        List<Element> list = new ArrayList<Element>();
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (local(all.item(i)).equals(localName)) {
                list.add((Element) all.item(i));
            }
        }
        return list;
    }

    private static Element first(Element root, String localName) {
        List<Element> list = descendants(root, localName);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The SOAP answer body for a request, or null for an operation this server does not know. */
    String answer(byte[] request) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Element body = first(doc.getDocumentElement(), "Body");
        Element op = null;
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                op = (Element) n;
                break;
            }
        }
        if (op == null) {
            return null;
        }
        String name = local(op);
        if (name.equals("SyncFolderHierarchy")) {
            return syncFolders();
        } else if (name.equals("FindItem")) {
            return findItems(op);
        } else if (name.equals("GetItem")) {
            return getItem(op);
        } else if (name.equals("UpdateItem")) {
            return updateItem(op);
        } else if (name.equals("DeleteItem")) {
            return deleteItem(op);
        }
        return null;
    }

    private String responseMessage(String operation, String responseClass, String code, String content) {
        return "<m:" + operation + "Response><m:ResponseMessages><m:" + operation + "ResponseMessage ResponseClass=\""
                + responseClass + "\"><m:ResponseCode>" + code + "</m:ResponseCode>" + content
                + "</m:" + operation + "ResponseMessage></m:ResponseMessages></m:" + operation + "Response>";
    }

    private int unread(String folderId) {
        int n = 0;
        for (Item i : items) {
            if (i.folderId.equals(folderId) && !i.read) {
                n++;
            }
        }
        return n;
    }

    /**
     * Any SyncState in the request is ignored and a fresh random one is sent back, so every call
     * lists every folder as a Create with its current unread count; Exchange sends only the
     * changes since the given state.
     */
    private String syncFolders() {
        StringBuilder sb = new StringBuilder("<m:SyncState>" + newKey() + "</m:SyncState>"
                + "<m:IncludesLastFolderInRange>true</m:IncludesLastFolderInRange><m:Changes>");
        for (Folder f : folders.values()) {
            sb.append("<t:Create><t:Folder><t:FolderId Id=\"").append(esc(f.id)).append("\" ChangeKey=\"")
                    .append(f.changeKey).append("\"/><t:ParentFolderId Id=\"").append(esc(f.parentId))
                    .append("\" ChangeKey=\"root\"/><t:DisplayName>").append(esc(f.displayName))
                    .append("</t:DisplayName><t:UnreadCount>").append(unread(f.id))
                    .append("</t:UnreadCount></t:Folder></t:Create>");
        }
        sb.append("</m:Changes>");
        return responseMessage("SyncFolderHierarchy", "Success", "NoError", sb.toString());
    }

    private static String utc(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static boolean contains(String field, String text) {
        return field != null && field.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /**
     * Only Contains tests on subject, sender and body are read, always as case-insensitive
     * substrings, and any one match is enough, so a restriction built only from IsEqualTo or other
     * tests matches no item; Exchange evaluates the whole restriction tree and honours
     * ContainmentMode and ContainmentComparison.
     */
    private boolean matches(Item item, Element restriction) {
        if (restriction == null) {
            return true;
        }
        for (Element c : descendants(restriction, "Contains")) {
            Element field = first(c, "FieldURI");
            Element constant = first(c, "Constant");
            if (field == null || constant == null) {
                continue;
            }
            String uri = field.getAttribute("FieldURI");
            String text = constant.getAttribute("Value");
            if ((uri.equals("item:Subject") && contains(item.subject, text))
                    || (uri.equals("message:From") && contains(item.from, text))
                    || (uri.equals("item:Body") && contains(item.body, text))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only one folder counts, and a distinguished id is looked up as it stands, so among
     * distinguished names only "inbox" is found; Exchange accepts several parent folders and
     * resolves the other distinguished names too.
     */
    private String folderOf(Element op) {
        Element distinguished = first(op, "DistinguishedFolderId");
        if (distinguished != null) {
            return distinguished.getAttribute("Id");
        }
        Element folder = first(op, "FolderId");
        return folder == null ? INBOX_ID : folder.getAttribute("Id");
    }

    private String findItems(Element op) {
        String folderId = folderOf(op);
        if (!folders.containsKey(folderId)) {
            return responseMessage("FindItem", "Error", "ErrorFolderNotFound", "");
        }
        // BasePoint and any SortOrder are ignored: the offset always counts from the last-added
        // item, which itemsIn puts first; Exchange counts from the end when BasePoint is End.
        Element view = first(op, "IndexedPageItemView");
        int max = Integer.MAX_VALUE;
        int offset = 0;
        if (view != null) {
            if (view.getAttribute("MaxEntriesReturned").length() > 0) {
                max = Integer.parseInt(view.getAttribute("MaxEntriesReturned"));
            }
            if (view.getAttribute("Offset").length() > 0) {
                offset = Integer.parseInt(view.getAttribute("Offset"));
            }
        }
        Element restriction = first(op, "Restriction");
        List<Item> found = new ArrayList<Item>();
        for (Item i : itemsIn(folderId)) {
            if (matches(i, restriction)) {
                found.add(i);
            }
        }
        StringBuilder sb = new StringBuilder();
        int end = Math.min(found.size(), offset + Math.max(max, 0));
        for (int n = offset; n < end; n++) {
            Item i = found.get(n);
            Folder f = folders.get(i.folderId);
            sb.append("<t:Message><t:ItemId Id=\"").append(esc(i.id)).append("\" ChangeKey=\"").append(i.changeKey)
                    .append("\"/><t:ParentFolderId Id=\"").append(esc(f.id)).append("\" ChangeKey=\"").append(f.changeKey)
                    .append("\"/><t:Subject>").append(esc(i.subject)).append("</t:Subject><t:DateTimeReceived>")
                    .append(utc(i.received)).append("</t:DateTimeReceived><t:HasAttachments>").append(i.hasAttachments)
                    .append("</t:HasAttachments><t:DisplayTo>").append(esc(i.to)).append("</t:DisplayTo><t:IsRead>")
                    .append(i.read).append("</t:IsRead><t:From><t:Mailbox><t:Name>").append(esc(i.from))
                    .append("</t:Name></t:Mailbox></t:From></t:Message>");
        }
        // This stub puts no IndexedPagingOffset attribute on the RootFolder; Exchange includes one
        // for indexed paging.
        String content = "<m:RootFolder TotalItemsInView=\"" + found.size() + "\" IncludesLastItemInRange=\""
                + (end >= found.size()) + "\"><t:Items>" + sb + "</t:Items></m:RootFolder>";
        return responseMessage("FindItem", "Success", "NoError", content);
    }

    /**
     * Only the first ItemId is served, and the reply always holds MIME content, id, subject, size
     * and read flag, whatever ItemShape asks for; Exchange answers every ItemId with its own
     * message and returns the shape's properties.
     */
    private String getItem(Element op) {
        Element id = first(op, "ItemId");
        Item i = id == null ? null : find(id.getAttribute("Id"));
        if (i == null) {
            return responseMessage("GetItem", "Error", "ErrorItemNotFound", "");
        }
        String content = "<m:Items><t:Message><t:MimeContent CharacterSet=\"UTF-8\">"
                + Base64.getEncoder().encodeToString(i.mime) + "</t:MimeContent><t:ItemId Id=\"" + esc(i.id)
                + "\" ChangeKey=\"" + i.changeKey + "\"/><t:Subject>" + esc(i.subject) + "</t:Subject><t:Size>"
                + i.mime.length + "</t:Size><t:IsRead>" + i.read + "</t:IsRead></t:Message></m:Items>";
        return responseMessage("GetItem", "Success", "NoError", content);
    }

    /**
     * Only the first ItemId is changed and only an IsRead value is applied, without checking the
     * sent change key; other field updates are accepted and ignored, though the key is still
     * renewed, while Exchange applies every field update.
     */
    private String updateItem(Element op) {
        Element id = first(op, "ItemId");
        Item i = id == null ? null : find(id.getAttribute("Id"));
        if (i == null) {
            return responseMessage("UpdateItem", "Error", "ErrorItemNotFound", "");
        }
        Element isRead = first(op, "IsRead");
        if (isRead != null) {
            i.read = Boolean.parseBoolean(isRead.getTextContent().trim());
        }
        i.changeKey = newKey();
        return responseMessage("UpdateItem", "Success", "NoError", "<m:Items><t:Message><t:ItemId Id=\""
                + esc(i.id) + "\" ChangeKey=\"" + i.changeKey + "\"/></t:Message></m:Items>");
    }

    /**
     * The first ItemId's item is always removed outright, whatever DeleteType says; in Exchange,
     * MoveToDeletedItems and SoftDelete keep it recoverable.
     */
    private String deleteItem(Element op) {
        Element id = first(op, "ItemId");
        Item i = id == null ? null : find(id.getAttribute("Id"));
        if (i == null) {
            return responseMessage("DeleteItem", "Error", "ErrorItemNotFound", "");
        }
        items.remove(i);
        return responseMessage("DeleteItem", "Success", "NoError", "");
    }
}
