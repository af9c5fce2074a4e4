/*
 * When the dialog shows, gives its edit field focus and queues ShowKeyboardRunnable 100 ms later
 * on a handler for the current thread's looper. With no edit field, nothing happens.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

final class ManualSearchShowListener implements DialogInterface.OnShowListener {
    final EditText editText;
    final Context context;

    ManualSearchShowListener(EditText editText, Context context) {
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (this.editText != null) {
            this.editText.setFocusableInTouchMode(true);
            this.editText.requestFocus();
            new Handler().postDelayed(new ShowKeyboardRunnable(this), 100);
        }
    }
}
