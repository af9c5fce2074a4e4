/*
 * Runs an exchange with an ISO-DEP tag. It sends a single zero byte at offset 0, reads 32 bytes
 * from offset 0, encrypts those bytes plus the PIN through the native library, frames the result
 * with a 2-byte length, and writes it from offset 0x0800 in chunks of at most 0xF8 bytes. Any
 * failed step returns false. cancel() sets a flag that is checked before each chunk and never
 * cleared.
 */
package eu.sellalin.ineoprint.nfcauth;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.kmbt.pagescopemobile.NativeLibrary;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import eu.sellalin.ineoprint.nfc.ApduUtil;
import eu.sellalin.ineoprint.ui.log.Logger;

public class TagAuthenticator {

	private static final String TAG = TagAuthenticator.class.getSimpleName();
	private static final byte[] ZERO_BYTES = new byte[] { (byte) 0x00 };
	
	private boolean cancelled = false;

	/**
	 * Reads a 32-byte key from the NFC tag, encrypts it together with the user PIN
	 * and writes the result back to the tag in chunks.
	 *  
	 * @param tag NFC tag
	 * @param userPin user PIN
	 * @return `true` if all encrypted data was written to the tag
	 */
	public boolean authenticate(Tag tag, String userPin) {
		boolean authenticated = false;
    	// IsoDep.get returns null for a tag without ISO-DEP support, and the method then returns
    	// false without connecting.
    	IsoDep isoDep = IsoDep.get(tag);
    	if (isoDep != null) {
    		try {
    			isoDep.connect();
    		}
    		catch (IOException ioe) {
    			Logger.logDebug(TAG, "IOException");
    			return false;
    		}
    		try {
    			byte[] emptyResult = sendApdu(isoDep, ApduUtil.buildUpdateBinary((short) 0, ZERO_BYTES, true));
    			if (!ApduUtil.isSuccessResponse(emptyResult)) {
    				return false;
    			}
    			byte[] readResult = sendApdu(isoDep, ApduUtil.buildReadBinary((short) 0, (byte) 32, true));
    			if (!ApduUtil.isSuccessResponse(readResult)) {
    				return false;
    			}
    			
    			// The data left after stripStatusWord must be exactly 32 bytes; any other length
    			// returns false before encryption.
    			byte[] keyBytes = ApduUtil.stripStatusWord(readResult);
    			if (keyBytes == null || keyBytes.length != 32) {
    				return false;
    			}
    			
    			byte[] encryptedData = encryptAndFrame(keyBytes, userPin);
    			if (encryptedData == null) {
    				return false;
    			}

    			// Example: 256 encrypted bytes frame to 258, sent as 248 bytes at 0x0800 and then
    			// 10 bytes at 0x08F8.
    			int encryptedBytesRemaining = encryptedData.length;
    			int encryptedBytesSent = 0;
    			int chunkSize;
    			short currentOffset = 0x0800;
    			while (encryptedBytesRemaining > 0) {
    				// A cancel stops the write before the next chunk; chunks already sent are not
    				// undone.
    				if (isCancelled()) {
    					return false;
    				}
    				else if (encryptedBytesRemaining < 0x00f8) {
    					chunkSize = encryptedBytesRemaining;
    				}
    				else {
    					chunkSize = 0x00f8;
    				}
    				byte[] updateResult = sendApdu(isoDep, ApduUtil.buildUpdateBinary(currentOffset, 
    						Arrays.copyOfRange(encryptedData, encryptedBytesSent, encryptedBytesSent + chunkSize), true));
    				if (!ApduUtil.isSuccessResponse(updateResult)) {
    					return false;
    				}
    				encryptedBytesRemaining = encryptedBytesRemaining - chunkSize;
    				encryptedBytesSent = encryptedBytesSent + chunkSize;
    				currentOffset += chunkSize;
    			}
    			
    			authenticated = true;
    		} 
    		catch (IOException ioe) {
    			Logger.logDebug(TAG, "IOException");
    		} 
    		finally {
    			try { 
    				isoDep.close();
    			}
    			catch (IOException ioe) {
    				Logger.logDebug(TAG, "IOException when close()");
    			}
    		}
    	}
    	return authenticated;
	}
	
	/**
	 * The flag is never reset, so after cancel() every later authenticate on this instance returns
	 * false at the first chunk.
	 */
	public void cancel() {
		this.cancelled = true;
	}
	
	private boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * The tag bytes are decoded with the platform default charset and joined with the PIN before
	 * encryption. ByteBuffer writes the length prefix big-endian, so 300 bytes gives 0x01 0x2C.
	 */
	private byte[] encryptAndFrame(byte[] contentKey, String userPin) {

		String stringToEncrypt = new String(contentKey) + userPin;
		
		final String serverPublicKey = "ENCRYPTION_KEY_PLACEHOLDER";
		
		byte[] encryptedData = new NativeLibrary().EncryptPassWordBinary(serverPublicKey, stringToEncrypt);
		
		// 2-byte length prefix followed by the encrypted data
		byte[] result = new byte[2 + encryptedData.length];
		ByteBuffer sizeBuffer = ByteBuffer.allocate(2);
		sizeBuffer.putShort((short) encryptedData.length);
		System.arraycopy(sizeBuffer.array(), 0, result, 0, 2);
		System.arraycopy(encryptedData, 0, result, 2, encryptedData.length);
		return result;
	}
	
	private byte[] sendApdu(IsoDep isoDep, byte[] command) throws IOException {
		return isoDep.transceive(command);
	}
}
