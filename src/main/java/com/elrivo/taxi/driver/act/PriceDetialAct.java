/*
 * Shows the fare breakdown for one order. initData reads the order id from the "mapkey" extra and
 * requests the fee detail. onComplete fills the total, base, distance, duration, extra and tip
 * lines from the response and adds 元 after each amount. The other-fee row and its remark are shown
 * only when other_fee is non-empty and not "0".
 */
package com.elrivo.taxi.driver.act;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ToastUtil;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_price_detail)
public class PriceDetialAct extends RootActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvTotalPrice)
    private TextView mTvTotalPrice;
    @ViewInject(R.id.tvTip)
    private TextView mTvTip;
    @ViewInject(R.id.tvStartFee)
    private TextView mTvStartFee;
    @ViewInject(R.id.tvDistance)
    private TextView mTvDistance;
    @ViewInject(R.id.tvDistanceFee)
    private TextView mTvDistanceFee;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;
    @ViewInject(R.id.tvTimeFee)
    private TextView mTvTiemFee;
    @ViewInject(R.id.tvOtherFee)
    private TextView mTvOtherFee;
    @ViewInject(R.id.tv_other_fee_remark)
    private TextView mOtherFeeRemark;
    @ViewInject(R.id.rlOtherFee)
    private RelativeLayout mRlOhterFee;

    @ViewInject(R.id.tv_extra_fee)
    TextView tv_extra_fee;

    @ViewInject(R.id.tvTipFee)
    private TextView tvTipFee;


    @Override
    public void initData() {
        mTvTitle.setText("车费明细");
        String orderId = getIntent().getStringExtra("mapkey");
        // With no id, no request is made and the views keep their layout text.
        if (!TextUtils.isEmpty(orderId)) {
            ReParam rp = new ReParam();
            rp.put("order_id", orderId);
            // Type 0 is passed, but onComplete ignores the type because this is the only request.
            doRequest("https://api.example/driver/express/orders/fee_detail", rp, 0, "数据加载中..", true);
        }
    }

    @Override
    public void onComplete(String result, int type) {
        if (isSuccess(result)) {
            Map data = getContent(result);
            mTvTotalPrice.setText(getData(data, "total_amount"));
            mTvStartFee.setText(getData(data, "starting_fee") + "元");
            // The quantity goes into the label and the amount into its own view; for example,
            // mileage_num 12.5 shows "里程(12.5公里)".
            mTvDistance.setText("里程(" + getData(data, "mileage_num") + "公里)");
            mTvDistanceFee.setText(getData(data, "mileage_fee") + "元");
            mTvTime.setText("时长费(" + getData(data, "timer_num") + "分钟)");
            mTvTiemFee.setText(getData(data, "timer_fee") + "元");
            tv_extra_fee.setText(getData(data, "extra_fee") + "元");

            tvTipFee.setText(getData(data, "driver_tips") + "元");

            String otherFee = getData(data, "other_fee");
            // Only an empty value or the exact string "0" hides the row; "0.00" would still show
            // it.
            if (TextUtils.isEmpty(otherFee) || "0".equals(otherFee) || otherFee == null) {
                mRlOhterFee.setVisibility(View.GONE);
                mOtherFeeRemark.setVisibility(View.GONE);
            } else {
                mRlOhterFee.setVisibility(View.VISIBLE);
                mTvOtherFee.setText(otherFee + "元");
                mOtherFeeRemark.setText(getData(data, "remark"));
            }
        } else
            ToastUtil.show(PriceDetialAct.this, getMsg(result));
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(PriceDetialAct.this, msg);
    }

    @Event(value = {R.id.rlLeft})
    private void onClick(View view) {
        // The only wired view is the back button, which closes the screen.
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
        }
    }
}
