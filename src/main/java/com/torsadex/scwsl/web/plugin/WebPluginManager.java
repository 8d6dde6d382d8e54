/*
 * Lets page script create and call native plugins, and lets plugins call back into the page. A
 * static table shared by all managers maps names to plugin classes. registerPlugin creates one
 * instance per name for this manager, execute sends a call to that instance, and doCallback builds
 * a javascript: URL that calls interfaceName.pluginName.method(...) and loads it on the UI thread.
 * Problems go to the page through the webMessage plugin's alert callback when that plugin is
 * registered, otherwise to a toast. Activity results go to every listener added with
 * addActivityResultListener.
 */
package com.torsadex.scwsl.web.plugin;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.torsadex.scwsl.common.PackageUtils;
import com.torsadex.scwsl.web.ActivityResultListener;
import com.torsadex.scwsl.web.plugin.impl.WebClose;
import com.torsadex.scwsl.web.plugin.impl.WebMessage;
import com.torsadex.scwsl.web.plugin.impl.WebStartContextPlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WebView插件管理器
 */
public final class WebPluginManager<T extends AbstractPluginBrowserActivity> {
    /**
     * Shared by all managers; maps the names page script may register to plugin classes, and each
     * class needs a public constructor that takes a WebPluginManager.
     */
    private static final ConcurrentHashMap<String, Class<? extends WebPlugin>> PLUGIN_MAPPING;
    /**
     * Per-manager instances keyed by the registration name; execute and doCallback only act on
     * names present here.
     */
    private final ConcurrentHashMap<String, WebPlugin> mRegisterPlugin;

    private final ArrayList<ActivityResultListener> mResultListeners;
    private final String interfaceName;
    private final String TAG = "WebPluginManager";
    private final WebView mWebView;
    private final T mActivity;

    static {
        PLUGIN_MAPPING = new ConcurrentHashMap<>(10);
        PLUGIN_MAPPING.put("webClose", WebClose.class);
        PLUGIN_MAPPING.put("webMessage", WebMessage.class);
        PLUGIN_MAPPING.put("webStartPage", WebStartContextPlugin.class);
    }

    /**
     * 实例化窗口插件管理器
     * @param activity 活动
     * @param webView WebView
     * @param interfaceName 注入到JavaScript中的接口名称
     */
    public WebPluginManager(T activity, WebView webView, final String interfaceName) {
        this.mResultListeners = new ArrayList<>(10);
        mRegisterPlugin = new ConcurrentHashMap<>(10);
        mWebView = webView;
        mActivity = activity;
        this.interfaceName = interfaceName;
    }

    /**
     * 实例化窗口插件管理器
     * 从meta-data中获取注入的接口名称
     * @param activity 活动
     * @param webView WebView
     */
    public WebPluginManager(T activity, WebView webView) {
        // The same name is used for the object injected into JavaScript and as the prefix of every
        // callback script built in doCallback.
        this(activity, webView, PackageUtils.getContextMetaData(activity, "pluginInterfaceName", "nativePluginManager"));
    }

    /**
     * 获取注入的接口名称
     * @return 注入的接口名称
     */
    public String getInterfaceName() {
        return interfaceName;
    }

    /**
     * 执行插件
     *
     * @param pluginName 插件名称
     * @param methodName 方法名称
     * @param param      参数
     * @return 执行结果，插件未注册时为null
     */
    @JavascriptInterface
    public String execute(final String pluginName, String methodName, final String param) {
        // Stays null when the plugin is not registered, so the caller gets null.
        String execute = null;
        if (mRegisterPlugin.containsKey(pluginName)) {
            // A null or empty method name reaches the plugin as an empty string; param is passed
            // on unchanged.
            if (TextUtils.isEmpty(methodName)) {
                methodName = "";
            }
            execute = mRegisterPlugin.get(pluginName).execute(methodName, param);
        } else {
            makeText("插件", pluginName, "未注册");
        }
        return execute;
    }

