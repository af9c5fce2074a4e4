package eu.sellalin.ineoprint.ui.selectmfp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.Result;

import eu.sellalin.ineoprint.R;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 *
 */
public final class CaptureActivityHandler extends Handler
{
	
	/**
	 * Each capture session's messages pass through one of three states. Only PREVIEW keeps
	 * autofocus and frame requests cycling.
	 */
	private static final String TAG = CaptureActivityHandler.class.getSimpleName();

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;
	private final CameraManager cameraManager;

	private enum State
	{
		PREVIEW, SUCCESS, DONE
	}

	CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager)
	{
		this.activity = activity;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		// This is only a placeholder state, because restartPreviewAndDecode() below switches it to
		// PREVIEW.
		state = State.SUCCESS;

		// Start ourselves capturing previews and decoding.
		this.cameraManager = cameraManager;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
			case R.id.auto_focus:
				// When one auto focus pass finishes, start another.
				if (state == State.PREVIEW)
				{
					cameraManager.requestAutoFocus(this, R.id.auto_focus);
				}
				break;
			case R.id.decode_succeeded:
				Log.d(TAG, "Got decode succeeded message");
				// Leaving PREVIEW stops the autofocus loop, and no new frame is requested until
				// restartPreviewAndDecode().
				state = State.SUCCESS;

				activity.handleDecodeResult((Result)message.obj);
				break;
			case R.id.decode_failed:
				state = State.PREVIEW;
				// Each failed frame immediately requests the next one, so decoding keeps running
				// while in PREVIEW.
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
				break;
		}
	}

	public void quitSynchronously()
	{
		// Set first so that a late auto_focus message does not re-arm focusing.
		state = State.DONE;
		cameraManager.stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();

		try
		{
			// Wait at most half a second
			decodeThread.join(500L);
		}
		catch (InterruptedException e)
		{
			Log.e(TAG, "quitSynchronously InterruptedException");
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.decode_succeeded);
		// Results that arrive after quitting must not reach the paused activity.
		removeMessages(R.id.decode_failed);
	}

	public void restartPreviewAndDecode()
	{
		state = State.PREVIEW;
		cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		cameraManager.requestAutoFocus(this, R.id.auto_focus);
        activity.restartPreview();
	}

}
