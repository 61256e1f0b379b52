// Stand-in for the AMap SDK class Marker: a point on the map (made by AMap.addMarker).
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> mOwner;
    private LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private boolean mInfoWindowShown;

    public Marker(List<Marker> owner, MarkerOptions options) {
        mOwner = owner;
        mPosition = options.position;
        mIcon = options.icon;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
