/*
 * Shows the driver's withdrawable balance and a paged list of wallet records from the wallet
 * endpoint. Pull-to-refresh resets mPage to 1 and sets mIsRefresh, so the answer replaces the
 * list. Scrolling to the bottom while the adapter's footer shows asks for mPage again, and that
 * answer is appended. onComplete is the only place that advances mPage, clears the loading flags
 * and switches between the list and the empty-state image.
 */
package com.elrivo.taxi.driver.act;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.adapter.MyWalletAdapter;
import com.elrivo.taxi.driver.entity.MyWalletEntity;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 我的钱包
 */
@ContentView(R.layout.act_my_wallet)
public class MyWalletAct extends RootActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.tvTotalBalance)
    private TextView mTvTotalBalance;

    @ViewInject(R.id.recyclerview)
    private RecyclerView mRecyclerView;

    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout mSwipeRefresh;
    private LinearLayoutManager mLayoutManager;
    /**
     * Replaced in initData before the adapter is built. A refresh answer swaps it for the
     * response's rows list, and later pages are appended to that list.
     */
    private List<MyWalletEntity.DataBean.FinanceBean.RowsBean> mDataList=new ArrayList<>();
    private MyWalletAdapter mAdapter;
    /**
     * Next page to request. It starts at 1, is reset to 1 by onRefresh and goes up by one only
     * after a successful answer that carried rows.
     */
    private int mPage=1;
    /**
     * Set by onRefresh so the next successful answer replaces the list instead of appending. It is
     * cleared once that answer is handled, with or without rows. The first load from initData
     * leaves it false, so those rows are appended to the empty list.
     */
    private boolean mIsRefresh;
    /** True while a page asked for by scrolling waits for its answer. */
    private boolean mLoading;
    @ViewInject(R.id.ivDefBg)
    ImageView mIvDefBg;

    /**
     * RecyclerView 滚动监听
     */
    private RecyclerView.OnScrollListener mOnScrollListener=new RecyclerView.OnScrollListener() {
        // Refreshed on every scroll step, so the idle check below sees the position from the final
        // step.
        private int lastVisibleItem;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //查找最后一个可见的item position
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The next page is asked for only when scrolling has stopped, the last visible
            // position is the adapter's final one, the footer is showing and no page request is
            // pending. For example, lastVisibleItem 10 with getItemCount 11 passes the position
            // test.
            super.onScrollStateChanged(recyclerView, newState);

            //当lastVisibleItem + 1 等于adapter中的item count时表示滑动到最底部，如果当前调用接口已经到最后一页加载loading foot就会消失
            //newState == RecyclerView.SCROLL_STATE_IDLE 防止快速滑动时界面error
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() &&mAdapter.isShowFooter() && !mLoading) {
                //滑动到最下面，请求下一页数据
                doNextPage();
            }
        }
    };

    /**
     * 查询钱包明细
     */
    private void doNextPage() {
        ReParam rp = new ReParam();
        // mPage is not advanced here. Until the answer comes, mLoading keeps another bottom-reached
        // idle from asking for the same page again.
        rp.put("page",mPage);
        // Cleared in both onComplete and onFailure, so a failed request does not block paging for
        // good.
        mLoading = true;
        doRequest("https://taxi.example/driver/user/wallet", rp,0);
    }


    /**
     * 刷新拉取数据
     */
    private void doRefresh() {
        ReParam rp = new ReParam();
        rp.put("page",mPage);
        // Unlike doNextPage, this leaves mLoading alone. Whether the answer replaces or appends
        // depends on mIsRefresh, set by the caller.
        doRequest("https://taxi.example/driver/user/wallet", rp,0);
    }

    @Override
    public void initData() {
        doRefresh();
        mSwipeRefresh.setColorSchemeResources(R.color.theme_green, R.color.yellow_btn,R.color.red_com, R.color.gray_hint);
        mSwipeRefresh.setOnRefreshListener(this);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mDataList=new ArrayList<>();

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MyWalletAdapter(MyWalletAct.this, mDataList);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }


    @Override
    public void onComplete(String result, int type) {
        // The spinner and the paging guard are released before the body is checked, so error
        // answers release them too.
        mSwipeRefresh.setRefreshing(false);
        mLoading = false;
        if (isSuccess(result)) {
            MyWalletEntity myWalletEntity = new Gson().fromJson(result, MyWalletEntity.class);
            MyWalletEntity.DataBean dataBean = myWalletEntity.getData();
            // has_more only decides whether the footer shows, and the footer is what lets the
            // scroll listener ask for another page.
            boolean haseMore = dataBean.getFinance().isHas_more();
            if (haseMore){
                mAdapter.isShowFooter(true);
            }else{
                mAdapter.isShowFooter(false);
            }
            mTvTotalBalance.setText(dataBean.getWithdraw_amount());

            List<MyWalletEntity.DataBean.FinanceBean.RowsBean> list = dataBean.getFinance().getRows();
            if (list != null && list.size() > 0) {
                setNoDate(false);
                if (mIsRefresh) {
                    mDataList = list;
                    mAdapter.setData(mDataList);
                    mIsRefresh = false;
                    mPage++;
                } else {
                    mDataList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    mPage++;
                }
            } else {
                if (mIsRefresh) {
                    setNoDate(true);
                    mIsRefresh = false;
                } else {
                    // An empty answer while mPage is still 1 means the first load found nothing,
                    // so the empty image is shown. Later empty pages keep the list, toast that
                    // there is no more data and hide the footer.
                    if(1==mPage){
                        setNoDate(true);
                    }else{
                        setNoDate(false);
                        ToastUtil.show(MyWalletAct.this, getString(R.string.no_more_data));
                    }
                    mAdapter.isShowFooter(false);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }else {
            ToastUtil.show(MyWalletAct.this, getStatecodeStr(result));
            // On an error answer the list stays visible if it already holds rows.
            setNoDate(mDataList.isEmpty());
        }
    }

    @Override
    public void onFailure(String msg) {
        mLoading = false;
        // A transport failure hides the footer and shows the empty image even when rows are
        // already loaded.
        mAdapter.isShowFooter(false);
        ToastUtil.show(MyWalletAct.this, msg);
        mSwipeRefresh.setRefreshing(false);
        setNoDate(true);
    }

    @Override
    public void onRefresh() {
        mPage=1;
        mIsRefresh = true;
        doRefresh();
    }

    @Event({R.id.ivLeft, R.id.ivHelp, R.id.btnWithDrawCash})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ivHelp:
                IntentUtil.jump(this, WebViewActivity.class, 2);
                break;
            case R.id.btnWithDrawCash:// 提现
                IntentUtil.jump(this, WithDrawCashAct.class);
                break;
        }
    }

    /**
     * Exactly one of the list and the default background image is visible after each call.
     */
    public void setNoDate(boolean noData) {
        if (noData) {
            mRecyclerView.setVisibility(View.GONE);
            mIvDefBg.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mIvDefBg.setVisibility(View.GONE);
        }
    }
}
