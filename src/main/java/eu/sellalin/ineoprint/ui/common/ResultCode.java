package eu.sellalin.ineoprint.ui.common;

/**
 * Result code class.  This is a wrapper class for the result code values.
 */
public class ResultCode
{
    /**
     * Set once in the constructor and there is no setter, so an instance never changes. Tasks in
     * this package pass values such as 20 and 24.
     */
    private int resultCode;
    
    /**
     * ResultCode constructor.
     * 
     * @param resultCode Result code value
     */
    public ResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }

    /**
     * Retrieve the result code value.
     * =============================================================================
     *
     *
     * @return result code value
     */
    public int getResultCode()
    {
        return resultCode;
    }
}
