/*
 * Reads and searches a POP3 mailbox on Android as a MailProvider, using Apache Commons Net. login
 * builds a plain or implicit-TLS client from the account's securityType, connects, authenticates
 * and stores the client in pop3Client, which every later call reads. logout sends QUIT and clears
 * the client, so calls made before login or after logout get 0 or null. fetchMessages pulls
 * header-only copies with TOP, fetchMessage pulls one full message, and searchMessages downloads
 * the listed messages again to match text against headers or the first body part. readMessage is
 * the shared step that flattens a reader into text and B-encodes a raw non-ASCII Subject before
 * MailParser sees it.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.PageMobileException;
import eu.sellalin.ineoprint.ui.common.bgmanagerservice.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.commons.net.pop3.POP3Client;
import org.apache.commons.net.pop3.POP3MessageInfo;
import org.apache.commons.net.pop3.POP3SClient;
import org.apache.commons.net.util.SSLContextUtils;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.james.mime4j.util.CharsetUtil;

/**
 * POP3 mailbox access for one PsMailAccount. POP3 has a single mailbox, so the folderName
 * arguments are never read, and POP3 message numbers serve as message ids.
 */
public class Pop3MailAccess extends MailProvider {
    /**
     * Client for the current session. login or connectWithTls sets it and logout resets it to
     * null; methods that check it return 0 or null while it is null.
     */
    private POP3Client pop3Client;
    /**
     * True once a connection was opened. logout sends QUIT and disconnects only when this is set,
     * so a failed connect never triggers a logout exchange.
     */
    private boolean connected;

    public Pop3MailAccess(PsMailAccount psMailAccount) {
        super(psMailAccount);
    }


