/*
 * Builds and parses ISO 7816-style APDUs as byte arrays. READ BINARY and UPDATE BINARY commands
 * are assembled by buildCommand from a header, an optional Lc, data and Le. The response helpers
 * check, strip or append the trailing two-byte status word. CardReader uses the builders with the
 * proprietary flag, and uses the success and strip helpers on each reply.
 */
package eu.sellalin.ineoprint.nfc;

import java.util.Arrays;

/**
 * Utility class for ISO-DEP technology.
 */
public class ApduUtil {

    public static int mode = 0;
    public static int lastStatus = -1;

    private static final byte[] SUCCESS_STATUS = { (byte)0x90, (byte)0x00 };

    private static final byte APDU_CLA = (byte) 0x00;
    private static final byte APDU_INS_READ = (byte) 0xB0;
    private static final byte APDU_INS_UPDATE = (byte) 0xD6;

    /**
     * Returns the INS byte (index 1) in a one-byte array, or null when fewer than two bytes are
     * given.
     */
    public static byte[] getInstruction(byte[] commandApdu) {
        if (commandApdu == null || 1 >= commandApdu.length) return null;

        return new byte[] { commandApdu[1] };
    }

    public static byte[] getCommandData(byte[] apdu) {
        if (apdu == null || 4 >= apdu.length) return null;

        // Lc at index 4 is read as a signed byte, so lengths of 128 or more come out negative and
        // yield null; e.g. 00 D6 00 00 02 AA BB returns AA BB.
        final int dataLen = apdu[4];
        if (dataLen <= 0 || (5 + dataLen > apdu.length)) return null;

        return Arrays.copyOfRange(apdu, 5, 5+dataLen);
    }

    public static byte[] stripStatusWord(byte[] response) {
        // A reply holding only the status word gives null rather than an empty array.
        if (response == null || 2 >= response.length) return null;

        return Arrays.copyOfRange(response, 0, response.length - 2);
    }

    public static byte[] makeStatusWord(byte sw1, byte sw2) {
        return appendStatusWord(null, sw1, sw2);
    }

    public static byte[] appendStatusWord(byte[] data, byte sw1, byte sw2) {
        int len = 2;
        if (data != null) len += data.length;

        final byte[] response = new byte[len];
        // Copies only when data is non-empty, so null data yields just sw1 sw2.
        if (2 < len) System.arraycopy(data, 0, response, 0, data.length);
        response[len-2] = sw1;
        response[len-1] = sw2;

        return response;

    }

    public static byte[] buildReadBinary(final short offset, final byte len, final boolean proprietary) {
        // The offset goes big-endian into P1 and P2; e.g. offset 0x0800 with length 0xFB gives 00
        // B0 08 00 FB, and the proprietary flag then turns P1 into 0x48.
        final byte[] offsetBytes = shortToBytes(offset);
        final byte[] command = buildCommand(
                APDU_CLA, APDU_INS_READ, offsetBytes[0], offsetBytes[1], null, null, Byte.valueOf(len)
        );
        if (proprietary) setClaFlag(command);

        return command;
    }

    public static byte[] buildUpdateBinary(final short offset, final byte[] data, final boolean proprietary) {
        final byte[] offsetBytes = shortToBytes(offset);
        final byte[] command = buildCommand(
                APDU_CLA, APDU_INS_UPDATE, offsetBytes[0], offsetBytes[1], Byte.valueOf((byte)(data.length )), data, null
        );

        if (proprietary) setClaFlag(command);

        return command;
    }

    public static boolean isSuccessResponse(byte[] response) {
        boolean result = false;

        // Compares the last two bytes with 90 00 from the end, so any data before them is ignored.
        if (response != null && SUCCESS_STATUS.length <= response.length) {
            result = true;

            for (int i = 0; i < SUCCESS_STATUS.length; i++) {
                if (response[response.length - 1 - i] != SUCCESS_STATUS[SUCCESS_STATUS.length - 1 - i]) {
                    result = false;
                    break;
                }
            }
        }

        return result;

    }

    private static byte[] shortToBytes(final short val) {
        return new byte[] { (byte) (val >>> 8), (byte) (val & 0xFF) };
    }

    /**
     * Lays out CLA INS P1 P2, then adds Lc, data and Le each only when non-null, and sizes the
     * array to match.
     */
    private static byte[] buildCommand(byte cla, byte ins, byte p1, byte p2, Byte lc, byte[] data, Byte le) {
        int len = 4; // B1,B2,B3,B4
        if (lc != null) len++;
        if (data != null) len += data.length;
        if (le != null) len++;

        byte[] result = new byte[len];
        result[0] = cla;
        result[1] = ins;
        result[2] = p1;
        result[3] = p2;

        int idx = 4;
        if (lc != null) result[idx++] = lc;
        if (data != null) {
            for (byte b: data) {
                result[idx++] = b;
            }
        }
        if (le != null) result[idx++] = le;

        return result;
    }

    private static void setClaFlag(byte[] apdu) {
        if (apdu == null || 2 > apdu.length) return;

        // Replace the upper four bits of byte 2 with 0100.
        apdu[2] &= 0x0F;
        // Index 2 is P1 from buildCommand, the offset's high byte, so any bits 12 to 15 of the
        // offset passed in are lost.
        apdu[2] |= 0x40;
    }

}
