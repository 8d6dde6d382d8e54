/*
 * Pairs each screen of the app with a request code for starting it for a result and the result
 * code it reports back. Every constant here uses Activity.RESULT_OK as its result code, and each
 * has a distinct request code, so screens are told apart only by requestCode.
 */
package com.torsadex.kinggon.online.mall.commons;

import android.app.Activity;

public enum ActivityStartResultCode {

    /** 首页 */
    MAIN(10000, Activity.RESULT_OK),

    /** 购物车 */
    BASKET(10010, Activity.RESULT_OK),

    /** 搜索首页 */
    SEARCH(11010, Activity.RESULT_OK),

    /** 扫一扫 */
    SCAN(11020, Activity.RESULT_OK),

    /** 登录 */
    LOGIN(12010, Activity.RESULT_OK),

    /** 注册 */
    REGISTER(12020, Activity.RESULT_OK),

    /** 重置密码 */
    RESER_PASSWORD(12030, Activity.RESULT_OK),

    /** 忘记密码 */
    FORGET_PASSWORD(12031, Activity.RESULT_OK),

    /** 账户详情 */
    ACCOUNT_INFO(12040, Activity.RESULT_OK),

    /** 我的二维码 */
    MY_QR_CODE(12041, Activity.RESULT_OK),

    /** 我的收货地址 */
    MY_RECEIPT_ADDRESS(12042, Activity.RESULT_OK),

    /** 我的收货地址添加 */
    MY_RECEIPT_ADDRESS_ADD(12043, Activity.RESULT_OK),

    /** 我的积分 */
    MY_INTEGRAL(12044, Activity.RESULT_OK),

    /** 我的权益 */
    MY_RIGHTS_AND_INTERESTS(12045, Activity.RESULT_OK),

    /** 联系我们 */
    MY_CONTACT_US(12046, Activity.RESULT_OK),

    /** 我的订单 */
    MY_ORDER(12050, Activity.RESULT_OK),

    /** 我的订单添加 */
    MY_ORDER_ADD(12051, Activity.RESULT_OK),

    /** 我的订单详情 */
    MY_ORDER_DETAIL(12052, Activity.RESULT_OK),

    /** 类型列表{一级}*/
    GOODS_TYPE_LIST(12060, Activity.RESULT_OK),

    /** 商品信息*/
    GOODS_INFO(12061, Activity.RESULT_OK),

    /** 地址管理 */
    MY_ADDRESS_MANAGER(12070, Activity.RESULT_OK),

    /** 地址管理--添加 */
    MY_ADDRESS_ADD(12071, Activity.RESULT_OK),

    /** 选择地址 */
    MY_ADDRESS_SELECT(12072, Activity.RESULT_OK),

    /** 设置 */
    SETTING(99000, Activity.RESULT_OK)
    //end enum
    ;

    /**
     * Set from the second constructor argument; it is RESULT_OK for every constant.
     */
    public final int resultCode;

    public final int requestCode;

    /**
     * The first argument is the request code and the second the result code, which is the reverse
     * of the field order above; for example, MAIN(10000, RESULT_OK) gives requestCode 10000.
     */
    ActivityStartResultCode(int requestCode, int resultCode){
        this.resultCode = resultCode;
        this.requestCode = requestCode;
    }
}
