/*
 * Shows the driver's income summary and a paged income list, and loads the share data that drives
 * the share dialog and the agent-level label. Two requests start in initData: the income list
 * (type 0) and the share proxy (type doShareProxy). Both answers come back through onComplete,
 * which tells them apart by type. The share reply fills bean, title, content, titleUrl, imageUrl
 * and agentLevel. The share methods and the click handlers read those fields, so sharing and the
 * agent-level row do nothing until that reply has arrived.
 */
package com.elrivo.taxi.driver.act;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.adapter.MyIncomeAdapter;
import com.elrivo.taxi.driver.bean.IncomeBean;
import com.elrivo.taxi.driver.bean.ShareProxyBean;
import com.elrivo.taxi.driver.event.PartnerSuccessEvent;
import com.elrivo.taxi.driver.root.BaseRVActivity;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.utils.CustomDialogUtils;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UrlUtil;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The list rows are ListsBean items shown through MyIncomeAdapter, set up in initData. Paging is
 * driven by the onRefresh and onLoadMore overrides below.
 */
@ContentView(R.layout.activity_income)
public class IncomeActivity extends BaseRVActivity<IncomeBean.DataBean.ListsBean> implements View.OnClickListener {



    /*****************
     * 分享使用
     ******************/
    public enum ShareType {
        /**
         * Selects which Platform share-type constant shareQQ and shareQzone put into the
         * ShareParams, one constant for each value.
         */
        SHARE_WEBPAGE, SHARE_IMAGE, SHARE_MUSIC, SHARE_VIDEO
    }
    /**
     * The last share_proxy reply with code 0. It stays null until one arrives, and both click
     * handlers check it before acting.
     */
    private ShareProxyBean bean;
    /**
     * These four fields are copied from the share reply's data. They are read by showShare,
     * shareQQ, shareQzone and shareToWeChat, and stay null until that reply lands.
     */
    private String title;
    private String content;
    private String titleUrl;
    private String imageUrl;


    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.ivRight)
    private ImageView ivRight;
    @ViewInject(R.id.tv_agent_level)
    TextView tvAgentLevel;
    @ViewInject(R.id.tv_total_amount)
    TextView tvTotalAmount;
    @ViewInject(R.id.tv_total_number)
    TextView tvTotalNumber;
    @ViewInject(R.id.tv_total_income)
    TextView tvTotalIncome;

    /**
     * Labelled in onComplete for 0, 1 and 2; any other value leaves the label unchanged. It is
     * passed on to WantAgentActivity together with bean.
     */
    private int agentLevel = 0;


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, IncomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        // ShareSDK is initialised before any share call in this screen can run.
        ShareSDK.initSDK(this);

        mTvTitle.setText("我的收益");
        ivRight.setImageResource(R.mipmap.btn_share);
        ivRight.setVisibility(View.VISIBLE);
       initAdapter(MyIncomeAdapter.class, true, true);
        mRecyclerView.removeAllItemDecoration();
        // onRefresh sets page to 1 and asks for the first income page. shareProxy is sent right
        // after, and the two replies are told apart only by their request type.
        onRefresh();
        shareProxy();

    }
    /**
     * Reloads the share data when a PartnerSuccessEvent is posted. The handler runs on the main
     * thread because it ends up updating views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void partnerSuccessEvent(PartnerSuccessEvent event) {
      shareProxy();
    }
     /**
      * The what-code that onError posts and the handler below matches.
      */
     private  final int SHARE_ERROR = 1;
    /**
     * ShareSDK calls this back with each share's outcome, but only shareQQ and shareQzone attach
     * it; showShare and shareToWeChat do not. On error it posts SHARE_ERROR to the handler instead
     * of showing a toast directly.
     */
    public PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            //失败回调
            handler.sendEmptyMessage(SHARE_ERROR);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            //成功回调
            ToastUtil.showToast(IncomeActivity.this, "分享成功!");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            ToastUtil.showToast(IncomeActivity.this, "取消了分享");
        }
    };

    /**
     * Built with no Looper argument, so it is bound to the thread that creates the activity, and
     * the error toast runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHARE_ERROR) {
                ToastUtil.showToast(IncomeActivity.this, "您还未安装此应用，暂不支持此功能!");
            }
        }
    };

    /**
     * Request type for the share-proxy call. It differs from the 0 used by doIncomeList, so
     * onComplete can route each reply.
     */
    private final int doShareProxy = 102;
    /**
     * 请求服务代理分享信息
     */
    private void shareProxy() {

        // Sent with no parameters, so the server returns the share data for the current session.
        doRequest("https://taxi.example/driver/user/account/share_proxy/2", null, doShareProxy, "数据加载中...",
                true);

    }

    @Override
    public void onComplete(String result, int type) {
        if (type == doShareProxy) {
            // The reply is parsed into a local variable and stored only when code is 0, so a
            // failed reply keeps the previous share data.
            ShareProxyBean bean = new Gson().fromJson(result, ShareProxyBean.class);

            if (bean.code == 0) {
                this.bean = bean;
                title = bean.getData().getTitle();
                titleUrl = bean.getData().getUrl();
                imageUrl = bean.getData().getImg();
                content = bean.getData().getContent();
                agentLevel = bean.getData().getAgent_level();
                // For example, agent_level 1 sets the agent label and 2 sets the partner label.
                switch (agentLevel) {
                    case 0:
                        tvAgentLevel.setText("普通会员");
                        break;
                    case 1:
                        tvAgentLevel.setText("代理商");
                        break;
                    case 2:
                        tvAgentLevel.setText("合伙人");
                        break;
                }
            }

        } else {
            // Every type other than doShareProxy is treated as an income-list reply.
            handleList(result);
        }

    }

    /**
     * Updates the three totals on each page's reply. On page 1 it clears the adapter before
     * appending, so a refresh replaces the rows instead of adding to them. For example, page 1
     * with 10 rows and next_page 2 shows 10 rows and keeps load-more on; page 2 with next_page 0
     * appends its rows and calls stopMore.
     */
    private void handleList(String result) {
        Logger.e(result);
        IncomeBean entity = new Gson().fromJson(result, IncomeBean.class);
        if (entity.code == 0) {
            tvTotalAmount.setText(entity.getData().getIncome().getIncome_amount());
            tvTotalNumber.setText(entity.getData().getIncome().getRecommend_num());
            tvTotalIncome.setText("本月收益￥" + entity.getData().getIncome().getThis_month_amount());


            if (page == 1) {
                mAdapter.clear();
                if (mRecyclerView != null) {
                    mRecyclerView.setRefreshing(false);
                }
            }
            mAdapter.addAll(entity.getData().getLists());

            if (entity.getData().getNext_page() == 0) {

                mAdapter.stopMore();
            }
        }
        }


        /**
         * The refresh spinner is stopped here as well, because a failed request never reaches
         * handleList.
         */
        @Override
        public void onFailure(String msg) {
            ToastUtil.show(this, msg);
            if (mRecyclerView != null) {
                mRecyclerView.setRefreshing(false);
            }

        }

        /**
         * xUtils binds these three ids. The agent-level row only opens WantAgentActivity once
         * share data exists.
         */
        @Event({R.id.rlLeft, R.id.ivRight, R.id.rl_agent_level})
        private void onOtherClick(View view) {
            switch (view.getId()) {
                case R.id.rlLeft:
                    finish();
                    break;
                case R.id.ivRight:
                    showShareDialog();
                    break;
                case R.id.rl_agent_level:
                    if (bean != null) {
                        WantAgentActivity.startActivity(this, bean,agentLevel);
                    }
                    break;

            }
        }


        @Override
        public void onItemClick(int position) {
        }

        /**
         * The income page being requested. onRefresh resets it to 1, onLoadMore increments it, and
         * handleList reads it to decide whether to clear the list.
         */
        int page = 1;

        private void doIncomeList() {
            ReParam rp = new ReParam();

            rp.put("page", page);
            Logger.e("current" + page);
            // Type 0 sends the reply into onComplete's else branch, which calls handleList.
            doRequest("https://taxi.example/driver/user/account/my_income", rp, 0,
                    "加载中...", true);
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            // page is reset after the base refresh runs and before the request, so handleList sees
            // page 1 and clears the old rows.
            page = 1;
            doIncomeList();
        }

        @Override
        public void onLoadMore() {

            page++;
            doIncomeList();
        }

        /**
         * The four platform rows use this activity as their listener, so their taps arrive in
         * onClick below. Cancel only hides the dialog.
         */
        public void showShareDialog() {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_recommend, null);
            CustomDialogUtils.showCustomViewDialog(this, view, true);
            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialogUtils.hideDialog();
                }
            });
            view.findViewById(R.id.ll_qq).setOnClickListener(this);
            view.findViewById(R.id.ll_zone).setOnClickListener(this);
            view.findViewById(R.id.ll_wechat).setOnClickListener(this);
            view.findViewById(R.id.ll_wechat_moments).setOnClickListener(this);
        }


        /**
         * Runs only once bean is loaded; before that, a tap leaves the dialog open. When bean is
         * loaded, the dialog is hidden after any of these taps, including on an id not listed.
         */
        @Override
        public void onClick(View view) {
            if (bean != null) {
                switch (view.getId()) {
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
                }
                CustomDialogUtils.hideDialog();
            }
        }

        /**
         * Passing a platform name makes OnekeyShare share straight to that platform. titleUrl
         * serves as the link, site and site URL, and the image URL first goes through
         * UrlUtil.setProtocal.
         */
        public void showShare(Context context, String platform) {
            final OnekeyShare oks = new OnekeyShare();
            if (platform != null) {
                oks.setPlatform(platform);
            }
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // 标题
            oks.setTitle(title);
            // 标题的网络链接
            oks.setTitleUrl(titleUrl);
            // 分享文本
            oks.setText(content);
            // 分享图片的网络地址
            oks.setImageUrl(UrlUtil.setProtocal(imageUrl));
            oks.setUrl(titleUrl);
            // 分享此内容的网站名称
            oks.setSite(titleUrl);
            // 分享此内容的网站地址
            oks.setSiteUrl(titleUrl);

            // 启动分享GUI
            oks.show(context);
        }

        /**
         * Builds the QQ share directly instead of through OnekeyShare, using title as the site
         * name. The chosen ShareType decides the share mode, and platformActionListener reports
         * the result.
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
            }

            Platform platforms = ShareSDK.getPlatform(QQ.NAME);
            platforms.setPlatformActionListener(platformActionListener);
            platforms.share(sp);
        }

        /**
         * Same parameters as shareQQ, sent to QZone.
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
            }

            Platform platforms = ShareSDK.getPlatform(QZone.NAME);
            platforms.setPlatformActionListener(platformActionListener);
            platforms.share(sp);
        }

        /**
         * Scene 0 shares to Wechat; any other value shares to WechatMoments. Both always share a
         * webpage, and no result listener is attached.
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


        @Override
        public void onDestroy() {
            super.onDestroy();
            // The EventBus registration is dropped on destroy so the subscriber method stops
            // receiving events.
            EventBus.getDefault().unregister(this);
        }
    }
