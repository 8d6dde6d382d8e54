/*
 * Installs one process-wide uncaught exception handler when the class is initialized, and lets
 * callers register CrashListener objects through getInstance. On a crash it logs the throwable and
 * passes it to each listener in registration order, ignoring any listener failure. It then clears
 * the list, records a crash flag and timestamp in the application's shared preferences, and calls
 * the application's exit. If no listeners are registered, a crash is only logged.
 */
package com.torsadex.scwsl.crash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.torsadex.scwsl.AbstractApplication;
import com.torsadex.scwsl.crash.listener.CrashListener;

import java.util.LinkedList;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    public static final String CRASH_RESTART = "CRASH_RESTART";
    public static final String LAST_CRASH_EXIT = "$_IS_LAST_CRASH_EXIT";
    public static final String LAST_CRASH_TIMESTAMP = "$_LAST_CRASH_TIMESTAMP";

    /**
     * Built during class initialization, so the first use of getInstance is what installs the
     * handler.
     */
    private static CrashHandler instance = new CrashHandler();

    private LinkedList<CrashListener> mCrashListenerList = new LinkedList<>();

    private CrashHandler()
    {
        // single init mode
        instance = this;

        // Replaces any earlier default handler for all threads; that handler is not kept or called
        // later.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        Log.e("uncaughtException", thread.getName(), ex);

        // Guards the whole recording and exit path, so with zero listeners the crash is logged and
        // the method simply returns.
        if(mCrashListenerList.size() > 0)
        {
            for(CrashListener crashListener : mCrashListenerList)
            {
                // A throwing listener must not stop the remaining listeners or keep the crash from
                // being recorded.
                try
                {
                    crashListener.uncaughtException(thread, ex);
                }
                catch(Throwable throwable)
                {
                    // no-op
                }
            }

            // After clearing, a later uncaught exception finds an empty list and only takes the
            // logging path.
            mCrashListenerList.clear();

            // 记录本次因未捕获异常退出的标记和时间
            AbstractApplication application = AbstractApplication.getInstance();
            SharedPreferences.Editor editor = application.getSharedPreferences().edit();
            editor.putBoolean(LAST_CRASH_EXIT, true);
            editor.putLong(LAST_CRASH_TIMESTAMP, System.currentTimeMillis());
            // commit writes synchronously, so the flag and time reach storage before exit is
            // called, whereas apply would write in the background.
            editor.commit();
            if(Boolean.FALSE)
            {
                PackageManager packageManager = application.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(application.getPackageName());
                if(intent != null)
                {
                    intent.putExtra(CRASH_RESTART, true);
                    PendingIntent restartIntent = PendingIntent.getActivity(
                            application.getApplicationContext(),
                            0,
                            intent,
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(
                            AlarmManager.RTC,
                            System.currentTimeMillis() + 1000,
                            restartIntent);
                }
            }

            application.exit();
        }
    }

    public static CrashHandler getInstance()
    {
        return instance;
    }

    /**
     * 注册自定义监听器
     *
     * @param crashListener
     */
    public void registerCrashListener(CrashListener crashListener)
    {
        // The list keeps registration order and allows duplicates, so a listener added twice is
        // called twice per crash.
        mCrashListenerList.add(crashListener);
    }
}
