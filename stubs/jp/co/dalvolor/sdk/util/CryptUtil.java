// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts data kept on this device (passwords in the app's databases) with AES; the key is
 * derived from the application's package name. The output is the random IV followed by the
 * cipher text.
 */
public class CryptUtil {

	private static final String SALT = "jp.co.dalvolor.sdk.CryptUtil";

	static SecretKeySpec key(String seed) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] k = md.digest((seed + SALT).getBytes(StandardCharsets.UTF_8));
		byte[] k16 = new byte[16];
		System.arraycopy(k, 0, k16, 0, 16);
		return new SecretKeySpec(k16, "AES");
	}

	static String seed(Context context) {
		String name = context != null ? context.getPackageName() : null;
		return name != null ? name : "sdk";
	}

	static byte[] encrypt(SecretKeySpec key, byte[] data) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] body = c.doFinal(data);
		byte[] out = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return out;
	}

	static byte[] decrypt(SecretKeySpec key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
		return c.doFinal(data, 16, data.length - 16);
	}

	/** Encrypts data; null for null data or on failure. */
	public static byte[] encrypt(Context context, byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return encrypt(key(seed(context)), data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decrypts what encrypt gave; null for null data or on failure. */
	public static byte[] decrypt(Context context, byte[] data) {
		if (data == null || data.length < 17) {
			return null;
		}
		try {
			return decrypt(key(seed(context)), data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
