/*
 * Wraps xUtils POST requests so that callers get results through requstCallback, tagged with an
 * int request code. doPost checks the network, builds params with ReParam.getRP and passes on the
 * raw response unless it signals an expired login. Each helper posts an empty ReParam to a fixed
 * endpoint under its own code.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;

import com.elrivo.taxi.driver.act.LoginAct;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.utils.Const.Action;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ConnectUtil {
    /**------------  请求端的code ------------- **/
    public static final int doGetSocketHost = 100;
    public static final int doLogout = 101;
    public static final int doGuist = 102;

    public interface requstCallback {
        void onSuccess(String result, int requestCode);
        void onFail(String errorMes);
    }

    public static void doGetSocketHost(Context context, requstCallback callblack) {
        doPost(context, "", new ReParam(), doGetSocketHost, callblack);
    }

    public static void doLogout(Context context,requstCallback callblack){
        doPost(context,Action.logout,new ReParam(),doLogout,callblack);
    }

    public static void doGuist(Context context,requstCallback callback){
        doPost(context,Action.guist,new ReParam(),doGuist,callback);
    }
    /**
     * 提交请求方法
     *
     * @param context     上下文
     * @param url         post地址
     * @param requstCode  请求代码，根据业务处理
     * @param callblack   回调接口
     * @param rp          请求参数(ReParam)
     */
    public static void doPost(final Context context, String url, ReParam rp, final int requstCode, final requstCallback callblack) {
        if (!NetWorkUtil.checkNet(context)) {
            // Without a network connection, onFail is called at once and no request is sent.
            callblack.onFail("请检查您的网络设置");
        } else {
            RequestParams requestParams = rp.getRP(context, url);// xUtils的请求参数
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String msg = ResultUitl.getMsg(result);
                    // When the message contains "过期" and the content's login field is "timeout",
                    // the code shows a toast, opens LoginAct and skips the callback. Other
                    // messages containing that text still reach onSuccess.
                    if (msg.contains("过期")) {
                        Map map = ResultUitl.getContent(result);
                        String data = ResultUitl.getData(map, "login");
                        if ("timeout".equals(data)) {
                            ToastUtil.show(context, msg);
                            IntentUtil.jump(context, LoginAct.class);
                            return;
                        }
                    }
                    callblack.onSuccess(result, requstCode);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Every transport error becomes the same fixed message. Cancellation calls
                    // neither onSuccess nor onFail.
                    callblack.onFail("网络错误，稍后再试");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }
}
