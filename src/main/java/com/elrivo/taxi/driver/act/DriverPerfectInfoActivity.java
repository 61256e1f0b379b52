/*
 * Collects a newly registered driver's name, sex, licence plate and car type, checks them in
 * order, and submits them in one request. The car type is kept as an Integer tag on tvCarType.
 * initData presets it to 1, and a three-option dialog can replace it. The same tag is sent to the
 * server and later passed to DriverPerfectUploadActivity. On a zero reply code the screen opens
 * that upload step with the driver id of the stored user and closes itself.
 */
package com.elrivo.taxi.driver.act;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.bean.base.BaseBean;
import com.elrivo.taxi.driver.dialog.LoadingDialog;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.CustomDialogUtils;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UserUtil;
import com.google.gson.Gson;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 司机端完善信息
 */
@ContentView(R.layout.activity_perfect_info)
public class DriverPerfectInfoActivity extends RootActivity {

    public static String TAG = "DriverPerfectInfoActivity";

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.et_name)
    private EditText etName;
    @ViewInject(R.id.et_number)
    private EditText etNumber;
    @ViewInject(R.id.rg_sex)
    private RadioGroup rgSex;
    @ViewInject(R.id.tv_car_type)
    private TextView tvCarType;
    @ViewInject(R.id.cb_agree)
    private CheckBox cbAgree;

    private LoadingDialog mDialog;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DriverPerfectInfoActivity.class));
    }


    @Override
    public void initData() {
        mTvTitle.setText("完善信息");
        // The tag starts at 1, the value the dialog gives for 快车, so a car type is sent even if
        // the dialog is never opened.
        tvCarType.setTag(1);
        mDialog = new LoadingDialog(this, "正在加载中...");
    }


    @Override
    public void onComplete(String result, int type) {
        // This screen makes only one request, so the type code is not checked.
        BaseBean bb = new Gson().fromJson(result, BaseBean.class);
        mDialog.hide();
        ToastUtil.showToast(this, bb.msg);
        if (bb.code == 0) {
            // The cast unboxes the Integer tag, and it is passed together with an empty string and
            // the driver id from UserUtil.getUser.
            DriverPerfectUploadActivity.startActivity(this, (int) tvCarType.getTag(), "", UserUtil.getUser(this).getDriver_id());
            finish();
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        mDialog.hide();
        // The server's error text is not shown; a fixed network message from resources is used
        // instead.
        Toast.makeText(this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
    }

    @Event({R.id.rlLeft, R.id.post_btn, R.id.rl_car_type})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.post_btn:
                submit();
                break;
            case R.id.rl_car_type:
                showCarTypeDialog();
                break;
        }

    }

    private void submit() {
        // Checks run in order and stop at the first failure, so each tap shows at most one toast.
        // Name and plate are trimmed, so input made only of spaces counts as empty.
        if (etName.getText().toString().trim().equals("")) {
            ToastUtil.showToast(this, "请填写姓名");
        } else if (etNumber.getText().toString().trim().equals("")) {
            ToastUtil.showToast(this, "请填写车牌");
        } else if (tvCarType.getTag() == null) {
            ToastUtil.showToast(this, "请选择注册车型");
        } else if (!cbAgree.isChecked()) {
            ToastUtil.showToast(this, "请同意用户协议");
        } else {
            mDialog.show();
            ReParam rp = new ReParam();
            rp.put("realname", etName.getText().toString().trim());
            // Sex is 1 when the man button is checked and 0 in every other state, including when
            // no button is checked.
            rp.put("sex", rgSex.getCheckedRadioButtonId() == R.id.rb_man ? 1 : 0);
            rp.put("number", etNumber.getText().toString().trim());
            // The raw Integer tag goes out as car_type_id: 1, 2 or 3 depending on the dialog
            // choice, or 1 if no choice was made.
            rp.put("car_type_id", tvCarType.getTag());
            // This overload passes no request code, which onComplete does not read.
            doRequest("https://api.example/common/register/driver_info_submit", rp);
        }
    }


    private void showCarTypeDialog() {
        // Inflated without a parent and then handed to CustomDialogUtils, which shows it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_type, null);
        CustomDialogUtils.showCustomViewDialog(this, dialogView, true);
        // Each of the three options hides the dialog and then sets the label and the matching tag
        // together, so the text shown and the id sent stay in step. For example, tapping tv_zc
        // sets 专车 and tag 2.
        dialogView.findViewById(R.id.tv_kc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialogUtils.hideDialog();
                tvCarType.setText("快车");
                tvCarType.setTag(1);
            }
        });
        dialogView.findViewById(R.id.tv_zc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialogUtils.hideDialog();
                tvCarType.setText("专车");
                tvCarType.setTag(2);
            }
        });
        dialogView.findViewById(R.id.tv_pc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialogUtils.hideDialog();
                tvCarType.setText("拼车");
                tvCarType.setTag(3);
            }
        });
    }

}
