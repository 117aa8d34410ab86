/*
 * Picks the newest location that the GPS and network providers already hold, without requesting a
 * new fix, and caches its coordinates for the getters.
 */
package io.carx.app.carxsdk.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSHelper {
    private Context context;
    private double latitude;
    private double longitude;

    public GPSHelper(Context context) {
        this.context = context;
    }

    // The newest last known fix of the GPS or network provider
    public Location getMyLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                // A strictly newer time wins, so on a tie the GPS fix, checked first, is kept; GPS
                // at 1000 ms and network at 2000 ms picks network.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws; null is returned and the cached
            // coordinates stay as they were.
            return null;
        }
        // The getters therefore give the last found fix, or 0.0 before any.
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
        }
        return best;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
