/*
 * Presents an incoming order offer taken from the intent's map extra, announces it by speech and
 * lets the driver try to grab it. The order id and is_book flag, read once in initData, decide the
 * header and what follows a successful grab. A broadcast receiver reacts to socket messages about
 * the same order: it updates the tip, or closes the screen when the order is taken or cancelled.
 * Tapping the grab button shows a loading dialog and sends the confirm request. The answer either
 * finishes the screen or switches it to the failed layout.
 */
package com.elrivo.taxi.driver.act;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.dialog.LoadingAnimationDialog;
import com.elrivo.taxi.driver.receiver.PublicReceiver;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.root.RootApp;
import com.elrivo.taxi.driver.utils.DateUtil;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.utils.UserUtil;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 抢单界面
 */
@ContentView(R.layout.act_new_order)
public class NewOrderAct extends RootActivity {
    @ViewInject(R.id.tvDistance)
    private TextView mTvDistance;

    @ViewInject(R.id.tvTip)
    private TextView mTvTip;

    @ViewInject(R.id.tvStartAddress)
    private TextView mTvStartAddress;

    @ViewInject(R.id.tvEndAddress)
    private TextView mTvEndAddress;

    @ViewInject(R.id.tvOrderTime)
    private TextView mTvOrderTime;

    @ViewInject(R.id.tvSittingNum)
    private TextView tvSittingNum;

    @ViewInject(R.id.llTipOrSittingNum)
    private LinearLayout mLlTip;


    @ViewInject(R.id.tvRobOrder)
    private TextView mTvRobOrder;

    @ViewInject(R.id.rlOrderFail)
    private RelativeLayout mRlOrderFail;

    @ViewInject(R.id.llOrderInfo)
    private LinearLayout mLlOrderInfo;

    @ViewInject(R.id.rlNewOrderHead)
    private RelativeLayout mRlNewOrderHead;

