// Stand-in for the AMap SDK class AMap: keeps what is put on the map and its camera; renders nothing.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    float zoom = 10;
    LatLng target;
    LatLngBounds bounds;
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private int mMyLocationType = LOCATION_TYPE_LOCATE;
    private MyLocationStyle mMyLocationStyle;

    AMap() {
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(this);
    }

    /**
     * Jumps at once just as moveCamera does, while the AMap SDK animates the move.
     */
    public void animateCamera(CameraUpdate update) {
        update.applyTo(this);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setLocationSource(LocationSource source) {
        if (mMyLocationEnabled && mLocationSource != null) mLocationSource.deactivate();
        mLocationSource = source;
        if (mMyLocationEnabled && source != null) activate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) return;
        mMyLocationEnabled = enabled;
        if (mLocationSource == null) return;
        if (enabled) activate();
        else mLocationSource.deactivate();
    }

    private void activate() {
        // The listener handed over has no methods, so nothing a source reports reaches the map,
        // unlike the AMap SDK, where onLocationChanged moves the own-position layer.
        mLocationSource.activate(new LocationSource.OnLocationChangedListener() {
        });
    }

    public void setMyLocationType(int type) {
        mMyLocationType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }
}
