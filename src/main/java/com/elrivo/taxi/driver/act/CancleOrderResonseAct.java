/*
 * Lets the driver pick one or more reasons for cancelling an order. initData loads the reason list
 * from the server, and onComplete parses it with Gson into an entity whose data list backs a
 * RecyclerView adapter. Tapping a row's icon flips that reason's select flag in the shared list.
 * The confirm button reads those flags, joins the selected ids with commas, posts them on the
 * EventBus in a CancleOrderResonseEvent and closes the screen.
 */
package com.elrivo.taxi.driver.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.entity.CancleReasonEntity;
import com.elrivo.taxi.driver.event.CancleOrderResonseEvent;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.widget.FullLinearLayoutManager;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <p><实现功能> 取消原因
 */

@ContentView(R.layout.act_cancle_resonse)
public class CancleOrderResonseAct extends RootActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    /**
     * This stays null until the reason list arrives, which clickSureCommit checks before reading
     * selections.
     */
    ResonseAdpter mResonseAdpter;
    private CancleReasonEntity mCancleReasonEntity;
    @ViewInject(R.id.rv_resonse)
    private RecyclerView rvResonse;

    /**
     * Starts this screen with a plain intent and no extras; the chosen reasons come back through
     * the event bus rather than an activity result.
     */
    public static void start(Activity activity){
        Intent intent=new Intent(activity,CancleOrderResonseAct.class);
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        doRequest("https://service.example/driver/system/cancel_order_labels");
        rvResonse.setLayoutManager(new FullLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
    }

    @Override
    public void onComplete(String result, int type) {
        // Every result is parsed as the reason entity without a success check. A null parse shows
        // an error toast; otherwise the server message is toasted before the list is bound.
        mCancleReasonEntity = new Gson().fromJson(result, CancleReasonEntity.class);
        if (mCancleReasonEntity == null) {
            Toast.makeText(this, "解析出错", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, mCancleReasonEntity.msg, Toast.LENGTH_SHORT).show();
            List<CancleReasonEntity.DataBean> data = mCancleReasonEntity.getData();
            mResonseAdpter = new ResonseAdpter(this, data);
            rvResonse.setAdapter(mResonseAdpter);
        }
    }

    @Override
    public void onFailure(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }




    @Event({R.id.rlLeft,R.id.btn_sure_commit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.btn_sure_commit:
                clickSureCommit();
                break;
        }
    }

    private void clickSureCommit() {
        boolean canSureCommit=false;
        // With no adapter yet, or no list, canSureCommit stays false and the driver sees the
        // choose-at-least-one toast.
        if(mResonseAdpter!=null&&mResonseAdpter.getList()!=null) {
            canSureCommit=hasSelectReason(mResonseAdpter.getList());
        }

        if(canSureCommit){
            StringBuilder builder=new StringBuilder();
            for (CancleReasonEntity.DataBean dataBean : mResonseAdpter.getList()) {
                if(dataBean.isSelect()){
                    builder.append(dataBean.getId()).append(",");
                }
            }
            // Removes the trailing comma. At least one item was selected, so the builder is never
            // empty here: for example, ids 3 and 7 selected give "3,7,", trimmed to "3,7".
            builder.deleteCharAt(builder.lastIndexOf(","));
            EventBus.getDefault().post(new CancleOrderResonseEvent(builder.toString()));
            finish();
        }else{
            Toast.makeText(this, "请至少选择一个原因",Toast.LENGTH_SHORT).show();
        }
    }

    private boolean hasSelectReason(List<CancleReasonEntity.DataBean> list) {
        for (CancleReasonEntity.DataBean dataBean : list) {
            if(dataBean.isSelect()){
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the list object from the parsed entity itself, so selection flags are written straight
     * into the beans that clickSureCommit later scans.
     */
    private class ResonseAdpter extends RecyclerView.Adapter<ResonseAdpter.ResonseHolder> {
        List<CancleReasonEntity.DataBean> list;
        Context mContext;

        public ResonseAdpter(Context context, @NonNull List<CancleReasonEntity.DataBean> list) {
            this.mContext = context;
            this.list = list;
        }

        public List<CancleReasonEntity.DataBean> getList() {
            return list;
        }

        @Override
        public ResonseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResonseHolder(View.inflate(mContext, R.layout.item_cancle_response, null));
        }

        @Override
        public void onBindViewHolder(final ResonseHolder holder, final int position) {
            holder.tvResponse.setText(list.get(position).getName());
            holder.ivSelect.setSelected(list.get(position).isSelect());
            holder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the bean's flag and mirrors it onto the icon's selected state
                    // without rebinding the row.
                    list.get(position).setSelect(!list.get(position).isSelect());
                    holder.ivSelect.setSelected(list.get(position).isSelect());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null data list yields zero rows instead of failing.
            return list == null ? 0 : list.size();
        }

        public class ResonseHolder extends RecyclerView.ViewHolder {

            public TextView tvResponse;
            public ImageView ivSelect;

            public ResonseHolder(View itemView) {
                super(itemView);
                tvResponse = itemView.findViewById(R.id.tv_response);
                ivSelect = itemView.findViewById(R.id.iv_select);
            }
        }
    }
}
