package com.elrivo.taxi.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.Map;

/**
 * 页面跳转：参数放在"mapkey"下（4个参数的形式把int放在"stringkey"下）。
 */
public class IntentUtil {

    public static void jump(Context context, Class<?> cls) {
        start(context, new Intent(context, cls));
    }

    /**
     * The map must be Serializable (the app passes HashMaps); it is read back with
     * getSerializableExtra("mapkey").
     */
    public static void jump(Context context, Class<?> cls, Map map) {
        start(context, new Intent(context, cls).putExtra(SBUtil.MAPKEY, (Serializable) map));
    }

    public static void jump(Context context, Class<?> cls, String value) {
        start(context, new Intent(context, cls).putExtra(SBUtil.MAPKEY, value));
    }

    public static void jump(Context context, Class<?> cls, int value) {
        start(context, new Intent(context, cls).putExtra(SBUtil.MAPKEY, value));
    }

    public static void jump(Context context, Class<?> cls, String value, int type) {
        start(context, new Intent(context, cls).putExtra(SBUtil.MAPKEY, value).putExtra(SBUtil.STRINGKEY, type));
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void call(Context context, String tel) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    // A Service or the application context needs a new task to start an activity.
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