    private LoadingAnimationDialog mDialog;
    /**
     * Raw map from the launching intent. It is passed on unchanged to RunningOrderAct when a
     * real-time order is grabbed.
     */
    private Map mOrderMap;
    /**
     * 0 marks a real-time order; any other value is treated as a booked order.
     */
    private int mIsBook;
    private PublicReceiver mSocketReceiver;
    private String mOrderId = "";
    /**
     * Message kind from the latest broadcast: 1 for a tip added, 2 for the order taken, 4 for the
     * order cancelled.
     */
    private int mFromType;
    @Override
    public void initData() {
        mOrderMap = (Map) getIntent().getSerializableExtra("mapkey");
        mOrderId=getData(mOrderMap,"order_id");
        mIsBook = UnitUtil.toInt(getData(mOrderMap, "is_book"));
        // The callback for this receiver is attached at the end of initData.
        mSocketReceiver = new PublicReceiver(this,"com.sudaocar.driver.socketMess");

        if (mOrderMap != null) {
            mTvDistance.setText(getData(mOrderMap, "distance"));
            mTvStartAddress.setText(getData(mOrderMap, "departure"));
            mTvEndAddress.setText(getData(mOrderMap, "destination"));

            String driver_tips=getData(mOrderMap, "driver_tips");// 小费
            String seat_num=getData(mOrderMap, "seat_num");// 座位数

            boolean isShowTip=false;// 是否显示小费
            boolean isShowSeatNum=false;// 是否显示 座位数

            // A tip counts only when it is present and not the literal "0". Any other non-empty
            // string, such as "5", is shown as 小费：5元.
            if(!TextUtils.isEmpty(driver_tips)&&!"0".equals(driver_tips)){
                isShowTip=true;
            }
            // When non-empty, seat_num must parse as an integer because Integer.parseInt is
            // applied directly. Only seat counts above 1 are shown.
            if (!TextUtils.isEmpty(seat_num)&&null!= seat_num &&Integer.parseInt(seat_num)>1){
                isShowSeatNum=true;
            }
            boolean isShowTipAndSeat=isShowTip||isShowSeatNum;
            if(isShowTipAndSeat){
                mLlTip.setVisibility(View.VISIBLE);// 显示小费和座位
                if(isShowTip){
                    mTvTip.setVisibility(View.VISIBLE);
                    mTvTip.setText("小费："+driver_tips+"元");
                }
                if(isShowSeatNum){
                    tvSittingNum.setVisibility(View.VISIBLE);

                    // With both parts shown, two leading spaces separate the seat count from the
                    // tip. For example, tip "5" and seat_num "3" give 小费：5元 followed by "  座位数：3".
                    if(isShowTip){// 小费和座位数都显示
                        tvSittingNum.setText("  座位数："+seat_num);
                    }else{
                        tvSittingNum.setText("座位数："+seat_num);
                    }
                }
            }


            // Real-time orders get the orange header and a short announcement. Booked orders show
            // order_time_string and speak the order_time timestamp formatted as MM月dd HH:mm.
            if (mIsBook == 0) {
                mTvOrderTime.setText("实时订单");
                mRlNewOrderHead.setBackgroundResource(R.mipmap.new_order_head_bg_orange);
                RootApp.getTTs().speak("您有新的订单");
            } else {
                mTvOrderTime.setText(getData(mOrderMap, "order_time_string"));
                mRlNewOrderHead.setBackgroundResource(R.mipmap.new_order_head_bg);
                RootApp.getTTs().speak("您有新的预约订单，预约时间" + DateUtil.formatByTimeStamp(getData(mOrderMap, "order_time"), "MM月dd HH:mm"));
            }

        }
        mSocketReceiver.setReceive(new PublicReceiver.DoReceive() {
            @Override
            public void getMap(Map data) {
                // Each branch acts only when the message's order_id matches this screen's order,
                // so messages about other orders are ignored. fromType values not listed do
                // nothing.
                mFromType= UnitUtil.toInt(getData(data, "fromType"));
                switch (mFromType){
                    case 1:// 乘客添加了小费
                        if(getData(data, "order_id").equals(mOrderId)){
                            String driver_tips=getData(data, "driver_tips");// 小费
                            boolean isShowTip=false;// 是否显示小费
                            // Same tip rule as the initial layout. A tip of "0" leaves the current
                            // display unchanged.
                            if(!TextUtils.isEmpty(driver_tips)&&!"0".equals(driver_tips)){
                                isShowTip=true;
                            }
                            if(isShowTip){
                                mLlTip.setVisibility(View.VISIBLE);// 显示小费
                                if(isShowTip){
                                    Toast.makeText(NewOrderAct.this,"乘客添加了小费",Toast.LENGTH_SHORT).show();
                                    mTvTip.setVisibility(View.VISIBLE);
                                    mTvTip.setText("小费："+driver_tips+"元");
                                }
                            }
                        }
                        break;
                    case 2:// 订单已被抢走
                        if(getData(data, "order_id").equals(mOrderId)){
                            ToastUtil.show(NewOrderAct.this,"订单已经被抢走");
                            finish();
                        }
                        break;
                    case 4: // 取消行程
                        if(getData(data, "order_id").equals(mOrderId)){
                            ToastUtil.show(NewOrderAct.this,"乘客取消了订单");
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onComplete(String result, int type) {
        // mDialog is created in onClick before the only request is sent, so it exists whenever
        // this callback runs.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        ToastUtil.show(this, getStatecodeStr(result));
        if (isSuccess(result)) {
            // A successful grab of a real-time order opens the running-order screen with the
            // original map. A booked order just closes this screen.
            if (mIsBook == 0) {
                IntentUtil.jump(this,RunningOrderAct.class,mOrderMap);
            }
            finish();
        }else{
            setOrdersFailView();
        }

    }

    @Override
    public void onFailure(String msg) {
        // Only the toast and dialog are handled here. The order layout stays as it was, and the
        // grab button can be tapped again.
        ToastUtil.show(this, msg);
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 抢单
     */
    private void doRboOrder() {
        ReParam rp = new ReParam();
        rp.put("order_id", mOrderId);
        rp.put("driver_id", UserUtil.getId(this));
        // No request type is passed, because onComplete handles a single request kind and ignores
        // type.
        doRequest("https://taxi.example/driver/user/account/order_confirm", rp);
    }

    /**
     * 抢单失败
     */
    private void setOrdersFailView() {
        // INVISIBLE keeps the order info's space in the layout while the failure panel is shown.
        mLlOrderInfo.setVisibility(View.INVISIBLE);
        mRlOrderFail.setVisibility(View.VISIBLE);


        mRlNewOrderHead.setBackgroundResource(R.mipmap.new_order_head_bg_orange);
        mTvOrderTime.setText("抢单失败");
        mTvRobOrder.setBackgroundResource(R.drawable.circle_gray_44);

    }


    @Event({ R.id.tvRobOrder,R.id.ivClose})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRobOrder:
                // Built on the first tap and reused for later taps.
                if (mDialog == null) {
                    mDialog = new LoadingAnimationDialog(this);
                }
                mDialog.show();
                doRboOrder();
                break;
            case R.id.ivClose:
                finish();
                break;
        }
    }

}
