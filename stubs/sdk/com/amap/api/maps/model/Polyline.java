// Stand-in for the AMap SDK class Polyline: a line on the map (made by AMap.addPolyline).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<Polyline> mOwner;
    private final List<LatLng> mPoints;
    private final int mColor;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        mOwner = owner;
        mPoints = new ArrayList<>(options.points);
        mColor = options.color;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
