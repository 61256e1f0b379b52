/*
 * Keeps a Socket.IO connection open for a logged-in driver and turns server pushes into app
 * actions. onStartCommand calls initSocket, which connects to Const.SOCKET_URL; once connected,
 * the service emits a login built from the user id and the stored cookie. On connect errors it
 * walks the hosts list using index, and when the list runs out it asks ConnectUtil for fresh
 * hosts, whose onSuccess reconnects to the first one. Incoming new_msg payloads are compared with
 * the previous one and routed by their code to activities or SBUtil broadcasts, with code 100
 * triggering a logout.
 */
package com.elrivo.taxi.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.elrivo.taxi.driver.act.LoginAct;
import com.elrivo.taxi.driver.act.NewOrderAct;
import com.elrivo.taxi.driver.act.RunningOrderAct;
import com.elrivo.taxi.driver.utils.ConnectUtil;
import com.elrivo.taxi.driver.utils.Const;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.JpushUtil;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.SBUtil;
import com.elrivo.taxi.driver.utils.SharedPreUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UnitUtil;
import com.elrivo.taxi.driver.utils.UserUtil;
import com.orhanobut.logger.Logger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket 长连接服务
 */

public class SocketService extends Service implements ConnectUtil.requstCallback {

    /**
     * Position of the next host to try in hosts. It is reset to 0 when the list is used up, or
     * when a connect event finds the socket not connected.
     */
    private int index = 0;
    /**
     * Raw text of the previous new_msg; a message identical to it is dropped. Starts empty, so the
     * first message always passes.
     */
    private String lastMessage = "";

