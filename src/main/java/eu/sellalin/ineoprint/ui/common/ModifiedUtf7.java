/*
 * Converts strings to and from a UTF-7 variant. Printable ASCII is kept, '&' becomes "&-", and
 * each run of other characters becomes '&', then its UTF-16BE bytes in Base64 with ',' for '/' and
 * no padding, then '-'. encode scans once, tracking where the current non-ASCII run began. decode
 * reverses this, copying text until '&' and decoding the run up to the next '-'. An encoding error
 * makes either method return an empty string.
 */
package eu.sellalin.ineoprint.ui.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.apache.james.mime4j.util.CharsetUtil;

/**
 *
 * 修正されたUTF-7のエンコード/デコードを行います。
 *
 */
public class ModifiedUtf7 {

    /** 自身のインスタンス */
    private final static ModifiedUtf7 mInstance = new ModifiedUtf7();

    /**
     * 現在の設定で ModifiedUtf7 インスタンスを構築します。
     */
    private ModifiedUtf7() {
    }

    /**
     * 指定された文字列を ModifiedUtf7 形式にエンコードします。
     * @param str エンコードする文字列
     * @return エンコードされた文字列
     */
    public static String encode(String str) {

        String convStr = str;

        // Fast path: pure ASCII without '&' needs no escaping and is returned as given.
        if (CharsetUtil.isASCII(str) == true && str.contains("&") == false) {
            return convStr;
        }

        // UTF-16でいったんエンコード
        String utf16;
        try {
            // Round-trips through UTF-16BE so the loop walks UTF-16 code units.
            byte[] temp = str.getBytes("UTF-16BE");
            utf16 = new String(temp, "UTF-16BE");
        } catch(UnsupportedEncodingException e) {
            return "";
        }

        // BASE64変換
        StringBuilder output = new StringBuilder();
        // -1 means no non-ASCII run is open; otherwise it holds the run's first index.
        int unicodeBegin = -1;
        for (int i = 0; i < utf16.length(); ++i) {
            char cbyte = utf16.charAt(i);

            // 0x20 to 0x7e is space through tilde; any other unit, including control characters,
            // joins the open run.
            if (0x20 <= cbyte && cbyte <= 0x7e) {
                // printable ascii case should not be encoded. just append it.
                if (unicodeBegin >= 0) {
                    // A printable character closes the open run first, so "日本a" emits "&ZeVnLA-"
                    // and then 'a'.
                    output.append('&');
                    try {
                        output.append(encodeUtf16Chunk(utf16.substring(unicodeBegin, i)));
                    } catch(UnsupportedEncodingException e) {
                        return "";
                    }
                    output.append('-');
                    unicodeBegin = -1;
                }

                if (cbyte == '&') {
                    // A literal '&' is escaped so decode does not take it as a run start: "a&b"
                    // becomes "a&-b".
                    output.append("&-");
                } else {
                    output.append(cbyte);
                }
            } else {
                // non printable ascii case. retrieve chunk and encode it
                if (unicodeBegin == -1) {
                    unicodeBegin = i;
                }
            }
        }

        // Flushes a run that reaches the end of the string.
        if (unicodeBegin >= 0) {
            output.append('&');
            try {
                output.append(encodeUtf16Chunk(utf16.substring(unicodeBegin)));
            } catch(UnsupportedEncodingException e) {
                return "";
            }
            output.append('-');
        }
        convStr = output.toString();
        return convStr;
    }

    /**
     * 文字列を UTF-16BE に変換し、BASE64形式にエンコードします。
     * @param chunk 変換する文字列
     * @return エンコードされた文字列
     * @throws UnsupportedEncodingException
     */
    private static String encodeUtf16Chunk(String chunk)
            throws UnsupportedEncodingException {

        byte[] utf16bytes = chunk.getBytes("UTF-16BE");

        return base64Encode(utf16bytes);
    }

