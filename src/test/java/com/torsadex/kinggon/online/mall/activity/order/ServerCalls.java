package com.torsadex.kinggon.online.mall.activity.order;

import com.google.gson.JsonObject;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.http.ApiGateway;

/** Orders made on the stand-in server for the tests. */
public final class ServerCalls {
    private ServerCalls() {
    }

    /** A new pending order of demo (user 1): two of product 101 to address 301. */
    public static JsonObject addPendingOrder() {
        return TestSupport.call(ApiGateway.API.ORDER_ADD, "userId", 1, "addressId", 301,
                "orderProductList", "[{\"fid\":101,\"quantity\":2}]").getAsJsonObject();
    }
}
