/*
 * WebView that can render its full content into an RGB_565 bitmap. captureAsync sizes a bitmap
 * from the view width and the content height, scaled by the zoom values set through setScale and
 * setDefaultScale. It draws into a canvas bound to that bitmap, and onDraw hands the view to the
 * listener once when it sees that canvas. The bitmap stays here until recycleBitmap or the next
 * capture.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

import eu.sellalin.ineoprint.ui.log.Logger;

public class CaptureWebView extends WebView {

	public CaptureWebView( Context context ) {
		super( context );
	}

	public CaptureWebView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public CaptureWebView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
	}

	public static interface OnCaptureListener {
		public void onCaptured( CaptureWebView view );
	}

	/**
	 * Set only after the capture canvas has been drawn, so getCapturedBitmap returns null until
	 * then.
	 */
	private boolean captured = false;

	private Bitmap bitmap = null;

	private Canvas canvas = null;

	private float scale = 0.f;

	private float defaultScale = 0.f;

	private OnCaptureListener readyListener = null;

	@Override
	protected void onDraw( final Canvas canvas ) {
		// A capture is reported only for the capture canvas, matched by identity, so ordinary
		// screen draws pass through. Clearing the listener and the canvas before the callback
		// makes it fire once per capture.
		super.onDraw( canvas );

		// キャプチャ可能か？
		if ( this.canvas != null && this.canvas.equals( canvas ) && readyListener != null ) {
			// ローカルにコピーしてリファレンスをクリア
			final OnCaptureListener listener = readyListener;
			readyListener = null;

			// キャプチャした
			this.canvas = null;
			captured = true;

			// 受信先に届ける
			listener.onCaptured( this );
		}
	}

	public void recycleBitmap() {
		if ( bitmap != null ) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public Bitmap getCapturedBitmap() {
		return captured ? bitmap : null;
	}

	/**
	 * Width grows by the ratio of current to default zoom. For example, scale 2.0 over default 1.0
	 * on a 500-pixel view gives 1000.
	 */
	private int getScaledWidth() {
		final float scaleWidth = scale / defaultScale;

		Logger.logDebug( "CaptureWebView", "scaleWidth " + scaleWidth );

		return (int) ( scaleWidth * getWidth() );
	}

	private int getScaledHeight() {
		Logger.logDebug( "CaptureWebView", "mScale " + scale );

		// Content height times the current zoom, so 3000 at scale 1.5 gives 4500.
		return (int) ( getContentHeight() * scale );
	}

	private Bitmap createBitmap( int width, int height ) {
		Bitmap bitmap = null;

		// Out-of-memory is caught and logged, so callers see null instead of a crash.
		try {
			bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );
		} catch ( OutOfMemoryError e ) {
			Logger.logDebug( "CaptureWebView", "failed create bitmap for heap over. "
					+ "width " + width + ", heigt " + height );
		}

		return bitmap;
	}

	public boolean canCreateBitmap() {
		boolean result = false;

		Bitmap bitmap = createBitmap( getScaledWidth(), getScaledHeight() );
		if ( bitmap != null ) {
			bitmap.recycle();
			result = true;
		}

		return result;
	}

	public void setDefaultScale( final float scale ) {
		this.defaultScale = scale;

		Logger.logDebug( "CaptureWebView", "mScaleDefault " + defaultScale );
	}

	public void setScale( final float scale ) {
		this.scale = scale;

		Logger.logDebug( "CaptureWebView", "mScale " + this.scale );
	}

	public boolean captureAsync( final OnCaptureListener listener ) {
		boolean result = false;

		if ( listener != null ) {
			// サイズを取得
			final int bitmapWidth = getScaledWidth();
			final int bitmapHeight = getScaledHeight();

			Logger.logDebug( "CaptureWebView", "bitmapWidth " + bitmapWidth + ", bitmapHeight " + bitmapHeight );

			// A zero or negative height leaves the previous capture state untouched and returns
			// false.
			if ( bitmapHeight > 0 ) {
				// 状態をクリアして、前回のキャプチャを解放
				captured = false;
				recycleBitmap();

				// キャプチャの領域を確保
				bitmap = createBitmap( bitmapWidth, bitmapHeight );
				if ( bitmap != null ) {
					// キャプチャ準備完了ハンドラの保持
					readyListener = listener;

					// キャプチャ準備
					canvas = new Canvas( bitmap );
					draw( canvas );

					result = true;
				}
			}
		}

		return result;
	}

}
