// Stand-in for the maker's native library (libpagescopemobile, not available here): a Java body written from the app's callers.
package com.kmbt.pagescopemobile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import jp.co.dalvolor.sdk.StandInDevice;
import jp.co.dalvolor.sdk.common.ProhibitCombCheckResultList;
import jp.co.dalvolor.sdk.common.ProhibitCombData;
import jp.co.dalvolor.sdk.util.CryptoUtil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Password encryption (AES through javax.crypto), image to PDF conversion (pdfbox) and the check
 * of prohibited setting combinations (rules from the device settings, "prohibit.rules").
 */
public class NativeLibrary {

	/** Current setting values of the combination check, by kind. */
	private static final Map<Integer, Integer> state = new HashMap<Integer, Integer>();

	// ---- passwords ----

	public String EncryptPassWord(String key, String password) {
		return CryptoUtil.encrypt(null, password, key);
	}

	public String EncryptPassWordFromUserKey(String key, String password) {
		return CryptoUtil.encrypt(null, password, key);
	}

	public String DecryptPassWord(String key, String encrypted) {
		return CryptoUtil.decrypt(null, encrypted, key);
	}

	public byte[] EncryptPassWordBinary(String key, String data) {
		String enc = CryptoUtil.encrypt(null, data, key);
		return enc == null ? new byte[0] : java.util.Base64.getDecoder().decode(enc);
	}

	public String DecryptPassWordBinary(String key, byte[] data) {
		if (data == null) {
			return null;
		}
		return CryptoUtil.decrypt(null, java.util.Base64.getEncoder().encodeToString(data), key);
	}

	// ---- images to PDF ----

	/**
	 * Writes the images (PNG or JPEG) in srcPaths to the PDF file pdfPath, one page per image,
	 * scaled to fit a page of paper (0 A4, 1 Letter) in direction (0 landscape, 1 portrait).
	 * Returns 0, or 1 when an image cannot be read or the PDF cannot be written.
	 */
	public int invokeNativeFunction(String pdfPath, String[] srcPaths, int count, int paper, int direction) {
		if (pdfPath == null || srcPaths == null) {
			return 1;
		}
		PDRectangle size = paper == 1 ? PDRectangle.LETTER : PDRectangle.A4;
		if (direction == 0) {
			size = new PDRectangle(size.getHeight(), size.getWidth());
		}
		PDDocument doc = new PDDocument();
		try {
			for (int i = 0; i < count && i < srcPaths.length; i++) {
				if (srcPaths[i] == null || !new File(srcPaths[i]).isFile()) {
					return 1;
				}
				PDImageXObject image = PDImageXObject.createFromFile(srcPaths[i], doc);
				PDPage page = new PDPage(size);
				doc.addPage(page);
				float scale = Math.min(size.getWidth() / image.getWidth(), size.getHeight() / image.getHeight());
				float w = image.getWidth() * scale;
				float h = image.getHeight() * scale;
				PDPageContentStream cs = new PDPageContentStream(doc, page);
				try {
					cs.drawImage(image, (size.getWidth() - w) / 2, (size.getHeight() - h) / 2, w, h);
				} finally {
					cs.close();
				}
			}
			doc.save(pdfPath);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		} finally {
			try {
				doc.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	// ---- prohibited combinations ----

	/** Starts a new check with no values set. */
	public void ProhibitCombInitialization(ProhibitCombData data, String name) {
		synchronized (state) {
			state.clear();
		}
	}

	/**
	 * Sets kind to value (0 clears it) and returns the number (1..) of the first rule the current
	 * values break, or 0.
	 */
	public int ProhibitCombCheck(int kind, int value) {
		synchronized (state) {
			set(kind, value);
			String[] rules = rules();
			for (int i = 0; i < rules.length; i++) {
				if (breaks(rules[i], kind)) {
					return i + 1;
				}
			}
			return 0;
		}
	}

	/**
	 * Like ProhibitCombCheck, listing for every broken rule the values of its other settings it
	 * conflicts with (prohibit id = value id; a one-setting rule gives its own value; message 2:
	 * not allowed); returns their count.
	 */
	public int ProhibitCombCheckResults(int kind, int value, ProhibitCombCheckResultList results) {
		synchronized (state) {
			set(kind, value);
			int n = 0;
			String[] rules = rules();
			for (int i = 0; i < rules.length; i++) {
				if (breaks(rules[i], kind)) {
					String[] pairs = rules[i].split("&");
					for (String pair : pairs) {
						String[] kv = pair.trim().split("=");
						if (Integer.parseInt(kv[0].trim()) != kind || pairs.length == 1) {
							if (results != null) {
								results.add(Integer.parseInt(kv[1].trim()), 2, 0);
							}
							n++;
						}
					}
				}
			}
			return n;
		}
	}

	private static void set(int kind, int value) {
		if (value == 0) {
			state.remove(kind);
		} else {
			state.put(kind, value);
		}
	}

	private static String[] rules() {
		String r = StandInDevice.get("prohibit.rules", "");
		return r.length() == 0 ? new String[0] : r.split(";");
	}

	/** True when the rule names kind and all its pairs hold now. */
	private static boolean breaks(String rule, int kind) {
		boolean names = false;
		for (String pair : rule.split("&")) {
			String[] kv = pair.trim().split("=");
			if (kv.length != 2) {
				return false;
			}
			try {
				int k = Integer.parseInt(kv[0].trim());
				int v = Integer.parseInt(kv[1].trim());
				Integer now = state.get(k);
				if (now == null || now.intValue() != v) {
					return false;
				}
				names |= k == kind;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return names;
	}
}
