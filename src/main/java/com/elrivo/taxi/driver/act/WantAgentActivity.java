/*
 * Shows the agent or partner sign-up page in a WebView, takes payment for it through Alipay or
 * WeChat, and lets the user share a promotional link through ShareSDK. The caller passes an
 * agentLevel (0, 1 or 2) and a ShareProxyBean; initData reads both and sets up the page, the
 * buttons and the share text. Tapping the pay button sends an order request, and onComplete starts
 * the payment for whichever method payType holds. A successful payment arrives either from the
 * Alipay thread through mHandler or as an EventBus PaySuccessEvent, and both routes end in
 * paySuccess. EventBus registration in initData is paired with unregistration in onDestroy.
 */
package com.elrivo.taxi.driver.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.bean.PayBean;
import com.elrivo.taxi.driver.bean.ShareProxyBean;
import com.elrivo.taxi.driver.dialog.LoadingDialog;
import com.elrivo.taxi.driver.event.PartnerSuccessEvent;
import com.elrivo.taxi.driver.event.PaySuccessEvent;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.CustomDialogUtils;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UrlUtil;
import com.google.gson.Gson;
import com.tools.UsualTools;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import pay.MALiPay;
import pay.MWeChatPay;

import util.alipay.PayResult;

@ContentView(R.layout.activity_want_agent)
public class WantAgentActivity extends RootActivity implements View.OnClickListener,MALiPay.PayCallback {

