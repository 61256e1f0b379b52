/*
 * Loads and shows one order's details for the driver: payment status, passenger avatar and name,
 * total amount and, when present, the star rating. initData reads id and order_type from the
 * intent map and sends the detail request only when the id is non-empty. onComplete fills the
 * views and stores the passenger's phone and id, which the call and comment buttons use later.
 */
package com.elrivo.taxi.driver.act;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.BitmapUtil;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.StatusUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.widget.CircularImageView;
import com.elrivo.taxi.driver.widget.CommentView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_order_detail)
public class OrderDetailAct extends RootActivity {

    @ViewInject(R.id.tvPayStatus)
    private TextView mTvPayStatus;

    @ViewInject(R.id.ivUserHead)
    private CircularImageView mIvUserHead;

    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;

    @ViewInject(R.id.llComment)
    private LinearLayout mLlComment;

    @ViewInject(R.id.tvPrice)
    private TextView mTvPrice;

    @ViewInject(R.id.ivCall)
    private ImageView mIvCall;

    private  CommentView mCommentView;

    /**
     * Request type tag for the detail call, matched in onComplete.
     */
    private final int doOrderDetail = 100;

    private String mOrderId, mOrderType;

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    /**
     * Both stay null until a successful detail answer sets them.
     */
    private String mUserTel;
    private String mUserId;

    @Override
    public void initData() {
        mTvTitle.setText("订单详情");
        Map<String,String> data= (Map<String, String>) getIntent().getSerializableExtra("mapkey");

        mOrderId = getData(data,"id");
        mOrderType=getData(data,"order_type");

        if (!TextUtils.isEmpty(mOrderId)) {
            doOrderDetail();
        }
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doOrderDetail://订单详情
                if (isSuccess(result)) {
                    Map data = getContent(result);
                    if (data != null && data.size() > 0) {
                        Map orderInfoMap = ResultUitl.getTargetMap(data, "order");
                        Map commentMap =ResultUitl.getTargetMap(data, "assessment");
                        int status= UnitUtil.toInt(ResultUitl.getData(orderInfoMap, "status"));
                        // Status 5 shows unpaid in opaque red (0xffff0000). Every other status
                        // shows as paid, in the view's existing colour.
                        if(5==status){
                            mTvPayStatus.setText("未支付");
                            mTvPayStatus.setTextColor(0xffff0000);
                        }else{
                            mTvPayStatus.setText("成功支付");
                        }

                        // Runs after the text and colour above with the same status, so anything
                        // it sets on the view overrides them.
                        StatusUtil.setStatus(mTvPayStatus,status);

                        BitmapUtil.getIn().setB(mIvUserHead, getData(orderInfoMap, "u_avatar"), R.mipmap.user_head_def);
                        mTvUserName.setText(getData(orderInfoMap, "u_nickname"));
                        mUserTel=getData(orderInfoMap, "tel");// 乘客电话
                        mUserId=getData(orderInfoMap, "user_id");// 乘客id
                        mTvPrice.setText(getData(orderInfoMap, "order_amount"));//订单总额
                        // The rating is drawn only when the assessment map has entries.
                        if (commentMap != null && commentMap.size() > 0) {
                            setCommentView(UnitUtil.toInt(getData(commentMap, "star")));
                        }
                    }

                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
    }

    public void setCommentView(int starLevel){
        // The rating view is created once, 46dp tall in pixels, with touch disabled so it only
        // displays. Later calls just update the star count.
        if(null==mCommentView){
            mCommentView = new CommentView(this, DensityUtil.dip2px(46));
            mCommentView.setmTouchEnable(false);
            mLlComment.addView(mCommentView);
        }
        mCommentView.setStarNum(starLevel);
    }

    /**
     * 订单详情
     */
    private void doOrderDetail() {
        ReParam rp = new ReParam();
        rp.put("order_type",mOrderType);
        rp.put("order_id", mOrderId);
        // Tagged doOrderDetail so onComplete can match it, and passes a loading text to show while
        // it runs.
        doRequest("https://taxi.example/driver/user/myorder/order_detail", rp, doOrderDetail, "数据加载中...", true);
    }

    @Event({R.id.rlLeft, R.id.tvPriceDetail,R.id.btnComment,R.id.ivCall})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCall://打电话
                IntentUtil.call(this,mUserTel);
                break;
            case R.id.tvPriceDetail:// 价格详情跳转
                IntentUtil.jump(this, PriceDetialAct.class, mOrderId);
                break;
            case R.id.btnComment:// 添加评论

                // The comment screen receives the order and passenger ids in a map, and this
                // screen closes after the jump.
                Map data=new HashMap();
                data.put("order_id",mOrderId);
                data.put("user_id",mUserId);

                IntentUtil.jump(this, CommentAct.class, data);
                finish();
                break;
            case R.id.rlLeft:
                finish();
                break;

        }
    }
}
