/*
 * Commons Net IMAP client that can run its connection over TLS. In implicit mode, _connectAction_
 * does the handshake right after the socket connects and before the base class continues. The
 * handshake layers an SSL socket over the connected plain one. It uses the context passed in, or
 * one built lazily from the protocol name and the key and trust managers. It then optionally
 * narrows protocols and cipher suites, checks the host name, and replaces the socket, streams,
 * reader and writer that the base class uses.
 */
package eu.sellalin.ineoprint.ui.mail;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.net.imap.IMAPClient;
import org.apache.commons.net.io.CRLFLineReader;
import org.apache.commons.net.util.SSLContextUtils;

public class ImapSslClient extends IMAPClient {
    /**
     * A context handed to the constructor is used as given. Otherwise initSslContext builds one on
     * the first handshake and keeps it for later connections.
     */
    private SSLContext sslContext = null;
    /**
     * When null, the socket keeps its default cipher suites; protocols below works the same way.
     */
    private String[] cipherSuites = null;
    private String[] protocols = null;

    /**
     * The trust manager for use with connections.
     */
    private TrustManager trustManager = null;
    /**
     * The key manager for use with connections.
     */
    private KeyManager keyManager = null;
    /**
     * The host name check after the handshake; none when null.
     */
    private HostnameVerifier hostnameVerifier = null;

    private final String protocol;

    private final boolean implicitSsl;

    /**
     * Every other constructor delegates here. A null registeredContext makes initSslContext build
     * a context later from protocol and the key and trust managers.
     */
    public ImapSslClient(final String protocol, final boolean implicitSsl, final SSLContext registeredContext) {
        setDefaultPort(993);
        this.protocol = protocol;
        this.implicitSsl = implicitSsl;
        this.sslContext = registeredContext;
    }

    /**
     * Default constructor initialises protocol to TLS and implicit setting to false.
     */
    public ImapSslClient() {
        this("TLS", false);
    }

    /**
     * Constructor for non-default protocol and implicit settings.
     *  @param proto
     *            the protocol
     * @param implicit
     *            the implicit mode
     */
    public ImapSslClient(final String proto, final boolean implicit) {
        this(proto, implicit, null);
    }

    public ImapSslClient(final boolean implicit, final SSLContext context) {
        this("TLS", implicit, context);
    }

    @Override
    protected void _connectAction_() throws IOException {
        // TLS is negotiated before super._connectAction_ runs, so the server greeting it reads
        // already arrives over the encrypted stream. When implicitSsl is false, no handshake
        // starts here and the socket is used as connected.
        if(implicitSsl) {
            startSslHandshake();
        }
        super._connectAction_();
    }

    /**
     * Initialize the SSL context if necessary.
     *
     * @throws IOException
     *             if the SSL connection fails
     */
    private void initSslContext() throws IOException {
        if (sslContext == null) {
            sslContext = SSLContextUtils.createSSLContext(protocol, getKeyManager(), getTrustManager());
        }
    }

    /**
     * Performs an SSL handshake.
     *
     * @throws IOException
     *             if the handshake fails
     */
    private void startSslHandshake() throws IOException {
        initSslContext();
        final SSLSocketFactory ssf = sslContext.getSocketFactory();
        // The name given to connect is preferred; a connection opened by address uses its literal
        // IP text, both for the socket and for the hostname check.
        final String host = _hostname_ != null ? _hostname_ : getRemoteAddress().getHostAddress();
        final int port = getRemotePort();
        // Layers TLS over the already connected socket. autoClose true means closing the TLS
        // socket also closes the one beneath it.
        final SSLSocket socket = (SSLSocket) ssf.createSocket(_socket_, host, port, true);
        socket.setEnableSessionCreation(true);
        socket.setUseClientMode(true);
        if (protocols != null) {
            socket.setEnabledProtocols(protocols);
        }
        if (cipherSuites != null) {
            socket.setEnabledCipherSuites(cipherSuites);
        }
        socket.startHandshake();
        // The check can only run after the handshake, because the session and peer certificate
        // exist only then. On a mismatch the socket is closed and the old streams are left in
        // place.
        if (hostnameVerifier != null && !hostnameVerifier.verify(host, socket.getSession())) {
            socket.close();
            throw new SSLHandshakeException("Hostname doesn't match certificate");
        }
        // All later commands and replies now go through the TLS socket. The reader splits lines on
        // CRLF, and both reader and writer use UTF-8.
        _socket_ = socket;
        _input_ = socket.getInputStream();
        _output_ = socket.getOutputStream();
        _reader = new CRLFLineReader(new InputStreamReader(_input_, "UTF-8"));
        __writer = new BufferedWriter(new OutputStreamWriter(_output_, "UTF-8"));
    }

    public void setHostnameVerifier(final HostnameVerifier verifier) {
        this.hostnameVerifier = verifier;
    }

    /**
     * Get the configured {@link KeyManager} to use for creating secure sockets.
     *
     * @return the {@link KeyManager}
     */
    private KeyManager getKeyManager() {
        return this.keyManager;
    }

    /**
     * Get the configured {@link TrustManager} to use for creating secure sockets.
     *
     * @return the {@link TrustManager}
     */
    public TrustManager getTrustManager() {
        return this.trustManager;
    }
}
