/*
 * Copies the clicked item index into the activity's shared printChoice field, doing the same job
 * as ChoiceIndexListener.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.DialogInterface;

class SelectedIndexListener
implements DialogInterface.OnClickListener {
    final WebBrowserActivity browser;

    SelectedIndexListener(WebBrowserActivity webBrowserActivity) {
        this.browser = webBrowserActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.browser.printChoice = which;
    }
}
