// Stand-in for the AMap SDK class MyLocationStyle: how the map's own-position layer looks.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private BitmapDescriptor mIcon;
    private int mStrokeColor;
    private int mRadiusFillColor;
    private float mStrokeWidth;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        mRadiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }
}
