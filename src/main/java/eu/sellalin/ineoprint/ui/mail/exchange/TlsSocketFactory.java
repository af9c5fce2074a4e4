/*
 * Extends HttpClient's SSLSocketFactory so that sockets come from a caller-supplied SSLContext.
 * Every protocol whose name contains SSL is disabled, as is every anonymous, NULL or export cipher
 * suite. A socket layered over an existing connection is also checked against the host name by the
 * inherited verifier before it is returned.
 */
package eu.sellalin.ineoprint.ui.mail.exchange;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * <p>
 * コンストラクト用コンテキストとTLSサポートするSSLソケットファクトリーを提供する。
 * 
 */
public class TlsSocketFactory extends SSLSocketFactory
{
	/**
	 * 提供するSSLコンテキスト
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	/**
	 * コンシュトラクタ
	 * 
	 * @param context SSLコンテキスト
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws UnrecoverableKeyException
	 */
	public TlsSocketFactory(SSLContext context) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException
	{
		super((KeyStore) null);
		// The field initializer has already called SSLContext.getInstance, which is why the
		// constructor must declare NoSuchAlgorithmException. That initial context is replaced here
		// by the given one.
		sslContext = context;
	}

	/**
	 * TLSソケットインスタンスを生成する。
	 * 
	 * @see org.apache.http.conn.ssl.SSLSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
	{
		SSLSocket ss = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// For example, SSLv3 and SSLv2Hello are removed while TLSv1.2 is kept. A suite such as
		// TLS_DH_anon_WITH_AES_128_CBC_SHA is removed because its name contains _anon_.
		ss.setEnabledProtocols(filter(ss.getSupportedProtocols(), "SSL"));
		ss.setEnabledCipherSuites(filter(ss.getSupportedCipherSuites(), "_anon_", "_NULL_", "_EXPORT_"));
		// The inherited verifier throws when the host does not match the certificate, so this
		// method never returns a socket that failed verification.
		getHostnameVerifier().verify(host, ss);
		return ss;
	}

	private static String[] filter(String[] values, String... excluded)
	{
		List<String> result = new ArrayList<String>();
		for (String value : values)
		{
			boolean ok = true;
			for (String e : excluded)
			{
				// Matching is a case-sensitive substring test, and any one excluded fragment
				// rejects the value. The values that remain keep their original order.
				if (value.contains(e))
				{
					ok = false;
				}
			}
			if (ok)
			{
				result.add(value);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * ソケットインスタンスを生成する。
	 */
	@Override
	public Socket createSocket() throws IOException
	{
		// This socket is not yet connected and no host is known, so only the protocol and
		// cipher-suite filters apply here.
		SSLSocket ss = (SSLSocket) sslContext.getSocketFactory().createSocket();
		ss.setEnabledProtocols(filter(ss.getSupportedProtocols(), "SSL"));
		ss.setEnabledCipherSuites(filter(ss.getSupportedCipherSuites(), "_anon_", "_NULL_", "_EXPORT_"));
		return ss;
	}
}
