package eu.sellalin.ineoprint.ui.common.exception;

/**
 * @category Exception
 * 
 */
public class KMAppPageOver extends KMAppException {

}
