/*
 * Runs the driver's screen for one order in progress. It reads the order passed in the intent and
 * picks a starting view from its "fromType" code, then fetches the order detail and moves through
 * going to the pickup point, waiting, carrying the passenger and arrival. Each user action sends a
 * request tagged with one of the integer request codes, and onComplete switches on that code to
 * update mStatus and change the layout through the set...View methods. A MapView draws the routes
 * that RouteUtil finds, and a broadcast receiver reacts to pushed cancellations and rescheduled
 * bookings. While the passenger is aboard, a timer polls the current fare every twenty seconds.
 */
package com.elrivo.taxi.driver.act;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.dialog.ConfirmDialog;
import com.elrivo.taxi.driver.dialog.LoadingDialog;
import com.elrivo.taxi.driver.dialog.StartOrderDialog;
import com.elrivo.taxi.driver.event.CancleOrderResonseEvent;
import com.elrivo.taxi.driver.receiver.PublicReceiver;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.root.RootApp;
import com.elrivo.taxi.driver.utils.BitmapUtil;
import com.elrivo.taxi.driver.utils.DateUtil;
import com.elrivo.taxi.driver.utils.DrivingRouteOverlay;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.LocationUtil;
import com.elrivo.taxi.driver.utils.MapUtil;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.RouteUtil;
import com.elrivo.taxi.driver.utils.SharedPreUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.utils.UserUtil;
import com.elrivo.taxi.driver.widget.CircularImageView;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 行程中
 */
@ContentView(R.layout.act_running_order)
public class RunningOrderAct extends RootActivity implements LocationSource {

