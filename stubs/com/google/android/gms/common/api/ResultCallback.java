// Stand-in for Google Play services (not served on Maven Central): sign-in is plain, no Google
// service is reached.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
