/*
 * Shows a driving route on an AMap map from the driver's stored position to the point passed in
 * the "mapkey" intent extra. onCreate builds the MapView, reads both points and starts a route
 * search through RouteUtil. The search result arrives in the drive listener, which draws the first
 * path with DrivingRouteOverlay, zooms the camera to it and puts the distance and rounded-up
 * minutes in the title. The other lifecycle methods pass each event on to the MapView, which the
 * AMap SDK needs in order to keep the map in step with the activity.
 */
package com.elrivo.taxi.driver.act;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.elrivo.taxi.driver.utils.DrivingRouteOverlay;
import com.elrivo.taxi.driver.utils.RouteUtil;
import com.elrivo.taxi.driver.utils.SharedPreUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;

import java.util.Map;

/**
 * 导航：显示从司机当前位置到目标点（"mapkey" 中的 latitude、longitude）的驾车路线
 */
public class MapNaviActivity extends Activity {
    private MapView mMapView;
    private AMap mAmap;
    private RouteUtil mRouteUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapView = new MapView(this, null);
        setContentView(mMapView);
        // getMap on the next line relies on the MapView's own onCreate having run first.
        mMapView.onCreate(savedInstanceState);
        mAmap = mMapView.getMap();
        // The values under "latitude" and "longitude" are cast to String below, so any other type
        // there fails with a ClassCastException.
        Map map = (Map) getIntent().getSerializableExtra("mapkey");
        // The start is the position last saved through SharedPreUtil, not a fresh location fix.
        LatLonPoint startPoint = new LatLonPoint(UnitUtil.toDouble(SharedPreUtil.getLatitude(this)),
                UnitUtil.toDouble(SharedPreUtil.getLongitude(this)));
        LatLonPoint endPoint = new LatLonPoint(UnitUtil.toDouble((String) map.get("latitude")),
                UnitUtil.toDouble((String) map.get("longitude")));
        mRouteUtil = new RouteUtil(this, null, null);
        mRouteUtil.setOnDriveListener(new RouteUtil.onDriveListener() {
            @Override
            public void onSearchListener(DriveRouteResult result) {
                // Only the first path of the result is drawn and timed.
                DrivePath drivePath = result.getPaths().get(0);
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(MapNaviActivity.this, mAmap, drivePath,
                        result.getStartPos(), result.getTargetPos(), null);
                // With step markers off and no through points, the route shows just the start and
                // end markers plus the line.
                overlay.setNodeIconVisibility(false);
                overlay.addToMap();
                overlay.zoomToSpan();
                // (duration + 59) / 60 rounds up to whole minutes: 61 gives 120 / 60 = 2, while 60
                // gives 119 / 60 = 1.
                setTitle(String.format("全程%.1f公里，约%d分钟", mRouteUtil.calculateDistance(result),
                        (drivePath.getDuration() + 59) / 60));
            }
        });
        mRouteUtil.routeSearch(startPoint, endPoint);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
