/*
 * Drives the QR code path end to end under Robolectric. A QR image is drawn into a synthetic NV21
 * preview frame and pushed through the shadow camera's preview callback into CaptureActivity. The
 * tests then check what the activity returns and what it leaves in PrinterConnectionData. setUp
 * must run first so that a back camera exists, and waitFor alternates main-looper idling with
 * short sleeps so decoding work can finish. The first test also hands the capture result back to
 * SelectMfpActivity and checks the registration intent it then starts.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import eu.sellalin.ineoprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** QR code: the capture screen decodes a camera frame and hands the MFP to Select MFP. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Before
    public void setUp() {
        // Registers a back-facing camera with id 0 in ShadowCamera so the capture screen has a
        // camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // PrinterConnectionData is read through static getters, so it is cleared here to keep one
        // test's scanned values out of the next.
        PrinterConnectionData.clear();
    }

    /**
     * Polls for up to 10 seconds; on timeout it returns quietly and leaves the following
     * assertions to report the failure. Each round idles the main looper so posted results land,
     * then sleeps 20 ms.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A camera frame (NV21) showing the text as a QR code inside the viewfinder. */
    private static byte[] frameWithQrCode(String text, CameraManager cameraManager) throws Exception {
        Point size = cameraManager.getPreviewResolution();
        Rect frame = cameraManager.getFramingRectInPreview();
        // Leaves 4 white pixels on each side of the code inside the framing rectangle; for
        // example, a 200 x 180 rectangle gives a 172-pixel code drawn from (left+4, top+4).
        int side = Math.min(frame.width(), frame.height()) - 8;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane; for 640
        // x 480 that is 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.x * size.y * 3 / 2];
        // Luma 0xFF is white and chroma 0x80 is neutral, so the frame is plain white before the
        // dark modules go in.
        Arrays.fill(data, (byte) 0xFF);
        Arrays.fill(data, size.x * size.y, data.length, (byte) 0x80);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Only the luma byte of each dark module is set to 0. The row is offset by the
                    // rectangle top plus the margin, and the column by its left plus the margin.
                    data[(frame.top + 4 + y) * size.x + frame.left + 4 + x] = 0;
                }
            }
        }
        return data;
    }

    private static CaptureActivity startCapture() {
        // setup() takes the activity through create, start and resume. surfaceCreated is then
        // called by hand and the looper idled, so what it posts has run before any frame is fed.
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        activity.surfaceCreated(preview.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void showToCamera(CaptureActivity activity, String text) throws Exception {
        CameraManager cameraManager = activity.getCameraManager();
        // The camera is read by reflection from CameraManager's private field "camera", and
        // invokePreviewCallback hands the frame to the preview callback set on it.
        Camera camera = ReflectionHelpers.getField(cameraManager, "camera");
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(text, cameraManager));
    }

    @Test
    public void qrCodeFillsTheConnectionDataAndSelectMfpStartsTheRegistration() throws Exception {
        // Select MFP opens the scanner through its action
        ActivityController<SelectMfpActivity> controller = Robolectric.buildActivity(SelectMfpActivity.class).setup();
        SelectMfpActivity select = controller.get();
        select.launchQrScanner();
        // The scan intent is kept so that the same request can be answered later through
        // receiveResult.
        Intent scan = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals("eu.sellalin.ineoprint.action.QRCODE", scan.getAction());
        // Pausing after the launch puts Select MFP in the background while the scanner is in
        // front.
        controller.pause();

        CaptureActivity capture = startCapture();
        showToCamera(capture, "{\"ip\":\"127.0.0.1\",\"name\":\"Office MFP\",\"mac\":\"00:20:6b:00:00:01\"}");
        waitFor(capture::isFinishing);

        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertTrue(result.getBooleanExtra("QRcodeRegistMode", false));
        assertEquals("127.0.0.1", PrinterConnectionData.getIp());
        assertEquals("Office MFP", PrinterConnectionData.getName());

        // back in Select MFP the registration of the scanned MFP starts
        shadowOf(select).receiveResult(scan, Activity.RESULT_OK, result);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        Intent register = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals("mfp_regist", register.getStringExtra("extra_operation_type"));
        MFPConnectionInfo info = (MFPConnectionInfo) register.getSerializableExtra("extra_mfp_connect_info");
        assertEquals("127.0.0.1", info.getIp());
        assertEquals(1, info.getReadDataType());
    }

    @Test
    public void codeWithoutAddressAsksToScanAgain() throws Exception {
        CaptureActivity capture = startCapture();
        // The JSON has a name but no ip, so the screen shows msg_printerinfo_error and stays open
        // for another scan.
        showToCamera(capture, "{\"name\":\"no address\"}");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(capture.getString(R.string.msg_printerinfo_error), shadowOf(dialog).getMessage().toString());
        assertFalse(capture.isFinishing());
    }
}