    /**
     * BASE64形式にエンコードを行います。
     * 「/」は「,」に置き換え、パディングは取り除きます。
     */
    private static String base64Encode(byte[] insrc) {
        // NO_WRAP keeps the output on one line. The 4 bytes of "日本" give "ZeVnLA==", which becomes
        // "ZeVnLA" below.
        String str = Base64.encodeToString(insrc, Base64.NO_WRAP);

        // ',' replaces '/', and everything from the first '=' is dropped, which removes only the
        // padding.
        str = str.replace('/', ',');
        final int idx = str.indexOf('=');
        if (idx >= 0) {
            str = str.substring(0, idx);
        }

        return str;
    }

    /**
     * ModifiedUtf7 形式の文字列をデコードします。
     * @param str デコードする文字列
     * @return デコードされた文字列
     */
    public static String decode(String str) {

        String convStr = str;

        if (str.contains("&") == false) {
            return convStr;
        }

        // byte[]の要素が US-ASCII に対応した値かどうか 要チェック
        byte[] ascii;
        try {
            // Encoding to US-ASCII gives one byte per char, so ascii and str share indexes; chars
            // outside ASCII become '?'.
            ascii = str.getBytes("US-ASCII");
        } catch(UnsupportedEncodingException e) {
            return "";
        }

        StringBuilder output = new StringBuilder();

        for (int i = 0; i < ascii.length; ++i) {
            char cbyte = (char) str.charAt(i);
            if (cbyte != '&') {
                // ascii case. just append it.
                output.append(cbyte);
                continue;
            }

            // case by cbyte
            if (ascii.length <= ++i) {
                // A '&' as the last character has no run after it, so the whole decode yields "".
                try {
                    throw new Exception("not root");
                } catch(Exception err) {
                    return "";
                }
            }

            if (ascii[i] == '-') {
                // special case "&-" -> "&"
                output.append('&');
                continue;
            }

            // base64 case
            // search for '-'
            StringBuilder base64EncodedBuf = new StringBuilder();
            // Collects Base64 characters up to the closing '-' or the end; the outer loop's ++i
            // then steps past the '-'.
            for (; i < ascii.length; ++i) {
                if (ascii[i] == '-') {
                    break;
                }
                base64EncodedBuf.append((char)ascii[i]);
            }

            try {
                // A bad chunk length makes decodeUtf16Chunk throw, so decode returns "".
                output.append(decodeUtf16Chunk(base64EncodedBuf.toString()));
            } catch(UnsupportedEncodingException e) {
                return "";
            }
        }

        convStr = output.toString();
        return convStr;
    }

    private static String decodeUtf16Chunk(String encodedChunk)
            throws UnsupportedEncodingException {

        byte[] unicodeBytes = base64Decode(encodedChunk);
        // base64Decode returns null when the length cannot be padded to a valid Base64 block.
        if (unicodeBytes == null) {
            throw new UnsupportedEncodingException("invalid chunk length");
        }
        return new String(unicodeBytes, "UTF-16BE");
    }

    private static byte[] base64Decode(String encodedStr) {

        byte[] outByte = null;

        String fixedStr = encodedStr.replace(',', '/');
        // '-' binds tighter than '&', so this is (4 - length) & 3. Length 6 gives 2, 7 gives 1, 8
        // gives 0 and 5 gives 3.
        int padSize= 4 - fixedStr.length() & 3;
        if (padSize == 4) {
            outByte = Base64.decode(fixedStr, Base64.NO_WRAP);
        } else {
            // A length one more than a multiple of 4 cannot be valid Base64, so outByte stays
            // null.
            if (padSize == 3) {
                try {
                    throw new Exception("not root");
                } catch(Exception err) {
                }
            } else {
                // Pads with padSize '=' signs: "ZeVnLA" (6 chars) gets "==", and with padSize 0
                // nothing is added.
                outByte = Base64.decode(fixedStr + repeat(padSize, "="),
                        Base64.NO_WRAP);
            }
        }

        return outByte;
    }

    /**
     * Returns num copies of str; a zero or negative num gives "".
     */
    private static String repeat(int num, String str) {
        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        while (i < num) {
            stringBuffer.append(str);
            i++;
        }
        return stringBuffer.toString();
    }
}
