/*
 * Text watcher that makes the register button clickable only while the trimmed phone field holds
 * exactly eleven characters, toggling its background between the active and gray shapes.
 */
package com.elrivo.taxi.driver.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;

public class OnRegisterTextWatchListener implements TextWatcher {

    private EditText phone;
    /**
     * Declared as TextView while the constructor takes a Button; since Button extends TextView,
     * only TextView methods are used on it.
     */
    private TextView btnRegister;

    public OnRegisterTextWatchListener(EditText phone, Button btnRegister) {
        this.phone = phone;
        this.btnRegister = btnRegister;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so leading or trailing spaces do not count toward the eleven characters, while
        // inner spaces do.
        if (getEditTextString(phone).length() == 11) {
            btnRegister.setClickable(true);
            btnRegister.setBackgroundResource(R.drawable.shape_common_button);
        } else {
            btnRegister.setClickable(false);
            btnRegister.setBackgroundResource(R.drawable.shape_button_gray);
        }

    }

    private String getEditTextString(EditText editText) {
        return editText.getText().toString().trim();
    }
}
