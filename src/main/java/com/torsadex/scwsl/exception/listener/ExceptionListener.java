/*
 * Callback that receives a tip string and throwable reported to ExceptionHandler.
 */
package com.torsadex.scwsl.exception.listener;

public interface ExceptionListener
{
    void uncaughtException(String tip, Throwable t);
}
