/*
 * Drives the device camera for scanning: it opens a back-facing camera, sizes its preview, runs
 * preview, autofocus and single-frame requests, and maps a centred scan box from screen pixels to
 * preview pixels. openDriver must come first, since it opens the camera and fills the screen and
 * preview resolutions that getFramingRect, getFramingRectInPreview and setDesiredCameraParameters
 * read. startPreview then enables requestPreviewFrame and requestAutoFocus, which act only while
 * previewing is true. Frame and focus results are routed to a handler and message set per request
 * on two shared callback objects. close releases the camera and drops the cached rectangles, so
 * they are recomputed after the next open.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public final class CameraManager {
  private static final String TAG = CameraManager.class.getSimpleName();
  /**
   * Clamp limits for the scan box in pixels; these defaults fit landscape, and getFramingRect
   * overwrites them with portrait limits, which then remain in place for later calculations.
   */
  private int minWidth = 240;
  private int minHeight = 240;
  private int maxWidth = 600;
  private int maxHeight = 400;
  /**
   * Null until openDriver opens a camera and again after close; while it is null most methods do
   * nothing or return null.
   */
  private Camera camera;
  /**
   * Cached scan boxes in screen and preview coordinates, built lazily on first request and cleared
   * by close.
   */
  private Rect framingRect;
  private Rect previewFramingRect;
  /**
   * Set by the first openDriver and never cleared, so the screen and preview resolutions from the
   * first open are kept across close and reopen.
   */
  private boolean initialized;
  /**
   * True between startPreview and stopPreview or close; it prevents a double start and gates frame
   * and focus requests.
   */
  private boolean previewing;
  private Point screenResolution;
  private Point previewResolution;
  private Context context;
  /**
   * Shared callback objects whose target handler and message are replaced on each request and
   * cleared on stopPreview.
   */
  private final CameraPreviewCallback previewCallback;
  private final AutoFocusHandler autoFocusCallback;

  /**
   * コンストラクタ
   * @param context コンテキスト
   */
  public CameraManager(Context context) {
    this.context = context;
    this.previewCallback = new CameraPreviewCallback(this);
    this.autoFocusCallback = new AutoFocusHandler();
  }
  
  /**
   * カメラオープン
   * @param holder SurfaceHolder
   * @param rotation 画面回転角度
   * @throws IOException
   * @throws KMAppException
   */
  public void openDriver(SurfaceHolder holder, int rotation) throws IOException, KMAppException {
    // An already open camera is reused; only the first call, or the first after close, opens a new
    // one.
    Camera theCamera = this.camera;
    
    if (theCamera == null) {
      theCamera = this.openCamera();
      if (theCamera == null) {
        // A null camera from openCamera is reported to the caller as an IOException.
        throw new IOException();
      } else {
        this.camera = theCamera;
      }
    }
    
    // Surface and orientation are applied on every call, so a new holder or rotation takes effect
    // without reopening.
    theCamera.setPreviewDisplay(holder);
    theCamera.setDisplayOrientation(rotation);
    
    // Resolution setup has to run before setDesiredCameraParameters, which reads
    // previewResolution.
    if (!this.initialized) {
      this.initialized = true;
      this.initFromCameraParameters();
    }
    
    this.setDesiredCameraParameters(theCamera);
  }
  
  /**
   * カメラクローズ
   */
  public void close() {

    Camera theCamera = this.camera;
    if (theCamera != null) {
      // Releasing also resets previewing and the cached rectangles, so the next open starts
      // preview afresh and recomputes the scan box; initialized stays set.
      theCamera.release();
      this.camera = null;
      this.previewing = false;
      this.framingRect = null;
      this.previewFramingRect = null;
    }
  }
  
  /**
   * プレビュー開始
   */
  public void startPreview() {
    Camera theCamera = this.camera;
    // The previewing flag stops a second call from restarting a preview that is already running.
    if (theCamera != null && !this.previewing) {
      theCamera.startPreview();
      this.previewing = true;
    }
  }
  
  /**
   * プレビュー停止
   */
  public void stopPreview() {
    if (this.camera != null && this.previewing) {
      this.camera.stopPreview();
      // Both callbacks get a null handler and message 0, so every later request must supply its
      // own target again.
      this.previewCallback.setHandler(null, 0);
      this.autoFocusCallback.setCallbackTarget(null, 0);
      this.previewing = false;
    }
  }
  
  /**
   * プレビューフレーム要求
   * @param handler ハンドラ
   * @param message 送信メッセージ
   */
  public void requestPreviewFrame(Handler handler, int message) {
    Camera theCamera = this.camera;
    if (theCamera != null && this.previewing) {
      // The preview callback is one-shot, so each further frame needs another call; its handler
      // and message are set before it is registered.
      this.previewCallback.setHandler(handler, message);
      theCamera.setOneShotPreviewCallback(this.previewCallback);
    }
  }
  
  /**
   * オートフォーカス要求
   * @param handler ハンドラ
   * @param message 送信メッセージ
   */
  public void requestAutoFocus(Handler handler, int message) {
    if (this.camera != null && this.previewing) {
      this.autoFocusCallback.setCallbackTarget(handler, message);
      // A RuntimeException from autoFocus is only logged, so the caller is not told that this
      // request failed.
      try {
        this.camera.autoFocus(this.autoFocusCallback);
      }
      catch (RuntimeException re) {
        Log.e(TAG, "requestAutoFocus RuntimeException");
      }
    }
  }
  
  /**
   * 画面サイズから算出した、画面中央の読み取り枠領域
   * @return 読み取り枠領域
   */
  public Rect getFramingRect() {
    // Computed once per open; it returns null with no camera and relies on screenResolution having
    // been set by openDriver.
    if (this.framingRect == null) {
      if (this.camera == null) {
        return null;
      }
      Point screenResolution = this.getScreenResolution();
      
      // Screens taller than wide switch the maximum to 400 wide by 600 tall, while the minimum
      // stays 240 by 240.
      if (screenResolution.x < screenResolution.y) {
        this.minWidth = 240;
        this.minHeight = 240;
        this.maxWidth = 400;
        this.maxHeight = 600;
        Logger.logDebug(TAG, "The screen orientation is portrait");
      } else {
        Logger.logDebug(TAG, "The screen orientation is landscape");
      }
      // Each side is three quarters of the screen, clamped to the limits, then centred. Example,
      // landscape 1280x720: width 960 clamps to 600, height 540 clamps to 400, left
      // (1280-600)/2=340, top (720-400)/2=160, giving Rect(340, 160, 940, 560).
      int width = screenResolution.x * 3 / 4;
      if (width < this.minWidth) {
        width = this.minWidth;
      } else if (width > this.maxWidth) {
        width = this.maxWidth;
      }
      int height = screenResolution.y * 3 / 4;
      if (height < this.minHeight) {
        height = this.minHeight;
      } else if (height > this.maxHeight) {
        height = this.maxHeight;
      }
      Logger.logDebug(TAG, "QR reading area. width:" + width + ", height:" + height);
      int leftOffset = (screenResolution.x - width) / 2;
      int topOffset = (screenResolution.y - height) / 2;
      this.framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
      Logger.logDebug(TAG, "Calculated framing rect: " + this.framingRect);
    }
    return this.framingRect;
  }
  
  /**
   * previewと対するFraming領域の計算
   * @return previewFramingRect
   */
  public Rect getFramingRectInPreview() {
    // Scales the screen box into preview pixels per axis by preview size over screen size,
    // multiplying first so integer division truncates only once. Example, a 1280x720 screen, an
    // 800x480 preview and box (340,160,940,560): left 340*800/1280=212, top 160*480/720=106, right
    // 587, bottom 373.
    if (this.previewFramingRect == null) {
      Rect framingRect = this.getFramingRect();
      if (framingRect == null) {
        return null;
      }
      Rect rect = new Rect(framingRect);
      Point cameraResolution = this.getPreviewResolution();
      Point screenResolution = this.getScreenResolution();
      rect.left = rect.left * cameraResolution.x / screenResolution.x;
      rect.right = rect.right * cameraResolution.x / screenResolution.x;
      rect.top = rect.top * cameraResolution.y / screenResolution.y;
      rect.bottom = rect.bottom * cameraResolution.y / screenResolution.y;
      this.previewFramingRect = rect;
    }
    return this.previewFramingRect;
  }
  
  /**
   * Crops the raw frame to the part under the scan box in preview coordinates; width and height
   * are the full frame size, and null comes back while no camera is open.
   */
  public CropLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    Rect rect = this.getFramingRectInPreview();
    if (rect == null) {
      return null;
    }
    CropLuminanceSource source = new CropLuminanceSource(data,
        width,
        height,
        rect.left,
        rect.top,
        rect.width(),
        rect.height(),
        false);
    
    return source;
  }
  
  private void initFromCameraParameters() {
    // Display size is read in the current orientation, so a portrait screen gives x smaller than
    // y, which findBestPreviewSize and getFramingRect use to detect portrait.
    Camera.Parameters parameters = this.camera.getParameters();
    WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    Display display = manager.getDefaultDisplay();
    int width = 0;
    int height = 0;

    width = display.getWidth();
    height = display.getHeight();

    this.screenResolution = new Point(width, height);
    this.previewResolution = findBestPreviewSize(parameters, this.screenResolution);
  }
  
  public Point getPreviewResolution() {
    return previewResolution;
  }

  private Point getScreenResolution() {
    return this.screenResolution;
  }
  
  /**
   * Keeps preview sizes between 76,800 (320x240) and 384,000 pixels, with width and height swapped
   * on portrait screens. Among those whose aspect ratio is within 0.1 of the screen's, it picks
   * the one whose height is closest to the screen height, with the earliest winning ties. Without
   * such a size it falls back to the first size in the pixel range. The returned point uses the
   * camera's own unswapped width and height.
   */
  private static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
    double screenAspectRatio = (double) screenResolution.x / screenResolution.y;
    List<Camera.Size> rawSortedSupportedPreviewSizes = parameters.getSupportedPreviewSizes();

    int maxWidth = screenResolution.y;

    // Holds the smallest height distance found so far among sizes that passed the aspect test.
    double mostSuitableAspectRatio = Double.MAX_VALUE;
    Camera.Size optimalSize = null;
    Camera.Size fixedSize = null;

    // Resolution
    int desiredPixels = 320 * 240;
    int lowerPixelsLimit = desiredPixels;
    int upperPixelsLimit = desiredPixels * 5;

    boolean isCurrentPortraitOrientation = screenResolution.x < screenResolution.y;

    for (Camera.Size currentSize : rawSortedSupportedPreviewSizes) {
        int realWidth = isCurrentPortraitOrientation ? currentSize.height : currentSize.width;
        int realHeight = isCurrentPortraitOrientation ? currentSize.width : currentSize.height;

        int pixels = realWidth * realHeight;

        // pixel check
        if (pixels < lowerPixelsLimit || pixels > upperPixelsLimit) {
            continue;
        } 

        int currentWidth = Math.abs(realHeight - maxWidth);

        // This compares only against aspect-matching sizes, because the best distance is updated
        // nowhere else.
        boolean maxExceed = currentWidth < mostSuitableAspectRatio;

        // the first size closer than the best so far is kept as a fallback
        if (maxExceed && fixedSize == null)
            fixedSize = currentSize;

        // Example, a portrait 720x1280 screen (ratio 0.5625, target height 1280): 640x480 becomes
        // 480x640, ratio 0.75, so it serves only as the fallback; 640x360 becomes 360x640, ratio
        // 0.5625, distance 640, so it becomes optimal.
        if (Math.abs((double) realWidth / realHeight - screenAspectRatio) > 0.1)
            continue; // we will keep the best previous solution

        if (maxExceed) {
            mostSuitableAspectRatio = currentWidth;
            optimalSize = currentSize;
        }
    }

    // An aspect-matching size takes precedence over the fallback.
    if (optimalSize != null)
        fixedSize = optimalSize;

    return new Point(fixedSize.width, fixedSize.height);
  }
  private void setDesiredCameraParameters(Camera theCamera) throws IOException {
    // Runs on every openDriver; a null parameter set is reported as an IOException.
    Camera.Parameters parameters = theCamera.getParameters();
    if (parameters == null) {
      Log.e(TAG, "setDesiredCameraParameters parameters == null");
      throw new IOException();
    }
    // Auto focus is set only when the camera lists it; otherwise the focus mode is left unchanged.
    String focusMode = findSettableValue(parameters.getSupportedFocusModes(),
        new String[] { Camera.Parameters.FOCUS_MODE_AUTO });
    
    if (focusMode != null) {
      parameters.setFocusMode(focusMode);
    }

    parameters.setPreviewSize(this.previewResolution.x, this.previewResolution.y);
    
    theCamera.setParameters(parameters);
  }
  
  /**
   * Used only on API levels below Gingerbread, where the camera count and facing cannot be
   * queried.
   */
  private boolean isCameraAvailable(Context context) {
    PackageManager pm = context.getPackageManager();
    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      return true;
    } else {
      return false;
    }
  }
  
  private Camera openCamera() throws KMAppException {
    // From Gingerbread on, the first back-facing camera is opened, otherwise camera 0; a device
    // reporting no cameras throws KMAppException.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      int numberOfCameras = Camera.getNumberOfCameras();
      if (numberOfCameras == 0) {
        Log.w(TAG, "No cameras!");
        throw new KMAppException();
      }
      
      // Search for the back facing camera
      int cameraId = 0;
      // When no back-facing camera is found, the loop ends with cameraId equal to numberOfCameras,
      // which selects the camera 0 branch.
      for (; cameraId < numberOfCameras; cameraId++) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          break;
        }
      }
      if (cameraId < numberOfCameras) {
        Log.i(TAG, "Opening camera #" + cameraId);
        return Camera.open(cameraId);
      } else {
        Log.i(TAG, "No camera facing back; returning camera #0");
        return Camera.open(0);
      }
    } else {
      if (!this.isCameraAvailable(this.context)) {
        Log.w(TAG, "No cameras!");
        throw new KMAppException();
      } 
      return Camera.open();
    }
  }

  /**
   * Searches for first valid match from given list of available values
   *
   * @param supportedValues from camera
   * @param desiredValues desired values in order of preference
   * @return first available option from your list
   */
  private static String findSettableValue(Collection<String> supportedValues, String... desiredValues) {
    // Returns the first desired value the camera supports, checked in the caller's order; null
    // when supportedValues is null or nothing matches.
    String result = null;
    Log.i(TAG, "Supported values: " + supportedValues);
    if (supportedValues != null) {
      for (String desiredValue : desiredValues) {
        if (supportedValues.contains(desiredValue)) {
          result = desiredValue;
          break;
        }
      }
    }
    Log.i(TAG, "Settable value: " + result);
    return result;
  }
}
