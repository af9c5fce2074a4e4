/*
 * Checked application exception with no members of its own, extending KMAppException.
 */
package eu.sellalin.ineoprint.ui.common.exception;

public class KMAppDataAlreadyExist extends KMAppException {

}
