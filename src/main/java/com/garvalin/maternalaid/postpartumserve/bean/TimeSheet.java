/*
 * Pairs a time text with whether it has expired. The two-argument constructor takes expired first
 * and the text second.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

public class TimeSheet {
    public String strtimes;
    public boolean expired;

    public TimeSheet(boolean expired, String strtimes) {
        this.expired = expired;
        this.strtimes = strtimes;
    }

    public TimeSheet() {
    }
}
