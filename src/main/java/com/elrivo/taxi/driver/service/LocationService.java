/*
 * Runs as an unbound Android service that asks LocationUtil for a position fix every 5000 ms. On
 * each fix it caches latitude and longitude as strings through SharedPreUtil, then posts them with
 * the fix's address to Action.updatePosition. onCreate sets this up, onStartCommand only logs, and
 * onDestroy stops location updates and cancels the upload it holds. Only the handle of the latest
 * upload is kept, because each new post replaces it.
 */
package com.elrivo.taxi.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.elrivo.taxi.driver.utils.Const.Action;
import com.elrivo.taxi.driver.utils.Const.Keys;
import com.elrivo.taxi.driver.utils.LocationUtil;
import com.elrivo.taxi.driver.utils.SharedPreUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 后台定位服务，每隔5秒定位一次并上报位置。
 */
public class LocationService extends Service {
    private final String Tag = "locationService";
    /**
     * Handle of the most recent upload, replaced on every fix. It stays null until the first fix
     * arrives, which is why onDestroy checks it before cancelling.
     */
    private Callback.Cancelable mCancelable;
    private LocationUtil mLocationUtil;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is driven only by start and stop calls.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Interval is 5 * 1000 = 5000 ms.
        mLocationUtil = new LocationUtil(this, 5 * 1000, false);
        // Caching before uploading lets other readers of SharedPreUtil see the newest position
        // even if the post later fails.
        mLocationUtil.setLocationListeners(new LocationUtil.ILocation() {
            @Override
            public void doLocation(AMapLocation amapLoaction) {
                final double lat = amapLoaction.getLatitude();
                final double lon = amapLoaction.getLongitude();
                //--------缓存当前位置--------//
                SharedPreUtil.setLatitude(getApplicationContext(), lat + "");
                SharedPreUtil.setLongitude(getApplicationContext(), lon + "");
                final String address = amapLoaction.getAddress();
                //-----上报位置---------//
                updataPosition(lat, lon, address);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(Tag, "startLocationService");
        // Location work starts in onCreate rather than here, so repeated start requests do not
        // create a second LocationUtil.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 上传位置
     */
    public void updataPosition(final double lat, final double lon, final String address) {
        // Sends latitude and longitude as decimal strings and the address as given by the fix. The
        // Cookie header is the stored "cookie" value followed by a fixed suffix.
        RequestParams requestParams = new RequestParams(Action.updatePosition);
        requestParams.addBodyParameter(Keys.latitude, lat + "");
        requestParams.addBodyParameter(Keys.longitude, lon + "");
        requestParams.addBodyParameter(Keys.address, address);
        StringBuilder sbCookie = new StringBuilder();
        sbCookie.append(SharedPreUtil.getString(LocationService.this, "cookie"))
                .append("; path=/; domain=");
        requestParams.addHeader("Cookie", sbCookie.toString());
        // Only success is logged. A failed or cancelled upload is dropped, and the next fix sends
        // a fresh position.
        mCancelable = x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(Tag, "位置上传成功:" + address + " lat:" + lat + " lon:" + lon);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(Tag, "stopLocationService");
        // Stopping fixes first means no new upload begins after the pending one is cancelled.
        mLocationUtil.stopLocation();
        if (mCancelable != null)
            mCancelable.cancel();
    }

}
