/*
 * Shows an order prompt with a time, a start address, an end address, a call icon and
 * agree/decline buttons. Callers pass the values through show(time, start, end, tel), which stores
 * them in fields and then shows the dialog. onCreate, run by the platform when the dialog is first
 * created, copies the non-empty values into the text views and wires the buttons. Each button
 * notifies the optional listener and then dismisses the dialog.
 */
package com.elrivo.taxi.driver.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.utils.IntentUtil;

public class StartOrderDialog extends AlertDialog {

    private Context mContext;
    private Button mBtnNotAgree;
    private Button mBtnAgree;
    private onAgressClickListener mListener;
    private String mTime;
    private String mStartAddress;
    private String mEndaddress;
    private String mTel;
    private TextView mTvTime;
    private TextView mTvstartAddress;
    private TextView mTvEndAddress;
    private ImageView mIvCall;

    public StartOrderDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_start_order);
        mTvTime = (TextView) findViewById(R.id.tvTime);
        mTvstartAddress = (TextView) findViewById(R.id.tvStartAddress);
        mTvEndAddress = (TextView) findViewById(R.id.tvEndAddress);
        mIvCall = (ImageView) findViewById(R.id.ivCall);

        // Empty or null values leave the layout's own text in place; since onCreate runs once per
        // dialog instance, values passed to a later show call do not reach these views.
        if (!TextUtils.isEmpty(mTime)) {
            mTvTime.setText(mTime);
        }

        if (!TextUtils.isEmpty(mStartAddress)) {
            mTvstartAddress.setText(mStartAddress);
        }
        if (!TextUtils.isEmpty(mEndaddress)) {
            mTvEndAddress.setText(mEndaddress);
        }
        mBtnNotAgree = (Button) findViewById(R.id.btnNotAgree);
        mBtnAgree = (Button) findViewById(R.id.btnAgree);

        mBtnNotAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDisAgreeClick();
                }
                // The dialog is dismissed after the callback, so the listener runs while it is
                // still showing.
                dismiss();
            }
        });

        mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAgreeClick();
                }
                dismiss();
            }
        });

        // The number is read at tap time, so unlike the text views it reflects the latest show
        // call; with no number the tap does nothing.
        mIvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mTel)) {
                    IntentUtil.call(mContext, mTel);
                }
            }
        });
    }

    public void setOnAgreeClickListener(onAgressClickListener listener) {
        mListener = listener;
    }

    public void show(String time, String startAddress, String endaddress, String tel) {
        mTime = time;
        mStartAddress = startAddress;
        mEndaddress = endaddress;
        mTel = tel;
        show();
    }

    public interface onAgressClickListener {
        void onAgreeClick();

        void onDisAgreeClick();
    }

}
