/*
 * Dialog button handler that builds an integration selector fragment from the stored context and
 * intent. It attaches an IntegrationSelectionCallback that points back at this listener so the
 * callback can reach the browser.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;

class IntegrationSelectorClickListener
implements DialogInterface.OnClickListener {
    final WebBrowserActivity browser;
    final Context context;
    final Intent intent;

    IntegrationSelectorClickListener(WebBrowserActivity webBrowserActivity, Context context, Intent intent) {
        this.browser = webBrowserActivity;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IntegrationSelectorDialogFragment dialogFragment = IntegrationSelectorDialogFragment.newInstance(this.context, null, this.intent);
        dialogFragment.setSelectionListener(new IntegrationSelectionCallback(this));
        // The fragment is shown only when handleAutoSelection(true) returns true. On false it is
        // never shown, though its listener is already set.
        if (dialogFragment.handleAutoSelection(true)) {
            dialogFragment.show(this.browser.getSupportFragmentManager(), "register_file_name_dialog_title");
        }
    }
}
