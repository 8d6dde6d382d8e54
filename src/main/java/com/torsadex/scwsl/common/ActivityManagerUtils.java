/*
 * A singleton ActivityLifecycleCallbacks registered on the application by init. It keeps a list of
 * created, not yet destroyed activities for popAllActivity. It counts started activities, calling
 * onResumed when the count rises from 0 and onPaused when it falls back to 0. getInstance returns
 * null before init.
 */
package com.torsadex.scwsl.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torsadex.scwsl.AbstractApplication;

import java.util.LinkedList;

/**
 * 活动管理：记录已创建的活动，应用切到前台/后台时通知应用程序
 */
public class ActivityManagerUtils implements Application.ActivityLifecycleCallbacks {

    private static ActivityManagerUtils instance = null;

    private final AbstractApplication mApplication;

    /**
     * 已创建未销毁的活动
     */
    private final LinkedList<Activity> mActivityList = new LinkedList<>();

    /**
     * 已启动未停止的活动数量
     */
    private int mStartedCount = 0;

    private ActivityManagerUtils(AbstractApplication application) {
        mApplication = application;
    }

    /**
     * 初始化，由应用程序在onCreate中调用
     *
     * @param application 应用程序
     */
    public static void init(AbstractApplication application) {
        // On a repeated init the old instance is unregistered first, so only one set of callbacks
        // counts activities.
        if (instance != null) {
            instance.mApplication.unregisterActivityLifecycleCallbacks(instance);
        }
        instance = new ActivityManagerUtils(application);
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static ActivityManagerUtils getInstance() {
        return instance;
    }

    /**
     * 结束所有活动
     */
    public void popAllActivity() {
        // Finishes from newest to oldest. Each activity is removed from the list before finish, so
        // its later onActivityDestroyed removal finds nothing.
        while (!mActivityList.isEmpty()) {
            Activity activity = mActivityList.removeLast();
            // Activities already finishing are skipped.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivityList.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // 第一个活动启动，应用切到前台
        if (mStartedCount++ == 0) {
            mApplication.onResumed();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 最后一个活动停止，应用切到后台
        if (--mStartedCount == 0) {
            mApplication.onPaused();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Also covers activities popAllActivity has already removed; removing an absent item
        // changes nothing.
        mActivityList.remove(activity);
    }
}
