/*
 * Holds the SDK's user record as five public strings: name, vehicle, mobile, key and organization
 * key.
 */
package io.carx.app.carxsdk.helpers;

public class CarXUser {
    public String name, vehicle, mobile, key, org_key;

    public CarXUser(String name, String vehicle, String mobile, String key, String org_key) {
        this.name = name;
        this.vehicle = vehicle;
        this.mobile = mobile;
        this.key = key;
        this.org_key = org_key;
    }
}
