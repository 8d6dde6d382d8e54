/*
 * Gives Retrofit a GsonConverterFactory built on the caller's Gson, so request and response bodies
 * use that Gson's settings.
 */
package com.torsadex.kinggon.online.mall.http.retrofit.converter;

import com.google.gson.Gson;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 以给定的Gson读写请求与响应体（如{@link com.torsadex.kinggon.online.mall.http.ApiResult}）
 */
public final class AppGsonConverterFactory {

    /**
     * Has no instances; only the static create is used.
     */
    private AppGsonConverterFactory() {
    }

    public static Converter.Factory create(Gson gson) {
        return GsonConverterFactory.create(gson);
    }
}
