/*
 * Settings screen that shows the app version, opens the linked screens, logs the driver out and
 * checks for app updates. Each network reply arrives in onComplete with the tag it was sent with,
 * and the tag picks the handler. An update check parses the reply and compares the server version
 * with the local one. When the server version is newer, it shows a dialog whose confirm button
 * starts a download through UpdateManager. The download reads mUrl, which handleCheckAppUpdate
 * must set first.
 */
package com.elrivo.taxi.driver.act;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.entity.AppUpDataEntity;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.service.LocationService;
import com.elrivo.taxi.driver.service.SocketService;
import com.elrivo.taxi.driver.utils.CustomDialogUtils;
import com.elrivo.taxi.driver.utils.GlobalUtils;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.SBUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.utils.UpdateManager;
import com.elrivo.taxi.driver.utils.UserUtil;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingAct extends RootActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.id_tv_ver)
    private TextView id_tv_ver;

    @ViewInject(R.id.id_rl_help)
    private RelativeLayout mRlHelp;

    /**
     * Request tags passed to doRequest and handed back as the type in onComplete. They must stay
     * distinct or replies go to the wrong branch.
     */
    public final int LOGING_OUT = 0;
    public final int CHECK_APP_UPDATE = 1;

    /**
     * Reused for every update check and cleared before each one, so no keys carry over.
     */
    private ReParam mReparam = new ReParam();
    private String mUrl;


    @Override
    public void initData() {
        mTvTitle.setText("设置");

        id_tv_ver.setText("v" + UnitUtil.getVersion(this));
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case LOGING_OUT:
                // On success, the local user and background services are torn down before the
                // registration screen takes over and this screen closes.
                if (isSuccess(result)) {
                    UserUtil.clearUser(this);
                    SBUtil.send(this, null, "com.sudaocar.driver.logout");
                    IntentUtil.jump(this, DriverRegisterActivity.class);
                    stopService(new Intent(this, LocationService.class));//停止定位服务
                    stopService(new Intent(this, SocketService.class));//停止与服务器的连接
                    finish();

                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;

            case CHECK_APP_UPDATE:
                handleCheckAppUpdate(result, type);
                break;
        }
    }


    private String mVer, mContent;

    private void handleCheckAppUpdate(String result, int type) {
        Logger.e(result);
        // Gson returns null for empty input, which the toast below reports with the tag number.
        AppUpDataEntity appUpDataEntity = new Gson().fromJson(result, AppUpDataEntity.class);
        if (appUpDataEntity == null) {
            Toast.makeText(this, "解析出错" + type, Toast.LENGTH_SHORT).show();
        } else {
            // The server message is shown even when code is nonzero, and only code 0 continues.
            Toast.makeText(this, appUpDataEntity.msg, Toast.LENGTH_SHORT).show();
            if (appUpDataEntity.code != 0) {
                return;
            }
            AppUpDataEntity.DataBean data = appUpDataEntity.getData();
            mVer = data.getVer();
            // Drops the first character, so "V2.1" becomes "2.1" before comparison.
            if (mVer != null && mVer.contains("V")) {
                mVer = mVer.substring(1, mVer.length());
            }
            String versionName = GlobalUtils.getVersionName(this);
            mContent = data.getContent();
            Logger.e(mVer + "===" + versionName+","+GlobalUtils.compareVersion(mVer, versionName));
            //判断后台返回的版本号和本地版本号
            boolean canNotUpdata =versionName == null || TextUtils.isEmpty(mVer)
                    || (GlobalUtils.compareVersion(mVer, versionName) != 1) ;
            if (canNotUpdata) {
                Toast.makeText(this, "暂无新版本", Toast.LENGTH_SHORT).show();
            } else {
                String status = data.getStatus();
                mUrl = data.getUrl();
                // "1" gives an optional dialog with cancel, "2" a forced one without cancel, and
                // "9" only a toast. Any other status does nothing.
                switch (status) {
                    case "1":
                        adviseUpDataApp(Integer.parseInt(status));
                        break;
                    case "2":
                        adviseUpDataApp(Integer.parseInt(status));
                        break;
                    case "9":
                        Toast.makeText(this, "此版本禁止更新", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    //需要更新
    private void upDataApp(int status) {
        // mUrl comes from the last handled update reply, and status is passed through unchanged.
        UpdateManager updateManager = new UpdateManager(this, mUrl, status);
        //显示下载对话框
        updateManager.showDownloadDialog();
    }

    private void adviseUpDataApp(final int status) {
        //自定义提示框
        View inflate = View.inflate(this, R.layout.dialog_update, null);
        TextView tv_version = inflate.findViewById(R.id.tv_version);
        TextView tv_content = inflate.findViewById(R.id.tv_update_content);
        tv_version.setText("邀车打车司机端已更新到" + mVer + "版本");
        tv_content.setText(mContent);
        inflate.findViewById(R.id.bt_up_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogUtils.hideDialog();
                upDataApp(status);
            }
        });
        // With status 2 the cancel button is hidden, leaving confirm as the only button in this
        // view.
        if (status == 2) {
            inflate.findViewById(R.id.bt_cancle).setVisibility(View.GONE);
        } else {
            inflate.findViewById(R.id.bt_cancle).setVisibility(View.VISIBLE);
        }

        inflate.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogUtils.hideDialog();
            }
        });

        CustomDialogUtils.showCustomViewDialog(this, inflate, CustomDialogUtils.TYPE_PERCENT, 1f, CustomDialogUtils.TYPE_PERCENT, 1f, false);
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
    }


    public void logout() {
        // Sent without parameters, with a loading message. The reply comes back under LOGING_OUT.
        doRequest("https://api.example/common/login/driver_logout", null, LOGING_OUT, "注销中..", true);
    }

    /**
     * xUtils binds clicks on these view ids to this method. An id added here needs a matching case
     * below or the click is ignored.
     */
    @Event({R.id.rlLeft, R.id.id_rl_help, R.id.id_rl_law, R.id.id_rl_about, R.id.id_tv_logout, R.id.id_rl_check_ver, R.id.id_rl_updata})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_rl_updata:
                IntentUtil.jump(this, ProfessionalHelpAct.class);
                break;
            case R.id.id_rl_help:
                IntentUtil.jump(this, FeedbackActivity.class);
                break;
            case R.id.id_rl_law:
                // Opens the web view screen with the extra argument 0.
                IntentUtil.jump(this, WebViewActivity.class, 0);
                break;
            case R.id.id_rl_check_ver:
                clickCheckVer();

                break;
            case R.id.id_rl_about:
                IntentUtil.jump(this, AboutActivity.class);
                break;
            case R.id.id_tv_logout:
                logout();
                break;
            case R.id.rlLeft:
                finish();
                break;
        }
    }

    /**
     * Sends type 2 and plat_form 1. The reply is routed by CHECK_APP_UPDATE to
     * handleCheckAppUpdate.
     */
    private void clickCheckVer() {
        //检查APP_UPDATA
        mReparam.clear();
        mReparam.put("type", 2);
        mReparam.put("plat_form", 1);
        doRequest("https://api.example/driver/system/app_update", mReparam, CHECK_APP_UPDATE);
    }

}
