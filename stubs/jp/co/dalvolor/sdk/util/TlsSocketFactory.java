// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

public class TlsSocketFactory extends javax.net.ssl.SSLSocketFactory {
    // Socket factory over the given SSL context that enables every protocol and cipher suite the
    // platform supports (used by the mail POP3 client).
    private final javax.net.ssl.SSLSocketFactory base;

    public TlsSocketFactory(javax.net.ssl.SSLContext context) throws java.security.NoSuchAlgorithmException,
            java.security.KeyManagementException, java.security.UnrecoverableKeyException, java.security.KeyStoreException {
        base = context.getSocketFactory();
    }

    private java.net.Socket enable(java.net.Socket s) {
        if (s instanceof javax.net.ssl.SSLSocket) {
            javax.net.ssl.SSLSocket ss = (javax.net.ssl.SSLSocket) s;
            ss.setEnabledProtocols(ss.getSupportedProtocols());
            ss.setEnabledCipherSuites(ss.getSupportedCipherSuites());
        }
        return s;
    }

    @Override public String[] getDefaultCipherSuites() { return base.getDefaultCipherSuites(); }
    @Override public String[] getSupportedCipherSuites() { return base.getSupportedCipherSuites(); }
    @Override public java.net.Socket createSocket() throws java.io.IOException { return enable(base.createSocket()); }
    @Override public java.net.Socket createSocket(java.net.Socket s, String host, int port, boolean autoClose) throws java.io.IOException { return enable(base.createSocket(s, host, port, autoClose)); }
    @Override public java.net.Socket createSocket(String host, int port) throws java.io.IOException { return enable(base.createSocket(host, port)); }
    @Override public java.net.Socket createSocket(String host, int port, java.net.InetAddress local, int localPort) throws java.io.IOException { return enable(base.createSocket(host, port, local, localPort)); }
    @Override public java.net.Socket createSocket(java.net.InetAddress host, int port) throws java.io.IOException { return enable(base.createSocket(host, port)); }
    @Override public java.net.Socket createSocket(java.net.InetAddress address, int port, java.net.InetAddress local, int localPort) throws java.io.IOException { return enable(base.createSocket(address, port, local, localPort)); }
}
