/*
 * Validation callback that accepts unconditionally: isValid always returns true and does not use
 * the stored activity.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.Validatable;

class MailAcceptHandler implements Validatable {
    final MailListAndBodyActivity activity;

    MailAcceptHandler(MailListAndBodyActivity activity) { this.activity = activity; }

    @Override
    public boolean isValid() {
        return true;
    }
}
