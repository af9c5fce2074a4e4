/*
 * Exception type with no members of its own, extending KMAppException.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage.exception;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;

public class KMAppLightStorageProbablySizeOverException extends KMAppException {

}
