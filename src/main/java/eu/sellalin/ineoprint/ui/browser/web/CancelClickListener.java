/*
 * Dialog button handler with an empty onClick, so a click does nothing beyond what the dialog
 * itself does.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.DialogInterface;

class CancelClickListener
implements DialogInterface.OnClickListener {
    final WebBrowserActivity browser;

    CancelClickListener(WebBrowserActivity webBrowserActivity) {
        this.browser = webBrowserActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
