// Replacement for SharePoint Online and its sign-in service (not reachable here): a small HTTPS
// server on loopback that answers the claims sign-in (security token service and the site's
// sign-in page, which sets the rtFa/FedAuth cookies), UserGroup GetCurrentUserInfo, Lists.asmx
// GetListCollection / GetListItems / UpdateListItems and the plain file GET/PUT, keeping the site's
// document libraries (the top folders) in a local folder. Its certificate is made for 127.0.0.1
// with the JDK's keytool. It is a plain socket server because the app reads the header name
// "Set-Cookie" exactly as written, which the JDK's HttpServer would rewrite.
package storageserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each accepted connection is served on its own thread: serve reads one request, handle routes it,
 * and every reply closes the connection. Sign-in must happen in order. issueToken stores a one-use
 * token in tokens. The sign-in page consumes exactly that body text and adds two new cookies to
 * cookies. Every later request needs two cookie pairs found in that set. Lists are the top folders
 * under root, each named by a UUID derived from its folder name, and itemIds keeps one number per
 * item path for as long as the server runs.
 */
public class SharePointReplacementServer {
    private static final String SITE = "/sites/team/";
    private static final String SOAP_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
    private static final String SOAP_TAIL = "</soap:Body></soap:Envelope>";
    private final File root;
    private final String user;
    private final String password;
    private final ServerSocket socket;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> cookies = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> itemIds = new ConcurrentHashMap<String, Integer>();

