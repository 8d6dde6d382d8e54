package com.torsadex.kinggon.online.mall.activity.order;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Calls the stand-in server through HttpService, waits for a successful answer and returns its data. */
public final class ServerCalls {
    private ServerCalls() {
    }

    public static JsonElement call(ApiGateway.API api, Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        AtomicReference<ApiResult> answer = new AtomicReference<>();
        HttpService.requestApiGateway(api, params, new HttpService.SimpleApiGatewayCallback() {
            @Override
            public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
                answer.set(apiResult);
            }
        });
        TestSupport.waitUntil("the answer of " + api, () -> answer.get() != null);
        assertEquals(answer.get().actionMessage.toString(), 0, answer.get().actionMessage.get("code").getAsInt());
        return answer.get().data;
    }

    /** A new pending order of demo (user 1): two of product 101 to address 301. */
    public static JsonObject addPendingOrder() {
        return call(ApiGateway.API.ORDER_ADD, "userId", 1, "addressId", 301,
                "orderProductList", "[{\"fid\":101,\"quantity\":2}]").getAsJsonObject();
    }
}
