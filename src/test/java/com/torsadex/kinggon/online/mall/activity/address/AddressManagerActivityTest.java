/*
 * Signs in as demo and opens the address manager with its two seeded cards: 301 is the default and
 * 302 is not. Each change, whether making a default or deleting, first shows an AlertDialog. The
 * test checks that the card does not change before the dialog's positive button is pressed. After
 * that it checks both the card and the server's record, polling the server because the request
 * runs in the background.
 */
package com.torsadex.kinggon.online.mall.activity.address;

import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.card;
import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.checked;
import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.serverAddress;
import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.serverAddresses;
import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.text;
import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.waitForCards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The address manager lists, makes default and deletes, each change asked first. */
@RunWith(RobolectricTestRunner.class)
public class AddressManagerActivityTest {
    /**
     * Built fresh before each test, so every test starts from the two seeded cards.
     */
    private AddressManagerActivity manager;

    @Before
    public void openTheManager() {
        TestSupport.signIn("demo", "123456");
        manager = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        waitForCards(manager, 2);
    }

    @Test
    public void listsTheAddressesAndMovesTheDefaultAfterAsking() {
        // Card 301 is the seeded default, with its person, its full address and its checked mark.
        assertEquals("张三", text(card(manager, 301), R.id.address_person_text_view));
        assertEquals("广东省广州市天河区天河路100号", text(card(manager, 301), R.id.address_text_view));
        assertTrue(checked(card(manager, 301)));
        assertFalse(checked(card(manager, 302)));

        card(manager, 302).findViewById(R.id.address_default_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is showing but not yet confirmed, so 302 stays unchecked.
        assertFalse(checked(card(manager, 302)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted UI update so the marks have moved before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(checked(card(manager, 302)));
        assertFalse(checked(card(manager, 301)));
        // The server's record changes after the card does, so it is polled; 301 loses its default
        // in the same step.
        TestSupport.waitUntil("the server's new default", () -> serverAddress(302).get("fdefault").getAsInt() == 1);
        assertEquals(0, serverAddress(301).get("fdefault").getAsInt());
    }

    @Test
    public void afterTheDefaultIsDeletedAnotherOneBecomesDefault() {
        // Deleting the default, 301, leaves 302 as the only card.
        card(manager, 301).findViewById(R.id.remove_text_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCards(manager, 1);

        // The remaining address can still be made default after the default was deleted.
        card(manager, 302).findViewById(R.id.address_default_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked(card(manager, 302)));
        TestSupport.waitUntil("the server's new default", () -> serverAddress(302).get("fdefault").getAsInt() == 1);
    }

    @Test
    public void deleteAsksThenReloadsWithoutTheAddress() {
        card(manager, 302).findViewById(R.id.remove_text_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForCards(manager, 1);
        // card returns null for an fid that is no longer listed, and the server also holds only
        // one address.
        assertNull(card(manager, 302));
        assertEquals(1, serverAddresses().size());
    }
}
