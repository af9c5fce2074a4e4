package eu.sellalin.ineoprint.ui.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

import eu.sellalin.ineoprint.R;

/**
 * Cancelable progress dialog.  This customized progress dialog has an optional button for
 * cancelling the progress.  If a cancel is requested, the cancel request is forwarded to
 * the Validatable class to handle the cancel event.
 */
public class CancelableProgressDialog extends ProgressDialog
{
    /**
     * The validatable classed used for processing the cancel event.  This validatable
     * class isValid() method is called to process the cancel event whenever the
     * cancel button is pressed.
     */
    Validatable cancelListener;

    /**
     * CancelableProgressDialog constructor.  When the cancel button (if enabled) or the
     * back button is pressed, the cancel event is processed using the Validatable class
     * isValid() method.
     * 
     * @param context        Parent activity/service
     * @param cancelListener Validatable class used for processing the cancel event
     */
    public CancelableProgressDialog(Context context, Validatable cancelListener, boolean enableCancel)
    {
        // cancelListener may be null. In that case the cancel button still dismisses the dialog,
        // but the back key does nothing.
        super(context);
        this.cancelListener = cancelListener;
        
        // Without enableCancel there is no button, and only the back key reaches cancelListener.
        if(enableCancel)
        {
            setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), new ProgressCancelListener(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        switch (keyCode)
        {
            // The back key is consumed, so the default cancel does not happen. The dialog stays
            // open and closing it is left to cancelListener. The result of isValid is ignored.
            case KeyEvent.KEYCODE_BACK:
                if(this.cancelListener != null)
                {
                    this.cancelListener.isValid();
                }

                // key is handled. 
                handled = true;
            break;

            default: 
               // Every key other than back gets the default ProgressDialog handling.
               handled = super.onKeyDown(keyCode, event);
            break;
        }

        return handled;
    }    
}
