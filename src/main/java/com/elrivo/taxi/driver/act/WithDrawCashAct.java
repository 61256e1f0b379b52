/*
 * Shows the driver's withdrawal bank account and submits a cash withdrawal. initData sets the
 * title and requests the bank info. Both requests go through the inherited doRequest, and their
 * replies come back to onComplete keyed by request codes 100 and 101. The bank-info reply fills
 * the account name and card number fields, and disables the submit button when the name is the
 * real-name-verification prompt. Tapping submit validates the fields in doWithDraw before posting,
 * and a successful withdrawal shows a confirmation dialog whose button closes the screen.
 */
package com.elrivo.taxi.driver.act;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.dialog.SureDialog;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ToastUtil;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_withdraw_cash)
public class WithDrawCashAct extends RootActivity {
    /**
     * Request codes passed to doRequest and matched in onComplete's switch; they must stay
     * distinct so each reply reaches its own branch.
     */
    private final int doGetWithDrawInfo = 100;
    private final int doWithDraw = 101;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvWithDrawAccount)
    private TextView mTvWithDrawAccount;
    @ViewInject(R.id.etCardNum)
    private EditText mEtCarNum;
    @ViewInject(R.id.etWithDrawMuch)
    private EditText mEtWithDrawMuch;
    @ViewInject(R.id.btnWithDrawCash)
    private Button mBtnWithDrawCash;
    private boolean mIsAuth;

    @Override
    public void initData() {
        mTvTitle.setText(getResources().getString(R.string.withdraw_cash));
        doGetWithDrawInfo();
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doGetWithDrawInfo:
                if (isSuccess(result)) {
                    Map content = getContent(result);
                    // A missing or empty content map leaves the fields as the layout set them and
                    // the button enabled.
                    if (null != content && content.size() > 0) {
                        String pay_bank_name = getData(content, "pay_bank_name");
                        mTvWithDrawAccount.setText(pay_bank_name);
                        mEtCarNum.setText(getData(content,"pay_bank_account"));
                        // The match is exact. Only this text disables the button, and nothing in
                        // this screen enables it again.
                        if ("请先实名认证".equals(pay_bank_name)) {
                            mIsAuth = false;
                            mBtnWithDrawCash.setEnabled(false);
                            mBtnWithDrawCash.setBackgroundResource(R.drawable.solid_circle_gray);
                        }
                    }
                } else {
                    // On a failed status the server's status text is shown as a toast, and the
                    // fields keep their layout values.
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
            case doWithDraw:
                if (isSuccess(result)) {
                    // The activity finishes only when the user taps the dialog's button, so the
                    // success text stays up until it is acknowledged.
                    final SureDialog dialog = new SureDialog();
                    dialog.init(getStatecodeStr(result), new SureDialog.OnSureBtnClick() {
                        @Override
                        public void onSureClick(View view) {
                            finish();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        // Transport failures from either request arrive here without a request code, so both are
        // reported the same way.
        ToastUtil.show(this, msg);
    }

    private void doGetWithDrawInfo() {
        doRequest("https://api.example/driver/user/wallet/get_bank_info", null, doGetWithDrawInfo, "加载中..", true);
    }

    private void doWithDraw() {
        String pay_bank_name = mTvWithDrawAccount.getText().toString();
        // Reads the displayed name, so a submit before the bank-info reply has filled it is
        // rejected here.
        if (TextUtils.isEmpty(pay_bank_name)) {
            ToastUtil.show(WithDrawCashAct.this, "未认证");
            return;
        }
        String pay_bank_account = mEtCarNum.getText().toString();
        // Accepts 16 to 22 characters inclusive: 19 passes, while 15 or 23 is rejected. Only the
        // length is checked.
        if (TextUtils.isEmpty(pay_bank_account) || pay_bank_account.length() < 16 || pay_bank_account.length() > 22) {
            ToastUtil.show(WithDrawCashAct.this, "请输入正确卡号");
            return;
        }
        String price = mEtWithDrawMuch.getText().toString();
        // Only emptiness is checked; the amount is sent as typed.
        if (TextUtils.isEmpty(price)) {
            ToastUtil.show(WithDrawCashAct.this, "请输入提现金额");
            return;
        }
        ReParam rp = new ReParam();
        rp.put("pay_bank_name", pay_bank_name);
        rp.put("pay_bank_account", pay_bank_account);
        rp.put("price", price);
        doRequest("https://api.example/driver/user/wallet/withdraw", rp, doWithDraw, "提交中..", true);
    }

    /**
     * The annotation routes both the back area and the submit button to this handler.
     */
    @Event({R.id.rlLeft, R.id.btnWithDrawCash})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnWithDrawCash:
                doWithDraw();
                break;
            case R.id.rlLeft:
                finish();
                break;
        }
    }
}
