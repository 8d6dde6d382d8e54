/*
 * Builds a plugin manager for the configured WebView, exposes it to page script, and forwards
 * activity results to it.
 */
package com.torsadex.scwsl.web.plugin;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.torsadex.scwsl.web.AbstractBrowserActivity;

/**
 * WebView扩展（插件支持）
 */
public abstract class AbstractPluginBrowserActivity extends AbstractBrowserActivity {
    /**
     * 绑定WebView时配置管理器
     */
    protected WebPluginManager mPluginManager;

    @Override
    public void setWebView(@NonNull WebView webView) {
        // Must run first: it assigns mWebView, which the manager below is built on.
        super.setWebView(webView);
        mPluginManager = new WebPluginManager(this, mWebView);
        // 添加插件管理至WebView
        mWebView.addJavascriptInterface(mPluginManager, mPluginManager.getInterfaceName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Needs setWebView to have run, otherwise mPluginManager is still null here.
        mPluginManager.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
