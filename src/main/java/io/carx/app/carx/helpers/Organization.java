/*
 * Holds an organization's name and key as two public strings.
 */
package io.carx.app.carx.helpers;

public class Organization {
    public String org_name, org_key;

    public Organization(String org_name, String org_key) {
        this.org_name = org_name;
        this.org_key = org_key;
    }
}
