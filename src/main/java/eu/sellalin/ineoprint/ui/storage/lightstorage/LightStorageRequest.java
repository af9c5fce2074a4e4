/*
 * Base of every LightStorage call. openConnection opens the HTTPS connection with timeouts, lets
 * the request set its method and headers, and writes a body only for POST. handleResponse then
 * reads the answer into responseBody, and parseResultCode maps the answer's result field to a
 * code. The parse methods of subclasses read responseBody, so they must run after handleResponse.
 * openConnection works on the request it is passed rather than on this instance.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTPS call to the LightStorage web API. A subclass names the URL, sets the headers and
 * writes the body; the response is a JSON object whose "result" is "OK" or an error name.
 * Result codes: 0 ok, -1 bad argument, -2 already exists, -3 network, -4 token rejected,
 * -5 unknown path, -12 other, -17 server error, -18 access denied.
 */
public abstract class LightStorageRequest {

	private static final String LOG_TAG = LightStorageRequest.class.getSimpleName();

	/**
	 * Set by each subclass's configure; the default headers read token.accessToken, so a GET or
	 * DELETE with a null token throws NullPointerException.
	 */
	AuthToken token = null;
	String path = null;
	/**
	 * Holds the last body read; it stays null until readResponse finishes reading a body, and each
	 * new read replaces it.
	 */
	String responseBody = null;

	/** Base URL of the API, a setting (system property "lightstorage.api"). */
	static String apiBase() {
		return System.getProperty("lightstorage.api", "https://lightstorage.example/api/");
	}

	/** Base URL of the sign-in pages, a setting (system property "lightstorage.auth"). */
	static String authBase() {
		return System.getProperty("lightstorage.auth", "https://auth.storage.example/auth/");
	}

	static String encode(String value) {
		try {
			// A null value becomes an empty one, and spaces and slashes are escaped, for example
			// "a b/c" gives "a+b%2Fc"; UTF-8 is always available in Java, so the catch branch
			// returns the raw value only in theory.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	abstract String getUrl();

	void setRequestHeaders(HttpsURLConnection connection) throws ProtocolException {
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Authorization", "Bearer " + token.accessToken);
	}

	/** Writes the request body; requests without one write nothing. */
	void writeBody(HttpsURLConnection connection, BufferedOutputStream bos) throws IOException {
	}

	int handleResponse(HttpsURLConnection connection) throws IOException {
		return readResponse(connection, connection.getResponseCode());
	}

	/** Keeps the body for parseResultCode and the parse methods; 0 when the body was read. */
	int readResponse(HttpsURLConnection connection, int responseCode) throws IOException {
		// Codes below 400 read the normal stream, and 400 and above the error stream. Example: a
		// 404 with no body gives -12, while a 404 whose body is {"result":"not_found"} gives 0
		// here and -5 from parseResultCode.
		InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in == null) {
			return responseCode == 401 ? -4 : -12;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		// The whole body is decoded as UTF-8 and kept in memory.
		responseBody = out.toString("UTF-8");
		return 0;
	}

	int parseResultCode() {
		if (responseBody == null) {
			return -12;
		}
		try {
			// A missing result field reads as empty, which errorCodeFor maps to -12.
			String result = new JSONObject(responseBody).optString("result", "");
			return "OK".equals(result) ? 0 : errorCodeFor(result);
		} catch (JSONException e) {
			Logger.logError(LOG_TAG, "bad response: " + e);
			return -12;
		}
	}

	HttpsURLConnection openConnection(LightStorageRequest request) {
		try {
			HttpsURLConnection connection = (HttpsURLConnection) new URL(request.getUrl()).openConnection();
			// The connect waits up to 30 seconds and each read up to 60.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			request.setRequestHeaders(connection);
			// The method is read back after setRequestHeaders, so only requests that set POST,
			// such as TokenRequest, get an output stream and a writeBody call; doOutput has to be
			// set before getOutputStream.
			if ("POST".equals(connection.getRequestMethod())) {
				connection.setDoOutput(true);
				BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
				request.writeBody(connection, bos);
				bos.flush();
				bos.close();
			}
			return connection;
		} catch (IOException e) {
			Logger.logError(LOG_TAG, "openConnection: " + e);
		} catch (ClassCastException e) {
			Logger.logError(LOG_TAG, "not an https URL: " + request.getUrl());
		}
		return null;
	}

	void disconnect(HttpsURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}

	static int errorCodeFor(String error) {
		// Example: "invalid_grant" and "invalid_token" both give -4, and any name not listed gives
		// -12.
		if ("invalid_request".equals(error)) {
			return -1;
		} else if ("already_exists".equals(error)) {
			return -2;
		} else if ("not_found".equals(error)) {
			return -5;
		} else if ("invalid_token".equals(error) || "invalid_grant".equals(error)) {
			return -4;
		} else if ("access_denied".equals(error)) {
			return -18;
		}
		return -12;
	}
}
