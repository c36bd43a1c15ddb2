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

    /**
     * The month as 6 weeks of 7 days (Sunday first); cells outside the month are 0. month is 1-12.
     */
    public int[][] buildMonthGrid(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int firstWeekday = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int[][] grid = new int[6][7];
        for (int day = 1; day <= days; day++) {
            int cell = firstWeekday + day - 1;
            grid[cell / 7][cell % 7] = day;
        }
        return grid;
    }
}
