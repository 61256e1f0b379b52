/*
 * Shows income records, one row per entry with its formatted time, name and amount, plus an
 * optional trailing footer row. It uses the same footer scheme as the help-and-feedback adapter.
 * When the flag is on, the last position is the footer and all earlier positions index the list,
 * so getItemCount and getItemViewType must stay consistent. setData replaces the list and redraws
 * everything.
 */
package com.elrivo.taxi.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.bean.IncomeBean;
import com.tools.UsualTools;

import java.util.ArrayList;
import java.util.List;

public class IncomeAdapter extends RecyclerView.Adapter {
    private List<IncomeBean.DataBean.ListsBean> mBeanList = new ArrayList<>();
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    /**
     * On by default, so an empty list still yields one footer row.
     */
    private boolean mShowFooter = true;
    private Context mContext;

    public IncomeAdapter(Context mContext, List<IncomeBean.DataBean.ListsBean> mBeanList) {
        this.mContext = mContext;
        this.mBeanList = mBeanList;
    }

    public void setData(List<IncomeBean.DataBean.ListsBean> beanList) {
        this.mBeanList = beanList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        //进行判断显示类型，来创建返回不同的View
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_income, null);
            viewHolder = new IncomeViewHolder(v);
        } else {
            View footerView = LayoutInflater.from(mContext).inflate(R.layout.footer, parent, false);
            viewHolder = new FooterViewHolder(footerView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //只有普通Item需要绑定数据
        if (holder instanceof IncomeViewHolder) {
            IncomeViewHolder incomeViewHolder = (IncomeViewHolder) holder;
            // The entry's time goes through UsualTools.TimestampToDate and is shown as
            // year-month-day hour:minute.
            incomeViewHolder.tv_date.setText(UsualTools.TimestampToDate(mBeanList.get(position).getTime(), "yyyy-MM-dd HH:mm"));
            incomeViewHolder.tv_message.setText(mBeanList.get(position).getRealname());  //收入说明
            incomeViewHolder.tv_money.setText(mBeanList.get(position).getAmount()); //收入金额
        }

    }

    @Override
    public int getItemCount() {
        // 10 entries with the footer give 11; with the footer off they give 10.
        int begin = (mShowFooter ? 1 : 0);
        if (mBeanList != null) {
            return begin + mBeanList.size();
        }
        return begin;
    }


    //设置是否显示脚布局
    public void isShowFooter(boolean showFooter) {
        // Only stores the flag. The caller must notify the adapter for the footer row to appear or
        // vanish.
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
            // Position count-1 is the footer; every position before it is a data row.
            if (lastPosition == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        } else {
            return TYPE_ITEM;
        }
    }


    class IncomeViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_date)
        TextView tv_date;   //收入日期
        @Bind(R.id.tv_message)
        TextView tv_message; //收入说明
        @Bind(R.id.tv_money)
        TextView tv_money; //收入金额

        public IncomeViewHolder(View itemView) {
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
