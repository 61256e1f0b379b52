/*
 * Formats an all-digit seconds time stamp as date-and-minute text, returns other text unchanged
 * and returns null as an empty string.
 */
package com.elrivo.taxi.driver.utils;

/**
 * 时间显示：unix时间戳（秒）格式化为"yyyy-MM-dd HH:mm"，其他文本原样返回。
 */
public class Date_U {

    public static String time(String time) {
        if (time == null) {
            return "";
        }
        return time.matches("\\d+") ? DateUtil.formatByTimeStamp(time, "yyyy-MM-dd HH:mm") : time;
    }
}
