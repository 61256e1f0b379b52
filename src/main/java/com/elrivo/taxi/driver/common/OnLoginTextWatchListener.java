/*
 * Text watcher for a login form that re-checks both the phone and password fields after every
 * edit, reading them directly rather than the Editable argument, so attaching it to either field
 * gives the same result; the login TextView becomes clickable with the active background only when
 * the trimmed phone is exactly eleven characters and the trimmed password at least six.
 */
package com.elrivo.taxi.driver.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;

public class OnLoginTextWatchListener implements TextWatcher {

    private EditText phone;
    private EditText pwd;
    private TextView tvLogin;

    public OnLoginTextWatchListener(EditText phone, EditText pwd, TextView tvLogin) {
        this.phone = phone;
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
        // A ten- or twelve-character phone fails the exact length check whatever the password
        // holds.
        if (getEditTextString(phone).length() == 11 && getEditTextString(pwd).length() >= 6) {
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
