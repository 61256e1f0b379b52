/*
 * Shows toasts with different placement options, plus a timed variant that keeps re-showing a
 * centred toast until a second timer stops it.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {
    /**
     * A Toast duration flag, not milliseconds; SHOW_TIME_SHORT below is in milliseconds and only
     * feeds the Timer delay.
     */
    private static final int SHOW_TIME = Toast.LENGTH_SHORT;
    private static final int SHOW_TIME_SHORT = 500;

    public static void show(Context context, String showString, int X, int Y) {
        Toast toast = Toast.makeText(context, showString, SHOW_TIME);
        toast.setGravity(Gravity.LEFT | Gravity.TOP, X, Y);
        toast.show();
    }

    /**
     * Skips null or empty text, places the toast 200 px above the bottom edge, and prints any
     * exception instead of throwing it.
     */
    public static void show(Context context, String showString) {
        try {
            if (!TextUtils.isEmpty(showString)) {
                Toast toast = Toast.makeText(context, showString, SHOW_TIME);
                toast.setGravity(Gravity.BOTTOM, 0, 200);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setMargin takes fractions of the container's width and height, so passing 0.1f for x shifts
     * the toast by a tenth of the width.
     */
    public static void show(Context context, float x, float y, String showString) {
        Toast toast = Toast.makeText(context, showString, SHOW_TIME);
        toast.setMargin(x, y);
        toast.show();
    }

    public static void showToast(Context context, String showString) {
        showToast(context, showString, SHOW_TIME_SHORT);
    }

    /**
     * The first timer shows the toast immediately and again every 3000 ms. After showTime ms (500
     * with the two-argument form), the second timer cancels both the toast and the first timer, so
     * at 500 ms the toast is shown only once. Both tasks run on Timer background threads.
     */
    public static void showToast(Context context, String showString, int showTime) {
        final Toast toast = Toast.makeText(context, showString, SHOW_TIME);
        toast.setGravity(Gravity.CENTER, 0, 0);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);

        Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, showTime);
    }
}
