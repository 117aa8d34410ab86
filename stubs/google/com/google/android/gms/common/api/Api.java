// Stand-in for Google Play services' Api token (not available on this host): names an API a GoogleApiClient uses.
package com.google.android.gms.common.api;

public final class Api {
    public Api(String name) {
    }
}
