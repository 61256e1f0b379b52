// Stand-in for the AMap SDK class CameraUpdate: a zoom level or bounds to move the camera to.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final Float mZoom;
    private final LatLngBounds mBounds;

    CameraUpdate(Float zoom, LatLngBounds bounds) {
        mZoom = zoom;
        mBounds = bounds;
    }

    void applyTo(AMap map) {
        if (mZoom != null) map.zoom = mZoom;
        if (mBounds != null) {
            map.bounds = mBounds;
            map.target = new LatLng((mBounds.southwest.latitude + mBounds.northeast.latitude) / 2,
                    (mBounds.southwest.longitude + mBounds.northeast.longitude) / 2);
        }
    }
}
