/*
 * Holds one sub-user record: an integer key with name, mobile, slot and additional text, all
 * public fields.
 */
package io.carx.app.carx.helpers;

public class Subuser {
    public int key;
    public String name, mobile, slot, additional;

    public Subuser(int key, String name, String mobile, String slot, String additional) {
        this.key = key;
        this.name = name;
        this.mobile = mobile;
        this.slot = slot;
        this.additional = additional;
    }
}
