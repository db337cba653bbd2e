// Stand-in for the Google Play services location SDK (not served here): names a service a
// GoogleApiClient connects to.
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api() {
    }
}
