/*
 * Robolectric tests of the tab screen. They check that the launch intent resolves to
 * TabMainActivity and shows Home, and that a basket-tab start while signed out shows the unlogin
 * My fragment, then rebuilds onto the basket after a LOGIN result. They also cover tab clicks,
 * back presses and the double-back exit. assertShown is the check they share: it reads the
 * fragment in the container and requires each of the three tab buttons to be highlighted exactly
 * when its tag matches, through assertHighlighted's colour and icon comparison. Each test starts
 * the application first and calls TestSupport.settle after a click or back press before reading
 * fragments.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The launcher opens the main tabs on Home; tabs switch, highlight and go back. */
@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {

    /** The tab's text is in the main tone and its icon is its "_selected" one, or neither. */
    static void assertHighlighted(TabMainActivity activity, int buttonId, String tag, boolean selected) {
        View button = activity.findViewById(buttonId);
        // getColor with a null theme reads the plain colour resource, so the expected int can be
        // compared directly with the colour the TextView reports.
        int color = activity.getResources().getColor(selected ? R.color.colorMainTone : R.color.colorMainWords, null);
        assertEquals(tag, color, ((TextView) button.findViewById(R.id.text_view)).getCurrentTextColor());
        // The icon is looked up by name: for a tag t it is main_menu_t_selected or
        // main_menu_t_unselect. getIdentifier returns 0 for a missing mipmap, and that cannot
        // match a drawable loaded from a real resource.
        int icon = activity.getResources().getIdentifier("main_menu_" + tag + (selected ? "_selected" : "_unselect"), "mipmap", activity.getPackageName());
        // The shadow reports the resource id the drawable was created from, so icons are compared
        // by resource rather than by pixels.
        assertEquals(tag, icon, shadowOf(((ImageView) button.findViewById(R.id.image_view)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Passes only if the container holds the fragment with this tag and no other tab stays
     * highlighted, so a stale highlight fails too.
     */
    static void assertShown(TabMainActivity activity, String tag) {
        // A null fragment here throws on getTag instead of failing the assertion.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(tag, shown.getTag());
        assertHighlighted(activity, R.id.main_tab_home_button, TabMainActivity.TAB_HOME, TabMainActivity.TAB_HOME.equals(tag));
        assertHighlighted(activity, R.id.main_tab_basket_button, TabMainActivity.TAB_BASKET, TabMainActivity.TAB_BASKET.equals(tag));
        assertHighlighted(activity, R.id.main_tab_my_button, TabMainActivity.TAB_MY, TabMainActivity.TAB_MY.equals(tag));
    }

    @Test
    public void launcherOpensOnHome() {
        KinggonOnlineMallApplication app = TestSupport.startedApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must name TabMainActivity, which ties the test to the manifest's
        // launcher entry.
        assertEquals(TabMainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, resume and visible, so the first tab transaction has been
        // issued before the settle.
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class, launch).setup().get();
        TestSupport.settle(100);
        assertShown(activity, TabMainActivity.TAB_HOME);
        // The tag alone does not prove the type, so the fragment's class is checked as well.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabHomeFragment);
    }

    /** Opened on the basket tab, as the goods list opens it, signing in there keeps the tabs open. */
    @Test
    public void signingInOnTheTabItOpenedOnRebuildsThatTab() {
        TestSupport.startedApplication();
        // Only TAB_SELECTED is set; buildActivity supplies the component.
        Intent intent = new Intent().putExtra(TabMainActivity.TAB_SELECTED, TabMainActivity.TAB_BASKET);
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class, intent).setup().get();
        TestSupport.settle(100);
        // Signed out, asking for the basket shows the unlogin My fragment in its place.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabMyUnloginFragment);
        activity.findViewById(R.id.login_button).performClick();
        // The login screen itself is never run; its intent is kept only so the result can be
        // delivered against it.
        Intent toLogin = shadowOf(activity).getNextStartedActivity();

        TestSupport.signIn("demo", "123456");
        // The user is signed in directly, and then the LOGIN result code is delivered with no
        // data.
        shadowOf(activity).receiveResult(toLogin, ActivityStartResultCode.LOGIN.resultCode, null);
        TestSupport.settle(100);
        // The activity must stay open and swap the placeholder for the real basket fragment.
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabBasketFragment);
        assertShown(activity, TabMainActivity.TAB_BASKET);
    }

    @Test
    public void tabsSwitchAndBackReturnsThenTwoBacksOnHomeFinish() {
        TestSupport.startedApplication();
        // Built without any extra, the activity opens on Home.
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_basket_button).performClick();
        TestSupport.settle(100);
        assertShown(activity, TabMainActivity.TAB_BASKET);
        activity.findViewById(R.id.main_tab_my_button).performClick();
        TestSupport.settle(100);
        assertShown(activity, TabMainActivity.TAB_MY);

        // Back undoes tab switches in reverse order: My goes to Basket, then Basket goes to Home.
        activity.onBackPressed();
        TestSupport.settle(100);
        assertShown(activity, TabMainActivity.TAB_BASKET);
        activity.onBackPressed();
        TestSupport.settle(100);
        assertShown(activity, TabMainActivity.TAB_HOME);

        // On Home a back only asks to press again; after 3 s the next one asks again
        activity.onBackPressed();
        // The expected toast is the exit message followed directly by the app name, with nothing
        // between.
        assertEquals(activity.getString(R.string.message_exit_application) + activity.getString(R.string.app_name),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Advancing the main looper's clock by 3 s lets the first press lapse before the next one.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A second press inside the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
