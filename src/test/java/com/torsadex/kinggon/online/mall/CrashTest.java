/*
 * Drives the crash handler by hand with an exception and checks its two effects. One log file
 * appears under the app's external crash folder and holds the exception's text. The shared
 * preferences also get a crash flag and a timestamp, which the next start reads.
 */
package com.torsadex.kinggon.online.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.torsadex.scwsl.crash.CrashHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An uncaught exception is logged under crash/ and flagged for the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void uncaughtExceptionWritesLogAndCrashFlag() throws Exception {
        KinggonOnlineMallApplication app = TestSupport.startedApplication();
        // a first launch follows no crash
        assertEquals(0, ((TestKinggonOnlineMallApplication) app).crashRestarts);
        // Taken before the crash, so the stored timestamp can be checked as not earlier than it.
        long before = System.currentTimeMillis();

        // Called directly rather than by throwing, so the test keeps running and can read what was
        // written.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));

        File[] logs = app.getExternalFilesDir("crash").listFiles();
        assertNotNull(logs);
        // One file for the one crash raised here.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("IllegalStateException: boom in test"));

        SharedPreferences preferences = app.getSharedPreferences();
        assertTrue(preferences.getBoolean(CrashHandler.LAST_CRASH_EXIT, false));
        // Zero is the default when the key is missing, so this also fails if no timestamp was
        // stored.
        assertTrue(preferences.getLong(CrashHandler.LAST_CRASH_TIMESTAMP, 0) >= before);
    }
}
