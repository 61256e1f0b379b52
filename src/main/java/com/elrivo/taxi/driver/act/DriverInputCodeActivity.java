/*
 * Collects the SMS verification code for a username and an sms_type passed in by startActivity. A
 * countdown on tvCode starts on entry. When the input widget reports a complete code, the code is
 * checked with the server at once. On success DriverSetPwdActivity opens with the username, code
 * and type, and this screen closes. Tapping tvCode asks for a new code, and the countdown restarts
 * only when that reply's code is 0.
 */
package com.elrivo.taxi.driver.act;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.bean.base.BaseBean;
import com.elrivo.taxi.driver.dialog.LoadingDialog;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.Countdown;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.widget.VerificationCodeInput;
import com.google.gson.Gson;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 验证码
 */
@ContentView(R.layout.activity_input_code)
public class DriverInputCodeActivity extends RootActivity {
    public static String TAG = DriverInputCodeActivity.class.getSimpleName();

    /**
     * Request tags; onComplete switches on them.
     */
    private static final int doCheckCode = 102;
    @ViewInject(R.id.passwordInputView)
    private VerificationCodeInput verificationCodeInput;
    @ViewInject(R.id.tv_code)
    private TextView tvCode;
    @ViewInject(R.id.tv_send)
    private TextView tvSend;

    private LoadingDialog mDialog;

    /**
     * The last complete entry, kept so it can be handed to DriverSetPwdActivity after a successful
     * check.
     */
    private String code;

    private final int doGetCode = 100;

    public static void startActivity(Context context, String username, int type) {
        Intent intent = new Intent(context, DriverInputCodeActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    @Override
    public void initData() {
        mDialog = new LoadingDialog(this, "正在加载中...");

        // The countdown starts immediately on entry, with 60 as its count.
        new Countdown(this, 60, tvCode).setCountDown();

        tvSend.setText(getResources().getString(R.string.register_send) + getIntent().getStringExtra("username"));

        // 设置监听
        verificationCodeInput.setOnCompleteListener(new VerificationCodeInput.Listener() {

            @Override
            public void onComplete(String content) {
                //输入结束
                code = content;
                // No button is needed: the check fires as soon as the input is complete.
                doCheckCode(code);
            }
        });

    }

    @Event({R.id.rlLeft, R.id.tv_code})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.tv_code:
                getSmsCode();
                break;
        }
    }

    private void doCheckCode(String code) {

        ReParam rp = new ReParam();
        rp.put("username", getIntent().getStringExtra("username"));
        rp.put("sms_code", code);
        // type defaults to 0 when the extra is absent; the same default is used in getSmsCode and
        // on success.
        rp.put("sms_type", getIntent().getIntExtra("type", 0));
        mDialog.show();
        doRequest("https://taxi.example/common/login/chk_sms_code", rp, doCheckCode, null, true);
    }

    /**
     * Reused for every resend; clear() drops the previous call's params before they are set again.
     */
    private ReParam mRp = new ReParam();

    private void getSmsCode() {
        mRp.clear();

        mRp.put("username", getIntent().getStringExtra("username"));
        mRp.put("sms_type",  getIntent().getIntExtra("type", 0));
        mDialog.show();
        doRequest("https://taxi.example/common/login/get_sms_code", mRp, doGetCode);
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doGetCode:
                mDialog.hide();
                BaseBean bean = new Gson().fromJson(result, BaseBean.class);
                // Code 0 shows the server message and restarts the countdown; any other code only
                // hides the dialog.
                if (bean.code == 0) {
                    ToastUtil.showToast(this, bean.msg);
                    new Countdown(this, 60, tvCode).setCountDown();
                }
                break;
            case doCheckCode:
                mDialog.dismiss();
                 bean = new Gson().fromJson(result, BaseBean.class);

                // A successful check moves on to setting the password and closes this screen, so
                // Back skips the code entry.
                if (bean.code == 0) {
                    DriverSetPwdActivity.startActivity(this, getIntent().getStringExtra("username"), code, getIntent().getIntExtra("type", 0));
                    finish();
                } else {
                    ToastUtil.showToast(this, bean.msg);
                }
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        // Dismisses the dialog for any failed request before showing the message.
        mDialog.dismiss();
        ToastUtil.show(this, msg);
    }
}
