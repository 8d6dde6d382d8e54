/*
 * Follows a full sign-in from the My tab. The signed-out fragment shows its prompt, and the login
 * button's intent is run as a real LoginActivity with the demo credentials. Its result code and
 * intent are then handed back to the tab activity. Once TabMyFragment appears, the test reuses
 * TabMainActivityTest.assertShown for the highlight and checks the shown user name. It then clicks
 * six entry rows, expecting each to start its own screen class.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.activity.address.AddressManagerActivity;
import com.torsadex.kinggon.online.mall.activity.my.AccountInfoActivity;
import com.torsadex.kinggon.online.mall.activity.my.ContactUsActivity;
import com.torsadex.kinggon.online.mall.activity.my.LoginActivity;
import com.torsadex.kinggon.online.mall.activity.my.RightsAndInterestsActivity;
import com.torsadex.kinggon.online.mall.activity.my.ScrollingIntegralActivity;
import com.torsadex.kinggon.online.mall.activity.order.MyOrderListActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The My tab signed out, logging in through it, and its entries. */
@RunWith(RobolectricTestRunner.class)
public class TabMyFragmentTest {

    @Test
    public void signedOutPromptLogsInThenShowsNameAndEntries() {
        TestSupport.startedApplication();
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_my_button).performClick();
        TestSupport.settle(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabMyUnloginFragment);
        assertEquals(activity.getString(R.string.tab_my_unlogin_detail),
                ((TextView) activity.findViewById(R.id.detail_text_view)).getText().toString());

        activity.findViewById(R.id.login_button).performClick();
        Intent toLogin = shadowOf(activity).getNextStartedActivity();
        // The login screen is built from the very intent the button started, so whatever extras it
        // carries reach LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_username_text_view)).setText("demo");
        ((EditText) login.findViewById(R.id.login_password_text_view)).setText("123456");
        login.findViewById(R.id.login_submit_button).performClick();
        // The result is read only once the login screen is finishing, when its result code and
        // intent have been set.
        TestSupport.waitUntil("the login", login::isFinishing);
        // Robolectric does not pass results between activities built separately, so the result is
        // forwarded by hand.
        shadowOf(activity).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        TestSupport.waitUntil("the signed-in tab",
                () -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabMyFragment);
        TabMainActivityTest.assertShown(activity, TabMainActivity.TAB_MY);
        // The expected name is the demo account's display name as the server returns it.
        assertEquals("演示用户", ((TextView) activity.findViewById(R.id.my_head_portrait_text_view)).getText().toString());

        // Map.of gives no fixed iteration order, but each click is checked against the next
        // started activity at once, so the order does not matter.
        Map<Integer, Class<? extends Activity>> entries = Map.of(
                R.id.my_order_layout, MyOrderListActivity.class,
                R.id.my_integral_layout, ScrollingIntegralActivity.class,
                R.id.my_rights_and_interests_layout, RightsAndInterestsActivity.class,
                R.id.my_receipt_address_layout, AddressManagerActivity.class,
                R.id.my_account_info_layout, AccountInfoActivity.class,
                R.id.my_contact_us_layout, ContactUsActivity.class);
        entries.forEach((id, screen) -> {
            activity.findViewById(id).performClick();
            // getNextStartedActivity consumes the intent, so each row sees only its own start; a
            // row that starts nothing gives null and throws here.
            assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        });
    }
}