    /**
     * Builds an unconnected client for the account's securityType. Type 0 gives a plain
     * POP3Client, types 1 and 3 use validateTrustManager, and types 2 and 4 use
     * acceptAllTrustManager. For types 1 and 2, useTls chooses a "TLS" context over an "SSL" one,
     * which is how connectWithTls retries; types 3 and 4 always use "TLS". Every POP3SClient is
     * built with true (implicit mode), so the handshake runs as soon as the socket connects. Any
     * other securityType, or a socket factory failure, returns null.
     */
    private POP3Client createPop3Client(int securityType, boolean useTls) throws IOException {
        POP3Client pop3SClient = null;
        switch (securityType) {
            case 0: {
                pop3SClient = new POP3Client();
                break;
            }
            case 1: {
                if (useTls) {
                    final SSLContext tlsContext = SSLContextUtils.createSSLContext("TLS", null, this.validateTrustManager);
                    pop3SClient = this.applyTlsSocketFactory(new POP3SClient(true, tlsContext), tlsContext);
                    break;
                }
                final SSLContext sslContext = SSLContextUtils.createSSLContext("SSL", null, this.validateTrustManager);
                pop3SClient = this.applyTlsSocketFactory(new POP3SClient(true, sslContext), sslContext);
                break;
            }
            case 2: {
                if (useTls) {
                    final SSLContext tlsContext = SSLContextUtils.createSSLContext("TLS", null, this.acceptAllTrustManager);
                    pop3SClient = this.applyTlsSocketFactory(new POP3SClient(true, tlsContext), tlsContext);
                    break;
                }
                final SSLContext sslContext = SSLContextUtils.createSSLContext("SSL", null, this.acceptAllTrustManager);
                pop3SClient = this.applyTlsSocketFactory(new POP3SClient(true, sslContext), sslContext);
                break;
            }
            case 3: {
                final SSLContext tlsContext = SSLContextUtils.createSSLContext("TLS", null, this.validateTrustManager);
                pop3SClient = this.applyTlsSocketFactory(new POP3SClient(true, tlsContext), tlsContext);
                break;
            }
            case 4: {
                final SSLContext tlsContext = SSLContextUtils.createSSLContext("TLS", null, this.acceptAllTrustManager);
                pop3SClient = this.applyTlsSocketFactory(new POP3SClient(true, tlsContext), tlsContext);
                break;
            }
        }
        // Only the types that validate certificates also get a hostname check. The null test
        // covers a failed applyTlsSocketFactory, and the cast holds because cases 1 and 3 always
        // build a POP3SClient.
        if ((securityType == 1 || securityType == 3) && pop3SClient != null) {
            ((POP3SClient) pop3SClient).setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
        return pop3SClient;
    }

    /**
     * Replaces the client's socket factory with a TlsSocketFactory over the given context, so
     * every socket the client opens comes from that context. Each of the four setup exceptions is
     * logged and becomes a null return, which login reports as a login error.
     */
    private POP3Client applyTlsSocketFactory(final POP3SClient pop3SClient, final SSLContext sslContext) {
        jp.co.dalvolor.sdk.util.TlsSocketFactory socketFactory = null;
        try {
            socketFactory = new jp.co.dalvolor.sdk.util.TlsSocketFactory(sslContext);
        } catch (NoSuchAlgorithmException e) {
            DebugLog.logError("POP3Mail", "TLSErr : " + e.getMessage());
            return null;
        } catch (KeyManagementException e) {
            DebugLog.logError("POP3Mail", "TLSErr : " + e.getMessage());
            return null;
        } catch (UnrecoverableKeyException e) {
            DebugLog.logError("POP3Mail", "TLSErr : " + e.getMessage());
            return null;
        } catch (KeyStoreException e) {
            DebugLog.logError("POP3Mail", "TLSErr : " + e.getMessage());
            return null;
        }
        pop3SClient.setSocketFactory(socketFactory);
        return pop3SClient;
    }

    /**
     * Connects and authenticates. The first attempt uses useTls false and account.port when it is
     * above 0, otherwise the client's default port. Returns true on success; every failure
     * surfaces as a PageMobileException, and its message id depends on account.isSsl().
     */
    @Override
    public boolean login() throws PageMobileException {
        // Cleared first so that a failed attempt never keeps the flag from an earlier session,
        // which logout relies on.
        connected = false;
        try {
            pop3Client = createPop3Client(account.securityType, false);
            if (pop3Client == null) {
                throw new PageMobileException(R.string.common_err_mailaddr_login_fail_recovery,
                        null);
            }
            // The default read timeout and the connect timeout are both 30000 ms. The socket
            // timeout is set again after login.
            pop3Client.setDefaultTimeout(30000);
            pop3Client.setConnectTimeout(30000);
            if (account.port > 0) {
                pop3Client.connect(account.address, account.port);
            } else {
                pop3Client.connect(account.address);
            }
            connected = true;
        } catch (SocketException e) {
            // SocketException extends IOException, so it has to be caught first. A socket-level
            // failure is reported at once, without the TLS retry below.
            throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
        } catch (IOException e) {
            // Types 1 and 2 get a second attempt, in which the "SSL" context is replaced by a
            // "TLS" one. For other types the error is thrown here only when account.isSsl() is
            // true; otherwise control goes on to the login step.
            if (account.securityType == 1 || account.securityType == 2) {
                connectWithTls();
            } else if (account.isSsl()) {
                throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
            }
        }

        try {
            // Commons Net's login(username, password) sends USER and then PASS, here with
            // account.server and account.userName in that order. A false return means the server
            // rejected them, and the connection is closed before the throw so no socket stays
            // open.
            if (!pop3Client.login(account.server, account.userName)) {
                pop3Client.disconnect();
                if (account.isSsl()) {
                    throw new PageMobileException(R.string.common_err_mail_login_fail_recovery,
                            null);
                } else {
                    throw new PageMobileException(R.string.common_err_mailaddr_login_fail_recovery,
                            null);
                }
            }

            // Set only after authentication because setSoTimeout needs an open socket. It limits
            // every later read to 30000 ms.
            pop3Client.setSoTimeout(30000);

            return true;
        } catch (IOException e) {
            // An IOException during USER/PASS or the timeout setup is reported as a login failure
            // with its cause kept, not as a connection failure.
            if (account.isSsl()) {
                throw new PageMobileException(R.string.common_err_mail_login_fail_recovery, e);
            } else {
                throw new PageMobileException(R.string.common_err_mailaddr_login_fail_recovery,
                        e);
            }
        }
    }

    /**
     * Second connect attempt for types 1 and 2 after the first one failed. It builds a client with
     * a "TLS" context and connects to account.address on the client's default port, without
     * account.port. On success pop3Client holds the new client and connected is true; any failure
     * is reported as a connection error.
     */
    private void connectWithTls() throws PageMobileException {
        try {
            pop3Client = createPop3Client(account.securityType, true);

        } catch (IOException e) {
            throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
        }

        pop3Client.setDefaultTimeout(30000);
        pop3Client.setConnectTimeout(30000);
        try {
            pop3Client.connect(account.address);
            connected = true;
        } catch (IOException e) {
            throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
        }
    }

    /**
     * Ends the session. QUIT and disconnect run only when the socket is still available and a
     * connect succeeded. POP3 applies DELE marks during the QUIT step, so messages passed to
     * deleteMessage are removed only here. pop3Client is cleared afterwards even when nothing was
     * sent.
     */
    @Override
    public void logout() throws PageMobileException {
        try {
            if (pop3Client != null) {
                if (pop3Client.isAvailable() && connected) {
                    pop3Client.logout();
                    pop3Client.disconnect();
                    connected = false;
                }
                pop3Client = null;
            }
        } catch (IOException e) {
            throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
        }
    }

    @Override
    public List<String> searchUids(String folderName, String[] searchTerms) throws PageMobileException {
        return null;
    }

    @Override
    public ArrayList<MailFolder> listFolders() throws PageMobileException {
        return null;
    }

    /**
     * Marks one message for deletion by its POP3 number given as a string; for example, "3" sends
     * DELE 3. An empty or null string returns false without contacting the server. A non-numeric
     * string makes Integer.valueOf throw NumberFormatException, which is not wrapped. The mark
     * takes effect at logout.
     */
    @Override
    public boolean deleteMessage(String messageNumber) throws PageMobileException {
        try {
            boolean result = false;

            if (TextUtils.isEmpty(messageNumber)) {
                result = false;
            } else {
                int count = Integer.valueOf(messageNumber);
                result = pop3Client.deleteMessage(count);
            }

            return result;
        } catch (IOException e) {
            throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
        }
    }

    /**
     * Returns the message count from STAT, or 0 before login.
     */
    @Override
    public int getMessageCount(String folderName) throws PageMobileException {
        if (pop3Client == null) {
            return 0;
        }
        int count = 0;

        try {
            // status() returns null when the server answers STAT with an error. Reading number
            // then throws the NullPointerException caught below, which is reported as a connection
            // error.
            POP3MessageInfo status = pop3Client.status();
            count = status.number;
        } catch (IOException e) {
            throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
        } catch (NullPointerException e) {
            throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
        }

        return count;
    }

    /**
     * Builds header-only MailMessage objects for POP3 numbers startIndex through endIndex
     * inclusive; for example, 3 and 5 give messages 3, 4 and 5. Each is fetched with TOP n 0,
     * which returns only the headers, so no body is downloaded. Returns null before login, and an
     * empty list when startIndex is greater than endIndex.
     */
    @Override
    public ArrayList<MailMessage> fetchMessages(String folderName, int startIndex, int endIndex) throws PageMobileException {
        ArrayList<MailMessage> messageList = null;

        if (pop3Client != null) {
            messageList = new ArrayList<MailMessage>();

            MailParser parser = null;
            try {
                try {
                    int index = startIndex;

                    while (index <= endIndex) {
                        // A null reader means the TOP command failed. The session is ended before
                        // the throw, so the caller has to log in again.
                        Reader r = pop3Client.retrieveMessageTop(index, 0);
                        if (r == null) {
                            logout();
                            throw new PageMobileException("Reader null");
                        }

                        BufferedReader br = (BufferedReader) r;
                        String prepend = String.valueOf(index);
                        // The rebuilt header text reaches the parser as bytes in the platform
                        // default charset.
                        String fullFields = readMessage(br);
                        InputStream in = new ByteArrayInputStream(
                                fullFields.getBytes());

                        parser = new MailParser(prepend);
                        MailMessage msg = parser.parseHeaders(in);
                        if (msg != null) {
                            // mid is the POP3 number that searchMessages and fetchMessage later
                            // send back to the server, so it has to equal the number used for TOP
                            // here.
                            msg.status = 0;
                            msg.mid = index;
                            // the POP list keeps the message number as the mail's uid
                            msg.uid = String.valueOf(index);

                            // When the parsed headers gave no uniqueId, UIDL supplies the server's
                            // id for this message number.
                            if (msg.uniqueId == null) {
                                msg.uniqueId = pop3Client.listUniqueIdentifier(index).identifier;
                            }

                            messageList.add(msg);
                        }

                        index++;
                    }
                } catch (IOException e) {
                    throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
                }
            } finally {
                // Only the parser of the last message is still referenced here, because each pass
                // replaces the previous one.
                if (parser != null) {
                    parser.reset();
                }
            }
        }

        return messageList;
    }

    /**
     * Filters messageList from startIndex up to but not including endIndex, unlike fetchMessages.
     * searchTargets[0] gives the kind ("TEXT" or "BODY") and [1] the text, matched
     * case-insensitively as a substring. Each message is looked up by its mid and downloaded in
     * full when small enough; otherwise only its stored subject, from and to are compared. Matches
     * are added as the original entries of messageList, not as the re-parsed copies. webView is
     * not read.
     */
    public ArrayList<MailMessage> searchMessages(String folderName, ArrayList<MailMessage> messageList, String[] searchTargets, int startIndex, int
            endIndex, WebView webView) throws PageMobileException {
        ArrayList<MailMessage> resultList = new ArrayList<MailMessage>();

        // glIndex advances together with i, so both always name the same list position.
        int glIndex = startIndex;

        for (int i = startIndex; i < endIndex; i++, glIndex++) {
            InputStream in = null;
            MailParser parser = null;
            Reader r = null;
            BufferedReader br = null;

            try {
                // messageList is indexed by list position, while msg1.mid carries the POP3 number
                // used for LIST and RETR.
                MailMessage msg1 = messageList.get(i);

                // LIST n gives the message size before anything is downloaded. A null answer skips
                // this message without a match.
                POP3MessageInfo message = pop3Client.listMessage(msg1.mid);
                if (message == null) {
                    continue;
                }

                // Messages larger than the free memory, or of at least 5242880 bytes, are never
                // retrieved; they are matched on the headers already loaded. On this path only a
                // "TEXT" search can match, so a "BODY" search never returns them.
                if (message.size > Util.getFreeMemory() || message.size >= 5242880) {
                    String subject = msg1.subject;
                    String from = msg1.from;
                    // The variable named body holds the To header here, as in the other header
                    // checks below.
                    String body = msg1.to;

                    String type = searchTargets[0];
                    String text = searchTargets[1];

                    if (subject == null) {
                        subject = "";
                    }
                    subject = subject.toLowerCase();

                    if (from == null) {
                        from = "";
                    }
                    from = from.toLowerCase();

                    if (body == null) {
                        body = "";
                    }
                    body = body.toLowerCase();

                    if (text == null) {
                        text = "";
                    }
                    text = text.toLowerCase();


                    // Checks Subject, then From, then To; the else-if chain adds the message at
                    // most once.
                    if (type.equals("TEXT")) {
                        if (subject.indexOf(text) != -1) {
                            resultList.add(messageList.get(glIndex));
                        } else if (from.indexOf(text) != -1) {
                            resultList.add(messageList.get(glIndex));
                        } else if (body.indexOf(text) != -1) {
                            resultList.add(messageList.get(glIndex));
                        }
                    }

                    continue;
                }

                // RETR downloads the whole message, headers and body together.
                r = pop3Client.retrieveMessage(msg1.mid);
                if (r == null) {
                    continue;
                }

                br = (BufferedReader) r;

                String fullFields = null;
                try {
                    fullFields = readMessage(br);

                    in = new ByteArrayInputStream(
                            fullFields.getBytes());

                    // The parser is created inside this try, so an OutOfMemoryError while reading
                    // leaves it null and the finally block skips reset.
                    parser = new MailParser(msg1.accountName);
                } catch (OutOfMemoryError e) {
                    // too large to read: search the header fields already loaded
                    String subject = msg1.subject;
                    String from = msg1.from;
                    String body = msg1.to;

                    String type = searchTargets[0];
                    String text = searchTargets[1];

                    if (subject == null) {
                        subject = "";
                    }
                    subject = subject.toLowerCase();

                    if (from == null) {
                        from = "";
                    }
                    from = from.toLowerCase();

                    if (body == null) {
                        body = "";
                    }
                    body = body.toLowerCase();

                    if (text == null) {
                        text = "";
                    }
                    text = text.toLowerCase();


                    // The same header-only match as the size check above, so both fallbacks give
                    // the same result for a given message.
                    if (type.equals("TEXT")) {
                        if (subject.indexOf(text) != -1) {
                            resultList.add(messageList.get(glIndex));
                        } else if (from.indexOf(text) != -1) {
                            resultList.add(messageList.get(glIndex));
                        } else if (body.indexOf(text) != -1) {
                            resultList.add(messageList.get(glIndex));
                        }
                    }

                    continue;
                }

                // Full parse of the retrieved text. Only bodyParts[0] is searched below, so later
                // parts are never examined.
                MailMessage message1 = parser.parseMessage2(in);

                String type = searchTargets[0];
                String text = searchTargets[1];

                if (text == null) {
                    text = "";
                }

                // The first part's charset and plain flag choose the comparison below. With no
                // parts, htmlMessage stays false and paramCharset stays null.
                boolean htmlMessage = false;
                String paramCharset = null;
                if (message1.bodyParts.size() > 0) {
                    paramCharset = message1.bodyParts.get(0).charset;
                    htmlMessage = !message1.bodyParts.get(0).plain;

                }

                // Body
                if (type.equals("BODY")) {
                    if (message1.bodyParts.size() > 0) {
                        String body = message1.bodyParts.get(0).content;


                        if (body == null) {
                            body = "";
                        }

                        // Line breaks are removed before matching, so a word split across lines
                        // still matches; for example, "hel\r\nlo" becomes "hello".
                        body = body.replaceAll("\\r\\n", "");
                        body = body.replaceAll("\\n", "");
                        body = body.toLowerCase();

                        text = text.toLowerCase();


                        // For a plain first part, tags become newlines and the common entities are
                        // decoded. Both the text and the body then go through convertCharset with
                        // the part's charset, so they are compared in the same form.
                        if (htmlMessage == false) {
                            String text_utf = parser.convertCharset(text,
                                    paramCharset, true);
                            if (text_utf == null) {
                                text_utf = "";
                            }

                            body = body.replaceAll("<.*?>", "\n"); //タグ除去
                            body = body.replaceAll("&nbsp;", "\n"); //空白置換
                            body = body.replaceAll("&quot;", "\""); //文字参照除去
                            body = body.replaceAll("&amp;", "&"); //文字参照除去
                            body = body.replaceAll("&lt;", "<"); //文字参照除去
                            body = body.replaceAll("&gt;", ">"); //文字参照除去
                            String body_utf = parser.convertCharset(body, paramCharset, true);
                            if (body_utf == null) {
                                body_utf = "";
                            }

                            // When the search text itself looks like an entity (an & followed
                            // later by ;), the body is compared as it is. Otherwise every
                            // remaining entity and every "<br>" in the body collapses to "&"; for
                            // example, "a&lt;br&gt;b" was decoded above to "a<br>b" and becomes
                            // "a&b".
                            if (text_utf.matches(".*&.*;.*")) {
                                if (body_utf.indexOf(text_utf) != -1) {
                                    resultList.add(messageList.get(glIndex));
                                }

                            } else {
                                body_utf = body_utf.replaceAll("&.*?;", "&");
                                body_utf = body_utf.replaceAll("<br>", "&");
                                if (body_utf == null) {
                                    body_utf = "";
                                }
                                if (body_utf.indexOf(text_utf) != -1) {
                                    resultList.add(messageList.get(glIndex));
                                }
                            }
                        } else { //html message

                            // An HTML first part keeps its markup, and only entities and "<br>"
                            // collapse to "&". Searching "tom&jerry" therefore finds a body
                            // holding "tom&amp;jerry", which becomes "tom&jerry".
                            String text_utf = parser.convertCharset(text, paramCharset,
                                    htmlMessage);
                            if (text_utf == null) {
                                text_utf = "";
                            }
                            if (text_utf.matches(".*&.*;.*")) {
                                if (body.indexOf(text_utf) != -1) {
                                    resultList.add(messageList.get(glIndex));
                                }

                            } else {
                                body = body.replaceAll("&.*?;", "&");  //文字参照除去
                                body = body.replaceAll("<br>", "&");
                                if (body == null) {
                                    body = "";
                                }
                                // Logs the whole reduced body at verbose level for every HTML
                                // message searched.
                                Log.v("body", body);
                                if (body.indexOf(text_utf) != -1) {
                                    resultList.add(messageList.get(glIndex));
                                }
                            }

                        } //html message
                    }

                    // A BODY search ends here for this message whether or not it matched. A
                    // message with no parts never matches.
                    continue;
                } // if (body)

                // Text
                if (type.equals("TEXT")) {
                    // TEXT first checks Subject, From and To, and falls back to the first body
                    // part only when none of them contains the text.
                    String bodyMessage = "";
                    if (message1.bodyParts.size() > 0) {
                        bodyMessage = message1.bodyParts.get(0).content;
                    }

                    String subject = message1.subject;
                    String body = message1.to;

                    String from = message1.from;

                    if (bodyMessage == null) {
                        bodyMessage = "";
                    }
                    bodyMessage = bodyMessage.replaceAll("\\r\\n", "");
                    bodyMessage = bodyMessage.replaceAll("\\n", "");

                    if (subject == null) {
                        subject = "";
                    }
                    subject = subject.toLowerCase();

                    if (from == null) {
                        from = "";
                    }
                    from = from.toLowerCase();

                    if (body == null) {
                        body = "";
                    }
                    body = body.toLowerCase();

                    text = text.toLowerCase();
                    bodyMessage = bodyMessage.toLowerCase();

                    if (subject.indexOf(text) != -1) {
                        resultList.add(messageList.get(glIndex));
                    } else if (from.indexOf(text) != -1) {
                        resultList.add(messageList.get(glIndex));
                    } else if (body.indexOf(text) != -1) {
                        resultList.add(messageList.get(glIndex));
                    } else {
                        // With no parts there is nothing more to search, so the message is skipped
                        // without a match.
                        if (message1.bodyParts.size() == 0)
                            continue;

                        // Uses the same plain and HTML handling as the BODY branch, applied to the
                        // first part's content.
                        if (htmlMessage == false) {

                            String text_utf = parser.convertCharset(text,
                                    paramCharset, true);
                            if (text_utf == null) {
                                text_utf = "";
                            }

                            bodyMessage = bodyMessage.replaceAll("<.*?>", "\n");  //タグ除去
                            bodyMessage = bodyMessage.replaceAll("&nbsp;", "\n");  //空白置換
                            bodyMessage = bodyMessage.replaceAll("&quot;", "\"");  //文字参照除去
                            bodyMessage = bodyMessage.replaceAll("&amp;", "&");  //文字参照除去
                            bodyMessage = bodyMessage.replaceAll("&lt;", "<");  //文字参照除去
                            bodyMessage = bodyMessage.replaceAll("&gt;", ">");  //文字参照除去
                            String body_utf = parser.convertCharset(bodyMessage, paramCharset, true);

                            if (body_utf == null) {
                                body_utf = "";
                            }

                            if (text_utf.matches(".*&.*;.*")) {
                                if (body_utf.indexOf(text_utf) != -1) {
                                    resultList.add(messageList.get(glIndex));
                                }
                            } else {
                                body_utf = body_utf.replaceAll("&.*?;", "&");  //文字参照除去
                                body_utf = body_utf.replaceAll("<br>", "&");
                                if (body_utf == null) {
                                    body_utf = "";
                                }
                                if (body_utf.indexOf(text_utf) != -1) {
                                    resultList.add(messageList.get(glIndex));
                                }
                            }
                        } else { //html message
                            String text_utf = parser.convertCharset(text, paramCharset,
                                    htmlMessage);
                            if (text_utf == null) {
                                text_utf = "";
                            }
                            if (text_utf.matches(".*&.*;.*")) {
                                if (bodyMessage.indexOf(text_utf) != -1) {
                                    resultList.add(messageList.get(glIndex));
                                }

                            } else {
                                bodyMessage = bodyMessage.replaceAll("&.*?;", "&");  //文字参照除去
                                bodyMessage = bodyMessage.replaceAll("<br>", "&");
                                if (bodyMessage == null) {
                                    bodyMessage = "";
                                }
                                if (bodyMessage.indexOf(text_utf) != -1) {
                                    resultList.add(messageList.get(glIndex));
                                }

                            }

                        } //html message
                    } // if else end

                }

            } catch (IOException e) {
                // A connection error stops the whole search, and the matches found so far are not
                // returned.
                throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
            } catch (Exception e) {
                // Any other failure, such as a parse error or a searchTargets array with fewer
                // than two entries, only skips this message.
                e.printStackTrace();

            } finally {
                // Resets the parser for every message, skipped ones included, since a new one is
                // created on each pass.
                if (parser != null) {
                    parser.reset();
                }
            }
        }

        return resultList;
    }

    @Override
    public ArrayList<MailMessage> searchMessagesByTerms(String folderName, String[] searchTargets, int startIndex, int endIndex) throws PageMobileException {
        return null;
    }

    @Override
    public ArrayList<MailMessage> searchMessages(String folderName, List<String> criterias, int arrayPos, int searchSize) throws PageMobileException {
        return null;
    }

    /**
     * Calls fetchMessage for every POP3 number from startIndex to endIndex inclusive. The uids
     * list is not read, and a null from fetchMessage is added to the list as it is.
     */
    public ArrayList<MailMessage> fetchMessagesByUids(String folderName, List<String> uids, int startIndex, int endIndex) throws PageMobileException {
        new MailMessage();
        ArrayList<MailMessage> messageList = new ArrayList<MailMessage>();
        for (int index = startIndex; index <= endIndex; index++) {
            messageList.add(fetchMessage(folderName, index));
        }
        return messageList;
    }

    /**
     * Downloads and parses one whole message by its POP3 number, which is named uid here. Two size
     * checks run before RETR, one against free memory and one with Util.isLargeSize; both are
     * reported as size over, and so is an OutOfMemoryError while parsing. Returns null before
     * login or when LIST finds no such message.
     */
    @Override
    public MailMessage fetchMessage(String folderName, int uid) throws PageMobileException {
        if (pop3Client == null) {
            return null;
        }

        MailMessage message = null;

        InputStream stream = null;
        MailParser parser = null;
        try {
            Reader body = null;

            POP3MessageInfo pop3Message = pop3Client.listMessage(uid);
            if (pop3Message == null) {
                return null;
            }

            if (pop3Message.size > Util.getFreeMemory()) {
                throw new PageMobileException(R.string.common_err_mail_size_over, null);
            }

            if (Util.isLargeSize(pop3Message.size)) {
                throw new PageMobileException(R.string.common_err_mail_size_over, null);
            }

            String prepend = String.valueOf(uid);
            if (prepend == null)
                return null;

            Reader r1 = pop3Client.retrieveMessage(uid);
            if (r1 == null) {
                throw new PageMobileException("Reader null");
            }

            // Wraps the RETR reader as the InputStream that MailParser reads. The finally block
            // checks the wrapper for errors and closes it.
            stream = new MailResponseStream(r1, "ISO-8859-1", 0);

            parser = new MailParser(prepend);
            message = parser.parseMessage2(stream);
            // mid comes from the argument, because the parser does not know the message number.
            // uniqueId falls back to UIDL, as in fetchMessages.
            message.mid = uid;
            if (message.uniqueId == null) {
                message.uniqueId = pop3Client.listUniqueIdentifier(uid).identifier;
            }

            // the message is retrieved once more to detect its charset
            body = pop3Client.retrieveMessage(uid);
            // detectCharset reads the second copy. When it names a charset, the To value is turned
            // back into bytes through ISO-8859-1 and decoded with that charset; for example, with
            // "UTF-8", a To value whose two chars are the bytes C3 A9 becomes "é".
            prepend = parser.detectCharset((BufferedReader) body);
            if (prepend != null) {
                try {
                    message.to = new String(message.to.getBytes("ISO-8859-1"), prepend);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Only the second reader is closed here. The first reader is left to the stream
            // handled in the finally block.
            body.close();
        } catch (IOException e) {
            throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
        } catch (NullPointerException e) {
            throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
        } catch (OutOfMemoryError e) {
            throw new PageMobileException(R.string.common_err_mail_size_over, null);
        } finally {
            // checkError is called before close, and an IOException from either call is reported
            // as a connection error.
            if (stream != null) {
                try {
                    ((MailResponseStream) stream).checkError();
                    stream.close();
                } catch (IOException e) {
                    throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e);
                }

            }

            if (parser != null) {
                parser.reset();
            }
        }

        return message;
    }

    @Override
    public MailMessage fetchMessageBody(String folderName, String uid) throws PageMobileException {
        if (pop3Client == null) {
            return null;
        }
        return null;
    }

    @Override
    public void setMessageFlag(String folderName, String uid) {
    }

    /**
     * Reads the lines the reader holds (headers, and the body when it holds one), B-encoding a
     * Subject that holds raw non-ASCII text.
     *
     * @param reader reader of the message
     * @return the message text
     * @throws PageMobileException if reading fails
     */
    private String readMessage(BufferedReader reader) throws PageMobileException {
        // The Subject line is held back in firstLine so it can be rewritten once the charset is
        // known; bSubj records that it was seen.
        String firstLine = null;
        boolean bSubj = false;
        StringBuilder fullFields = new StringBuilder();
        StringBuilder body = new StringBuilder();

        try {
            boolean contentTypeSeen = false;
            boolean mime = false;
            String boundary = null;
            String paramCharset = null;

            // Reading stops when readLine returns null or when ready() reports no buffered input
            // after a line. Either way, control falls through to the Subject rewrite and the
            // break.
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    String flexible = line.toLowerCase();

                    // Lines before Subject go straight into fullFields and lines after it go into
                    // body, so appending firstLine and body after the loop restores the original
                    // order. For example, Date, Subject, From gives fullFields "Date" and body
                    // "From".
                    if (flexible.indexOf("subject:") == 0) {
                        bSubj = true;
                        firstLine = line;
                    } else if (bSubj == false) {
                        fullFields.append(line);
                        fullFields.append("\r\n");
                    } else {
                        body.append(line);
                        body.append("\r\n");
                    }

                    // Scanning starts at the first Content-Type header. Because contentTypeSeen
                    // then stays true, it goes on for every later line.
                    if (flexible.indexOf("content-type:") == 0
                            || contentTypeSeen) {
                        String searchStr;

                        // On the first Content-Type line, only multipart/ or text/ types are
                        // scanned. A later line is scanned only when it has no colon after its
                        // first char and holds no boundary after its first char, which keeps
                        // folded parameter lines but skips other headers and boundary lines. A
                        // later charset= overwrites the earlier value.
                        if ((!contentTypeSeen || line.indexOf(":") <= 0)
                                && (!contentTypeSeen || boundary == null || line
                                .indexOf(boundary) <= 0)
                                && ((flexible.indexOf("content-type:") != 0) ||
                                (flexible.indexOf("multipart/") != -1) || (flexible
                                .indexOf("text/") != -1))) {
                            // The value starts after the 8 chars of "charset=" and ends at the
                            // next space or at the line end. A leading quote is dropped and the
                            // value is cut at the closing quote; for example,
                            // charset="ISO-2022-JP" gives ISO-2022-JP, with its case kept from the
                            // original line.
                            searchStr = "charset=";
                            int offset = flexible.indexOf(searchStr);
                            if (offset >= 0) {
                                int endOffset = line.indexOf(" ",
                                        offset);
                                if (endOffset > 0)
                                    paramCharset = line.substring(offset + 8,
                                            endOffset);
                                else
                                    paramCharset = line.substring(offset + 8);

                                if (paramCharset.indexOf("\"") == 0) {
                                    paramCharset = paramCharset.substring(1);
                                    endOffset = paramCharset.indexOf("\"");
                                    if (endOffset > 0)
                                        paramCharset = paramCharset.substring(0,
                                                endOffset);
                                }
                            } else {
                                // A boundary is looked for only on lines without charset= and only
                                // after a multipart type was seen, and only the first one found is
                                // kept. "boundary=" is 9 chars long, so the value starts at offset
                                // + 9.
                                if (flexible.indexOf("multipart") >= 0) {
                                    mime = true;
                                }
                                if (mime && boundary == null) {
                                    searchStr = "boundary=";
                                    offset = flexible.indexOf(searchStr);
                                    if (offset >= 0) {
                                        int endOffset = line
                                                .indexOf(" ", offset);
                                        if (endOffset > 0)
                                            boundary = line.substring(offset + 9,
                                                    endOffset);
                                        else
                                            boundary = line.substring(offset + 9);

                                        if (boundary.indexOf("\"") == 0) {
                                            boundary = boundary.substring(1);
                                            endOffset = boundary.indexOf("\"");
                                            if (endOffset > 0)
                                                boundary = boundary.substring(0,
                                                        endOffset);
                                        }
                                    }
                                }
                            }
                        }
                        contentTypeSeen = true;
                    }

                    // continue keeps reading. Otherwise the loop falls through with what has been
                    // read so far and finishes the message.
                    if (reader.ready()) {
                        continue;
                    }
                }

                // The rewrite is skipped when the Subject already holds an encoded word such as
                // "=?UTF-8?B?...?=", where a "=?" after the 8-char "Subject:" prefix is followed
                // by a charset and a "?".
                if (firstLine != null && bSubj) {
                    int andIdx = firstLine.indexOf("=?", 8);
                    int starIndex = firstLine.indexOf("?", andIdx + 2);

                    if (andIdx == -1 || starIndex == -1
                            || starIndex <= (andIdx + 2)) {
                        // srcFieldValue is the Subject value without its prefix and outer spaces.
                        // It is rewritten only when it has no ?q or ?b marker and holds a char
                        // outside ASCII.
                        String srcFieldValue = firstLine.substring(8)
                                .trim();
                        String flexible = srcFieldValue.toLowerCase();
                        int qPoint = flexible.indexOf("?q", andIdx + 2);
                        int bPoint = flexible.indexOf("?b", andIdx + 2);

                        if (qPoint == -1 && bPoint == -1) {
                            if (!CharsetUtil.isASCII(srcFieldValue)) {
                                try {
                                    // When no charset= came from Content-Type, the raw Subject is
                                    // taken as UTF-8.
                                    if (paramCharset == null) {
                                        paramCharset = "utf-8";
                                    }
                                    // The line's chars are turned back into raw bytes through
                                    // ISO-8859-1 and decoded with paramCharset. The result is
                                    // encoded again in that charset and wrapped as "Subject:
                                    // =?charset?B?base64?=", a form the parser can decode.
                                    String str = new String(srcFieldValue
                                            .getBytes("ISO-8859-1"),
                                            paramCharset);
                                    byte[] bsStr = str.getBytes(paramCharset);
                                    firstLine = "Subject: =?" + paramCharset
                                            + "?B?"
                                            + Base64.encodeToString(
                                            bsStr,
                                                    Base64.DEFAULT).trim()
                                            + "?=";
                                } catch (UnsupportedEncodingException e) {
                                    // An unknown charset name leaves the Subject line unchanged.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The Subject, rewritten or not, and the lines after it follow the header
                    // lines kept before it. Without a Subject line, every line is already in
                    // fullFields.
                    fullFields.append(firstLine);
                    fullFields.append("\r\n");
                    fullFields.append(body.toString());
                }
                break;
            }

        } catch (OutOfMemoryError outMemoryErr) {
            // A new OutOfMemoryError is thrown so that callers such as searchMessages can catch it
            // and fall back to header matching.
            throw new OutOfMemoryError();
        } catch (IOException e) {
            throw new PageMobileException(e);
        }

        return fullFields.toString();
    }

}
