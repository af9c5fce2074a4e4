/*
 * Turns the stored MAC address into a stable 8-byte identifier: separators are stripped, letters
 * are upper-cased, the text is hashed with SHA-256 and the first bytes are kept. getKeyString
 * hex-encodes that identifier for NfcAuthHandler. Until a MAC is stored, getKeyString returns an
 * empty string and getKey returns null.
 */
package eu.sellalin.ineoprint.nfcauth;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.AppPreferences;

/**
 * Derives the card ID this phone shows to an MFP's IC card reader (card reader authentication).
 * The ID comes from the MAC address stored when card reader authentication was turned on, so it
 * stays the same for this phone and is the one registered on the MFP.
 */
public class KeyDerivation {

    /**
     * Number of digest bytes the card ID keeps (16 hex digits).
     */
    private static final int KEY_BYTES = 8;

    /**
     * Returns the card ID as upper-case hex digits, or "" while no MAC address is stored.
     */
    public static String getKeyString(Context context) {
        // An unavailable digest or encoding also comes back as null, so callers see it as a
        // missing ID.
        byte[] key = getKey(context);
        if (key == null) {
            return "";
        }
        return Util.bytesToHex(key).toUpperCase(Locale.US);
    }

    /**
     * Returns the card ID bytes, or null while no MAC address is stored.
     */
    public static byte[] getKey(Context context) {
        String mac = AppPreferences.getInstance().getCardIdMacAddress(context);
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        // Separators and letter case do not change the ID: "00:20:6b:00:00:01" and
        // "00-20-6B-00-00-01" give the same key.
        String normalized = mac.replace(":", "").replace("-", "").toUpperCase(Locale.US);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The UTF-8 form of the upper-cased, separator-free text is hashed.
            byte[] hash = digest.digest(normalized.getBytes("UTF-8"));
            byte[] key = new byte[KEY_BYTES];
            // Keeps bytes 0 to 7 of the 32-byte digest; changing KEY_BYTES changes every card ID
            // already registered on an MFP.
            System.arraycopy(hash, 0, key, 0, KEY_BYTES);
            return key;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
