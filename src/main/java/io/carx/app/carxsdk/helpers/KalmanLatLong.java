/*
 * Call Process for each fix, then read the estimate through the getters, which return 0.0 before
 * the first fix.
 */
package io.carx.app.carxsdk.helpers;

// Smooths GPS fixes: each new fix is weighed against the estimate by their variances
public class KalmanLatLong {
    private final float minAccuracy = 1;

    private float qMetresPerSecond;
    private long timeStampMilliseconds;
    private double lat;
    private double lng;
    private float variance = -1; // negative: no estimate yet

    public KalmanLatLong(float qMetresPerSecond) {
        this.qMetresPerSecond = qMetresPerSecond;
    }

    public double get_lat() {
        return lat;
    }

    public double get_lng() {
        return lng;
    }

    public void Process(double latMeasurement, double lngMeasurement, float accuracy, long timeStampMilliseconds) {
        // Raising accuracy to at least 1 m keeps a fix with accuracy 0 from getting a gain of
        // exactly 1.
        if (accuracy < minAccuracy) {
            accuracy = minAccuracy;
        }
        if (variance < 0) {
            this.timeStampMilliseconds = timeStampMilliseconds;
            lat = latMeasurement;
            lng = lngMeasurement;
            variance = accuracy * accuracy;
        } else {
            long timeIncMilliseconds = timeStampMilliseconds - this.timeStampMilliseconds;
            // An equal or earlier time adds no uncertainty and leaves the stored time unchanged.
            if (timeIncMilliseconds > 0) {
                // the estimate grows less certain as time passes
                variance += timeIncMilliseconds * qMetresPerSecond * qMetresPerSecond / 1000;
                this.timeStampMilliseconds = timeStampMilliseconds;
            }
            // Variance 25, then 2000 ms at q 3 adds 18, making 43; accuracy 5 gives k = 43/68 ≈
            // 0.63, moving the estimate 63% of the way to the fix and leaving a variance of about
            // 15.8.
            float k = variance / (variance + accuracy * accuracy);
            lat += k * (latMeasurement - lat);
            lng += k * (lngMeasurement - lng);
            variance = (1 - k) * variance;
        }
    }
}
