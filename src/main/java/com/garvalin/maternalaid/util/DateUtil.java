/*
 * Converts between second-based timestamps held as text and formatted date strings. getDateTime
 * and formatTimestamp turn seconds into text, and getPHPCurrTimestamp does the reverse.
 */
package com.garvalin.maternalaid.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具, 服务器时间为PHP时间戳(秒)
 */
public class DateUtil {

    /**
     * PHP时间戳(秒)按格式转换为字符串, 非数字时返回空串
     */
    public static String getDateTime(String phpSeconds, SimpleDateFormat format) {
        try {
            // Seconds are multiplied by 1000 because Date takes milliseconds; for example, " 60 "
            // becomes 60000 ms after trimming. Null or non-numeric input throws, and the exception
            // is caught.
            long seconds = Long.parseLong(phpSeconds.trim());
            return format.format(new Date(seconds * 1000L));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 按pattern解析时间文本, 返回对应的PHP时间戳(秒), 解析失败返回null
     */
    public static String getPHPCurrTimestamp(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            Date date = format.parse(text);
            // Integer division drops the milliseconds, so 61999 ms becomes "61".
            return Long.toString(date.getTime() / 1000L);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 时间戳(秒)格式化为 yyyy-MM-dd HH:mm; 不是数字时原样返回
     */
    public static String formatTimestamp(String timestamp) {
        if (timestamp == null) {
            return "";
        }
        String time = getDateTime(timestamp, new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        // An empty result means getDateTime failed, so the input is returned as it was.
        return time.length() > 0 ? time : timestamp;
    }
}
