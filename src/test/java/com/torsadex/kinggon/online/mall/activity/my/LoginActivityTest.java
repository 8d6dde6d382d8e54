/*
 * Tests LoginActivity against the test server, through the application kept in app. type fills
 * both fields of a freshly built screen, and typeAndSubmit also clicks submit. historyRows counts
 * a user's LOGIN_HISTORY rows through the application's SQL helper. The cases covered are a good
 * login, a wrong password, an empty password with the show-password toggle, and a second login
 * from the history drop-down.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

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

/** Login, its errors and the login history drop-down. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Assigned in setUp before every test, so the helpers and assertions use the application
     * TestSupport has just started.
     */
    private KinggonOnlineMallApplication app;

    @Before
    public void setUp() {
        app = TestSupport.startedApplication();
    }

    /**
     * Returns the screen with both fields filled but nothing clicked, so a test can inspect the
     * state before any submit.
     */
    private static LoginActivity type(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username_text_view)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password_text_view)).setText(password);
        return activity;
    }

    private static LoginActivity typeAndSubmit(String user, String password) {
        LoginActivity activity = type(user, password);
        activity.findViewById(R.id.login_submit_button).performClick();
        return activity;
    }

    private int historyRows(String user) {
        // The user name is bound as a query argument rather than joined into the SQL text.
        Cursor cursor = app.execQuerySQL("SELECT COUNT(*) FROM LOGIN_HISTORY WHERE USERNAME = ?", user);
        try {
            // COUNT(*) always yields exactly one row, so moveToFirst needs no check, and the
            // finally closes the cursor even if getInt throws.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void demoLoginFinishesWithUserAndHistory() {
        LoginActivity activity = typeAndSubmit("demo", "123456");
        TestSupport.waitUntil("the login to finish", activity::isFinishing);

        assertEquals(ActivityStartResultCode.LOGIN.resultCode, shadowOf(activity).getResultCode());
        // The demo account's fid must come back as the Integer 1, not as a Long or Double.
        assertEquals(Integer.valueOf(1), app.getLoginUserInfo().get("fid"));
        // The history count is polled instead of read once, because only the activity's finishing
        // has been awaited.
        TestSupport.waitUntil("the LOGIN_HISTORY row", () -> historyRows("demo") == 1);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity activity = typeAndSubmit("demo", "654321");
        // The toast holds the server's own error text, compared character for character.
        TestSupport.waitUntil("the server's message", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        assertNull(app.getLoginUserInfo());
    }

    @Test
    public void emptyPasswordKeepsSubmitDisabledAndPasswordCanBeShown() {
        LoginActivity activity = type("demo", "");
        View submit = activity.findViewById(R.id.login_submit_button);
        // With an empty password the button must become unclickable, and the click that follows
        // must change nothing within the 500 settle.
        TestSupport.waitUntil("the submit button to be disabled", () -> !submit.isClickable());
        submit.performClick();
        TestSupport.settle(500);
        assertFalse(activity.isFinishing());
        assertNull(app.getLoginUserInfo());

        EditText password = (EditText) activity.findViewById(R.id.login_password_text_view);
        activity.findViewById(R.id.login_password_visible_layout).performClick();
        // The input type must equal exactly the visible-password variation value once the toggle
        // is clicked.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
    }

    @Test
    public void historyDropDownListsTheUserAndLogsInAgain() {
        // The first login goes through the screen so that LOGIN_HISTORY gets its row.
        // cleanLoginUserInfo then signs out, and the history must still hold that row.
        TestSupport.waitUntil("the first login", typeAndSubmit("demo", "123456")::isFinishing);
        TestSupport.waitUntil("the LOGIN_HISTORY row", () -> historyRows("demo") == 1);
        app.cleanLoginUserInfo();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_username_open_layout).performClick();
        LinearLayout history = (LinearLayout) activity.findViewById(R.id.login_user_history_container);
        assertEquals(View.VISIBLE, history.getVisibility());
        // Exactly one entry is expected, for the one user who has logged in.
        assertEquals(1, history.getChildCount());
        assertEquals("demo", ViewUtils.getTextViewValue(history.getChildAt(0), R.id.login_username_text_view));

        // Clicking the entry must log in with no password typed on this screen.
        history.getChildAt(0).performClick();
        TestSupport.waitUntil("the login from history", activity::isFinishing);
        assertEquals(ActivityStartResultCode.LOGIN.resultCode, shadowOf(activity).getResultCode());
        assertNotNull(app.getLoginUserInfo());
    }
}
