/*
 * Stand-in for the cn.aigestudio DatePicker calendar library: the default (Chinese) colour theme.
 * Apps subclass it and override single colours.
 */
package cn.aigestudio.datepicker.bizs.themes;

public class DPCNTheme extends DPTheme {
    @Override
    public int colorBG() {
        return 0xFFFFFFFF;
    }

    @Override
    public int colorTitleBG() {
        return 0xFFEEEEEE;
    }

    @Override
    public int colorTitleYearMonth() {
        return 0xFF333333;
    }

    @Override
    public int colorTitleWeekday() {
        return 0xFF666666;
    }

    @Override
    public int colorDay() {
        return 0xFF333333;
    }

    @Override
    public int colorFestival() {
        return 0xFF999999;
    }

    @Override
    public int colorToday() {
        return 0xFFE8453C;
    }

    @Override
    public int colorChosen() {
        return 0xFFF15C77;
    }
}
