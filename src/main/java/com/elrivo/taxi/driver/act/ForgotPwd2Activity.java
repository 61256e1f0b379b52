/*
 * Second step of password recovery. It receives the username and the already-verified SMS code in
 * a serialized map, checks that the two password entries match, and posts all three. On success it
 * closes; otherwise it shows the server's message.
 */
package com.elrivo.taxi.driver.act;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

/**
 * 忘记密码2
 * 修改密码
 */
@ContentView(R.layout.activity_forget_pwd2)
public class ForgotPwd2Activity extends RootActivity {

    @ViewInject(R.id.id_et_new_pwd)
    private EditText mEtNewPwd;
    @ViewInject(R.id.id_et_new_pwds)
    private EditText mEtNewPwds;

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;

    @ViewInject(R.id.rlRight)
    private RelativeLayout rlRight;

    private String sms_code;

    private static final int doFindPwd = 100;
    private Map mDatamap;
    private String mUserName;

    @Override
    public void initData() {
        rlRight.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.forget_pwd_2));

        // The map is expected under "mapkey"; both values are read once here and reused on submit.
        mDatamap = (Map) getIntent().getSerializableExtra("mapkey");
        mUserName = getData(mDatamap, "username");
        sms_code = getData(mDatamap, "sms_code");
    }

    /**
     * next_btn is registered but has no case, so taps on it do nothing here.
     */
    @Event({R.id.rlLeft, R.id.next_btn, R.id.id_btn_sure})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.rlLeft://返回
                finish();
                break;
            case R.id.id_btn_sure://提交新密码
                doFindPwd();
                break;
        }
    }

    private void doFindPwd() {
        // Both entries are trimmed, so " abc " and "abc" match and "abc" is sent.
        String newPwd = mEtNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show(this, getString(R.string.input_pwd));
            return;
        }
        String newPwds = mEtNewPwds.getText().toString().trim();
        // An empty confirmation fails here because the first entry is already known to be
        // non-empty.
        if (!newPwds.equals(newPwd)) {
            ToastUtil.show(this, "两次输入的密码不一样，请重新输入！");
            return;
        }
        ReParam rp = new ReParam();
        rp.put("username", mUserName);
        rp.put("password", newPwd);
        rp.put("sms_code", sms_code);
        // No loading text is given for this request.
        doRequest("https://api.example/common/login/driver_forget_pwd", rp, doFindPwd, null, true);
    }

    @Override
    public void onComplete(String result, int type) {

        switch (type) {
            case doFindPwd:
                if (isSuccess(result)) {
                    ToastUtil.show(this, "修改成功");
                    finish();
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
}
