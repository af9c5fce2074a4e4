/*
 * Handles commands from an external NFC reader under Android host card emulation. Each command
 * APDU goes to a CommandProcessor, created as an NfcAuthHandler on first use, and its reply bytes
 * are returned to the reader. Deactivation drops the processor, so the next session starts with a
 * fresh one.
 */
package eu.sellalin.ineoprint.nfc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import eu.sellalin.ineoprint.nfcauth.NfcAuthHandler;
import eu.sellalin.ineoprint.ui.log.Logger;

@SuppressLint("NewApi")
public class NfcCardReaderService extends HostApduService {

    private final static String TAG = NfcCardReaderService.class.getSimpleName();

    // Handle Command APDU  which sent from NFC Card Reader.
    private CommandProcessor mSequence;

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        // Created lazily on the first APDU after start or after deactivation.
        if (mSequence == null) {
            // Should be used custom class which implements CommandProcessor interface.
            mSequence = new NfcAuthHandler();
        }
        byte[] response = mSequence.process(this, commandApdu);
        return response;
    }

    @Override
    public void onDeactivated(int reason) {
        // release CommandProcessor.
        mSequence = null;
        Logger.logDebug(TAG, "onDeactivated");
    }

    public static interface CommandProcessor {
        byte[] process(Context context, byte[] commandApdu);
    }
}
