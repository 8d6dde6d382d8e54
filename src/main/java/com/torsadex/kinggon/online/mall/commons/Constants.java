/*
 * Holds app-wide constants: a config-name prefix, date patterns, a shared Chinese-locale currency
 * formatter, a shared Gson instance, and the gateway and image server settings. The gateway and
 * image settings are read from the application's manifest meta-data through
 * KinggonOnlineMallApplication.getInstance() when the class is first loaded, so their values
 * depend on that instance being available at that moment. getImageUrl joins the image server
 * address with a relative path. The nested Table class names the local SQLite tables, and the
 * constant names of each enum are used directly as column names by the database helper and the
 * sync code, so renaming a constant changes the schema those classes build and write.
 */
package com.torsadex.kinggon.online.mall.commons;

import android.text.TextUtils;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.scwsl.common.PackageUtils;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * @Todo 全局常量 <p></p>
 */
public class Constants {

    /** APP 应用配置参数文件名称前缀 */
    public static final String APP_CONFIG_PREFIX = "KOM_$_";

    /** APP 应用参数：title */
    public static final String APP_PARAM_TITLE = "title";

    /** 日期格式化规则：yyyy-MM-dd */
    public static final String DF_YYYY_MM_DD = "yyyy-MM-dd";

    /** 日期格式化规则：yyyy-MM-dd kk:mm:ss */
    public static final String DF_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd kk:mm:ss";

    /** 日期格式化规则：HH:mm */
    public static final String DF_HH_MM = "HH:mm";

    /** 日期格式化规则：yyyyMMddkkmmssSSS */
    public static final String DF_YYYYMMDDHHMMSS_SSS = "yyyyMMddkkmmssSSS";

    /** 货币格式化处理 */
    public static final NumberFormat DF_MONEY = NumberFormat.getCurrencyInstance(Locale.CHINA);

    /** Json 数据处理 */
    public static final Gson APP_GSON = new Gson();

    /** API 网关 {@link ApiGateway} 标识*/
    public static final String API_GATEWAY_TOKEN = PackageUtils.getContextMetaData(KinggonOnlineMallApplication.getInstance(), "com.torsadex.kinggon.online.mall.API_GATEWAY_TOKEN");

    /** API 网关 {@link ApiGateway} 地址*/
    public static final String API_GATEWAY_ADDRESS = PackageUtils.getContextMetaData(KinggonOnlineMallApplication.getInstance(), "com.torsadex.kinggon.online.mall.API_GATEWAY_ADDRESS");

    /** 图片服务器 {@link ApiGateway} 地址*/
    private static final String API_BASR_IMAGE_ADDRESS = PackageUtils.getContextMetaData(KinggonOnlineMallApplication.getInstance(), "com.torsadex.kinggon.online.mall.API_BASR_IMAGE_ADDRESS");

    /** 图片完整地址：图片服务器地址 + 图片相对地址 */
    public static String getImageUrl(String imageUri){
        // A null or empty path returns the bare server address. Otherwise the two strings are
        // concatenated with no separator added, so an address ending in '/' plus 'a/b.jpg' yields
        // the address followed by 'a/b.jpg', and the slash must come from one of the two sides.
        return TextUtils.isEmpty(imageUri) ? API_BASR_IMAGE_ADDRESS : new StringBuilder(200).append(API_BASR_IMAGE_ADDRESS).append(imageUri).toString();
    }


    /** 数据库表 */
    public static final class Table {

        /** 历史登录记录 */
        public enum LOGIN_HISTORY {
            /** 主键 */
            ROW_ID,
            /** 用户名 */
            USERNAME,
            /** 用户密码 */
            PASSWORD,
            /** 上次登录时间 */
            LAST_LOGIN_TIME,
            /** 首次登录时间 */
            FIRST_LOGIN_TIME
            ;

            /**
             * Returns the SQL table name; the enum constants supply the column names through their
             * names, which is how KinggonOnlineMallDBHelper builds the CREATE TABLE statement.
             */
            public static final String getTableName(){return "LOGIN_HISTORY";}
        }

        /** 轮播商品 */
        public enum PRODUCT_CAROUSEL {
            /** ID */
            ROW_ID,

            /** 图片地址 */
            FIMG_URL,

            /** 数据同步时间戳 */
            SYSN_TIMESTAMP
            ;

            /**
             * Table name for the carousel enum; SYSN_TIMESTAMP is created with a CURRENT_TIMESTAMP
             * default.
             */
            public static final String getTableName(){return "PRODUCT_CAROUSEL";}
        }

        /** 商品类型标识 */
        public enum PRODUCT_TYPE {
            /** ID */
            ROW_ID,

            /** 商品类型编号 */
            FNUMBER,

            /** 商品类型名称 */
            FNAME,

            /** 商品类型单价 */
            FPRICE,

            /** 是否存在VIP价格 */
            FVIPBAL_TYPE,

            /** VIP商品类型 */
            VIPBAL_TYPE,

            /** 类型图片地址 */
            FIMG_URL,

            /** 数据同步时间戳 */
            SYSN_TIMESTAMP
            ;

            /**
             * Table name for the product type enum; all columns except the timestamp are created
             * as VARCHAR, FPRICE included.
             */
            public static final String getTableName(){return "PRODUCT_TYPE";}
        }

        /** 行政区划 */
        public enum ADMINISTRATIVE_REGION {
            /** ID */
            ROW_ID,

            /** 名称 */
            FNAME,

            /** 级别{1:省级地区，2：地市级地区，3：区县级地区} */
            FTYPE,

            /** 上级行政区划ID */
            FSUB_ID,

            /** 业务类型{1:开营业地区，2：开服务地区] */
            FBUSINESS,

            /** 数据同步时间戳 */
            SYSN_TIMESTAMP
            ;

            /**
             * SynchronousBasicsData fills this table: it clears it and reinserts ROW_ID through
             * FBUSINESS, leaving SYSN_TIMESTAMP to its column default.
             */
            public static final String getTableName(){return "ADMINISTRATIVE_REGION";}
        }

        //end Table
    }
}
