/*
 * Lenient string conversions that trim their input and return 0 or false for null or unparsable
 * text, plus helpers that format byte sizes, read the app version and make random file names.
 */
package com.elrivo.taxi.driver.utils;

import java.text.DecimalFormat;
import java.util.Random;

import android.content.Context;

/**
 * 类型转换：空串、null和无效文本都得到0（或false）。
 */
public class UnitUtil {

    public static int toInt(String s) {
        try {
            // trim on null throws a NullPointerException, which is caught along with parse errors,
            // so null gives 0; " 42 " gives 42, while "4.2" gives 0 for int.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float toFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean toBoolean(String s) {
        // parseBoolean is true only for "true" in any case, so null and any other text give false.
        return Boolean.parseBoolean(s == null ? null : s.trim());
    }

    /**
     * Bytes as text: "512B", "1.50KB", "2.00MB", "1.20GB".
     */
    public static String FileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Each step divides by 1024 of the previous unit with two decimals; e.g. 1536 bytes
            // gives 1.50KB.
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }

    public static String getVersion(Context context) {
        String name = GlobalUtils.getVersionName(context);
        // An unreadable version name becomes an empty string instead of null.
        return name == null ? "" : name;
    }

    /**
     * A file base name that differs on every call: the time in ms and a random number.
     */
    public static String randName() {
        // Random part ranges 0 to 9999 and is appended without padding.
        return System.currentTimeMillis() + "" + new Random().nextInt(10000);
    }
}
