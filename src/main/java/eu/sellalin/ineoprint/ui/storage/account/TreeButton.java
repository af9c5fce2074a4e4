package eu.sellalin.ineoprint.ui.storage.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * Image view that would report a tap to its listener with the stored position; nothing sets the
 * listener, so a tap only performs the view's own click.
 */
public class TreeButton extends ImageView {

  /**
   * Listener
   */
  private OnTreeButtonClickListener listener;
  
  /**
   * Position passed to the listener
   */
  private int position;
  
  /**
   * Whether a touch started on this button
   */
  private boolean touching;
  
  /**
   * For TreeButton Click Listener
   */
  public interface OnTreeButtonClickListener {
    /**
     * 
     * @param position position of the button
     */
    void onTreeButtonClick(int position);
  }
  
  /**
   * For TreeButton
   * @param context
   * @param attrs
   */
  public TreeButton(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    SimpleLog.debugLog("TreeButton", "TreeButton 2 In");
    init();
    SimpleLog.debugLog("TreeButton", "TreeButton 2 Out End");
  }

  /**
   * 
   * @param context
   * @param attrs
   * @param defStyle
   */
  public TreeButton(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    SimpleLog.debugLog("TreeButton", "TreeButton 3 In");
    init();
    SimpleLog.debugLog("TreeButton", "TreeButton 3 Out End");
  }
  
  private void init() {
    SimpleLog.debugLog("TreeButton", "init In");
    SimpleLog.debugLog("TreeButton", "init Out End");
  }
  
  /* (non-Javadoc)
   * @see android.view.View#onTouchEvent(android.view.MotionEvent)
   */
  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    SimpleLog.debugLog("TreeButton", "onTouchEvent In");
    switch (event.getAction()) {
      // Returning true for ACTION_DOWN consumes it, so the view keeps receiving the rest of the
      // gesture. The superclass sees the down too, so the up performs the view's click.
      case MotionEvent.ACTION_DOWN:
        SimpleLog.debugLog("TreeButton", "onTouchEvent event.getAction() MotionEvent.ACTION_DOWN");
        touching = true;
        super.onTouchEvent(event);

        SimpleLog.debugLog("TreeButton", "onTouchEvent Out event.getAction() MotionEvent.ACTION_DOWN");
        break;

      case MotionEvent.ACTION_UP:
        SimpleLog.debugLog("TreeButton", "onTouchEvent event.getAction() MotionEvent.ACTION_UP");
        // A click fires only for an up that follows a down seen by this button.
        if (touching) {
          SimpleLog.debugLog("TreeButton", "onTouchEvent mTouching");
          if (listener != null) {
            SimpleLog.debugLog("TreeButton", "onTouchEvent mListener != null");
            listener.onTreeButtonClick(position);
          }
        }
        // There is no break here: ACTION_UP falls into default, so the superclass also handles the
        // up event.
        touching = false;

      default:
        SimpleLog.debugLog("TreeButton", "onTouchEvent Out End");
        return super.onTouchEvent(event);
    }
    return true;
  }

}
