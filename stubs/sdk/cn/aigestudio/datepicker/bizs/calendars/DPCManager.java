/*
 * Stand-in for the cn.aigestudio DatePicker calendar library: holds the calendar that DatePicker
 * views created afterwards use.
 */
package cn.aigestudio.datepicker.bizs.calendars;

public final class DPCManager {
    private static DPCManager sManager;

    private DPCalendar calendar;

    private DPCManager() {
    }

    public static DPCManager getInstance() {
        if (sManager == null) {
            sManager = new DPCManager();
        }
        return sManager;
    }

    public void initCalendar(DPCalendar calendar) {
        this.calendar = calendar;
    }

    public DPCalendar getCalendar() {
        if (calendar == null) {
            calendar = new DPCNCalendar();
        }
        return calendar;
    }
}
