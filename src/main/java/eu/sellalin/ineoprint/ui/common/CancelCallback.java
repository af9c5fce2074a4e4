package eu.sellalin.ineoprint.ui.common;

/**
 * Cancel callback interface.
 */
public interface CancelCallback
{
    /**
     * Cancel the current request.
     */
    public void onCancel();
}
