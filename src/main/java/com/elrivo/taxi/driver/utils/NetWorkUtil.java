/*
 * Reports whether the device has an active network and whether that network is Wi-Fi, reading both
 * from the ConnectivityManager's active network info.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetWorkUtil {
    public static boolean checkNet(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // True for a network that is connected or still connecting; false when there is no active
        // network or no manager.
        return !(networkInfo == null || !networkInfo.isConnectedOrConnecting());
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return conn == null ? null : conn.getActiveNetworkInfo();
    }

    public static int getNetWorkType(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // Returns 1 only for active Wi-Fi; mobile data and no network both give 0.
        if (checkNet(context) && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else {
            return 0;
        }
    }
}
