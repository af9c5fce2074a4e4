// Stand-in for Google Play services (not served on Maven Central): sign-in is plain, no Google
// service is reached.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
