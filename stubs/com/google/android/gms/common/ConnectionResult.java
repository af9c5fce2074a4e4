// Stand-in for Google Play services (not served on Maven Central): sign-in is plain, no Google
// service is reached.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * A failure gives "error N" in this stub; Play services gives null when no message was passed.
     */
    public String getErrorMessage() {
        return errorCode == SUCCESS ? null : "error " + errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
