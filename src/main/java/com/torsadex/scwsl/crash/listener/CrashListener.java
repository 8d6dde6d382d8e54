/*
 * Callback that receives the thread and throwable of an uncaught exception.
 */
package com.torsadex.scwsl.crash.listener;

public interface CrashListener
{
    void uncaughtException(Thread thread, Throwable t);
}
