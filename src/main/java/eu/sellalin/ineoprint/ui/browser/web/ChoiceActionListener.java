/*
 * Dialog button handler that acts on the choice already stored in the activity's shared
 * printChoice field.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.DialogInterface;

class ChoiceActionListener
implements DialogInterface.OnClickListener {
    final WebBrowserActivity browser;

    ChoiceActionListener(WebBrowserActivity webBrowserActivity) {
        this.browser = webBrowserActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Choices 0 and 1 start a capture first and pass its inverted result to startPrintDelayed.
        // Choice 2 passes true without capturing. Any other value does nothing.
        if (this.browser.printChoice != 0 && this.browser.printChoice != 1) {
            if (this.browser.printChoice == 2) {
                this.browser.printHandler.startPrintDelayed(this.browser.printChoice, true);
            }
        } else {
            boolean status = this.browser.startCapture(this.browser.printHandler, this.browser.printChoice);
            this.browser.printHandler.startPrintDelayed(this.browser.printChoice, !status);
        }
    }
}
