/*
 * Shows the driver's past feedback in a paged, pull-to-refresh list and lets them submit new
 * feedback. onRefresh resets to page 1 and sets mIsRefresh. Scrolling to the last item while the
 * adapter footer is shown increments page. Both paths call doSuggestionList, whose response
 * handleSuggestionList parses with Gson. It replaces the list on refresh or appends otherwise, and
 * it toggles the footer and the empty-state view. The page counter is rolled back when a load
 * fails, so the next scroll asks for the same page again; a successful submission closes the
 * screen.
 */
package com.elrivo.taxi.driver.act;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.adapter.HelpAndFbAdapter;
import com.elrivo.taxi.driver.entity.HelpAndFbListEntity;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.ivDefBg)
    TextView ivDefBg;
    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerview;

    @ViewInject(R.id.etFeelBack)
    private EditText mEtFeelBack;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    private static final int FEEDBACK_COMMIT = 0;
    private static final int FEEDBACK_SUGGESTION_LIST = 1;
    private HelpAndFbAdapter mAdapter;
    /**
     * Backing list handed to the adapter at construction; paging appends into it before
     * notifyDataSetChanged, and a refresh points it at the newly loaded list.
     */
    private List<HelpAndFbListEntity.DataBean> mDataList = new ArrayList<>();
    /**
     * True between a refresh request and its response, so the result replaces the list instead of
     * being appended.
     */
    private boolean mIsRefresh;
    private LinearLayoutManager mLayoutManager;

    @Override
    public void initData() {
        mTvTitle.setText("帮助与反馈");
        swipeRefresh.setColorSchemeResources(R.color.theme_green, R.color.red_com, R.color.yellow_btn, R.color.gray_hint);
        swipeRefresh.setOnRefreshListener(this);
        recyclerview.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new HelpAndFbAdapter(this, mDataList);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setAdapter(mAdapter);
        recyclerview.addOnScrollListener(mOnScrollListener);
        // Loads the first page on open by reusing the refresh path.
        onRefresh();
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case FEEDBACK_COMMIT:
                if (isSuccess(result)) {
                    ToastUtil.show(this, "感谢您的宝贵意见");
                    finish();
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
            case FEEDBACK_SUGGESTION_LIST:
                handleSuggestionList(result);
                break;
        }


    }

    /**
     * 处理反馈列表
     */
    private void handleSuggestionList(String result) {
        Logger.e(result);
        // The spinner is stopped before parsing so every branch below leaves it off.
        swipeRefresh.setRefreshing(false);
        HelpAndFbListEntity helpAndFbListEntity = new Gson().fromJson(result, HelpAndFbListEntity.class);
        if (helpAndFbListEntity == null) {
            Toast.makeText(this, "数据解析错误", Toast.LENGTH_SHORT).show();
            setNodata(true);
        } else if (helpAndFbListEntity.getCode() != 0) {
            Toast.makeText(this, helpAndFbListEntity.getMsg(), Toast.LENGTH_SHORT).show();
            // A server error while loading page 3 rolls page back to 2, so the next scroll
            // requests page 3 again; page 1 is never decremented.
            if (page > 1) page--;
        } else {
            List<HelpAndFbListEntity.DataBean> data = helpAndFbListEntity.getData();
            if (data == null) {
                setNodata(true);
            } else if (data.size() == 0) {
                mAdapter.isShowFooter(false);
                if (mIsRefresh) {
                    setNodata(true);
                    mIsRefresh = false;
                } else {
                    // An empty page 1 means there is no feedback at all; an empty later page keeps
                    // the list visible and only reports that there is no more data.
                    if (1 == page) {
                        setNodata(true);
                    } else {
                        setNodata(false);
                        ToastUtil.show(this, getString(R.string.no_more_data));
                    }
                    mAdapter.isShowFooter(false);
                    mAdapter.notifyDataSetChanged();
                }
            } else {//数据不为空
                mAdapter.isShowFooter(true);
                setNodata(false);
                if (mIsRefresh) {
                    // The field now refers to the page-1 list given to setData, so later appends
                    // extend that list.
                    mDataList=data;
                    mAdapter.setData(data);
                    mIsRefresh = false;
                } else {
                    mDataList.addAll(data);
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
        // Undoes the increment made by load-more; the clamp keeps a failure on page 1 at 1.
        page--;
        if (page <= 0) page = 1;
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        mAdapter.isShowFooter(false);
    }

    @Event({R.id.rlLeft, R.id.id_btn_sure})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.id_btn_sure:
                doFeelBack();
                break;
        }
    }

    /**
     * 发送反馈
     */
    private void doFeelBack() {

        // Empty text is rejected, but whitespace-only text passes because it is not trimmed.
        if (TextUtils.isEmpty(mEtFeelBack.getText())) {
            ToastUtil.show(this, "请输入您宝贵的意见");
            return;
        }
        String text = mEtFeelBack.getText().toString();


        ReParam rp = new ReParam();
        rp.put("content", text);
        doRequest("https://api.example/driver/user/account/suggestion", rp, FEEDBACK_COMMIT, "加载中...", true);
    }

    //当前页码
    int page = 1;

    /**
     * 获取反馈列表
     */
    private void doSuggestionList() {
        ReParam rp = new ReParam();
        rp.put("page", page);
        Logger.e("current" + page);
        doRequest("https://api.example/driver/user/account/suggestion_list", rp, FEEDBACK_SUGGESTION_LIST, "加载中...", true);
    }

    @Override
    public void onRefresh() {
        page = 1;
        mIsRefresh = true;
        doSuggestionList();
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        //用于计算到达底部
        private int lastVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Records the last visible position on each scroll so the idle check knows whether the
            // end is on screen.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // If getItemCount() is 11, load-more fires only when scrolling stops with position 10
            // visible.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && (lastVisibleItem + 1) == mAdapter.getItemCount()) {
                // The footer flag serves as a has-more marker; it is cleared on an empty page or a
                // failure, which blocks further page requests.
                if (mAdapter.isShowFooter()) {
                    //加载更多
                    page++;
                    doSuggestionList();
                }
            }
        }
    };

    /**
     * True shows the placeholder and hides the list; false does the reverse.
     */
    public void setNodata(boolean noData) {
        if (noData) {
            recyclerview.setVisibility(View.GONE);
            ivDefBg.setVisibility(View.VISIBLE);
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            ivDefBg.setVisibility(View.GONE);
        }
    }

}
