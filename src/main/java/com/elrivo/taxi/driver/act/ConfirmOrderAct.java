/*
 * Shows the fare breakdown for one order and lets the driver add a whole-number extra fee and a
 * remark before confirming it. initData reads the order id and requests the fee detail. onComplete
 * fills the views from the returned map and keeps that map in mOrderMap. Confirming sends the id,
 * plus the extra fee and remark when present. On success it opens OrderDetailAct with the id and
 * the order_type taken from mOrderMap, then closes.
 */
package com.elrivo.taxi.driver.act;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.BitmapUtil;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.widget.CircularImageView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_confirm_order)
public class ConfirmOrderAct extends RootActivity {

    @ViewInject(R.id.etRemark)
    private EditText mEtRemark;

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    @ViewInject(R.id.etExtraFee)
    private EditText mEtExtraFee;

    @ViewInject(R.id.tvStartFee)
    private TextView mTvStartFee;

    @ViewInject(R.id.tvDistance)
    private TextView mTvDistance;

    @ViewInject(R.id.tvTotalPrice)
    private TextView mTvTotalPrice;

    @ViewInject(R.id.tvTime)
    private TextView mTvTime;

    @ViewInject(R.id.tvTimeFee)
    private TextView mTvTiemFee;

    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;

    @ViewInject(R.id.ivUserHead)
    private CircularImageView mIvHead;

    @ViewInject(R.id.tvDistanceFee)
    private TextView mTvDistanceFee;
    @ViewInject(R.id.ivSex)
    private ImageView ivSex;
    @ViewInject(R.id.tv_other)
    private TextView tv_other;
    @ViewInject(R.id.tv_other_fee)
    private TextView tv_other_fee;
    private String mOrderId;

    /**
     * Content of the fee-detail response; the confirm step reads order_type from it again.
     */
    private Map mOrderMap;

    /**
     * Extra fee in whole units; onClick re-reads it from the text field on every click, so typed
     * edits and the +/- buttons share one value.
     */
    private int mExtraFee;

    /**
     * Phone number taken from the fee-detail response.
     */
    private String mTel;

    /**
     * Request tags passed to doRequest; onComplete switches on them to tell the two responses
     * apart.
     */
    private final int doFeeDetial = 100;
    private final int doConfirm = 101;

    @Override
    public void initData() {
        mTvTitle.setText("确认账单");
        // The order id arrives under the "mapkey" extra, and both requests send it as order_id.
        mOrderId = getIntent().getStringExtra("mapkey");
        doGetFeeDetail();
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doFeeDetial:
                if (isSuccess(result)) {
                    mOrderMap = getContent(result);
                    // Loads the avatar into the round image, with user_head_def as the default
                    // picture.
                    BitmapUtil.getIn().setB(mIvHead, getData(mOrderMap, "avatar"), R.mipmap.user_head_def);
                    mTel = getData(mOrderMap, "tel");
                    mTvTotalPrice.setText(getData(mOrderMap, "total_amount"));
                    mTvUserName.setText(getData(mOrderMap, "nickname"));
                    // Each value is wrapped with its unit, e.g. total_distance "12" shows as
                    // 里程(12公里).
                    mTvStartFee.setText(getData(mOrderMap, "starting_fee") + "元");
                    mTvDistance.setText("里程(" + getData(mOrderMap, "total_distance") + "公里)");
                    mTvDistanceFee.setText(getData(mOrderMap, "mileage_fee") + "元");
                    mTvTime.setText("时长费(" + getData(mOrderMap, "total_time") + "分钟)");
                    mTvTiemFee.setText(getData(mOrderMap, "timer_fee") + "元");
                    // Only "1" selects the boy icon; any other value, including a missing one,
                    // shows the girl icon.
                    if("1".equals(getData(mOrderMap, "sex"))){
                        ivSex.setImageResource(R.mipmap.boy);
                    }else{
                        ivSex.setImageResource(R.mipmap.girl);
                    }
                    // other_fee goes through a float, so "5" is shown as "5.0元".
                    float otherFee = UnitUtil.toFloat(getData(mOrderMap, "other_fee"));
                    tv_other.setText("其他费用");
                    tv_other_fee.setText(otherFee + "元");

                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
            case doConfirm:
                if (isSuccess(result)) {
                    // Extras for OrderDetailAct: the same order id plus the order type from the
                    // fee-detail response.
                    Map data = new HashMap();
                    data.put("id", mOrderId);
                    data.put("order_type", getData(mOrderMap, "order_type"));
                    IntentUtil.jump(this, OrderDetailAct.class, data);
                    // Closes this screen so Back from the detail page does not return to an
                    // already confirmed bill.
                    finish();
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
    }

    private void doGetFeeDetail() {
        ReParam rp = new ReParam();
        rp.put("order_id", mOrderId);
        doRequest("https://taxi.example/driver/express/orders/fee_detail", rp, doFeeDetial, "加载中..", true);
    }

    private void doConfirm() {
        ReParam rp = new ReParam();
        rp.put("order_id", mOrderId);
        // The extra_fee field is sent only when the fee is positive; a zero fee leaves it out of
        // the request.
        if (mExtraFee > 0) {
            rp.put("extra_fee", mExtraFee);
        }
        String remark = mEtRemark.getText().toString();
        // An empty remark is left out of the request.
        if (!TextUtils.isEmpty(remark)) {
            rp.put("remark", remark);
        }
        doRequest("https://taxi.example/driver/express/orders/fee_confirm", rp, doConfirm, "提交中..", true);
    }

    @Event({R.id.rlLeft, R.id.ivCall, R.id.ivDecrease, R.id.ivIncrease, R.id.btnConfirm})
    private void onClick(View view) {
        // Read before the switch, so confirm sends whatever is typed and +/- start from the typed
        // value; e.g. a typed "3" followed by increase gives 4.
        mExtraFee = UnitUtil.toInt(mEtExtraFee.getText().toString());
        switch (view.getId()) {
            case R.id.btnConfirm:
                doConfirm();
                break;
            case R.id.ivIncrease:
                mExtraFee++;
                mEtExtraFee.setText("" + mExtraFee);
                break;
            case R.id.ivDecrease:
                // Keeps the fee from going below zero; at 0, decrease does nothing.
                if (mExtraFee > 0) {
                    mExtraFee--;
                    mEtExtraFee.setText("" + mExtraFee);
                }
                break;
            case R.id.rlLeft:
                finish();
                break;
        }
    }

}
