package com.torsadex.scwsl.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsadex.scwsl.AbstractCompatActivity;

/**
 * 通用WebView扩展活动，对WebView的各种事件进行拓展，继承后可方便的使用各种事件
 */
public abstract class AbstractBrowserActivity extends AbstractCompatActivity {
    /**
     * 绑定WebView
     */
    protected WebView mWebView;

    /**
     * 绑定WebView
     * @param webView WebView
     */
    public void setWebView(@NonNull WebView webView) {
        mWebView = webView;
        configureWebSettings();

        configureBrowser();

        mWebView.setWebViewClient(webViewClient);

        mWebView.setWebChromeClient(webChromeClient);
    }

    /**
     * 配置浏览器设置
     */
    protected void configureBrowser() {

    }

    /**
     * 设置Web需要启用的功能（JavaScript支持、因为需要与JavaScript对接，所以允许使用文件、开启WebView缓存等）
     */
    protected void configureWebSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Script in a file page reaches neither other files nor other origins.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);// 支持viewport宽视口
        webSettings.setNeedInitialFocus(true);// 设置是否需要初始焦点
        webSettings.setLoadsImagesAutomatically(true);// 会自动加载图片
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置缓存模式
    }

    /**
     * @see WebViewClient 事件
     */

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            AbstractBrowserActivity.this.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return AbstractBrowserActivity.this.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AbstractBrowserActivity.this.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AbstractBrowserActivity.this.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AbstractBrowserActivity.this.onReceivedSslError(view, handler, error);
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AbstractBrowserActivity.this.onPageFinished(view, url);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            AbstractBrowserActivity.this.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            AbstractBrowserActivity.this.onReceivedHttpAuthRequest(view, handler, host, realm);
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            AbstractBrowserActivity.this.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return AbstractBrowserActivity.this.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            AbstractBrowserActivity.this.onUnhandledKeyEvent(view, event);
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            AbstractBrowserActivity.this.doUpdateVisitedHistory(view, url, isReload);
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    };

    /**
     * 拓展onLoadResource方法
     * @param view 控件
     * @param url 资源地址
     */
    protected void onLoadResource(WebView view, String url) {

    }

    /**
     * 拓展shouldOverrideUrlLoading方法
     * @param view 控件
     * @param url 资源地址
     * @return 继续检测
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    /**
     * 拓展onPageStarted方法
     * @param view 控件
     * @param url 资源地址
     */
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebSettings webSettings = view.getSettings();
        webSettings.setBlockNetworkImage(true);
    }

    /**
     * 拓展onReceivedError方法
     * @param view 控件
     * @param errorCode 错误码
     * @param description 错误描述
     * @param failingUrl 失败的URL
     */
    protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    /**
     * 拓展onReceivedSslError方法
     * @param view 控件
     * @param handler SslErrorHandler
     * @param error SslError
     */
    protected void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

    }

    /**
     * 拓展onPageFinished方法
     * @param view 控件
     * @param url 资源地址
     */
    protected void onPageFinished(WebView view, String url) {
        WebSettings webSettings = view.getSettings();
        webSettings.setBlockNetworkImage(false);
    }

    /**
     * 拓展onScaleChanged方法
     * @param view 控件
     * @param oldScale 老的比例
     * @param newScale 新的比例
     */
    protected void onScaleChanged(WebView view, float oldScale, float newScale) {

    }

    /**
     * 拓展 onReceivedHttpAuthRequest 方法
     * @param view 视图
     * @param handler 认证请求
     * @param host 域名
     * @param realm 范围
     */
    protected void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

    }

    /**
     * 拓展 onReceivedLoginRequest 方法
     * @param view 视图
     * @param realm 领域
     * @param account 登陆
     * @param args  参数
     */
    protected void onReceivedLoginRequest(WebView view, String realm, String account, String args) {

    }

    /**
     * 拓展 shouldOverrideKeyEvent 方法
     * @param view 视图
     * @param event 按键事件
     */
    protected boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }

    /**
     * 拓展 onUnhandledKeyEvent 方法
     * @param view 视图
     * @param event 按键事件
     */
    protected void onUnhandledKeyEvent(WebView view, KeyEvent event) {

    }

    /**
     * 拓展 doUpdateVisitedHistory 方法
     * @param view 视图
     * @param url url地址
     * @param isReload 是否为重载
     */
    protected void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

    }

    /**
     * @see WebChromeClient 事件拦截
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            AbstractBrowserActivity.this.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            AbstractBrowserActivity.this.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            AbstractBrowserActivity.this.onReceivedIcon(view, icon);
        }

        @Override
        public void onCloseWindow(WebView window) {
            AbstractBrowserActivity.this.onCloseWindow(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return AbstractBrowserActivity.this.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return AbstractBrowserActivity.this.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return AbstractBrowserActivity.this.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return AbstractBrowserActivity.this.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return AbstractBrowserActivity.this.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return AbstractBrowserActivity.this.onConsoleMessage(consoleMessage);
        }
    };

    /**
     * 拓展 onProgressChanged 方法
     * @param view 视图
     * @param newProgress 新的进度
     */
    protected void onProgressChanged(WebView view, int newProgress) {

    }

    /**
     * 拓展 onReceivedTitle 方法
     * @param view 视图
     * @param title 标题
     */
    protected void onReceivedTitle(WebView view, String title) {

    }

    /**
     * 拓展 onReceivedIcon 方法
     * @param view 视图
     * @param icon 图标
     */
    protected void onReceivedIcon(WebView view, Bitmap icon) {

    }

    /**
     * 拓展 onCloseWindow 方法
     * @param window 窗口
     */
    protected void onCloseWindow(WebView window) {

    }

    /**
     * 拓展 onCreateWindow 方法
     * @param view 视图
     * @param isDialog 是否为对话框
     * @param isUserGesture 是否有手势
     * @param resultMsg 返回信息
     * @return 是否创建成功
     */
    protected boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return true;
    }

    /**
     * 拓展 onJsAlert 方法
     * @param view 视图
     * @param url 地址
     * @param message 信息
     * @param result 是否确认
     * @return 是否拦截
     */
    protected boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /**
     * 拓展 onJsConfirm 方法
     * @param view 视图
     * @param url 地址
     * @param message 信息
     * @param result 是否确认
     * @return 是否拦截
     */
    protected boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /**
     * 拓展 onJsPrompt 方法
     * @param view 视图
     * @param url 地址
     * @param message 信息
     * @param defaultValue 默认返回结果
     * @param result 是否确认
     * @return 是否拦截
     */
    protected boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    /**
     * 拓展 onJsBeforeUnload 方法
     * @param view 视图
     * @param url 地址
     * @param message 信息
     * @param result 是否确认
     * @return 是否拦截
     */
    protected boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /**
     * 拓展 onConsoleMessage 方法
     * @param consoleMessage  控制台信息
     */
    protected boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        int lineNumber = consoleMessage.lineNumber();
        String sourceID = consoleMessage.sourceId();
        String messageLevel = String.valueOf(consoleMessage.messageLevel());

        Log.i("[WebView]", String.format("[%s] sourceID: %s lineNumber: %d message: %s", messageLevel, sourceID, lineNumber, message));
        return false;
    }
}
