/*
 * Wraps a vertical RecyclerView in a pull-to-refresh layout and keeps its own list of the item
 * decorations added, so that removeAllItemDecoration can take them all off again. The inner
 * RecyclerView is built once in the constructor, and getRecyclerView hands it out for adapters and
 * decorations.
 */
package com.elrivo.taxi.driver.widget.recycleview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新的列表：SwipeRefreshLayout里放一个纵向的RecyclerView。
 */
public class EasyRecyclerView extends SwipeRefreshLayout {
    private final List<RecyclerView.ItemDecoration> mDecorations = new ArrayList<>();
    private RecyclerView mRecyclerView;

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Records the decorations added, since RecyclerView 25 cannot list them.
        mRecyclerView = new RecyclerView(context) {
            @Override
            public void addItemDecoration(ItemDecoration decor, int index) {
                // The one-argument addItemDecoration of RecyclerView also passes through this
                // override, so both forms are recorded.
                mDecorations.add(decor);
                super.addItemDecoration(decor, index);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void removeAllItemDecoration() {
        for (RecyclerView.ItemDecoration decor : mDecorations) {
            mRecyclerView.removeItemDecoration(decor);
        }
        // The list is cleared after the loop, since removing from it while iterating would throw
        // ConcurrentModificationException.
        mDecorations.clear();
    }
}
