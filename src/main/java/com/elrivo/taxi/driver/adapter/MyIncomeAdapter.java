/*
 * Shows income records through the project's RecyclerArrayAdapter, which holds the list, so this
 * class only defines the row. Each created holder inflates the income layout, and its setData
 * writes the entry's formatted time, name and amount into it. It has no footer logic of its own.
 */
package com.elrivo.taxi.driver.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.bean.IncomeBean;
import com.elrivo.taxi.driver.widget.recycleview.adapter.BaseViewHolder;
import com.elrivo.taxi.driver.widget.recycleview.adapter.RecyclerArrayAdapter;
import com.tools.UsualTools;

public class MyIncomeAdapter extends RecyclerArrayAdapter<IncomeBean.DataBean.ListsBean> {

    public MyIncomeAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // A new anonymous holder is built on each call, and it fills itself from whichever entity
        // it is handed.
        return new BaseViewHolder<IncomeBean.DataBean.ListsBean>(parent, R.layout.adapter_income) {

            @Override
            public void setData(IncomeBean.DataBean.ListsBean entity) {
                holder.setText(R.id.tv_date, UsualTools.TimestampToDate(entity.getTime(), "yyyy-MM-dd HH:mm"));  //收入日期
                holder.setText(R.id.tv_message, entity.getRealname());//收入说明
                holder.setText(R.id.tv_money, entity.getAmount());//收入金额
            }
        };
    }
}
