/*
 * Stateless static helpers for the UI: MIME type lookup from file paths, date parsing and
 * timestamps, a length-prefixed string encoding with its parser, network checks, HTML text
 * display, a registered-printer lookup, and HTTPS connections that get a custom socket factory and
 * hostname verifier. resolveMimeType tries ResourceUtil first and falls back to
 * getMimeTypeFromPath. joinLengthPrefixed and splitLengthPrefixed form a pair, each reading the
 * other's format. The three HTTPS openers chain down to openTrustedConnection, which builds a new
 * context and factory on every call.
 */
package eu.sellalin.ineoprint.ui.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import eu.sellalin.ineoprint.ui.common.ForbiddenSymbols;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.wifi.WifiP2pHelper;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import jp.co.dalvolor.sdk.util.f;
import jp.co.dalvolor.sdk.util.g;
import jp.co.dalvolor.sdk.util.h;

public class AppUtility {
	
	/**
	 * Standard Base64 alphabet in index order: A-Z are 0-25, a-z are 26-51, the digits are 52-61,
	 * then + and /.
	 */
	static final char[] BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	
	/**
	 * Function : getMimeTypeFromPath
	 * extract type : from extension of filename
	 * 
	 * @param filePath
	 * @return mimeType : null if the file name has no period or the extension is unknown
	 */
	public static final String getMimeTypeFromPath(String filePath) {
		String fileName = null;
		String extName = null;
		String mimeType = null;
		
		// Only the last path segment is examined, so a period in a directory name, as in
		// /a.b/file, is not taken as an extension. A null filePath throws NullPointerException
		// here.
		if(filePath.contains(File.separator)){
			fileName = filePath.substring(filePath.lastIndexOf(File.separator)+1);
		} else {
			fileName = filePath;
		}
		
		if(fileName.contains(".")){
			// The extension is the text after the last period, so photo.tar.gz gives gz.
			extName = fileName.substring(fileName.lastIndexOf(".")+1);
		}
		
		if(extName != null) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName);
		}
		
		return mimeType;
	}
	
	/**
	 * Function : resolveMimeType
	 * 
	 * @param filePath
	 * @return mimeType 
	 */
	public static final String resolveMimeType(String filePath) {
		
		String mimeType = null;
		
		// Null or empty paths return null without any lookup. The platform MimeTypeMap, reached
		// through getMimeTypeFromPath, is used only when ResourceUtil returns null.
		if(!TextUtils.isEmpty(filePath)){
			mimeType = ResourceUtil.getMimetypeFromFileName(filePath);
			 
			if(mimeType==null){
				mimeType = getMimeTypeFromPath(filePath);
			}
		}
		return mimeType;
	}
	
	
	public static final String getExtensionFromMimeType2(String mimeType) {
		// Reverse lookup in the platform map: returns the registered extension without its leading
		// period, or null if there is none.
		return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
	}
	
	
	/**
	 * Convert dateStr to a utc date. 
	 * @param dateStr
	 * @param addTimeZoneOffset : true to add the default time zone's raw offset to the parsed date
	 * @return the date in millis, or 0 if dateStr can't be parsed
	 */
	public static long convertDateStringToUtc(String dateStr, String format, boolean addTimeZoneOffset){
		long utcDate = 0;
		
		// SimpleDateFormat uses the default locale and time zone, so dateStr is read as local
		// time. An invalid pattern throws IllegalArgumentException here, and that exception is not
		// caught.
		SimpleDateFormat df = new SimpleDateFormat(format);
		try {
			Date date = df.parse(dateStr);
			utcDate = date.getTime();
			// The raw offset is the zone's standard offset and ignores daylight saving. With a
			// default zone of UTC+1, 3600000 ms is added.
			if(addTimeZoneOffset){
				TimeZone timeZone = TimeZone.getDefault();
				if(timeZone != null){ //UTC to localtime
					int offset = timeZone.getRawOffset();
					utcDate +=offset;
				}else{
					SimpleLog.errorLog("KMAppUtility", "timeZone is null at convertDateString2Utc");
				}
			}
			
		} catch (ParseException e) {
			SimpleLog.errorLog("KMAppUtility", "ParseException at convertDateString2Utc  dateStr:"+dateStr+"  format:"+format);
			e.printStackTrace();
			// 0 is the failure value, so callers treat 0 as unparseable.
			utcDate = 0;
		}
		
		return utcDate;
	}
	
	/**
	 * @return : current year, month, day, hour, minute and second concatenated without padding
	 */
	public static final String currentTimestamp() {
		Calendar time = Calendar.getInstance();
       
        // Calendar months are zero-based, hence the +1. No field is zero-padded: month 3, day 5,
        // 7:08:09 gives 35789 after the year, and month 1 day 12 gives the same 112 prefix as
        // month 11 day 2.
        return String.valueOf(time.get(Calendar.YEAR)) + String.valueOf(time.get(Calendar.MONTH) + 1) + 
	   		String.valueOf(time.get(Calendar.DAY_OF_MONTH)) + String.valueOf(time.get(Calendar.HOUR_OF_DAY)) + 
	   		String.valueOf(time.get(Calendar.MINUTE)) + String.valueOf(time.get(Calendar.SECOND));
	}
	
	
	/**
	 * Writes each element as its length, a colon, then its text, with nothing between entries. For
	 * example, {"ab", "", "c:d"} gives 2:ab0:3:c:d. Colons inside values cause no trouble because
	 * the length marks where each entry ends. A null array gives null, an empty array gives "",
	 * and a null element throws NullPointerException.
	 */
	public static String joinLengthPrefixed(String[] elements){
		String values = null;
		
		if(elements!=null){ 
			StringBuffer buffer = new StringBuffer();
			
			for(String elem : elements){
				int len = elem.length();
				buffer.append(len).append(':').append(elem);
			}
			
			values = buffer.toString();
		}
		
		return values;
	}
	
	// Returns null unless the whole string is made of well-formed "length:value" entries
	public static String[] splitLengthPrefixed(String values){
		String[] ret = null;
		
		if(values!=null){
			List<String> list = new ArrayList<String>(); 
			int idx = 0;
			
			do{
				// Each pass reads the length before the first colon of the remaining text and
				// takes exactly that many characters after it. An empty input has no colon, so it
				// yields null rather than an empty array.
				idx = values.indexOf(':');
				if(idx<0){
					return ret;
				}
				
				try{
					// A non-numeric length, as in ab:c, ends in the catch below and returns null.
					int size = Integer.parseInt(values.substring(0, idx));
					String val = values.substring(idx+1, idx+1+size);
					list.add(val);
					
					// The loop stops once an entry reaches the end of the text. Tracing
					// 2:ab0:3:c:d: it takes ab and keeps 0:3:c:d, then takes an empty string and
					// keeps 3:c:d, then takes c:d and breaks.
					if( (idx+1+size) < values.length()){
						values = values.substring(idx+1+size);
					}else{
						break;
					}
					
				}catch(NumberFormatException e){
					return ret;
				}
				
			}while(true);
			
			ret = new String[list.size()];
			ret = list.toArray(ret);
		}
		
		return ret;
	}
	
	/**
	 * Removes the forbidden symbols from the string
	 */
	public static String stripForbiddenSymbols(String orig){
		String src = orig;
		// Each SYMBOLS entry is removed wherever it appears, in array order, and the match is
		// literal rather than a regular expression.
		for(int i=0;i<ForbiddenSymbols.SYMBOLS.length;i++){
			src = src.replace(ForbiddenSymbols.SYMBOLS[i], "");
		}
		return src;
	}
	
	public static boolean isNetworkConnected(Context context){
		boolean isConnected = false;
		
		// Unlike isActiveNetworkConnected, this needs a non-null context.
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
       
		// Only a connected Wi-Fi active network counts here. Mobile or Ethernet active networks
		// leave the flag false and fall through to the Wi-Fi Direct check.
		if(activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
			isConnected = activeNetwork.isConnected();
		}else {
			isConnected = false;
		}
		
		// Wi-Fi Direct is checked only when ordinary Wi-Fi is down, so true can mean either link.
		if(!isConnected){
			isConnected = WifiP2pHelper.isWifiDirectConnected();
			Logger.logDebug("KMAppUtility","WifiP2p Connection Status = "+(isConnected==true?"connected":"un-connected"));
		}
		Logger.logDebug("KMAppUtility","Wifi Connection Status = "+(isConnected==true?"connected":"un-connected"));
		
		return isConnected;
	}
	
	/**
	 * Checks whether any active network is connected.
	 */
	public static boolean isActiveNetworkConnected(Context context) {
		 boolean isConnected = false;
		 
		 NetworkInfo activeNetwork = null;
		 // A null context simply gives false. Any connected active network type counts.
		 if(context != null) {
			 ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			 activeNetwork = connectivity.getActiveNetworkInfo();
		 }

		 if(activeNetwork != null && activeNetwork.isConnected()){
		     Logger.logDebug("KMAppUtility", "Connected Active Network type is " + activeNetwork.getTypeName());
		     isConnected = true;
		 }
		 
		 Logger.logDebug("KMAppUtility","Active Network Connection Status = "+(isConnected==true?"connected":"un-connected"));
		 
		 return isConnected;
	}
	
	public static TextView setHtmlText (final TextView textView, final String html) {
		if(textView!=null && html!=null) {
			// LinkMovementMethod makes anchors in the parsed HTML clickable. With a null view or
			// null html nothing changes, and the view is still returned.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(Html.fromHtml(html));
		}
		return textView;
	}
	
	public static boolean hasPrinterName(Context context, String localizedName) {
		if(!TextUtils.isEmpty(localizedName)) {
			// localizedName is passed to findByIpAddress, so it is matched as an IP address among
			// registered printers. The result is true only when a match has a non-empty display
			// name.
			RegisteredMfpDao dao = new RegisteredMfpDao(context);
			PrinterInfo2 info = dao.findByIpAddress(localizedName);
			return info != null && !TextUtils.isEmpty(info.getDisplayName());
		}
		return false;
	}

	public static boolean isWithinByteLimit(String text, int limit) {
		// getBytes uses the platform default charset, which is UTF-8 on Android, so é counts as 2
		// bytes. A null text never fits.
		return text != null && text.getBytes().length <= limit;
	}

	/**
	 * Open an HttpsURLConnection using the SDK's trust manager and hostname verifier. The caller must still configure and connect.
	 * @param urlString The URL string, as accepted by new URL(String).
	 * @return An unconnected HttpsURLConnection. 
	 */
	public static HttpsURLConnection openTrustedConnectionDirect(String urlString) throws IOException, KeyManagementException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
		// A null proxy makes openTrustedConnection call url.openConnection() with no explicit
		// proxy.
		return openTrustedConnection(urlString, null);
	}
	
	/**
	 * Open an HttpsURLConnection using the SDK's trust manager and hostname verifier, through the proxy if one is given. The caller must still set timeouts and connect.
	 * @param urlString The URL string, as accepted by new URL(String).
	 * @return An unconnected HttpsURLConnection. 
	 */
	public static HttpsURLConnection openTrustedConnection(String urlString, Proxy proxy) throws IOException, KeyManagementException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
		TrustManager[] trustAllCerts = new TrustManager[] {new h()};
		
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, trustAllCerts, null);

		HostnameVerifier hostnameVerifier = new f();
		SSLSocketFactory sslSocketFactory = new g(sslContext);

		final URL url = new URL(urlString);
		// A malformed string throws MalformedURLException. An http URL fails the cast with
		// ClassCastException, because openConnection then returns a plain HttpURLConnection.
		final HttpsURLConnection conn = proxy != null ? (HttpsURLConnection) url.openConnection(proxy) : (HttpsURLConnection) url.openConnection();
		conn.setUseCaches(false);
		conn.setSSLSocketFactory(sslSocketFactory);
		conn.setHostnameVerifier(hostnameVerifier);
		return conn;
	}
	
	/**
	 * Open an HttpsURLConnection like openTrustedConnectionDirect, with timeouts already set
	 * @param urlString The URL string, as accepted by new URL(String).
	 * @return An unconnected HttpsURLConnection. 
	 */
	public static HttpsURLConnection openTrustedConnectionWithTimeouts(String urlString, int connectionTimeoutMilliSeconds, int readTimeoutMilliSeconds) throws IOException, KeyManagementException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
		HttpsURLConnection conn = openTrustedConnectionDirect(urlString);
		// Both timeouts are in milliseconds, and 0 means wait without limit, as URLConnection
		// defines.
		conn.setConnectTimeout(connectionTimeoutMilliSeconds);
		conn.setReadTimeout(readTimeoutMilliSeconds);
		return conn;
	}

	public static boolean isMarshmallowOrLater() {
		// True on API level 23 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isLollipopMr1OrLater() {
		// True on API level 22 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
	}

}
