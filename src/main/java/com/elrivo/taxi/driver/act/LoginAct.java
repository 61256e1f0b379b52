/*
 * Runs the driver login form: doLogin checks the fields and posts username, password and the
 * device serial. onComplete then routes on the returned status: 1 stores the user, starts the
 * socket service, registers push and opens the main screen. 2 and 9 show a notice, and 8 opens the
 * second registration step with the reply data. A failed reply whose data is device_false sends
 * the user to ForgotPwdActivity. Back and the left button close every activity.
 */
package com.elrivo.taxi.driver.act;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elrivo.taxi.driver.MainActivity;
import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.entity.User;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.root.RootApp;
import com.elrivo.taxi.driver.service.SocketService;
import com.elrivo.taxi.driver.utils.GlobalUtils;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.JpushUtil;
import com.elrivo.taxi.driver.utils.PermissionUtil;
import com.elrivo.taxi.driver.utils.SBUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.utils.UserUtil;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * doRequest and the parsing helpers (isSuccess, getContent, getData, getStatecodeStr) come from
 * RootActivity.
 */
@ContentView(R.layout.act_login)
public class LoginAct extends RootActivity {
    private String mUserName;
    private String mPwd;
    private int mFromType;

    @ViewInject(R.id.etUserName)
    private EditText mEtUserName;

    @ViewInject(R.id.etPwd)
    private EditText mEtPwd;

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @Override
    public void initData() {
        mTvTitle.setText(getResources().getString(R.string.login));

    }



    @Override
    public void onComplete(String result, int type) {

        // The server's state message is shown before any branching, so it appears on success too.
        ToastUtil.show(this, getStatecodeStr(result));
        if (isSuccess(result)) {
            Map data = getContent(result);

            // Status 1 means login succeeded, 2 account under review, 8 incomplete profile, 9
            // account disabled; other values do nothing.
            int status = UnitUtil.toInt(getData(data, "status"));
            if (1 == status) {//成功
                // loginOK saves the user and starts the service before the main screen opens and
                // before push is registered with driver_id.
                loginOK(result);
                IntentUtil.jump(this, MainActivity.class);
                JpushUtil.registerPush(getData(data, "driver_id"), this);
                finish();

            } else if (2 == status) {
                Toast.makeText(this, "此账号的资料正在审核", Toast.LENGTH_SHORT).show();
            } else if (8 == status) {
                //资料不全，跳转到注册页面
                IntentUtil.jump(this, Regist2Act.class, data);
            } else if (9 == status) {
                Toast.makeText(this, "此账号涉嫌违规，暂时禁用", Toast.LENGTH_SHORT).show();
            }


        } else {
            ToastUtil.show(this, getStatecodeStr(result));
            Map data = getContent(result);
            //其他设备已登录
            if ("device_false".equals(getData(data, "data"))) {
                mUserName = mEtUserName.getText().toString().trim();
                IntentUtil.jump(this, ForgotPwdActivity.class, mUserName, 1);
                Toast.makeText(this, "账号在其他设备已经登录", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
    }

    /**
     * Reads the data object of the raw reply with fastjson into a User. It asks for location and
     * voice permissions, and broadcasts a login action through SBUtil before saving the user.
     */
    private void loginOK(String result) {
        JSONObject json = JSONObject.parseObject(result).getJSONObject("data");
        User user = JSONObject.toJavaObject(json, User.class);
        PermissionUtil.requestLocationPermission(this); //请求定位权限
        PermissionUtil.requestVoicePermission(this); //请求语音权限
        //判断离线服务是否启动
        boolean serviceRunning = GlobalUtils.isServiceRunning(this, SocketService.class);
        // The service is started only when it is not already running.
        if (!serviceRunning) {
            startService(new Intent(this, SocketService.class));
        }
        SBUtil.send(this, null, "com.sudaocar.driver.login");
        UserUtil.updateUser(this, user);
    }

    /**
     * Empty username is checked first, then empty password, so only one prompt shows at a time.
     * The request is sent only when both are non-empty.
     */
    private void doLogin() {
        mUserName = mEtUserName.getText().toString();
        mPwd = mEtPwd.getText().toString();
        if (TextUtils.isEmpty(mUserName)) {
            ToastUtil.show(this, getResources().getString(R.string.input_phone));
        } else if (TextUtils.isEmpty(mPwd)) {
            ToastUtil.show(this, getResources().getString(R.string.input_pwd));
        } else {
            ReParam rp = new ReParam();
            rp.put("username", mUserName);
            rp.put("password", mPwd);
            // Build.SERIAL is sent as the device_id identifying this handset.
            rp.put("device_id", Build.SERIAL);

            doRequest("https://taxi.example/common/login/driver_login", rp, 0, "登录中...", true);
        }
    }


    /**
     * 返回键直接关闭所有页面
     */
    @Override
    public void onBackPressed() {
        // Closes every activity RootApp tracks instead of just this one.
        RootApp.getApp().finishActivities();
    }

    @Event({R.id.rlLeft, R.id.tvForgetPwd, R.id.btnSure, R.id.btnRegister})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                RootApp.getApp().finishActivities();
                finish();
                break;
            case R.id.tvForgetPwd:
                IntentUtil.jump(this, ForgotPwdActivity.class);
                break;
            case R.id.btnSure:
                doLogin();
                break;
            case R.id.btnRegister:
                IntentUtil.jump(this, RegistAct.class);
                break;
        }
    }
}
