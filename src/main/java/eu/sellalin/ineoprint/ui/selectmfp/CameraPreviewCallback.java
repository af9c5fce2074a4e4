/*
 * Forwards a camera preview frame to a handler as a message whose arg1 and arg2 are the preview
 * width and height and whose obj is the frame bytes. Delivery is one-shot: the handler is dropped
 * after one frame, so setHandler must be called again before each wanted frame.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

final class CameraPreviewCallback implements Camera.PreviewCallback {
    private static final String logTag = CameraPreviewCallback.class.getSimpleName();
    private final CameraManager configManager;
    private Handler previewHandler;
    private int previewMessage;

    CameraPreviewCallback(CameraManager configManager) {
        this.configManager = configManager;
    }

    void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = this.configManager.getPreviewResolution();
        if (this.previewHandler != null) {
            this.previewHandler.obtainMessage(this.previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            this.previewHandler = null;
        } else {
            Log.d(logTag, "Got preview callback, but no handler for it");
        }
    }
}
