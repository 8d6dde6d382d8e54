/*
 * Writes each uncaught exception to a log file in a fixed directory. uncaughtException reads the
 * time once and uses that reading for both the file name and the header. The file name is fourteen
 * digits from year down to second, followed by .log. It then writes the thread description and the
 * full stack trace from getExceptionInfo between separator lines. Write failures are printed and
 * not rethrown, so the calling handler goes on with its other listeners.
 */
package com.torsadex.scwsl.crash.listener.impl;

import com.torsadex.scwsl.crash.listener.CrashListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * save to local file when exception occurred
 */
public class LocalCrashListener implements CrashListener
{
    /**
     * Fields run from year down to second, so the file names sort in time order.
     */
    private final SimpleDateFormat DF_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
    private final SimpleDateFormat DF_yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Directory for log files; nothing here creates it, so if it is missing createNewFile throws
     * and no report is written.
     */
    private final String crashFilePath;

    public LocalCrashListener(String crashFilePath)
    {
        this.crashFilePath = crashFilePath;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        Calendar c = Calendar.getInstance();
        File crashFile = new File(this.crashFilePath, DF_yyyyMMddHHmmss.format(c.getTime()) + ".log");


        BufferedWriter w = null;

        try
        {
            if (!crashFile.exists())
            {
                crashFile.createNewFile();
            }
            // Append mode means two crashes within the same second share one file name and are
            // added to it instead of overwriting it.
            w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(crashFile, true), Charset.forName("UTF-8")));
            w.write("==============================================================================\n");
            w.write("异常时间：");
            w.write(DF_yyyy_MM_dd_HH_mm_ss.format(c.getTime()));
            w.write("\n==============================================================================\n");
            w.write("异常线程：");
            w.write(thread.toString());
            w.write("\n==============================================================================\n");
            w.write("异常信息：");
            w.write(getExceptionInfo(ex));
            w.write("\n==============================================================================\n");
            // Flushing inside the try makes a write error surface here as IOException, not at
            // close, where it would be ignored.
            w.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // w is still null when the file could not be created or opened, leaving nothing to
            // close.
            if (w != null)
            {
                try
                {
                    w.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    // 获取printStacktrace信息
    protected String getExceptionInfo(Throwable ex)
    {
        String ret;

        try
        {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // Prints the full trace, including any cause chain, into memory instead of to the
            // console.
            ex.printStackTrace(printWriter);

            ret = writer.toString();
            printWriter.close();
            writer.close();
        }
        catch (Exception e)
        {
            // Fallback keeps the report non-empty; a throwable with no message yields text ending
            // in null.
            ret = "bad getExceptionInfo; " + ex.getMessage();
        }

        return ret;
    }

}
