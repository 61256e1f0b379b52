/*
 * Inflates the row layout in the constructor. Subclasses override setData to fill the row, and
 * setText writes one TextView and returns the holder so calls can be chained.
 */
package com.elrivo.taxi.driver.widget.recycleview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表项的ViewHolder：构造时加载布局，setData把一项数据显示到视图上。
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {
    protected BaseViewHolder<M> holder = this;

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        // attachToRoot is false because the parent only supplies layout params; RecyclerView adds
        // the view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public void setData(M data) {
    }

    public BaseViewHolder<M> setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }
}
