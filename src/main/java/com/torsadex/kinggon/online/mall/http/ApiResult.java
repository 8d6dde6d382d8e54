/*
 * Holds one decoded gateway response: the raw data element, the action message object with its
 * status code and message, and optional upload file information. Gson fills actionMessage from the
 * "actionMsg" key and the other two fields from keys matching their names.
 */
package com.torsadex.kinggon.online.mall.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 服务端Api处理结果封装，<br>
 * "data"字段的值以JsonElement保存。
 *
 */
public class ApiResult {

    public static final String MESSAGE = "message";//消息描述
    public static final String DATA    = "data";//服务端返回的数据字段
    public static final String CODE    = "code";//状态码
    
    //服务端返回的数据
    public final JsonElement data;
    //服务端Action执行消息返回值(状态码、消息描述)
    @SerializedName("actionMsg")
    public final JsonObject  actionMessage;
    //上传的文件信息
    public final JsonObject  uploadFileInfo;

    public ApiResult(JsonObject actionMessage, JsonElement data) {
        // The two-argument form leaves uploadFileInfo null.
        this(actionMessage, data, null);
    }

    public ApiResult(JsonObject actionMessage, JsonElement data, JsonObject uploadFileInfo) {
        this.data = data;
        this.actionMessage = actionMessage;
        this.uploadFileInfo = uploadFileInfo;
    }
}
