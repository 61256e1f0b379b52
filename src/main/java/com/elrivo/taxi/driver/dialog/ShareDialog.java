/*
 * Shows a full-window share popup with four target rows and a cancel button; it is built once in
 * the constructor and anchored to the bottom of a view's window by showDialog. The class is its
 * own click listener: onClick switches on the tapped view's id, dismisses the popup, then calls
 * the matching OnItemListeners method if a listener has been set. The methods share a single
 * PopupWindow, which closeDialog drops when dismissing fails.
 */
package com.elrivo.taxi.driver.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;

/**
 * @desc : 分享
 */
public class ShareDialog implements View.OnClickListener {
    /**
     * 区分DIALOG位于WIDNOW选项 true 点击区分不响应可以关闭 false 响应按键
     */
    private boolean isTouch = true;

    private OnItemListeners mOnItemListeners;

    private PopupWindow ppShare;

    private TextView mTvQQ;
    private TextView mTvQzone;
    private TextView mTvWechat;
    private TextView mTvMoent;
    private Button mbtnCancel;

    public ShareDialog(Context mContext) {
        init(mContext);
    }

    public ShareDialog(Context mContext, boolean isTouch) {
        // Set before init, since init passes isTouch to setOutsideTouchable on the popup.
        this.isTouch = isTouch;
        init(mContext);
    }

    private void init(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share,
                null);
        mTvQQ = view.findViewById(R.id.id_tv_qq);
        mTvQzone = view.findViewById(R.id.id_tv_qzone);
        mTvWechat = view.findViewById(R.id.id_tv_wechar);
        mTvMoent = view.findViewById(R.id.id_tv_moment);
        mbtnCancel = view.findViewById(R.id.btnCancel);

        mTvQQ.setOnClickListener(this);
        mTvQzone.setOnClickListener(this);
        mTvWechat.setOnClickListener(this);
        mTvMoent.setOnClickListener(this);
        mbtnCancel.setOnClickListener(this);
        // This lookup returns the same view as mbtnCancel, and setOnClickListener replaces the
        // listener set just above, so cancel taps go to this anonymous listener, which only closes
        // the popup, and not to onClick.
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });


        ppShare = new PopupWindow(mContext);
        ppShare.setBackgroundDrawable(new ColorDrawable(0x90000000));
        ppShare.setTouchable(true);
        ppShare.setOutsideTouchable(isTouch);
        ppShare.setContentView(view);
        ppShare.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        ppShare.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ppShare.setAnimationStyle(R.style.popuStyle);
    }

    /**
     * 显示DIALOG
     */
    public void showDialog(View v) {
        if (ppShare != null) {
            ppShare.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            ppShare.update();
        }
    }

    /**
     * 关闭DIALOG
     */
    private void closeDialog() {
        try {
            if (ppShare != null && ppShare.isShowing()) {
                ppShare.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed dismiss the popup is dropped, and the null check in showDialog then
            // makes every later show do nothing.
            ppShare = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch dismisses first and then notifies, so a listener runs with the popup already
        // closed; an unmatched id does nothing.
        switch (view.getId()) {
            // After init this class is no longer the cancel button's listener, so taps on that
            // button do not reach this case.
            case R.id.btnCancel:
                closeDialog();
                break;
            case R.id.id_tv_qq:
                closeDialog();
                if (mOnItemListeners != null) {
                    mOnItemListeners.shareQQ();
                }
                break;
            case R.id.id_tv_qzone:
                closeDialog();
                if (mOnItemListeners != null) {
                    mOnItemListeners.shareQzone();
                }
                break;
            case R.id.id_tv_wechar:
                closeDialog();
                if (mOnItemListeners != null) {
                    mOnItemListeners.shareWechat();
                }
                break;
            case R.id.id_tv_moment:
                closeDialog();
                if (mOnItemListeners != null) {
                    mOnItemListeners.shareMoent();
                }
                break;
        }
    }

    public void setOnItemListeners(OnItemListeners mOnItemListeners) {
        this.mOnItemListeners = mOnItemListeners;
    }

    public interface OnItemListeners {

        void shareQQ();

        void shareQzone();

        void shareWeibo();

        void shareWechat();

        void shareMoent();
    }
}
