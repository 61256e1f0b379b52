/*
 * Shows the details of one order: it reads the order id and type from the intent map, requests the
 * order detail, and fills the route, car type, status, passenger, price and rating views from the
 * response. The rating labels are placed by addExtra across two rows, using a width budget that
 * initData sets and each placement in the first row reduces. The passenger phone number and the
 * order id kept from the load are used by the call and price detail buttons.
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
import com.elrivo.taxi.driver.utils.DateUtil;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.ScreenUtils;
import com.elrivo.taxi.driver.utils.StatusUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.widget.CircularImageView;
import com.elrivo.taxi.driver.widget.CommentView;

import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_route_detail)
public class RouteDetailAct extends RootActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;
    @ViewInject(R.id.tvStartAddress)
    private TextView mTvStartAddress;
    @ViewInject(R.id.tvEndAddress)
    private TextView mTvEndAddress;
    @ViewInject(R.id.tvOrderStatus)
    private TextView mTvOrderStatus;
    @ViewInject(R.id.ivCall)
    private ImageView mIvCall;
    @ViewInject(R.id.ivUserHead)
    private CircularImageView mIvUserHead;
    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;
    @ViewInject(R.id.tvCarType)
    private TextView mTvCarType;
    @ViewInject(R.id.tvPrice)
    private TextView mTvPrice;
    @ViewInject(R.id.tvPriceDetail)
    private TextView mTvPriceDetail;
    @ViewInject(R.id.llComment)
    private LinearLayout mLlComment;
    @ViewInject(R.id.llCommentContent)
    private LinearLayout mLlCommentContent;
    @ViewInject(R.id.llCommentContent2)
    private LinearLayout mLlCommentContent2;
    @ViewInject(R.id.llOrderInfo)
    private LinearLayout mLlOrderInfo;
    @ViewInject(R.id.ivNoData)
    private ImageView mIvNodata;

    private CommentView mCommentView;
    /**
     * Width in pixels left in the first tag row; it starts at the screen width minus 80dp and
     * shrinks with each tag placed there.
     */
    private float mLeftLlextraLength;
    @ViewInject(R.id.personal_evaluate)
    private TextView personal_evaluate;
    /**
     * Filled only when the loaded order has a status other than 0 or 8; until then the call button
     * hands a null number to IntentUtil.call.
     */
    private String mUserTel;


    private final int doOrderDetail = 100;
    private String mOrderId;
    private String mOrderType;


    @Override
    public void initData() {
        // Example: a 1080px screen at density 3 gives 1080 − 2 × 120 = 840px for the first tag
        // row.
        mLeftLlextraLength = ScreenUtils.getScreenWidth(this) - DensityUtil.dip2px(40) * 2;

        mTvTitle.setText(getResources().getString(R.string.order_detail));
        // The caller passes the order as a Map under "mapkey"; if the id is empty, no detail
        // request is made.
        Map param = (Map) getIntent().getSerializableExtra("mapkey");

        mOrderId = getData(param, "id");
        mOrderType = getData(param, "order_type");


        if (!TextUtils.isEmpty(mOrderId)) {
            doOrderDetail();
        }
    }


    @Override
    public void onComplete(String result, int type) {
        switch (type) {

            case doOrderDetail:
                if (isSuccess(result)) {

                    // Everything below runs only when the content map has entries; order and
                    // assessment are maps nested inside it.
                    Map contentMap = getContent(result);
                    if (contentMap != null && contentMap.size() > 0) {

                        Map orderInfoMap = ResultUitl.getTargetMap(contentMap, "order");
                        Map commentInfoMap = ResultUitl.getTargetMap(contentMap, "assessment");
                        mTvTime.setText(DateUtil.formatByTimeStamp(ResultUitl.getData(orderInfoMap, "departure_time"), "MM月dd日 HH:mm"));
                        mTvStartAddress.setText(ResultUitl.getData(orderInfoMap, "departure"));
                        mTvEndAddress.setText(ResultUitl.getData(orderInfoMap, "destination"));
                        int order_type = UnitUtil.toInt(ResultUitl.getData(orderInfoMap, "order_type"));

                        // Types 4, 5 and 6 all show the tour label; any other value leaves the car
                        // type text unchanged.
                        switch (order_type) {
                            case 1:
                                mTvCarType.setText(getResources().getString(R.string.fast_car));

                                break;
                            case 2:
                                mTvCarType.setText(getResources().getString(R.string.tax));
                                break;
                            case 3:
                                mTvCarType.setText(getResources().getString(R.string.special_car));

                                break;
                            case 4:
                            case 5:
                            case 6:
                                mTvCarType.setText(getResources().getString(R.string.tour_car));
                                break;
                        }
                        int status = UnitUtil.toInt(ResultUitl.getData(orderInfoMap, "status"));

                        // The price detail link is hidden for statuses 1, 2 and 8 and shown for
                        // every other status.
                        if ((1 == status) || (2 == status) || (8 == status)) {
                            mTvPriceDetail.setVisibility(View.GONE);
                        } else {
                            mTvPriceDetail.setVisibility(View.VISIBLE);
                        }
                        StatusUtil.setStatus(mTvOrderStatus, status);


                        // Statuses 0 and 8 show the no-data image in place of the order panel, so
                        // passenger, price and rating are filled only for other statuses.
                        if (status != 0 && 8 != status) {
                            mLlOrderInfo.setVisibility(View.VISIBLE);
                            mIvNodata.setVisibility(View.GONE);
                            BitmapUtil.getIn().setB(mIvUserHead, getData(orderInfoMap, "u_avatar"), R.mipmap.user_head_def);
                            mTvUserName.setText(getData(orderInfoMap, "u_nickname"));
                            mUserTel=getData(orderInfoMap,"tel");
                            mTvPrice.setText(getData(orderInfoMap, "order_amount"));

                            // The star count and labels are shown whenever an assessment exists,
                            // but its written content is shown only for status 7.
                            if (commentInfoMap != null && commentInfoMap.size() > 0) {
                                int star_level = UnitUtil.toInt(getData(commentInfoMap, "star"));
                                setCommentView(star_level);
                                List<String> list = ResultUitl.getStringList(commentInfoMap, "label");
                                if (list != null && list.size() > 0) {
                                    for (String str : list) {
                                        addExtra(str);
                                    }
                                }

                                if (status == 7) {

                                    String content = getData(commentInfoMap, "content");
                                    if (!TextUtils.isEmpty(content)) {
                                        // Indents the text by two spaces and wraps it in double
                                        // quotes.
                                        personal_evaluate.setText("  " + "\"" + "" + content + "" + "\"");
                                    }
                                }
                            }
                        } else {
                            mLlOrderInfo.setVisibility(View.GONE);
                            mIvNodata.setVisibility(View.VISIBLE);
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

    /**
     * 设置评价星级
     */
    public void setCommentView(int starLevel) {
        // The star view is created and attached only once; later calls just update the star count,
        // so loading again adds no second view.
        if (mCommentView == null) {
            mCommentView = new CommentView(this, DensityUtil.dip2px(32));
            mCommentView.setmTouchEnable(false);
            mLlComment.addView(mCommentView);
        }
        mCommentView.setStarNum(starLevel);
    }

    /**
     * 添加评价标签信息
     */
    public void addExtra(String text) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, DensityUtil.dip2px(10), 0);

        TextView newTextView = new TextView(this);
        newTextView.setSingleLine(true);
        newTextView.setText(text);

        newTextView.setLayoutParams(params);
        newTextView.setBackgroundResource(R.drawable.border_circle_gray_2);
        newTextView.setPadding(DensityUtil.dip2px(10), DensityUtil.dip2px(4), DensityUtil.dip2px(10), DensityUtil.dip2px(4));


        // Estimates the tag's width as 15dp per character plus 30dp; at density 3 a 4-character
        // label gives 4 × 45 + 90 = 270px.
        int tvWidh = text.length() * DensityUtil.dip2px(15) + DensityUtil.dip2px(10) * 3;

        // A tag goes in the first row only while the budget exceeds its estimate, and only those
        // tags reduce the budget. A tag that does not fit goes to the second row, yet a later,
        // shorter tag can still fit in the first. Starting from 840px, the 270px tag fits and
        // leaves 570px.
        if (mLeftLlextraLength > tvWidh) {
            mLlCommentContent.addView(newTextView);
            mLeftLlextraLength -= tvWidh;
        } else {
            mLlCommentContent2.addView(newTextView);
        }
    }


    /**
     * A new ReParam per call carries the type and id read in initData; the last two arguments are
     * the loading message and a flag passed to doRequest.
     */
    private void doOrderDetail() {
        ReParam rp = new ReParam();
        rp.put("order_type", mOrderType);
        rp.put("order_id", mOrderId);
        doRequest("https://api.example/driver/user/myorder/order_detail", rp, doOrderDetail, "数据加载中...", true);

    }

    @Event({R.id.rlLeft, R.id.tvPriceDetail, R.id.ivCall
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCall:
                // Dials the number saved from the detail response.
                IntentUtil.call(this, mUserTel);
                break;
            case R.id.tvPriceDetail:
                // Passes the order id to the price detail screen.
                IntentUtil.jump(this,PriceDetialAct.class,mOrderId);
                break;
            case R.id.rlLeft:
                finish();

                break;


        }
    }


}
