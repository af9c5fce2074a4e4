/*
 * Draws one drawable centred in the view and zooms it with pinch gestures. A single scale factor,
 * guarded by scaleLock, is reset to 1 and fitted to 80% of the view on each size change and on
 * resetZoom. updateBounds then shrinks the scaled size when either side exceeds twice the view,
 * grows it when both sides fall under half, writes the adjusted factor back into scale and sets
 * the centred bounds on the drawable, which onDraw paints over a light background. Touch events go
 * only to a ScaleGestureDetector whose listener is a ScanPathHelper built with this view.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PrintScanPreviewView extends View {

	private float scale = 1f;
	/**
	 * A separate String instance used only as the monitor around scale.
	 */
	private String scaleLock = new String();

	private Rect bounds;
	private ScaleGestureDetector scaleDetector;
	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScanPathHelper(this);
	private Drawable drawable;

	public PrintScanPreviewView(Context context){
		super(context);
		init(context);
	}

	public PrintScanPreviewView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}

	public PrintScanPreviewView(Context context, AttributeSet attrs, int defaultStyle){
		super(context, attrs, defaultStyle);
		init(context);
	}

	public PrintScanPreviewView(Context context, Drawable drawable){
		super(context);
		this.drawable = drawable;
		// Bounds start at the intrinsic size; updateBounds replaces them once the view has a size.
		this.drawable.setBounds(0, 0, this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
		init(context);
	}

	private void init(Context context){
		bounds = new Rect();
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
		updateBounds();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);

		// Each resize starts again from 1 so the fit ratio is not multiplied onto an earlier zoom.
		synchronized(scaleLock){
			scale = 1.0f;
		}

		fitToSize(w, h);
		updateBounds();
	}

	private void fitToSize(int w, int h){

		if(drawable != null){
			// E.g. a 1000x2000 drawable in a 600x800 view gives 480/1000 = 0.48 and 640/2000 =
			// 0.32, so scale becomes 0.32 and the height fills 80% of the view.
			float baseRatio = (float)(w * 0.8) / (float)drawable.getIntrinsicWidth();
			float extRatio = (float)(h * 0.8) / (float)drawable.getIntrinsicHeight();

			float fitRatio = Math.min(baseRatio, extRatio);

			// A zero or negative ratio, as with a view of size 0, leaves scale unchanged.
			if(fitRatio > 0){
				synchronized(scaleLock){
					scale = scale * fitRatio;
				}
			}
		}
	}

	public void setDrawable(Drawable d){
		drawable = d;
		updateBounds();
	}

	/**
	 * Only bitmap drawables are recycled and dropped; any other drawable stays set.
	 */
	public void recycleDrawable(){

		if((drawable != null) && (drawable instanceof BitmapDrawable)){

			Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
			if(bmp != null){
				bmp.recycle();
			}
			drawable = null;

		}

	}

	/**
	 * Rebuilds the bounds from the current view size and scale and stores any adjustment back into
	 * scale, so the next zoom starts from the adjusted value.
	 */
	public void updateBounds(){

		int w = getWidth();
		int h = getHeight();
		bounds = new Rect(0, 0, w, h);

		if(drawable != null){

			int bw = drawable.getIntrinsicWidth();
			int bh = drawable.getIntrinsicHeight();

			if((bw > 0) && (bh > 0)){
				int bwc, bhc;
				synchronized(scaleLock){
					bwc = (int)((float)bw * scale);
					bhc = (int)((float)bh * scale);
				}
				// Shrink to at most twice the view size
				if((bwc > 2 * w) || (bhc > 2 * h)){
					float baseRatio = (float)(2 * w) / (float)bwc;
					float extRatio = (float)(2 * h) / (float)bhc;

					float fitRatio = Math.min(baseRatio, extRatio);

					if(fitRatio > 0){
						bwc = (int)((float)bwc * fitRatio);
						bhc = (int)((float)bhc * fitRatio);
						synchronized(scaleLock){
							scale = scale * fitRatio;
						}
					}
				}

				// Enlarge to at least half the view size
				if((bwc < w / 2) && (bhc < h / 2)){
					float baseRatio = (float)w / (float)(bwc * 2);
					float extRatio = (float)h / (float)(bhc * 2);

					float fitRatio = Math.min(baseRatio, extRatio);

					if(fitRatio > 0){
						bwc = (int)((float)bwc * fitRatio);
						bhc = (int)((float)bhc * fitRatio);
						synchronized(scaleLock){
							scale = scale * fitRatio;
						}
					}

				}

				// Offsets turn negative when the image is wider or taller than the view, keeping
				// it centred.
				int x = (w - bwc) / 2;
				int y = (h - bhc) / 2;

				bounds.set(x, y, x + bwc, y + bhc);
			}

			// With a non-positive intrinsic size the drawable simply gets the full view rectangle.
			drawable.setBounds(bounds);
		}

	}

	/**
	 * Pinch zoom: multiplies the scale by the gesture's factor and redraws.
	 */
	void zoomBy(float factor){
		synchronized(scaleLock){
			scale = scale * factor;
		}
		updateBounds();
		invalidate();
	}

	public void resetZoom(){

		synchronized(scaleLock){
			scale = 1.0f;
		}

		int w = getWidth();
		int h = getHeight();

		// Without a laid-out size the fit step is skipped and scale stays at 1.
		if((w > 0) && (h > 0)){

			fitToSize(w, h);

		}

		updateBounds();
		invalidate();
	}

	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);

		canvas.drawColor(getResources().getColor(android.R.color.background_light));

		if(drawable != null){

			canvas.save();
			drawable.draw(canvas);
			canvas.restore();

		}

	}

	public boolean onTouchEvent(MotionEvent ev){
		// Returning true keeps the rest of each gesture's events coming to this view.
		scaleDetector.onTouchEvent(ev);
		return(true);
	}

}
