/*
 * Immutable result pair; isSuccess only checks for response code 0, so any other code, positive or
 * negative, is a failure.
 */
package eu.sellalin.ineoprint.billing.util;

/**
 * Outcome of a billing operation: the store's response code (0 is success) and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public String getMessage() {
        return message;
    }
}
