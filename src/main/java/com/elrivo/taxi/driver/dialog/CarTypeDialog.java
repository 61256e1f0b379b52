/*
 * Alert dialog, 250dp wide, offering four choices, each forwarded to its own listener callback
 * before the dialog closes. The four rows show either string resources or, for source type 2,
 * fixed literal labels. setmFromType rewrites the rows and so needs the views bound by initView
 * during onCreate, which means it must run after the dialog has been shown.
 */
package com.elrivo.taxi.driver.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;

import org.xutils.common.util.DensityUtil;

public class CarTypeDialog extends AlertDialog implements View.OnClickListener {

    private onCarSelListener mListener;
    private TextView mTvFastCar;
    private TextView mTvSpercialCar;
    private TextView mTvTax;
    private TextView mTvTourCar;
    /**
     * Defaults to 1, which selects the resource labels; only 2 switches to the literal ones.
     */
    private int mFromType = 1;

    /**
     * 来源类型
     */
    public int getmFromType() {
        return mFromType;
    }

    public void setmFromType(int mFromType) {
        this.mFromType = mFromType;
        // Any value other than 2, including 0 or negatives, falls back to the resource strings.
        if (2 == mFromType) {
            mTvFastCar.setText("自己所属");
            mTvSpercialCar.setText("示例车行一");
            mTvTax.setText("示例车行二");
            mTvTourCar.setText("示例车行三");
        } else {
            mTvFastCar.setText(getContext().getResources().getString(R.string.fast_car));
            mTvSpercialCar.setText(getContext().getResources().getString(R.string.special_car));
            mTvTax.setText(getContext().getResources().getString(R.string.tax));
            mTvTourCar.setText(getContext().getResources().getString(R.string.tour_car));
        }
    }



    public CarTypeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_car_type);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Converts 250dp to pixels; at a density of 2.0 this is about 500 pixels.
        lp.width = DensityUtil.dip2px(250);
        getWindow().setAttributes(lp);

        initView();
    }

    /**
     * May be set before or after showing, since onClick reads the field at tap time.
     */
    public void setOnSelCarListener(onCarSelListener listener) {
        mListener = listener;
    }

    private void initView() {
        mTvFastCar = (TextView) findViewById(R.id.tvFastCar);
        mTvSpercialCar = (TextView) findViewById(R.id.tvSpecialCar);
        mTvTax = (TextView) findViewById(R.id.tvTax);
        mTvTourCar = (TextView) findViewById(R.id.tvTourCar);
        mTvFastCar.setOnClickListener(this);
        mTvSpercialCar.setOnClickListener(this);
        mTvTax.setOnClickListener(this);
        mTvTourCar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap only closes the dialog, so no choice is reported.
        if (mListener == null) {
            if (isShowing())
                dismiss();
            return;
        }
        // Each row id maps to exactly one callback, and the dialog is closed afterward whichever
        // row was tapped.
        switch (v.getId()) {
            case R.id.tvFastCar: {
                mListener.selFastCar();
                break;
            }
            case R.id.tvSpecialCar: {
                mListener.selSpercailCar();
                break;
            }
            case R.id.tvTax: {
                mListener.selTax();
                break;
            }
            case R.id.tvTourCar: {
                mListener.selTourCar();
                break;
            }
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public interface onCarSelListener {
        void selFastCar();

        void selSpercailCar();

        void selTax();

        void selTourCar();
    }
}