    public SharePointReplacementServer(File root, String user, String password) throws Exception {
        this.root = root;
        this.user = user;
        this.password = password;
        root.mkdirs();
        KeyStore store = LightStorageReplacementServer.loopbackKeyStore("sharepoint");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, LightStorageReplacementServer.PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        socket = context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "sharepoint-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The site URL a user types into the account screen. */
    public String siteUrl() {
        return "https://127.0.0.1:" + socket.getLocalPort() + SITE;
    }

    /** The security token service (setting sharepoint.login). */
    public String loginUrl() {
        return "https://127.0.0.1:" + socket.getLocalPort() + "/extSTS.srf";
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** Makes every sign-in cookie handed out so far invalid (as when they expire). */
    public void expireCookies() {
        cookies.clear();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            String requestLine = line(in);
            Map<String, String> headers = new HashMap<String, String>();
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            for (int n = 0; n < body.length; ) {
                int r = in.read(body, n, body.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            String method = requestLine.substring(0, requestLine.indexOf(' '));
            String target = requestLine.substring(method.length() + 1, requestLine.lastIndexOf(" HTTP/")).trim();
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8").replaceAll("/+", "/");
            Response response = handle(method, path, headers, new String(body, StandardCharsets.UTF_8), body);
            OutputStream out = s.getOutputStream();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " X\r\n");
            for (String h : response.headers) {
                head.append(h).append("\r\n");
            }
            head.append("Content-Length: ").append(response.body.length).append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(response.body);
            out.flush();
        } catch (Exception e) {
            // connection dropped
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return c == -1 && b.size() == 0 ? null : b.toString("UTF-8");
    }

    private static final class Response {
        int status;
        List<String> headers = new ArrayList<String>();
        byte[] body = new byte[0];

        Response(int status, String type, byte[] body) {
            this.status = status;
            if (type != null) {
                headers.add("Content-Type: " + type);
            }
            this.body = body;
        }
    }

    private static Response xml(int status, String text) {
        return new Response(status, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private Response handle(String method, String path, Map<String, String> headers, String text, byte[] body)
            throws IOException {
        if (path.equals("/extSTS.srf")) {
            return issueToken(text);
        }
        if (!path.startsWith(SITE)) {
            return new Response(404, null, new byte[0]);
        }
        String lower = path.toLowerCase();
        if (lower.endsWith("/_forms/default.aspx") || lower.endsWith("/_layouts/mobile/mbllogin.aspx")) {
            if (!tokens.remove(text)) {
                return new Response(403, null, new byte[0]);
            }
            String rtFa = UUID.randomUUID().toString();
            String fedAuth = UUID.randomUUID().toString();
            cookies.add("FedAuth=" + fedAuth);
            cookies.add("rtFa=" + rtFa);
            Response r = new Response(302, null, new byte[0]);
            r.headers.add("Location: " + SITE);
            r.headers.add("Set-Cookie: rtFa=" + rtFa + "; domain=127.0.0.1; path=/; secure; HttpOnly");
            r.headers.add("Set-Cookie: FedAuth=" + fedAuth + "; path=/; secure; HttpOnly");
            return r;
        }
        if (!signedIn(headers.get("cookie"))) {
            // an expired or unknown sign-in
            return xml(403, SOAP_HEAD + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Access denied."
                    + " (0x80070005 (E_ACCESSDENIED))</faultstring></soap:Fault>" + SOAP_TAIL);
        }
        String action = headers.get("soapaction");
        // Only GetCurrentUserInfo of the UserGroup service is answered here, always with user ID
        // 1. Any other UserGroup action falls through to the file handling below, whereas
        // SharePoint Online serves the whole UserGroup service.
        if (lower.endsWith("/_vti_bin/usergroup.asmx") && action.endsWith("/GetCurrentUserInfo")) {
            return xml(200, SOAP_HEAD + "<GetCurrentUserInfoResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/directory/\">"
                    + "<GetCurrentUserInfoResult><GetUserInfo><User ID=\"1\" Name=\"" + esc(user)
                    + "\" LoginName=\"i:0#.f|membership|" + esc(user) + "\"/></GetUserInfo></GetCurrentUserInfoResult>"
                    + "</GetCurrentUserInfoResponse>" + SOAP_TAIL);
        }
        if (lower.endsWith("/_vti_bin/lists.asmx")) {
            if (action.endsWith("/GetListCollection")) {
                return listCollection();
            }
            File library = library(field(text, "<listName>(.*?)</listName>"));
            if (library == null) {
                return xml(500, SOAP_HEAD + "<soap:Fault><faultstring>List does not exist.</faultstring></soap:Fault>" + SOAP_TAIL);
            }
            if (action.endsWith("/GetListItems")) {
                return listItems(library);
            }
            if (action.endsWith("/UpdateListItems")) {
                return updateListItems(library, text);
            }
        }
        File file = new File(root, path.substring(SITE.length()));
        if (method.equals("GET") && file.isFile()) {
            return new Response(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
        if (method.equals("PUT") && file.getParentFile().isDirectory()) {
            Files.write(file.toPath(), body);
            return new Response(201, null, new byte[0]);
        }
        return new Response(404, null, new byte[0]);
    }

    /** Both cookies of one sign-in that has not expired. */
    private boolean signedIn(String cookieHeader) {
        int found = 0;
        for (String pair : (cookieHeader == null ? "" : cookieHeader).split(";")) {
            if (cookies.contains(pair.trim())) {
                found++;
            }
        }
        return found == 2;
    }

    /** The security token service: a token for the right user name and password, a fault otherwise. */
    private Response issueToken(String text) {
        String name = unesc(field(text, "<o:Username>(.*?)</o:Username>"));
        String pass = unesc(field(text, "<o:Password>(.*?)</o:Password>"));
        if (!user.equals(name) || !password.equals(pass)) {
            return xml(200, "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"><S:Body><S:Fault>"
                    + "<S:Reason><S:Text>Authentication Failure</S:Text></S:Reason></S:Fault></S:Body></S:Envelope>");
        }
        String token = "t=" + UUID.randomUUID();
        tokens.add(token);
        return xml(200, "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"><S:Body>"
                + "<wst:RequestSecurityTokenResponse xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
                + "<wst:RequestedSecurityToken><wsse:BinarySecurityToken Id=\"Compact0\">" + token
                + "&amp;p=</wsse:BinarySecurityToken></wst:RequestedSecurityToken>"
                + "</wst:RequestSecurityTokenResponse></S:Body></S:Envelope>");
    }

    private static String listId(File library) {
        return "{" + UUID.nameUUIDFromBytes(library.getName().getBytes(StandardCharsets.UTF_8)) + "}";
    }

    private File library(String listId) {
        File[] dirs = root.listFiles(File::isDirectory);
        for (File dir : dirs == null ? new File[0] : dirs) {
            if (listId(dir).equals(listId)) {
                return dir;
            }
        }
        return null;
    }

    private Response listCollection() {
        StringBuilder lists = new StringBuilder();
        File[] dirs = root.listFiles(File::isDirectory);
        for (File dir : dirs == null ? new File[0] : dirs) {
            lists.append("<List ID=\"").append(listId(dir)).append("\" Title=\"").append(esc(dir.getName()))
                    .append("\" DefaultViewUrl=\"").append(esc(SITE + dir.getName())).append("/Forms/AllItems.aspx\"")
                    .append(" ServerTemplate=\"101\" WebId=\"{").append(UUID.nameUUIDFromBytes(SITE.getBytes()))
                    .append("}\" ItemCount=\"").append(dir.list().length).append("\" Modified=\"")
                    .append(new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date(dir.lastModified()))).append("\"/>");
        }
        return xml(200, SOAP_HEAD + "<GetListCollectionResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">"
                + "<GetListCollectionResult><Lists>" + lists + "</Lists></GetListCollectionResult>"
                + "</GetListCollectionResponse>" + SOAP_TAIL);
    }

    /** Every item below the library (the app asks for the recursive scope). */
    private Response listItems(File library) {
        // Every item below the library comes back in one reply, and the query, view fields, row
        // limit and paging options in the request are ignored. SharePoint's GetListItems applies
        // the row limit and returns a position for fetching the next page.
        StringBuilder rows = new StringBuilder();
        collect(library, rows);
        return xml(200, SOAP_HEAD + "<GetListItemsResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">"
                + "<GetListItemsResult><listitems xmlns:rs=\"urn:schemas-microsoft-com:rowset\" xmlns:z=\"#RowsetSchema\">"
                + "<rs:data>" + rows + "</rs:data></listitems></GetListItemsResult></GetListItemsResponse>" + SOAP_TAIL);
    }

    private void collect(File dir, StringBuilder rows) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String ref = SITE.substring(1) + root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            Integer id = itemIds.computeIfAbsent(ref, k -> itemIds.size() + 1);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            rows.append("<z:row ows_FileLeafRef=\"").append(id).append(";#").append(esc(f.getName()))
                    .append("\" ows_FileRef=\"").append(id).append(";#").append(esc(ref))
                    .append("\" ows_FSObjType=\"").append(id).append(";#").append(f.isDirectory() ? 1 : 0)
                    .append("\" ows_ProgId=\"").append(id).append(";#\" ows_Modified=\"")
                    .append(utc.format(new Date(f.lastModified()))).append('"');
            if (f.isFile()) {
                String name = f.getName();
                rows.append(" ows_FileSizeDisplay=\"").append(f.length()).append("\" ows_DocIcon=\"")
                        .append(esc(name.substring(name.lastIndexOf('.') + 1))).append('"');
            }
            rows.append("/>");
            if (f.isDirectory()) {
                collect(f, rows);
            }
        }
    }

    /** New (a folder, by its path below the library) and Delete (by FileRef); errors go on. */
    private Response updateListItems(File library, String text) throws IOException {
        StringBuilder results = new StringBuilder();
        Matcher m = Pattern.compile("<Method ID='(\\d+)' Cmd='(\\w+)'>(.*?)</Method>", Pattern.DOTALL).matcher(text);
        while (m.find()) {
            // A Cmd other than New or Delete, such as Update, keeps this success code without
            // changing anything, whereas SharePoint's UpdateListItems also carries out Update.
            String code = "0x00000000";
            if (m.group(2).equals("New")) {
                File dir = new File(library, unesc(field(m.group(3), "<Field Name='BaseName'>(.*?)</Field>")));
                if (!dir.mkdir()) {
                    code = "0x8107090d";
                }
            } else if (m.group(2).equals("Delete")) {
                String ref = URLDecoder.decode(unesc(field(m.group(3), "<Field Name='FileRef'>(.*?)</Field>"))
                        .replace("+", "%2B"), "UTF-8");
                File target = ref.startsWith(SITE) ? new File(root, ref.substring(SITE.length())) : null;
                if (target == null || !target.toPath().startsWith(library.toPath()) || !LightStorageReplacementServer.deleteTree(target)) {
                    code = "0x81020030";
                }
            }
            results.append("<Result ID=\"").append(m.group(1)).append(',').append(m.group(2))
                    .append("\"><ErrorCode>").append(code).append("</ErrorCode></Result>");
        }
        return xml(200, SOAP_HEAD + "<UpdateListItemsResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">"
                + "<UpdateListItemsResult><Results>" + results + "</Results></UpdateListItemsResult>"
                + "</UpdateListItemsResponse>" + SOAP_TAIL);
    }


    private static String field(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }
}
