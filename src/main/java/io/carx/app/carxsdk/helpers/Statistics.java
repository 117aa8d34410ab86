/*
 * Computes the population variance of a fixed array through its mean.
 */
package io.carx.app.carxsdk.helpers;

public class Statistics {
    Double[] data;

    public Statistics(Double[] data) {
        this.data = data;
    }

    private double getMean() {
        double sum = 0.0;
        for (Double a : data) {
            sum += a;
        }
        return sum / data.length;
    }

    public double getVariance() {
        double mean = getMean();
        double temp = 0;
        for (Double a : data) {
            temp += (a - mean) * (a - mean);
        }
        // Dividing by n: [1, 2, 3] gives 2/3; an empty array gives NaN.
        return temp / data.length;
    }
}
