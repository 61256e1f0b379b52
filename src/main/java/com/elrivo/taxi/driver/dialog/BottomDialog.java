/*
 * Bottom-anchored dialog fragment that lists caller-supplied labels as full-width rows above a
 * cancel button and reports the tapped row's index to a listener. Callers set the tabs and
 * listener before the dialog is first created, because the rows are built only when the content
 * view is first inflated. Later calls to onCreateDialog reuse that view and pin the new window to
 * the bottom of the screen at full width.
 */
package com.elrivo.taxi.driver.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;

import java.util.List;

public class BottomDialog extends DialogFragment {

    private List<String> mTabs;

    private View contentView;
    private LinearLayout mContainer;
    private OnTabSelectListener mOnTabSelectListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflation, row building and the cancel binding run only while no view exists yet, so
        // tabs set after the first creation are not shown; a view given through setContentView
        // skips this block entirely.
        if (contentView == null) {
            contentView = View.inflate(getContext(), R.layout.dialog_bootom, null);
            mContainer = contentView.findViewById(R.id.content_container);
            initTabs();
            contentView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // A view kept from an earlier dialog leaves that dialog's window first.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

    private void initTabs() {
        Resources res = getResources();
        // Returns without adding rows for a null or empty tab list, or when the layout has no
        // container.
        if (mContainer == null || mTabs == null || mTabs.size() == 0)
            return;

        // Clears rows already in the container so a rebuild does not duplicate them.
        mContainer.removeAllViews();
        for (int i = 0; i < mTabs.size(); i++) {
            TextView textView = new TextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.y129));
            params.gravity = Gravity.CENTER;
            params.topMargin = res.getDimensionPixelSize(R.dimen.y3);
            textView.setTextColor(res.getColor(R.color.black_text));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            textView.setBackgroundResource(R.drawable.click_white);
            textView.setText(mTabs.get(i));
            // Copied into a final local so each click listener reports its own row index, for
            // example 2 for the third label.
            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTabSelectListener != null) {
                        mOnTabSelectListener.onTabSelect(v, position);
                    }
                }
            });
            mContainer.addView(textView, params);
        }
    }

    /**
     * Supplying a view here before creation bypasses inflation and tab setup in onCreateDialog.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setTabs(List<String> tabs) {
        this.mTabs = tabs;
    }

    public void setOnTabSeletListener(OnTabSelectListener onTabSelectListener) {
        this.mOnTabSelectListener = onTabSelectListener;
    }

    public interface OnTabSelectListener {
        void onTabSelect(View tab, int position);
    }
}
