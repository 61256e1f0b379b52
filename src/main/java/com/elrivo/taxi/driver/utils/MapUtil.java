/*
 * Wraps common AMap setup. setComMap sets zoom 18, hides the zoom and location buttons, and turns
 * on a location layer with a driver icon, fed by the caller's LocationSource. addComMark drops an
 * icon marker at a coordinate. smoothMove animates a driver marker along a route and reports each
 * step to the caller's onMoveListener.
 */
package com.elrivo.taxi.driver.utils;

import android.util.Pair;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.elrivo.taxi.driver.R;

import java.util.List;

public class MapUtil {


    public static void setComMap(MapView mapView, AMap aMap, LocationSource mListener){
        CameraUpdate update = CameraUpdateFactory.zoomTo(18);
        aMap.moveCamera(update);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        aMap.setLocationSource(mListener);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_driver));
        // Both colours have a zero alpha byte in ARGB, so the outline and fill of the accuracy
        // circle are transparent.
        myLocationStyle.strokeColor(0x00FFFFFF);
        myLocationStyle.radiusFillColor(0x1122ff);
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * res is a drawable resource id used as the icon; the returned Marker lets the caller move or
     * remove it later.
     */
    public static Marker addComMark(double Lat, double Lon, AMap aMap, int res){
        LatLng latLng =new LatLng(Lat,Lon);
        return aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(res)));
    }

    public static void smoothMove(AMap mAMap , List<LatLng> listPoints ,int moveTime , boolean showInfoWindow ,final onMoveListener moveListener){
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(listPoints.get(0),listPoints.get(listPoints.size()-2)),50));
        final SmoothMoveMarker smoothMarker = new SmoothMoveMarker(mAMap);
        // 设置滑动的图标
        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.mipmap.marker_driver));
        LatLng drivePoint = listPoints.get(0);
        // calShortestDistancePoint gives the index and position on the route nearest drivePoint;
        // that entry is replaced by drivePoint, and the path is cut to start there.
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(listPoints, drivePoint);
        listPoints.set(pair.first, drivePoint);
        // subList is a view of listPoints, so the caller's list, already changed by the set above,
        // backs the marker's path.
        List<LatLng> subList = listPoints.subList(pair.first, listPoints.size());

        // 设置滑动的轨迹坐标点
        smoothMarker.setPoints(subList);
        // 设置滑动的总时间
        smoothMarker.setTotalDuration(moveTime);
        // 开始滑动
        smoothMarker.startSmoothMove();
        // 显示信息
        if (showInfoWindow){
            smoothMarker.getMarker().showInfoWindow();
        }
        // The listener is attached after startSmoothMove; each move callback hands the marker and
        // the reported value v to the caller.
        smoothMarker.setMoveListener( new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(double v) {
                moveListener.onMove(smoothMarker.getMarker(),v);
            }
        });

    }


    /**
     * Callback for smoothMove; distanceLeft is the value SmoothMoveMarker reports on each step.
     */
    public interface onMoveListener{
        void onMove(Marker marker,double distanceLeft);
    }
}
