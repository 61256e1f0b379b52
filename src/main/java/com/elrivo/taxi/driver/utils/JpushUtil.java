package com.elrivo.taxi.driver.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class JpushUtil {

    public static boolean isRegisterPush;
    /**
     * Retries with the same id a minute after any non-zero result code. isRegisterPush becomes true
     * only once code 0 arrives.
     */
    public static void registerPush(final String id, final Context mcontext) {
        JPushInterface.setAlias(mcontext,id, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String s, Set<String> set) {
                if (code == 0){
                    isRegisterPush = true;
                    Log.e("jpush","别名注册成功:"+id);
                }else {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> registerPush(id,mcontext), 60 * 1000);
                }
            }
        });
    }

    public static void unRegisterPush(final Context mcontext) {
        // isRegisterPush is cleared only after a code-0 result. Failures retry the call a minute later.
        JPushInterface.setAlias(mcontext,"", new TagAliasCallback() {
            @Override
            public void gotResult(int code, String s, Set<String> set) {
                if (code == 0){
                    isRegisterPush = false;
                    Log.e("jpush","别名注销成功");
                }else {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> unRegisterPush(mcontext), 60 * 1000);
                }
            }
        });
    }
}
