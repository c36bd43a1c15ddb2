/*
 * Stand-in for the cn.aigestudio DatePicker calendar library: Chinese weekday names and the
 * fixed-date (Gregorian) festivals. Lunar dates and lunar festivals are not computed.
 */
package cn.aigestudio.datepicker.bizs.calendars;

import java.util.HashMap;
import java.util.Map;

public class DPCNCalendar extends DPCalendar {

    private static final String[] WEEK_TITLES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final Map<String, String> FESTIVALS = new HashMap<String, String>();

    static {
        FESTIVALS.put("1-1", "元旦");
        FESTIVALS.put("2-14", "情人节");
        FESTIVALS.put("3-8", "妇女节");
        FESTIVALS.put("3-12", "植树节");
        FESTIVALS.put("4-1", "愚人节");
        FESTIVALS.put("5-1", "劳动节");
        FESTIVALS.put("5-4", "青年节");
        FESTIVALS.put("6-1", "儿童节");
        FESTIVALS.put("7-1", "建党节");
        FESTIVALS.put("8-1", "建军节");
        FESTIVALS.put("9-10", "教师节");
        FESTIVALS.put("10-1", "国庆节");
        FESTIVALS.put("12-25", "圣诞节");
    }

    @Override
    public String[] getWeekTitles() {
        return WEEK_TITLES;
    }

    @Override
    public String getFestival(int year, int month, int day) {
        return FESTIVALS.get(month + "-" + day);
    }
}
