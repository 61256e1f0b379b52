/*
 * Sends in-app broadcasts carrying a map, a string or a list, and registers PublicReceiver
 * instances for them. Each sender sets the action, limits delivery to this app's package and puts
 * the payload under one of the three key constants. The receiving side must read the payload with
 * the same key.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.elrivo.taxi.driver.receiver.PublicReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SBUtil {
    /**
     * Bundle keys for the three payload kinds; senders and receivers must agree on them.
     */
    public static final String MAPKEY = "mapkey";
    public static final String LISTKEY = "listkey";
    public static final String STRINGKEY = "stringkey";

    /**
     * 广播的action常量表
     */
    //启动注册的action
    public static final String login = "com.sudaocar.driver.login";
    //退出注册的action
    public static final String logout = "com.sudaocar.driver.logout";
    //socket消息的action
    public static final String socketMess = "com.sudaocar.driver.socketMess";
    //开始拨单的action
    public static final String startOrder = "com.sudaocar.driver.startOrder";

    public static void send(Context mContext, Map data, String action) {
        Intent in = new Intent();
        in.setAction(action);
        // Restricting the intent to this package keeps it from reaching other apps' receivers.
        in.setPackage(mContext.getPackageName());
        Bundle b = new Bundle();
        // The map must be a HashMap, because the cast throws ClassCastException for any other Map;
        // it is stored as a Serializable.
        b.putSerializable(MAPKEY, (HashMap) data);
        in.putExtras(b);
        mContext.sendBroadcast(in);
    }

    public static void sentString(Context context, String msg, String action) {
        Intent in = new Intent();
        in.setAction(action);
        in.setPackage(context.getPackageName());
        Bundle b = new Bundle();
        b.putString(STRINGKEY, msg);
        in.putExtras(b);
        context.sendBroadcast(in);
    }

    public static void sendList(Context mContext, List datas, String action) {
        Intent in = new Intent();
        in.setAction(action);
        in.setPackage(mContext.getPackageName());
        Bundle b = new Bundle();
        // The list must be an ArrayList of CharSequence values such as strings, since it is stored
        // with putCharSequenceArrayList.
        b.putCharSequenceArrayList(LISTKEY, (ArrayList) datas);
        in.putExtras(b);
        mContext.sendBroadcast(in);
    }

    /**
     * The filter holds only the receiver's own action. The caller is responsible for unregistering
     * the receiver. From Android 13 it is not exported: only this app's broadcasts reach it.
     */
    public static void register(Context mContext, PublicReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(receiver.getAction());
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }
}
