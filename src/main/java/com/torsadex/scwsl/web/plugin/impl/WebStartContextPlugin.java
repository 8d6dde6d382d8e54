/*
 * Plugin named webStartPage that also listens for activity results through the plugin manager. Its
 * execute replies with the string false, and if an exception is thrown it shows a long toast first
 * and then gives the same reply.
 */
package com.torsadex.scwsl.web.plugin.impl;

import android.content.Intent;
import android.widget.Toast;

import com.torsadex.scwsl.web.ActivityResultListener;
import com.torsadex.scwsl.web.plugin.AbstractWebPlugin;
import com.torsadex.scwsl.web.plugin.WebPluginManager;

public class WebStartContextPlugin extends AbstractWebPlugin implements ActivityResultListener{
	public static final String PLUGIN_NAME = "webStartPage";
	public WebStartContextPlugin(WebPluginManager pluginManager) {
		super(pluginManager);
		// Adds this instance to the manager's activity result listeners as soon as it is built.
		pluginManager.addActivityResultListener(this);
	}

	@Override
	public String getPluginName() {
		return PLUGIN_NAME;
	}

	@Override
	public String execute(String callMethod, String params) {
		try {
			return Boolean.FALSE.toString();
		} catch (Exception e) {
			Toast.makeText(mActivity, "参数设置错误", Toast.LENGTH_LONG).show();
		}
		return Boolean.FALSE.toString();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	

}
