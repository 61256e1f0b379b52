/*
 * Runs a countdown on a verification-code button as soon as the object is built. Each constructor
 * stores its timing and the button, then starts a CountDownTimer. Each tick disables the button,
 * turns it grey and shows the seconds left; when the timer finishes, the button turns yellow, is
 * enabled again and shows the request text. The default run is 60 seconds in one-second ticks.
 */
package com.elrivo.taxi.driver.utils;

import android.os.CountDownTimer;
import android.widget.Button;

import com.elrivo.taxi.driver.R;

public class CountTimerUtil {
    private Button btnGetVerifyCode;
    //倒计时总时长 毫秒
    private long millisInFuture = 60 * 1000;
    //间隔时间
    private long countDownInterval = 1000;

    public CountTimerUtil(long millisInFuture, long countDownInterval, Button btnGetVerifyCode) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.btnGetVerifyCode = btnGetVerifyCode;
        doCountDown();
    }

    /**
     * Keeps the 60,000 ms total and 1,000 ms interval from the field initialisers.
     */
    public CountTimerUtil(Button btnGetVerifyCode) {
        this.btnGetVerifyCode = btnGetVerifyCode;
        doCountDown();
    }

    private void doCountDown() {
        MyCountDownTimer myCountDownTimer = new MyCountDownTimer(millisInFuture, countDownInterval);
        myCountDownTimer.start();
    }


    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetVerifyCode.setBackgroundResource(R.drawable.solid_circle_gray);
            btnGetVerifyCode.setEnabled(false);
            // Integer division truncates, so 59,400 ms left shows as 59.
            btnGetVerifyCode.setText("重新发送("+millisUntilFinished / 1000 +")");
        }

        @Override
        public void onFinish() {
            btnGetVerifyCode.setBackgroundResource(R.drawable.click_circle_btn_yellow);
            btnGetVerifyCode.setEnabled(true);
            btnGetVerifyCode.setText("获取验证码");
        }
    }
}
