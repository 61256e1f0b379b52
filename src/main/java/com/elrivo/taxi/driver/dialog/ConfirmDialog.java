/*
 * Two-button confirmation alert whose title is passed to show(String) and copied into the title
 * view in onCreate; the confirm button notifies an optional listener, and both buttons close the
 * dialog.
 */
package com.elrivo.taxi.driver.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;

public class ConfirmDialog extends AlertDialog {
    private String mTitle;

    private TextView mTvTitle;
    private TextView mTvCancle;
    private TextView mTvSure;
    private onConfimListener mListener;

    public void setOnConfimClickListener(onConfimListener listener) {
        mListener = listener;
    }

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        mTvTitle = (TextView) findViewById(R.id.title);
        mTvCancle = (TextView) findViewById(R.id.tv_cancel);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
        // The title is applied only here, and onCreate runs once per instance, so a later
        // show(String) stores the new title without displaying it.
        mTvTitle.setText(mTitle);
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, and a missing listener is skipped.
                if (mListener != null)
                    mListener.onConfimClick();
                dismiss();
            }
        });

        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Stores the title before show() so that onCreate, which runs on the first show, can read it.
     */
    public void show(String title) {
        this.mTitle = title;
        show();
    }

    public interface onConfimListener {
        void onConfimClick();
    }

}
