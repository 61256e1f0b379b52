/*
 * Final step of both registration and password recovery: the driver sets a password for the number
 * and code gathered earlier, carried in the username, code and type extras. Type 3 sends a
 * registration request. When that reply's code is 0, the screen logs straight in with the same
 * number and password; any other type sends a password reset instead. A successful login follows
 * the same steps as DriverLoginActivity: it stores the user, ensures SocketService runs, opens
 * MainActivity, and posts both DriverRegisterActivity.TAG and DriverLoginActivity.TAG so those
 * screens close. onComplete tells the replies apart by the three request codes.
 */
package com.elrivo.taxi.driver.act;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_pwd)
public class DriverSetPwdActivity extends RootActivity {

    public static String TAG = "DriverSetPwdActivity";

    @ViewInject(R.id.post_btn)
    private Button btnPost;
    @ViewInject(R.id.et_pwd)
    private EditText etPwd;

    /**
     * Request codes matched in onComplete; doLogin has the same value as in DriverLoginActivity.
     */
    private final int doRegist = 101, doLogin = 102, doFindPwd = 103;

    /**
     * Used only by doRegist, which clears it first.
     */
    private ReParam mRp = new ReParam();
    private LoadingDialog mDialog;


    public DriverSetPwdActivity() {
    }

    /**
     * type is the sms_type the callers used for the code: 3 for sign-up and 4 for recovery. Only 3
     * is checked here.
     */
    public static void startActivity(Context context, String username, String code, int type) {
        Intent intent = new Intent(context, DriverSetPwdActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("code", code);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        mDialog = new LoadingDialog(this, "正在加载中...");
        etPwd.addTextChangedListener(new OnInputPwdTextWatchListener(etPwd, btnPost));
    }


    @Event({R.id.rlLeft, R.id.post_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.post_btn:
                // Defaults to 0 when the extra is missing, which takes the password-reset branch.
                int type = getIntent().getIntExtra("type", 0);
                if (type == 3) {
                    // 注册
                    doRegist();
                } else {
                    // 找回密码
                    doFindPwd();
                }
                break;
        }
    }

    private void doFindPwd() {
        ReParam rp = new ReParam();
        rp.put("username", getIntent().getStringExtra("username"));
        // The password is trimmed here, as it is in doRegist and doLogin, so the registered
        // password and the one sent at login match.
        rp.put("password", etPwd.getText().toString().trim());
        rp.put("sms_code", getIntent().getStringExtra("code"));
        // This overload gets a null loading text and a false flag.
        doRequest("https://api.example/common/login/driver_forget_pwd", rp, doFindPwd, null, false);
    }

    private void doRegist() {
        mRp.clear();
        mRp.put("username", getIntent().getStringExtra("username"));
        mRp.put("password", etPwd.getText().toString().trim());
        // The SMS code goes out as phone_code here but as sms_code in the reset request.
        mRp.put("phone_code", getIntent().getStringExtra("code"));
        // Besides the number, password and code, the request carries fixed values for name, sex,
        // company, plate, model and work mode.
        mRp.put("realname", "driver");
        mRp.put("sex", 1);
        mRp.put("car_company_id", "1");
        mRp.put("number", "粤SQQ360");
        mRp.put("car_model", "白色 奥迪A3");
        mRp.put("work_mode", "1");
        doRequest("https://api.example/common/register/driver_register", mRp, doRegist);
    }


    private void doLogin() {
        ReParam rp = new ReParam();
        rp.put("username", getIntent().getStringExtra("username"));
        rp.put("password", etPwd.getText().toString().trim());
        // Same three fields as the login in DriverLoginActivity, except that the password here is
        // trimmed.
        rp.put("device_id", Build.SERIAL);
        doRequest("https://api.example/common/login/driver_login", rp, doLogin, "登录中...", true);
    }


    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doRegist: {
                mDialog.hide();
                BaseBean bb = new Gson().fromJson(result, BaseBean.class);
                if (bb.code == 0) {
                    // A successful registration starts the login at once, so the driver does not
                    // have to type the password again.
                    doLogin();
                } else {
                    ToastUtil.show(this, bb.msg);
                }
            }
            break;
            case doLogin: {
                mDialog.hide();
                BaseBean bb = new Gson().fromJson(result, BaseBean.class);
                // A refused login shows nothing here, and the screen stays open.
                if (bb.code == 0) {
                    loginOK(result);
                    IntentUtil.jump(this, MainActivity.class);
                    EventBus.getDefault().post(DriverRegisterActivity.TAG);
                    // Both earlier screens are closed because either one may still be open,
                    // depending on whether the driver came through sign-up or recovery.
                    EventBus.getDefault().post(DriverLoginActivity.TAG);
                    finish();
                }
            }
            break;
            case doFindPwd:
                // Shown when the server accepts the reset, else its message. This screen stays open.
                if (isSuccess(result)) {
                    Toast.makeText(this, "密码已修改,请重新登录!", Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;

        }
    }


    private void loginOK(String result) {
        // 对返回数据进行解析并存储到本地
        JSONObject userJson = JSONObject.parseObject(result).getJSONObject("data");
        // Follows the same steps in the same order as loginOK in DriverLoginActivity.
        User user = JSONObject.toJavaObject(userJson, User.class);
        PermissionUtil.requestLocationPermission(this);
        PermissionUtil.requestVoicePermission(this);
        boolean running = GlobalUtils.isServiceRunning(this, SocketService.class);
        if (!running) {
            startService(new Intent(this, SocketService.class));
        }
        SBUtil.send(this, null, "com.sudaocar.driver.login");
        UserUtil.updateUser(this, user);
    }


    @Override
    public void onFailure(String errorMsg) {
        // Shows the error text unchanged for any of the three requests.
        ToastUtil.show(this, errorMsg);
    }


}
