/*
 * The driver's home screen. It loads the driver's summary and booked orders, lets the driver
 * switch between work and rest, and checks once at setup for an app update. Each request is sent
 * through doRequest with an integer type code, and onComplete dispatches the reply on that code.
 * The work state in mIsWork is read from the stored user in onResume and flipped only after the
 * server confirms a switch. setWorkView then writes that state back to the stored user. authStatus
 * and car_type_id come from the home reply and decide what the work button and the authorization
 * dialog do.
 */
package com.elrivo.taxi.driver;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivo.taxi.driver.act.ConfirmOrderAct;
import com.elrivo.taxi.driver.act.DriverAccountActivity;
import com.elrivo.taxi.driver.act.DriverPerfectInfoActivity;
import com.elrivo.taxi.driver.act.DriverPerfectUploadActivity;
import com.elrivo.taxi.driver.act.DriverWalletActivity;
import com.elrivo.taxi.driver.act.MessageAct;
import com.elrivo.taxi.driver.act.OrderDetailAct;
import com.elrivo.taxi.driver.act.PersonCenterAct;
import com.elrivo.taxi.driver.act.RunningOrderAct;
import com.elrivo.taxi.driver.adapter.RunningOrderAdapter;
import com.elrivo.taxi.driver.adapter.onItemClickListener;
import com.elrivo.taxi.driver.entity.AppUpDataEntity;
import com.elrivo.taxi.driver.entity.User;
import com.elrivo.taxi.driver.receiver.PublicReceiver;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.service.LocationService;
import com.elrivo.taxi.driver.service.SocketService;
import com.elrivo.taxi.driver.utils.CustomDialogUtils;
import com.elrivo.taxi.driver.utils.DateUtil;
import com.elrivo.taxi.driver.utils.GlobalUtils;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.utils.UpdateManager;
import com.elrivo.taxi.driver.utils.UserUtil;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is bound through the ContentView annotation, and each ViewInject field receives the
 * view with its id.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.rvRunningOrder)
    private RecyclerView mRecyclerView;
    /**
     * Built over the initial empty mDataList; later refreshes hand it a new list through setData.
     */
    private RunningOrderAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;
    /**
     * A single parameter object is shared by doWork and clickCheckVer; each clears it first so
     * keys from one request do not leak into the next.
     */
    private ReParam mReparam = new ReParam();

    @ViewInject(R.id.ivLeft)
    private ImageView mIvLeft;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.ivRight)
    private ImageView mIvRight;
    @ViewInject(R.id.tvDoWork)
    private TextView mTvDoWork;
    @ViewInject(R.id.tvDoRest)
    private TextView mTvDoRest;
    @ViewInject(R.id.tvOrderNum)
    private TextView mTvOrderNum;
    @ViewInject(R.id.tvWorkTime)
    private TextView mTvWorkTime;
    @ViewInject(R.id.tvUnit)
    private TextView mTvUnit;

    private User mUser;
    private PublicReceiver mLogoutReceiver;

    /**
     * Order maps for the booking list; after a non-empty home reply this is replaced by that
     * reply's "orders" list.
     */
    private List<Map> mDataList;

    /**
     * True while the driver is on duty; set in onResume from the stored user's is_work and toggled
     * by each successful doWork reply.
     */
    private boolean mIsWork;
    /**
     * The type codes for these requests; onComplete switches on them, so they must stay distinct
     * from each other and from CHECK_APP_UPDATE (1).
     */
    private final int doHomeInfo = 101;
    private final int doWork = 102;
    private final int doAccount = 103;
    /**
     * The authorization status from the home reply; it stays "0" until a reply arrives, and the
     * work button's click branches on it.
     */
    private String authStatus = "0";
    /**
     * The car type from the home reply; it is passed through Integer.parseInt when the upload
     * screen is opened.
     */
    private String car_type_id = "1";

    // APP ===========================
    private String mVer;
    /**
     * mContent and mUrl are kept from the latest update check for the update dialog and
     * UpdateManager.
     */
    private String mContent;
    private String mUrl;
    public final int CHECK_APP_UPDATE = 1;

    @ViewInject(R.id.tv_working)
    private TextView mTvWorking;
    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @ViewInject(R.id.index_drawerlayout)
    DrawerLayout mDrawerLayout;

    @ViewInject(R.id.tv_order_count)
    private TextView tvOrderCount;
    @ViewInject(R.id.tv_order_total)
    private TextView tvOrderTotal;
    @ViewInject(R.id.tv_service_score)
    private TextView tvServiceScore;

    @ViewInject(R.id.ll_empty)
    private LinearLayout mLlEmpty;
    @ViewInject(R.id.llBookOrder)
    private LinearLayout mLlBookOrder;
    @ViewInject(R.id.rlBottom)
    private RelativeLayout mRlBottom;


    @Override
    public void initData() {

        mTvTitle.setText("首页");

        mIvLeft.setImageResource(R.mipmap.btn_modify_head2);
        mIvRight.setVisibility(View.VISIBLE);
        mIvRight.setImageResource(R.mipmap.btn_information);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_green, R.color.red_com, R.color.yellow_btn, R.color.gray_hint);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // SET LIST
        mRecyclerView.setHasFixedSize(true);
        // A vertical list that is not reversed.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mDataList = new ArrayList<>();

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new RunningOrderAdapter(this, mDataList);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Routes a tapped order by status. Status 2, 3 or 4 opens the running-order screen with
        // fromType 1, and 12 opens it with fromType 2. Status 11 opens confirmation with only the
        // id, and any other status opens the detail screen. fromType is written into the list's
        // own map.
        mAdapter.setOnItemClickListener(new onItemClickListener() {
            @Override
            public void onItemClick(Map item, int pos, int fromType) {

                int status = UnitUtil.toInt(getData(item, "status"));
                item.put("fromType", 1);

                if (2 == status || 3 == status || 4 == status) {
                    IntentUtil.jump(MainActivity.this, RunningOrderAct.class, item);

                } else if (11 == status) {
                    IntentUtil.jump(MainActivity.this, ConfirmOrderAct.class, getData(item, "id"));

                } else if (12 == status) {
                    item.put("fromType", 2);
                    IntentUtil.jump(MainActivity.this, RunningOrderAct.class, item);
                } else {
                    IntentUtil.jump(MainActivity.this, OrderDetailAct.class, item);
                }
            }
        });

        /*退出登录广播*/
        mLogoutReceiver = new PublicReceiver(this, "com.sudaocar.driver.logout");
        // Closes this screen when the logout broadcast arrives.
        mLogoutReceiver.setReceive(new PublicReceiver.DoReceive() {
            @Override
            public void getMap(Map data) {
                //退出
                finish();
            }
        });

        // START SERVICE
        startService(new Intent(MainActivity.this, SocketService.class));

        // Runs once per initData; its reply is handled under CHECK_APP_UPDATE.
        clickCheckVer();

    }

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case CHECK_APP_UPDATE:
                handleCheckAppUpdate(result, type);
                break;
            case doHomeInfo:
                // The pull-to-refresh spinner stops for every home reply, whether it succeeded or
                // not.
                mSwipeRefreshLayout.setRefreshing(false);
                if (isSuccess(result)) {
                    Map content = getContent(result);
                    // A null or empty content map is shown the same way as a failure: the list is
                    // hidden and the empty placeholder shown.
                    if (content != null && content.size() > 0) {
                        mTvOrderNum.setText(getData(content, "order_count"));
                        // online_time is converted to an int and shown by DateUtil across the time
                        // and unit views.
                        DateUtil.setDynamicTime(UnitUtil.toInt(getData(content, "online_time")), mTvWorkTime, mTvUnit);
                        authStatus = getData(content, "status");
                        car_type_id = getData(content, "car_type_id");

                        tvServiceScore.setText(getData(content, "level_star"));
                        tvOrderCount.setText(getData(content, "order_count"));
                        tvOrderTotal.setText(getData(content, "order_total"));

                        // set list
                        mDataList = ResultUitl.getList(content, "orders");
                        // Only a non-empty list reaches the adapter; on an empty list the adapter
                        // keeps its old rows, but their container is hidden.
                        if (mDataList != null && mDataList.size() > 0) {
                            mLlBookOrder.setVisibility(View.VISIBLE);
                            mLlEmpty.setVisibility(View.GONE);
                            mAdapter.setData(mDataList);
                        } else {
                            mLlBookOrder.setVisibility(View.GONE);
                            mLlEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mLlBookOrder.setVisibility(View.GONE);
                        mLlEmpty.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLlBookOrder.setVisibility(View.GONE);
                    mLlEmpty.setVisibility(View.VISIBLE);
                    ToastUtil.show(this, getStatecodeStr(result));
                }

                break;

            case doAccount:
                // The raw account reply is passed on as it is, without a success check.
                DriverAccountActivity.startActivity(this, result);
                break;
            case doWork:
                // On a failed reply mIsWork and the views stay as they were.
                if (isSuccess(result)) {

                    if (mIsWork) {
                        mIsWork = false;
                        // Going off duty stops the socket service.
                        stopService(new Intent(this, SocketService.class));
                    } else {
                        mIsWork = true;
                        // The running check avoids starting the socket service a second time.
                        if (!GlobalUtils.isServiceRunning(MainActivity.this, SocketService.class)) {
                            startService(new Intent(MainActivity.this, SocketService.class));
                        }
                    }
                    setWorkView();
                }
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        // Clears the refresh spinner left by a failed home request.
        mSwipeRefreshLayout.setRefreshing(false);
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume, so the is_work value saved by setWorkView is picked up again
        // here.
        mUser = UserUtil.getUser(this);
        if (mUser != null) {
            // START GPS SERVICE
            startService(new Intent(this, LocationService.class));
            doHomeInfo();

            // is_work of 1 means on duty; any other value is treated as rest.
            int work = UnitUtil.toInt(mUser.getIs_work());
            if (1 == work) {
                mIsWork = true;
                if (!GlobalUtils.isServiceRunning(MainActivity.this, SocketService.class)) {
                    startService(new Intent(MainActivity.this, SocketService.class));
                }
            } else {
                mIsWork = false;
            }
            setWorkView();
        }


    }

    @Override
    public void onRefresh() {
        doHomeInfo();
    }

    /**
     * Shows the work or rest buttons and saves the state as "1" or "2". For example, a confirmed
     * rest reply sets mIsWork to false, stores "2" and shows tvDoWork. It uses mUser, which
     * onResume loads.
     */
    private void setWorkView() {
        if (mIsWork) {
            mUser.setIs_work("1");
            mTvDoWork.setVisibility(View.GONE);
            mTvDoRest.setVisibility(View.VISIBLE);
            mTvWorking.setVisibility(View.VISIBLE);
        } else {
            mUser.setIs_work("2");
            mTvDoWork.setVisibility(View.VISIBLE);
            mTvDoRest.setVisibility(View.GONE);
            mTvWorking.setVisibility(View.GONE);
        }
        UserUtil.updateUser(MainActivity.this, mUser);
    }

    /* 工作、休息 */
    private void doWork(int action) {
        // Clears the shared parameters first; action 1 comes from tvDoWork and 2 from tvDoRest.
        mReparam.clear();
        mReparam.put("is_work", action);
        doRequest("https://taxi.example/driver/user/account/is_work", mReparam, doWork, "加载中..", true);
    }

    private void doHomeInfo() {
        // This request sends no parameters; the reply is handled under doHomeInfo.
        doRequest("https://taxi.example/driver/user/myorder/main", null, doHomeInfo);
    }

    /**
     * One handler serves every listed id and branches on the clicked view's id.
     */
    @Event({R.id.tvDoWork, R.id.tvDoRest, R.id.rlLeft, R.id.rlRight, R.id.tv_person_center, R.id.tv_account, R.id.tv_wallet})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDoWork:
                // "0" means no usable status yet, so the screen shows a toast and reloads the home
                // info. "1" lets the driver go to work, "3" means the review is pending, and "2"
                // and "8" open the authorization dialog. Any other value does nothing.
                switch (authStatus) {
                    case "0":
                        ToastUtil.showToast(MainActivity.this, "当前状态有误，请稍后重试");
                        doHomeInfo();
                        break;
                    case "1":
                        doWork(1);
                        break;
                    case "3":
                        ToastUtil.showToast(MainActivity.this, "您的资料正在审核中，请耐心等待结果");
                        break;
                    case "2":
                    case "8":
                        showAuthDialog();
                        break;
                }
                break;
            case R.id.tvDoRest:
                doWork(2);
                break;
            case R.id.rlLeft:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.rlRight:
                IntentUtil.jump(MainActivity.this, MessageAct.class);
                break;
            case R.id.tv_person_center:
                IntentUtil.jump(MainActivity.this, PersonCenterAct.class);
                break;
            case R.id.tv_account:
                doRequest("https://api.example/driver/user/account/my", null, doAccount, "数据加载中...", true);
                break;
            case R.id.tv_wallet:
                IntentUtil.jump(MainActivity.this, DriverWalletActivity.class);
                break;
        }
    }

    /**
     * A cancellable dialog: the cancel icon only closes it, and confirm opens the upload screen
     * for status "2" or the info screen for "8".
     */
    private void showAuthDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_go_auth, null);
        CustomDialogUtils.showCustomViewDialog(this, dialogView, true);
        dialogView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogUtils.hideDialog();
            }
        });
        dialogView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogUtils.hideDialog();
                switch (authStatus) {
                    case "2":
                        // The driver id is read from the stored user at the moment of the click.
                        DriverPerfectUploadActivity.startActivity(MainActivity.this, Integer.parseInt(car_type_id), "", UserUtil.getUser(MainActivity.this).getDriver_id());
                        break;
                    case "8":
                        DriverPerfectInfoActivity.startActivity(MainActivity.this);
                        break;
                }
            }
        });
    }

    //检查app更新clickCheckVer
    private void clickCheckVer() {
        // The check sends type 2 and plat_form 1 in the shared parameters, cleared first.
        mReparam.clear();
        mReparam.put("type", 2);
        mReparam.put("plat_form", 1);

        doRequest("https://taxi.example/driver/system/app_update", mReparam, CHECK_APP_UPDATE);
    }

    private void handleCheckAppUpdate(String result, int type) {
        Logger.e(result);
        AppUpDataEntity appUpDataEntity = new Gson().fromJson(result, AppUpDataEntity.class);
        // A reply Gson cannot map gives a toast with the type code; a nonzero code returns without
        // any message.
        if (appUpDataEntity == null) {
            Toast.makeText(this, "解析出错" + type, Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (appUpDataEntity.code == 0) {

            } else {
                return;
            }
        }
        AppUpDataEntity.DataBean data = appUpDataEntity.getData();

        //get服务器的版本号
        mVer = data.getVer();
        // Drops the first character when the version contains "V", so "V1.2.3" becomes "1.2.3"
        // before it is compared.
        if (mVer.contains("V")) {
            mVer = mVer.substring(1, mVer.length());
        }

        //get本地apk的版本号
        String versionName = GlobalUtils.getVersionName(MainActivity.this);

        //获取更新内容
        mContent = data.getContent();
        Logger.e(mVer + "===" + versionName + "," + GlobalUtils.compareVersion(mVer, versionName));
        // An update is offered only when the local version is known, the server version is
        // non-empty and compareVersion(server, local) returns exactly 1. Any other result sets
        // canNotUpdata to true.
        boolean canNotUpdata = versionName != null && !TextUtils.isEmpty(mVer)
                && GlobalUtils.compareVersion(mVer, versionName) == 1 ? false : true;
        if (!canNotUpdata) {

            String status = data.getStatus();
            mUrl = data.getUrl();
            //判断状态
            switch (status) {
                // Status "1" and "2" both open the update dialog with that status, "9" shows a
                // toast and any other value does nothing.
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

    /*
    * 更新app
    * */
    private void upDataApp(int status) {
        // The download is handed to UpdateManager with the saved URL and the update status.
        new UpdateManager(this, mUrl, status).showDownloadDialog();
    }

    /*
     * 推荐更新app*/
    private void adviseUpDataApp(final int status) {
        // Fills the dialog with the server version and the release notes saved by
        // handleCheckAppUpdate.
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
        // Status 2 hides the cancel button, leaving update as the only choice; status 1 keeps it.
        if (status == 2)
            inflate.findViewById(R.id.bt_cancle).setVisibility(View.GONE);
        else {
            inflate.findViewById(R.id.bt_cancle).setVisibility(View.VISIBLE);
        }
        inflate.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogUtils.hideDialog();
            }
        });
        // Shown with TYPE_PERCENT and 1.0F for both dimensions.
        CustomDialogUtils.showCustomViewDialog(this, inflate, CustomDialogUtils.TYPE_PERCENT, 1.0F, CustomDialogUtils.TYPE_PERCENT, 1.0F, false);
    }


}
