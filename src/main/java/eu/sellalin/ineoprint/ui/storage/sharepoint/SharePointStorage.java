/*
 * Connects the app to a SharePoint site and signs in to it. authenticate posts the user's
 * credentials in a WS-Trust SOAP envelope to a token service, then posts the returned token to the
 * site's sign-in page and keeps the rtFa and FedAuth cookies from the redirect reply. Later
 * requests, such as the current-user lookup, send those cookies; if this object has not signed in
 * itself, the cookies saved on the stored account are used instead. Folder params are
 * length-prefixed four-part strings built by bindToParam, and getDataFromParam resolves them back
 * to items by listing the parent folder. Every connection is set up by configureSsl before use and
 * closed through disconnectConnection.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.api.client.util.Types;
import com.google.api.client.xml.Xml;
import com.google.api.client.xml.XmlNamespaceDictionary;

import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderOpener;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.account.SharePointRemoteAuthActivity;
import eu.sellalin.ineoprint.ui.storage.sharepoint.parser.getcurrentuserinfo.EnvelopeGetCurrentUserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import jp.co.dalvolor.sdk.util.SdkHostnameVerifier;
import jp.co.dalvolor.sdk.util.SdkSslSocketFactory;
import jp.co.dalvolor.sdk.util.SdkTrustManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SharePointStorage implements FolderSource, FolderOpener {
	/**
	 * Base site URL, first taken from the account; requestSamlToken replaces it with the endpoint
	 * passed to authenticate, and sign-in and the user lookup append paths to it.
	 */
	private String				 endpoint;
	/**
	 * Name=value parts of the cookies set by the sign-in redirect. They stay null until
	 * getAuthInfoFromCookie finds them, and until then the getters fall back to the saved account.
	 */
	private String				 rtFaCookie;
	private String				 fedAuthCookie;
	/**
	 * The account this storage was made for; savedAccount uses its id to find the account's
	 * current copy.
	 */
	private SharePointAccountInfo settings = null;

	public SharePointStorage(SharePointAccountInfo ai) {

		SimpleLog.debugLog("KMAppSharePoint", "KMAppSharePoint In");
		this.endpoint = ai.getSiteUrl();
		this.settings = ai;
		SimpleLog.debugLog("KMAppSharePoint", "KMAppSharePoint Out End");
	}

	public String getStorageName() {

		SimpleLog.debugLog("KMAppSharePoint", "getStorageName In");
		SimpleLog.debugLog("KMAppSharePoint", "getStorageName Out End");
		// Asks ResourceUtil for the name of a fixed account type instead of reading it from the
		// account.
		return ResourceUtil
				.getStringStorageNameFromAccountType(1);
	}

	public void authenticate(String username, String password, String endpoint)
			throws KMAppAuthException {

		boolean authResult = false;

		SimpleLog.debugLog("KMAppSharePoint", "authenticate In");
		SimpleLog.debugLog("KMAppSharePoint", "authenticate " + username);
		SimpleLog.debugLog("KMAppSharePoint", "authenticate " + endpoint);

		String securityToken = null;
		// A token is requested if any argument is set. With all three null the token stays null
		// and sign-in fails below.
		if (username != null || password != null || endpoint != null)
			securityToken = requestSamlToken(username, password, endpoint);
		// After requestSamlToken, this.endpoint holds the endpoint argument. The page path is
		// appended with no separator, so the endpoint is expected to end with '/'.
		String redirectUrl = this.endpoint.toString()
				+ "_forms/default.aspx?wa=wsignin1.0";
		if (securityToken != null)
			authResult = sendSecurityToken(redirectUrl, securityToken,
					"org.example.PrintClient/2.1.0");

		// Falls back to the mobile sign-in page with the same token when the forms page did not
		// answer with a redirect carrying cookies.
		if (!authResult && securityToken != null) {
			redirectUrl = this.endpoint.toString()
					+ "_layouts/mobile/mbllogin.aspx?wa=wsignin1.0";
			authResult = sendSecurityToken(redirectUrl, securityToken,
					"org.example.PrintClient/2.1.0");
		}

		// Reaching here with false covers three cases: no token, a token service reply with an
		// error code, and both sign-in pages failing.
		if (!authResult) {
			KMAppAuthException e = new KMAppAuthException();
			Log.e("KMAppSharePoint", "authenticate_" + e.toString());

			throw e;
		}
		SimpleLog.debugLog("KMAppSharePoint", "authenticate Out End");
	}

	// Escapes text placed into the SOAP envelope
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// '&' is replaced first so the ampersands of the entities added afterwards are not escaped
		// again; e.g. a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	private String requestSamlToken(String username, String password,
			String endpoint) throws KMAppAuthException
	{
		// Requests a SAML security token from the Microsoft Online STS;
		// the token is the text between the BinarySecurityToken tag and "&amp;p=".
		SimpleLog.debugLog("KMAppSharePoint", "sendSAML In");

		// authenticate builds both of its sign-in URLs from this value once this call returns.
		this.endpoint = endpoint;
		String rtn = null;
		// When the system property sharepoint.login is set, it replaces the URL the envelope is
		// posted to; the To header inside the envelope keeps its fixed address.
		String url = System.getProperty("sharepoint.login", "https://login.microsoftonline.com/extSTS.srf");
		String contentType = "text/xml; charset=utf-8";

		HttpsURLConnection conn = null;
		try {
			URL problem = new URL(url);
			conn = (HttpsURLConnection) problem.openConnection();
			// SSL must be set up before the connection is used, because the socket factory can't
			// be changed once connected.
			SharePointStorage.configureSsl(conn);
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			conn.setDoOutput(true);

			String req;
			// @formatter:off
			req = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
					+ "\nxmlns:a=\"http://www.w3.org/2005/08/addressing\""
					+ "\nxmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
					+ "\n<s:Header>"
					+ "\n<a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>"
					+ "\n<a:ReplyTo>"
					+ "\n<a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"
					+ "\n</a:ReplyTo>"
					+ "\n<a:To s:mustUnderstand=\"1\">https://login.microsoftonline.com/extSTS.srf</a:To>"
					+ "\n<o:Security s:mustUnderstand=\"1\" "
					+ "\nxmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
					+ "\n<o:UsernameToken>"
					+ "\n<o:Username>"
					+ escapeXml(username)
					+ "</o:Username>"
					+ "\n<o:Password>"
					+ escapeXml(password)
					+ "</o:Password>"
					+ "\n</o:UsernameToken>"
					+ "\n</o:Security>"
					+ "\n</s:Header>"
					+ "\n<s:Body>"
					+ "\n<t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
					+ "\n<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">"
					+ "\n<a:EndpointReference>" + "\n<a:Address>"
					+ escapeXml(endpoint)
					+ "</a:Address>"
					+ "\n</a:EndpointReference>"
					+ "\n</wsp:AppliesTo>"
					+ "\n<t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>"
					+ "\n<t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>"
					+ "\n<t:TokenType>urn:oasis:names:tc:SAML:1.0:assertion</t:TokenType>"
					+ "\n</t:RequestSecurityToken>" + "\n</s:Body>"
					+ "\n</s:Envelope>\n";
			// @formatter:on

			PrintWriter pw = new PrintWriter(conn.getOutputStream());
			// Closing the writer flushes the body and ends the request output before the response
			// is read.
			pw.print(req);
			pw.close();

			int nStatusCode = conn.getResponseCode();
			// A 403 throws from checkResponseCode. Other codes of 400 or more, or -1, leave rtn
			// null, which authenticate treats as a failed sign-in.
			if (checkResponseCode(nStatusCode)) {
				InputStream in = conn.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line = "";
				StringBuffer sb = new StringBuffer();
				// readLine drops the line breaks, so the markers below are searched in one joined
				// string.
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}

				rtn = sb.toString();

				// A SOAP fault in the reply means the request was refused, even though the HTTP
				// status passed.
				if (rtn.indexOf("<S:Fault>") != -1) {
					throw new KMAppAuthException();
				}

				int istart = rtn.indexOf("<wsse:BinarySecurityToken Id=\"Compact0\">");
				int iend = rtn.indexOf("&amp;p=");

				if (istart < 0 || iend < 0) {
					throw new KMAppAuthException();
				}

				// The 40 skipped characters are exactly the length of the opening tag searched for
				// above. So the token starts right after that tag and ends before the first
				// '&amp;p='.
				rtn = rtn.substring(istart + 40, iend);
			}
		} catch (MalformedURLException malformedurlexception) {
			Log.e("KMAppSharePoint",
					(new StringBuilder("sendSAML_")).append(
							malformedurlexception.toString()).toString());
			throw new KMAppAuthException();
		} catch (ProtocolException protocolexception) {
			Log.e("KMAppSharePoint",
					(new StringBuilder("sendSAML_")).append(
							protocolexception.toString()).toString());
			throw new KMAppAuthException();
		} catch (IOException ioexception) {
			Log.e("KMAppSharePoint",
					(new StringBuilder("sendSAML_")).append(
							ioexception.toString()).toString());
			throw new KMAppAuthException();
		} catch (KMAppAuthException kmappauthexception) {
			Log.e("KMAppSharePoint",
					(new StringBuilder("sendSAML_")).append(
							kmappauthexception.toString()).toString());
			throw new KMAppAuthException();
		} finally {
			SimpleLog.debugLog("KMAppSharePoint", "sendSAML_disconnect");
			// Runs on success and failure alike, so the SDK socket factory is always released.
			if (conn != null)
				disconnectConnection(conn);
		}

		SimpleLog.debugLog("KMAppSharePoint", "sendSAML Out End");
		return rtn;
	}

	private boolean sendSecurityToken(String redirectUrl, String token, String useragentRclient)
			throws KMAppAuthException {

		SimpleLog.debugLog("KMAppSharePoint", "sendSecurityToken In");
		boolean blResult = false;
		URL redirect = null;
		try	{
			// A malformed URL is only printed; redirect stays null and the method returns false
			// without sending anything.
			redirect = new URL(redirectUrl);
		}
		catch(MalformedURLException ex) {
			ex.printStackTrace();
		}

		if (redirect != null)
		{
			int statusCode = -1;

			HttpURLConnection conn = null;
			try	{
				conn = openSecurityTokenConnection(redirect, token, useragentRclient);

				if (conn != null)
					statusCode = conn.getResponseCode();

				// One 301 is followed by posting the token again to its Location. A second 301 is
				// not followed and ends with false.
				if (statusCode == HttpURLConnection.HTTP_MOVED_PERM)
				{
					String redirectBaseUrl = getSecurityTokenRedirectUrl(conn);

					if (redirectBaseUrl != null)
					{
						// The old connection is closed before conn is replaced, so the finally
						// block only has to close the latest one.
						if (conn != null)
							disconnectConnection(conn);

						conn = openSecurityTokenConnection(new URL(redirectBaseUrl), token, useragentRclient);
					}
				}

				if (conn != null)
					statusCode = conn.getResponseCode();

				// Only a 302 reply counts, and its cookies decide the result; a 200 or any other
				// code returns false.
				if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP)
				{
					blResult = getAuthInfoFromCookie(conn);

					if (conn != null)
					{
						disconnectConnection(conn);
						// Setting conn to null keeps the finally block from disconnecting it a
						// second time.
						conn = null;
					}
				}
			}
			catch (MalformedURLException malformedurlexception) {
				Log.e("KMAppSharePoint", (new StringBuilder("sendSecurityToken_")).append(malformedurlexception.toString()).toString());
				throw new KMAppAuthException();
			}
			catch (IOException io) {
				Log.e("KMAppSharePoint", (new StringBuilder("sendSecurityToken_")).append(io.toString()).toString());
				throw new KMAppAuthException();
			}
			finally {
				if (conn != null) {
					disconnectConnection(conn);
				}
			}
		}

		SimpleLog.debugLog("KMAppSharePoint", "sendSecurityToken " + String.valueOf(blResult));
		SimpleLog.debugLog("KMAppSharePoint", "sendSecurityToken Out End");
		return blResult;
	}

	private HttpURLConnection openSecurityTokenConnection(URL redirect, String token, String useragentRclient) throws KMAppAuthException {
		SimpleLog.debugLog("KMAppSharePoint", "sendSecurityTokenPacket In");

		HttpURLConnection conn = null;

		// With a null URL no connection is made and null is returned, so the caller's status stays
		// -1.
		if (redirect != null)
		{
			try {
				conn = (HttpURLConnection) redirect.openConnection();
				SharePointStorage.configureSsl(conn);
				// Content-Length is the token's character count. The body is the raw token, not
				// form-encoded.
				String c = String.valueOf(token.length());

				String host = redirect.getHost();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Host", host);
				conn.setRequestProperty("User-Agent", useragentRclient);
				conn.setRequestProperty("Content-Length", c);
				conn.setDoOutput(true);
				conn.setAllowUserInteraction(true);
				// Redirects are not followed, so the caller sees the 301 or 302 itself, together
				// with that reply's Set-Cookie headers.
				conn.setInstanceFollowRedirects(false);
				PrintWriter pw = new PrintWriter(conn.getOutputStream());
				pw.print(token);
				pw.close();
			}
			catch (IOException io) {
				io.printStackTrace();
				throw new KMAppAuthException();
			}
		}
		SimpleLog.debugLog("KMAppSharePoint", "sendSecurityTokenPacket Out End");
		return conn;
	}

	private String getSecurityTokenRedirectUrl(HttpURLConnection conn)
	{
		SimpleLog.debugLog("KMAppSharePoint", "getSecurityTokenRedirectUrl In");

		String redirecturl = null;
		// Header names may arrive in either case, so "Location" is tried first and "location" only
		// when the first lookup gave nothing. The first value wins, and null means no redirect
		// target.
		Map headermap = conn.getHeaderFields();
		List locations = (List) headermap.get("Location");

		if (locations != null && locations.size() > 0)
		{
			String locationList[] = (String[]) locations
					.toArray(new String[locations.size()]);

			if (locationList != null && locationList.length > 0)
				redirecturl = locationList[0];
		}

		if (redirecturl == null)
		{
			locations = (List) headermap.get("location");

			if (locations != null && locations.size() > 0)
			{
				String locationList[] = (String[]) locations
						.toArray(new String[locations.size()]);

				if (locationList != null && locationList.length > 0)
					redirecturl = locationList[0];
			}
		}
		SimpleLog.debugLog("KMAppSharePoint", "getSecurityTokenRedirectUrl Out End");
		return redirecturl;
	}

	/**
	 * Parameter: conn (HttpURLConnection)
	 * 
	 * @return blRet (boolean) true: the response carried more than one cookie
	 *         false: otherwise
	 */
	private boolean getAuthInfoFromCookie(HttpURLConnection conn){
		SimpleLog.debugLog("KMAppSharePoint", "getAuthInfoFromCookie In");

		boolean blRet = false;
		Map<String, List<String>> headermap = conn.getHeaderFields();
		List<String> cookies = headermap.get("Set-Cookie");
		// Needs at least two Set-Cookie values. The result is then true even if neither rtFa nor
		// FedAuth is among them, and a field that was not found keeps its earlier value.
		if (cookies != null && cookies.size() > 1)
		{

			for (String aCookie : cookies)
			{
				if (aCookie.startsWith("rtFa")) {
					// Keeps only the part before the first ';'; e.g. "FedAuth=abc; path=/; secure"
					// gives "FedAuth=abc". rtFa is tested before FedAuth.
					rtFaCookie = aCookie.substring(0, aCookie.indexOf(";"));
				} else if (aCookie.startsWith("FedAuth")) {
					fedAuthCookie = aCookie.substring(0, aCookie.indexOf(";"));
				}
			}

			blRet = true;
		}

		if (!blRet)
		{
			// Repeats the same scan under the lowercase header name when the first lookup found
			// fewer than two cookies.
			cookies = headermap.get("set-cookie");
			if (cookies != null && cookies.size() > 1)
			{

				for (String aCookie : cookies)
				{
					if (aCookie.startsWith("rtFa")) {
						rtFaCookie = aCookie.substring(0, aCookie.indexOf(";"));
					} else if (aCookie.startsWith("FedAuth")) {
						fedAuthCookie = aCookie.substring(0, aCookie
								.indexOf(";"));
					}
				}

				blRet = true;
			}
		}
		SimpleLog.debugLog("KMAppSharePoint", "getAuthInfoFromCookie Out End");
		return blRet;
	}

	public String getRtFaCookie() {

		SimpleLog.debugLog("KMAppSharePoint", "getrtFa In");
		SimpleLog.debugLog("KMAppSharePoint", "getrtFa Out End");
		// A cookie from this object's own sign-in wins; otherwise the value stored on the saved
		// account is returned.
		return (this.rtFaCookie != null) ? this.rtFaCookie : savedAccount().getRtFa();
	}

	public String getFedAuthCookie() {

		SimpleLog.debugLog("KMAppSharePoint", "getFedAuth In");
		SimpleLog.debugLog("KMAppSharePoint", "getFedAuth Out End");
		return (this.fedAuthCookie != null) ? this.fedAuthCookie : savedAccount().getFedAuth();
	}

	// Until this storage signs in itself, its cookies are the account's as the app holds it now:
	// a sign-in again (SharePointRemoteAuthActivity) updates them there.
	private SharePointAccountInfo savedAccount() {
		// Scans the manager's list on every call and matches by id and by SharePoint type. With a
		// null list or no match, the constructor's account is returned.
		List<AccountDataInfo> accounts = AccountManager.getInstance().getInfoList();
		for (int i = 0; accounts != null && i < accounts.size(); i++) {
			if (accounts.get(i).getId() == settings.getId() && accounts.get(i) instanceof SharePointAccountInfo) {
				return (SharePointAccountInfo) accounts.get(i);
			}
		}
		return settings;
	}

	public String getEndpoint() {

		SimpleLog.debugLog("KMAppSharePoint", "getEndpoint In");
		SimpleLog.debugLog("KMAppSharePoint",
				"endpoint " + this.endpoint);
		SimpleLog.debugLog("KMAppSharePoint", "getEndpoint Out End");
		return this.endpoint;
	}

	@Override
	public Folder getFolder() {

		SimpleLog.debugLog("KMAppSharePoint", "getRoot In");
		// The root is the site's list of document libraries, which use this object for their
		// requests.
		Folder rtn = new SharePointDocLibLists(this);
		SimpleLog.debugLog("KMAppSharePoint", "getRoot Out End");
		return rtn;
	}

	/**
	 * Sends a GetCurrentUserInfo SOAP request to the site and returns the
	 * part of the login name after the last '|'.
	 * 
	 * @return the account name
	 * @throws KMAppNetworkException on a malformed URL or a protocol error
	 */
	public String getAccountName() throws KMAppNetworkException, KMAppException {
		String accountName = null;
		HttpURLConnection conn = null;
		SimpleLog.debugLog("KMAppSharePoint", "getAccountName In");
		try {
			String endpointValue = getEndpoint();
			String apistr = "/_vti_bin/UserGroup.asmx";
			if (endpointValue.endsWith("/") == true)
			{
				endpointValue = endpointValue.substring(0, endpointValue.lastIndexOf("/"));
			}
			URL namesurl = new URL(endpointValue + apistr);
			conn = (HttpURLConnection) namesurl.openConnection();

			SharePointStorage.configureSsl(conn);

			// This is a process-wide system property, not a setting of this one connection.
			System.setProperty("http.keepAlive", "false");

			String req = createGetCurrentUserInfoBody();
			String c = String.valueOf(req.length());
			// Builds the Cookie header as "FedAuth=...; rtFa=...", using this object's sign-in
			// cookies or the saved account's.
			String cookie = getFedAuthCookie() + "; " + getRtFaCookie();

			conn.setConnectTimeout(10000);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction",
					"http://schemas.microsoft.com/sharepoint/soap/directory/GetCurrentUserInfo");
			conn.setRequestProperty("Cookie", cookie);
			conn.setRequestProperty("Content-Length", c);
			conn.setDoOutput(true);

			PrintWriter pw = new PrintWriter(conn.getOutputStream());
			pw.print(req);
			pw.close();

			int responseCode = conn.getResponseCode();
			boolean success = checkResponseCode(responseCode);
			// checkResponseCode accepts 301 as success, so a 301 is caught here first and reported
			// as an auth failure. A 403 already threw inside checkResponseCode. Any code of 400 or
			// more returns null without parsing.
			if (responseCode == 301 ) {
				SimpleLog.debugLog("KMAppSharePoint", "301 error  url:"+namesurl);
				throw new KMAppAuthException();
			} else if (success) {


				// The XML parser fills the envelope object's fields from the matching elements;
				// the null encoding lets the pull parser detect it from the reply.
				EnvelopeGetCurrentUserInfo soapXml = Types.newInstance(EnvelopeGetCurrentUserInfo.class);
				InputStream inputstream = conn.getInputStream();
				XmlPullParser parser = Xml.createParser();
				parser.setInput(inputstream, null);
				XmlNamespaceDictionary dictionary = new XmlNamespaceDictionary();
				Xml.parseElement(parser, soapXml, dictionary, null);

				String tmp = soapXml.body.response.result.info.user.loginName;
				if (tmp != null) {
					// Keeps the text after the last '|'; e.g. "a|b|user" gives "user". Without a
					// '|', the start is -1 + 1 = 0 and the whole name is kept.
					int start = tmp.lastIndexOf("|") + 1;
					int end = tmp.length();
					accountName = tmp.substring(start, end);
				}
			}
		} catch (MalformedURLException e) {
			// Malformed URLs and protocol errors become KMAppNetworkException, parse and other I/O
			// errors become KMAppException, and auth failures become a new KMAppAuthException.
			Log.e("KMAppSharePoint",
					"getAccountName_" + e.toString());
			throw new KMAppNetworkException();
		} catch (ProtocolException e) {
			Log.e("KMAppSharePoint",
					"getAccountName_" + e.toString());
			throw new KMAppNetworkException();
		} catch (XmlPullParserException e) {
			Log.e("KMAppSharePoint",
					"getAccountName_" + e.toString());
			throw new KMAppException();
		} catch (IOException e) {
			Log.e("KMAppSharePoint",
					"getAccountName_" + e.toString());
			throw new KMAppException();
		} catch (KMAppAuthException e) {
			Log.e("KMAppSharePoint",
					"getAccountName_" + e.toString());
					throw new KMAppAuthException();

		} finally {
			SimpleLog.debugLog("KMAppSharePoint", "getAccountName_disconnect");
			if (conn != null) {

				disconnectConnection(conn);
			}
		}
		SimpleLog.debugLog("KMAppSharePoint", "getAccountName Out End");
		return accountName;
	}

	private String createGetCurrentUserInfoBody() {
		SimpleLog.debugLog("KMAppSharePoint", "createSoapBodyGetUserProfileSchema In");

		// @formatter:off
		StringBuilder sb = new StringBuilder();
		// The call has no parameters: the empty GetCurrentUserInfo element, together with the
		// SOAPAction header, selects it.
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n");
		sb.append("<soap:Body>\n");
		sb.append("<GetCurrentUserInfo xmlns=\"http://schemas.microsoft.com/sharepoint/soap/directory/\" />\n");
		sb.append("</soap:Body>\n");
		sb.append("</soap:Envelope>\n");
		// @formatter:on

		SimpleLog.debugLog("KMAppSharePoint", "createSoapBodyGetUserProfileSchema Out End");
		return sb.toString();
	}


	/**
	 * @parameter responseCode(int)
	 * @return true: the code is below 400 and not -1
	                       false: otherwise; a 403 throws KMAppAuthException
	 */
	public static boolean checkResponseCode(int responseCode) throws KMAppAuthException {
		SimpleLog.debugLog("KMAppSharePoint", "checkResponseCode In");
		SimpleLog.debugLog("KMAppSharePoint", "checkResponseCode " + String.valueOf(responseCode));

		boolean result = false;
		// 403 is checked first because it throws instead of returning. For example, 302 gives true
		// while 404 and 500 give false. -1, which getResponseCode returns for a reply that isn't
		// valid HTTP, also gives false.
		if(responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
			throw new KMAppAuthException();
		}
		if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST && responseCode != -1) {
			result = true;
		}

		SimpleLog.debugLog("KMAppSharePoint", "checkResponseCode Out End");
		return result;
	}

	public DownloadItem getDataFromParam(String param, Handler handler)
			throws KMAppException {

		SimpleLog.debugLog("KMAppSharePoint", "getDataFromParam In");
		DownloadItem dlItem = null;
		boolean bFolderChildren = false;
		// Expects the four length-prefixed parts that bindToParam joins, in the order type, path,
		// list id and web id.
		String[] paramStrs = AppUtility.splitLengthPrefixed(param);
		String paramType = paramStrs[0];
		String folderPath = paramStrs[1];
		String listId = paramStrs[2];
		String webId = paramStrs[3];
		// A null or empty path, or a type other than "file" or "folder", returns null.
		if (folderPath != null && folderPath.length() > 0) {
			if (paramType != null
					&& paramType.equals("file")) {
				SharePointFolder spFolder = new SharePointFolder(this, (SharePointFolder) null);
				// Splits at the last '/'; e.g. "Docs/Sub/a.pdf" lists folder "Docs/Sub/" and looks
				// for "a.pdf" by getName2.
				spFolder.setFolderPath(folderPath.substring(0, folderPath
						.lastIndexOf("/") + 1));
				spFolder.setListId(listId);
				spFolder.setWebId(webId);
				String fileName = folderPath.substring(folderPath
						.lastIndexOf("/") + 1, folderPath.length());
				List<DownloadItem> children = spFolder
						.listChildren(null, null);
				if (children != null) {
					for (int i = 0; i < children.size(); i++) {
						DownloadItem item = children.get(i);
						if (item.getName2().equals(fileName)) {
							dlItem = item;
							break;
						}
					}
				}
			} else if (paramType != null
					&& paramType.equals("folder")) {
				// Folder paths end with '/', so the last character is dropped before finding the
				// parent; e.g. "sites/team/Docs/" gives "sites/team/".
				String folderPathTmp = folderPath.substring(0, folderPath
						.substring(0, folderPath.length() - 1).lastIndexOf("/") + 1);
				// For http endpoints the parent is compared with the fixed "TeamSite/"; for other
				// endpoints it is compared with the endpoint's path after the host.
				if (endpoint.startsWith("http://") == true) {
					if (folderPathTmp.equals("TeamSite/") == true) {
						bFolderChildren = true;
					}
				} else {
					String url = endpoint.substring(endpoint.indexOf("://") + 3);
					if (url != null && url.equals("") == false
							&& url.indexOf("/") >= 0) {
						url = url.substring(url.indexOf("/") + 1);
					} else {
						url = "";
					}

					if (folderPathTmp.equals(url)) {
						bFolderChildren = true;
					}
				}
				// A parent equal to the site path means the folder is a document library. It is
				// then found among the root's children by its full path, and each child is cast to
				// SharePointFolder.
				if (bFolderChildren == true) {
					SharePointDocLibLists root = new SharePointDocLibLists(this);
					List<DownloadItem> children = root
							.listChildren(null, null);
					if (children != null) {
						for (int i = 0; i < children.size(); i++) {
							SharePointFolder item = (SharePointFolder) children
									.get(i);
							if (item.getFolderPath().equals(folderPath)) {
								dlItem = children.get(i);
								break;
							}
						}
					}
				} else {
					// Otherwise the parent folder is listed and only its folder children are
					// compared, so a file with the same path is never returned.
					SharePointFolder spFolder = new SharePointFolder(this, (SharePointFolder) null);
					spFolder.setFolderPath(folderPathTmp);
					spFolder.setListId(listId);
					spFolder.setWebId(webId);
					List<DownloadItem> children = spFolder.listChildren(
							null, null);
					if (children != null) {
						for (int i = 0; i < children.size(); i++) {
							DownloadItem item = children.get(i);
							if (item instanceof SharePointFolder) {
								if (((SharePointFolder) item).getFolderPath()
										.equals(folderPath)) {
									dlItem = children.get(i);
									break;
								}
							}
						}
					}
				}
			}
		}

		SimpleLog.debugLog("KMAppSharePoint", "getDataFromParam Out End");
		return dlItem;
	}

	public static
	String bindToParam(String paramType, String path, String listId, String webId) {

		SimpleLog.debugLog("KMAppSharePoint", "bindToParam In");
		// The order must match the indexes that getDataFromParam reads back.
		String[] datas = new String[] { paramType, path, listId, webId };
		String ret = AppUtility.joinLengthPrefixed(datas);

		SimpleLog.debugLog("KMAppSharePoint", "bindToParam Out End");
		return ret;
	}

	public static
	void startRemoteAuthActivity(Activity activity, int accountKey) {

		SimpleLog.debugLog("KMAppSharePoint", "startRemoteAuthActivity In");
		Intent intent = new Intent();
		// The account key is passed under the extra name db_id.
		intent.putExtra("db_id", accountKey);
		intent.setClass(activity, SharePointRemoteAuthActivity.class);
		activity.startActivity(intent);

		SimpleLog.debugLog("KMAppSharePoint", "startRemoteAuthActivity Out End");
	}

	public static
	void startRemoteAuthActivity(Activity activity, int accountKey,
		int requestCode) {

		SimpleLog.debugLog("KMAppSharePoint", "startRemoteAuthActivity In");
		Intent intent = new Intent();
		intent.putExtra("db_id", accountKey);
		intent.setClass(activity, SharePointRemoteAuthActivity.class);
		// Same launch, but the caller's onActivityResult receives requestCode when the auth screen
		// finishes.
		activity.startActivityForResult(intent, requestCode);

		SimpleLog.debugLog("KMAppSharePoint", "startRemoteAuthActivity Out End");
	}

	@Override
	public Folder openFolder(String param, Handler handler)
			throws KMAppException {
		SimpleLog.debugLog("KMAppSharePoint", "getUploadContainer In");
		SimpleLog.debugLog("KMAppSharePoint", "getUploadContainer Out End");
		// Returns null when getDataFromParam finds nothing; otherwise the found item is cast to
		// Folder as it is.
		DownloadItem item = getDataFromParam(param, handler);
		return (Folder) item;
	}

	public boolean isAccessDenied(String charCode)	{

		boolean retBool = false;

		if (charCode != null) {
			// Either marker anywhere in the text counts; null text gives false.
			retBool = charCode.contains("0x80070005");  // access-denied HRESULT

			if (!retBool) {
				retBool = charCode.contains("E_ACCESSDENIED");
			}
		}

		return retBool;
	}

	public String readErrorStream(HttpURLConnection conn) throws IOException
	{
		String error = null;

		if (conn != null)
		{
			// getErrorStream gives null when there is no error body, and then null is returned.
			InputStream errorInputStream = conn.getErrorStream();
			if ( errorInputStream != null )
			{
				InputStreamReader eReader = new InputStreamReader( errorInputStream );
				BufferedReader eBufferedReader = new BufferedReader( eReader );
				char [] cBuf = new char[1024];
				int cMax = cBuf.length;
				int cOff = 0;
				int cLen = cMax - cOff;
				// Reads until end of stream or until the 1024-char buffer is full, so a longer
				// error body is cut to its first 1024 characters. The platform default charset
				// decodes it.
				int cac = eBufferedReader.read( cBuf, cOff, cLen );
				while( cac != -1 )
				{
					cOff += cac;
					cLen -= cac;
					// buffer full: a read of length 0 would never end the loop
					if ( cLen == 0 )
					{
						break;
					}
					cac = eBufferedReader.read( cBuf, cOff, cLen );
				}

				error = new String( cBuf );
			}
		}

		return error;
	}

	/**
	 * Installs the SDK trust manager, hostname verifier and socket factory
	 * on HTTPS connections.
	 * 
	 * @param conn
	 */
	static void configureSsl(HttpURLConnection conn) {
		if (conn != null) {
			URL url = conn.getURL();
			String protocol = url.getProtocol();
			// Only https URLs are changed; the cast holds because an https URL opens an
			// HttpsURLConnection.
			if (protocol.startsWith("https")) {
				HttpsURLConnection connS = (HttpsURLConnection) conn;
				TrustManager tms[] = { new SdkTrustManager() };
				SdkHostnameVerifier hv = null;
				SdkSslSocketFactory sf = null;
				try {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					// Null key managers and a null random source take the defaults, so only the
					// trust managers are set.
					sslContext.init(null, tms, null);
					hv = new SdkHostnameVerifier();
					sf = new SdkSslSocketFactory(sslContext);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				} catch (UnrecoverableKeyException e) {
					e.printStackTrace();
				} catch (KeyStoreException e) {
					e.printStackTrace();
				}
				// If any setup step threw, the connection keeps its default socket factory and
				// hostname verifier.
				if (hv != null && sf != null) {
					connS.setSSLSocketFactory(sf);
					connS.setHostnameVerifier(hv);
				}
			}
		}
		return ;
	}

	static void disconnectConnection(HttpURLConnection conn) {
		if (conn != null) {
			if (conn instanceof HttpsURLConnection) {
				SSLSocketFactory factory =
				((HttpsURLConnection) conn).getSSLSocketFactory();
				// Releases the per-connection SDK factory that configureSsl installed; connections
				// with any other factory are only disconnected.
				if (factory instanceof SdkSslSocketFactory) {
					SdkSslSocketFactory sdkFactory = (SdkSslSocketFactory) factory;
					if (sdkFactory != null) {
						sdkFactory.release();
					}
				}
			}
			conn.disconnect();
		}
	}
}
