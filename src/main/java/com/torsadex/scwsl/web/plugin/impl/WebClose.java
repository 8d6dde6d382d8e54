/*
 * Plugin named webClose whose execution finishes the host activity and reports the string true.
 */
package com.torsadex.scwsl.web.plugin.impl;

import com.torsadex.scwsl.web.plugin.AbstractWebPlugin;
import com.torsadex.scwsl.web.plugin.WebPluginManager;

public class WebClose extends AbstractWebPlugin {
	public static final String PLUGIN_NAME = "webClose";
	public WebClose(WebPluginManager pluginManager) {
		super(pluginManager);
	}

	@Override
	public String getPluginName() {
		return PLUGIN_NAME;
	}

	@Override
	public String execute(String callMethod, String params) {
		// The method name and params are ignored, so any call closes the activity.
		mActivity.finish();
		return Boolean.TRUE.toString();
	}

}
