/*
 * Shows the message list page by page, with pull-to-refresh and loading of more when a scroll
 * stops at the footer. mPage, mLoading and mIsRefresh carry state from doMessage to the reply
 * handlers. onComplete either replaces the list (refresh) or appends to it (first load or next
 * page). has_more decides whether the footer shows, and that footer also gates further loading.
 * When there is nothing to show, an empty-state image replaces the list.
 */
package com.elrivo.taxi.driver.act;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.adapter.MessageAdapter;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_message)
public class MessageAct extends RootActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout mSwipeRefresh;

    @ViewInject(R.id.recyclerview)
    private RecyclerView mRecyclerview;

    private LinearLayoutManager mLayoutManager;
    private int mPage = 1;
    /**
     * Sent as page_count, so each request asks for 5 messages.
     */
    private int mPageCount = 5;
    /** True while a page request waits for its answer. */
    private boolean mLoading;
    private MessageAdapter mAdapter;
    /**
     * Shared with the adapter. A refresh swaps in the new list through setData; other pages are
     * appended in place and followed by notifyDataSetChanged.
     */
    private List<Map> mDataList = new ArrayList<>();

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    @ViewInject(R.id.ivDefBg)
    private ImageView mIvDefBg;


    /**
     * Records the last visible position while scrolling. When scrolling stops, it loads the next
     * page only if the footer is showing, no request is pending and the last visible position is
     * the final item. For example, itemCount 6 with last visible 5 triggers a load.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        private int lastVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() && mAdapter.isShowFooter() && !mLoading) {
                mPage += 1;
                doMessage();
            }
        }
    };
    /**
     * 是否刷新标记
     */
    private boolean mIsRefresh;

    /**
     * One parameter object reused and cleared on every request.
     */
    private ReParam mReparam = new ReParam();

    @Override
    public void initData() {
        mSwipeRefresh.setColorSchemeResources(R.color.theme_green, R.color.red_com, R.color.yellow_btn, R.color.gray_hint);
        mSwipeRefresh.setOnRefreshListener(this);

        mRecyclerview.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mAdapter = new MessageAdapter(this, mDataList);
        mRecyclerview.setLayoutManager(mLayoutManager);
        mRecyclerview.setAdapter(mAdapter);
        mRecyclerview.addOnScrollListener(mOnScrollListener);

        mTvTitle.setText(getString(R.string.mess_center));

        // The first load runs with mIsRefresh false, so its rows are appended to the empty
        // mDataList.
        doMessage();
    }

    @Override
    public void onComplete(String result, int type) {

        // The spinner and mLoading are reset before parsing, so any reply allows the next load.
        mSwipeRefresh.setRefreshing(false);
        mLoading = false;
        if (isSuccess(result)) {

            Map map = getContent(result);
            // The footer follows has_more, which also controls whether scrolling can ask for
            // another page.
            boolean haseMore = UnitUtil.toBoolean(getData(map, "has_more"));
            if (haseMore) {
                mAdapter.isShowFooter(true);
            } else {
                mAdapter.isShowFooter(false);
            }

            List<Map> list = getRowsList(result);

            if (null != list && list.size() > 0) {
                setNodata(false);
                if (mIsRefresh) {
                    mDataList = list;
                    mAdapter.setData(mDataList);
                    mIsRefresh = false;
                } else {
                    mDataList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            } else {

                // An empty reply on refresh shows the empty image. Otherwise page 1 shows the
                // empty image, while later pages keep the list, show a no-more-data toast and drop
                // the footer.
                if (mIsRefresh) {
                    setNodata(true);
                    mIsRefresh = false;
                } else {
                    if (1 == mPage) {
                        setNodata(true);
                    } else {
                        setNodata(false);
                        ToastUtil.show(this, getString(R.string.no_more_data));
                    }

                    mAdapter.isShowFooter(false);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            setNodata(mDataList.isEmpty());
            // On an unsuccessful reply the page is rolled back so the same page is requested
            // again; page 1 stays at 1.
            if (mPage > 1) mPage--;
        }

    }

    /**
     * Rolls the page back but never below 1, and hides the footer. Scroll loading stays off until
     * a later reply reports has_more.
     */
    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
        mLoading = false;
        mPage--;
        if (mPage <= 0) mPage = 1;
        mAdapter.isShowFooter(false);
        mSwipeRefresh.setRefreshing(false);
    }

    @Event({R.id.rlLeft})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and flags the reply to replace the list instead of appending to it.
        mPage = 1;
        mIsRefresh = true;
        doMessage();
    }


    public void doMessage() {
        mReparam.clear();
        mReparam.put("page", mPage);
        mReparam.put("page_count", mPageCount);
        Log.i("page", "" + mPage);
        // mLoading is set before the request so the scroll listener cannot start a duplicate load
        // of the same page.
        mLoading = true;
        doRequest("https://taxi.example/driver/user/account/message", mReparam, 0);
    }


    /**
     * Shows either the list or the empty image, never both.
     */
    public void setNodata(boolean noData) {
        if (noData) {
            mRecyclerview.setVisibility(View.GONE);
            mIvDefBg.setVisibility(View.VISIBLE);
        } else {
            mRecyclerview.setVisibility(View.VISIBLE);
            mIvDefBg.setVisibility(View.GONE);
        }
    }
}
