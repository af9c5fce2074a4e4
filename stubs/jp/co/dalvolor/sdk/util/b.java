// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Encryption of values the app keeps in its databases (through CryptUtil), and the device id.
 * Text is stored as the Base64 form of the cipher text; byte data as the raw cipher text.
 */
public class b {

	/** An id of this phone (ANDROID_ID, or a name-based UUID of the package when there is none). */
	public static String a(Context context) {
		String id = null;
		if (context != null) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				id = null;
			}
		}
		if (id == null || id.length() == 0) {
			String seed = context != null ? context.getPackageName() : "sdk";
			id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
		}
		return id;
	}

	/** Encrypts text into its Base64 form, which the app keeps in TEXT columns; null stays null. */
	public static String a(Context context, String text) {
		if (text == null) {
			return null;
		}
		byte[] enc = CryptUtil.encrypt(context, text.getBytes(StandardCharsets.UTF_8));
		return enc == null ? null : Base64.getEncoder().encodeToString(enc);
	}

	/** Encrypts bytes; null stays null. */
	public static byte[] a(Context context, byte[] data) {
		return CryptUtil.encrypt(context, data);
	}

	/** Decrypts what a(Context, String) gave, read back as text; null when it cannot. */
	public static String b(Context context, String stored) {
		if (stored == null) {
			return null;
		}
		try {
			byte[] dec = CryptUtil.decrypt(context, Base64.getDecoder().decode(stored.trim()));
			return dec == null ? null : new String(dec, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Decrypts what a(Context, byte[]) gave; null when it cannot. */
	public static byte[] b(Context context, byte[] stored) {
		return CryptUtil.decrypt(context, stored);
	}
}
