/*
 * Base for SOAP commands posted over HTTP with NTLM login. A subclass supplies the action header
 * through getSoapAction and the XML body through buildRequest, usually built with wrapInEnvelope;
 * send posts it and returns the response text. The constructor splits the URL into host, port and
 * scheme. Each send builds a fresh client with a TLS socket factory and shuts its connection
 * manager down afterwards. getElementText and getAttributeValue read values out of a parsed
 * response.
 */
package eu.sellalin.ineoprint.ui.mail.exchange;

import android.text.TextUtils;

import eu.sellalin.ineoprint.ui.common.PageMobileException;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.settings.mail.MailValidator;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EwsCommand {
	private final String logTag = "EWSCommand";
	private final String requestLogTag = "EWSCommand request";
	private final String responseLogTag = "EWSCommand response";
	private final String urlLogTag = "EWS URL";

	private final String sslProtocol = "SSL";
	private final String envelopeTag = "soap:Envelope";
	private final String xsiNamespaceAttr = "xmlns:xsi";
	private final String xsiNamespace = "http://www.w3.org/2001/XMLSchema-instance";
	private final String messagesNamespaceAttr = "xmlns:m";
	private final String messagesNamespace = "http://schemas.microsoft.com/exchange/services/2006/messages";
	private final String typesNamespaceAttr = "xmlns:t";
	private final String typesNamespace = "http://schemas.microsoft.com/exchange/services/2006/types";
	private final String soapNamespaceAttr = "xmlns:soap";
	private final String soapNamespace = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String headerTag = "soap:Header";
	private final String serverVersionTag = "t:RequestServerVersion";
	private final String versionAttr = "Version";
	private final String serverVersion = "Exchange2007";
	private final String bodyTag = "soap:Body";

	private DefaultHttpClient httpClient;
	private HttpPost httpPost;
	private String url = "http://203.0.113.40/EWS/Exchange.asmx";
	private String userName = "";
	private String password = "";
	private String host = "";
	private String domain = "";
	private final String contentTypeHeader = "Content-Type";
	private final String contentTypeValue = "text/xml; charset=utf-8";
	private final String soapActionHeader = "SOAPAction";
	private final String utf8Charset = "UTF-8";
	private final String xmlContentType = "text/xml";
	private final String slash = "/";
	private final String tlsProtocol = "TLS";
	private final String httpsScheme = "https";
	private final String httpScheme = "http";
	/**
	 * Port and host stay 0 and empty when the URL has fewer than five slash-separated parts. Port
	 * also stays 0 for a scheme other than http or https, unless the host carries its own port.
	 */
	private int port = 0;
	private String scheme = "";
	private final String schemeSeparator = "://";

	public EwsCommand(String userName, String password, String url, String domain) {
	    // Keeps only what MailValidator.getLocalPart returns, falling back to the full given name
	    // when that is empty.
	    this.userName = MailValidator.getLocalPart(userName);
	    if (TextUtils.isEmpty(this.userName)) {
	        this.userName = userName;
        }
		this.password = password;
		this.url = url;
		this.domain = domain;
		if (url != null) {
			String[] hosts = url.split(slash);
			if (hosts.length > 4) {
				host = hosts[2];
				scheme = url.split(schemeSeparator)[0];
				if (scheme.toLowerCase().equals(httpsScheme)) {
					port = 443;
				}
				else if (scheme.toLowerCase().equals(httpScheme)) {
					port = 80;
				}
				// an address with its own port (host:port)
				int colon = host.lastIndexOf(':');
				// Continuing the example, the last colon is at 4 and no ] comes before it, so port
				// becomes 8443 and host becomes host. A bracketed IPv6 host without a port has its
				// last colon before ], so it stays whole. A non-numeric port makes parseInt throw.
				if (colon > 0 && host.indexOf(']') < colon) {
					port = Integer.parseInt(host.substring(colon + 1));
					host = host.substring(0, colon);
				}
			}
		}
		// An empty domain defaults to the parsed host; send passes host to NTCredentials as the
		// workstation as well.
		if (TextUtils.isEmpty(domain)) {
			this.domain = host;
		}
		Logger.logInfo(urlLogTag, this.url);        
	}

	public String send() throws PageMobileException {
		// NTLM is registered through NtlmSchemeFactory, and the credentials apply to any host and
		// port.
		httpClient = (DefaultHttpClient) createSslClient(	new DefaultHttpClient());
		httpClient.getAuthSchemes().register("NTLM",new NtlmSchemeFactory());
		NTCredentials formAuth = new NTCredentials(userName, password, host, domain);
		AuthScope urlAuthScope = new AuthScope(null, -1);
		httpClient.getCredentialsProvider().setCredentials(urlAuthScope,	formAuth);
		// The connection goes to the host, port and scheme parsed in the constructor, while the
		// URI carries the full path.
		HttpHost targetHost = new HttpHost(host, port, scheme);
		BasicHttpContext httpContext = new BasicHttpContext();
		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			throw new PageMobileException(e);
		}
		httpPost = new HttpPost(uri);
		String strSOAPAction = getSoapAction();
		Logger.logInfo(logTag, strSOAPAction);
		httpPost.addHeader(soapActionHeader, strSOAPAction);

		String strResult = buildRequest();
		Logger.logInfo(requestLogTag, strResult);
		StringEntity strEntity;
		try {
			strEntity = new StringEntity(strResult, utf8Charset);
		} catch (Exception e) {
			throw new PageMobileException(e);
		}
		strEntity.setContentType(xmlContentType);
		httpPost.addHeader(contentTypeHeader, contentTypeValue);
		httpPost.setEntity(strEntity);
		// Turning off Expect: 100-continue makes the client send the body with the headers instead
		// of waiting for an interim reply.
		httpClient.getParams().setParameter(
				CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		try {
			HttpResponse httpResponse = httpClient.execute(targetHost, httpPost,
					httpContext);
			int intResponseStatus = httpResponse.getStatusLine().getStatusCode();
			// Only 200 with a body returns. A 200 without a body and the listed 4xx codes fall
			// through to Client Error; the listed 5xx codes throw Server Error; any other status
			// throws Other Error. Every exception leaving the try, these included, is rethrown
			// wrapped in a new PageMobileException by the handlers below.
			switch (intResponseStatus) {
			case HttpStatus.SC_OK:
				HttpEntity httpEntity = httpResponse.getEntity();

				if (httpEntity != null) {
					// The body is read fully here, before finally shuts the connection manager
					// down.
					String strResponse = EntityUtils.toString(httpEntity);
					Logger.logInfo(responseLogTag, strResponse);
					return strResponse;
				}
				break;
			case HttpStatus.SC_BAD_REQUEST:
			case HttpStatus.SC_UNAUTHORIZED:
			case HttpStatus.SC_FORBIDDEN:
			case HttpStatus.SC_NOT_FOUND:
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
			case HttpStatus.SC_NOT_ACCEPTABLE:
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			case HttpStatus.SC_NOT_IMPLEMENTED:
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
			case HttpStatus.SC_GATEWAY_TIMEOUT:
			case 505:
			case 506:
			case 507:
			case 509:
			case 510:
				Logger.logInfo(responseLogTag, "Server Error : " + String.valueOf(intResponseStatus));
				throw new PageMobileException("Server Error");
			default:
				Logger.logInfo(responseLogTag, "Other Error" + String.valueOf(intResponseStatus));
				throw new PageMobileException("Other Error");
			}
			// client errors and an OK response without a body
			Logger.logInfo(responseLogTag, "Client Error : " + String.valueOf(intResponseStatus));
			throw new PageMobileException("Client Error");
		} catch (ClientProtocolException e) {
			throw new PageMobileException(e);
		} catch (IOException e) {
			throw new PageMobileException(e);
		} catch (Exception e) {
			throw new PageMobileException(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns the text of the last descendant with the given tag, in document order, or an empty
	 * string when none matches. For example, two matches give the second one's text.
	 */
	public String getElementText(Element elementRoot, String elementName) {
		String elementText = "";
		NodeList nlRequestID = elementRoot.getElementsByTagName(elementName);
		for (int intRIC = 0; intRIC < nlRequestID.getLength(); intRIC++) {
			elementText = nlRequestID.item(intRIC).getTextContent();
		}
		return elementText;
	}

	/**
	 * Looks only at direct children and returns the attribute of the first child whose node name,
	 * prefix included, equals elementName; an empty string when none matches.
	 */
	public String getAttributeValue(Element elementRoot, String attributeName, String elementName) {
		String attributeText = "";
		NodeList nodeRoot = elementRoot.getChildNodes();
		for (int i = 0; i < nodeRoot.getLength(); i++) {
			Node nodeCurrent = nodeRoot.item(i);
			if (nodeCurrent.getNodeName().equals(elementName)) {
				attributeText = nodeCurrent.getAttributes().getNamedItem(attributeName).getNodeValue();
				break;
			}
		}
		return attributeText;
	}

	/**
	 * Registers the TLS factory for https on port 443 in the given client's connection manager,
	 * then wraps that manager and the same parameters in a new DefaultHttpClient. Any failure is
	 * logged and null is returned.
	 */
	private HttpClient createSslClient(HttpClient client) {
		DefaultHttpClient ret = null;
		try {
			// use the platform's default trust managers
			SSLContext sslContext = SSLContext.getInstance(tlsProtocol);
			// Null key managers, trust managers and random source make the context use the
			// platform defaults.
			sslContext.init(null, null, null);
			
			SSLSocketFactory sslFactory = new TlsSocketFactory(sslContext);
			// The browser-compatible verifier lets a wildcard certificate name match more than one
			// subdomain level.
			sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			ClientConnectionManager ccm = client.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme(httpsScheme, sslFactory, 443));

			ret = new DefaultHttpClient(ccm, client.getParams());
		} catch (Exception e) {
			Logger.logInfo(sslProtocol, e.toString());
		}
		return ret;
	}

	public static TrustManager[] createTrustAllManagers() {
		return new TrustManager[] { new AcceptAllTrustManager() };
	}

	public String buildRequest() throws PageMobileException {
		return null;
	}

	public String getSoapAction() {
		return null;
	}

	/**
	 * Wraps root in soap:Envelope, a soap:Header holding the server version element, and
	 * soap:Body, then serializes the whole document with an identity transformer. root must come
	 * from doc, and doc must not yet have a document element, since the envelope becomes its only
	 * root. Namespace prefixes are written as plain attributes.
	 */
	public String wrapInEnvelope(Document doc, Element root) throws PageMobileException {
		// Root Element
		Element envelope = doc.createElement(envelopeTag);
		envelope.setAttribute(xsiNamespaceAttr, xsiNamespace);
		envelope.setAttribute(messagesNamespaceAttr, messagesNamespace);
		envelope.setAttribute(typesNamespaceAttr, typesNamespace);
		envelope.setAttribute(soapNamespaceAttr, soapNamespace);
		Element header = doc.createElement(headerTag);
		Element requestServerVersion = doc.createElement(serverVersionTag);
		requestServerVersion.setAttribute(versionAttr, serverVersion);
		Element body = doc.createElement(bodyTag);

		envelope.appendChild(header);
		header.appendChild(requestServerVersion);
		envelope.appendChild(body);
		body.appendChild(root);
		doc.appendChild(envelope);
		StringWriter writer = new StringWriter();
		TransformerFactory tf = TransformerFactory.newInstance();
		try {
			Transformer transformer = tf.newTransformer();
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
		} catch (TransformerConfigurationException e) {
			throw new PageMobileException(e);
		} catch (TransformerException e) {
			throw new PageMobileException(e);
		}
		return writer.toString();
	}
}
