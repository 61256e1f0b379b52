/*
 * Base activity that gives subclasses a startup hook and a shared POST request path. onCreate
 * injects views with xUtils, registers the activity with RootApp, keeps the saved state and only
 * then calls the subclass's initData. Every doRequest overload funnels into the five-argument one.
 * It checks the network, may show a loading dialog, posts the parameters built by ReParam and, on
 * success, saves the cookie store as a string. It then either sends a session timeout to the login
 * screen or hands the body to onComplete. Parsing helpers delegate to ResultUitl, and onDestroy
 * cancels the request still held.
 */
package com.elrivo.taxi.driver.root;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.act.LoginAct;
import com.elrivo.taxi.driver.dialog.LoadingDialog;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.NetWorkUtil;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.SharedPreUtil;
import com.elrivo.taxi.driver.utils.SoftInputUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * 基类，放置了很多常用的逻辑方法
 */
public abstract class RootActivity extends AppCompatActivity implements IRoot{
    /**
     * Built by createDialog only when null, so a title passed while a dialog object still exists
     * is ignored and the old dialog is shown again.
     */
    private LoadingDialog mDialog;
    /**
     * Holds only the latest request; each doRequest overwrites it, so onDestroy can cancel only
     * the most recent one.
     */
    private Callback.Cancelable mCancelable;
    private boolean isGet = true;
    /**
     * Stored before initData runs so subclasses can read it there through getSaveBundle.
     */
    private Bundle savedInstanceState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before initData so injected fields are already set when the
        // subclass uses them.
        x.view().inject(this); //xUtils注解注入
        RootApp.getApp().registerActivity(this);
        this.savedInstanceState = savedInstanceState;
        initData();
    }

    protected Bundle getSaveBundle(){
        return savedInstanceState;
    }

    protected void setOnStart(boolean is){
        isGet = is;
    }


    @Override
    public void doRequest(String action, ReParam params, int type, String title, boolean dialog) {
                // With no network, onFailure runs at once on the calling thread, no dialog is
                // shown and nothing is sent.
                if(!NetWorkUtil.checkNet(this)){
                    onFailure(getString(R.string.check_network));
                    return;  //如果没有网络
                }
                if(dialog){
                    createDialog(title);
                }
                // A null params becomes an empty ReParam, so the request still goes out with
                // whatever getRP adds for the action.
                if(params == null){
                    params = new ReParam();
                }
                RequestParams requestParams = params.getRP(this,action);
                final String paramsLog = params.getParamsLog();
                Log.i("http",action+"   "+paramsLog+"   ");
                mCancelable = x.http().post(requestParams, new Callback.CommonCallback<String>(){
                    @Override
                    public void onSuccess(String result) {
                        Log.i("http",action+"   "+paramsLog+"   "+result);
                        if(dialog){
                            closeDialog();
                        }
                        DbCookieStore instance = DbCookieStore.INSTANCE;
                        List<HttpCookie> cookies = instance.getCookies();
                        if(cookies.size()>0){
                            // Joins the stored cookies into one header-like string: List.toString
                            // gives "[a=1, b=2]", the brackets are cut and commas become
                            // semicolons, giving "a=1; b=2".
                            String cookie = cookies.toString().substring(1,cookies.toString().length()-1).replaceAll(",", ";");
                            SharedPreUtil.saveString(RootApp.getApp().getApplicationContext(),"cookie", cookie);
                        }
                        String msg = getMsg(result);
                        // A session timeout needs both the expiry text in the message and
                        // "timeout" in the content's "login" field. Then the saved cookie and the
                        // cookie store are cleared, a toast shows, the login screen opens and
                        // onComplete is skipped. Any other response, success or not, goes to
                        // onComplete, so subclasses check isSuccess themselves.
                        if(msg.contains("过期")){
                            Map content = getContent(result);
                            String data = getData(content, "login");
                            if("timeout".equals(data)){
                                SharedPreUtil.clearString(RootApp.getApp().getApplicationContext(),"cookie");
                                instance.removeAll();
                                ToastUtil.show(RootActivity.this, msg);
                                IntentUtil.jump(RootActivity.this, LoginAct.class);
                                return;
                            }
                        }
                        onComplete(result,type);

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if(dialog){
                            closeDialog();
                        }
                        // The exception's message is appended to the fixed text, so onFailure
                        // receives both.
                        onFailure("网络开小差了，请稍后再试哦！"+ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        // A cancelled request only closes the dialog; neither onFailure nor
                        // onComplete is called.
                        if(dialog){
                            closeDialog();
                        }
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    /**
     * Uses the default loading title, so a dialog shown this way always has that text.
     */
    public void doRequest(String action,ReParam params,int type,boolean dialog){
        doRequest(action,params,type,"数据加载中...",dialog);
    }

    /**
     * These shorter forms never show a dialog; where no type is given it is 0, and a missing
     * params becomes an empty ReParam.
     */
    public void doRequest(String action,ReParam params,int type){
        doRequest(action,params,type,null,false);
    }
    public void doRequest(String action,ReParam params){
        doRequest(action, params, 0, null, false);
    }
    public void doRequest(String action,int type){
        doRequest(action,null,type,null,false);
    }
    public void doRequest(String action) {
        doRequest(action,null,0,null,false);
    }



    @Override
    public Map getContent(String result) {
        return ResultUitl.getContent(result);
    }

    @Override
    public List<Map> getLists(String result) {
        return ResultUitl.getLists(result);
    }

    /**
     * The content map is turned back into text with toString and the "rows" list is parsed out of
     * that text.
     */
    public List<Map> getRowsList(String result) {
        Map content = getContent(result);
        return ResultUitl.getTargetLists(content.toString(), "rows");
    }
    public String getString(String result,String dataName) {
        return ResultUitl.getString(result,dataName);
    }

    public boolean isSuccess(String result){
        return ResultUitl.isSuccess(result);
    }
    public String getStatecodeStr(String result){
        return ResultUitl.getStatecodeStr(result);
    }
    public String getMsg(String result){
        return ResultUitl.getMsg(result);
    }

    public String getData(Map result,String key){
        return ResultUitl.getData(result, key);
    }
    public void createDialog(String title) {
        if(mDialog == null){
            mDialog = new LoadingDialog(this,title);
        }
        mDialog.show();
    }
    /**
     * A dialog that exists but is not showing is kept and reused by the next createDialog. If
     * dismiss throws, the reference is still dropped.
     */
    public void closeDialog() {
        try {
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            mDialog = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling triggers onCancelled, which closes the dialog if that request opened one.
        if(mCancelable != null){
            mCancelable.cancel();
            mCancelable = null;
        }
    }

    /**
     * 友盟统计页面展示
     */
    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard after the activity is told to finish.
        SoftInputUtil.clapseSoftInputMethod(this);
    }



    //把view开启View的动画：从底部到顶部
    public void showToTopView(View view){
        // 创建出ToTop的动画效果
        Animation mShowAction = new TranslateAnimation(Animation
                .RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        // 设置一个动画所延续的时间
        mShowAction.setDuration(500);
        // 启动动画效果
        view.startAnimation(mShowAction);
        // 设置View的可见性
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the view down by its own height over 500 ms. The view is set to GONE right after the
     * animation starts, not when it ends.
     */
    public void hideToBottomView(View view) {
        // 创建出toBottom的动画效果
        Animation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        view.startAnimation(mHiddenAction);
        view.setVisibility(View.GONE);
    }
}
