package eu.sellalin.ineoprint.ui.selectmfp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import eu.sellalin.ineoprint.R;

import java.util.Map;

/**
 * Runs on the decode thread's looper. Each frame ends with decode_succeeded, carrying the Result,
 * or decode_failed, posted to the activity's handler.
 */
final class DecodeHandler extends Handler {

	private static final String logTag = DecodeHandler.class.getSimpleName();

	private boolean running = true;
	private final MultiFormatReader reader;
	private final CaptureActivity activity;

	DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
		reader = new MultiFormatReader();
		reader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// After quit, any messages still queued are dropped.
		if (!running) {
			return;
		}
		switch (message.what) {
		case R.id.decode:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			running = false;
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * Decode the data within the viewfinder rectangle. For efficiency, reuse
	 * the same reader objects from one decode to the next.
	 * 
	 * @param data
	 *            The YUV preview frame.
	 * @param width
	 *            The width of the preview frame.
	 * @param height
	 *            The height of the preview frame.
	 */
	private void decode(byte[] data, int width, int height) {

		Result rawResult = null;

		CropLuminanceSource source = null;
		try {
			// An IllegalArgumentException while building the source is treated as a failed decode
			// for this frame.
			source = activity.getCameraManager().buildLuminanceSource(
				data, width, height);	
		} catch (IllegalArgumentException e) {
			// ソースを作成できない場合は、デコード処理をスキップする
			source = null;
		}


		Result rawResult2 = null;
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				rawResult2 = reader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// continue
			} finally {
				// reset runs in finally, so reader state from this frame never carries into the
				// next one.
				reader.reset();
			}
		} 

		Handler handler = activity.getHandler();
		if (rawResult2 != null) {
			rawResult = rawResult2;
		}

		if (rawResult != null) {
			// If the activity has no handler, the result is discarded without notice.
			if (handler != null) {
				Message.obtain(handler, R.id.decode_succeeded, rawResult).sendToTarget();
			}

		} else {
			if (handler != null) {
				Message.obtain(handler, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