    public static String TAG = "WantAgentActivity";
    private ReParam mRp = new ReParam();
    /**
     * Set once in initData from the "data" extra. It supplies both page URLs and the share title,
     * link, image and text.
     */
    private ShareProxyBean bean;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.ivRight)
    private ImageView ivRight;
    @ViewInject(R.id.rg_agent)
    private RadioGroup rgAgent;
    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;
    private LoadingDialog mDialog;
    @ViewInject(R.id.rl_pay)
    private RelativeLayout rlPay;
    @ViewInject(R.id.tv_amount)
    private TextView tvAmount;
    @ViewInject(R.id.cb_alipay)
    private ImageView cbAlipay;
    @ViewInject(R.id.cb_wechat)
    private ImageView cbWechat;
    @ViewInject(R.id.btn_pay)
    private Button paySubmit;
    /**
     * 1 means Alipay and 2 means WeChat. onPayClick sets it, doPaySubmit sends it as pay_type, and
     * onComplete reads it again when the response arrives to pick the payment branch. Because it
     * starts at 1, Alipay is preselected without the install check that onPayClick performs.
     */
    private int payType=1;

    private MWeChatPay mWeChatPay;
    
    /**
     * The what-code that platformActionListener posts to handler when a share fails.
     */
    private final int SHARE_ERROR = 1;


    /**
     * These four fields are copied from bean in initData and reused by every share method, so
     * sharing depends on initData having run first.
     */
    private String title;
    private String titleUrl;
    private String imageUrl;
    private String content;

    /**
     * Receives the Alipay result (what = 1) that the background pay thread in onComplete posts. It
     * is created on the main thread, so its toasts and the paySuccess call run there.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WantAgentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only status "9000" reaches paySuccess; "8000" and every other status
                        // leave the activity open.
                        paySuccess();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(WantAgentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

                        }
                    }
                    break;
            }
        }

        ;
    };
    /**
     * Packs agentLevel and the bean into extras. initData reads bean.getData() without a null
     * check, so callers must pass a populated bean.
     */
    public static void startActivity(Context context, ShareProxyBean bean, int agent) {
        Intent intent = new Intent(context, WantAgentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("agentLevel",agent);
        bundle.putSerializable("data", bean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy so that paySuccessEvent can receive
        // PaySuccessEvent while the screen exists.
        EventBus.getDefault().register(this);
        ShareSDK.initSDK(this);
        mTvTitle.setText(getResources().getString(R.string.agent));
        ivRight.setImageResource(R.mipmap.btn_share);
        ivRight.setVisibility(View.VISIBLE);
        mDialog = new LoadingDialog(this, "正在加载中...");
        bean = (ShareProxyBean) getIntent().getExtras().getSerializable("data");
        title = bean.getData().getTitle();
        titleUrl = bean.getData().getUrl();
        imageUrl = bean.getData().getImg();
        content = bean.getData().getContent();
        webView.loadUrl("https:" + bean.getData().getUser_url());
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);//支持js
        webView.getSettings().setDomStorageEnabled(true);//启用DOM存储
        //设置缓存大小
        webView.getSettings().setAppCacheMaxSize(1024*1024*8);
        //确定缓存路径
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        //设置缓存路径
        webView.getSettings().setAppCachePath(appCachePath);
        //不允许在webView通过file://类型URLs访问本地资源
        webView.getSettings().setAllowFileAccess(false);
        //启用应用缓存
        webView.getSettings().setAppCacheEnabled(true);
        // Returning true for every URL stops the WebView from navigating on its own. Links
        // starting with "https:" are reloaded in the same view, and all other schemes are dropped.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Each time a page finishes loading (progress 100), the submit button's visibility is
        // reapplied from agentLevel. Levels 0 and 1 show it and level 2 hides it. This also runs
        // after the reloads that the radio group triggers.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    switch (getIntent().getExtras().getInt("agentLevel", 0))
                    {
                        case 0:
                            btnSubmit.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            btnSubmit.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            btnSubmit.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        });
        // This only has an effect at level 0, because levels 1 and 2 hide rgAgent below. The
        // amount set here is display text only; doPaySubmit sends order_type and pay_type, not
        // this number.
        rgAgent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.rb_agent:
                        btnSubmit.setText(getResources().getString(R.string.agent_agent));
                        webView.loadUrl("https:"+bean.getData().getUser_url());
                        tvAmount.setText("1");
                        break;
                    case R.id.rb_partner:
                        btnSubmit.setText(getResources().getString(R.string.agent_partner));
                        webView.loadUrl("https:"+bean.getData().getPartner_url());
                        tvAmount.setText("3000");
                        break;
                }
            }
        });
        // Level 1 can only upgrade to partner, so the choice is hidden and the partner amount is
        // shown. Level 2 has nothing to buy. Level 0 keeps the radio group.
        switch (getIntent().getExtras().getInt("agentLevel", 0))
        {
            case 1:
                rgAgent.setVisibility(View.GONE);
                btnSubmit.setText("升级成为合伙人");
                mTvTitle.setText("代理商");
                tvAmount.setText("3000");
                break;
            case 2:
                rgAgent.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.GONE);
                mTvTitle.setText("合伙人");
                break;
        }
        initPay();
    }

    /**
     * Delivered on the main thread for a PaySuccessEvent posted on the bus, and it takes the same
     * exit path as a successful Alipay payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccessEvent(PaySuccessEvent paySuccessEvent)
    {
        paySuccess();

    }

    /**
     * At level 0 the user goes on to IncomeActivity. Higher levels instead broadcast
     * PartnerSuccessEvent so that other listeners can react. Both branches close this screen.
     */
    private void paySuccess()
    {
        if(getIntent().getExtras().getInt("agentLevel", 0) == 0) {
            IncomeActivity.startActivity(this);
            finish();
        }
        else {
            EventBus.getDefault().post(new PartnerSuccessEvent());
            finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Click bindings are wired by xUtils. btn_submit opens the rlPay panel, and iv_pay_cancel
     * closes it again.
     */
    @Event(value = {R.id.rlLeft, R.id.btn_submit,R.id.iv_pay_cancel,R.id.ivRight})
    private void onOtherClick(View view) {
        switch (view.getId()) {
            case R.id.ivRight:
                showShareDialog();
                break;
            case R.id.btn_submit:
                showToTopView(rlPay);
                break;
            case R.id.iv_pay_cancel:
                hideToBottomView(rlPay);
                break;
            case R.id.rlLeft:
                finish();
                break;
            default:
                break;
        }
    }
    private void initPay()
    {
        mWeChatPay = new MWeChatPay(this, "YOUR_WECHAT_APP_ID");
    }

    /**
     * Passes the server-signed order fields unchanged to MWeChatPay. The argument order (prepayid,
     * noncestr, timestamp, package, sign) differs from the getter order above. A false return only
     * means the request could not be sent.
     */
    private void weChatPay(final PayBean.WxpayBean wxpay){

        String appid = wxpay.getAppid();
        String partnerid = wxpay.getPartnerid();
        String packagestr = wxpay.getPackageX();
        String noncestr =wxpay.getNoncestr();
        String prepayid = wxpay.getPrepayid();
        String timestamp = wxpay.getTimestamp();
        String sign = wxpay.getSign();
        boolean isRequest = mWeChatPay.pay(appid, partnerid, prepayid, noncestr, timestamp,packagestr, sign);
        if (!isRequest) {
            ToastUtil.showToast(this, "发起请求失败");
        }
    }

    /**
     * These PayCallback methods only show toasts and never call paySuccess. The Alipay flow
     * started in onComplete reports through mHandler instead.
     */
    @Override
    public void onPaySuccess() {
        UsualTools.showShortToast(this,"支付成功");
    }

    @Override
    public void onPayWaiting() {
        UsualTools.showShortToast(this, "等待确认");
    }

    @Override
    public void onPayFail(String s) {
        UsualTools.showShortToast(this,"支付失败"+s);
    }

    /**
     * Selecting a method first checks that its app package is installed. If it is not, payType and
     * the checkmarks stay as they were. Calling resetPayType before the new mark ensures that only
     * one method appears checked.
     */
    @Event(value = {R.id.rl_alipay, R.id.rl_wechat, R.id.btn_pay})
    private void onPayClick(View view) {
        switch (view.getId()) {
            case R.id.rl_alipay:
                if (!isAppInstalled(this, "com.eg.android.AlipayGphone")) {
                    UsualTools.showShortToast(this, "支付宝未安装!");
                } else {
                    resetPayType();
                    payType = 1;
                    cbAlipay.setImageResource(R.mipmap.btn_pay_select);
                }
                break;
            case R.id.rl_wechat:
                if(!isAppInstalled(this,"com.tencent.mm"))
                {
                    UsualTools.showShortToast(this,"请安装最新版微信客户端!");
                }
                else {
                    resetPayType();
                    payType = 2;
                    cbWechat.setImageResource(R.mipmap.btn_pay_select);
                }
                break;
            case R.id.btn_pay:
                doPaySubmit();
                break;
        }
    }

    private void resetPayType() {
        cbAlipay.setImageResource(R.mipmap.btn_pay_unselect);
        cbWechat.setImageResource(R.mipmap.btn_pay_unselect);
    }
    
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. Catching it
     * turns that case into false.
     */
    public boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    
    /**
     * 显示分享Dailog
     */
    public void showShareDialog() {
        // The dialog's platform rows use this activity as their listener, so a tap goes to onClick
        // below. The cancel row only hides the dialog.
        View recommendView = LayoutInflater.from(this).inflate(R.layout.dialog_recommend, null);
        CustomDialogUtils.showCustomViewDialog(this, recommendView, true);
        recommendView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogUtils.hideDialog();
            }
        });
        recommendView.findViewById(R.id.ll_qq).setOnClickListener(this);
        recommendView.findViewById(R.id.ll_zone).setOnClickListener(this);
        recommendView.findViewById(R.id.ll_wechat).setOnClickListener(this);
        recommendView.findViewById(R.id.ll_wechat_moments).setOnClickListener(this);
    }

    /**
     * Each known row opens OnekeyShare for its platform. The dialog is hidden after any click,
     * including ids that are not matched.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_qq:
                showShare(this, QQ.NAME);
                break;

            case R.id.ll_zone:
                showShare(this, QZone.NAME);
                break;

            case R.id.ll_wechat:
                showShare(this, Wechat.NAME);
                break;

            case R.id.ll_wechat_moments:
                showShare(this, WechatMoments.NAME);
                break;

            default:
                break;
        }
        CustomDialogUtils.hideDialog();
    }
    /**
     * Each constant maps one-to-one onto a Platform.SHARE_* value in shareQQ and shareQzone.
     */
    public enum ShareType {
        SHARE_WEBPAGE,
        SHARE_IMAGE,
        SHARE_MUSIC,
        SHARE_VIDEO;
    }

    /**
     * onError reports every failure as "app not installed" by posting SHARE_ERROR, so the toast is
     * shown through handler.
     */
    public PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            handler.sendEmptyMessage(SHARE_ERROR);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            ToastUtil.showToast(WantAgentActivity.this, "分享成功!");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            ToastUtil.showToast(WantAgentActivity.this, "取消了分享");
        }
    };

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHARE_ERROR:
                    ToastUtil.showToast(WantAgentActivity.this, "您还未安装此应用，暂不支持此功能!");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shares straight to QQ without the OnekeyShare chooser. The site fields reuse title and
     * titleUrl.
     */
    public void shareQQ(ShareType shareType) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl);
        sp.setText(content);
        sp.setImageUrl(imageUrl);
        sp.setSite(title);
        sp.setSiteUrl(titleUrl);
        switch (shareType) {
            case SHARE_WEBPAGE:
                sp.setShareType(Platform.SHARE_WEBPAGE);
                break;
            case SHARE_IMAGE:
                sp.setShareType(Platform.SHARE_IMAGE);
                break;
            case SHARE_MUSIC:
                sp.setShareType(Platform.SHARE_MUSIC);
                break;
            case SHARE_VIDEO:
                sp.setShareType(Platform.SHARE_VIDEO);
                break;
            default:
                break;
        }
        Platform platforms = ShareSDK.getPlatform(QQ.NAME);
        platforms.setPlatformActionListener(platformActionListener); // 设置分享事件回调
        platforms.share(sp);
    }

    /**
     * Same as shareQQ, but targeting QZone.
     */
    public void shareQzone(ShareType shareType) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl);
        sp.setText(content);
        sp.setImageUrl(imageUrl);
        sp.setSite(title);
        sp.setSiteUrl(titleUrl);

        switch (shareType) {
            case SHARE_WEBPAGE:
                sp.setShareType(Platform.SHARE_WEBPAGE);
                break;
            case SHARE_IMAGE:
                sp.setShareType(Platform.SHARE_IMAGE);
                break;
            case SHARE_MUSIC:
                sp.setShareType(Platform.SHARE_MUSIC);
                break;
            case SHARE_VIDEO:
                sp.setShareType(Platform.SHARE_VIDEO);
                break;
            default:
                break;
        }
        Platform platforms = ShareSDK.getPlatform(QZone.NAME);
        platforms.setPlatformActionListener(platformActionListener); // 设置分享事件回调
        platforms.share(sp);
    }
    /**
     * A null platform leaves the OnekeyShare chooser open for the user to pick. Unlike the direct
     * share methods, the image URL passes through UrlUtil.setProtocal here, and the site name is
     * titleUrl rather than title.
     */
    public void showShare(Context context, String platform) {
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl); // 标题的超链接
        oks.setText(content);
        oks.setImageUrl(UrlUtil.setProtocal(imageUrl));
        oks.setUrl(titleUrl);
        oks.setSite(titleUrl);
        oks.setSiteUrl(titleUrl);
        oks.show(context);
    }

    /**
     * Scene 0 shares to WeChat friends and any other value shares to Moments, both as a web page.
     * No action listener is set, so no result toast follows.
     */
    private void shareToWeChat(int scene) {
        if (scene == 0) {
            Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(titleUrl);
            sp.setText(content);
            sp.setTitle(title);
            sp.setImageUrl(imageUrl);
            weixin.share(sp);
        } else {
            Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(titleUrl);
            sp.setText(content);
            sp.setTitle(title);
            sp.setImageUrl(imageUrl);
            weixin.share(sp);
        }
    }
    /**
     * order_type is 1 only at level 0 with rb_agent checked, and 2 in every other case. For
     * example, level 0 with rb_partner gives 2, level 1 gives 2, and level 0 with nothing checked
     * (id -1) also gives 2.
     */
    private void doPaySubmit()
    {
        ReParam rp = new ReParam();
        if (getIntent().getIntExtra("agentLevel",0) == 0)
        {
            rp.put("order_type",rgAgent.getCheckedRadioButtonId()==R.id.rb_agent?1:2);

        }
        else rp.put("order_type",2);
        rp.put("pay_type",payType);

        doRequest("https://api.example/driver/pay/proxy", rp, 0, "加载中..", true);
    }

    /**
     * Only code 0 starts a payment; any other code leaves the screen unchanged. payType is read
     * when the response arrives, not when the request was sent.
     */
    @Override
    public void onComplete(String result, int type) {
        PayBean bean = new Gson().fromJson(result,PayBean.class);
        if(bean.code == 0)
        {
            switch (payType)
            {
                case 1://支付宝支付
                    final String alipayString = bean.getData().getAlipay();
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // PayTask.pay blocks until Alipay returns, so it runs on this thread.
                            // It then hands the raw result string to mHandler with what = 1.
                            PayTask alipay = new PayTask(WantAgentActivity.this);
                            String result = alipay.pay(alipayString, true);

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    break;
                case 2://微信支付
                    weChatPay(bean.getData().getWxpay());
                    break;
            }

        }
    }

    /**
     * Shows the request's failure message.
     */
    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this,msg);

    }
}
