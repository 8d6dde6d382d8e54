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
     * 网络连接变化监听，已注册时不为null
     */
    private static BroadcastReceiver mNetworkConnectReceiver = null;

    /**
     * 网络是否可用
     *
     * @param context 上下文
     * @return {@code true}可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 注册网络连接变化监听，网络断开时提示
     *
     * @param context 上下文
     */
    public static synchronized void registerNetworkConnectReceiver(Context context) {
        if (mNetworkConnectReceiver == null) {
            mNetworkConnectReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!isNetworkAvailable(context)) {
                        ViewUtils.makeText(context, "网络连接已断开");
                    }
                }
            };
            context.getApplicationContext().registerReceiver(mNetworkConnectReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * 注销网络连接变化监听
     *
     * @param context 上下文
     */
    public static synchronized void unregisterNetworkConnectReceiver(Context context) {
        if (mNetworkConnectReceiver != null) {
            context.getApplicationContext().unregisterReceiver(mNetworkConnectReceiver);
            mNetworkConnectReceiver = null;
        }
    }
}
