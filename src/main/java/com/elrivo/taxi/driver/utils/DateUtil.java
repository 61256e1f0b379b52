/*
 * Formats times for display. A timestamp in seconds becomes a date string in the given pattern. A
 * duration in seconds becomes Chinese text in hours and minutes, in minutes, or in seconds.
 */
package com.elrivo.taxi.driver.utils;

import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 *
 */
public class DateUtil {

    public static String formatByTimeStamp(Object timeStamp, String fomartType){
        SimpleDateFormat sdf = new SimpleDateFormat(fomartType);
        long time = UnitUtil.toLong(timeStamp.toString());
        // The stored value is in seconds, so it is scaled to the milliseconds Date expects.
        return sdf.format(new Date(time * 1000));
    }
    public static String getFriendlyTime(int second){
        String result = "";
        if (second > 3600){
            // Exactly 3600 seconds falls to the minutes branch and reads 60 minutes; 3725 gives 1
            // hour 2 minutes.
            int hour = second / 3600;
            int miniate = second % 3600 /60;
            result = hour+"小时"+miniate+"分钟";
        }else if (second >= 60){
            int miniate = second / 60 ;
             result = miniate+"分钟";
        }else {
             result = second + "秒";
        }
        return result;
    }
    public static void setDynamicTime(int second, TextView tvValue,TextView tvUnit){
        if (second > 3600){
            DecimalFormat df = new DecimalFormat("0.0");
            tvValue.setText(df.format(second / 3600f));
            tvUnit.setText(" 小时 ");
        }else if (second >= 60){
            int miniate = second / 60 ;
            tvValue.setText(""+miniate);
            tvUnit.setText(" 分钟 ");
        }else {
            tvValue.setText(""+second);
            tvUnit.setText(" 秒 ");
        }
    }
}
