package com.garvalin.maternalaid.mall.bean;

/*
 * 时间 实体类
 */
public class TimeSheet {
    public String strtimes;

    public boolean expired;

    /**
     * @param expired 内容是否已过期
     * @param strtimes 显示的时间
     */
    public TimeSheet(boolean expired, String strtimes) {
        this.expired = expired;
        this.strtimes = strtimes;
    }

    /**
     * Leaves strtimes null and expired false.
     */
    public TimeSheet() {
    }
}
