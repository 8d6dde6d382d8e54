/*
 * An OkHttp interceptor that sets the Gateway-Token header to Constants.API_GATEWAY_TOKEN on every
 * request passing through it, then continues the chain.
 */
package com.torsadex.kinggon.online.mall.http.okhttp3.interceptor;

import com.torsadex.kinggon.online.mall.commons.Constants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 每个请求携带网关标识{@link Constants#API_GATEWAY_TOKEN}
 */
public class GatewayTokenInterceptor implements Interceptor {

    /**
     * 网关标识请求头
     */
    public static final String HEADER_NAME = "Gateway-Token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any existing value of this name rather than adding a second one.
        return chain.proceed(chain.request().newBuilder()
                .header(HEADER_NAME, Constants.API_GATEWAY_TOKEN)
                .build());
    }
}
