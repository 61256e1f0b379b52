/*
 * First step of driver sign-up: the phone number typed here is sent with sms_type 3 to request a
 * verification code. The reply decides the route. Code 0 opens DriverInputCodeActivity for
 * registration, and any other code opens DriverLoginActivity with the same number. The screen
 * registers on EventBus and finishes when a String equal to its TAG is posted, which both login
 * screens do after a successful login.
 */
package com.elrivo.taxi.driver.act;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.bean.base.BaseBean;
import com.elrivo.taxi.driver.common.OnRegisterTextWatchListener;
import com.elrivo.taxi.driver.dialog.LoadingDialog;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class DriverRegisterActivity extends RootActivity {

    /**
     * DriverLoginActivity and DriverSetPwdActivity post this after a successful login to close
     * this screen.
     */
    public static String TAG = "DriverRegisterActivity";

    @ViewInject(R.id.post_btn)
    private Button btnPost;
    @ViewInject(R.id.et_phone)
    private EditText etPhone;

    private final int doGetCode = 100;

    private ReParam mRp = new ReParam();
    private LoadingDialog mDialog;

    @Override
    public void initData() {
        EventBus.getDefault().register(this);

        mDialog = new LoadingDialog(this, "正在加载中...");
        // The watcher gets the phone field and the submit button; its rules are in
        // OnRegisterTextWatchListener.
        etPhone.addTextChangedListener(new OnRegisterTextWatchListener(etPhone, btnPost));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void _finish(String tag) {
        // Only a post equal to TAG closes the screen; other String events are ignored.
        if (tag.equals(TAG)) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Event({R.id.rlLeft, R.id.post_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.post_btn:
                // 获取验证码
                getSmsCode();
                break;
        }
    }


    private void getSmsCode() {
        // Cleared first because mRp is a field that is reused on every tap.
        mRp.clear();
        mRp.put("username", etPhone.getText().toString().trim());
        // 3 is the sign-up code, and the same value is passed to DriverInputCodeActivity on
        // success.
        mRp.put("sms_type", 3);
        mDialog.show();
        doRequest("https://api.example/common/login/get_sms_code", mRp, doGetCode);
    }


    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doGetCode: {
                mDialog.hide();
                BaseBean bb = new Gson().fromJson(result, BaseBean.class);
                // The server message is shown in both branches, before either next screen opens.
                ToastUtil.showToast(this, bb.msg);
                if (bb.code == 0) {
                    // 可注册
                    DriverInputCodeActivity.startActivity(this, etPhone.getText().toString().trim(), 3);
                } else {
                    // 已存在请登录
                    DriverLoginActivity.startActivity(this, etPhone.getText().toString().trim());
                }
            }
            break;
        }
    }


    @Override
    public void onFailure(String errorMsg) {
        mDialog.hide();
        // The error text is shown as given, and no screen is opened.
        ToastUtil.show(this, errorMsg);
    }


}
