package com.torsadex.scwsl.web.plugin;

public abstract class AbstractWebPlugin<T extends com.torsadex.scwsl.web.plugin.AbstractPluginBrowserActivity> implements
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
    public void callback(String callbackMetnod, String params) {
        mPluginManager.doCallback(getPluginName(), callbackMetnod, params);
    }
}
