package com.elrivo.taxi.driver.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.elrivo.taxi.driver.root.RootApp;

public class GlobalUtils {

    public static Context getContext() {
        return RootApp.getApp();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static boolean isServiceRunning(Context context, Class<?> cls) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The versionName of this app, or null when it is not known.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares dotted versions part by part as numbers: 1 when a is newer than b, -1 when older,
     * 0 when equal. A null version counts as empty.
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? UnitUtil.toInt(pa[i]) : 0;
            int y = i < pb.length ? UnitUtil.toInt(pb[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }
}
