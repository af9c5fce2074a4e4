/*
 * Signals an invalid Google Docs token as its own KMAppAuthException subtype, with no added
 * members.
 */
package eu.sellalin.ineoprint.ui.storage.googledocs.exception;

import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;

public class KMAppGoogleDocsTokenInvalidException extends KMAppAuthException {
}
