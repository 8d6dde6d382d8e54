/*
 * Plugin named webMessage that declares an alert method name but answers every execute call with
 * the string false.
 */
package com.torsadex.scwsl.web.plugin.impl;

import com.torsadex.scwsl.web.plugin.AbstractWebPlugin;
import com.torsadex.scwsl.web.plugin.WebPluginManager;

public class WebMessage extends AbstractWebPlugin {
	
	public class Method{
		public static final String ALERT = "alert";
	}

	public static final String PLUGIN_NAME = "webMessage";
	public WebMessage(WebPluginManager pluginManager) {
		super(pluginManager);
	}

	@Override
	public String getPluginName() {
		return PLUGIN_NAME;
	}

	@Override
	public String execute(String callMethod, String params) {
		// Neither callMethod nor params is read, so alert gets the same reply.
		return Boolean.FALSE.toString();
	}

	

}
