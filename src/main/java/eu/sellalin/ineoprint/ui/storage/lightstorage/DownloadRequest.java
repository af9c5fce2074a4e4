/*
 * Downloads one file by streaming a 200 response straight into destPath; configure sets the token,
 * source path and destination before the request is sent. This replaces the base class's response
 * handling, which would buffer the whole body as text.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches one file into a local path. A 200 answer carries the file bytes; any other answer is
 * the JSON error object.
 */
class DownloadRequest extends LightStorageRequest {
	private String destPath = null;

	void configure(AuthToken token, String srcPath, String destPath) {
		this.token = token;
		this.path = srcPath;
		this.destPath = destPath;
	}

	@Override
	String getUrl() {
		return apiBase() + "LSDownload?path=" + encode(path);
	}

	@Override
	int handleResponse(HttpsURLConnection connection) throws IOException {
		int responseCode = connection.getResponseCode();
		if (responseCode != 200) {
			// readResponse returns non-zero only when no stream was available; otherwise the
			// stored JSON body gives the code, for example {"result":"not_found"} gives -5.
			int ret = readResponse(connection, responseCode);
			return ret != 0 ? ret : parseResultCode();
		}
		InputStream in = connection.getInputStream();
		// Opening the destination overwrites an existing file, and the finally block closes both
		// streams even when a read or write throws.
		OutputStream out = new FileOutputStream(destPath);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			out.close();
			in.close();
		}
		return 0;
	}
}
