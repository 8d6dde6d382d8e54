/*
 * Static helpers shared by the address tests: they query the signed-in user's addresses from the
 * server through TestSupport.call, and they find address cards in an activity's card list by view
 * tag. serverAddresses needs a user to be signed in, because it reads the user id from the
 * application's login info. serverAddress and card return null when nothing matches.
 */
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
import com.torsadex.scwsl.card.CardRecyclerView;

/** Reads the signed-in user's addresses from the stand-in server, and the address cards. */
final class AddressTestSupport {
    private AddressTestSupport() {
    }

    /** The signed-in user's addresses as the server holds them. */
    static JsonArray serverAddresses() {
        // A user must be signed in first, because the user id is the login info's fid entry.
        Object userId = ((KinggonOnlineMallApplication) KinggonOnlineMallApplication.getInstance()).getLoginUserInfo().get("fid");
        return TestSupport.call(ApiGateway.API.USER_ADDRESS_QUERY, "userId", userId.toString()).getAsJsonArray();
    }

    static JsonObject serverAddress(int fid) {
        // Each call runs a fresh server query and scans it in order. The first address whose fid
        // matches is returned, and null means the server holds none with that fid.
        for (JsonElement address : serverAddresses()) {
            if (address.getAsJsonObject().get("fid").getAsInt() == fid) {
                return address.getAsJsonObject();
            }
        }
        return null;
    }

    /** The card of an address, or null when it isn't listed. */
    static View card(Activity activity, int fid) {
        // Each card is tagged with the prefix TAG_ADDRESS_CARD_LAYOUT_ followed by the address
        // fid, so fid 7 gives TAG_ADDRESS_CARD_LAYOUT_7. findViewWithTag only finds cards that are
        // currently laid out as child views.
        return ((View) activity.findViewById(R.id.card_recycler_view)).findViewWithTag("TAG_ADDRESS_CARD_LAYOUT_" + fid);
    }

    static void waitForCards(Activity activity, int count) {
        CardRecyclerView cards = (CardRecyclerView) activity.findViewById(R.id.card_recycler_view);
        // Both counts must match. The adapter can hold count cards before the recycler view has
        // laid out that many children, and card would then still return null.
        TestSupport.waitUntil(count + " address cards", () -> cards.getAdapter().getItemCount() == count && cards.getChildCount() == count);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether the card's check box shows the checked image. */
    static boolean checked(View card) {
        ImageView image = (ImageView) card.findViewById(R.id.image_view);
        // Compares the resource id that the Robolectric shadow records for the drawable, not the
        // drawn pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.mipmap.check_box_checked;
    }
}
