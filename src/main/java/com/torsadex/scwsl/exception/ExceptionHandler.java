/*
 * Passes exceptions that callers report with a short tip to listeners: each report is logged and
 * then handed to every registered ExceptionListener in order. Unlike the crash handler, it keeps
 * its listeners after each report and does not end the process, so it can be called any number of
 * times.
 */
package com.torsadex.scwsl.exception;

import android.util.Log;

import com.torsadex.scwsl.exception.listener.ExceptionListener;

import java.util.LinkedList;

public class ExceptionHandler
{
    private static ExceptionHandler instance = new ExceptionHandler();

    private LinkedList<ExceptionListener> mExceptionListenerList = new LinkedList<>();

    public void uncaughtException(String tip, Throwable exception)
    {
        Log.e("businessException", tip, exception);

        for (ExceptionListener exceptionListener : mExceptionListenerList)
        {
            // A listener that throws is skipped, so later listeners still receive the report.
            try
            {
                exceptionListener.uncaughtException(tip, exception);
            }
            catch (Throwable throwable)
            {
                // no-op
            }
        }
    }

    /**
     * 注册自定义监听器
     *
     * @param crashListener
     */
    public void registerExceptionListener(ExceptionListener crashListener)
    {
        mExceptionListenerList.add(crashListener);
    }

    public static ExceptionHandler getInstance()
    {
        return instance;
    }
}
