/*
 * Loads a server-provided HTML text, either the legal terms or the wallet tips, into a
 * ProgressWebView. The "mapkey" extra selects the title and the endpoint, initData sends the
 * request tagged with a code, and onComplete uses that code to pull the HTML out of the response.
 */
package com.elrivo.taxi.driver.act;

import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ResultUitl;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.widget.ProgressWebView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_webview)
public class WebViewActivity extends RootActivity {
    private int mFromType;
    /**
     * Request codes that are passed to doRequest and come back as onComplete's type.
     */
    private final int doLaw = 100;
    private final int doWalletTip = 101;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.id_webview)
    private ProgressWebView mWebView;
    @ViewInject(R.id.id_tv_law)
    private TextView mTvLaw;

    @Event(value = { R.id.rlLeft })
    private void onClick(View view) {
        switch (view.getId())
        {
            case R.id.rlLeft:
                finish();
                break;
        }


    }

    @Override
    public void initData() {
        // Keys 0 and 1 fetch the same law endpoint and differ only in their title. Any key other
        // than 0, 1 or 2 sends no request, which leaves the page empty.
        mFromType = getIntent().getIntExtra("mapkey",1);
        if (mFromType == 0)
        {
            mTvTitle.setText("法律条款");
            mTvLaw.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            doRequest("https://api.example/driver/user/account/law",doLaw);
        }
        else if (1 == mFromType)
        {
            mTvTitle.setText(getResources().getString(R.string.protocol));
            mTvLaw.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            doRequest("https://api.example/driver/user/account/law",doLaw);
        }
        else if (2 == mFromType){
            mTvTitle. setText("钱包提示");
            mTvLaw.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            doRequest("https://api.example/driver/user/wallet/wallet_tips",doWalletTip);

        }
    }

    @Override
    public void onComplete(String result, int type) {
        switch (type){
            // For the law request, the response's "data" field is the HTML itself. For wallet
            // tips, the HTML sits in an "html" field inside the content. Both are loaded with a
            // null base URL.
            case doLaw:
                if (isSuccess(result)){
                    String data = ResultUitl.getTargetStr(result, "data");
                    WebSettings settings = mWebView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                }else {
                    ToastUtil.show(this,getStatecodeStr(result));
                }
                break;
            case doWalletTip:
                if (!isSuccess(result)) {
                    ToastUtil.show(this,getStatecodeStr(result));
                    break;
                }
                String html = ResultUitl.getData(getContent(result),"html");
                WebSettings settings = mWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                break;
        }

    }

    @Override
    public void onFailure(String msg) {

    }
}
