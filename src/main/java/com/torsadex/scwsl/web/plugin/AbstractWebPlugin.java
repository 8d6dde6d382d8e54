/*
 * Base for plugins: holds the manager and its activity, and sends callbacks to the page under the
 * plugin's own name.
 */
package com.torsadex.scwsl.web.plugin;

public abstract class AbstractWebPlugin<T extends AbstractPluginBrowserActivity> implements
        WebPlugin {
    protected final T mActivity;

    protected final WebPluginManager mPluginManager;

    public AbstractWebPlugin(WebPluginManager pluginManager) {
        if (pluginManager == null) {
            throw new NullPointerException("PluginManager不能为空");
        }
        mPluginManager = pluginManager;
        mActivity = (T) mPluginManager.getActivity();
    }

    @Override
    public void callback(String callbackMethod, String params) {
        // getPluginName must equal the registration key, or doCallback finds no plugin and reports
        // it unregistered.
        mPluginManager.doCallback(getPluginName(), callbackMethod, params);
    }
}
