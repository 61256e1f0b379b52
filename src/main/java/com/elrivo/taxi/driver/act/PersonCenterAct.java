/*
 * Driver's personal centre. On each resume it loads a profile summary and shows the name, avatar,
 * star rating, finished-order count and the on/off-duty button. The button sends the opposite of
 * the current mIsWork state. On success, mIsWork, the button and the cached User's is_work flip
 * together. A receiver created in initData closes the screen when the logout broadcast arrives and
 * is unregistered in onDestroy.
 */
package com.elrivo.taxi.driver.act;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.entity.User;
import com.elrivo.taxi.driver.receiver.PublicReceiver;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.BitmapUtil;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.utils.UserUtil;
import com.elrivo.taxi.driver.widget.CircularImageView;
import com.elrivo.taxi.driver.widget.CommentView;

import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_person_center)
public class PersonCenterAct extends RootActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.ivHead)
    private CircularImageView mIvHead;
    @ViewInject(R.id.llComment)
    private LinearLayout mLlComment;
    @ViewInject(R.id.tvStartNum)
    private TextView mTvStartNum;
    @ViewInject(R.id.tvOrderNum)
    private TextView mTvOrderNum;
    @ViewInject(R.id.tvDoWork)
    private TextView mTvDoWork;


    private User mUser;
    private PublicReceiver mLogoutReceiver;
    private CommentView mCommentView;


    /**
     * True while the driver is on duty (server is_work 1). doWork reads it to choose the value it
     * sends.
     */
    private boolean mIsWork;//是否出车
    /**
     * Request types matched in onComplete.
     */
    private final int doWork = 100;//出车收车
    private final int doPersonInfo = 101;//个人信息

    @Override
    public void initData() {
        mTvTitle.setText(getResources().getString(R.string.person_center));
        mUser = UserUtil.getUser(PersonCenterAct.this);
        // Listens for the logout action, and any payload closes this screen.
        mLogoutReceiver = new PublicReceiver(PersonCenterAct.this, "com.sudaocar.driver.logout");
        mLogoutReceiver.setReceive(new PublicReceiver.DoReceive() {
            @Override
            public void getMap(Map data) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLogoutReceiver != null) {
            unregisterReceiver(mLogoutReceiver);
        }
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doWork:
                if (isSuccess(result)) {
                    // mIsWork still holds the state from before the request, so the branch sets
                    // the opposite state.
                    if (mIsWork) {
                        mIsWork = false;
                        mTvDoWork.setText(getResources().getString(R.string.work));
                        mTvDoWork.setBackgroundResource(R.drawable.click_circle_green);
                        // "2" marks off duty and "1" on duty, the same values doWork sends. The
                        // User is saved afterwards so stored state matches the button.
                        mUser.setIs_work("2");
                    } else {
                        mIsWork = true;
                        mUser.setIs_work("1");
                        mTvDoWork.setText(getResources().getString(R.string.rest));
                        mTvDoWork.setBackgroundResource(R.drawable.click_circle_gray_37);
                    }
                    UserUtil.updateUser(PersonCenterAct.this, mUser);
                } else {
                    ToastUtil.show(PersonCenterAct.this, getStatecodeStr(result));
                }
                break;
            case doPersonInfo:
                if (isSuccess(result)) {
                    Map personData = getContent(result);
                    mTvName.setText(getData(personData, "nickname"));
                    BitmapUtil.getIn().setB(mIvHead, getData(personData, "avatar"), R.mipmap.driver_head_def);
                    // The star view is created and added only once. This branch runs on every
                    // resume, so adding it each time would stack duplicate views.
                    if (null == mCommentView) {
                        mCommentView = new CommentView(this, DensityUtil.dip2px(13));
                        mCommentView.setmTouchEnable(false);
                        mLlComment.addView(mCommentView);
                    }
                    // The rating is rounded to a whole number: "4.6" becomes 5, shown as "5.0",
                    // and the star view gets the same 5.
                    mTvStartNum.setText(Math.round(UnitUtil.toFloat(getData(personData, "level_star"))) + ".0");
                    mTvOrderNum.setText(getData(personData, "count_finish") + "单");
                    mCommentView.setStarNum(Math.round(UnitUtil.toFloat(getData(personData, "level_star"))));
                    // The server value replaces the local flag on every load, so a stale toggle is
                    // corrected when the screen resumes.
                    int work = UnitUtil.toInt(getData(personData, "is_work"));
                    if (1 == work) {
                        mIsWork = true;
                        mTvDoWork.setText("收车");
                        mTvDoWork.setBackgroundResource(R.drawable.click_circle_gray_37);
                    } else {
                        mIsWork = false;
                        mTvDoWork.setText("出车");
                        mTvDoWork.setBackgroundResource(R.drawable.click_circle_green);
                    }
                } else {
                    ToastUtil.show(PersonCenterAct.this, getStatecodeStr(result));
                }
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(PersonCenterAct.this, msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        doPersonInfo();
    }

    /**
     * 请求个人信息
     */
    private void doPersonInfo() {
        // Shows the loading text while the request runs; the response is handled as doPersonInfo.
        doRequest("https://api.example/driver/user/account/my", null, doPersonInfo, "数据加载中...", true);
    }

    /**
     * 出车收车
     */
    private void doWork() {
        ReParam rp = new ReParam();
        // Sends the opposite state: on duty (mIsWork true) sends 2, off duty sends 1.
        if (mIsWork) {
            rp.put("is_work", 2);
        } else {
            rp.put("is_work", 1);
        }
        doRequest("https://api.example/driver/user/account/is_work", rp, doWork, "加载中..", true);
    }

    @Event(value = {R.id.rlPersonInfo, R.id.rlMyOrder, R.id.rlWallet, R.id.rlLevel, R.id
            .rlMessage, R.id.rlRecommend, R.id.rlSetting, R.id.rlLeft, R.id.tvDoWork})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDoWork:
                doWork();
                break;
            case R.id.rlPersonInfo:
                IntentUtil.jump(PersonCenterAct.this, PersionInfoActivity.class);
                break;
            case R.id.rlMyOrder:
                IntentUtil.jump(PersonCenterAct.this, MyOrderjAct.class);
                break;
            case R.id.rlWallet:
                IntentUtil.jump(PersonCenterAct.this, MyWalletAct.class);
                break;
            case R.id.rlLevel:
                IntentUtil.jump(PersonCenterAct.this, MyLevelAct.class);
                break;
            case R.id.rlMessage:
                IntentUtil.jump(PersonCenterAct.this, MessageAct.class);
                break;
            case R.id.rlRecommend:
                IntentUtil.jump(this, RecommentAct.class);
                break;
            case R.id.rlSetting:
                IntentUtil.jump(PersonCenterAct.this, SettingAct.class);
                break;
            case R.id.rlLeft:
                finish();
                break;
            default:
                break;
        }
    }
}
