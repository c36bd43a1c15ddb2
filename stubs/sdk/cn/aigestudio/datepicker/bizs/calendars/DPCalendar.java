/*
 * Stand-in for the cn.aigestudio DatePicker calendar library: builds the day grid of a month and
 * names the weekdays and festivals.
 */
package cn.aigestudio.datepicker.bizs.calendars;

import java.util.Calendar;

public abstract class DPCalendar {

    /** Weekday names, Sunday first. */
    public abstract String[] getWeekTitles();

    /** Festival name of the day, or null. month is 1-12. */
    public abstract String getFestival(int year, int month, int day);

    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    public int getDaysInMonth(int year, int month) {
        switch (month) {
            case 2:
                return isLeapYear(year) ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * The month as 6 weeks of 7 days (Sunday first); cells outside the month are 0. month is 1-12.
     */
    public int[][] buildMonthGrid(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int firstWeekday = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = getDaysInMonth(year, month);
        int[][] grid = new int[6][7];
        for (int day = 1; day <= days; day++) {
            int cell = firstWeekday + day - 1;
            grid[cell / 7][cell % 7] = day;
        }
        return grid;
    }
}
