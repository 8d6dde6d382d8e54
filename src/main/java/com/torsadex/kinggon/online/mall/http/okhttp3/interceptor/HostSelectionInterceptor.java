/*
 * An OkHttp interceptor that sends each request to the scheme, host and port of
 * Constants.API_GATEWAY_ADDRESS. The path, query and headers are kept.
 */
package com.torsadex.kinggon.online.mall.http.okhttp3.interceptor;

import com.torsadex.kinggon.online.mall.commons.Constants;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * 将请求发往{@link Constants#API_GATEWAY_ADDRESS}的协议、主机与端口
 */
public class HostSelectionInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The address is parsed on every request, not cached. If it does not parse, HttpUrl.parse
        // returns null and the request goes out unchanged.
        HttpUrl gateway = HttpUrl.parse(Constants.API_GATEWAY_ADDRESS);
        if (gateway != null) {
            // gateway.port() gives the scheme's default port when the address names none, for
            // example 443 for https.
            HttpUrl url = request.url().newBuilder()
                    .scheme(gateway.scheme())
                    .host(gateway.host())
                    .port(gateway.port())
                    .build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
