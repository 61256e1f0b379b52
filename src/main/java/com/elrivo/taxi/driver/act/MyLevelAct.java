/*
 * Shows the driver's ranking: the rank number, the star rating rounded to a whole number, the
 * total order count and a ranking list in a RecyclerView. The same my_ranking request is sent on
 * open and on each pull-to-refresh. onComplete fills the header text views and hands the
 * "rank_list" entries to MyLevelAdapter.
 */
package com.elrivo.taxi.driver.act;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.adapter.MyLevelAdapter;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_my_level)
public class MyLevelAct extends RootActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.tvLevel)
    private TextView mTvLevel;
    @ViewInject(R.id.tvMyStar)
    private TextView mTvMyStar;
    @ViewInject(R.id.tvTotalOrderNum)
    private TextView mTvTotalOrderNum;
    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout mSwipeRefresh;
    @ViewInject(R.id.recyclerview)
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private List<Map> mDataList = new ArrayList<Map>();
    private MyLevelAdapter mAdapter;


    @Override
    public void initData() {
        doRequest("https://api.example/driver/user/account/my_ranking", null, 0, "数据加载中..", true);
        mSwipeRefresh.setColorSchemeResources(R.color.theme_green, R.color.yellow_btn, R.color.red_com, R.color.gray_hint);
        mSwipeRefresh.setOnRefreshListener(this);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Replaces the list created at the field; the adapter is built on this new empty list.
        mDataList = new ArrayList<>();
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MyLevelAdapter(this, mDataList);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onComplete(String result, int type) {
        // Stops the refresh spinner first, so it ends whether the server reports success or an
        // error status.
        mSwipeRefresh.setRefreshing(false);
        if (isSuccess(result)) {
            Map data = getContent(result);
            mTvLevel.setText(getData(data, "rank_number"));
            // The float value of level_star is rounded half up, so 4.5 shows 5 and 4.4 shows 4.
            mTvMyStar.setText(Math.round(UnitUtil.toFloat(getData(data, "level_star"))) + "");
            mTvTotalOrderNum.setText(getData(data, "count_order"));
            mDataList = ResultUitl.getList(data, "rank_list");
            // A missing or empty rank_list leaves the adapter showing whatever it had before.
            if (mDataList != null && mDataList.size() > 0) {
                mAdapter.setData(mDataList);
            }
        } else {
            ToastUtil.show(this, getStatecodeStr(result));
        }
    }

    @Override
    public void onFailure(String msg) {
        // Network failures also end the refresh spinner, so the user can pull again.
        ToastUtil.show(this, msg);
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Refresh repeats the opening request with the same loading message rather than a separate
        // quiet reload.
        doRequest("https://api.example/driver/user/account/my_ranking", null, 0, "数据加载中..", true);
    }

    @Event({R.id.ivLeft})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                this.finish();
                break;
        }
    }
}
