package com.torsadex.scwsl.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.webkit.WebView;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J23: the web plugin bridge of a browser activity. */
@RunWith(RobolectricTestRunner.class)
public class WebPluginManagerTest {

    /** A browser screen as a library caller writes it. */
    public static class BrowserActivity extends AbstractPluginBrowserActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            WebView webView = new WebView(this);
            setContentView(webView);
            setWebView(webView);
        }
    }

    @Test
    public void registeredPluginsRunAndUnknownOnesOnlyShowAMessage() {
        TestSupport.startedApplication();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebPluginManager manager = activity.mPluginManager;

        manager.registerPlugin("webNothing");
        assertEquals("未找到名称为webNothing的插件", ShadowToast.getTextOfLatestToast());
        assertNull(manager.execute("webNothing", "open", "{}"));
        assertEquals("插件webNothing未注册", ShadowToast.getTextOfLatestToast());

        manager.registerPlugin("webStartPage");
        assertEquals("false", manager.execute("webStartPage", "open", "{}"));
        assertFalse(activity.isFinishing());

        manager.registerPlugin("webClose");
        assertEquals("true", manager.execute("webClose", null, null));
        assertTrue(activity.isFinishing());
    }
}
