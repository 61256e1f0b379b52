// Stand-in for the AMap SDK class AMapLocationClientOption.
package com.amap.api.location;

/**
 * Only records the interval and once-only switch.
 */
public class AMapLocationClientOption {
    long interval = 2000;
    boolean onceLocation;

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }
}
