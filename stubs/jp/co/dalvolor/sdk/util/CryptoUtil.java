// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encrypts text with a caller's key (AES, key derived from the given key text); the result is
 * Base64 text.
 */
public class CryptoUtil {

	public static String encrypt(Context context, String text, String key) {
		if (text == null) {
			return null;
		}
		try {
			byte[] out = CryptUtil.encrypt(CryptUtil.key(key != null ? key : ""),
					text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(Context context, String text, String key) {
		if (text == null) {
			return null;
		}
		try {
			byte[] out = CryptUtil.decrypt(CryptUtil.key(key != null ? key : ""),
					Base64.getDecoder().decode(text));
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
