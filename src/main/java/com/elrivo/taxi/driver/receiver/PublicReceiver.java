package com.elrivo.taxi.driver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.elrivo.taxi.driver.utils.SBUtil;

import java.util.Map;

/**
 * 应用内广播接收者：创建时即为自己的action注册，把广播的"mapkey"数据交给DoReceive。
 * 调用者负责在不用时unregisterReceiver。
 */
public class PublicReceiver extends BroadcastReceiver {
    private String mAction;
    private DoReceive mDoReceive;

    public interface DoReceive {
        void getMap(Map data);
    }

    /**
     * The broadcasts come from this app itself (SBUtil.send), which a not-exported receiver still
     * gets; from Android 13 the flag is required.
     */
    public PublicReceiver(Context context, String action) {
        mAction = action;
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public String getAction() {
        return mAction;
    }

    public void setReceive(DoReceive doReceive) {
        mDoReceive = doReceive;
    }

    /**
     * The map may be null, e.g. for a logout broadcast sent without data.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Map data = extras == null ? null : (Map) extras.getSerializable(SBUtil.MAPKEY);
        if (mDoReceive != null) {
            mDoReceive.getMap(data);
        }
    }
}
