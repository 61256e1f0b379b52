/*
 * Plans driving routes with the AMap search SDK. The constructor and routeSearch each start an
 * asynchronous drive query on the shared RouteSearch, which calls back into onDriveRouteSearched
 * on this object. On success the result goes to the listener set with setOnDriveListener, and
 * calculateDistance can then total the first route's length. The listener must be set before a
 * result arrives, because a result that finds no listener is dropped.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.List;

/**
 * 高德地图计算路线工具类
 */
public class RouteUtil implements RouteSearch.OnRouteSearchListener{
    private RouteSearch mRouteSearch;
    private RouteSearch.DriveRouteQuery mRouteQuery;
    private int mRouteMode;
    /**
     * Receives only successful drive results; stays null until setOnDriveListener is called.
     */
    private onDriveListener mListener;

    /**
     * 计算路线监听器
     */
    public interface onDriveListener{
        void onSearchListener(DriveRouteResult driveRouteResult);
    }


    public void setOnDriveListener(onDriveListener listener){
        mListener = listener;
    }

    public RouteUtil(Context context,LatLonPoint startPoint,LatLonPoint endPoint){
        //路线
        mRouteSearch = new RouteSearch(context);
        // Registers this object as the callback, so every query started here returns to
        // onDriveRouteSearched.
        mRouteSearch.setRouteSearchListener(this);
        // With either point null no query starts and no callback follows; routeSearch can be
        // called later with both points.
        if(startPoint!=null && endPoint!=null) {
            RouteSearch.FromAndTo frmAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            mRouteQuery = new RouteSearch.DriveRouteQuery(frmAndTo, 0, null, null, ""); // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式
            mRouteSearch.calculateDriveRouteAsyn(mRouteQuery);
        }
    }

    public void routeSearch(LatLonPoint startPoint,LatLonPoint endPoint){
        if(startPoint!=null && endPoint!=null) {
            RouteSearch.FromAndTo frmAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            mRouteQuery = new RouteSearch.DriveRouteQuery(frmAndTo, 0, null, null, ""); // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式
            // Builds the same kind of query as the constructor, for a new pair of points on the
            // same RouteSearch.
            mRouteSearch.calculateDriveRouteAsyn(mRouteQuery);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
        if (AMapException.CODE_AMAP_SUCCESS == errorCode) {
            if(mListener!=null){
                mListener.onSearchListener(driveRouteResult);
            }
        } else {
            // A failed search only logs the error code under the tag driveTag; the listener is not
            // told.
            Log.e("driveTag", errorCode+ "");
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }


    /**
     * 计算路线距离
     * @param driveRouteResult
     * @return
     */
    public float calculateDistance(DriveRouteResult driveRouteResult){
        // Uses only the first path. Steps of 1200 and 800 add up to 2000, which is returned as
        // 2.0, converting AMap's step distances from metres to kilometres. An empty path list
        // makes get(0) throw.
        float dist = 0;
        DrivePath drivePath = driveRouteResult.getPaths().get(0);
        List<DriveStep> steps = drivePath.getSteps();
        for (DriveStep driveStep : steps){
            dist += driveStep.getDistance();
        }
        return dist/1000;
    }

}
