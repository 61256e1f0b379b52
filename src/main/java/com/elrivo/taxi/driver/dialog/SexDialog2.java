/*
 * Shows a full-window popup with two choice rows and a cancel button, sliding in with the
 * popuStyle animation. The constructor inflates the layout and builds the PopupWindow once;
 * showDialog anchors it to the bottom of the given view's window. Each choice first dismisses the
 * popup and then calls the matching OnItemListeners method. The click handlers call the listener
 * directly, so it must be set through setOnItemListeners before a choice is tapped.
 */
package com.elrivo.taxi.driver.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;

/**
 * @desc : 性别
 */
public class SexDialog2 {
    private PopupWindow ppSex;
    /** 男 tvMen OR 女 tvWoMen */
    private TextView tvMen, tvWoMen;
    /**
     * 区分DIALOG位于WIDNOW选项 true 点击区分不响应可以关闭 false 响应按键
     */
    private boolean isTouch = true;
    private OnItemListeners mOnItemListeners;

    public SexDialog2(Context mContext) {
        init(mContext);
    }

    /**
     * isTouch is stored before init because init passes it to setOutsideTouchable; with the two
     * lines swapped, the popup would always get the default true.
     */
    public SexDialog2(Context mContext, boolean isTouch) {
        this.isTouch = isTouch;
        init(mContext);
    }

    private void init(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sex2,
                null);
        tvMen = view.findViewById(R.id.tvMen);
        tvMen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback runs, so the callback sees it already
                // closed.
                closeDialog();
                mOnItemListeners.tvMen();
            }
        });
        tvWoMen = view.findViewById(R.id.tvWomen);
        tvWoMen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                mOnItemListeners.tvWoMen();
            }
        });
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        ppSex = new PopupWindow(mContext);
        ppSex.setBackgroundDrawable(new ColorDrawable(0x90000000));
        ppSex.setTouchable(true);
        ppSex.setOutsideTouchable(isTouch);
        ppSex.setContentView(view);
        ppSex.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        ppSex.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ppSex.setAnimationStyle(R.style.popuStyle);
    }

    /** 显示DIALOG */
    public void showDialog(View v) {
        // The popup is null only after a failed dismiss in closeDialog.
        if (ppSex != null) {
            ppSex.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            ppSex.update();
        }
    }

    /** 关闭DIALOG */
    private void closeDialog() {
        try {
            if (ppSex != null && ppSex.isShowing()) {
                ppSex.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If dismiss throws, the popup reference is dropped, so every later showDialog call on
            // this instance does nothing.
            ppSex = null;
        }
    }

    public void setOnItemListeners(OnItemListeners mOnItemListeners) {
        this.mOnItemListeners = mOnItemListeners;
    }

    public interface OnItemListeners {
        /**
         * 男
         */
        void tvMen();

        /**
         * 女
         */
        void tvWoMen();
    }
}
