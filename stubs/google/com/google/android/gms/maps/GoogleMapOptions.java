// Stand-in for the Google Maps SDK (not available on this host).
package com.google.android.gms.maps;

public class GoogleMapOptions {
    private boolean liteMode;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }
}
