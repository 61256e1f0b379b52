/*
 * Changes the driver's password: the user types the old password and the new one twice, and after
 * local checks the three values go to the server with request code doModifyPwd. onComplete matches
 * that code, toasting and closing on success or toasting the server's status text otherwise, while
 * onFailure only toasts the message. initData also reads a username and an SMS code from the
 * "mapkey" map extra.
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

@ContentView(R.layout.activity_modify_pwd)
public class ModifyPwdActivity extends RootActivity {
    @ViewInject(R.id.id_et_old_pwd)
    private EditText mEtOldPwd;
    @ViewInject(R.id.id_et_new_pwd)
    private EditText mEtNewPwd;
    @ViewInject(R.id.id_et_new_pwds)
    private EditText mEtNewPwds;
    @ViewInject(R.id.rlRight)
    private RelativeLayout rlRight;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;

    /**
     * Request code passed to doRequest and matched in onComplete, so the reply is handled as the
     * password-change result.
     */
    private static final int doModifyPwd = 100;

    private String mUserName;
    private Map mDatamap;
    private String sms_code;

    @Override
    public void initData() {
        rlRight.setVisibility(View.GONE);
        tvTitle.setText("修改密码");
        mDatamap = (Map) getIntent().getSerializableExtra("mapkey");
        mUserName = getData(mDatamap, "username");
        sms_code = getData(mDatamap, "sms_code");
    }

    @Event({R.id.rlLeft, R.id.next_btn, R.id.id_btn_sure})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.rlLeft:
                this.finish();
                break;
            case R.id.id_btn_sure:
                doModifyPwd();
                break;

        }
    }

    private void doModifyPwd() {
        // Checks run in order and stop at the first failure: empty old password, empty new
        // password, then a mismatch between the two new entries; inputs are trimmed first, so "abc
        // " and "abc" count as equal.
        String oldPwd = mEtOldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show(this, "请输入旧密码");
        } else {
            String newPwd = mEtNewPwd.getText().toString().trim();
            if (TextUtils.isEmpty(newPwd)) {
                ToastUtil.show(this, getString(R.string.input_pwd));
            } else {
                String newPwds = mEtNewPwds.getText().toString().trim();
                if (!newPwds.equals(newPwd)) {
                    ToastUtil.show(this, "两次输入的密码不一样，请重新输入！");
                } else {
                    ReParam rp = new ReParam();
                    rp.put("old_password", oldPwd);
                    rp.put("password", newPwd);
                    // Both copies of the new password are sent; by this point they are known to be
                    // equal.
                    rp.put("password2", newPwds);
                    /**
                     *  设置新密码
                     */
                    doRequest("https://api.example/common/login/driver_reset_pwd", rp, doModifyPwd, null, true);
                }
            }
        }
    }

    @Override
    public void onComplete(String result, int type) {
        // Replies with any other request code are ignored.
        switch (type) {
            case doModifyPwd:
                if (isSuccess(result)) {
                    ToastUtil.show(this, "修改成功");
                    this.finish();
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
    }
}
