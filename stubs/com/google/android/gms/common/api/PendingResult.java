// Stand-in for Google Play services (not served on Maven Central): sign-in is plain, no Google
// service is reached.
// The result is already there when the call returns.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Calls back synchronously in this stub, unlike Play services, which delivers on the main
     * thread.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    public R await() {
        return result;
    }
}