    /**
     * socket host 集合
     */
    private List<String> hosts = new ArrayList<>();
    /**
     * Current socket. Each socketConnect closes the previous socket before replacing it.
     */
    private Socket mSocket;
    private String TAG = this.getClass().getName();
    private String hostsTemp;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG + "==onCreate");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initSocket();
        Logger.i(TAG + "==onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, and each
        // restart runs initSocket again.
        return START_STICKY;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG + "==onDestroy");
        // A connected socket goes through socketDisconnect, which also removes listeners; a socket
        // that is not connected is just closed.
        if (mSocket != null) {
            if (mSocket.connected()) {
                socketDisconnect();
            } else {
                mSocket.close();
            }
        }
    }

    /**
     * 初始化socket
     */
    private void initSocket() {
        //未登录时不建立连接
        boolean isLogin = !TextUtils.isEmpty(UserUtil.getId(this));
        // An empty user id counts as logged out, and no socket is opened.
        if (!isLogin){
            return;
        }
        if (mSocket != null) {
            mSocket.close();
        }
        socketConnect(Const.SOCKET_URL);
        Logger.i(TAG + "==initSocket");
    }

    /**
     * socket连接
     */
    private void socketConnect(String host) {
        hostsTemp = host;
        Logger.i(TAG + "==socketConnect host=" + host);
        if (mSocket != null) {
            mSocket.close();
        }
        try {
            // A malformed host only prints the stack trace and returns, so no listeners are
            // attached and no failover step runs.
            mSocket = IO.socket(host);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        // connect_error and connect_timeout share one listener, so both drive the same host
        // failover.
        mSocket.on("new_msg", NewMessageListener);
        mSocket.on("message", LoginSuccess);
        mSocket.on("connect", OnConnect);
        mSocket.on("connect_error", OnConnectError);
        mSocket.on("connect_timeout", OnConnectError);
        mSocket.connect();
    }

    /**
     * socket断开
     */
    private void socketDisconnect() {
        Logger.e(TAG + "==socketDisconnect");
        if (mSocket != null) {
            // Only a connected socket is disconnected, stripped of its listeners and has hosts
            // cleared; otherwise the method does nothing.
            if (mSocket.connected()) {
                mSocket.disconnect();
                mSocket.off("new_msg", NewMessageListener);
                mSocket.off("message", LoginSuccess);
                mSocket.off("connect", OnConnect);
                mSocket.off("connect_error", OnConnectError);
                mSocket.off("connect_timeout", OnConnectError);
                hosts.clear();
            }
        }

    }

    /**
     * 获取socket地址
     */
    private void dogetSocketHost() {
        // The result returns through onSuccess with request code ConnectUtil.doGetSocketHost.
        ConnectUtil.doGetSocketHost(this, this);
    }

    /**
     * 退出登录
     */
    private void doLogout() {
        ConnectUtil.doLogout(this,this);
    }

    @Override
    public void onSuccess(String result, int requestCode) {
        switch (requestCode) {
            // Rebuilds hosts from each list entry's toString, connects to the first host and moves
            // index past it. With three hosts: connect hosts[0] and index becomes 1; later errors
            // try hosts[1], then hosts[2]; at index 3 the list is refetched.
            case ConnectUtil.doGetSocketHost:
                if (ResultUitl.isSuccess(result)) {
                    hosts.clear();
                    Log.i("SocketInfo", "获取socket地址=" + result);
                    List<Map> data = ResultUitl.getLists(result);
                    for (int i = 0; i < data.size(); i++) {
                        hosts.add(data.get(i).toString());
                    }
                    if (!hosts.isEmpty()) {
                        socketConnect(hosts.get(0));
                        index++;
                    }
                } else {
                    // A failed status only shows the server's message, and no reconnect is
                    // scheduled.
                    ToastUtil.show(this, ResultUitl.getStatecodeStr(result));
                }
                break;
            case ConnectUtil.doLogout:
                // Logout clears the stored user, broadcasts SBUtil.logout, opens LoginAct and
                // unregisters push.
                UserUtil.clearUser(SocketService.this);
                SBUtil.send(SocketService.this, null, SBUtil.logout);
                IntentUtil.jump(SocketService.this, LoginAct.class);
                JpushUtil.unRegisterPush(SocketService.this);
                break;
        }
    }

    @Override
    public void onFail(String errorMes) {

    }

    /**
     * 用户登录成功后返回
     */
    private Emitter.Listener LoginSuccess = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Logger.i(TAG + "==socketLogin" + args[0].toString());
        }
    };

    /**
     * 连接错误
     */
    private Emitter.Listener OnConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Ignores error events that arrive after the socket is already connected.
            if (!mSocket.connected()) {
                Logger.e(TAG + "==OnConnectError");
                if (index >= hosts.size()) {
                    index = 0;
                    hosts.clear();
                    dogetSocketHost();
                } else {
                    Log.e("SocketInfo", "index=" + index);
                    socketConnect(hosts.get(index));
                    index++;
                }

            }

        }
    };

    /**
     * 连接成功
     */
    private Emitter.Listener OnConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Logger.i(TAG + "==OnConnect");
            if (!mSocket.connected()) {
                hosts.clear();
                index = 0;
            } else {
                String cookie = SharedPreUtil.getString(SocketService.this, "cookie");
                // The user_key is taken from the second ';' segment of the cookie, after its first
                // '='. For "a=1; key=xyz" this gives "xyz". With fewer than two segments, no login
                // is emitted.
                String[] cookieArray = cookie.split(";");
                if (cookieArray.length >= 2) {
                    String userKey = cookieArray[1].substring(cookieArray[1].indexOf('=') + 1);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("user_id", UserUtil.getId(SocketService.this));
                        //user_key取自cookie的第二段
                        jsonObject.put("user_key", userKey);
                        jsonObject.put("platform", "android");
                        jsonObject.put("role", "2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Emitted even if a put threw, in which case the JSON may be missing fields.
                    mSocket.emit("login", jsonObject);
                    Logger.i(TAG + "==OnConnect json=" + jsonObject.toString());
                }
            }
        }
    };

    /**
     * 获取数据主要的方法
     */
    private Emitter.Listener NewMessageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            final String message = args[0].toString();
            Logger.i(message);
            // Only back-to-back duplicates are dropped; a repeat separated by another message is
            // handled again.
            if (message.equals(lastMessage)) {
                return;
            }
            lastMessage = message;
            Map data = ResultUitl.jsonToMap(message);
            String codeStr = ResultUitl.getData(data, "code");
            // Codes not listed below fall to the default branch and are ignored.
            int code = UnitUtil.toInt(codeStr);
            Log.i("socket", "socket消息-->" + message);
            switch (code) {
                case 100:
                    // The toast is posted to the main looper because Socket.IO listeners run on
                    // the client's own event thread.
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> ToastUtil.show(SocketService.this, "您的账号已经在其他手机上登录!"));
                    //重复登陆，退出该登陆
                    doLogout();
                    break;
                case 101://新订单
                    Intent intent = new Intent();
                    intent.putExtra(SBUtil.MAPKEY, (HashMap) data);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(SocketService.this, NewOrderAct.class);
                    SocketService.this.startActivity(intent);
                    break;
                case 102:
                    // Codes 102, 104 and 1001 tag the data with fromType 1, 2 and 4 before
                    // broadcasting; code 107 is forwarded unchanged.
                    data.put("fromType", 1);
                    SBUtil.send(SocketService.this, data, SBUtil.socketMess);
                    break;
                case 104:
                    data.put("fromType", 2);
                    SBUtil.send(SocketService.this, data, SBUtil.socketMess);
                    break;
                case 107:
                    SBUtil.send(SocketService.this, data, SBUtil.socketMess);
                    break;
                case 116://提前开单
                    Logger.i("乘客请求提前开始预约订单");
                    // The "order" field is parsed into its own map, tagged with fromType 5, passed
                    // to RunningOrderAct and also broadcast.
                    Map order = ResultUitl.jsonToMap(ResultUitl.getData(data, "order"));
                    Intent runOrderIntent = new Intent();
                    order.put("fromType", 5);
                    runOrderIntent.putExtra(SBUtil.MAPKEY, (HashMap) order);
                    runOrderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    runOrderIntent.setClass(SocketService.this, RunningOrderAct.class);
                    SocketService.this.startActivity(runOrderIntent);
                    //发送消息更新主界面
                    SBUtil.send(SocketService.this, order, SBUtil.socketMess);
                    break;
                case 1001:
                    data.put("fromType", 4);

                    SBUtil.send(SocketService.this, data, SBUtil.socketMess);
                    break;
                default:

                    break;
            }
        }
    };

}
