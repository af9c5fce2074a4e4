// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** SSL socket factory over the given SSLContext that turns on every TLS version the socket supports. */
public class g extends SSLSocketFactory {
	private final SSLSocketFactory factory;

	public g(SSLContext context) throws KeyManagementException, NoSuchAlgorithmException,
			KeyStoreException, UnrecoverableKeyException {
		this.factory = context.getSocketFactory();
	}

	/** Releases what the factory holds (nothing to release here). */
	public void a() {
	}

	/** = a() */
	public void release() {
		a();
	}

	private Socket tls(Socket s) {
		if (s instanceof SSLSocket) {
			SSLSocket ssl = (SSLSocket) s;
			ArrayList<String> list = new ArrayList<String>();
			for (String p : ssl.getSupportedProtocols()) {
				if (p.startsWith("TLS")) {
					list.add(p);
				}
			}
			if (!list.isEmpty()) {
				ssl.setEnabledProtocols(list.toArray(new String[0]));
			}
		}
		return s;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return tls(factory.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket() throws IOException {
		return tls(factory.createSocket());
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return tls(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return tls(factory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return tls(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return tls(factory.createSocket(address, port, localAddress, localPort));
	}
}
