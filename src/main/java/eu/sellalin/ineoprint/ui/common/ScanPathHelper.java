/*
 * Scale listener that passes each step's factor to zoomBy, so successive steps compound; returning
 * true makes the detector measure the next factor from the current span.
 */
package eu.sellalin.ineoprint.ui.common;

import android.view.ScaleGestureDetector;

/**
 * Pinch gestures on a preview view: each scale step zooms the view by the gesture's factor.
 */
class ScanPathHelper extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private final PrintScanPreviewView view;

	ScanPathHelper(PrintScanPreviewView view) {
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		view.zoomBy(detector.getScaleFactor());
		return true;
	}
}
