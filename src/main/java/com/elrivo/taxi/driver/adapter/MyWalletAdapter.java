/*
 * Shows wallet finance records as rows with a formatted date, a signed amount and a label, plus
 * one trailing footer row. The footer is counted only when at least one record exists, so an empty
 * or null list shows no rows at all. getItemViewType uses getItemCount to place the footer after
 * the last record, and onCreateViewHolder inflates the item or footer layout to match.
 */
package com.elrivo.taxi.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.entity.MyWalletEntity;
import com.elrivo.taxi.driver.utils.DateUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;

import java.util.List;

public class MyWalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row beans from the parsed wallet entity; setData swaps in the new list reference and
     * redraws.
     */
    private List<MyWalletEntity.DataBean.FinanceBean.RowsBean> mDataList;
    private Context mContext;
    /**
     * Starts true; while set, one extra position follows the records.
     */
    private boolean mShowFooter=true;
    private static final int TYPE_FOOTER=1;
    private static final int TYPE_ITEM=0;

    public MyWalletAdapter(Context context, List<MyWalletEntity.DataBean.FinanceBean.RowsBean>
            dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setData(List<MyWalletEntity.DataBean.FinanceBean.RowsBean> datalist) {
        mDataList = datalist;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        // Every view type other than TYPE_ITEM gets the footer layout.
        if (viewType==TYPE_ITEM){
            View view= LayoutInflater.from(mContext).inflate(R.layout.item_my_wallet,parent,false);
            holder=new MyHolder(view);
        }else {
            View view=LayoutInflater.from(mContext).inflate(R.layout.footer,parent,false);
            holder=new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are left unbound.
        if (holder instanceof MyHolder){
            MyWalletEntity.DataBean.FinanceBean.RowsBean rowsBean=mDataList.get(position);
            ((MyHolder) holder).mTvDate.setText(DateUtil.formatByTimeStamp(rowsBean.getDate(),"yyyy.MM.dd HH:mm"));
            // record_type 1 is shown as income with a plus sign, and every other value becomes a
            // withdrawal with a minus sign; for example, amount "25.00" with type 1 shows "+25.00"
            // under "收入" (income), and with type 2 shows "-25.00" under "提现" (withdrawal).
            int record_type= UnitUtil.toInt(rowsBean.getRecord_type());
            // The amount is used as the string getAmount returns, without parsing, so only the
            // sign is added.
            String amount=rowsBean.getAmount();
            if (1==record_type){
                ((MyHolder) holder).mTvPrice.setText("+"+amount);
                ((MyHolder) holder).mTvName.setText("收入");
            }else{
                ((MyHolder) holder).mTvName.setText("提现");
                ((MyHolder) holder).mTvPrice.setText("-"+amount);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0. The footer, while shown, adds one row after the records.
        if (mDataList!=null&&mDataList.size()>0)
            return mDataList.size() + (mShowFooter ? 1 : 0);
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // While mShowFooter is set, the last counted position (after the records) gets the footer
        // layout.
        if (mShowFooter && (position + 1) == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * @param showFooter 通过这个值控制上拉加载是否可见，true可见，false不可见
     */
    public void isShowFooter(boolean showFooter) {
        // Only stores the flag; the change reaches RecyclerView with the next notify call, such as
        // the one in setData.
        this.mShowFooter = showFooter;
    }


    /**
     * 获取当前的上拉加载是否可见
     *
     */
    public boolean isShowFooter() {
        return this.mShowFooter;
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        public TextView mTvName;
        public TextView mTvDate;
        public TextView mTvPrice;
        public MyHolder(View itemView) {
            super(itemView);
            mTvName= itemView.findViewById(R.id.tvName);
            mTvDate= itemView.findViewById(R.id.tvDate);
            mTvPrice= itemView.findViewById(R.id.tvPrice);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{

        public FooterViewHolder(View view){
            super(view);
        }
    }
}
