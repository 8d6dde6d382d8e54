/*
 * Starts the application, removes the active network from the shadow ConnectivityManager, then
 * requests the hot products through HttpService. The request's callback records each of its three
 * methods that runs. After a short wait the test expects the no-network toast and an empty record,
 * so no callback method may run when there is no connection.
 */
package com.torsadex.kinggon.online.mall.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** With the network down a request only shows the no-network message. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRequestTest {

    @Test
    public void requestWithoutNetworkShowsMessageAndCallsNothing() {
        KinggonOnlineMallApplication app = TestSupport.startedApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo is how a ConnectivityManager reports that no network is
        // connected.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        final List<String> calls = new ArrayList<>();
        HttpService.requestApiGateway(ApiGateway.API.PRODUCT_HOT, null, new HttpService.ApiGatewayCallback() {
            @Override
            public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
                calls.add("callback");
            }

            @Override
            public void onCompleted(ApiGateway.API requestApi) {
                calls.add("completed");
            }

            @Override
            public void onError(ApiGateway.API requestApi, Throwable t) {
                calls.add("error");
            }
        });
        // Without this wait, an empty record could only mean that a callback had not run yet, not
        // that none would run.
        TestSupport.settle(300);

        assertEquals(app.getString(R.string.message_not_network), ShadowToast.getTextOfLatestToast());
        // The record serves as the failure message, naming any callback that did run.
        assertTrue(calls.toString(), calls.isEmpty());
    }
}
