/*
 * Reads a length-prefixed file from an ISO-DEP tag over one connection. It writes the byte 01 at
 * offset 0 with UPDATE BINARY, reads a two-byte big-endian size back from offset 0, then fetches
 * that many bytes in READ BINARY chunks starting at offset 0x800. Every command goes through
 * ApduUtil with the proprietary flag, and each reply must end in 90 00. Any failed step, a short
 * reply, an I/O error or cancel() between chunks makes readCard return null. The tag is closed
 * whenever connect succeeded.
 */
package eu.sellalin.ineoprint.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.IOException;

public class CardReader {

    private final static String TAG = CardReader.class.getSimpleName();

    private final static byte[] PAYLOAD_ONE = {(byte) 0x01};

    // Set by cancel() to stop reading.
    private boolean cancelled = false;

    // ISO-DEP で読み込んだ内容を byte 型の配列に格納して返す
    public byte[] readCard(Tag tag) {
        byte[] resultData = null;
        IsoDep isoDep = IsoDep.get(tag);
        boolean connected = false;

        // Tags without ISO-DEP support return null without connecting.
        if (isoDep == null) return resultData;

        boolean isFinished = false;
        try {
            // connect
            isoDep.connect();
            // Set only after connect succeeds, so finally closes only an open connection.
            connected = true;

            byte[] response = null;
            byte[] command = null;
            // Runs once; each break jumps past the remaining steps with resultData still null.
            do {
                // Write the payload at offset 0
                command = ApduUtil.buildUpdateBinary((short) 0, PAYLOAD_ONE, true);
                response = sendCommand(isoDep, command);
                if (!ApduUtil.isSuccessResponse(response)) {
                    Logger.logDebug(TAG, "not success response");
                    break;
                }

                // Read file size
                command = ApduUtil.buildReadBinary((short) 0, (byte) 0x02, true);
                response = sendCommand(isoDep, command);
                if (!ApduUtil.isSuccessResponse(response)) {
                    Logger.logDebug(TAG, "not success response.");
                    break;
                }
                byte[] sizedata = ApduUtil.stripStatusWord(response);

                // readFile
                if (sizedata != null && sizedata.length == 2) {
                    // Big-endian unsigned value, so bytes 01 2C give 300.
                    int size = ((sizedata[0] & 0xFF) << 8) + (sizedata[1] & 0xFF);
                    if (size <= 0) {
                        Logger.logDebug(TAG, "size is zero");
                        break;
                    }

                    resultData = new byte[size];
                    int dataOffset = 0;
                    // 0xFB is 251 bytes per READ BINARY.
                    int READ_LENGTH = 0x00FB; // BASIC READ_LENGTH => 0x00FB.
                    short fileOffset = 0x800;
                    int remainingLength = size;

                    while (0 < remainingLength) {
                        if (isCancelled()) {
                            Logger.logDebug(TAG, "cancelled");
                            break;
                        }
                        int readLength;
                        // With size 300, chunks of 251 and 49 bytes are read from offsets 0x800
                        // and 0x8FB.
                        if (remainingLength < READ_LENGTH) {
                            readLength = remainingLength;
                        } else {
                            readLength = READ_LENGTH;
                        }

                        // READ from CARD by size per READ_LENGTH.
                        command = ApduUtil.buildReadBinary(fileOffset, (byte) (readLength & 0xFF), true);
                        response = sendCommand(isoDep, command);
                        if (!ApduUtil.isSuccessResponse(response)) {
                            Logger.logDebug(TAG, "not success response.");
                            break;
                        }

                        byte[] readData = ApduUtil.stripStatusWord(response);
                        // A chunk must be exactly the requested length; a reply holding only the
                        // status word also fails here because stripStatusWord returns null.
                        if (readData == null || readData.length != readLength) {
                            Logger.logDebug(TAG, "invalid response data");
                            break;
                        }

                        // finish one READ and add READ_DATA to resultData.
                        System.arraycopy(readData, 0, resultData, dataOffset, readData.length);

                        dataOffset += readLength;
                        remainingLength -= readLength;
                        fileOffset += readLength;
                    }

                    // Any break inside the loop leaves bytes remaining, so partial data is
                    // discarded.
                    isFinished = (remainingLength == 0x0000);
                    if (!isFinished) resultData = null;
                } else {
                    // resultData stays null on this path.
                    Logger.logDebug(TAG, "innvalid size");
                }
            } while (false);
        } catch (IOException ex) {
            // Errors from connect or transceive end the read with null.
            Logger.logDebug(TAG, "IOException");
            resultData = null;
        } finally {
            if (connected) {
                try {
                    isoDep.close();
                } catch (IOException ex) {
                    // A close failure is only logged, and the read result is still returned.
                    Logger.logDebug(TAG, "IOException when close()");
                }
            }
        }

        return resultData;
    }

    public void cancel()
    {
        // Never cleared, so later readCard calls on this instance stop before the first data
        // chunk.
        cancelled = true;
    }

    private boolean isCancelled()
    {
        return cancelled;
    }


    // Send Command-APDU and receive responsed APDU from Contact-less card.
    private byte[] sendCommand(IsoDep isoDep, byte[] command) throws IOException {
        Logger.logDebug(TAG, "Command = " + Util.bytesToHex(command));
        // The reply still carries its status word, which readCard checks and strips.
        byte[] response = isoDep.transceive(command);
        Logger.logDebug(TAG, "Response = " + Util.bytesToHex(response));
        return response;
    }

}
