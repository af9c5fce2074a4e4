/*
 * KMAppException subtype; the String constructor hands its text to the base class, which stores it
 * in mErrorMsg.
 */
package eu.sellalin.ineoprint.ui.common.exception;

/**
 * @category Exception
 * 
 */
public class KMAppNetworkException extends KMAppException{
    public KMAppNetworkException(String msg){
        super(msg);
    }

    public KMAppNetworkException(){
        super();
    }
}
