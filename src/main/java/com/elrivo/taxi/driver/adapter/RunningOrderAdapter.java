/*
 * Lists in-progress orders from raw maps, one row per map with no footer, and forwards row taps to
 * an onItemClickListener as click type 0. Each row is labelled immediate or booked from is_book,
 * which also picks departure_time or book_time for the shown time. Status text and color come from
 * the numeric status, and departure and destination are joined into one address line.
 */
package com.elrivo.taxi.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.utils.DateUtil;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.UnitUtil;

import java.util.List;
import java.util.Map;

public class RunningOrderAdapter extends RecyclerView.Adapter<RunningOrderAdapter.MyViewHolder> {
    /**
     * Raw order maps keyed by field name; setData replaces the reference and redraws every row.
     */
    private List<Map> mDataList;
    private Context mContext;
    private MyViewHolder mHolder;
    private onItemClickListener mListener;


    public RunningOrderAdapter(Context context, List<Map> list) {
        mContext = context;
        mDataList = list;
    }

    public void setData(List<Map> datalist) {
        mDataList = datalist;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(onItemClickListener listener){
        this.mListener=listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(mContext).inflate(R.layout.item_running_order,parent,false);
        // mHolder holds only the latest created holder; binding uses the holder passed in by
        // RecyclerView.
        mHolder=new MyViewHolder(itemView);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Map data=mDataList.get(position);
        int status= UnitUtil.toInt(ResultUitl.getData(data,"status"));
        // Only is_book 0 counts as immediate; any other value, such as 1, is treated as a booking.
        int is_book=UnitUtil.toInt(ResultUitl.getData(data,"is_book"));
        if (is_book==0){
            holder.mTvOrderType.setText("实时");
            holder.mTvOrderType.setBackgroundResource(R.drawable.solid_circle_yellow_1);
            // Immediate orders show their departure time in the "MM月dd日 HH:mm" pattern.
            holder.mTvOrderTime.setText(DateUtil.formatByTimeStamp(ResultUitl.getData(data,"departure_time"),"MM月dd日 HH:mm"));
        }else{
            holder.mTvOrderType.setText("预约");
            holder.mTvOrderType.setBackgroundResource(R.drawable.solid_circle_green_1);
            // Booked orders show book_time instead of departure_time.
            holder.mTvOrderTime.setText(DateUtil.formatByTimeStamp(ResultUitl.getData(data,"book_time"),"MM月dd日 HH:mm"));
            // Each of the status branches below sets the text color again, so this color does not
            // survive binding.
            holder.mTvStatus.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        }
        // Status 5 always turns orange. Status 12 is gray, booked or not.
        if (5==status) {
            holder.mTvStatus.setText("待支付");
            holder.mTvStatus.setTextColor(mContext.getResources().getColor(R.color.theme_orange));
        }else if(12==status){
            holder.mTvStatus.setText("未开始");
            holder.mTvStatus.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        }else {
            // Every status other than 5 and 12 gets the in-progress label in the yellow_btn color.
            holder.mTvStatus.setText("进行中");
            holder.mTvStatus.setTextColor(mContext.getResources().getColor(R.color.yellow_btn));
        }
        // Departure and destination are joined with a hyphen, so "A" and "B" give "A-B".
        holder.mTvAddress.setText(ResultUitl.getData(data,"departure")+"-"+ResultUitl.getData(data,"destination"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null)
                    mListener.onItemClick(data,position,0);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        if (mDataList!=null&&mDataList.size()>0)
            return mDataList.size();
        else
            return 0;
    }


     /**
      * Package-private holder caching the four text views that onBindViewHolder fills.
      */
     class MyViewHolder extends RecyclerView.ViewHolder{
         public TextView mTvOrderType;
         public TextView mTvOrderTime;
         public TextView mTvAddress;
         public TextView mTvStatus;

         public MyViewHolder(View itemView) {
             super(itemView);
             mTvOrderType= itemView.findViewById(R.id.tvOrderType);
             mTvOrderTime= itemView.findViewById(R.id.tvOrderTime);
             mTvAddress= itemView.findViewById(R.id.tvAddress);
             mTvStatus= itemView.findViewById(R.id.tvStatus);
         }
     }
}
