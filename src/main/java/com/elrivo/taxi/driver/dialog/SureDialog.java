/*
 * Wraps a one-button confirmation dialog in a DialogFragment: init stores the message and the
 * click callback, and onCreateDialog builds a titleless, full-width dialog from them.
 */
package com.elrivo.taxi.driver.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;

public class SureDialog extends DialogFragment {
    private String sureContent;
    private TextView mSure_content;
    private OnSureBtnClick mOnSureBtnClick;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = View.inflate(getContext(), R.layout.dialog_sure_layout, null);
        mSure_content = contentView.findViewById(R.id.tv_sure_content);
        // An empty message keeps the layout's default text.
        if (!TextUtils.isEmpty(sureContent)) {
            mSure_content.setText(sureContent);
        }

        Button sureButton = contentView.findViewById(R.id.btn_sure);
        // The button only reports the click; the dialog stays open unless the callback dismisses
        // it or the user touches outside.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSureBtnClick != null) {
                    mOnSureBtnClick.onSureClick(v);
                }
            }
        });

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        win.setAttributes(lp);

        return dialog;
    }

    /**
     * Must be called before the fragment builds its dialog, because onCreateDialog reads these
     * fields only then; the values live only in fields, not in the fragment's arguments.
     */
    public void init(String sureContent, OnSureBtnClick mOnSureBtnClick) {
        this.sureContent = sureContent;
        this.mOnSureBtnClick = mOnSureBtnClick;
    }

    public interface OnSureBtnClick {
        void onSureClick(View view);
    }

}
