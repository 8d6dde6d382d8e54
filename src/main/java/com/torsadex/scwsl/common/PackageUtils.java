package com.torsadex.scwsl.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用程序包信息工具
 */
public class PackageUtils {

    /**
     * 获取应用程序的meta-data
     *
     * @param context 上下文
     * @return meta-data，没有时为null
     */
    public static Bundle getContextMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 获取应用程序meta-data中的字符串
     *
     * @param context 上下文
     * @param key     名称
     * @return 值，没有时为null
     */
    public static String getContextMetaData(Context context, String key) {
        return getContextMetaData(context, key, null);
    }

    /**
     * 获取应用程序meta-data中的字符串
     *
     * @param context      上下文
     * @param key          名称
     * @param defaultValue 没有时的默认值
     * @return 值
     */
    public static String getContextMetaData(Context context, String key, String defaultValue) {
        Bundle bundle = getContextMetaData(context);
        return bundle == null ? defaultValue : bundle.getString(key, defaultValue);
    }
}