    /**
     * 注册插件
     *
     * @param pluginName 插件名称
     */
    @JavascriptInterface
    public void registerPlugin(final String pluginName) {
        // Registering the same name again replaces the earlier instance, which drops any state it
        // held.
        if (PLUGIN_MAPPING.containsKey(pluginName) && PLUGIN_MAPPING.get(pluginName) != null) {
            Log.i(TAG, "注册插件" + pluginName);
            try {
                // 插件类名
                Class<? extends WebPlugin> pluginClazz = PLUGIN_MAPPING.get(pluginName);
                // 插件初始化方法
                Constructor<? extends WebPlugin> pluginConstructor = pluginClazz.getConstructor(WebPluginManager.class);
                // 初始化
                mRegisterPlugin.put(pluginName, pluginConstructor.newInstance(this));
            } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                // Covers a missing (WebPluginManager) constructor and failures inside it; nothing
                // is stored for this attempt.
                makeText("注册插件", pluginName, "失败");
            }
        } else {
            makeText("未找到名称为", pluginName, "的插件");
        }
    }

    /**
     * 回调WebView
     *
     * @param pluginName     插件名称
     * @param callbackMethod 回调方法
     * @param params         回调参数
     */
    public void doCallback(final String pluginName, final String callbackMethod, final String... params) {
        if (mRegisterPlugin.containsKey(pluginName)) {
            // Example with the default interface name: pluginName webMessage, callbackMethod alert
            // and one param it's give javascript:nativePluginManager.webMessage.alert( 'it\'s');
            StringBuilder callJavascriptMethod = new StringBuilder(1000);
            callJavascriptMethod.append("javascript:").append(getInterfaceName()).append(".");
            callJavascriptMethod.append(pluginName).append(".");
            callJavascriptMethod.append(callbackMethod);
            if (params.length > 0) {
                callJavascriptMethod.append("(");
                for (final String param : params) {
                    // Each parameter becomes a single-quoted string literal followed by a comma.
                    callJavascriptMethod.append(" '").append(escapeJavaScriptString(param)).append("',");
                }
                // Drops the comma after the last argument, so params a and b end as ( 'a', 'b');
                callJavascriptMethod.replace(callJavascriptMethod.length() - 1, callJavascriptMethod.length(), "");
                callJavascriptMethod.append(");");
            } else {
                // An empty params array calls the method with no arguments.
                callJavascriptMethod.append("();");
            }
            final String javascript = callJavascriptMethod.toString();
            // Bridge methods run on a JavaScript thread; the WebView is called on its own thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(javascript);
                }
            });
        } else {
            makeText("插件", pluginName, "未注册");
        }
    }

    /**
     * 转义单引号字符串中的特殊字符，防止参数破坏回调脚本
     * @param value 原始参数
     * @return 转义后的参数
     */
    private static String escapeJavaScriptString(final String value) {
        // Returns the text null, which doCallback still wraps in quotes, so the page receives the
        // string 'null' rather than a JavaScript null.
        if (value == null) {
            return "null";
        }
        final StringBuilder escaped = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            // Backslash, single quote, CR and LF each become a two-character escape, because left
            // raw they would end the quoted literal or break the one-line script; every other
            // character is copied as is. Example: a\b becomes a\\b.
            switch (c) {
                case '\\':
                    escaped.append("\\\\");
                    break;
                case '\'':
                    escaped.append("\\'");
                    break;
                case '\n':
                    escaped.append("\\n");
                    break;
                case '\r':
                    escaped.append("\\r");
                    break;
                default:
                    escaped.append(c);
                    break;
            }
        }
        return escaped.toString();
    }

    /**
     * 添加Activity返回监听
     * @param activityResultListener Activity返回监听
     */
    public void addActivityResultListener(ActivityResultListener activityResultListener) {
        // Listeners are never removed, and a listener added twice is called twice.
        mResultListeners.add(activityResultListener);
    }

    /**
     * 当Activity返回时触发的事件
     * @param requestCode 请求代码
     * @param resultCode 返回代码
     * @param intent 意图
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Size is read once, so a listener added while the loop runs is not called for this
        // result; the others are called in the order they were added.
        final int size = mResultListeners.size();
        for (int i = 0; i < size; i++) {
            mResultListeners.get(i).onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 获取当前管理的Activity
     * @return 当前管理的Activity
     */
    public T getActivity() {
        return mActivity;
    }

    /**
     * 获取WebView
     * @return WebView
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * 弹出文本提示
     * @param messages 文本信息
     */
    private void makeText(final Object... messages) {
        // Joins the parts with no separator, e.g. 插件, x, 未注册 gives 插件x未注册.
        final StringBuilder tmp = new StringBuilder(200);
        for (final Object message : messages) {
            tmp.append(message);
        }
        // When webMessage is registered, the text goes to the page as webMessage.alert; this does
        // not loop, because doCallback only calls makeText for names that are not registered.
        if (mRegisterPlugin.containsKey("webMessage")) {
            doCallback("webMessage", "alert", tmp.toString());
        } else {
            // A toast needs a looper, so it is shown from the main thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, tmp.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
