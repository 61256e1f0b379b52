/*
 * Base fragment that mirrors RootActivity's request flow and can have several requests in flight.
 * onCreateView stores the inflater and saved state, gets the root view from xUtils injection, and
 * calls initData before returning that view. doRequest checks the network, may show a dialog,
 * posts through ReParam and keeps every cancel handle. On success it saves cookies and handles a
 * session timeout like the activity does. Unlike the activity, it closes the dialog after
 * onComplete, reports a cancel through onFailure and drops the exception text from error messages.
 * onDestroy cancels all stored requests.
 */
package com.elrivo.taxi.driver.root;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.act.LoginAct;
import com.elrivo.taxi.driver.dialog.LoadingDialog;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.NetWorkUtil;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.SharedPreUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * 所有fragment的基类
 */
public abstract class RootFragment extends Fragment implements IRoot {
    /**
     * Gets one entry per doRequest; entries stay after a request finishes and are only cleared in
     * onDestroy.
     */
    private final List<Callback.Cancelable> mCancelables = new ArrayList<>();
    private boolean isGet = true;
    private LayoutInflater inflater;
    private Bundle savedInstanceState;
    private LoadingDialog mDialog;
    protected View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;
        // rootView is set before initData, so subclasses can use it there.
        rootView = x.view().inject(this,inflater,container);
        initData();
        return rootView;
    }

    protected Bundle getSaveBundle(){
        return savedInstanceState;
    }

    public LayoutInflater getInflater(){
        return inflater;
    }


    @Override
    public void doRequest(String action,ReParam params,int type,String title,boolean dialog) {
        // The network check, dialog and parameters all use getActivity(), so requests are started
        // while the fragment is attached.
        if(!NetWorkUtil.checkNet(getActivity())){
            onFailure(getString(R.string.check_network));
            return;  //如果没有网络
        }
        if(dialog){
            createDialog(title);
        }
        if(params == null){
            params = new ReParam();
        }
        RequestParams requestParams = params.getRP(getActivity(),action);
        final String paramsLog = params.getParamsLog();
        Log.i("http",action+"   "+paramsLog+"   ");
        mCancelables.add(x.http().post(requestParams, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                Log.i("http",action+"   "+paramsLog+"   "+result);
                DbCookieStore instance = DbCookieStore.INSTANCE;
                List<HttpCookie> cookies = instance.getCookies();
                if(cookies.size()>0){
                    // Same joining as in RootActivity: "[a=1, b=2]" becomes "a=1; b=2".
                    String cookie = cookies.toString().substring(1,cookies.toString().length()-1).replaceAll(",", ";");
                    SharedPreUtil.saveString(RootApp.getApp().getApplicationContext(),"cookie", cookie);
                }
                String msg = ResultUitl.getMsg(result);
                // On a session timeout the cookie is cleared, the dialog closed and the login
                // screen opens. The method returns before onComplete.
                if(msg.contains("过期")){
                    Map content = getContent(result);
                    String data = getData(content, "login");
                    if("timeout".equals(data)){
                        SharedPreUtil.clearString(RootApp.getApp().getApplicationContext(),"cookie");
                        instance.removeAll();
                        close(dialog);
                        ToastUtil.show(getContext(), msg);
                        IntentUtil.jump(getContext(), LoginAct.class);
                        return;
                    }
                }
                // onComplete runs before the dialog closes, so work done there happens while the
                // loading dialog is still shown.
                onComplete(result,type);
                close(dialog);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a fixed message is passed; the exception's text is not included.
                onFailure("网络开小差了，请稍后再试哦！");
                close(dialog);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancels made in onDestroy also come here, so a subclass's onFailure can run
                // while the fragment is being destroyed.
                onFailure("您已经取消请求");
                close(dialog);
            }

            @Override
            public void onFinished() {
            }
        }));
    }

    /**
     * Closes the dialog only for requests that asked to show one.
     */
    private void close(boolean dialog) {
        if(dialog){
            closeDialog();
        }
    }

    public void doRequest(String action,ReParam params,int type){
        doRequest(action,params,type,null,false);
    }
    public void doRequest(String action,int type){
        doRequest(action,null,type,null,false);
    }
    public void doRequest(String action) {
        doRequest(action,null,0,null,false);
    }


    public void createDialog(String title) {
        // The title is used only when the dialog is first built; an existing one is shown again
        // with its old title.
        if(mDialog == null){
            mDialog = new LoadingDialog(getActivity(),title);
        }
        mDialog.show();
    }
    public void closeDialog() {
        try {
            // A dialog that exists but is not showing is kept for reuse. If dismiss throws, the
            // reference is still dropped.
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
        // Cancels every request started here.
        for(Callback.Cancelable cancelable : mCancelables){
            cancelable.cancel();
        }
        // Emptied after cancelling, so a later onDestroy has nothing left to cancel.
        mCancelables.clear();
    }



    @Override
    public Map getContent(String result) {
        return ResultUitl.getContent(result);
    }

    @Override
    public List<Map> getLists(String result) {
        return ResultUitl.getLists(result);
    }

    public List<Map> getRowsList(String result) {
        Map content = getContent(result);
        // Parses the "rows" list from the content map's toString text, as RootActivity does.
        return ResultUitl.getTargetLists(content.toString(),"rows");
    }

    @Override
    public boolean isSuccess(String result){
        return ResultUitl.isSuccess(result);
    }
    public String getStatecodeStr(String result){
        return ResultUitl.getStatecodeStr(result);
    }
    public String getData(Map result,String key){
        return ResultUitl.getData(result, key);
    }


}
