/*
 * Lists the driver's orders in pages of five, with pull-to-refresh, infinite scroll and a
 * multi-select delete mode. Each order is a Map; its selection is stored in that map under
 * IS_SELECTED, and mSelCount and mIsSelAll are kept in step so the select-all icon matches.
 * Requests carry a type code (doOrders or doDelete) that onComplete switches on. Order pages are
 * either swapped in after a refresh or appended, and a successful delete leaves edit mode, clears
 * the list and reloads from page 1. Paging state is mPage, advanced by the scroll listener and
 * rolled back by onFailure.
 */
package com.elrivo.taxi.driver.act;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.adapter.MyOrderAdapter;
import com.elrivo.taxi.driver.adapter.onItemClickListener;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_my_order)
public class MyOrderjAct extends RootActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout mSwipeRefresh;
    @ViewInject(R.id.rvOrder)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.ivDefBg)
    private ImageView mIvDefBg;
    @ViewInject(R.id.llBottom)
    private LinearLayout mLlBottom;
    @ViewInject(R.id.ivSelAll)
    private ImageView mIvSelAll;

    /**
     * Key added to each order map to hold its checked state; read back through getData and
     * UnitUtil.toBoolean.
     */
    public static final String IS_SELECTED = "IS_SELECTED";
    private LinearLayoutManager mLayoutManager;
    private List<Map> mDataList;
    private MyOrderAdapter mAdapter;
    private boolean mIsEdit = false;
    /**
     * Set by onRefresh and cleared when the next order reply arrives, so that reply replaces the
     * list rather than being appended to it.
     */
    private boolean mIsRefresh;
    private boolean mIsSelAll = false;
    /**
     * Number of orders currently marked; compared with mDataList.size() to decide when all are
     * selected.
     */
    private int mSelCount;
    private int mPage = 1;
    /**
     * Page size sent as page_count; mPage is 1-based.
     */
    private int mPageCount = 5;

    /**
     * Request codes passed to doRequest and echoed back as onComplete's type.
     */
    private final int doOrders = 100;//查询我的订单
    private final int doDelete = 101;//删除订单

    @Override
    public void initData() {
        mSwipeRefresh.setColorSchemeResources(R.color.theme_green, R.color.yellow_btn, R.color.red_com, R.color.gray_hint);
        mSwipeRefresh.setOnRefreshListener(this);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mDataList = new ArrayList<>();
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MyOrderAdapter(this, mDataList);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        mAdapter.setOnItemClickListener(new onItemClickListener() {
            @Override
            public void onItemClick(Map item, int pos, int fromType) {
                // fromType 0 opens the order's detail screen with the item map; any other value
                // toggles the selection of the row at pos.
                if (fromType == 0) {
                    IntentUtil.jump(MyOrderjAct.this, RouteDetailAct.class, item);
                } else {
                    Map data = mDataList.get(pos);
                    if (UnitUtil.toBoolean(getData(data, IS_SELECTED))) {
                        data.put(IS_SELECTED, false);
                        mSelCount--;
                        if (mIsSelAll) {
                            mIsSelAll = false;
                            mIvSelAll.setImageResource(R.mipmap.sel_false_green);
                        }
                    } else {
                        data.put(IS_SELECTED, true);
                        mSelCount++;
                        // E.g. with 5 orders and 4 already marked, marking the fifth makes
                        // mSelCount 5 and turns select-all on; unmarking any row turns it off
                        // again.
                        if (mSelCount == mDataList.size()) {
                            mIvSelAll.setImageResource(R.mipmap.sel_true_green);
                            mIsSelAll = true;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        doOrderList();
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doOrders:
                mSwipeRefresh.setRefreshing(false);
                if (isSuccess(result)) {
                    Map map = getContent(result);
                    // has_more decides whether the footer shows, and the scroll listener loads
                    // another page only while the footer is shown.
                    boolean haseMore = UnitUtil.toBoolean(getData(map, "has_more"));
                    if (haseMore) {
                        mAdapter.isShowFooter(true);
                    } else {
                        mAdapter.isShowFooter(false);
                    }
                    List<Map> list = getRowsList(result);
                    if (list != null && list.size() > 0) {
                        setNoDate(false);
                        if (mIsRefresh) {
                            // After a refresh the reply list becomes mDataList and is given to the
                            // adapter, dropping the old pages.
                            mDataList = list;
                            mAdapter.setData(list);
                            mIsRefresh = false;
                        } else {
                            // Appending and then only notifying assumes the adapter reads this
                            // same mDataList object.
                            mDataList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty reply to a refresh, or to page 1, shows the placeholder image;
                        // an empty later page keeps the list and toasts that there is no more
                        // data.
                        if (mIsRefresh) {
                            setNoDate(true);
                            mIsRefresh = false;
                        } else {
                            if (1 == mPage) {
                                setNoDate(true);
                            } else {
                                setNoDate(false);
                                ToastUtil.show(this, getString(R.string.no_more_data));
                            }
                            mAdapter.isShowFooter(false);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // An error status from the server shows the placeholder image and hides the
                    // list.
                    setNoDate(true);
                }
                break;
            case doDelete:
                ToastUtil.show(this, getStatecodeStr(result));
                if (isSuccess(result)) {
                    // Same view reset as setEditView with mIsEdit false, then the list is cleared
                    // and page 1 requested again; mIsRefresh stays false, so the reply is appended
                    // to the now-empty list.
                    mIsEdit = false;
                    mLlBottom.setVisibility(View.GONE);
                    mTvRight.setText(getResources().getString(R.string.edit));
                    mTvRight.setTextColor(getResources().getColor(R.color.gray_text));
                    mTvTitle.setText(getResources().getString(R.string.my_order));
                    mAdapter.showSelImg(false);
                    mPage = 1;
                    mDataList.clear();
                    mIsSelAll = false;
                    setSelectAll();
                    doOrderList();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onFailure(String msg) {
        // Steps the page back so the failed page is requested again next time: a failure on page 3
        // returns to 2, and on page 1 goes to 0 and is clamped back to 1.
        mPage--;
        if (mPage <= 0) {
            mPage = 1;
        }
        mAdapter.isShowFooter(false);
        mSwipeRefresh.setRefreshing(false);
        ToastUtil.show(this, msg);
        setNoDate(true);
    }

    @Override
    public void onRefresh() {
        // Clears selection before the request so no stale IS_SELECTED flags or count carry over
        // into the replaced list.
        mPage = 1;
        mIsRefresh = true;
        mIsSelAll = false;
        mSelCount = 0;
        setSelectAll();
        doOrderList();
    }

    @Event({R.id.ivLeft, R.id.tvRight, R.id.llSelAll, R.id.btnDelete})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                this.finish();
                break;
            case R.id.tvRight:
                if (mIsEdit) {
                    mIsEdit = false;
                } else {
                    mIsEdit = true;
                }
                // setEditView shows or hides the delete bar and the row selection icons to match
                // the flipped mode.
                setEditView();
                break;
            case R.id.llSelAll:
                if (mIsSelAll) {
                    mIsSelAll = false;
                } else {
                    mIsSelAll = true;
                }
                setSelectAll();
                break;
            case R.id.btnDelete:
                StringBuilder sb = new StringBuilder();
                // Joins the ids of marked orders with commas; e.g. ids 7 and 9 give "7,9," and the
                // trailing comma is cut to "7,9" before sending.
                for (Map data : mDataList) {
                    if (UnitUtil.toBoolean(getData(data, IS_SELECTED))) {
                        sb.append(getData(data, "id")).append(",");
                    }
                }
                String ids = sb.toString();
                if (!TextUtils.isEmpty(ids)) {
                    ids = ids.substring(0, ids.length() - 1);
                    doDelete(ids);
                } else {
                    ToastUtil.show(this, "请选择要删除的订单");
                }
                break;
        }
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // Last visible adapter position, refreshed on every scroll step and read when scrolling
        // stops.
        private int lastVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loads the next page only once scrolling has settled with the last adapter position
            // in view and the footer shown, i.e. the previous reply said has_more.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                if (mAdapter.isShowFooter()) {
                    mPage++;
                    doOrderList();
                }
            }
        }
    };

    /**
     * Toggles between the list and the placeholder image; the right header (edit) button is hidden
     * together with the list.
     */
    public void setNoDate(boolean noData) {
        if (noData) {
            mRecyclerView.setVisibility(View.GONE);
            mIvDefBg.setVisibility(View.VISIBLE);
            mTvRight.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mIvDefBg.setVisibility(View.GONE);
            mTvRight.setVisibility(View.VISIBLE);
        }
    }

    public void setEditView() {
        if (mIsEdit) {
            mLlBottom.setVisibility(View.VISIBLE);
            mTvRight.setText(getResources().getString(R.string.complete));
            mTvRight.setTextColor(getResources().getColor(R.color.theme_green));
            mTvTitle.setText(getResources().getString(R.string.edit));
            mAdapter.showSelImg(true);
        } else {
            mLlBottom.setVisibility(View.GONE);
            mTvRight.setText(getResources().getString(R.string.edit));
            mTvRight.setTextColor(getResources().getColor(R.color.gray_text));
            mTvTitle.setText(getResources().getString(R.string.my_order));
            mAdapter.showSelImg(false);
        }
    }

    public void setSelectAll() {
        // Forces every row to the select-all state and sets mSelCount to match, either the whole
        // list size or 0.
        mSelCount = mIsSelAll ? mDataList.size() : 0;
        if (mIsSelAll) {
            mIvSelAll.setImageResource(R.mipmap.sel_true_green);
            for (Map data : mDataList) {
                data.put(IS_SELECTED, true);
            }
        } else {
            mIvSelAll.setImageResource(R.mipmap.sel_false_green);
            for (Map data : mDataList) {
                data.put(IS_SELECTED, false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void doOrderList() {
        ReParam rp = new ReParam();
        // mPage is sent as it stands, so the scroll listener or onRefresh must set it before
        // calling.
        rp.put("page", mPage);
        rp.put("page_count", mPageCount);
        rp.put("order_type", "");
        doRequest("https://api.example/driver/user/myorder", rp, doOrders);
    }

    private void doDelete(String ids) {
        ReParam rp = new ReParam();
        rp.put("order_ids", ids);
        doRequest("https://api.example/driver/user/myorder/order_del", rp, doDelete, "加载中...", true);
    }
}
