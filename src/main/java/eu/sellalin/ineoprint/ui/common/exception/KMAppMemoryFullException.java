/*
 * KMAppException subtype whose String constructor hands its text to the base class, which keeps it
 * in mErrorMsg.
 */
package eu.sellalin.ineoprint.ui.common.exception;

/**
 * @category Exception
 * 
 */
public class KMAppMemoryFullException extends KMAppException {

	public KMAppMemoryFullException() {
		super();
	}
	
	public KMAppMemoryFullException(String aErrorMsg) {
		super(aErrorMsg);
	}

}
