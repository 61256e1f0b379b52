/*
 * Application that starts before any screen, keeps itself in a static field for global access, and
 * sets up push, text-to-speech, xUtils, the logger and analytics in onCreate. It also keeps weak
 * references to every activity that registers with it, so they can all be finished together. A
 * fixed pool of seven threads is shared through getExecutor.
 */
package com.elrivo.taxi.driver.root;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.elrivo.taxi.driver.utils.TTSController;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.x;

/**
 * 基类
 */
public class RootApp extends MultiDexApplication {
    /**
     * Set in onCreate, so getApp and getContext return null before the application has been
     * created.
     */
    private static RootApp sInstance;
    protected static TTSController mTtsManager;

    /**
     * Each RootActivity adds an entry in onCreate. Entries are never removed; cleared references
     * are skipped when finishing.
     */
    private List<WeakReference<Activity>> activities = new LinkedList<>();
    /**
     * 全局队列
     */
    private ExecutorService LIMITED_TASK_EXECUTOR;
    /**
     * 全局Map变量
     */
    private HashMap<String, String> mPathToPersonId = new HashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		            // 初始化 JPush
        //语音合成初始化
        mTtsManager = TTSController.getInstance(getApplicationContext());
        mTtsManager.init();
        // Must run before any xUtils call; RootActivity and RootFragment use xUtils for view
        // injection and HTTP.
        x.Ext.init(sInstance);
        initLogger();
        //友盟统计场景模式
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        //创建队列，并规定线程数量
        LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(7);
    }

    /**
     * 得到全局的队列
     */
    public ExecutorService getExecutor() {
        return LIMITED_TASK_EXECUTOR;
    }

    public  HashMap<String, String> getmPathToPersonId() {
        return mPathToPersonId;
    }

    public static Context getContext() {
        return sInstance;
    }


    private void initLogger() {
        Logger.init("LYX")                 // tag
                .methodCount(2)                 // 方法个数
                        .hideThreadInfo()              // 隐藏线程信息
                        .logLevel(LogLevel.FULL)        // LogLevel.NONE prevents any log
                        .methodOffset(2);       // 方法偏移
    }

    /**
     * 获得语音合成的实例
     */
    public static TTSController getTTs(){
        return mTtsManager;
    }

    /**
     * 获取App实例
     */
    public static RootApp getApp() {
        return sInstance;
    }

    /**
     * 将ACTIVITY加入到ACTIVITIES中
     */
    public void registerActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * 关闭ACTIVITIES中所有元素
     */
    public void finishActivities() {
        for (WeakReference<Activity> aRef : activities) {
            Activity a = aRef.get();
            // Skips activities already collected or already finishing.
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    /**
     * 关闭app
     */
    public void exit() {
        finishActivities();
        // Finish requests are only queued at this point; killing the process right after means
        // their lifecycle callbacks may not run.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
