/*
 * Checked KMAppException subtype whose two constructors forward to the matching base constructor,
 * with or without an error text.
 */
package eu.sellalin.ineoprint.ui.common.exception;

/**
 * @category Exception
 * 
 */
public class KMAppDataNotExist extends KMAppException {
	
	public KMAppDataNotExist()
	{
		super();
	}
	
	public KMAppDataNotExist(String aErrorMsg)
	{
		super(aErrorMsg);
	}
}
