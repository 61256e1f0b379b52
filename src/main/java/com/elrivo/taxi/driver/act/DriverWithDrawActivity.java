/*
 * Lets a driver withdraw wallet balance to a bank card. The available amount arrives as an intent
 * extra from startActivity. It is shown as the limit, and the withdraw-all button can copy it into
 * the amount field. initData then requests the saved bank details to prefill the name and card
 * number fields. Submitting checks the three fields locally and posts them, and both responses
 * return through onComplete, routed by request-type code. A successful withdrawal shows a
 * confirmation dialog that closes the screen, and it broadcasts wallet and user-info refresh
 * events.
 */
package com.elrivo.taxi.driver.act;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.dialog.SureDialog;
import com.elrivo.taxi.driver.entity.WalletRefreshEvent;
import com.elrivo.taxi.driver.event.UserInfoEvent;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ToastUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 提现界面
 */
@ContentView(R.layout.activity_driver_withdraw)
public class DriverWithDrawActivity extends RootActivity {
    public static String TAG = "DriverWalletActivity";

    @ViewInject(R.id.et_name)
    private TextView etName; //姓名
    /**
     * Available amount as passed to startActivity, kept as the raw string; getStringExtra gives
     * null if the extra is absent. It is reused by the withdraw-all button.
     */
    private String amount;
    @ViewInject(R.id.et_number)
    private TextView etNumber; //银行卡号
    @ViewInject(R.id.et_amount)
    private TextView etAmount; //提现金额
    @ViewInject(R.id.tv_this_withdraw)
    private TextView tvThisWithdraw;

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    /**
     * Request-type codes passed to doRequest and matched in onComplete; they must stay distinct so
     * each response reaches its own branch.
     */
    private final int doGetWithDrawInfo = 100;
    private final int doWithDraw = 101;

    /**
     * The caller's amount string becomes the displayed limit; it is not parsed or checked here.
     */
    public static void startActivity(Context context, String amount) {
        Intent intent = new Intent(context, DriverWithDrawActivity.class);
        intent.putExtra("amount", amount);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        mTvTitle.setText("提现");

        amount = getIntent().getStringExtra("amount");

        // With amount "120.50" this reads 本次可提现120.50元.
        tvThisWithdraw.setText("本次可提现" + amount + "元");

        //获取提现信息
        doGetWithDrawInfo();
    }

    private void doGetWithDrawInfo() {
        doRequest("https://api.example/driver/user/wallet/get_bank_info", null, doGetWithDrawInfo, "加载中..", true);
    }

    private void doWithDraw() {
        //判断账号姓名是否正确
        String account = etName.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(this, "请输入正确的银行开户名");
            return;
        }
        //判断银行卡号
        String accountNum = etNumber.getText().toString();
        // The card number must be 16 to 22 characters long, so 15 or 23 characters are rejected;
        // only length is checked, not whether the characters are digits.
        if (TextUtils.isEmpty(accountNum) || accountNum.length() < 16 || accountNum.length() > 22) {
            ToastUtil.show(this, "请输入正确银行卡号");
            return;
        }
        //判断提现金额
        String price = etAmount.getText().toString();
        // Only emptiness is checked; the typed amount is sent without comparing it to the
        // available amount.
        if (TextUtils.isEmpty(price)) {
            ToastUtil.show(this, "请输入提现金额");
            return;
        }
        //发起请求
        ReParam rp = new ReParam();
        rp.put("pay_bank_name", account);
        rp.put("pay_bank_account", accountNum);
        rp.put("price", price);
        doRequest("https://api.example/driver/user/wallet/withdraw", rp, doWithDraw, "提交中..", true);
    }


    @Event({R.id.rlLeft, R.id.post_btn, R.id.tv_total_withdraw})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft://返回
                finish();
                break;
            case R.id.post_btn://提交
                doWithDraw();
                break;
            case R.id.tv_total_withdraw:
                //全部提现
                etAmount.setText(amount);
                break;
        }
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doGetWithDrawInfo:
                if (isSuccess(result)) {
                    Map content = getContent(result);
                    // A missing or empty content map leaves the name and card fields as they were.
                    if (content != null && content.size() > 0) {
                        String bankName = getData(content, "pay_bank_name");
                        etName.setText(bankName);
                        String payBankAccount = getData(content, "pay_bank_account");
                        etNumber.setText(payBankAccount);
                    }
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
            case doWithDraw:
                if (isSuccess(result)) {
                    SureDialog dialog = new SureDialog();
                    // The response message becomes the dialog text, and the screen closes only
                    // when the driver confirms.
                    dialog.init(getStatecodeStr(result), new SureDialog.OnSureBtnClick() {
                        @Override
                        public void onSureClick(View view) {
                            finish();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), dialog.getClass().getName());

                    //刷新余额
                    EventBus.getDefault().post(new WalletRefreshEvent());
                    //刷新当前用户信息
                    EventBus.getDefault().post(new UserInfoEvent());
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
