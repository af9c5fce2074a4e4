/*
 * Base checked exception for the app, carrying an optional error text in the public mErrorMsg
 * field.
 */
package eu.sellalin.ineoprint.ui.common.exception;

/**
 * @category Exception
 * 
 */
public class KMAppException extends Exception {
	
	public String mErrorMsg = null;
	
	public KMAppException()
	{
		super();
	}
	
	public KMAppException(String aMsg)
	{
		// The text is not passed to Exception, so getMessage() returns null; callers read
		// mErrorMsg instead.
		mErrorMsg = aMsg;
	}
}
