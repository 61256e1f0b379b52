/*
 * Shows the driver's identity verification status. initData requests the stored verification info.
 * For the matching request type, onComplete fills in the name, a masked ID number, and a status
 * title, text and icon chosen by the is_verify code. When verification failed, a button appears
 * that opens AuthenticateAct and closes this screen so the driver can resubmit.
 */
package com.elrivo.taxi.driver.act;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_authen_status)
public class AuthStatusAct extends RootActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvRealName)
    private TextView mTvRealName;
    @ViewInject(R.id.tvIdNum)
    private TextView mTvIdNum;
    @ViewInject(R.id.ivStatus)
    private ImageView mIvStatus;
    @ViewInject(R.id.tvStatus)
    private TextView mTvStatus;
    @ViewInject(R.id.btnAhtu)
    private Button mBtnAhtu;


    /**
     * Both are kept as fields once the response arrives; mIdNum holds the unmasked value while the
     * view shows the masked copy built from it.
     */
    private String mRealName;
    private String mIdNum;

    @Override
    public void initData() {
        doAuthInfo();
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doAuthInfo:
                if (isSuccess(result)) {
                    Map<String, String> contentMap = getContent(result);
                    mRealName = getData(contentMap, "realname");
                    mIdNum = getData(contentMap, "id_card");
                    // Only IDs longer than eight characters are masked and shown; a shorter one
                    // leaves the ID view untouched.
                    if (mIdNum.length() > 8) {
                        int length = mIdNum.length();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < length; i++) {
                            // Keeps the first four and last four characters and stars the rest. An
                            // 18-character ID keeps indices 0-3 and 14-17 and shows ten stars,
                            // while a 9-character ID stars only index 4.
                            if ((i > 3) && (i < length - 4)) {
                                sb.append("*");
                            } else {
                                sb.append(mIdNum.charAt(i));
                            }
                        }
                        mTvIdNum.setText(sb.toString());
                    }
                    mTvRealName.setText(mRealName);
                    // Codes 1, 2 and 4 each restyle the screen; any other code, including 3,
                    // leaves the layout defaults in place.
                    int verifyStatus = UnitUtil.toInt(getData(contentMap, "is_verify"));
                    switch (verifyStatus) {
                        case 1://通过
                            mTvTitle.setText("认证成功");
                            mTvStatus.setText("您已认证成功!");
                            mIvStatus.setImageResource(R.mipmap.check_complete);
                            break;
                        case 2://审核中
                            mTvTitle.setText("正在审核");
                            mTvStatus.setText("正在审核!");
                            mTvStatus.setTextColor(getResources().getColor(R.color.yellow_btn));
                            mIvStatus.setImageResource(R.mipmap.checking);
                            break;
                        case 4://未通过
                            mTvTitle.setText("认证失败");
                            mTvStatus.setText("以下信息认证失败!");
                            mIvStatus.setImageResource(R.mipmap.check_fial);
                            // The resubmit button is made visible only in this failed case.
                            mBtnAhtu.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
        }

    }

    /**
     * 认证信息
     */
    private final int doAuthInfo = 100;

    private void doAuthInfo() {
        String url = "https://service.example/driver/user/account/driver_verify_info";
        doRequest(url, null, doAuthInfo, "数据加载中..", true);
    }


    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);

    }

    @Event({R.id.rlLeft, R.id.btnAhtu})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.btnAhtu:
                // Finishing after the jump removes this screen, so backing out of the form does
                // not land on the now outdated status.
                IntentUtil.jump(this, AuthenticateAct.class);
                finish();
                break;
        }
    }

}
