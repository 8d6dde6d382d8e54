/*
 * Tests the order form. open builds the extra that the basket's settle button would send: products
 * 101 and 102 fetched through ApiGateway, with quantities 2 and 1, sent as one JSON array string
 * under orderProductList. It then waits for the server's total. The main test checks the goods
 * rows, the total and the default address, then picks the second address through
 * AddressSelectActivity and forwards its result by hand. It submits the form and reads the new
 * order back from the server by the returned orderId. The second test first calls
 * USER_ADDRESS_SET_DEFAULT for address 301 with isOpen "0", then expects a local message and no
 * new pending order.
 */
package com.torsadex.kinggon.online.mall.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.activity.address.AddressSelectActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.kinggon.online.mall.http.ApiGateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The order form lists the chosen goods, the default address (or another chosen one) and the total, and creates the order. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderAddActivityTest {

    /**
     * Runs before every test, so each form belongs to demo, whose id 1 is the one pendingOrders
     * and the address call use.
     */
    @Before
    public void signIn() {
        TestSupport.signIn("demo", "123456");
    }

    /** Opens the form as the basket's settle button does: products with their quantity as text. */
    private static MyOrderAddActivity open() {
        JsonArray chosen = new JsonArray();
        for (String[] line : new String[][]{{"101", "2"}, {"102", "1"}}) {
            JsonObject product = TestSupport.call(ApiGateway.API.PRODUCT_INFO_BY_ID, "productId", line[0]).getAsJsonObject();
            // Each product object from the server gets an extra quantity property, added as a
            // string.
            product.addProperty("quantity", line[1]);
            chosen.add(product);
        }
        // The array travels as its JSON text in a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderAddActivity.class).putExtra("orderProductList", chosen.toString());
        MyOrderAddActivity activity = Robolectric.buildActivity(MyOrderAddActivity.class, intent).setup().get();
        // The total is filled only after a request, so an empty total means the form is not ready
        // yet.
        TestSupport.waitUntil("the server's total", () -> text(activity, R.id.order_total_text_view).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int pendingOrders() {
        // Counts the orders with status "0" on page 1 for user 1; only this count is compared
        // before and after.
        return TestSupport.call(ApiGateway.API.ORDER_LIST, "userId", 1, "status", "0", "pageNum", 1).getAsJsonArray().size();
    }

    @Test
    public void showsGoodsAddressAndTotalThenCreatesTheOrderToTheChosenAddress() {
        MyOrderAddActivity activity = open();
        LinearLayout goods = (LinearLayout) activity.findViewById(R.id.order_item_goods_list_layout);
        assertEquals(2, goods.getChildCount());
        assertEquals("泰国香米", ((TextView) goods.getChildAt(1).findViewById(R.id.goods_name_text_view)).getText().toString());
        // Rows follow the input order, so row 0 is product 101: price 39.90 times quantity 2.
        assertEquals("¥39.90 × 2", ((TextView) goods.getChildAt(0).findViewById(R.id.amount_text_view)).getText().toString());
        // Worked total: 39.90 × 2 = 79.80 for the first line, so the second line at quantity 1
        // must cost 59.00 to reach 138.80.
        assertEquals("¥138.80", text(activity, R.id.order_total_text_view));
        // The address comes from a separate request, so it is awaited even after the total has
        // appeared.
        TestSupport.waitUntil("the default address", () -> text(activity, R.id.address_person_text_view).equals("收货人：张三"));
        assertEquals("收货地址：广东省广州市天河区天河路100号", text(activity, R.id.address_text_view));

        // choose address 302 in address select
        activity.findViewById(R.id.address_layout).performClick();
        ShadowActivity.IntentForResult select = shadowOf(activity).getNextStartedActivityForResult();
        // The selector must be started for a result with the MY_ADDRESS_SELECT request code, or
        // its result would not reach the address handler.
        assertEquals(ActivityStartResultCode.MY_ADDRESS_SELECT.requestCode, select.requestCode);
        AddressSelectActivity selectActivity = Robolectric.buildActivity(AddressSelectActivity.class, select.intent).setup().get();
        RecyclerView list = (RecyclerView) selectActivity.findViewById(R.id.card_recycler_view);
        // Two saved addresses are expected, and the second row is the one to pick.
        TestSupport.waitUntil("the addresses", () -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.click_item_layout).performClick();
        selectActivity.findViewById(R.id.action_bar_ok).performClick();
        // Robolectric does not pass results between the two activities, so the selector's code and
        // data are forwarded by hand.
        shadowOf(activity).receiveResult(select.intent, shadowOf(selectActivity).getResultCode(), shadowOf(selectActivity).getResultIntent());
        // The person and phone lines change as soon as the result is delivered, with no waiting.
        assertEquals("收货人：李四", text(activity, R.id.address_person_text_view));
        assertEquals("13900000002", text(activity, R.id.address_phone_text_view));

        activity.findViewById(R.id.submit_order_button).performClick();
        TestSupport.waitUntil("the form to close", activity::isFinishing);
        assertEquals(ActivityStartResultCode.MY_ORDER_ADD.resultCode, shadowOf(activity).getResultCode());
        // The orderId in the result intent is the key for reading the order back from the server.
        String orderId = shadowOf(activity).getResultIntent().getStringExtra("orderId");
        JsonObject order = TestSupport.call(ApiGateway.API.ORDER_DETAIL, "orderId", orderId).getAsJsonObject();
        // A new order starts in the server's pending-review state, compared by its description
        // text.
        assertEquals("待审核", order.get("fstatusDes").getAsString());
        assertEquals("李四", order.get("fcontact").getAsString());
        // The stored amount equals the form's total of 138.80, compared as a double within 0.001.
        assertEquals(138.8, order.get("famount").getAsDouble(), 0.001);
        // Both goods lines reach the server as order lines.
        assertEquals(2, order.getAsJsonArray("appOrderList").size());
    }

    @Test
    public void withoutAddressSubmitShowsMessageAndSendsNothing() {
        // With no default address the form has nothing to fill its address fields with.
        TestSupport.call(ApiGateway.API.USER_ADDRESS_SET_DEFAULT, "userId", 1, "addressId", 301, "isOpen", "0");
        // One pending order exists beforehand, and the count must stay at one after the refused
        // submit.
        assertEquals(1, pendingOrders());
        MyOrderAddActivity activity = open();
        // The pause lets the form's loading finish before the submit click.
        TestSupport.settle(300);
        activity.findViewById(R.id.submit_order_button).performClick();
        // The refusal is a local toast, read straight after the click.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(300);
        assertEquals(1, pendingOrders());
    }
}
