/*
 * Renders a list of order maps as RecyclerView rows, optionally followed by one footer row, and
 * reports taps to an onItemClickListener. getItemCount and getItemViewType both read mShowFooter,
 * so the footer takes the position just after the last map. Binding reads each field from the map
 * by string key, formats the departure timestamp, picks a car-type string from order_type and
 * passes status to StatusUtil. showSelImg toggles a per-row selection icon whose image follows the
 * map's IS_SELECTED entry. Taps on the row report click type 0 to the listener, and taps on that
 * icon report click type 1.
 */
package com.elrivo.taxi.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.utils.DateUtil;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.StatusUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;

import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows are raw maps keyed by field name; setData replaces this reference with the passed list
     * rather than copying it.
     */
    private List<Map> mDataList;
    private Context mContext;
    private onItemClickListener mListener;

    /**
     * Defaults to true, so a new adapter counts one footer row even before any data arrives.
     */
    private boolean mShowFooter = true;
    /**
     * False by default, so the selection icon is GONE until showSelImg(true) is called.
     */
    private boolean mIsShowSel;
    private static final int TYPE_FOOTER=1;
    private static final int TYPE_ITEM=0;
    private MyHolder mHolder;

    public MyOrderAdapter(Context context, List<Map> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setData(List<Map> datalist) {
        mDataList = datalist;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 maps and the footer on, getItemCount is 4, so position 3 gets TYPE_FOOTER and
        // positions 0 to 2 get TYPE_ITEM.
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
        // Only stores the flag; the changed row count reaches RecyclerView with the next notify
        // call, such as the one in setData.
        this.mShowFooter = showFooter;
    }


    /**
     * 获取当前的上拉加载是否可见
     *
     */
    public boolean isShowFooter() {
        return this.mShowFooter;
    }


    @Override
    public int getItemCount() {
        // A null list still yields 1 while the footer is shown, and that single position is the
        // footer.
        int begin = mShowFooter ? 1 : 0;
        if (mDataList != null) {
            begin += mDataList.size();
        }
        return begin;
    }


    public void setOnItemClickListener(onItemClickListener listener) {
        this.mListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        if (viewType==TYPE_ITEM){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_order,parent,false);
            // mHolder keeps only the most recently created item holder; binding uses the holder
            // RecyclerView passes in.
            mHolder = new MyHolder(view);
            holder=mHolder;
        }else {
            View view=LayoutInflater.from(mContext).inflate(R.layout.footer,parent,false);
            holder=new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer holders fall through with nothing to bind.
        if (holder instanceof MyHolder){
            // The position indexes mDataList directly because the footer, when present, sits after
            // all data rows.
            final Map data= mDataList.get(position);
            //设置是否显示选择按钮
            if (mIsShowSel){
                ((MyHolder) holder).mIvSel.setVisibility(View.VISIBLE);
                // The icon state comes only from the row map, so selection changes show up once
                // IS_SELECTED is written into the map and the row is rebound.
                if (UnitUtil.toBoolean(ResultUitl.getData(data,"IS_SELECTED"))){
                    ((MyHolder) holder).mIvSel.setImageResource(R.mipmap.sel_true_green);
                }else{
                    ((MyHolder) holder).mIvSel.setImageResource(R.mipmap.select_false);
                }
            }else{
                ((MyHolder) holder).mIvSel.setVisibility(View.GONE);
            }
             ((MyHolder) holder).mTvTime.setText(DateUtil.formatByTimeStamp(ResultUitl.getData(data,
                     "departure_time"),"MM月dd日 HH:mm"));
            ((MyHolder) holder).mTvStartAddress.setText(ResultUitl.getData(data,"departure"));
            ((MyHolder) holder).mTvEndaddress.setText(ResultUitl.getData(data,"destination"));
            // order_type 4, 5 and 6 share the tour_car label; a value outside 1 to 6 matches no
            // case and sets no car-type text.
            int orderType= UnitUtil.toInt(ResultUitl.getData(data,"order_type"));
            switch (orderType){
                case 1:
                    ((MyHolder) holder).mTvCarType.setText( mContext.getResources().getString(R.string.fast_car));
                    break;
                case 2:
                    ((MyHolder) holder).mTvCarType.setText(mContext.getResources().getString(R.string.tax));
                    break;
                case 3:
                    ((MyHolder) holder).mTvCarType.setText(mContext.getResources().getString(R.string.special_car));
                    break;
                case 4:
                case 5:
                case 6:
                    ((MyHolder) holder).mTvCarType.setText( mContext.getResources().getString(R.string.tour_car));
                    break;
            }


            int status= UnitUtil.toInt(ResultUitl.getData(data,"status"));
            // The order status view is filled by StatusUtil from the numeric status.
            StatusUtil.setStatus(((MyHolder) holder).mTvOrderStatus,status);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener!=null){
                        // Click type 0 marks a tap on the whole row; data and position are the
                        // values captured when this row was bound.
                        mListener.onItemClick(data,position,0);
                    }
                }
            });

            ((MyHolder) holder).mIvSel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener!=null){
                        // Click type 1 marks a tap on the selection icon, so the listener can tell
                        // it apart from a row tap.
                        mListener.onItemClick(data,position,1);
                    }
                }
            });
        }
    }

    /**
     * 控制是否显示选择按钮
     */
    public void showSelImg(boolean isShow){
        // Every row is rebound because each bound row has already set the icon's visibility from
        // the old flag.
        mIsShowSel=isShow;
        notifyDataSetChanged();
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        public ImageView mIvSel;
        public TextView mTvTime;
        public TextView mTvStartAddress;
        public TextView mTvEndaddress;
        public TextView mTvCarType;
        public TextView mTvOrderStatus;

        public MyHolder(View itemView) {
            super(itemView);
            mIvSel= itemView.findViewById(R.id.ivSel);
            mTvTime= itemView.findViewById(R.id.tvTime);
            mTvStartAddress= itemView.findViewById(R.id.tvStartAddress);
            mTvEndaddress= itemView.findViewById(R.id.tvEndAddress);
            mTvCarType= itemView.findViewById(R.id.tvCarType);
            mTvOrderStatus= itemView.findViewById(R.id.tvOrderStatus);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{

        public FooterViewHolder(View view){
            super(view);
        }
    }

}
