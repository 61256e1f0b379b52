// Stand-in for the UsualTools helper library: short toasts and Unix-time formatting.
package com.tools;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UsualTools {
    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Formats a Unix time in seconds with the given pattern. */
    public static String TimestampToDate(String timestamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(timestamp.trim()) * 1000));
    }
}
