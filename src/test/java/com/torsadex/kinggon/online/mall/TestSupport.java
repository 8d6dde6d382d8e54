package com.torsadex.kinggon.online.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.google.gson.JsonElement;
import com.torsadex.kinggon.online.mall.commons.Constants;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.kinggon.online.mall.stub.MallApiServer;
import com.torsadex.scwsl.common.PackageUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Waits for the app's background threads while running the paused main looper; runs the stand-in
 * server and signs in through it.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Idles the main looper until the condition holds, failing after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Lets background threads run for the given time while idling the main looper. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the Application's asynchronous init, whose last step initializes Fresco. */
    public static KinggonOnlineMallApplication startedApplication() {
        waitUntil("the application's asynchronous init", ImagePipelineFactory::hasBeenInitialized);
        return (KinggonOnlineMallApplication) KinggonOnlineMallApplication.getInstance();
    }

    /**
     * Makes sure the stand-in server runs on the port of the manifest's API_GATEWAY_ADDRESS and
     * resets its state to the seed. TestKinggonOnlineMallApplication calls it before each app start.
     */
    public static void startServer() {
        startServer(RuntimeEnvironment.getApplication());
    }

    static void startServer(Context context) {
        String address = PackageUtils.getContextMetaData(context, "com.torsadex.kinggon.online.mall.API_GATEWAY_ADDRESS");
        try {
            // The server lives as long as the sandbox's class loader, across test classes.
            MallApiServer.start(URI.create(address).getPort()).reset();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Calls the stand-in server through HttpService with name/value pairs; fails unless it succeeds. */
    public static JsonElement call(ApiGateway.API api, Object... nameValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put((String) nameValues[i], nameValues[i + 1]);
        }
        AtomicReference<ApiResult> answer = new AtomicReference<>();
        HttpService.requestApiGateway(api, params, new HttpService.SimpleApiGatewayCallback() {
            @Override
            public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
                answer.set(apiResult);
            }
        });
        waitUntil("the answer of " + api, () -> answer.get() != null);
        assertEquals(answer.get().actionMessage.toString(), 0, answer.get().actionMessage.get("code").getAsInt());
        return answer.get().data;
    }

    /** Logs in through USER_LOGIN and keeps the user as LoginActivity.onCallback does. */
    @SuppressWarnings("unchecked")
    public static LinkedHashMap<String, Object> signIn(String user, String password) {
        KinggonOnlineMallApplication app = startedApplication();
        JsonElement data = call(ApiGateway.API.USER_LOGIN, "userName", user, "password", password);
        LinkedHashMap<String, Object> userInfo = Constants.APP_GSON.fromJson(data, LinkedHashMap.class);
        userInfo.put("fid", data.getAsJsonObject().get("fid").getAsInt());
        app.setLoginUserInfo(userInfo);
        return userInfo;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
