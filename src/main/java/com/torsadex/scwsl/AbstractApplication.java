/*
 * Sets up an Android application base: on creation it keeps a static reference to itself,
 * initializes activity tracking, registers a crash listener that writes under the external "crash"
 * files directory, and loads default preferences. If the previous run was flagged as a crash exit
 * less than a minute ago, it calls the overridable afterCrashRestart hook, then clears the flag.
 */
package com.torsadex.scwsl;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Process;
import android.preference.PreferenceManager;

import com.torsadex.scwsl.common.ActivityManagerUtils;
import com.torsadex.scwsl.crash.CrashHandler;
import com.torsadex.scwsl.crash.listener.impl.LocalCrashListener;

public class AbstractApplication extends Application {
    private static AbstractApplication application = null;

    protected SharedPreferences mPreferences = null;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        ActivityManagerUtils.init(this);
        // 注册全局异常捕获
        CrashHandler.getInstance()
                .registerCrashListener(new LocalCrashListener(getExternalFilesDir("crash").getPath()));
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing flag reads as false, so a launch with no crash recorded skips this.
        if (mPreferences.getBoolean(CrashHandler.LAST_CRASH_EXIT, false)) {
            long nowTime = System.currentTimeMillis();
            // A missing timestamp defaults to now, so the difference is 0 and counts as recent; a
            // crash stored at 10,000 ms read at 50,000 ms gives 40,000, which is within the limit.
            if (nowTime - mPreferences.getLong(CrashHandler.LAST_CRASH_TIMESTAMP, nowTime) <= 60 * 1000) {//上次崩溃在60秒以内
                afterCrashRestart();
            }
            // The flag is cleared even when the crash is too old, so each recorded crash is acted
            // on at most once.
            mPreferences.edit().putBoolean(CrashHandler.LAST_CRASH_EXIT, false).commit();
        }
    }

    public void onResumed() {

    }

    public void onPaused() {

    }

    /**
     * Empty hook for subclasses.
     */
    public void afterCrashRestart() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    public void exit() {
        ActivityManagerUtils.getInstance().popAllActivity();
        // Tracked activities are closed before the process is killed.
        Process.killProcess(Process.myPid());
    }

    /**
     * Unchecked cast: it returns null before onCreate, and a wrong T fails with ClassCastException
     * at the caller.
     */
    public static <T extends AbstractApplication> T getInstance() {
        return (T) application;
    }

}
