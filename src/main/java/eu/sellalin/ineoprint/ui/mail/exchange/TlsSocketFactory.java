package eu.sellalin.ineoprint.ui.mail.exchange;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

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
		ss.setEnabledProtocols(ss.getSupportedProtocols());
		ss.setEnabledCipherSuites(ss.getSupportedCipherSuites());
		return ss;
	}

	/**
	 * ソケットインスタンスを生成する。
	 */
	@Override
	public Socket createSocket() throws IOException
	{
		SSLSocket ss = (SSLSocket) sslContext.getSocketFactory().createSocket();
		ss.setEnabledProtocols(ss.getSupportedProtocols());
		ss.setEnabledCipherSuites(ss.getSupportedCipherSuites());
		return ss;
	}
}
