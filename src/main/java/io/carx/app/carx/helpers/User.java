/*
 * Holds a user record: an integer id with name, email, mobile and registration date, the date kept
 * as a string.
 */
package io.carx.app.carx.helpers;

public class User {
    public int user_id;
    public String name, email, mobile, registration_date;

    public User(int user_id, String name, String email, String mobile, String registration_date) {
        this.user_id = user_id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.registration_date = registration_date;
    }
}
