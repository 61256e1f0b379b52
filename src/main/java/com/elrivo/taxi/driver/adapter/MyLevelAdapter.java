/*
 * Shows driver rating rows: name, order count, avatar, and a rounded star score both as text and
 * as stars in a non-touchable CommentView. Each MyHolder creates its own CommentView.
 * onBindViewHolder attaches it to the row's container only the first time, then updates its star
 * count on every bind. There is no footer; the count is simply the list size, or 0 for a null
 * list.
 */
package com.elrivo.taxi.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.utils.BitmapUtil;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.widget.CircularImageView;
import com.elrivo.taxi.driver.widget.CommentView;

import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;

/**
 * 我的评级
 */
public class MyLevelAdapter extends RecyclerView.Adapter<MyLevelAdapter.MyHolder> {

    private Context mContext;
    private List<Map> mDataList;

    public void setData(List<Map> datalist) {
        this.mDataList = datalist;
        notifyDataSetChanged();
    }

    public MyLevelAdapter(Context context, List<Map> dataList) {
        mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_my_level, parent,false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        Map data = mDataList.get(position);
        holder.mTvName.setText(ResultUitl.getData(data, "realname"));//姓名
        holder.mTvLevel.setText(ResultUitl.getData(data, "order_count"));//单数
        // UnitUtil.toFloat converts the level_star text. 4.6 rounds to 5 and shows as "5.0"; 4.4
        // shows as "4.0".
        float star = UnitUtil.toFloat(ResultUitl.getData(data, "level_star"));
        holder.mTvStartNum.setText(Math.round(star) + ".0");
        holder.mCommentView.setStarNum(Math.round(star));
        // The CommentView starts detached. Adding it only while it has no parent stops a recycled
        // holder from adding it twice, which would throw, because a view can have only one parent.
        if(holder.mCommentView.getParent() == null) {
            holder.mLlComment.addView(holder.mCommentView);
        }
        // The avatar field from the map is passed to BitmapUtil to load into the round image view.
        BitmapUtil.getIn().setB(holder.mIvHead, ResultUitl.getData(data, "avatar"));//头像
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, otherwise its size.
        return (mDataList != null && mDataList.size() > 0) ? mDataList.size() : 0;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView mTvName, mTvStartNum, mTvLevel;
        public CircularImageView mIvHead;
        public LinearLayout mLlComment;
        public CommentView mCommentView;

        public MyHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvStartNum = itemView.findViewById(R.id.tvStartNum);
            mTvLevel = itemView.findViewById(R.id.tvLevel);
            mIvHead = itemView.findViewById(R.id.ivHead);
            mLlComment = itemView.findViewById(R.id.llComment);
            // Built in code rather than in the layout and given 12dp converted to pixels. Touch is
            // turned off so the stars only display the score.
            mCommentView = new CommentView(mContext, DensityUtil.dip2px(12));
            mCommentView.setmTouchEnable(false);
        }
    }
}
