/*
 * Tests the web plugin bridge through BrowserActivity, a minimal AbstractPluginBrowserActivity.
 * Its WebView records whether each loadUrl ran on the main thread. Each test takes the manager
 * from the activity's mPluginManager field after setup. Plugins are registered by name, and
 * execute returns the plugin's result as a string, or null with a message for an unregistered
 * name. The tests cover registration and execution, the WebView's settings, and a call made on
 * another thread whose message is loaded into the page on the main thread.
 */
package com.torsadex.scwsl.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The web plugin bridge of a browser activity. */
@RunWith(RobolectricTestRunner.class)
public class WebPluginManagerTest {

    /** A browser screen as a library caller writes it; its WebView notes whether each load came on the main thread. */
    public static class BrowserActivity extends AbstractPluginBrowserActivity {
        final List<Boolean> loadsOnMainThread = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in place before the base activity
            // builds its views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            WebView webView = new WebView(this) {
                @Override
                public void loadUrl(String url) {
                    loadsOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                    super.loadUrl(url);
                }
            };
            setContentView(webView);
            // The base activity receives the WebView here, and the tests reach it again through
            // mPluginManager.getWebView().
            setWebView(webView);
        }
    }

    @Test
    public void registeredPluginsRunAndUnknownOnesOnlyShowAMessage() {
        TestSupport.startedApplication();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebPluginManager manager = activity.mPluginManager;

        manager.registerPlugin("webNothing");
        // Registering an unknown name only shows a toast and registers nothing. The execute below
        // shows this by returning null with its own message.
        assertEquals("未找到名称为webNothing的插件", ShadowToast.getTextOfLatestToast());
        assertNull(manager.execute("webNothing", "open", "{}"));
        assertEquals("插件webNothing未注册", ShadowToast.getTextOfLatestToast());

        manager.registerPlugin("webStartPage");
        // webStartPage answers "false" and leaves the activity open, while webClose answers "true"
        // and finishes it.
        assertEquals("false", manager.execute("webStartPage", "open", "{}"));
        assertFalse(activity.isFinishing());

        manager.registerPlugin("webClose");
        // webClose is run with null action and arguments, so it needs neither.
        assertEquals("true", manager.execute("webClose", null, null));
        assertTrue(activity.isFinishing());
    }

    /** Pages run script, but a file page reaches neither other files nor other origins. */
    @Test
    public void filePagesAreKeptToThemselves() {
        TestSupport.startedApplication();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebSettings settings = activity.mPluginManager.getWebView().getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
    }

    /** A page calls the bridge on a thread of its own; messages still reach the screen and the page. */
    @Test
    public void callsFromThePagesThreadShowTheirMessages() throws Exception {
        TestSupport.startedApplication();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebPluginManager manager = activity.mPluginManager;

        // Before webMessage is registered, the message goes to a toast, which exists only after
        // the main looper runs.
        onBridgeThread(() -> manager.execute("webNothing", "open", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("插件webNothing未注册", ShadowToast.getTextOfLatestToast());

        manager.registerPlugin("webMessage");
        // Once webMessage is registered, the same message goes to the page instead, as a
        // javascript: URL calling that plugin's alert.
        onBridgeThread(() -> manager.execute("webNothing", "open", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:nativePluginManager.webMessage.alert( '插件webNothing未注册');",
                shadowOf(manager.getWebView()).getLastLoadedUrl());
        // A single load happened, and it ran on the main thread even though execute ran on the
        // bridge thread.
        assertEquals(List.of(true), activity.loadsOnMainThread);
    }

    private static void onBridgeThread(Runnable call) throws InterruptedException {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // A throwable on another thread would not fail the test, so it is caught here and reported
        // by the assertNull after join.
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        bridge.start();
        // Joining makes the call finish before the main looper is idled, so anything it posted is
        // already queued by then.
        bridge.join();
        assertNull(String.valueOf(failure.get()), failure.get());
    }
}
