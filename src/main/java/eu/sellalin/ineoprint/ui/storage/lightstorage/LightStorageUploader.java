/*
 * Uploads a local file to a storage path by streaming a multipart/form-data POST, as a subclass of
 * LightStorageRequest. The overrides supply the method and headers, the body, the URL and the
 * response handling. writeBody reads the token, destination path, local path and overwrite flag
 * that setUploadParams stores, so setUploadParams must be called before any request is sent. The
 * body has two parts: a JSON description of the target, then the raw file bytes copied in
 * throttled chunks.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import android.text.TextUtils;

import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ProtocolException;

import javax.net.ssl.HttpsURLConnection;

public class LightStorageUploader extends LightStorageRequest {
	
	private static final String LOG_TAG = LightStorageUploader.class.getSimpleName();

    private String localFilePath;
    private boolean overwrite;

	@Override
	void setRequestHeaders(HttpsURLConnection connection) throws ProtocolException {
		connection.setRequestMethod("POST");
		// The quotes belong only to the header parameter syntax; the body delimiters use the bare
		// boundary value with a leading "--".
		connection.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=%s", "\"boundaryPageScopeMobile\""));
		connection.setRequestProperty("Authorization", "Bearer " + token.accessToken);
		connection.setRequestProperty("Connection", "Keep-Alive");
	}

	@Override
	void writeBody(HttpsURLConnection connection, BufferedOutputStream bos) throws IOException {

		// path holds the destination storage path, not the local file; for "/docs/a.pdf" this
		// yields fileName "a.pdf" and targetDirectory "/docs".
		File file = new File(path);
		
		String fileName = file.getName();
		String targetDirectory = file.getParent();
		
		
		// First part, request_param: a small JSON object naming the target directory and file
		// name, with overwrite written as the quoted string "true" or "false".
		bos.write("--boundaryPageScopeMobile\r\n".getBytes());
		bos.write("Content-Type: text/plain; charset=utf-8\r\n".getBytes());
		bos.write("Content-Disposition: form-data; name=\"request_param\"\r\n".getBytes());
		bos.write("\r\n".getBytes());			
		bos.write("{\r\n".getBytes());
		bos.write(("\"target_directory_path\" : \"" + targetDirectory + "\",\r\n").getBytes());
		bos.write(("\"file_name\" : \"" + fileName + "\",\r\n").getBytes());
		bos.write(("\"overwrite\" : \"" + Boolean.toString(overwrite) + "\"\r\n").getBytes());
		bos.write("}\r\n".getBytes());
	
		// Second part, upload_file: the raw bytes of the file at localFilePath, sent as
		// application/octet-stream.
		bos.write("--boundaryPageScopeMobile\r\n".getBytes());
		bos.write((String.format("Content-Disposition: form-data; name=\"upload_file\"; filename=\"%s\"", fileName) + "\r\n").getBytes());
		bos.write("Content-Type: application/octet-stream\r\n".getBytes());
		bos.write("\r\n".getBytes());

		// Each read asks for at most 4095 bytes of the 4096-byte buffer, and each chunk is flushed
		// and then followed by a 10 ms pause; a 1 MiB file (1048576 bytes) takes 257 reads, adding
		// about 2.6 s of sleeps.
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(localFilePath));
		int READ_BLOCK_SIZE = 4096;
		byte data[] = new byte[READ_BLOCK_SIZE];
	    int readSize = 0;
	    try{
		    while ((readSize = bis.read(data,  0, READ_BLOCK_SIZE - 1)) != -1) {
		    	bos.write(data, 0, readSize);
		        bos.flush();	    
		        throttle();	
		    }
	
			// The trailing CRLF and the closing "--" delimiter are written only after the copy
			// loop reaches end of file, so a failed read leaves the body unterminated.
			bos.write("\r\n".getBytes());
			bos.write("--boundaryPageScopeMobile--\r\n".getBytes());
	    } catch (IOException e) {
			throw e;
	    } finally {
	    	// Closes only the local input stream, whether or not the copy succeeded; the output
	    	// stream bos is left open.
	    	bis.close();
	    }		
	}
	
	

	@Override
	String getUrl() {
		return apiBase() + "LSUpload/";
	}
	
	/**
	 * storageFilePath is the upload destination and is split into directory and name in writeBody;
	 * localFilePath is the source that is read.
	 */
	void setUploadParams(AuthToken token, 
			String storageFilePath, 
			String localFilePath,
			boolean overwrite) {
		this.token = token;
		this.path = storageFilePath;
		this.localFilePath = localFilePath;
		this.overwrite = overwrite;
	}
	
	/**
	 * Returns true only when the path has both a non-empty file name and a parent; "/docs/a.pdf"
	 * gives true, while "a.pdf" gives false because getParent returns null.
	 */
	boolean parseDateTime(String path) {
		File file = new File(path);
		
		String fileName = file.getName();
		String targetDirectory = file.getParent();
		
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(targetDirectory)) {
			return false;
		}
		return true;
	}
	

	@Override
	int handleResponse(HttpsURLConnection connection) throws IOException {
		
		int responseCode = connection.getResponseCode();
		Logger.logDebug(LOG_TAG, "Http Response Code = " + responseCode);		

		// Status codes 500 and 504 are mapped straight to -17 without reading the body; every
		// other code is parsed by the base class.
		if (responseCode == 500 || responseCode == 504) { // server error or gateway timeout: -17 without parsing
			return -17;
		} else {
			// Parse response
		    return super.readResponse(connection, responseCode);
		}		
	}
	
	/**
	 * An interrupt ends the 10 ms pause early and only prints a stack trace, so the upload loop
	 * continues.
	 */
	private void throttle() {		
		try {			
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace(); 
		}		
	}

}
