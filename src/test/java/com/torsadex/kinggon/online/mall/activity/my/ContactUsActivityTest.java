/*
 * Checks that the contact screen fills its phone, company name, address and website fields from
 * the server. Tapping the phone number must first show a dialog and start nothing; only the
 * dialog's neutral button leads to an ACTION_CALL intent for that same number.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Contact us from the server; the phone asks before dialling. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Test
    public void showsServerInfoAndDialsAfterAsking() {
        TestSupport.startedApplication();
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        TextView phone = (TextView) activity.findViewById(R.id.customer_service_telephone_text_view);
        // The fields are filled only after a request, so the test waits for the phone text to be
        // non-empty before reading all four.
        TestSupport.waitUntil("the contact info", () -> phone.getText().length() > 0);

        assertEquals("4008001234", phone.getText().toString());
        assertEquals("在线商城（演示）", ((TextView) activity.findViewById(R.id.company_name_text_view)).getText().toString());
        assertEquals("广州市天河区天河路100号", ((TextView) activity.findViewById(R.id.company_address_text_view)).getText().toString());
        assertEquals("http://127.0.0.1:18090/", ((TextView) activity.findViewById(R.id.company_website_text_view)).getText().toString());

        phone.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A null here shows that nothing was started while the dialog is still waiting for an
        // answer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs any work posted by the button handler before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call URI is the tel scheme followed by exactly the digits shown on screen.
        assertEquals("tel:4008001234", call.getDataString());
    }
}
