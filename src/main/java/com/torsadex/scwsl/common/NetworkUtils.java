/*
 * Reports whether an active, connected network exists, and can listen for CONNECTIVITY_ACTION
 * broadcasts to show a prompt when the connection drops. A single static receiver is registered on
 * the application context. mRegisteredContext records where it is registered, so repeated register
 * or unregister calls with the same application do nothing. Both calls are synchronized.
 */
package com.torsadex.scwsl.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetworkUtils {

    /**
     * 网络连接变化监听：网络断开时提示
     */
    private static final BroadcastReceiver NETWORK_CONNECT_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver checks the current state instead of reading the intent, so only a
            // broadcast that leaves no connected network shows the prompt.
            if (!isNetworkAvailable(context)) {
                ViewUtils.makeText(context, "网络连接已断开");
            }
        }
    };

    /**
     * 已注册监听的应用程序上下文，未注册时为null
     */
    private static Context mRegisteredContext = null;

    /**
     * 网络是否可用
     *
     * @param context 上下文
     * @return {@code true}可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is treated the same as having no network.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 注册网络连接变化监听，网络断开时提示
     *
     * @param context 上下文
     */
    public static synchronized void registerNetworkConnectReceiver(Context context) {
        // Using the application context means a call from any activity maps to the same
        // registration.
        Context applicationContext = context.getApplicationContext();
        if (mRegisteredContext != applicationContext) {
            applicationContext.registerReceiver(NETWORK_CONNECT_RECEIVER,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mRegisteredContext = applicationContext;
        }
    }

    /**
     * 注销网络连接变化监听
     *
     * @param context 上下文
     */
    public static synchronized void unregisterNetworkConnectReceiver(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Unregisters only where the receiver was registered. Otherwise nothing happens, which
        // avoids the exception unregisterReceiver throws for a receiver that is not registered.
        if (mRegisteredContext == applicationContext) {
            applicationContext.unregisterReceiver(NETWORK_CONNECT_RECEIVER);
            mRegisteredContext = null;
        }
    }
}
