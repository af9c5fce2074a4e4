/*
 * Runs a full-screen camera preview that scans a QR code and stores the decoded text through
 * PrinterConnectionData. The screen orientation is fixed once in onCreate, and the same table
 * lookup gives the rotation that is passed to CameraManager.openDriver. The camera opens only once
 * a preview surface exists. onResume builds a new CameraManager and either opens it at once, if
 * the surface survived a pause, or waits for surfaceCreated. Opening creates a
 * CaptureActivityHandler, which drives the preview, autofocus and decode messages and calls
 * handleDecodeResult on success. Usable data ends the activity with RESULT_OK; otherwise an error
 * dialog is shown.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.Result;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMActivity;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;

import java.io.IOException;

public final class CaptureActivity extends PSMActivity implements SurfaceHolder.Callback
{

    private static final String TAG = CaptureActivity.class.getSimpleName();

    // [rotation mode][display rotation] -> {requested screen orientation, camera display degrees}
    private static final int[][][] MODERN_ORIENTATION_TABLE = {
        {{ ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 90 },   {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 0 },
         {ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, 270 },{ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 180 }},
        {{ ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 0 },   {ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, 270 },
         {ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 180 }, {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 90 }},
    };
    /**
     * Used below Gingerbread, where only plain portrait and landscape are requested, so rotations
     * 180 and 270 map to the same entries as 0 and 90.
     */
    private static final int[][][] LEGACY_ORIENTATION_TABLE = {
        {{ ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 90 }, {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 0 },
         {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 90 }, {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 0 }},
        {{ ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 0 }, {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 90 },
         {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 0 }, {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 90 }},
    };

    /**
     * Reset on each resume, cancelled on pause and shut down on destroy.
     */
    private ActivityTimeoutTimer inactivityTimer;

    /**
     * Both fields are filled by lockOrientationFromDisplay in onCreate before any camera work:
     * screenOrientation goes to setRequestedOrientation and displayDegrees goes to openDriver.
     */
    private int screenOrientation;
    private int displayDegrees;

    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private TextView statusView;

    /**
     * True between surfaceCreated and surfaceDestroyed. It survives a pause, so onResume can tell
     * whether surfaceCreated will still be called.
     */
    private boolean hasSurface;

    /**
     * Holds the last dialog shown, so that onDestroy can dismiss it.
     */
    private AlertDialog errorDialog = null;


    /**
     * Null until initCamera succeeds, and null again after onPause.
     */
    public Handler getHandler()
    {
        return handler;
    }

    CameraManager getCameraManager()
    {
        return cameraManager;
    }


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.capture);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hasSurface = false;
        inactivityTimer = new ActivityTimeoutTimer(this);

        // Must run first, because setRequestedOrientation reads the field it fills.
        lockOrientationFromDisplay();

        setRequestedOrientation(screenOrientation);

        eu.sellalin.ineoprint.ui.log.Logger.logDebug(TAG, "The screen orientation is mDisplayOrientation:" + screenOrientation);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A new manager is built on each resume because onPause closes the previous one.
        cameraManager = new CameraManager(getApplication());
        viewfinderView = (ViewfinderView)findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        statusView = (TextView)findViewById(R.id.status_view);
        // Cleared so that initCamera builds a fresh handler; the old one was quit in onPause.
        handler = null;

        resetStatusView();

        SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface)
        {
            // The activity was paused but not stopped, so the surface still exists.
            // Therefore surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        }
        else
        {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        	/* deprecated setting, but required on Android versions prior to 3.0 */
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        inactivityTimer.resetTimeout();
    }

    @Override
    protected void onPause()
    {
        if (handler != null)
        {
            // The handler is quit before the camera closes: quitSynchronously stops the preview
            // and waits up to half a second for the decode thread while the camera is still open.
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.cancelTimeout();

        cameraManager.close();

        // If the surface never appeared, the callback is removed so a late surfaceCreated cannot
        // open the camera while paused.
        if (!hasSurface)
        {
            SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }

        super.onPause();

        // Keep-screen-on was set in onCreate and is cleared on every pause, so only the first
        // resume after creation keeps the screen awake.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy()
    {
        inactivityTimer.shutdown();

        // If the dialog is active close it to prevent a window leak.
        if (errorDialog != null && errorDialog.isShowing())
        {
            errorDialog.dismiss();
        }

        super.onDestroy();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // A null holder is only logged; the code still goes on and passes it to initCamera.
        if (holder == null)
        {
            Log.e(TAG, "surfaceCreated holder == null");
        }
        // This flag ensures only one of onResume and this callback opens the camera for a given
        // surface.
        if (!hasSurface)
        {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Only the flag is reset here; the camera is shut down in onPause.
        hasSurface = false;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult The contents of the barcode.
     */
    public void handleDecodeResult(Result rawResult)
    {
        // Called by CaptureActivityHandler when it receives its decode_succeeded message.
        processDecodeResult(rawResult);
    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult The contents of the barcode.
     */
    private void processDecodeResult(Result rawResult)
    {
        // The text must be stored first, because hasValidPrinterInfo reads it back through
        // PrinterConnectionData.
        saveScannedText(rawResult.getText());
        // hasValidPrinterInfo returns true when the data is unusable, so the negated branch is the
        // success path. It returns RESULT_OK with an intent that carries QRcodeRegistMode=true.
        if(!hasValidPrinterInfo())
        {
            Intent intent = new Intent("eu.sellalin.ineoprint.action.SELECT_MFP");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("QRcodeRegistMode", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else{
            // The handler stays in its SUCCESS state and requests no more frames until
            // resumeDecoding is called.
            showPrinterInfoError();
        }
    }

    /**
     * Initializes various things to enable QR Code scanning
     *
     * @param holder The holder of the surface used to display the camera's preview.
     */
    private void initCamera(SurfaceHolder holder)
    {
        try
        {
            // displayDegrees comes from the orientation table that was chosen in onCreate.
            cameraManager.openDriver(holder, displayDegrees);

            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (handler == null)
            {
                // The handler constructor starts the decode thread and the preview, then requests
                // the first frame and an autofocus pass.
                handler = new CaptureActivityHandler(this, cameraManager);
            }

        }
        catch (IOException ioe)
        {
            // IO and runtime failures share the generic camera error dialog; a KMAppException gets
            // the not-supported dialog instead.
            Log.e(TAG, "initCamera IOException");
            showCameraError();
        }
        catch (RuntimeException e)
        {
            Log.e(TAG, "initCamera RuntimeException");
            showCameraError();
        }
        catch (KMAppException e)
        {
            Log.e(TAG, "initCamera KMAppException");
            showCameraNotSupportedError();
        }
    }

    /**
     * Show an error dialog describing a camera error has occurred.
     */
    private void showCameraError()
    {
        // Storing the dialog lets onDestroy dismiss it; a cancel, such as the back key, goes to
        // the paired cancel listener.
        errorDialog = MfpUtils.showOkDialog(this, getString(R.string.error_dlg_title_qrcode), getString(R.string.msg_camera_error),
                        new FinishOnClickListener(this), null);
        errorDialog.setOnCancelListener(new FinishOnCancelListener(this));
    }

    /**
     * Show an error dialog describing PrinterInfo.
     */
    private void showPrinterInfoError()
    {
        errorDialog = MfpUtils.showOkDialog(this, getString(R.string.error_dlg_title_qrcode), getString(R.string.msg_printerinfo_error),
                        new RetryOnClickListener(this), null);
        errorDialog.setOnCancelListener(new RetryOnCancelListener(this));
    }

    private void resetStatusView()
    {
        statusView.setText(R.string.msg_default_status);
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
    }

    public void restartPreview()
    {
        viewfinderView.refresh();
    }

    public void resumeDecoding()
    {
        resetStatusView();
        // Needs a handler created by initCamera. It puts the handler back into PREVIEW and
        // requests a new frame and autofocus.
        handler.restartPreviewAndDecode();
    }

    private void saveScannedText(String text)
    {
        PrinterConnectionData.setDataFromJson(text);
    }

    /**
     * Show an error dialog describing that the camera is not supported.
     */
    private void showCameraNotSupportedError()
    {
        errorDialog = MfpUtils.showOkDialog(this, getString(R.string.error_dlg_title_qrcode), getString(R.string.msg_camera_notsupport_error),
                        new FinishOnClickButtonListener(this), null);
        errorDialog.setOnCancelListener(new FinishOnCancelDialogListener(this));
    }

    private boolean hasValidPrinterInfo()
    {
        PrinterConnectionData.WirelessSettings ws = PrinterConnectionData.getWirelessSettings();
        // With no wireless settings, the result depends only on manually entered connection info:
        // if there is none, the data is unusable.
        if (ws == null)
        {
            // there are no WS Data at all, check on manually inputed info.
            return !PrinterConnectionData.hasConnectionInfo();
        }
        // In AP mode the data is unusable when it has neither an IP nor a host, or when a password
        // comes with neither an SSID nor a pre-SSID. Example: ssid "", preSsid "" and password "x"
        // gives true.
        if (ws.mode.equals("ap"))
        {
            // AP Mode
            if ((TextUtils.isEmpty(ws.ipAddress) && TextUtils.isEmpty(ws.host))
                || (TextUtils.isEmpty(ws.ssid) && TextUtils.isEmpty(ws.preSsid)
                    && !TextUtils.isEmpty(ws.password)))
            {
                return true;
            }
        }
        else if (ws.mode.equals("adapter"))
        {
            // Adapter mode also accepts an address already held by PrinterConnectionData, so it
            // fails only when all four address fields are empty; the password rule is the same as
            // in AP mode.
            String ip = PrinterConnectionData.getIp();
            String host = PrinterConnectionData.getHost();

            // Adapter-Mode
            if ((TextUtils.isEmpty(ip) && TextUtils.isEmpty(host) && TextUtils.isEmpty(ws.ipAddress) && TextUtils
                .isEmpty(ws.host))
                || (TextUtils.isEmpty(ws.ssid) && TextUtils.isEmpty(ws.preSsid) && !TextUtils.isEmpty(ws.password)))
            {
                return true;
            }
        }
        // Any other mode value counts as usable data.
        return false;
    }

    /**
     * Returns 1 when the display's natural orientation is landscape. This is judged by comparing
     * the current shape with the rotation: a tall display at 90 or 270 degrees, or a wide one at 0
     * or 180, must be landscape-natural. Example: 1280x800 at ROTATION_0 gives 1; at ROTATION_90
     * it gives 0.
     */
    private int getDisplayRotationMode()
    {
        int mode = 0;

        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int height = 0, width = 0;

        height = display.getHeight();
        width = display.getWidth();

        // check
        if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90
            && rotation != Surface.ROTATION_180 && rotation != Surface.ROTATION_270)
        {
            // not happen!
            Log.e(TAG, "The value of the unexpected was returned. rotation = " + rotation);
            // An unexpected rotation forces mode 1, and it stays 1 because the later checks only
            // ever assign 1.
            mode = 1;
        }

        if (width < height)
        {
            // portrait mode
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            {
                mode = 1;
            }
        }
        else
        {
            // landscape mode
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
            {
                mode = 1;
            }
        }

        return mode;
    }


    /**
     * Picks a fixed screen orientation matching the current rotation, and the camera degrees that
     * go with it, indexing the table by the rotation mode and then by the rotation.
     */
    private void lockOrientationFromDisplay()
    {

        int modeNum = getDisplayRotationMode();
        int orientationNum;
        int sdkInt = Build.VERSION.SDK_INT;
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90
            && rotation != Surface.ROTATION_180 && rotation != Surface.ROTATION_270)
        {
            Log.e(TAG, "The value of the unexpected was returned. rotation = " + rotation);
            orientationNum = 0;
        }
        else
        {
            // ROTATION_0 to ROTATION_270 are 0 to 3, so the rotation indexes the table row
            // directly; unexpected values fall back to entry 0.
            orientationNum = rotation;
        }
        // The reverse orientation constants exist only from Gingerbread on. Example: mode 0 at
        // ROTATION_270 gives REVERSE_LANDSCAPE with 180 degrees on newer systems, and LANDSCAPE
        // with 0 on older ones.
        if (sdkInt >= Build.VERSION_CODES.GINGERBREAD)
        {
            screenOrientation = MODERN_ORIENTATION_TABLE[modeNum][orientationNum][0];
            displayDegrees = MODERN_ORIENTATION_TABLE[modeNum][orientationNum][1];
        }
        else
        {
            screenOrientation = LEGACY_ORIENTATION_TABLE[modeNum][orientationNum][0];
            displayDegrees = LEGACY_ORIENTATION_TABLE[modeNum][orientationNum][1];
        }
    }
}
