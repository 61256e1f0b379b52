// Stand-in for the AMap SDK class RouteSearch: plans a driving path from the two points' coordinates.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    private static final double SPEED = 30 / 3.6; // m/s in town
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener mListener;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint mFrom;
        private final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo mFromAndTo;

        /** mode, passedByPoints, avoidPolygons and avoidRoad do not change the path here. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            mFromAndTo = fromAndTo;
        }
    }

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    /** Reports the path on the main thread. */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        // No network query is made and success is always reported, unlike the AMap SDK, which
        // fetches a road route from its service and can report errors.
        final LatLonPoint from = query.mFromAndTo.mFrom, to = query.mFromAndTo.mTo;
        // Along streets: half way east/west, then north/south, then the rest east/west.
        double midLon = (from.getLongitude() + to.getLongitude()) / 2;
        List<LatLonPoint> corners = Arrays.asList(from, new LatLonPoint(from.getLatitude(), midLon),
                new LatLonPoint(to.getLatitude(), midLon), to);
        final List<DriveStep> steps = new ArrayList<>();
        float total = 0;
        for (int i = 0; i + 1 < corners.size(); i++) {
            LatLonPoint a = corners.get(i), b = corners.get(i + 1);
            float d = AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                    new LatLng(b.getLatitude(), b.getLongitude()));
            if (d > 0 || (steps.isEmpty() && i + 2 == corners.size())) {
                steps.add(new DriveStep(d, Arrays.asList(a, b)));
                total += d;
            }
        }
        // The duration assumes a steady 30 km/h, so 5000 m gives 600 s, whereas the SDK's duration
        // comes from the service's route.
        final DriveRouteResult result = new DriveRouteResult(from, to,
                Collections.singletonList(new DrivePath(steps, Math.round(total / SPEED))));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onDriveRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
