/*
 * Receives camera auto-focus results and forwards each one to the handler registered through
 * setCallbackTarget, as a message with the success flag, delivered 1.5 seconds later. The handler
 * is used for a single callback, so setCallbackTarget must be called again before each focus
 * request whose result should be delivered.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusHandler implements Camera.AutoFocusCallback {

    private static final String LOG_TAG = AutoFocusHandler.class.getSimpleName();

    private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

    private Handler handler;
    private int messageWhat;

    void setCallbackTarget(Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(messageWhat, Boolean.valueOf(success));
            handler.sendMessageDelayed(message, AUTOFOCUS_INTERVAL_MS);
            // Cleared so that a repeated callback logs instead of sending a second message.
            handler = null;
        } else {
            Log.d(LOG_TAG, "Got auto-focus callback, but no handler for it");
        }
    }
}
