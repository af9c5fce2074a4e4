/*
 * process checks the APDU, builds the card content on the first acceptable command, then
 * dispatches on the instruction byte. readBinary serves either the size header or a slice of the
 * content. content and counted are cached per handler, so a change to the settings or the stored
 * MAC only takes effect with a new handler.
 */
package eu.sellalin.ineoprint.nfcauth;

import android.content.Context;

import java.util.Arrays;

import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.nfc.ApduUtil;
import eu.sellalin.ineoprint.nfc.NfcCardReaderService;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * Answers an IC card reader on behalf of this phone (card reader authentication). The phone acts
 * as a card holding one file, the card ID of KeyDerivation, laid out the way CardReader reads a
 * card: READ BINARY at offset 0 gives the two-byte big-endian size, the content starts at 0x0800,
 * and UPDATE BINARY (the reader's request flag) is accepted. Offsets carry the proprietary flag
 * in the upper four bits of P1. One handler serves one reader session.
 */
public class NfcAuthHandler implements NfcCardReaderService.CommandProcessor {

    private static final String TAG = NfcAuthHandler.class.getSimpleName();

    private static final byte INS_SELECT = (byte) 0xA4;
    private static final byte INS_READ_BINARY = (byte) 0xB0;
    private static final byte INS_UPDATE_BINARY = (byte) 0xD6;

    private static final int CONTENT_OFFSET = 0x0800;

    private byte[] content = null;
    private boolean counted = false;

    @Override
    public byte[] process(Context context, byte[] commandApdu) {
        byte[] ins = ApduUtil.getInstruction(commandApdu);
        // Any APDU shorter than the four header bytes is rejected before P1 and P2 are read.
        if (ins == null || commandApdu.length < 4) {
            return ApduUtil.makeStatusWord((byte) 0x67, (byte) 0x00); // wrong length
        }
        // Nothing is served while card reader authentication is off or no card ID exists yet.
        if (content == null) {
            if (!AppPreferences.getInstance().getNfcAuthSettings(context).cardReaderAuthEnabled) {
                Logger.logDebug(TAG, "card reader authentication is off");
                return ApduUtil.makeStatusWord((byte) 0x6A, (byte) 0x82); // file not found
            }
            String key = KeyDerivation.getKeyString(context);
            if (key.length() == 0) {
                Logger.logDebug(TAG, "no card id");
                return ApduUtil.makeStatusWord((byte) 0x6A, (byte) 0x82);
            }
            // Cached for the rest of the session; the bytes are the hex digits themselves, so 16
            // characters give a 16-byte file.
            content = key.getBytes();
        }

        switch (ins[0]) {
        case INS_SELECT:
        case INS_UPDATE_BINARY:
            // SELECT is accepted for any target, and UPDATE BINARY discards its data; both just
            // return success.
            return ApduUtil.makeStatusWord((byte) 0x90, (byte) 0x00);
        case INS_READ_BINARY:
            return readBinary(commandApdu);
        default:
            return ApduUtil.makeStatusWord((byte) 0x6D, (byte) 0x00); // instruction not supported
        }
    }

    private byte[] readBinary(byte[] apdu) {
        // Worked example: P1 0x88 and P2 0x00 give (0x08 << 8) | 0x00 = 0x0800, the first content
        // byte; the upper nibble of P1 is dropped.
        int offset = ((apdu[2] & 0x0F) << 8) | (apdu[3] & 0xFF);
        // Le 0 (or missing) asks for as much as there is.
        int length = (apdu.length > 4) ? (apdu[apdu.length - 1] & 0xFF) : 0;

        if (offset == 0) {
            // Size header: 16 bytes of content give {0x00, 0x10}.
            byte[] size = { (byte) (content.length >>> 8), (byte) (content.length & 0xFF) };
            return ApduUtil.appendStatusWord(size, (byte) 0x90, (byte) 0x00);
        }
        int start = offset - CONTENT_OFFSET;
        if (start < 0 || start >= content.length) {
            return ApduUtil.makeStatusWord((byte) 0x6B, (byte) 0x00); // wrong parameters
        }
        // With Le 8 at offset 0x0800 the reply is bytes 0 to 7; a following read at 0x0808 returns
        // bytes 8 to 15 and reaches the end.
        int end = (length == 0) ? content.length : Math.min(content.length, start + length);
        byte[] data = Arrays.copyOfRange(content, start, end);
        // Counting waits for a read that reaches the last byte, and counted limits it to once per
        // handler however often the reader rereads.
        if (end == content.length && !counted) {
            // The whole card ID has been read once: one card authentication.
            counted = true;
            AppAnalyticsManager.getInstance().countUpCardAuth();
        }
        return ApduUtil.appendStatusWord(data, (byte) 0x90, (byte) 0x00);
    }
}
