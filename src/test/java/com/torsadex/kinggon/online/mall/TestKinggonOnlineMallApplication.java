package com.torsadex.kinggon.online.mall;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.soloader.SoLoader;

/**
 * Test-only Application, picked by Robolectric by its name. Robolectric has no native library
 * folder, so SoLoader (called by Fresco.initialize) is put in test mode. Fresco's static state
 * outlives the previous test's Application: it is shut down first, so that its initialization
 * tells when this Application's asynchronous init is done. The stand-in server is started (or reset
 * to its seed) first, so that every test's app start meets the server in a known state. The app's
 * own onCreate runs unchanged; then its asynchronous init is waited for, so that no test leaves it
 * running into the next one. It counts the runs of the app's crash-restart hook.
 */
public class TestKinggonOnlineMallApplication extends KinggonOnlineMallApplication {
    /** How often the app's crash-restart hook ran. */
    int crashRestarts;

    @Override
    public void afterCrashRestart() {
        crashRestarts++;
    }

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        Fresco.shutDown();
        TestSupport.startServer(this);
        super.onCreate();
        long end = System.currentTimeMillis() + 15_000;
        while (!ImagePipelineFactory.hasBeenInitialized() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
