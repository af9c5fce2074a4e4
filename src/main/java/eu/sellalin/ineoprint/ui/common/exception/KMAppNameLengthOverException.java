package eu.sellalin.ineoprint.ui.common.exception;

/**
 * @category Exception
 *
 */
public class KMAppNameLengthOverException extends KMAppException {
	
}
