/*
 * Wraps a full-screen PopupWindow with a translucent dark background that offers two actions and a
 * cancel button, shown at the bottom of a given anchor view. The window is built once in the
 * constructor. setTopTitle and setBottomTitle relabel or hide the two action rows. Each action tap
 * closes the popup and then calls its listener method, so setOnItemListeners must be called before
 * the user can tap either action.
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

public class PhotoDialog {

    private PopupWindow ppCamera;
    private TextView tv_camera;
    private TextView tv_picture;
    private OnItemListeners mOnItemListeners;
    /**
     * Sets whether a touch outside the content dismisses the popup; true unless the two-argument
     * constructor passes false.
     */
    private boolean isTouch = true;

    public PhotoDialog(Context mContext) {
        init(mContext);
    }

    public PhotoDialog(Context mContext, boolean isTouch) {
        this.isTouch = isTouch;
        init(mContext);
    }


    /**
     * 初始化
     *
     * @param mContext
     */
    private void init(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_photo, null);
        tv_camera = view.findViewById(R.id.tvPhoto);
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the listener runs after the popup has already been
                // dismissed.
                closeDialog();
                mOnItemListeners.tvCamera();
            }
        });
        tv_picture = view.findViewById(R.id.tvPicture);
        tv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                mOnItemListeners.tvPicture();
            }
        });
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        // 创建一个全屏的PopupWindow
        ppCamera = new PopupWindow(mContext);

        // In ARGB form this is black with alpha 0x90, about 56 percent opacity, dimming the screen
        // behind the popup.
        ppCamera.setBackgroundDrawable(new ColorDrawable(0x90000000));
        ppCamera.setTouchable(true);
        ppCamera.setOutsideTouchable(isTouch);
        ppCamera.setContentView(view);
        // FILL_PARENT and MATCH_PARENT are the same value, so the popup spans the full width and
        // height of the screen.
        ppCamera.setWidth(ViewGroup.LayoutParams.FILL_PARENT);// 设置窗口的大小
        ppCamera.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        ppCamera.setAnimationStyle(R.style.popuStyle);// 设置动画
    }

    /**
     * 设置拍照按钮标题
     */
    public void setTopTitle(String title, boolean isVision) {
        tv_camera.setText(title);
        setVision(tv_camera, isVision);
    }

    /**
     * 设置从相册选取按钮标题
     */
    public void setBottomTitle(String title, boolean isVision) {
        tv_picture.setText(title);
        setVision(tv_picture, isVision);
    }


    /**
     * 设置是否显示
     */
    private void setVision(View v, boolean isVision) {
        if (isVision) {
            v.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden row also gives up its space.
            v.setVisibility(View.GONE);
        }
    }

    /**
     * 显示dialog
     */
    public void showCameraDialog(View v) {
        if (ppCamera != null) {
            // The anchor view supplies the window token; BOTTOM gravity with zero offsets places
            // the popup at the bottom of the screen.
            ppCamera.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            ppCamera.update();
        }
    }

    /**
     * 关闭dialog
     */
    private void closeDialog() {
        // A failing dismiss is logged and the popup reference is dropped, after which
        // showCameraDialog does nothing because of its null check.
        try {
            if (ppCamera != null && ppCamera.isShowing()) {
                ppCamera.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ppCamera = null;
        }
    }

    /**
     * 按钮点击事件接口
     */
    public interface OnItemListeners {
        void tvCamera();

        void tvPicture();
    }

    /**
     * 设置事件监听
     */
    public void setOnItemListeners(OnItemListeners mOnItemListeners) {
        this.mOnItemListeners = mOnItemListeners;
    }


}