    @ViewInject(R.id.ll_current)
    private RelativeLayout llCurrent;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;
    @ViewInject(R.id.tvStartAddress)
    private TextView mTvStartAddress;
    @ViewInject(R.id.tvEndAddress)
    private TextView mTvEndAddress;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddrss;
    @ViewInject(R.id.tvLeft)
    private TextView mTvLeft;
    @ViewInject(R.id.btnBottom)
    private Button mBtnBottom;
    @ViewInject(R.id.mapview)
    private MapView mMapView;
    @ViewInject(R.id.tvNavigation)
    private TextView mTvNavigation;
    @ViewInject(R.id.ivUpDown)
    private ImageView mIvUpDown;
    @ViewInject(R.id.rlAddress)
    private RelativeLayout mRlAddress;
    @ViewInject(R.id.mapProgressBar)
    private ProgressBar mMapProgressBar;
    private LoadingDialog mDialog;
    private ConfirmDialog mConfirmDialog;
    /**
     * Shared request parameters reused by most request builders, each of which clears it first;
     * doAgreeStartOrder builds its own ReParam instead.
     */
    private ReParam mReParam;
    /**
     * Starts as the intent's map and is replaced by the server's "order" map once the detail reply
     * succeeds, so later view setups read coordinates and addresses from whichever map is current.
     */
    private Map mOrderMap;
    private String mOrderId;
    private String mOrderType;
    /**
     * Entry source, per the branch comments in initData: 1 home page, 0 push, 2 booking list, 5
     * rescheduled booking. A pushed code-5 message can also overwrite it.
     */
    private int mFromType;
    private AMap mAmap;
    private LocationUtil mLocationUtil;
    private RouteUtil mRouteUtil;
    private PublicReceiver mSocektReceiver;
    /**
     * True for the home and push entries and false for booking-list entries; the only place it is
     * read is the location callback in activate.
     */
    private boolean mNeedLocation;
    /**
     * True while the address panel is shown; the ivUpDown button flips it together with the panel
     * visibility and the arrow icon.
     */
    private boolean mIsShowAddress = true;
    /**
     * Non-null exactly while fare polling runs; startFeeTrack checks it so a second timer is never
     * created.
     */
    private Timer mFeeTimer;
    private TimerTask mFeeTimerTask;
    /**
     * Passenger phone from the order detail reply; read by the call button and the start-order
     * dialog, and unset until that reply arrives.
     */
    private String mTel;
    private PopupWindow pop = null;
    @ViewInject(R.id.ivHead)
    private CircularImageView mIvHead;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.tvPrice)
    private TextView mTvPrice;
    @ViewInject(R.id.ivSex)
    private ImageView mIvSex;
    @ViewInject(R.id.ivCall)
    private ImageView mIvCall;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.ivRight)
    private ImageView mIvRight;
    /**
     * Created on first use in showStartOrderDialog and reused afterwards.
     */
    private StartOrderDialog mStartOrderDialog;

    @Override
    public void initData() {
        // Paired with the unregister in onDestroy; without it doCancleOrder would never receive
        // the cancel-reason event.
        EventBus.getDefault().register(this);
        mMapView.onCreate(getSaveBundle());// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        mAmap = mMapView.getMap();
        MapUtil.setComMap(mMapView, mAmap, this);
        /**加载框*/
        mDialog = new LoadingDialog(this, "数据加载中..");
        /**初始化请求参数容器*/
        mReParam = new ReParam();
        /**从上一个界面拿到数据*/
        mOrderMap = (Map) getIntent().getSerializableExtra("mapkey");
        /**从推送过来的信息里 还是从上个界面来的订单*/
        mFromType = UnitUtil.toInt(getData(mOrderMap, "fromType"));
        /**接收推送改变状态*/
        mSocektReceiver = new PublicReceiver(this, "com.sudaocar.driver.socketMess");
        // Pushed messages carry their own fromType: 4 means the passenger cancelled, and 5 means a
        // booking's time was changed.
        mSocektReceiver.setReceive(new PublicReceiver.DoReceive() {
            @Override
            public void getMap(Map map) {
                int code = UnitUtil.toInt(getData(map, "fromType"));
                switch (code) {
                    case 4:/**取消了订单*/
                        // Messages for other orders are ignored, so only a cancellation of this
                        // order closes the screen.
                        if (getData(map, "order_id").equals(mOrderId)) {
                            ToastUtil.show(RunningOrderAct.this, "乘客取消了订单");
                            finish();
                        }
                        break;
                    case 5:/**接收到更改时间的预约单*/
                        // The displayed fields are reset only when switching into the rescheduled
                        // state; later code-5 messages just refresh the detail. Because mFromType
                        // is 5 by the time the detail returns, that reply opens the start-order
                        // dialog.
                        if (5 != mFromType) {
                            mFromType = 5;
                            mTvTime.setText(DateUtil.formatByTimeStamp(getData(map, "departure_time"), "MM月dd日 HH:mm"));
                            mTvStartAddress.setText(getData(map, "departure"));
                            mTvEndAddress.setText(getData(map, "destination"));
                            mOrderId = getData(map, "id");
                            mOrderType = getData(map, "order_type");
                            setBookOrderView();
                        }
                        doOrderDetail();
                        break;
                }
            }
        });
        /**计算两点之间的距离信息*/
        mRouteUtil = new RouteUtil(this, null, null);
        // Route results arrive asynchronously. The progress bar is hidden, only the first returned
        // path is drawn with node markers and traffic colouring turned off, and the camera zooms
        // to fit it.
        mRouteUtil.setOnDriveListener(new RouteUtil.onDriveListener() {
            @Override
            public void onSearchListener(DriveRouteResult result) {
                mMapProgressBar.setVisibility(View.GONE);
                DrivePath drivePath = result.getPaths()
                        .get(0);
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                        RunningOrderAct.this, mAmap, drivePath, result.getStartPos(),
                        result.getTargetPos(), null);
                drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
            }
        });
        /**初始化上地址*/
        mTvStartAddress.setText(getData(mOrderMap, "departure"));
        /**初始化下地址*/
        mTvEndAddress.setText(getData(mOrderMap, "destination"));
        /***行程中状态内转*/
        if (1 == mFromType) {/**首页传过来的状态码的*/
            // The home entry trusts the status in the intent: 2 shows the trip to the pickup, 3
            // the trip to the destination and 4 waiting. Any other value leaves the layout as it
            // is until the detail reply arrives.
            mNeedLocation = true;
            mOrderId = getData(mOrderMap, "id");
            mOrderType = getData(mOrderMap, "order_type");
            mTvTime.setText(DateUtil.formatByTimeStamp(getData(mOrderMap, "departure_time"), "MM月dd日 HH:mm"));
            mStatus = UnitUtil.toInt(getData(mOrderMap, "status"));
            Logger.e("initData==" + mStatus);
            switch (mStatus) {
                case 2:
                    setGoToDepartrueView();
                    break;
                case 3:
                    setGoToDestinationView();
                    break;
                case 4:
                    setWaittingView();
                    break;
            }
        } else if (mFromType == 0) {/**从推送来*/
            // Push entries read the "order_id" key rather than "id" and take the order type from
            // the logged-in user's car type. The view is not switched here; onComplete does that
            // once the detail confirms status 2.
            mNeedLocation = true;
            mOrderId = getData(mOrderMap, "order_id");
            mTvTime.setText(DateUtil.formatByTimeStamp(getData(mOrderMap, "departure_time"), "MM月dd日 HH:mm"));
            mOrderType = UserUtil.getUser(this).getCar_type_id();
            mStatus = 2;
        } else if (2 == mFromType) {/**预约单列表*/
            // A booking-list order draws its pickup-to-destination route and shows the disabled
            // waiting state; no location tracking is needed.
            mNeedLocation = false;
            mOrderId = getData(mOrderMap, "id");
            mOrderType = getData(mOrderMap, "order_type");
            mTvTime.setText(DateUtil.formatByTimeStamp(getData(mOrderMap, "departure_time"), "MM月dd日 HH:mm"));
            LatLonPoint startPoint = new LatLonPoint(UnitUtil.toDouble(getData(mOrderMap, "dep_latitude")),
                    UnitUtil.toDouble(getData(mOrderMap, "dep_longitude")));
            LatLonPoint endPoint = new LatLonPoint(UnitUtil.toDouble(getData(mOrderMap, "des_latitude")),
                    UnitUtil.toDouble(getData(mOrderMap, "des_longitude")));
            mRouteUtil.routeSearch(startPoint, endPoint);
            setBookOrderView();
        } else if (5 == mFromType) {/**获取更改接收到的预定单*/
            // Mirrors the code-5 branch of the receiver for an order opened directly.
            // mNeedLocation keeps its default of false.
            mTvTime.setText(DateUtil.formatByTimeStamp(getData(mOrderMap, "departure_time"), "MM月dd日 HH:mm"));
            mTvStartAddress.setText(getData(mOrderMap, "departure"));
            mTvEndAddress.setText(getData(mOrderMap, "destination"));
            mOrderId = getData(mOrderMap, "id");
            mOrderType = getData(mOrderMap, "order_type");
            setBookOrderView();
        }
        // Every entry path ends with a detail request, whose reply fills in the passenger info and
        // may choose the view again.
        doOrderDetail();
    }

    /**
     * 设置请求回调
     */
    @Override
    public void onComplete(String json, int type) {
        // type is the request code that was passed to doRequest. Most cases show the server's
        // message and act only when isSuccess holds.
        switch (type) {
            case doOrderDetail:
                if (isSuccess(json)) {
                    /**拿到订单*/
                    mOrderMap = ResultUitl.getTargetMap(getContent(json), "order");
                    BitmapUtil.getIn().setB(mIvHead, getData(mOrderMap, "u_avatar"), R.mipmap.user_head_def);
                    mTvName.setText(getData(mOrderMap, "u_nickname"));
                    mTel = getData(mOrderMap, "tel");
                    // The server status overrides the local one. For example, a booked order that
                    // returns 12 makes the bottom button call doStartBookOrder.
                    mStatus = UnitUtil.toInt(getData(mOrderMap, "status"));
                    // Only push entries switch views here, because the home entry already switched
                    // using the status from the intent.
                    if (2 == mStatus && mFromType == 0) {/**还未出发却去到当前的订单*/
                        setGoToDepartrueView();
                    }
                    // True only for status 12 with a departure on today's date. The button that
                    // setBookOrderView disabled is then enabled again.
                    boolean isToday = isBookOrderAtToday();
                    if (isToday) {
                        mBtnBottom.setText("预约单现在可以开始了");
                        mBtnBottom.setEnabled(true);
                    }
                    if (5 == mFromType) {
                        showStartOrderDialog();
                    }
                } else {
                    ToastUtil.show(this, getStatecodeStr(json));
                }
                break;
            // On success the screen moves to the waiting state, status 4.
            case doArriveDeparture:
                ToastUtil.show(this, getStatecodeStr(json));
                if (isSuccess(json)) {
                    setWaittingView();
                }
                break;
            case doReceivePassenger:
                ToastUtil.show(this, getStatecodeStr(json));
                // A separate LocationUtil is created whatever the outcome. Its callback posts
                // latitude, longitude and address to the location endpoint through the doRequest
                // overload that takes no request code.
                LocationUtil locationUtil = new LocationUtil(RunningOrderAct.this, 0, true);
                locationUtil.setLocationListeners(new LocationUtil.ILocation() {
                    @Override
                    public void doLocation(AMapLocation aMapLocation) {
                        double lon = aMapLocation.getLongitude();
                        double lat = aMapLocation.getLatitude();
                        String address = aMapLocation.getAddress();
                        ReParam rp = new ReParam();
                        rp.put("latitude", lat);
                        rp.put("longitude", lon);
                        rp.put("address", address);
                        doRequest("https://api.service.example/driver/user/account/location", rp);
                    }
                });
                if (isSuccess(json)) {
                    setGoToDestinationView();
                }
                break;
            case doArriveDestination:
                ToastUtil.show(this, getStatecodeStr(json));
                // On success the confirmation screen opens with the order id, fare polling stops
                // and this screen closes. The stopFeeTrack inside finish then finds the timer
                // already null.
                if (isSuccess(json)) {
                    IntentUtil.jump(RunningOrderAct.this, ConfirmOrderAct.class, mOrderId);
                    stopFeeTrack();
                    finish();
                }
                break;
            case doCancelOrder:
                ToastUtil.show(this, getStatecodeStr(json));
                if (isSuccess(json)) {
                    finish();
                }
                break;
            case doAgreeStartOrder:
                // mAgreeCode holds the last choice. A reply to a refusal (2) is dropped without a
                // message, while a successful accept moves to the pickup view.
                if (mAgreeCode != 2) {
                    Logger.d(json);
                    ToastUtil.show(this, getMsg(json));
                    if (isSuccess(json)) {
                        setGoToDepartrueView();
                    }
                }
                break;
            case doFeeTrack:
                // Polling reply; the fare is shown as order_amount followed by the currency
                // character.
                if (isSuccess(json)) {
                    Map map = getContent(json);
                    mTvPrice.setText(getData(map, "order_amount") + "元");
                }
                break;
            case doStartBookOrder:
                ToastUtil.show(this, getStatecodeStr(json));
                // Overlays from the booking route are cleared before the route from the current
                // location to the pickup is drawn.
                if (isSuccess(json)) {
                    Map map = getContent(json);
                    mStatus = UnitUtil.toInt(getData(map, "status"));
                    mAmap.clear();
                    setGoToDepartrueView();
                }
                break;
            // The walking-location reply needs no handling on this screen.
            case doDriveHistory:

                break;
        }
    }

    /** 预约单是否可以在今天开始*/
    private boolean isBookOrderAtToday() {
        // Dates are compared as formatted month-day strings, so the year does not count: a
        // departure on 5 March of any year matches a today of 5 March. The current time is divided
        // by 1000 to pass seconds, the same unit given for departure_time.
        boolean atToday = false;
        if (mStatus == 12) {
            String departureDay = DateUtil.formatByTimeStamp(getData(mOrderMap, "departure_time"), "MM月dd日");
            String today = DateUtil.formatByTimeStamp(System.currentTimeMillis() / 1000, "MM月dd日");
            Logger.e(departureDay + "===========" + today);
            atToday = departureDay.equals(today);
        }
        return atToday;
    }

    @Override
    public void onFailure(String error) {
        // Every request failure ends here regardless of its request code, so the user sees only
        // the error text.
        ToastUtil.show(this, error);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView must receive these lifecycle calls to keep its drawing state across
        // recreation, pause and destroy.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /**在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理。*/
        mMapView.onDestroy();
        // Also stops polling when the activity is destroyed without going through finish.
        stopFeeTrack();
        EventBus.getDefault().unregister(this);
    }

    /*------------------------------以下为高德地图的定位相关代码-----------------------------------*/
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // AMap calls activate when the location layer starts. A new LocationUtil is made each
        // time, and deactivate stops the latest one.
        mLocationUtil = new LocationUtil(this, 5000, false);
        mLocationUtil.setLocationListeners(new LocationUtil.ILocation() {
            @Override
            public void doLocation(AMapLocation aMapLocation) {
                if (mNeedLocation) {
                }
            }
        });
    }

    @Override
    public void deactivate() {
        // The null check covers a deactivate that comes before any activate.
        if (mLocationUtil != null)
            mLocationUtil.stopLocation();
    }


    /*----------------------------以下为更多详情代码----------------------------------------------*/

    /**
     * 显示更多操作弹窗
     */

    private void showPopWindow(View parentView) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.pop_detail, null);
        // The popup sizes itself to its content and takes focus while shown.
        pop = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable(null, ""));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int xPos = width / 2 - pop.getWidth() / 2;
        pop.setAnimationStyle(R.style.PopupAnimation);
        // Anchored below the tapped right icon, shifted horizontally by xPos and raised 25 pixels.
        pop.showAsDropDown(parentView, xPos, -25);
        contentView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cancel-reason screen. The chosen reasons come back as a
                // CancleOrderResonseEvent handled by doCancleOrder.
                CancleOrderResonseAct.start(RunningOrderAct.this);
            }
        });
    }

    /**
     * Delivered on the main thread; the selected reason ids are sent as label_ids with the cancel
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doCancleOrder(CancleOrderResonseEvent event) {
        doCancelOrder(event.getResenseList());
    }

    /**
     * The dialog is built once. Each call speaks a prompt and shows departure time, addresses and
     * phone from the current mOrderMap. Agree sends confirm 1 and disagree sends 2.
     */
    public void showStartOrderDialog() {
        if (mStartOrderDialog == null) {
            mStartOrderDialog = new StartOrderDialog(RunningOrderAct.this);
            mStartOrderDialog.setOnAgreeClickListener(new StartOrderDialog.onAgressClickListener() {
                @Override
                public void onAgreeClick() {
                    doAgreeStartOrder(1);
                }

                @Override
                public void onDisAgreeClick() {
                    doAgreeStartOrder(2);
                }
            });
        }
        RootApp.getTTs().speak("乘客请求提前出发");
        String time = DateUtil.formatByTimeStamp(ResultUitl.getData(mOrderMap, "departure_time"), "MM-dd HH:mm");
        String startAddress = ResultUitl.getData(mOrderMap, "departure");
        String endAddrss = ResultUitl.getData(mOrderMap, "destination");
        mStartOrderDialog.show(time, startAddress, endAddrss, mTel);
    }

    private void setGoToDepartrueView() {
        // Status 2 makes the bottom button report arrival at the pickup and makes navigation
        // target the pickup coordinates.
        mStatus = 2;
        mTvLeft.setText("现在去 ");
        mTvAddrss.setText(getData(mOrderMap, "departure"));
        mTvRight.setText(" 接乘客");
        llCurrent.setVisibility(View.GONE);
        mBtnBottom.setText("到达乘客起点");
        mBtnBottom.setEnabled(true);
        // The route starts from the last location stored in SharedPreUtil, not from a fresh fix.
        LatLonPoint startPoint = new LatLonPoint(UnitUtil.toDouble(SharedPreUtil.getLatitude(this)),
                UnitUtil.toDouble(SharedPreUtil.getLongitude(this)));
        LatLonPoint endPoint = new LatLonPoint(UnitUtil.toDouble(getData(mOrderMap, "dep_latitude")),
                UnitUtil.toDouble(getData(mOrderMap, "dep_longitude")));
        mRouteUtil.routeSearch(startPoint, endPoint);
        mTvNavigation.setVisibility(View.VISIBLE);
        mIvRight.setVisibility(View.VISIBLE);
    }

    private void setWaittingView() {
        // Status 4: the bottom button now reports that the passenger is aboard. Navigation is
        // hidden and the map is cleared because no route applies while waiting.
        mStatus = 4;
        mTvLeft.setText("等待乘客上车");
        mTvAddrss.setText("");
        mTvRight.setText("");
        mBtnBottom.setText("接到乘客");
        llCurrent.setVisibility(View.GONE);
        mTvNavigation.setVisibility(View.GONE);
        mAmap.clear();
        mIvRight.setVisibility(View.VISIBLE);
    }

    private void setBookOrderView() {
        // mStatus is left as it is. The button stays disabled until onComplete finds status 12 on
        // the departure day.
        llCurrent.setVisibility(View.GONE);
        mBtnBottom.setBackgroundResource(R.drawable.solid_circle_gray);
        mBtnBottom.setEnabled(false);
        mBtnBottom.setText("未达到预约时间");
        mTvNavigation.setVisibility(View.GONE);
        mTvAddrss.setText("预约等待");
    }

    private void setGoToDestinationView() {
        // Fare polling starts first; this does nothing if the timer already exists.
        startFeeTrack();
        mStatus = 3;
        mTvLeft.setText("送乘客去");
        mTvNavigation.setVisibility(View.VISIBLE);
        mTvAddrss.setText(getData(mOrderMap, "destination"));
        mTvRight.setText("");
        llCurrent.setVisibility(View.GONE);
        mBtnBottom.setText("到达目的地");
        // The route is drawn from the pickup to the destination rather than from the car's current
        // position.
        LatLonPoint startPoint = new LatLonPoint(UnitUtil.toDouble(getData(mOrderMap, "dep_latitude")),
                UnitUtil.toDouble(getData(mOrderMap, "dep_longitude")));
        LatLonPoint endPoint = new LatLonPoint(UnitUtil.toDouble(getData(mOrderMap, "des_latitude")),
                UnitUtil.toDouble(getData(mOrderMap, "des_longitude")));
        mRouteUtil.routeSearch(startPoint, endPoint);
        mIvRight.setVisibility(View.GONE);
    }


    /*----------------------------以下为处理订单代码----------------------------------------------*/
    private int mStatus = 1;

    /**
     * Choice last sent to doAgreeStartOrder (1 agree, 2 refuse); onComplete reads it when the
     * reply arrives.
     */
    private int mAgreeCode;

    /**
     * Request codes passed to doRequest and returned as onComplete's type, so each value must stay
     * distinct.
     */
    private final int doOrderDetail=100;
    private final int doArriveDeparture=101;
    private final int doReceivePassenger=102;
    private final int doArriveDestination=103;
    private final int doCancelOrder=104;
    private final int doDriveHistory=105;
    private final int doAgreeStartOrder=106;
    private final int doFeeTrack=107;
    private final int doStartBookOrder=108;


    private void doStartBookOrder() {
        // Starts a booked order; on success onComplete reads the new status and switches to the
        // pickup view.
        mReParam.clear();
        mReParam.put("order_id", mOrderId);
        doRequest("https://api.service.example/driver/user/account/start_book_order", mReParam, doStartBookOrder);
    }

    private void doOrderDetail() {
        mReParam.clear();
        mReParam.put("order_id", mOrderId);
        mReParam.put("order_type", mOrderType);
        // Order type goes with the id; push entries take it from the user's car type.
        doRequest("https://api.service.example/driver/user/myorder/order_detail", mReParam, doOrderDetail);
    }

    private void doArriveDeparture() {
        mReParam.clear();
        mReParam.put("order_id", mOrderId);
        // This and the other driver-step requests pass a loading message and true, unlike the
        // detail and polling requests.
        doRequest("https://api.service.example/driver/user/account/came", mReParam, doArriveDeparture, "加载中..", true);
    }

    private void doReceivePassenger() {
        mReParam.clear();
        mReParam.put("order_id", mOrderId);
        doRequest("https://api.service.example/driver/user/account/shuttle_guests", mReParam, doReceivePassenger, "加载中..", true);
    }


    private void doArriveDestination() {
        mReParam.clear();
        mReParam.put("order_id", mOrderId);
        doRequest("https://api.service.example/driver/user/account/arrival", mReParam, doArriveDestination, "加载中..", true);
    }

    private void doCancelOrder(String label_ids) {
        mReParam.clear();
        mReParam.put("order_id", mOrderId);
        mReParam.put("label_ids", label_ids);
        doRequest("https://api.service.example/driver/express/orders/cancel", mReParam, doCancelOrder,"加载中..",true);
    }

    private void doAgreeStartOrder(int agreeType) {
        // The choice is recorded before sending so the reply handler can tell a refusal from an
        // accept. A fresh ReParam leaves mReParam untouched.
        mAgreeCode = agreeType;
        ReParam rp = new ReParam();
        rp.put("order_id", mOrderId);
        rp.put("confirm", agreeType);
        doRequest("https://api.service.example/driver/express/orders/start_now", rp, doAgreeStartOrder);
    }

    /*----------------------------------轨迹计费---------------------------------------------*/
    private void startFeeTrack() {
        if (mFeeTimer == null) {
            mFeeTimer = new Timer();
            mFeeTimerTask = new TimerTask() {
                @Override
                public void run() {
                    doFeeTrack();
                }
            };
            // The first poll runs at once and then every 20000 ms on the Timer's own background
            // thread.
            mFeeTimer.schedule(mFeeTimerTask, 0, 20000);
        }
    }

    private void stopFeeTrack() {
        if (mFeeTimer != null) {
            // A cancelled Timer cannot be rescheduled, so the fields are nulled and a later
            // startFeeTrack builds a new one.
            mFeeTimer.cancel();
            mFeeTimer = null;
            mFeeTimerTask = null;
        }
    }

    private void doFeeTrack() {
        // Sent without parameters; the reply is read as the current order's amount.
        doRequest("https://api.service.example/driver/user/myorder/current_order", null, doFeeTrack);
    }

    private void doDriveHistory() {
        // Sends the order id with type 1; onComplete takes no action on its reply.
        mReParam.clear();
        mReParam.put("order_id", mOrderId);
        mReParam.put("type", 1);
        doRequest("https://api.service.example/driver/express/orders/walking_location", mReParam, doDriveHistory, "加载中..", true);
    }


    /*----------------------------------------------------------------------------------------*/
    @Override
    public void finish() {
        // Stops polling whenever the screen closes, including through the back icon.
        super.finish();
        stopFeeTrack();
    }

    /**
     * xUtils binds clicks on these view ids to this method.
     */
    @Event({R.id.ivLeft, R.id.btnBottom, R.id.ivRight, R.id.tvNavigation, R.id.ivUpDown, R.id.ivCall})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.btnBottom:
                Logger.e(mStatus + "");
                // mStatus picks the request; status 1 or any unlisted value makes the button do
                // nothing.
                switch (mStatus) {
                    case 2:
                        doArriveDeparture();
                        break;
                    case 3:/**到达目的地*/
                        doArriveDestination();
                        break;
                    case 4:/**接到乘客*/
                        doReceivePassenger();
                        break;
                    case 12:/**预约单开始*/
                        doStartBookOrder();
                        break;
                }
                break;
            case R.id.ivRight:
                showPopWindow(view);
                break;
            case R.id.tvNavigation:/**导航到对应地点*/
                Map map = new HashMap();
                // With any status other than 2 or 3 the navigation screen receives an empty map.
                if (2 == mStatus) {
                    map.put("latitude", getData(mOrderMap, "dep_latitude"));
                    map.put("longitude", getData(mOrderMap, "dep_longitude"));
                } else if (3 == mStatus) {
                    map.put("latitude", getData(mOrderMap, "des_latitude"));
                    map.put("longitude", getData(mOrderMap, "des_longitude"));
                }
                IntentUtil.jump(this, MapNaviActivity.class, map);
                break;
            case R.id.ivUpDown:
                // Collapses or expands the address panel and swaps the arrow icon to match.
                if (mIsShowAddress) {
                    mIsShowAddress = false;
                    mRlAddress.setVisibility(View.GONE);
                    mIvUpDown.setImageResource(R.mipmap.down);
                } else {
                    mIsShowAddress = true;
                    mRlAddress.setVisibility(View.VISIBLE);
                    mIvUpDown.setImageResource(R.mipmap.up);
                }
                break;
            case R.id.ivCall:
                // Uses the phone from the detail reply, which is unset if that reply has not
                // arrived.
                IntentUtil.call(RunningOrderAct.this, mTel);
                break;
        }
    }
}
