// Replacement for the LightStorage web API and its sign-in (not reachable here): a small HTTPS
// server on loopback that keeps the storage in a local folder and does the real listing, search,
// download, upload and delete. Sign-in is plain: the authorize page redirects at once with an
// approval code; the token endpoint issues tokens for it. Its certificate is made for 127.0.0.1
// with the JDK's keytool when the server starts; sslContext() trusts exactly that certificate.
package storageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightStorageReplacementServer {
    static final char[] PASSWORD = "storepass".toCharArray();
    private final File root;
    private final HttpsServer server;
    private final SSLContext clientContext;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

    public LightStorageReplacementServer(File root) throws Exception {
        this.root = root;
        root.mkdirs();
        KeyStore store = loopbackKeyStore("lightstorage");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("server", store.getCertificate("server"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::handle);
        server.start();
    }

    /** A new key pair and certificate for 127.0.0.1 (alias "server", password PASSWORD), made with the JDK's keytool. */
    static KeyStore loopbackKeyStore(String name) throws Exception {
        File keystore = File.createTempFile(name, ".p12");
        keystore.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    /** An SSL context that trusts this server's certificate. */
    public SSLContext sslContext() {
        return clientContext;
    }

    public String apiUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String authUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/auth/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes every access token issued so far invalid (as when they expire). */
    public void expireAccessTokens() {
        accessTokens.clear();
    }

    private File fileOf(String path) {
        if (path == null || path.contains("..")) {
            throw new IllegalArgumentException("bad path");
        }
        return new File(root, path);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    private static void result(HttpExchange ex, int status, String result, JSONObject body) throws IOException {
        try {
            body.put("result", result);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(ex, status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = DriveReplacementServer.query(ex.getRequestURI().getRawQuery());
            if (path.equals("/auth/OAuth/Authorize")) {
                String code = UUID.randomUUID().toString();
                codes.add(code);
                ex.getResponseHeaders().set("Location", params.get("redirect_uri") + "?code=" + code + "&state=" + params.get("state"));
                send(ex, 302, "text/plain", new byte[0]);
                return;
            }
            if (path.equals("/api/OAuth/Token")) {
                token(ex, DriveReplacementServer.query(new String(DriveReplacementServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !accessTokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                result(ex, 401, "invalid_token", new JSONObject());
                return;
            }
            File file;
            switch (path) {
                case "/api/LSFileList":
                case "/api/LSSearch":
                    file = fileOf(params.get("path"));
                    if (!file.isDirectory()) {
                        result(ex, 404, "not_found", new JSONObject());
                        return;
                    }
                    JSONArray files = new JSONArray();
                    collect(file, path.equals("/api/LSSearch") ? params.get("word").toLowerCase() : null, files);
                    result(ex, 200, "OK", new JSONObject().put("files", files));
                    return;
                case "/api/LSDownload":
                    file = fileOf(params.get("path"));
                    if (!file.isFile()) {
                        result(ex, 404, "not_found", new JSONObject());
                    } else {
                        send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                    }
                    return;
                case "/api/LSDelete":
                    file = fileOf(params.get("path"));
                    if (!file.exists() || file.equals(root)) {
                        result(ex, 404, "not_found", new JSONObject());
                    } else {
                        deleteTree(file);
                        result(ex, 200, "OK", new JSONObject());
                    }
                    return;
                case "/api/LSUpload/":
                    upload(ex);
                    return;
                default:
                    result(ex, 404, "not_found", new JSONObject());
            }
        } catch (JSONException | IllegalArgumentException e) {
            result(ex, 400, "invalid_request", new JSONObject());
        }
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
        String refresh;
        // The code is redeemed once, as OAuth 2 requires, but client_id and redirect_uri are not
        // compared with the ones the authorize request named, as an OAuth 2 server must do; the
        // authorize handler likewise issues a code without checking client_id or response_type.
        if ("authorization_code".equals(form.get("grant_type")) && codes.remove(form.get("code"))) {
            refresh = UUID.randomUUID().toString();
            refreshTokens.add(refresh);
        } else if ("refresh_token".equals(form.get("grant_type")) && refreshTokens.contains(form.get("refresh_token"))) {
            refresh = form.get("refresh_token");
        } else {
            result(ex, 400, "invalid_grant", new JSONObject());
            return;
        }
        String access = UUID.randomUUID().toString();
        accessTokens.add(access);
        result(ex, 200, "OK", new JSONObject().put("access_token", access).put("refresh_token", refresh).put("expires_in", 3600));
    }

    private static void collect(File dir, String word, JSONArray out) throws JSONException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (word == null || child.getName().toLowerCase().contains(word)) {
                out.put(new JSONObject().put("name", child.getName()).put("is_file", child.isFile())
                        .put("size", child.isFile() ? child.length() : 0).put("last_modified", child.lastModified()));
            }
            if (word != null && child.isDirectory()) {
                collect(child, word, out);
            }
        }
    }

    /** multipart/form-data: a JSON part naming the target, then the file bytes. */
    private void upload(HttpExchange ex) throws IOException, JSONException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        byte[] body = DriveReplacementServer.readAll(ex.getRequestBody());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int first = indexOf(body, delimiter, 0);
        int second = indexOf(body, delimiter, first + delimiter.length);
        int closing = indexOf(body, ("\r\n--" + boundary + "--").getBytes(StandardCharsets.ISO_8859_1), second);
        if (first < 0 || second < 0 || closing < 0) {
            result(ex, 400, "invalid_request", new JSONObject());
            return;
        }
        int jsonStart = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), first) + 4;
        JSONObject param = new JSONObject(new String(body, jsonStart, second - jsonStart, StandardCharsets.UTF_8).trim());
        int dataStart = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), second) + 4;
        File target = new File(fileOf(param.getString("target_directory_path")), param.getString("file_name"));
        if (target.exists() && !Boolean.parseBoolean(param.optString("overwrite"))) {
            result(ex, 409, "already_exists", new JSONObject());
            return;
        }
        if (!target.getParentFile().isDirectory()) {
            result(ex, 404, "not_found", new JSONObject());
            return;
        }
        try (OutputStream out = Files.newOutputStream(target.toPath())) {
            out.write(body, dataStart, closing - dataStart);
        }
        result(ex, 200, "OK", new JSONObject());
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }
}
