/*
 * Lets a driver whose phone number is already known sign in with a password, or start password
 * recovery by requesting an SMS code. The number arrives as the "username" extra set by
 * startActivity, and both requests reuse it. Replies come back through onComplete and are told
 * apart by the request codes doGetCode and doLogin. A successful login stores the user, makes sure
 * SocketService is running, opens MainActivity and posts DriverRegisterActivity.TAG on EventBus so
 * the register screen closes too. The screen also listens on EventBus and closes itself when
 * another screen posts its TAG.
 */
package com.elrivo.taxi.driver.act;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.elrivo.taxi.driver.MainActivity;
import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.bean.base.BaseBean;
import com.elrivo.taxi.driver.common.OnInputPwdTextWatchListener;
import com.elrivo.taxi.driver.dialog.LoadingDialog;
import com.elrivo.taxi.driver.entity.User;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.service.SocketService;
import com.elrivo.taxi.driver.utils.GlobalUtils;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.PermissionUtil;
import com.elrivo.taxi.driver.utils.SBUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UserUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class DriverLoginActivity extends RootActivity {

    /**
     * Other screens post this as a String event to close this one, and _finish compares each
     * incoming string against it.
     */
    public static String TAG = "DriverLoginActivity";

    @ViewInject(R.id.post_btn)
    private Button btnPost;
    @ViewInject(R.id.et_pwd)
    private EditText etPwd;

    /**
     * Request codes passed to doRequest and matched in onComplete; they only need to differ from
     * each other within this screen.
     */
    private final int doGetCode = 100, doLogin = 102;

    /**
     * Reused for every SMS request, so getSmsCode clears it before filling it to drop keys left
     * from an earlier call.
     */
    private ReParam mRp = new ReParam();
    private LoadingDialog mDialog;


    public static void startActivity(Context context, String username) {
        Intent intent = new Intent(context, DriverLoginActivity.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        // Pairs with the unregister in onDestroy, which stops EventBus from holding the finished
        // activity as a subscriber.
        EventBus.getDefault().register(this);

        mDialog = new LoadingDialog(this, "正在加载中...");
        // The watcher gets both the password field and the login button; its rules for the button
        // are in OnInputPwdTextWatchListener.
        etPwd.addTextChangedListener(new OnInputPwdTextWatchListener(etPwd, btnPost));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void _finish(String tag) {
        // Every String posted on the bus reaches this method, so only a post equal to TAG finishes
        // the screen and all other strings are ignored.
        if (tag.equals(TAG)) {
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Event({R.id.rlLeft, R.id.post_btn, R.id.tv_forget})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.tv_forget:
                getSmsCode();
                break;
            case R.id.post_btn:
                doLogin();
                break;
        }
    }


    private void getSmsCode() {
        mRp.clear();
        mRp.put("username", getIntent().getStringExtra("username"));
        // sms_type 4 is used for the forgot-password path, and the same number and 4 are passed on
        // to DriverInputCodeActivity. DriverRegisterActivity uses 3 for sign-up.
        mRp.put("sms_type", 4);
        mDialog.show();
        doRequest("https://api.example/common/login/get_sms_code", mRp, doGetCode);
    }


    private void doLogin() {
        ReParam rp = new ReParam();
        rp.put("username", getIntent().getStringExtra("username"));
        rp.put("password", etPwd.getText().toString());
        // Build.SERIAL is sent as the device id, alongside the number and the password exactly as
        // typed.
        rp.put("device_id", Build.SERIAL);
        // This overload takes a loading text and a flag, unlike the SMS call, which shows mDialog
        // itself before sending.
        doRequest("https://api.example/common/login/driver_login", rp, doLogin, "登录中...", true);
    }


    @Override
    public void onComplete(String result, int type) {
        // type is the request code handed to doRequest, and it tells which reply this is.
        switch (type) {
            case doGetCode: {
                mDialog.hide();
                BaseBean bb = new Gson().fromJson(result, BaseBean.class);
                // A non-zero code only hides the dialog here, and no message is shown for a
                // refused SMS request.
                if (bb.code == 0) {
                    DriverInputCodeActivity.startActivity(this, getIntent().getStringExtra("username"), 4);
                }
            }
            break;
            case doLogin: {
                mDialog.hide();
                BaseBean bb = new Gson().fromJson(result, BaseBean.class);
                // The server message is shown whether or not the login succeeded.
                ToastUtil.show(this, bb.msg);
                if (bb.code == 0) {
                    // loginOK runs before MainActivity starts, so the user has already been passed
                    // to UserUtil.updateUser when the next screen opens.
                    loginOK(result);
                    IntentUtil.jump(this, MainActivity.class);
                    // Closes the register screen if it is still open, and this screen then
                    // finishes itself.
                    EventBus.getDefault().post(DriverRegisterActivity.TAG);
                    finish();
                }
            }
            break;
        }
    }


    private void loginOK(String result) {
        // 对返回数据进行解析并存储到本地
        JSONObject userJson = JSONObject.parseObject(result).getJSONObject("data");
        // Maps the "data" object of the same reply that onComplete already checked onto User with
        // fastjson.
        User user = JSONObject.toJavaObject(userJson, User.class);
        PermissionUtil.requestLocationPermission(this);
        PermissionUtil.requestVoicePermission(this);
        // startService is called only when GlobalUtils reports the service is not running, so a
        // login while it already runs does not start it again.
        boolean running = GlobalUtils.isServiceRunning(this, SocketService.class);
        if (!running) {
            startService(new Intent(this, SocketService.class));
        }
        SBUtil.send(this, null, "com.sudaocar.driver.login");
        // The user is handed to UserUtil.updateUser last, after the permissions are requested and
        // the service is started.
        UserUtil.updateUser(this, user);
    }


    @Override
    public void onFailure(String errorMsg) {
        mDialog.hide();
        // Handles a failure of either request, and the error text is shown as given.
        ToastUtil.show(this, errorMsg);
    }


}
