/*
 * Copies the clicked item index into the activity's shared printChoice field, which
 * ChoiceActionListener reads when the action button is pressed.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.DialogInterface;

class ChoiceIndexListener
implements DialogInterface.OnClickListener {
    final WebBrowserActivity browser;

    ChoiceIndexListener(WebBrowserActivity webBrowserActivity) {
        this.browser = webBrowserActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.browser.printChoice = which;
    }
}
