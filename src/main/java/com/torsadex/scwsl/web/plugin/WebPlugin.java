package com.torsadex.scwsl.web.plugin;

public interface WebPlugin {
    /**
     * 执行插件
     *
     * @param methodName 执行的方法名称
     * @param param      插件所需参数
     * @return 执行结果
     */
    String execute(String methodName, String param);

    /**
     * 回调WebView
     *
     * @param callbackMethod 回调的方法
     * @param params         参数
     */
    void callback(String callbackMethod, String params);

    /**
     * 获取插件的名称
     *
     * @return 插件名称
     */
    String getPluginName();
}
