/*
 * Base class for list screens built on an EasyRecyclerView with the id recyclerView. After setting
 * its layout, a subclass calls initAdapter with its adapter class; that wires pull-to-refresh,
 * load-more and item clicks to this activity. The subclass supplies the load-more and click
 * handlers, while onRefresh is empty by default.
 */
package com.elrivo.taxi.driver.root;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.widget.recycleview.EasyRecyclerView;
import com.elrivo.taxi.driver.widget.recycleview.adapter.RecyclerArrayAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * 列表页面基类：布局里id为recyclerView的EasyRecyclerView，支持下拉刷新、加载更多和点击项。
 * 子类的@Subscribe方法在这里注册到EventBus，子类在onDestroy里注销。
 */
public abstract class BaseRVActivity<T> extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        RecyclerArrayAdapter.OnMoreListener, RecyclerArrayAdapter.OnItemClickListener {
    protected EasyRecyclerView mRecyclerView;
    protected RecyclerArrayAdapter<T> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here means every subclass needs at least one @Subscribe method, or EventBus
        // throws on register.
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the adapter from its (Context) constructor and puts it on the list.
     */
    protected void initAdapter(Class<? extends RecyclerArrayAdapter<T>> cls, boolean refreshable, boolean loadMoreable) {
        // findViewById only finds the list once the content view is set, so initAdapter must come
        // after setContentView.
        mRecyclerView = (EasyRecyclerView) findViewById(R.id.recyclerView);
        try {
            // Reflection needs a public constructor taking a single Context; if there is none,
            // this fails as a RuntimeException when the screen sets up.
            mAdapter = cls.getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        mRecyclerView.getRecyclerView().setAdapter(mAdapter);
        mRecyclerView.setEnabled(refreshable);
        if (refreshable) {
            mRecyclerView.setOnRefreshListener(this);
        }
        if (loadMoreable) {
            mAdapter.setMore(this);
        }
        mAdapter.setOnItemClickListener(this);
    }

    /**
     * Empty so that subclasses passing refreshable=false need not override it.
     */
    @Override
    public void onRefresh() {
    }
}
