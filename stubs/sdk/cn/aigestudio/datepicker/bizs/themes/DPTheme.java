/*
 * Stand-in for the cn.aigestudio DatePicker calendar library: the colours the month view is drawn
 * with (ARGB ints).
 */
package cn.aigestudio.datepicker.bizs.themes;

public abstract class DPTheme {
    /** Background of the day grid. */
    public abstract int colorBG();

    /** Background of the title bar and the weekday row. */
    public abstract int colorTitleBG();

    /** Year and month in the title bar, and the arrows beside them. */
    public abstract int colorTitleYearMonth();

    /** Weekday names above the grid. */
    public abstract int colorTitleWeekday();

    /** Day numbers. */
    public abstract int colorDay();

    /** Festival names under the day numbers. */
    public abstract int colorFestival();

    /** Today's day number. */
    public abstract int colorToday();

    /** Circle behind the picked day. */
    public abstract int colorChosen();
}
