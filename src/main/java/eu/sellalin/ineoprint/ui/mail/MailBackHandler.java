/*
 * Validation callback for going back: it dismisses the activity's progress dialog, releases the
 * mail client while it is still connecting, then always accepts.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.Validatable;
import eu.sellalin.ineoprint.ui.mail.service.MailFactoryClient;

class MailBackHandler implements Validatable {
    final MailListAndBodyActivity activity;

    MailBackHandler(MailListAndBodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isValid() {
        activity.dismissProgressDialog();
        if (MailFactoryClient.isConnecting()) {
            MailFactoryClient.release();
        }
        return true;
    }
}
