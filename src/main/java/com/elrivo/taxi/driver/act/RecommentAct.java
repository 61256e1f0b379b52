/*
 * Shows a referral screen. initData sets the title, creates a ShareDialog with its share callbacks
 * and requests share data. onComplete stores the returned map in mData and loads its "qrcode"
 * image. The bottom button opens a custom dialog whose rows route through onClick to
 * ShareUtil.showShare, which gets a platform name and mData. mData stays null until a successful
 * response arrives, and onClick ignores taps while it is null.
 */
package com.elrivo.taxi.driver.act;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.dialog.ShareDialog;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.CustomDialogUtils;
import com.elrivo.taxi.driver.utils.ShareUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_recomment)
public class RecommentAct extends RootActivity implements View.OnClickListener {

    /**
     * Raw map from getContent. It supplies the "qrcode" value and is passed whole to ShareUtil as
     * the share content.
     */
    private Map mData;
    private ShareDialog mShareDialog;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.ivQRCode)
    private ImageView mIvQRCode;

    @Override
    public void initData() {
        mTvTitle.setText("推荐有奖");
        mShareDialog = new ShareDialog(this);
        setShareListener();
        // onComplete does not check its type argument, so the 0 here only fills that slot.
        doRequest("https://api.example/driver/user/account/share", null, 0, "数据加载中...", true);
    }

    @Override
    public void onComplete(String result, int type) {
        if(isSuccess(result)){
            mData = getContent(result);
            // Empty content still leaves mData set, just without a QR image, so onClick will share
            // an empty map.
            if(mData != null && mData.size() > 0){
                // The stored value is prefixed with "http:" to form the load address. Memory and
                // disk caching are both turned off, so every visit fetches the image again.
                String url = getData(mData, "qrcode");
                //加载二维码图片
                Glide.with(this).load("http:"+url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mIvQRCode);
            }
        }else{
            // Shows the status text taken from the failed response.
            ToastUtil.show(this,getStatecodeStr(result));
        }
    }

    private void setShareListener() {
        // Each callback passes mData as it stands, without the null check that onClick applies.
        mShareDialog.setOnItemListeners(new ShareDialog.OnItemListeners() {
            @Override
            public void shareQQ() {
                ShareUtil.showShare(RecommentAct.this, QQ.NAME, mData);
            }

            @Override
            public void shareQzone() {
                ShareUtil.showShare(RecommentAct.this, QZone.NAME, mData);
            }

            @Override
            public void shareWeibo() {
                ShareUtil.showShare(RecommentAct.this, QZone.NAME, mData);
            }

            @Override
            public void shareWechat() {
                ShareUtil.showShare(RecommentAct.this, Wechat.NAME, mData);
            }

            @Override
            public void shareMoent() {
                ShareUtil.showShare(RecommentAct.this, WechatMoments.NAME, mData);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Before data arrives a tap does nothing, and the dialog stays open, because hideDialog
        // sits inside this check.
        if (mData != null) {
            switch (v.getId()) {
                case R.id.ll_qq://分享qq
                    ShareUtil.showShare(this, QQ.NAME, mData);
                    break;
                case R.id.ll_zone://分享qq空间
                    ShareUtil.showShare(this, QZone.NAME, mData);
                    break;
                case R.id.ll_wechat://分享微信
                    ShareUtil.showShare(this, Wechat.NAME, mData);
                    break;
                case R.id.ll_wechat_moments://朋友圈
                    ShareUtil.showShare(this, WechatMoments.NAME, mData);
                    break;
            }
            // Once data exists, any tap on a share row closes the dialog.
            CustomDialogUtils.hideDialog();
        }
    }

    public void showShareDialog() {
        // A fresh view is inflated on every call, with no parent. Its listeners are attached after
        // the dialog is shown.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_recommend, null);
        CustomDialogUtils.showCustomViewDialog(this, dialogView, true);
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogUtils.hideDialog();
            }
        });
        // These four rows route to this activity's onClick, where the view id picks the platform.
        dialogView.findViewById(R.id.ll_qq).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_zone).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_wechat).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_wechat_moments).setOnClickListener(this);
    }

    @Override
    public void onFailure(String msg) {
        // Shows the network failure message as given.
        ToastUtil.show(this, msg);
    }

    /**
     * xUtils binds these ids to this method. The back area closes the screen, and the bottom
     * button opens the share dialog.
     */
    @Event({R.id.rlLeft, R.id.btnBottom})
    private void onOtherClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.btnBottom:
                showShareDialog();
                break;

        }
    }

}
