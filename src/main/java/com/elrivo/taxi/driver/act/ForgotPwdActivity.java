/*
 * Verifies a phone number by SMS code in one of two modes chosen by the "stringkey" extra. In mode
 * 0 (forgot password) it requests a type-4 code and checks it with the server. On success it
 * forwards the username and code in a map to ForgotPwd2Activity. In mode 1 it requests a type-6
 * code and submits it directly to reset the bound device. Each request carries a type code that
 * onComplete uses to route the response, and a confirmed send starts a countdown on the request
 * button.
 */
package com.elrivo.taxi.driver.act;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.CountTimerUtil;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.VerifyUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 忘记密码
 */
@ContentView(R.layout.activity_forget_pwd)
public class ForgotPwdActivity extends RootActivity {

    @ViewInject(R.id.etUserName)
    private EditText etUserName;
    @ViewInject(R.id.etVerificationCode)
    private EditText etVerificationCode;
    @ViewInject(R.id.btnGetVerCode)
    private Button btnGetVerCode;
    @ViewInject(R.id.next_btn)
    private Button mBtnNext;

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;

    @ViewInject(R.id.rlRight)
    private RelativeLayout rlRight;

    /**
     * Request-type codes passed to doRequest and matched in onComplete.
     */
    private static final int doChangeDevice = 100;
    private static final int doGetVerCode = 101;
    private static final int doCheckCode = 102;

    /**
     * Any value other than 0 or 1 keeps the layout's default title and button text, yet it still
     * asks for a type-6 code and follows the device-reset branch.
     */
    private int mFromType; //0忘记密码;1手机验证
    private String mUserName;
    private String mCode;

    @Override
    public void initData() {
        rlRight.setVisibility(View.GONE);

        mFromType = getIntent().getIntExtra("stringkey", 0);
        if (mFromType == 0) {
            tvTitle.setText(getString(R.string.forget_pwd_1));
            mBtnNext.setText("下一步");
        }
        if (1 == mFromType) {
            tvTitle.setText("手机验证");
            mBtnNext.setText("确定");
        }
    }


    @Event({R.id.rlLeft, R.id.btnGetVerCode, R.id.next_btn})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetVerCode://获取验证码
                doGetVerCode();
                break;
            case R.id.next_btn://下一步
                if (mFromType == 0) {
                    // Stored in fields because doCheckCode and the success branch in onComplete
                    // read them after the request returns.
                    mUserName = etUserName.getText().toString().trim();
                    mCode = etVerificationCode.getText().toString().trim();
                    // The phone format is checked before the code, so a bad number is reported
                    // first.
                    if (!VerifyUtil.IsHandset(mUserName)) {
                        ToastUtil.show(this, getString(R.string.mobile_phone_wrong));
                        return;
                    }
                    if (TextUtils.isEmpty(mCode)) {
                        ToastUtil.show(this, "请填写验证码");
                        return;
                    }
                    doCheckCode();
                } else {
                    doChangeDevice();
                }
                break;
            case R.id.rlLeft:
                finish();
                break;
        }
    }


    /**
     * 验证验证码
     */
    private void doCheckCode() {
        ReParam rp = new ReParam();
        rp.put("username", mUserName);
        rp.put("sms_code", mCode);
        // Type 4 matches the code requested in mode 0.
        rp.put("sms_type", 4);
        doRequest("https://api.example/common/login/chk_sms_code", rp, doCheckCode, null, true);
    }

    /**
     * 修改手机验证
     */
    private void doChangeDevice() {
        // Reads the fields directly; mUserName and mCode are only set in mode 0.
        String phone = etUserName.getText().toString().trim();
        String sms_code = etVerificationCode.getText().toString().trim();
        if (!VerifyUtil.IsHandset(phone)) {
            ToastUtil.show(this, getString(R.string.mobile_phone_wrong));
            return;
        }
        if (TextUtils.isEmpty(sms_code)) {
            ToastUtil.show(this, "请填写验证码");
            return;
        }
        ReParam rp = new ReParam();
        rp.put("username", phone);
        rp.put("sms_code", sms_code);
        doRequest("https://api.example/common/login/driver_reset_device", rp, doChangeDevice, null, true);
    }

    private void doGetVerCode() {
        String phone = etUserName.getText().toString().trim();
        if (!VerifyUtil.IsHandset(phone)) {
            ToastUtil.show(this, getString(R.string.mobile_phone_wrong));
            return;
        }
        ReParam rp = new ReParam();
        rp.put("username", phone);
        // Mode 0 asks for a type-4 code and any other mode for type 6, matching the check or reset
        // step that follows.
        if (mFromType == 0) {
            rp.put("sms_type", "4");
        } else {
            rp.put("sms_type", "6");
        }
        doRequest("https://api.example/common/login/get_sms_code", rp, doGetVerCode, null, true);
    }


    /**
     * 处理请求结果
     */
    @Override
    public void onComplete(String result, int type) {

        switch (type) {
            case doChangeDevice:
                if (isSuccess(result)) {
                    ToastUtil.show(this, "验证成功");
                    finish();
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
            case doGetVerCode:
                if (isSuccess(result)) {
                    // The countdown starts only after the server confirms sending, so a failed
                    // request starts none.
                    doCountDown();
                    ToastUtil.show(this, getString(R.string.send_sms_ok));
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
            case doCheckCode:
                if (isSuccess(result)) {
                    // Uses the values captured at tap time, so edits made while the check is
                    // pending do not change what is forwarded.
                    Map map = new HashMap();
                    map.put("username", mUserName);
                    map.put("sms_code", mCode);
                    IntentUtil.jump(this, ForgotPwd2Activity.class, map);
                    // This step is closed so going back from the new-password screen skips it.
                    finish();
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
        }
    }

    /**
     * 倒计时
     */
    private void doCountDown() {
        // The button is handed to CountTimerUtil; no reference to the timer is kept here.
        new CountTimerUtil(btnGetVerCode);
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
    }

}
