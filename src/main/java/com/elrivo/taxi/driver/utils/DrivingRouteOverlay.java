/*
 * Draws one driving path on an AMap map as markers and a single line, and can move the camera to
 * show it all. The constructor only stores the inputs. addToMap places markers for the start, the
 * end, any through points and, if enabled, the first point of each step. It then draws one line
 * through all points and keeps those map objects so removeFromMap can take them off. getPoints
 * builds the point list anew on each call, start first and end last, and both addToMap and
 * zoomToSpan use it.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 在高德地图上画出驾车路线：起点、终点、途经点标记和路线
 */
public class DrivingRouteOverlay {
    private AMap mAMap;
    private DrivePath mPath;
    private LatLonPoint mStart;
    private LatLonPoint mEnd;
    private List<LatLonPoint> mThroughPoints;
    /**
     * Defaults to true, so step markers appear unless turned off before addToMap.
     */
    private boolean mNodeIconVisible = true;
    private List<Marker> mMarkers = new ArrayList<>();
    private Polyline mPolyline;

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPoints) {
        mAMap = aMap;
        mPath = path;
        mStart = start;
        mEnd = end;
        mThroughPoints = throughPoints;
    }

    /** 是否显示每一步路段起点的标记 */
    public void setNodeIconVisibility(boolean visible) {
        mNodeIconVisible = visible;
    }

    /** 无路况数据，路线只用一种颜色 */
    public void setIsColorfulline(boolean colorful) {
    }

    public void removeFromMap() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        // Set to null after removal, so a second call does nothing more.
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
    }

    public void addToMap() {
        addMarker(mStart);
        addMarker(mEnd);
        if (mThroughPoints != null) {
            for (LatLonPoint p : mThroughPoints) {
                addMarker(p);
            }
        }
        List<DriveStep> steps = mPath.getSteps();
        // Step 0 is skipped: with three steps, only the first points of steps 1 and 2 get markers.
        for (int i = 1; mNodeIconVisible && i < steps.size(); i++) {
            addMarker(steps.get(i).getPolyline().get(0));
        }
        // The colour is ARGB 0xFF1E90FF, a fully opaque blue.
        mPolyline = mAMap.addPolyline(new PolylineOptions().addAll(getPoints()).color(0xFF1E90FF));
    }

    /** 移动镜头使整条路线可见 */
    public void zoomToSpan() {
        List<LatLng> points = getPoints();
        // Bounds start inverted so the first point sets all four: points (30.1, 120.2) and (30.3,
        // 120.0) give south-west (30.1, 120.0) and north-east (30.3, 120.2); the list always has
        // the start and end, so it is never empty.
        double s = 90, w = 180, n = -90, e = -180;
        for (LatLng p : points) {
            s = Math.min(s, p.latitude);
            n = Math.max(n, p.latitude);
            w = Math.min(w, p.longitude);
            e = Math.max(e, p.longitude);
        }
        // 50 is the padding in pixels kept between the route and the map edges.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds(new LatLng(s, w), new LatLng(n, e)), 50));
    }

    private List<LatLng> getPoints() {
        List<LatLng> points = new ArrayList<>();
        points.add(toLatLng(mStart));
        for (DriveStep step : mPath.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                points.add(toLatLng(p));
            }
        }
        points.add(toLatLng(mEnd));
        return points;
    }

    private void addMarker(LatLonPoint p) {
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(p))));
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
