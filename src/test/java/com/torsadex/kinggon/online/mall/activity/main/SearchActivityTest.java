/*
 * Robolectric tests of SearchActivity. The keyword goes into the action bar's edit text, and the
 * right action bar control runs the search. The results appear in the container fragment, whose
 * root view is a CardRecyclerView. names reads each result card's fname until getCard returns
 * null. One test covers listing matches, opening a result and a search with no match. The other
 * stops the server so the second page fails, then checks that the page is requested again after
 * restart.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.stub.MallApiServer;
import com.torsadex.kinggon.online.mall.activity.goods.GoodsInfoActivity;
import com.torsadex.scwsl.card.CardRecyclerView;
import com.torsadex.scwsl.card.CardRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search by keyword, open a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Collects fname in adapter order, so an assertion checks both which goods match and their
     * order.
     */
    static List<String> names(CardRecyclerViewAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter.getCard(i) != null; i++) {
            names.add(((JsonObject) adapter.getCard(i).getData()).get("fname").getAsString());
        }
        return names;
    }

    @Test
    public void keywordListsMatchesAndOpensOne() {
        TestSupport.startedApplication();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.action_bar_search_edit_text)).setText("大米");
        activity.findViewById(R.id.action_bar_right).performClick();
        // settle(100) lets the results fragment get attached, so findFragmentById can find it.
        TestSupport.settle(100);
        CardRecyclerView results = (CardRecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        TestSupport.waitUntil("the results", () -> !results.getAdapter().isEmpty());
        assertEquals(List.of("东北大米", "五常大米"), names(results.getAdapter()));

        // Position 1 is the second result, 五常大米. The started GoodsInfoActivity intent must carry
        // its fid 103 inside the goodsItem JSON.
        results.getLayoutManager().findViewByPosition(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(103, JsonParser.parseString(started.getStringExtra("goodsItem")).getAsJsonObject().get("fid").getAsInt());

        ((EditText) activity.findViewById(R.id.action_bar_search_edit_text)).setText("咖啡");
        activity.findViewById(R.id.action_bar_right).performClick();
        // A keyword with no match shows the message_result_data_null toast and leaves the same
        // results list empty, so no earlier matches remain.
        TestSupport.waitUntil("no data", () -> activity.getString(R.string.message_result_data_null).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, names(results.getAdapter()).size());
    }

    /** A page that fails while the server is down is asked for again once it is back. */
    @Test
    public void aFailedPageIsAskedForAgain() {
        TestSupport.startedApplication();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.action_bar_search_edit_text)).setText("奶");
        activity.findViewById(R.id.action_bar_right).performClick();
        TestSupport.settle(100);
        CardRecyclerView results = (CardRecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // 奶 matches eleven goods: a full first page of ten and one more on the second page.
        TestSupport.waitUntil("the first page", () -> names(results.getAdapter()).size() == 10);

        MallApiServer.stop();
        try {
            // With the server stopped, the next page request fails and the footer goes back to
            // loading_successfully.
            results.scrollBy(0, 100_000);
            TestSupport.waitUntil("the failed page to end loading", () -> activity.getString(R.string.loading_successfully)
                    .equals(((TextView) results.findViewById(R.id.recycler_view_footer_text_view)).getText().toString()));
        } finally {
            TestSupport.startServer();
        }
        results.scrollBy(0, -100_000);
        // The second downward scroll, after scrolling back up, sends the page request again now
        // that the server is up.
        results.scrollBy(0, 100_000);
        TestSupport.waitUntil("the second page", () -> names(results.getAdapter()).size() == 11);
    }
}
