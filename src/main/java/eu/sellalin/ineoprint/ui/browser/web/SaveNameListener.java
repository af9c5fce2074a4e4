/*
 * Dialog button handler that picks a suggested file name from the activity's saveMode and opens
 * the register-file dialog with it and the stored suffix. Mode 2 uses the page title with
 * forbidden characters stripped, or "capture" when there is no title, plus ".pdf". Mode 1 guesses
 * a name from savePath. Other modes use defaultName, or an empty string when it is null.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.DialogInterface;

class SaveNameListener
implements DialogInterface.OnClickListener {
    final WebBrowserActivity browser;
    final String defaultName;
    final String suffix;

    SaveNameListener(WebBrowserActivity webBrowserActivity, String string, String string2) {
        this.browser = webBrowserActivity;
        this.defaultName = string;
        this.suffix = string2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = "";
        if (this.browser.saveMode == 2) {
            String pageTitle = this.browser.webView.getTitle();
            if (pageTitle == null) {
                pageTitle = "capture";
            }
            name = this.browser.stripForbiddenChars(pageTitle);
            name = name + ".pdf";
        } else if (this.browser.saveMode == 1) {
            name = this.browser.guessFileName(this.browser.savePath);
        } else if (this.defaultName != null) {
            name = name + this.defaultName;
        }
        this.browser.showRegisterFileDialog(name, this.suffix);
    }
}
