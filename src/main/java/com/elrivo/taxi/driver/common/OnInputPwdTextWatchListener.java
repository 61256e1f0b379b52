/*
 * Text watcher that makes a button-like TextView clickable only once the watched password field
 * holds at least six characters after trimming, and switches its background between the active and
 * gray shapes to match.
 */
package com.elrivo.taxi.driver.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;

public class OnInputPwdTextWatchListener implements TextWatcher {

    private EditText pwd;
    private TextView tvLogin;

    public OnInputPwdTextWatchListener(EditText pwd, TextView tvLogin) {
        this.pwd = pwd;
        this.tvLogin = tvLogin;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checks the stored field, not the Editable argument; for example "  abc12 " trims to five
        // characters and keeps the button unclickable.
        if (getEditTextString(pwd).length() >= 6) {
            tvLogin.setClickable(true);
            tvLogin.setBackgroundResource(R.drawable.shape_common_button);
        } else {
            tvLogin.setClickable(false);
            tvLogin.setBackgroundResource(R.drawable.shape_button_gray);
        }

    }

    private String getEditTextString(EditText editText) {
        return editText.getText().toString().trim();
    }
}
