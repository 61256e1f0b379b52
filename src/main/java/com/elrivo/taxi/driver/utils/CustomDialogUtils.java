/*
 * Shows one dialog at a time through a static field: showCustomViewDialog builds and shows a
 * dialog around the caller's view, setWindow then sizes its window, and hideDialog dismisses
 * whichever dialog was shown last. Each side is sized in dp (TYPE_DP), as a fraction of the screen
 * (TYPE_PERCENT) or, for any other type, as wrap content.
 */
package com.elrivo.taxi.driver.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elrivo.taxi.driver.R;

import org.xutils.common.util.DensityUtil;

public class CustomDialogUtils {

    public static final int TYPE_DP =1 ;
    public static final int TYPE_PERCENT = 2 ;

    private static Dialog mDialog;


    public static void showCustomViewDialog(Context context, View view,int widthType, float width ,int heightType ,float height, boolean isCancelTouchkOut){
        mDialog = new Dialog(context, R.style.bottom_list_dialog);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(view);
        mDialog.setCancelable(isCancelTouchkOut);
        mDialog.show();
        // Sizing runs after show() and reads the window of the dialog just stored in mDialog.
        setWindow(context,widthType,width,heightType,height);
    }

    /**
     * Width is 80 percent of the screen; the height type -1 matches neither constant, so the
     * height wraps its content.
     */
    public static void showCustomViewDialog(Context context, View view, boolean isCancelTouchkOut){
        showCustomViewDialog(context,view,TYPE_PERCENT,0.8f,-1,-1,isCancelTouchkOut);
    }

    private static void setWindow(Context context,int widthType,float width , int heightType ,float height){
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int windowW = DensityUtil.getScreenWidth();
        int windowH = DensityUtil.getScreenHeight();
        if(widthType == TYPE_DP){
            lp.width = DensityUtil.dip2px(width);
        }else if(widthType == TYPE_PERCENT){
            // For example, a 1080-pixel-wide screen and width 0.8 give 864 pixels.
            lp.width = (int) (windowW*width); // 宽度
        }else {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
        }

        if(heightType == TYPE_DP){
            lp.height = DensityUtil.dip2px(height);
        }else if(heightType == TYPE_PERCENT){
            lp.height = (int)(windowH*height); // 高度
        }else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        }
        dialogWindow.setAttributes(lp);
    }


    public static void hideDialog(){
        if (null != mDialog && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

}
