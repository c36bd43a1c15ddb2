/*
 * Stand-in for the cn.aigestudio DatePicker calendar library: holds the theme that DatePicker
 * views created afterwards are drawn with.
 */
package cn.aigestudio.datepicker.bizs.themes;

public final class DPTManager {
    private static DPTManager sManager;

    private DPTheme theme;

    private DPTManager() {
    }

    public static DPTManager getInstance() {
        if (sManager == null) {
            sManager = new DPTManager();
        }
        return sManager;
    }

    public void initCalendar(DPTheme theme) {
        this.theme = theme;
    }

    public DPTheme getTheme() {
        if (theme == null) {
            theme = new DPCNTheme();
        }
        return theme;
    }
}
