/*
 * Groups the health-file records kept under one date string.
 */
package com.garvalin.maternalaid.healthprofile.bean;

import java.util.List;

public class MonthDayRecord {
    public String ymd;/** 年月日 */
    public List<HealthFileRecord> healthFileRecords;/** 小记列表*/
}
