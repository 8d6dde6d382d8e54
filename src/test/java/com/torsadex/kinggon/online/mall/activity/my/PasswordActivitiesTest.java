/*
 * Tests password change and reset. changePassword signs in as demo and follows the modify-password
 * row from AccountInfoActivity into ResetPasswordActivity, checking its change title on the way.
 * It then fills old, new and repeated new passwords and clicks complete. A correct old password
 * must finish with the RESER_PASSWORD result and a success toast, after which demo signs in with
 * the new password. Equal old and new passwords are refused on the screen, and a wrong old
 * password shows the server's text. ForgetPasswordActivity opens the same screen with the
 * old-password row hidden and the reset title.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.scwsl.common.ViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change password from account info; forget password opens the reset screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivitiesTest {

    private KinggonOnlineMallApplication app;

    @Before
    public void setUp() {
        app = TestSupport.startedApplication();
    }

    /**
     * The cast fails if the id is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the change-password screen from account info, signed in as demo. */
    private ResetPasswordActivity changePassword(String oldPassword, String newPassword) {
        TestSupport.signIn("demo", "123456");
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        info.findViewById(R.id.account_info_modify_password_layout).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        // The title proves the screen opened in change mode, unlike the reset-mode title checked
        // at the end.
        assertEquals(app.getString(R.string.tab_my_modify_password_title),
                ViewUtils.getTextViewValue(activity.findViewById(R.id.action_bar_title_text_view)));
        type(activity, R.id.old_password_text_view, oldPassword);
        type(activity, R.id.new_password_text_view, newPassword);
        // The repeat field always gets the same new password, so only the old-against-new rules
        // are exercised.
        type(activity, R.id.repeat_new_password_text_view, newPassword);
        activity.findViewById(R.id.complete_button).performClick();
        return activity;
    }

    @Test
    public void rightOldPasswordChangesIt() {
        ResetPasswordActivity activity = changePassword("123456", "654321");
        TestSupport.waitUntil("the change to finish", activity::isFinishing);
        assertEquals(ActivityStartResultCode.RESER_PASSWORD.resultCode, shadowOf(activity).getResultCode());
        assertEquals(app.getString(R.string.tab_my_modify_password_success), ShadowToast.getTextOfLatestToast());

        // Signing in with the new password is how the test shows the server kept the change.
        TestSupport.signIn("demo", "654321");
    }

    @Test
    public void sameOldAndNewShowsItsMessage() {
        ResetPasswordActivity activity = changePassword("123456", "123456");
        // No waiting: the toast must already be showing right after the click, before any reply
        // could arrive.
        assertEquals(app.getString(R.string.tab_my_modify_oldpassword_newpassword_not_equals), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongOldPasswordShowsServerMessage() {
        ResetPasswordActivity activity = changePassword("000000", "654321");
        // This text comes from the server, so the test polls the latest toast for it.
        TestSupport.waitUntil("the server's message", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgetPasswordOpensTheResetScreenInResetMode() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        View next = forget.findViewById(R.id.next_button);
        // With both fields empty, next must be unclickable.
        TestSupport.waitUntil("the next button to be disabled", () -> !next.isClickable());
        type(forget, R.id.register_username_text_view, "demo");
        type(forget, R.id.register_password_text_view, "654321");
        // Typing a name and a password must be enough to enable next.
        TestSupport.waitUntil("the next button to be enabled", next::isClickable);
        next.performClick();

        Intent intent = shadowOf(forget).getNextStartedActivity();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        // In reset mode the old-password row is GONE, not just hidden, so it takes no space.
        assertEquals(View.GONE, reset.findViewById(R.id.old_password_layout).getVisibility());
        assertEquals(app.getString(R.string.tab_my_reset_password_title),
                ViewUtils.getTextViewValue(reset.findViewById(R.id.action_bar_title_text_view)));
    }
}
