/*
 * Wraps an AMap location client that starts locating as soon as it is constructed, either at the
 * given interval or for a single fix. Successful fixes go to the ILocation set through
 * setLocationListeners, and stopLocation halts the client.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位工具类：创建即开始定位，intervalMs 为定位间隔，onceOnly 为只定位一次
 */
public class LocationUtil {
    private AMapLocationClient mClient;
    private ILocation mListener;

    public interface ILocation {
        void doLocation(AMapLocation aMapLocation);
    }

    public LocationUtil(Context context, int intervalMs, boolean onceOnly) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(intervalMs);
        option.setOnceLocation(onceOnly);
        mClient = new AMapLocationClient(context);
        mClient.setLocationOption(option);
        mClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Null fixes, fixes with a non-zero error code and fixes that arrive before any
                // listener is set are dropped silently.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && mListener != null) {
                    mListener.doLocation(aMapLocation);
                }
            }
        });
        // Locating starts before the caller can call setLocationListeners, so the first fixes can
        // come in while mListener is still null.
        mClient.startLocation();
    }

    public void setLocationListeners(ILocation listener) {
        mListener = listener;
    }

    public void stopLocation() {
        mClient.stopLocation();
    }
}
