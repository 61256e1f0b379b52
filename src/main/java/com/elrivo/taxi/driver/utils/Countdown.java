/*
 * Counts down on a TextView from settingTime seconds. setCountDown disables the view and starts a
 * background thread that lowers time once a second. Each new value is posted to the Handler made
 * in the constructor, so the text is set on the thread that built this object. When time reaches
 * zero, a final post re-enables the view and shows the code-request string, and time goes back to
 * settingTime for the next call.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;

public class Countdown {

    private TextView tvCode;
    private Handler mHandler;
    private int time;
    private int settingTime;
    private Context context;

    public Countdown(Context context, int settingTime, TextView tvCode) {
        mHandler = new Handler();
        this.settingTime = settingTime;
        this.tvCode = tvCode;
        time = settingTime;
        this.context = context;
    }

    public void setCountDown() {
        tvCode.setEnabled(false);
        Thread thread = new Thread(new CountDownTask());
        thread.start();
    }

    class CountDownTask implements Runnable {

        @Override
        public void run() {
            while (time > 0) {
                time--;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        tvCode.setText(time + context.getResources().getString(R.string.register_resend));
                    }

                });

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    tvCode.setClickable(true);
                    tvCode.setEnabled(true);
                    tvCode.setText(context.getResources().getString(R.string.get_identifying_code));
                }
            });
            // Resetting lets a later setCountDown start again from the full settingTime rather
            // than from zero.
            time = settingTime; // 重置时间
        }

    }
}
