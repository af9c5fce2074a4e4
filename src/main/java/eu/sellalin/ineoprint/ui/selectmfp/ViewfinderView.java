/*
 * Paints a translucent mask over the four bands around the camera manager's framing rectangle,
 * then a white two-pixel outline on the rectangle itself. Nothing is drawn until setCameraManager
 * has been called and the manager returns a framing rectangle. refresh only invalidates, so each
 * redraw asks the manager for the current rectangle again.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay on top of the camera preview: darkens everything outside the camera manager's framing
 * rectangle and outlines the rectangle the QR code has to be held in.
 */
public final class ViewfinderView extends View {

    /**
     * ARGB colour: black with a partial alpha, so the preview stays visible under the mask.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Redraws the overlay, e.g. after the preview was restarted.
     */
    public void refresh() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The same Paint is set to fill here and to stroke below on every draw, so both settings
        // must be made each time.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Example with frame (100, 200, 300, 400): the top band covers rows 0 to 200 and the side
        // strips cover rows 200 to 401, left of x 100 and from x 301. The bottom band starts at
        // row 401, so the frame's own edge pixels stay unmasked under the outline.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);
    }
}
