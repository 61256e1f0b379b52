/*
 * Builds six equal-width numeric EditText boxes in a row, each limited to one character. Each
 * box's text watcher moves focus forward and gathers the code whenever a digit is entered. Its key
 * listener clears and focuses the previous box when delete is pressed in an empty box. The
 * completion listener gets the joined string once every box is filled.
 */
package com.elrivo.taxi.driver.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of one-digit boxes for an SMS code. Typing moves to the next box, delete on an empty box
 * goes back; when every box holds a digit the listener gets the whole code.
 */
public class VerificationCodeInput extends LinearLayout {
    /**
     * onDigit counts child views instead of this constant, and the two agree only while the boxes
     * are the only children.
     */
    private static final int BOX_COUNT = 6;
    private Listener listener;

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < BOX_COUNT; i++) {
            // Final copy of the loop index so each box's listeners know its position.
            final int index = i;
            EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            // Width 0 with weight 1 splits the row evenly among the boxes, with 4 dp of margin on
            // each side.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(gap, 0, gap, 0);
            addView(box, lp);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only a non-empty box triggers onDigit; clearing a box, as the delete handler
                    // does, fires this watcher with length 0 and nothing happens.
                    if (s.length() > 0) {
                        onDigit(index);
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts only on key down, in an empty box past the first; returning true
                    // consumes the delete so the empty box sees nothing further.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && ((EditText) v).length() == 0 && index > 0) {
                        EditText prev = (EditText) getChildAt(index - 1);
                        prev.setText("");
                        prev.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void onDigit(int index) {
        // The last box has no next box, so focus stays on it.
        if (index < getChildCount() - 1) {
            getChildAt(index + 1).requestFocus();
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            // Empty boxes add nothing, so the length reaches the child count only when every box
            // holds a digit; e.g. five filled boxes give length 5 and no callback.
            code.append(((EditText) getChildAt(i)).getText());
        }
        // Fires again whenever a digit is entered while all the other boxes are full.
        if (code.length() == getChildCount() && listener != null) {
            listener.onComplete(code.toString());
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onComplete(String content);
    }
}
