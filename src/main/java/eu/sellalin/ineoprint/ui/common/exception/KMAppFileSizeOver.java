package eu.sellalin.ineoprint.ui.common.exception;

/**
 * @category Exception
 * 
 */
public class KMAppFileSizeOver extends KMAppException {

}
