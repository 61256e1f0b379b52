// Stand-in for the AMap SDK class DrivePath: a driving path made of steps.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    private final List<DriveStep> mSteps;
    private final long mDuration;

    DrivePath(List<DriveStep> steps, long duration) {
        mSteps = steps;
        mDuration = duration;
    }

    public List<DriveStep> getSteps() {
        return mSteps;
    }

    /** seconds */
    public long getDuration() {
        return mDuration;
    }
}
