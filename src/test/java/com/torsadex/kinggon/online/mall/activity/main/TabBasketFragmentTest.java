/*
 * Robolectric tests of the basket tab of TabMainActivity. Before each test, demo signs in, two
 * lines are added on the server through the API, and the activity opens on TAB_BASKET and waits
 * for two line views. After each test the controller is taken through pause, stop and destroy. The
 * tests act through the line views and the settlement bar, then compare serverBasket, a
 * fid-to-quantity map read back from the server. Lines are found by position, so positions shift
 * after a removal.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.StartApp;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.activity.order.MyOrderAddActivity;
import com.torsadex.kinggon.online.mall.activity.order.MyOrderDetailActivity;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.scwsl.card.CardRecyclerView;

import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The basket tab against the server's basket; settling a line from it. */
@RunWith(RobolectricTestRunner.class)
public class TabBasketFragmentTest {

    /**
     * Kept so that closeBasket can drive the activity to destroy after each test.
     */
    private ActivityController<TabMainActivity> controller;
    private TabMainActivity activity;
    /**
     * Reassigned by a test that reopens the tab, so line reads from the list currently shown.
     */
    private CardRecyclerView list;

    /** Leaves the screen, which releases the fragment's quantity listeners before the next test. */
    @After
    public void closeBasket() {
        controller.pause().stop().destroy();
    }

    /** demo's basket on the server: 东北大米 (101, ¥39.90) and 纯牛奶 (113, ¥49.90), one each; the basket tab open. */
    @Before
    public void openBasketWithTwoLines() {
        TestSupport.signIn("demo", "123456");
        // userId 1 is demo's basket; each call adds one unit of a product as a separate line.
        TestSupport.call(ApiGateway.API.PRODUCT_BASKET_ADD, "userId", 1, "productId", 101, "productNum", 1);
        TestSupport.call(ApiGateway.API.PRODUCT_BASKET_ADD, "userId", 1, "productId", 113, "productNum", 1);
        Intent intent = new Intent().putExtra(TabMainActivity.TAB_SELECTED, TabMainActivity.TAB_BASKET);
        controller = Robolectric.buildActivity(TabMainActivity.class, intent).setup();
        activity = controller.get();
        list = (CardRecyclerView) activity.findViewById(R.id.card_recycler_view);
        // Two children means both lines are laid out, so line(0) and line(1) are not null.
        TestSupport.waitUntil("the basket", () -> list.getChildCount() == 2);
    }

    /** product fid -> quantity in demo's basket on the server */
    private static Map<Integer, Integer> serverBasket() {
        // TreeMap keeps the lines in fid order. Map.equals compares entries whatever the map
        // class, so tests can write the expected values with Map.of.
        Map<Integer, Integer> basket = new TreeMap<>();
        JsonElement answer = TestSupport.call(ApiGateway.API.PRODUCT_BASKET_QUERY, "userId", 1);
        for (JsonElement line : answer.getAsJsonObject().getAsJsonArray("fcartInfos")) {
            basket.put(line.getAsJsonObject().getAsJsonObject("product").get("fid").getAsInt(), line.getAsJsonObject().get("quantity").getAsInt());
        }
        return basket;
    }

    /**
     * Each tap redraws the lines, and each line's quantity listener reports up to 1 s later, reading
     * its line by position: a user's next tap that removes lines comes after that.
     */
    private static void pauseAsAUser() {
        TestSupport.settle(1100);
    }

