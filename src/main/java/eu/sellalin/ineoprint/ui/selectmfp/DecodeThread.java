/*
 * Runs a looper thread whose DecodeHandler is set up to recognise only QR codes. The constructor
 * builds the hint map. run() prepares the looper, creates the handler on this thread and then
 * releases the latch, so getHandler() blocks callers until the handler exists.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

	private static final String logTag = DecodeThread.class.getSimpleName();

	static final Collection<BarcodeFormat> DECODE_FORMATS = EnumSet
			.of(BarcodeFormat.QR_CODE);

	private final CaptureActivity activity;
	private final Map<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch handlerInitLatch;

	DecodeThread(CaptureActivity activity) {
		this.activity = activity;
		handlerInitLatch = new CountDownLatch(1);

		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

		Collection<BarcodeFormat> decodeFormats = EnumSet
				.noneOf(BarcodeFormat.class);
		decodeFormats.addAll(DECODE_FORMATS);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
	}

	Handler getHandler() {
		try {
			// Waits until run() has counted down; if the wait is interrupted it ends early and the
			// handler may still be null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			Log.e(logTag, "getHandler InterruptedException");
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		// Counting down must come before loop(), because loop() does not return until the looper
		// quits.
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
