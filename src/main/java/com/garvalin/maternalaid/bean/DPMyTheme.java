/*
 * Overrides the date picker's Chinese theme so the title background, year-month text and weekday
 * labels use fixed ARGB colors.
 */
package com.garvalin.maternalaid.bean;

import cn.aigestudio.datepicker.bizs.themes.DPCNTheme;

/**
 * 主题
 */
public class DPMyTheme extends DPCNTheme {
    @Override
    public int colorTitleBG() {
        return 0xFFF5F5F5;
    }

    @Override
    public int colorTitleYearMonth() {
        return 0xFFF15C77;
    }

    @Override
    public int colorTitleWeekday() {
    	return 0xFF333333;
    }
}
