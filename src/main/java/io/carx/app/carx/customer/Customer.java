/*
 * Plain holder for one customer's course details; the eight public string fields, session counts
 * included, are filled by the constructor in argument order.
 */
package io.carx.app.carx.customer;

public class Customer {
    public String name, mobile, startDate, endDate, completedSessions, remainingSessions, courseStatus, upcomingSession;

    public Customer(String name, String mobile, String startDate, String endDate, String completedSessions, String remainingSessions, String courseStatus, String upcomingSession) {
        this.name = name;
        this.mobile = mobile;
        this.startDate = startDate;
        this.endDate = endDate;
        this.completedSessions = completedSessions;
        this.remainingSessions = remainingSessions;
        this.courseStatus = courseStatus;
        this.upcomingSession = upcomingSession;
    }
}
