package com.torsadex.kinggon.online.mall.activity.address;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.card.CardRecyclerView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Asks the stand-in server through the app's gateway and reads the address cards. */
final class AddressTestSupport {
    private AddressTestSupport() {
    }

    /** Calls the server with name/value pairs and waits for its answer. */
    static ApiResult call(ApiGateway.API api, Object... nameValues) {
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
        TestSupport.waitUntil("the answer to " + api, () -> answer.get() != null);
        return answer.get();
    }

    /** The signed-in user's addresses as the server holds them. */
    static JsonArray serverAddresses() {
        Object userId = ((KinggonOnlineMallApplication) KinggonOnlineMallApplication.getInstance()).getLoginUserInfo().get("fid");
        return call(ApiGateway.API.USER_ADDRESS_QUERY, "userId", userId.toString()).data.getAsJsonArray();
    }

    static JsonObject serverAddress(int fid) {
        for (JsonElement address : serverAddresses()) {
            if (address.getAsJsonObject().get("fid").getAsInt() == fid) {
                return address.getAsJsonObject();
            }
        }
        return null;
    }

    /** The card of an address, or null when it isn't listed. */
    static View card(Activity activity, int fid) {
        return ((View) activity.findViewById(R.id.card_recycler_view)).findViewWithTag("TAG_ADDRESS_CARD_LAYOUT_" + fid);
    }

    static void waitForCards(Activity activity, int count) {
        CardRecyclerView cards = (CardRecyclerView) activity.findViewById(R.id.card_recycler_view);
        TestSupport.waitUntil(count + " address cards", () -> cards.getAdapter().getItemCount() == count && cards.getChildCount() == count);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether the card's check box shows the checked image. */
    static boolean checked(View card) {
        ImageView image = (ImageView) card.findViewById(R.id.image_view);
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.mipmap.check_box_checked;
    }
}
