/*
 * Lists help-and-feedback entries, each showing the user's message and time, plus the staff reply
 * and its time when one exists. When the footer flag is on, one extra footer row follows the data.
 * getItemCount and getItemViewType must agree on this: the last position is the footer, and every
 * earlier position indexes the data list. setData swaps the list and redraws everything, while
 * isShowFooter(boolean) only changes the flag.
 */
package com.elrivo.taxi.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.entity.HelpAndFbListEntity;
import com.elrivo.taxi.driver.utils.Date_U;

import java.util.ArrayList;
import java.util.List;

public class HelpAndFbAdapter extends RecyclerView.Adapter {
    /**
     * The constructor and setData replace this reference; a null list gives a count of the footer
     * alone.
     */
    private List<HelpAndFbListEntity.DataBean> mBeanList = new ArrayList<>();
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    /**
     * On by default, so a new adapter with 3 entries reports 4 items.
     */
    private boolean mShowFooter = true;
    private Context mContext;

    public HelpAndFbAdapter(Context mContext, List<HelpAndFbListEntity.DataBean> mBeanList) {
        this.mContext = mContext;
        this.mBeanList = mBeanList;
    }

    public void setData(List<HelpAndFbListEntity.DataBean> beanList) {
        this.mBeanList = beanList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        //进行判断显示类型，来创建返回不同的View
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_help_and_fb_layout, null);
            viewHolder = new HelpAndFbViewHolder(v);
        } else {
            View footerView = LayoutInflater.from(mContext).inflate(R.layout.footer, parent, false);
            viewHolder = new FooterViewHolder(footerView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //只有普通Item需要绑定数据
        if (holder instanceof HelpAndFbViewHolder) {
            HelpAndFbViewHolder helpAndFbViewHolder = (HelpAndFbViewHolder) holder;
            // position indexes the list directly because the footer, when present, always comes
            // after the last entry.
            helpAndFbViewHolder.userComment.setText(mBeanList.get(position).getContent()); //用户评论  字符串
            helpAndFbViewHolder.userTime.setText(Date_U.time(mBeanList.get(position).getDate()));  //用户评论时间
            // The separator is hidden only on the final entry: with 3 entries, position 2 hides it
            // and positions 0 and 1 show it.
            if (mBeanList.size()-1 == position){  //最后一条 隐藏下方的view
                helpAndFbViewHolder.itemHelpFbView.setVisibility(View.GONE);
            } else {
                helpAndFbViewHolder.itemHelpFbView.setVisibility(View.VISIBLE);
            }
            //是否有服务人员回复 有显示 没有隐藏
            String replyDate = mBeanList.get(position).getReply_date();
            // Whether a reply exists is decided by the reply date alone; the reply text is not
            // checked.
            if (TextUtils.isEmpty(replyDate)) {    //没有回复
                helpAndFbViewHolder.service_ll.setVisibility(View.GONE);
            } else {     //有回复
                helpAndFbViewHolder.service_ll.setVisibility(View.VISIBLE);
                helpAndFbViewHolder.serviceComment.setText(mBeanList.get(position).getReply()); //服务人员评论
                helpAndFbViewHolder.serviceTime.setText(Date_U.time(replyDate)); //服务人员评论时间
            }
        }

    }

    @Override
    public int getItemCount() {
        // With the footer on and 5 entries this returns 6; with a null list it returns 1.
        int begin = (mShowFooter ? 1 : 0);
        if (mBeanList != null) {
            return begin + mBeanList.size();
        }
        return begin;
    }


    //设置是否显示脚布局
    public void isShowFooter(boolean showFooter) {
        // Only stores the flag. The caller must notify the adapter for the one-row change in count
        // to show.
        this.mShowFooter = showFooter;
    }

    public boolean isShowFooter() {
        return mShowFooter;
    }

    @Override
    public int getItemViewType(int position) {
        //如果SHOW FOOTER
        if (mShowFooter) {
            //当前位置为最后一行，说明是FOOTER位置
            int lastPosition = position + 1;
            if (lastPosition == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        } else {
            return TYPE_ITEM;
        }
    }


    class HelpAndFbViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.user_time)
        TextView userTime;
        @Bind(R.id.user_comment)
        TextView userComment;
        @Bind(R.id.service_time)
        TextView serviceTime;
        @Bind(R.id.service_comment)
        TextView serviceComment;
        @Bind(R.id.item_help_fb_view)
        View itemHelpFbView;
        @Bind(R.id.service_ll)
        LinearLayout service_ll;

        public HelpAndFbViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields through the generated ViewBinder.
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * 底部View
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
