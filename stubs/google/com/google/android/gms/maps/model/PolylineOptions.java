// Stand-in for the Google Maps SDK (not available on this host).
package com.google.android.gms.maps.model;

public class PolylineOptions {
    float width;
    float zIndex;
    boolean geodesic;
    int color;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
