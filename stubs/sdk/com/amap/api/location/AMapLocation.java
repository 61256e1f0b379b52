// Stand-in for the AMap SDK class AMapLocation: a position with its address, or an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String address;
    int errorCode;

    AMapLocation(Location location) {
        super(location);
    }

    public String getAddress() {
        return address;
    }

    /** 0 when the position is known */
    public int getErrorCode() {
        return errorCode;
    }
}
