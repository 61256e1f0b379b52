/*
 * Loading dialog that shows a message in a 150 by 150 dp window, falling back to the wait string
 * resource when the given message is null or empty. The message is held in a field until onCreate
 * binds the text view, after which setText updates the view directly.
 */
package com.elrivo.taxi.driver.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;

import org.xutils.common.util.DensityUtil;

public class LoadingDialog extends AlertDialog {
    private Context context;
    private String message = null;
    private TextView tvLoading;

    public LoadingDialog(Context context, int theme, String message) {
        super(context, theme);
        this.context = context;
        setMessge(context, message);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        this.context = context;
        setMessge(context, message);
    }

    private void setMessge(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            this.message = context.getResources().getString(R.string.wait);
        } else {
            this.message = message;
        }
        // Non-cancelable only until onCreate, which sets cancelable back to true on the first
        // show.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCancelable(true);
        tvLoading = findViewById(R.id.tvLoading);
        tvLoading.setText(message);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DensityUtil.dip2px(150);
        params.height = DensityUtil.dip2px(150);
        getWindow().setAttributes(params);
    }

    /**
     * Writes to the text view bound in onCreate, so the dialog must have been shown first.
     */
    public void setText(String message) {
        this.message = message;
        tvLoading.setText(this.message);
    }

    /**
     * Resolves the resource id to a string and delegates to setText(String).
     */
    public void setText(int resId) {
        setText(getContext().getResources().getString(resId));
    }

}