    private View line(int position) {
        // Returns null for a position that is not currently laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void selectsTotalsChangesQuantitiesAndRemoves() {
        assertEquals("购物车(2)", text(R.id.action_bar_title_text_view));
        line(0).findViewById(R.id.click_item_layout).performClick();
        assertEquals("结算(1)", text(R.id.settlement_button));
        assertEquals("¥39.90", text(R.id.right_text_view));
        activity.findViewById(R.id.choose_all_text_view).performClick();
        assertEquals("结算(2)", text(R.id.settlement_button));
        assertEquals("¥89.80", text(R.id.right_text_view));
        TestSupport.settle(100);

        line(0).findViewById(R.id.goods_buy_number_add_image_view).performClick();
        ((EditText) line(1).findViewById(R.id.goods_buy_number_edit_text)).setText("5");
        // The plus button raises 101 to 2, and typing 5 sets 113 to 5. The total is 2 × 39.90 + 5
        // × 49.90 = 79.80 + 249.50 = 329.30.
        TestSupport.waitUntil("the quantities on the server", () -> serverBasket().equals(Map.of(101, 2, 113, 5)));
        assertEquals("¥329.30", text(R.id.right_text_view));

        // edit mode: remove 东北大米, then the last line
        activity.findViewById(R.id.action_bar_right_text_view).performClick();
        // In edit mode the settlement button reads remove and deletes the selected lines.
        assertEquals(activity.getString(R.string.remove), text(R.id.settlement_button));
        line(0).findViewById(R.id.click_item_layout).performClick();
        pauseAsAUser();
        activity.findViewById(R.id.settlement_button).performClick();
        // 纯牛奶 is the only line left, and it moves up to position 0.
        TestSupport.waitUntil("one line left", () -> list.getChildCount() == 1);
        assertEquals(Map.of(113, 5), serverBasket());
        line(0).findViewById(R.id.click_item_layout).performClick();
        pauseAsAUser();
        activity.findViewById(R.id.settlement_button).performClick();
        // Once the basket is empty, the list holds 12 cards, and the first is the empty-basket
        // card with its tab_basket_empty text.
        TestSupport.waitUntil("the empty basket and hot goods", () -> list.getAdapter().getItemCount() == 12);
        assertEquals("TAG_BASKET_CARD_EMPTY", list.getAdapter().getCard(0).getTag());
        assertEquals(activity.getString(R.string.tab_basket_empty), StartApp.texts(line(0)).get(0));
        assertEquals(Map.of(), serverBasket());
    }

    /** 89.9 is not exact in binary: its totals are rounded to the cent. */
    @Test
    public void totalsOfInexactPricesAreRoundedToTheCent() {
        // Product 105 is added on the server after the tab has loaded. Switching to home and back
        // makes the basket reload, so it appears as the third line.
        TestSupport.call(ApiGateway.API.PRODUCT_BASKET_ADD, "userId", 1, "productId", 105, "productNum", 1);
        activity.findViewById(R.id.main_tab_home_button).performClick();
        TestSupport.settle(100);
        activity.findViewById(R.id.main_tab_basket_button).performClick();
        TestSupport.settle(100);
        // The fragment's view is looked up again instead of reusing the fields, because the tab
        // was reloaded.
        View basket = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        list = (CardRecyclerView) basket.findViewById(R.id.card_recycler_view);
        TestSupport.waitUntil("the basket", () -> list.getChildCount() == 3);

        line(2).findViewById(R.id.click_item_layout).performClick();
        TextView total = (TextView) basket.findViewById(R.id.right_text_view);
        assertEquals("¥89.90", total.getText().toString());
        basket.findViewById(R.id.choose_all_text_view).performClick();
        // All three lines: 39.90 + 49.90 + 89.90 = 179.70.
        assertEquals("¥179.70", total.getText().toString());
    }

    @Test
    public void settlingALineOrdersItAndRemovesItFromTheBasket() {
        // Selects only 纯牛奶 (113). The intent to the order form carries it as the first entry of
        // the orderProductList JSON.
        line(1).findViewById(R.id.click_item_layout).performClick();
        pauseAsAUser();
        activity.findViewById(R.id.settlement_button).performClick();
        Intent toForm = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOrderAddActivity.class.getName(), toForm.getComponent().getClassName());
        assertEquals(113, JsonParser.parseString(toForm.getStringExtra("orderProductList")).getAsJsonArray().get(0).getAsJsonObject().get("fid").getAsInt());

        MyOrderAddActivity form = Robolectric.buildActivity(MyOrderAddActivity.class, toForm).setup().get();
        // The form loads the default address before it can submit, and a non-empty person name
        // shows that the address has arrived.
        TestSupport.waitUntil("the default address", () -> ((TextView) form.findViewById(R.id.address_person_text_view)).getText().length() > 0);
        form.findViewById(R.id.submit_order_button).performClick();
        TestSupport.waitUntil("the order", form::isFinishing);
        Intent result = shadowOf(form).getResultIntent();
        // The form's result code and intent are handed to the basket activity through its shadow,
        // with toForm as the request intent.
        shadowOf(activity).receiveResult(toForm, shadowOf(form).getResultCode(), result);

        Intent toDetail = shadowOf(activity).getNextStartedActivity();
        // The basket reacts to the result by opening the order detail for the new orderId.
        assertEquals(MyOrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(result.getStringExtra("orderId"), toDetail.getStringExtra("orderId"));
        // Only the settled line leaves the server basket, so 101 stays with quantity 1.
        TestSupport.waitUntil("the line to leave the basket", () -> serverBasket().equals(Map.of(101, 1)));
    }
}
