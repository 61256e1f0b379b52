/*
 * Lists messages held as raw maps, each row showing a send time formatted from a timestamp field
 * and the content text. Like the other list adapters here, it can add a trailing footer.
 * getItemViewType marks the last position as the footer when the flag is on, and
 * onCreateViewHolder builds a MyHolder or a footer holder to match. onBindViewHolder fills only
 * MyHolder rows, from the map at that position.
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

import java.util.List;
import java.util.Map;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    /**
     * May be null; getItemCount then reports only the footer.
     */
    private List<Map> mDataList;
    private boolean mShowFooter = true;
    private Context mContext;

    public MessageAdapter(Context mContext, List<Map> data) {
        this.mContext = mContext;
        this.mDataList = data;
    }

    public void setData(List<Map> list) {
        this.mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        //如果SHOW FOOTER
        if (mShowFooter) {
            //当前位置为最后一行，说明是FOOTER位置
            int lastPosition = position + 1;
            // With 4 messages and the footer on the count is 5, so position 4 is the footer.
            if (lastPosition == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        } else {
            return TYPE_ITEM;
        }
    }

    //设置是否显示脚布局
    public void isShowFooter(boolean showFooter) {
        // Only stores the flag; the adapter must be notified for the count change to show.
        this.mShowFooter = showFooter;
    }

    public boolean isShowFooter() {
        return mShowFooter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        //进行判断显示类型，来创建返回不同的View
        if (viewType == TYPE_ITEM) {
            // Inflating against the parent with attachToRoot false keeps the row's layout params
            // without adding it to the parent.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
            viewHolder = new MyHolder(v);
        } else {
            View footerView = LayoutInflater.from(mContext).inflate(R.layout.footer, parent, false);
            viewHolder = new FooterViewHolder(footerView);
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        int begin = (mShowFooter ? 1 : 0);
        if (mDataList != null) {
            return begin + mDataList.size();
        }
        return begin;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //只有普通Item需要绑定数据
        if (holder instanceof MyHolder) {
            // position maps straight onto the list because the footer, when present, sits after
            // the last entry.
            Map map = mDataList.get(position);
            // A null or empty map gives a blank row, not the text a recycled row showed before.
            if (null != map && map.size() != 0) {
                ((MyHolder) holder).tvTiem.setText(DateUtil.formatByTimeStamp(ResultUitl.getData(map, "send_date"), "yyyy-MM-dd HH:mm"));
                ((MyHolder) holder).tvContent.setText(" "+ResultUitl.getData(map, "content"));
            } else {
                ((MyHolder) holder).tvTiem.setText("");
                ((MyHolder) holder).tvContent.setText("");
            }
        }

    }

    public class MyHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder and reused on every rebind.
         */
        TextView tvTiem, tvContent;

        public MyHolder(View itemView) {
            super(itemView);
            tvTiem = itemView.findViewById(R.id.id_tv_time);
            tvContent = itemView.findViewById(R.id.id_tv_content);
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
