// Stand-in for the AMap SDK class DriveStep: one leg of a driving path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
    private final float mDistance;
    private final List<LatLonPoint> mPolyline;

    DriveStep(float distance, List<LatLonPoint> polyline) {
        mDistance = distance;
        mPolyline = polyline;
    }

    /** metres */
    public float getDistance() {
        return mDistance;
    }

    public List<LatLonPoint> getPolyline() {
        return mPolyline;
    }
}
