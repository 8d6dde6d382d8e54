/*
 * Checks two list screens through one helper. column reads the text of one view in every laid-out
 * child of card_recycler_view, top to bottom. Signed in as demo, the rights screen must list three
 * rows whose names and numbers come from the server. The integral screen must show nine rows once
 * its delayed post has run; the first and last dates and the last balance are checked.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.scwsl.common.ViewUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rights and interests from the server; the integral rows. */
@RunWith(RobolectricTestRunner.class)
public class RightsAndIntegralActivityTest {

    /** The text of one view in each shown row, top to bottom. */
    private static List<String> column(Activity activity, int id) {
        // getChildCount counts rows laid out as children, not adapter items, so the expected
        // counts are rows actually on screen.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.card_recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(ViewUtils.getTextViewValue(list.getChildAt(i), id));
        }
        return texts;
    }

    @Test
    public void rightsAndInterestsListsTheUsersRows() {
        TestSupport.signIn("demo", "123456");
        RightsAndInterestsActivity activity = Robolectric.buildActivity(RightsAndInterestsActivity.class).setup().get();
        // The test waits on the row count rather than on any text, since the rows arrive after a
        // request.
        TestSupport.waitUntil("the rows", () -> column(activity, R.id.rights_and_interests_name).size() == 3);

        // Names and numbers are compared in row order, so a reordered list fails even with the
        // same values.
        assertEquals(Arrays.asList("积分", "优惠券", "储值余额"), column(activity, R.id.rights_and_interests_name));
        assertEquals(Arrays.asList("1200", "3", "500"), column(activity, R.id.rights_and_interests_number));
    }

    @Test
    public void integralShowsItsRows() {
        TestSupport.startedApplication();
        ScrollingIntegralActivity activity = Robolectric.buildActivity(ScrollingIntegralActivity.class).setup().get();
        // the rows are posted 400 ms after onCreate, on the main looper's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Advancing the clock only releases the post, and the rows are then awaited by count.
        TestSupport.waitUntil("the rows", () -> column(activity, R.id.integral_type_text_view).size() == 9);

        List<String> dates = column(activity, R.id.integral_balance_date_text_view);
        // The first date is later than the ninth, so the rows run from newest to oldest.
        assertEquals("2015-05-06", dates.get(0));
        assertEquals("2015-04-20", dates.get(8));
        assertEquals("+100.00", column(activity, R.id.integral_balance_text_view).get(8));
    }
}
