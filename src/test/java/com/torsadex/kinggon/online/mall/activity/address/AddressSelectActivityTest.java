/*
 * Opens the address picker for an order. The default address is checked on arrival, and tapping
 * another address moves the check. OK then finishes with RESULT_OK and the chosen address as a
 * JSON string in the addressInfo extra. A newly registered user with no addresses gets a toast on
 * OK, and the picker stays open.
 */
package com.torsadex.kinggon.online.mall.activity.address;

import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.card;
import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.checked;
import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.waitForCards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.http.ApiGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Choosing the order's address returns it to the caller as addressInfo. */
@RunWith(RobolectricTestRunner.class)
public class AddressSelectActivityTest {

    @Test
    public void theDefaultIsPreselectedAndTheTappedOneIsReturned() {
        TestSupport.signIn("demo", "123456");
        AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
        waitForCards(select, 2);
        assertTrue(checked(card(select, 301)));
        assertFalse(checked(card(select, 302)));

        // Tapping a row moves the single check from the default to that row.
        card(select, 302).findViewById(R.id.click_item_layout).performClick();
        assertTrue(checked(card(select, 302)));
        assertFalse(checked(card(select, 301)));
        select.findViewById(R.id.action_bar_ok).performClick();

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The extra holds the whole address as JSON, so its id and contact can be read back.
        JsonObject chosen = JsonParser.parseString(shadowOf(select).getResultIntent().getStringExtra("addressInfo")).getAsJsonObject();
        assertEquals(302, chosen.get("fid").getAsInt());
        assertEquals("李四", chosen.get("fcontact").getAsString());
    }

    @Test
    public void okWithNothingListedShowsItsMessage() {
        // The app must have finished its start before the server call goes through HttpService.
        TestSupport.startedApplication();
        // A user newly registered on the server has no addresses to list.
        TestSupport.call(ApiGateway.API.USER_REGISTER, "phoneNum", "13600000006", "userName", "nobody", "password", "654321");
        TestSupport.signIn("nobody", "654321");
        AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
        // With no cards to wait for, a fixed half second lets the empty list load.
        TestSupport.settle(500);

        select.findViewById(R.id.action_bar_ok).performClick();
        assertEquals(select.getString(R.string.distribution_mode_deliver_to_door_please_choose), ShadowToast.getTextOfLatestToast());
        // Without a choice, the picker stays open.
        assertFalse(select.isFinishing());
    }
}
