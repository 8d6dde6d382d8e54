package com.torsadex.kinggon.online.mall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.util.function.BooleanSupplier;

/** Waits for the app's background threads while running the paused main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Idles the main looper until the condition holds, failing after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Lets background threads run for the given time while idling the main looper. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the Application's asynchronous init, whose last step initializes Fresco. */
    public static KinggonOnlineMallApplication startedApplication() {
        waitUntil("the application's asynchronous init", ImagePipelineFactory::hasBeenInitialized);
        return (KinggonOnlineMallApplication) KinggonOnlineMallApplication.getInstance();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
