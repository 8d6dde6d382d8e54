/*
 * Robolectric tests of GoodsListActivity, which is started with a product_type JSON extra holding
 * a type's fid and name. goods reads the fids of the loaded cards, and the tests compare them with
 * page sizes: pages of ten, twelve goods of type 1 and ten of type 2. Scrolling far down asks for
 * the next page, and the footer text tells whether loading ended normally or no more data exists.
 * A test may stop the server to make a page fail; it restarts the server in a finally block.
 */
package com.torsadex.kinggon.online.mall.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.stub.MallApiServer;
import com.torsadex.scwsl.card.CardRecyclerView;
import com.torsadex.scwsl.card.CardRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The goods of a product type, paged, sorted. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListActivityTest {

    /**
     * Walks indices until getCard returns null and reads fid from each card's JSON data. The list
     * therefore holds the loaded goods in adapter order.
     */
    static List<Integer> goods(CardRecyclerViewAdapter adapter) {
        List<Integer> fids = new ArrayList<>();
        for (int i = 0; adapter.getCard(i) != null; i++) {
            fids.add(((JsonObject) adapter.getCard(i).getData()).get("fid").getAsInt());
        }
        return fids;
    }

    @Test
    public void listsTenThenLoadsMoreThenSortsByPrice() {
        TestSupport.startedApplication();
        Intent intent = new Intent().putExtra("product_type", "{\"fid\":1,\"fname\":\"粮油\"}");
        GoodsListActivity activity = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        assertEquals("粮油", ((TextView) activity.findViewById(R.id.action_bar_title_text_view)).getText().toString());
        CardRecyclerView list = (CardRecyclerView) activity.findViewById(R.id.card_recycler_view);
        TestSupport.waitUntil("the first page", () -> goods(list.getAdapter()).size() == 10);

        // A 100000 px scroll overshoots any list here, so it always reaches the end and requests
        // the next page.
        list.scrollBy(0, 100_000);
        TestSupport.waitUntil("the second page", () -> goods(list.getAdapter()).size() == 12);
        // Another scroll after the last page must add nothing. settle(500) gives any request time
        // to run before the count is checked, and it is still 12.
        list.scrollBy(0, 100_000);
        TestSupport.settle(500);
        assertEquals(12, goods(list.getAdapter()).size());
        TextView footer = (TextView) list.findViewById(R.id.recycler_view_footer_text_view);
        assertEquals(activity.getString(R.string.message_result_data_not_more), footer.getText().toString());

        list.scrollBy(0, -100_000);
        activity.findViewById(R.id.price_sort_layout).performClick();
        ((ViewGroup) activity.findViewById(R.id.sort_list_layout)).getChildAt(0).performClick();
        TestSupport.waitUntil("price ascending", () -> goods(list.getAdapter()).size() == 10);
        // A first page of ten in a new fid order shows that the list was replaced, not appended
        // to.
        assertEquals(List.of(111, 110, 104, 109, 112, 101, 106, 102, 107, 105), goods(list.getAdapter()));
    }

    private static CardRecyclerView open(String productType) {
        Intent intent = new Intent().putExtra("product_type", productType);
        // Does not start the application, so callers call startedApplication first.
        GoodsListActivity activity = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        CardRecyclerView list = (CardRecyclerView) activity.findViewById(R.id.card_recycler_view);
        TestSupport.waitUntil("the first page", () -> goods(list.getAdapter()).size() == 10);
        return list;
    }

    private static String footer(CardRecyclerView list) {
        return ((TextView) list.findViewById(R.id.recycler_view_footer_text_view)).getText().toString();
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAnEmptyOneEndsLoading() {
        TestSupport.startedApplication();
        CardRecyclerView grains = open("{\"fid\":1,\"fname\":\"粮油\"}");
        // With the server stopped, the second page request fails. The footer must then return to
        // loading_successfully and not show the no-more message, so the list can still ask again.
        MallApiServer.stop();
        try {
            grains.scrollBy(0, 100_000);
            TestSupport.waitUntil("the failed page to end loading",
                    () -> grains.getContext().getString(R.string.loading_successfully).equals(footer(grains)));
        } finally {
            TestSupport.startServer();
        }
        grains.scrollBy(0, -100_000);
        // Scrolling up and then down again requests the failed page a second time, and it now
        // brings the last two goods.
        grains.scrollBy(0, 100_000);
        TestSupport.waitUntil("the second page", () -> goods(grains.getAdapter()).size() == 12);

        // 乳品 has ten goods: the next page comes back empty
        CardRecyclerView dairy = open("{\"fid\":2,\"fname\":\"乳品\"}");
        dairy.scrollBy(0, 100_000);
        TestSupport.waitUntil("the end of the list",
                () -> dairy.getContext().getString(R.string.message_result_data_not_more).equals(footer(dairy)));
        // The empty page leaves the first ten cards in place.
        assertEquals(10, goods(dairy.getAdapter()).size());
    }

    @Test
    public void missingProductTypeShowsMessageAndFinishes() {
        TestSupport.startedApplication();
        // Without a product_type extra, the activity shows the goods_product_type_not_null toast
        // and finishes during setup.
        GoodsListActivity activity = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        assertEquals(activity.getString(R.string.goods_product_type_not_null), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
