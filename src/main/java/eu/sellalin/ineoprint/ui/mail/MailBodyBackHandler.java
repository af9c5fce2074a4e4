/*
 * Validatable tied to a MailBodyActivity whose check always passes, returning true without reading
 * any state.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.Validatable;

class MailBodyBackHandler implements Validatable {

    final MailBodyActivity activity;

    MailBodyBackHandler(MailBodyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean isValid() {
        return true;
    }

}
