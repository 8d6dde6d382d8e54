/*
 * Tests RegisterActivity. register builds a fresh screen, fills name, phone, password and repeat,
 * and clicks register. A new name with a valid phone must finish with the REGISTER result and
 * leave the new user signed in with an Integer fid. Mismatched passwords or a refused phone must
 * toast their local messages and sign no one in. A taken name must show the server's message.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register, its phone and password checks, a taken name. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private KinggonOnlineMallApplication app;

    @Before
    public void setUp() {
        app = TestSupport.startedApplication();
    }

    private static RegisterActivity register(String user, String phone, String password, String repeat) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.register_username_text_view)).setText(user);
        ((EditText) activity.findViewById(R.id.register_phone_no_text_view)).setText(phone);
        ((EditText) activity.findViewById(R.id.register_password_text_view)).setText(password);
        ((EditText) activity.findViewById(R.id.register_repassword_text_view)).setText(repeat);
        activity.findViewById(R.id.register_button).performClick();
        return activity;
    }

    @Test
    public void newUserRegistersSignsInAndFinishes() {
        // A valid case: an 11-digit number starting 139, with matching passwords.
        RegisterActivity activity = register("newbie", "13912345678", "abc123", "abc123");
        TestSupport.waitUntil("the registration to finish", activity::isFinishing);

        assertEquals(ActivityStartResultCode.REGISTER.resultCode, shadowOf(activity).getResultCode());
        // After registering, the application holds the new user under fappuser, without a separate
        // login.
        assertEquals("newbie", app.getLoginUserInfo().get("fappuser"));
        // fid is checked only for its type, since the server assigns the value.
        assertEquals(Integer.class, app.getLoginUserInfo().get("fid").getClass());
    }

    @Test
    public void differentPasswordsOrBadPhoneShowTheirMessagesAndSendNothing() {
        // The two passwords differ only in the last character.
        RegisterActivity passwords = register("newbie", "13912345678", "abc123", "abc124");
        assertEquals(app.getString(R.string.tab_my_register_password_not_equals), ShadowToast.getTextOfLatestToast());
        // This phone differs from the accepted one only in its prefix, 140 against 139, so the
        // prefix alone decides the rejection.
        RegisterActivity phone = register("newbie", "14012345678", "abc123", "abc123");
        // Each toast is read right after its click, so it must be shown without waiting for any
        // reply.
        assertEquals(app.getString(R.string.tab_my_register_vaild_phone_no), ShadowToast.getTextOfLatestToast());

        TestSupport.settle(1000);
        // After the pause both screens are still open and no user is signed in, showing that
        // neither case completed a registration.
        assertFalse(passwords.isFinishing() || phone.isFinishing());
        assertNull(app.getLoginUserInfo());
    }

    @Test
    public void takenNameShowsServerMessage() {
        RegisterActivity activity = register("demo", "13912345678", "abc123", "abc123");
        // The server's message includes the name that was refused, compared character for
        // character.
        TestSupport.waitUntil("the server's message", () -> "用户名已被注册：demo".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
