/*
 * Collects a real name and ID number and submits them for identity verification. commit checks
 * that both fields are non-empty, then sends them under the request type doCommit. On success,
 * onComplete marks the locally stored user as under review with is_verify "2" and closes the
 * screen. The server's status message is toasted whether or not the submit succeeded.
 */
package com.elrivo.taxi.driver.act;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.entity.User;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UserUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_authenticate)
public class AuthenticateAct extends RootActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.etRealName)
    private EditText mEtRealName;
    @ViewInject(R.id.etIdNum)
    private EditText mEtIdNum;

    private String mRealName;
    private String mIdNum;

    @Override
    public void initData() {
        mTvTitle.setText("实名认证");

    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doCommit:
                ToastUtil.show(this, getStatecodeStr(result));
                if (isSuccess(result)) {
                    User user = UserUtil.getUser(this);
                    // "2" is the code AuthStatusAct treats as under review, so the locally stored
                    // user shows the pending state.
                    user.setIs_verify("2");
                    UserUtil.updateUser(this,user);
                    finish();
                }
                break;
        }

    }

    /**
     * 提交认证
     */
    private final int doCommit = 101;

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);

    }

    private void commit() {
        // Fields are validated in order, so an empty name is reported first and the ID field is
        // not checked until the name is filled.
        mRealName = mEtRealName.getText().toString();
        if (TextUtils.isEmpty(mRealName)) {
            ToastUtil.show(this, getResources().getString(R.string.input_real_name));
            return;
        }
        mIdNum = mEtIdNum.getText().toString();
        if (TextUtils.isEmpty(mIdNum)) {
            ToastUtil.show(this, getResources().getString(R.string.input_id_num));
            return;
        }
        String url = "https://service.example/driver/user/account/driver_verify";
        ReParam rp = new ReParam();
        rp.put("realname", mRealName);
        rp.put("id_card", mIdNum);
        // Passing doCommit as the type is what lets onComplete pick this reply in its switch.
        doRequest(url, rp, doCommit, "数据提交中..", true);

    }

    @Event({R.id.rlLeft, R.id.btnCommit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.btnCommit:
                commit();
                break;
        }
    }

}
