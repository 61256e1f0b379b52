// Stand-in for the AMap SDK class SmoothMoveMarker: moves a marker along points over a time.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class SmoothMoveMarker {
    public interface MoveListener {
        /** distance: metres left to go */
        void move(double distance);
    }

    private static final int FRAME_MS = 40;
    private final AMap mAMap;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BitmapDescriptor mDescriptor;
    private final List<LatLng> mPoints = new ArrayList<>();
    private final List<Double> mRun = new ArrayList<>(); // distance from the first point
    private long mDurationMs = 10000;
    private long mStart;
    private Marker mMarker;
    private MoveListener mListener;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - mStart;
            double total = mRun.get(mRun.size() - 1);
            double done = mDurationMs <= 0 ? total : total * Math.min(1, (double) elapsed / mDurationMs);
            int i = 0;
            while (i + 2 < mRun.size() && mRun.get(i + 1) < done) i++;
            LatLng a = mPoints.get(i), b = mPoints.get(Math.min(i + 1, mPoints.size() - 1));
            double seg = mRun.get(Math.min(i + 1, mRun.size() - 1)) - mRun.get(i);
            double t = seg <= 0 ? 1 : (done - mRun.get(i)) / seg;
            // Only the position changes on each frame; the AMap SmoothMoveMarker also turns the
            // marker to point along the segment it is crossing.
            mMarker.setPosition(new LatLng(a.latitude + t * (b.latitude - a.latitude),
                    a.longitude + t * (b.longitude - a.longitude)));
            if (mListener != null) mListener.move(total - done);
            if (done < total) mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public SmoothMoveMarker(AMap aMap) {
        mAMap = aMap;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public void setPoints(List<LatLng> points) {
        mHandler.removeCallbacks(mFrame);
        mPoints.clear();
        mPoints.addAll(points);
        mRun.clear();
        for (int i = 0; i < mPoints.size(); i++) {
            mRun.add(i == 0 ? 0 : mRun.get(i - 1) + AMapUtils.calculateLineDistance(mPoints.get(i - 1), mPoints.get(i)));
        }
        if (mPoints.isEmpty()) return;
        if (mMarker == null) {
            mMarker = mAMap.addMarker(new MarkerOptions().position(mPoints.get(0)).icon(mDescriptor));
        } else {
            mMarker.setPosition(mPoints.get(0));
        }
    }

    /** seconds */
    public void setTotalDuration(int duration) {
        mDurationMs = duration * 1000L;
    }

    public void startSmoothMove() {
        if (mPoints.isEmpty()) return;
        mStart = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mFrame);
        mHandler.post(mFrame);
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMoveListener(MoveListener listener) {
        mListener = listener;
    }
}
