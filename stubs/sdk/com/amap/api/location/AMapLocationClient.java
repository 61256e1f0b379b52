// Stand-in for the AMap SDK class AMapLocationClient: reports the last position Android's LocationManager knows.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    static final int ERROR_NO_POSITION = 12;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) return;
            if (mOption.onceLocation) mStarted = false;
            else mHandler.postDelayed(this, Math.max(1000, mOption.interval));
            AMapLocation location = locate();
            if (mListener != null) mListener.onLocationChanged(location);
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /** The first report comes at once (on the main thread), the next ones at the option's interval. */
    public void startLocation() {
        if (mStarted) return;
        mStarted = true;
        mHandler.post(mTick);
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mTick);
    }

    private AMapLocation locate() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Only a cached fix is read and no fresh position is requested, unlike the AMap
                // client, which locates actively.
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        if (best == null) {
            AMapLocation none = new AMapLocation(new Location(""));
            none.errorCode = ERROR_NO_POSITION;
            return none;
        }
        AMapLocation location = new AMapLocation(best);
        location.address = best.getLatitude() + "," + best.getLongitude();
        if (Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(mContext).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
                    location.address = list.get(0).getAddressLine(0);
                }
            } catch (Exception ignored) {
            }
        }
        return location;
    }
}
