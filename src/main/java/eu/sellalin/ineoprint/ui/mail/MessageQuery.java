/*
 * Abstracts fetching stored mail: one call runs the given query string and returns the matching
 * messages.
 */
package eu.sellalin.ineoprint.ui.mail;

import java.util.ArrayList;

public interface MessageQuery {

    ArrayList<MailMessage> query(String whereClause);
}
