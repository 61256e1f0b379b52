package com.elrivo.taxi.driver.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LinearLayoutManager for a RecyclerView inside a scroll view: when measured with an unbounded
 * size along its orientation it lays out, and so measures, every item, so the list takes its full height.
 */
public class FullLinearLayoutManager extends LinearLayoutManager {

    public FullLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        int mode = getOrientation() == VERTICAL ? getHeightMode() : getWidthMode();
        return mode == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : super.getExtraLayoutSpace(state);
    }
}
