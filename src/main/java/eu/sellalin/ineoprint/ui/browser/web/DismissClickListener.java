/*
 * Dialog button handler with an empty onClick, so a click does nothing beyond what the dialog
 * itself does.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.DialogInterface;

class DismissClickListener
implements DialogInterface.OnClickListener {
    final WebBrowserActivity browser;

    DismissClickListener(WebBrowserActivity webBrowserActivity) {
        this.browser = webBrowserActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
