/*
 * Shows the driver's withdrawable balance and links to the withdrawal and income screens. The
 * balance is fetched in initData, and again whenever a WalletRefreshEvent is posted on EventBus.
 * onComplete writes withdraw_amount straight into tvBalance. The withdraw button reads that same
 * text back as a number, so the label is the only place the balance is kept.
 */
package com.elrivo.taxi.driver.act;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.entity.MyWalletEntity;
import com.elrivo.taxi.driver.entity.WalletRefreshEvent;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_driver_wallet)
public class DriverWalletActivity extends RootActivity {

    public static String TAG = "DriverWalletActivity";

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tv_balance)
    private TextView tvBalance;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DriverWalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        mTvTitle.setText("我的钱包");
        getWallet();
    }

    /**
     * Delivered on the main thread, and each event starts a fresh request instead of changing the
     * shown value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void walletRefreshEvent(WalletRefreshEvent event) {
        getWallet();
    }

    private void getWallet() {
        ReParam rp = new ReParam();
        // Only page 1 is requested, and the request code 0 is not checked in onComplete.
        rp.put("page", 1);
        doRequest("https://api.example/driver/user/wallet", rp, 0);
    }


    @Event({R.id.rlLeft, R.id.btn_submit, R.id.rl_income})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.btn_submit:
                // The label text is parsed as a double. For example, "12.50" opens withdrawal with
                // that exact string, while "0" or "0.00" shows the no-amount toast.
                if (Double.parseDouble(tvBalance.getText().toString()) > 0) {
                    DriverWithDrawActivity.startActivity(this, tvBalance.getText().toString());
                } else {
                    ToastUtil.showToast(this, "没有可提现的金额");
                }
                break;
            case R.id.rl_income:
                IncomeActivity.startActivity(this);
                break;
        }
    }


    @Override
    public void onComplete(String result, int type) {
        MyWalletEntity myWalletEntity = new Gson().fromJson(result, MyWalletEntity.class);
        // A non-zero code leaves the previous balance text in place.
        if (myWalletEntity.code == 0) {
            tvBalance.setText(myWalletEntity.getData().getWithdraw_amount());
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        ToastUtil.show(this, errorMsg);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so a finished screen stops receiving refresh
        // events.
        EventBus.getDefault().unregister(this);
    }

}
