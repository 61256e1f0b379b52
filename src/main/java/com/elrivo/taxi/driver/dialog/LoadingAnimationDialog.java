/*
 * Loading dialog that inflates a layout of three circle views, gives each circle its own animation
 * resource, and sizes the window to 180 by 100 dp. The inflated view is kept so callers can reach
 * it through getView, which returns null until onCreate has run on the first show.
 */
package com.elrivo.taxi.driver.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.widget.CusCircle;

import org.xutils.common.util.DensityUtil;

/**
 * loading dialog
 */

public class LoadingAnimationDialog extends AlertDialog {
    private View mContentView;

    private Context mContext;

    public LoadingAnimationDialog(@NonNull Context context) {
        super(context);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with the context given to the constructor and kept in a field, because getView
        // hands out this same instance.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_animation_loading, null);
        setContentView(mContentView);


        //动画设置
        CusCircle cirlce1 = (CusCircle) findViewById(R.id.circle1);
        CusCircle cirlce2 = (CusCircle) findViewById(R.id.circle2);
        CusCircle cirlce3 = (CusCircle) findViewById(R.id.circle3);
        // Each circle gets a separate animation resource, one per circle.
        cirlce1.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.loading_color_anim));
        cirlce2.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.loading_color_anim2));
        cirlce3.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.loading_color_anim3));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // At a density of 3.0 this gives about 540 by 300 pixels.
        params.width = DensityUtil.dip2px(180);
        params.height = DensityUtil.dip2px(100);
        getWindow().setAttributes(params);

    }

    public View getView() {
        return mContentView;
    }


}
