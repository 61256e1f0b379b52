/*
 * Holds the items in a list and binds each one through a BaseViewHolder that the subclass makes;
 * binding the last row asks the OnMoreListener for another page. mHasMore and mLoading gate that
 * request. A request sets mLoading until addAll, stopMore or clear resets it; stopMore ends paging
 * and clear allows it again. Row clicks are passed on with the holder's current adapter position.
 */
package com.elrivo.taxi.driver.widget.recycleview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 数组列表Adapter：显示到最后一项时请求加载更多，stopMore后不再加载，clear后重新允许。
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    private List<T> mObjects = new ArrayList<>();
    private OnMoreListener mMoreListener;
    private OnItemClickListener mItemClickListener;
    private boolean mHasMore = true;
    private boolean mLoading;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void setMore(OnMoreListener listener) {
        mMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * A null collection adds nothing; either way the pending load-more is finished.
     */
    public void addAll(Collection<? extends T> collection) {
        // Resetting here lets the bind of the new last row ask again. For example, with 20 items
        // row 19 asks, addAll brings 20 more, and row 39 asks next.
        mLoading = false;
        if (collection != null) {
            mObjects.addAll(collection);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        mHasMore = true;
        mLoading = false;
        notifyDataSetChanged();
    }

    public void stopMore() {
        // There is no notify here because the list itself does not change.
        mHasMore = false;
        mLoading = false;
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OnCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The position is read at click time rather than captured at bind, so it stays
                    // right after earlier rows are inserted or removed.
                    mItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        // Reaching the last item asks for the next page, once until the page arrives.
        if (position == getItemCount() - 1 && mMoreListener != null && mHasMore && !mLoading) {
            mLoading = true;
            // The call is posted rather than made directly, so a listener that adds items and
            // notifies runs after this bind pass; RecyclerView rejects adapter changes while it is
            // computing a layout.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMoreListener.onLoadMore();
                }
            });
        }
    }
}
