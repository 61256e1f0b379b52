/*
 * Lets the driver edit one profile field, chosen by the int extra "mapkey": 0 edits the name and 1
 * the plate number. initData fills the title and the edit box from the stored user. The right-hand
 * header button submits the text through doRequest. onComplete shows a toast, and on success
 * writes the change to the locally stored user and closes the screen.
 */
package com.elrivo.taxi.driver.act;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

@ContentView(R.layout.activity_modify_info)
public class ModifyInfoActivity extends RootActivity {
    @ViewInject(R.id.id_et_modify)
    private EditText mEtModify;
    @ViewInject(R.id.ivRight)
    private ImageView mIvRight;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    private String mText;
    private int mFromType;

    @Override
    public void initData() {
        // A missing extra defaults to 0, so the screen falls back to name editing; a value other
        // than 0 or 1 leaves the title and box as the layout sets them.
        mFromType = getIntent().getIntExtra("mapkey", 0);
        mTvRight.setText("完成");
        mIvRight.setVisibility(View.GONE);
        if (0 == mFromType) {
            mTvTitle.setText("修改姓名");
            mEtModify.setText(UserUtil.getUser(this).getNickname());
        } else if (1 == mFromType) {
            mTvTitle.setText("修改车牌号码");
            mEtModify.setText(UserUtil.getUser(this).getCar_id());
        }
    }

    @Override
    public void onComplete(String result, int type) {
        if (isSuccess(result)) {
            ToastUtil.show(this, "修改成功");
            User user = UserUtil.getUser(ModifyInfoActivity.this);
            // Only mode 0 changes a field here; the stored user is still saved back and the screen
            // closed on every success.
            if (0 == mFromType) {
                user.setNickname(mText);
            }
            UserUtil.updateUser(ModifyInfoActivity.this,user);
            finish();
        } else {
            ToastUtil.show(this, getStatecodeStr(result));
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
    }

    private void doModifyInfo() {
        // Kept in a field so onComplete can write the same text into the stored user after the
        // server answers.
        mText = mEtModify.getText().toString();
        if (!TextUtils.isEmpty(mText)) {
            ReParam rp = new ReParam();
            // Any mode other than 0 is sent under the "number" key, the plate-number mode.
            if (0 == mFromType) {
                rp.put("nickname", mText);
            } else {
                rp.put("number", mText);
            }
            doRequest("https://api.example/driver/user/account/edit_information", rp, 0);
        } else {
            ToastUtil.show(this, "请输入修改内容");
        }
    }

    @Event({R.id.rlLeft, R.id.rlRight})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft://返回
                this.finish();
                break;
            case R.id.rlRight:
                doModifyInfo();
                break;
            default:
                break;
        }
    }
}
