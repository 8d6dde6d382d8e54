/*
 * Robolectric tests of the order detail screen, each run after signing in the demo user. open()
 * passes the order id as the "orderId" extra and waits until the screen has loaded the order. The
 * pending-order test creates a new order through ServerCalls and checks the fields the screen
 * formats from the order's JSON. It then confirms cancellation and reads the order back through
 * the API. The delivering-order test opens the existing order 701 and expects no cancel button.
 */
package com.torsadex.kinggon.online.mall.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.http.ApiGateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Order detail shows the order; cancel, confirmed, cancels it on the server. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailActivityTest {

    @Before
    public void signIn() {
        TestSupport.signIn("demo", "123456");
    }

    /**
     * setup() takes the activity through create, start and resume, but the detail arrives later.
     * The order number text is empty until then, so waitUntil polls for it before any assertion
     * reads the views.
     */
    private static MyOrderDetailActivity open(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class).putExtra("orderId", orderId);
        MyOrderDetailActivity activity = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
        TextView orderNo = (TextView) activity.findViewById(R.id.order_no_text_view);
        TestSupport.waitUntil("the order's detail", () -> orderNo.length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPendingOrderAndCancelsIt() {
        JsonObject order = ServerCalls.addPendingOrder();
        // A new order on each run keeps the test apart from any order left cancelled by an earlier
        // run.
        MyOrderDetailActivity activity = open(order.get("fid").getAsString());

        assertEquals("订单编号：" + order.get("fbillNo").getAsString(), text(activity, R.id.order_no_text_view));
        assertEquals("订单状态：待审核", text(activity, R.id.order_state_text_view));
        // Both dates come from the server as millisecond longs, and the expected text formats the
        // same long with the same pattern.
        assertEquals("下单时间：" + DateFormat.format("yyyy-MM-dd", order.get("fdate").getAsLong()), text(activity, R.id.order_date_text_view));
        assertEquals("配送时间：" + DateFormat.format("yyyy-MM-dd", order.get("fdeliverDate").getAsLong()), text(activity, R.id.order_deliver_date_text_view));
        assertEquals("收货地址：广东省广州市天河区天河路100号", text(activity, R.id.address_text_view));
        assertEquals("收货人：张三", text(activity, R.id.address_person_text_view));
        LinearLayout goods = (LinearLayout) activity.findViewById(R.id.order_item_goods_list_layout);
        assertEquals("东北大米", ((TextView) goods.getChildAt(0).findViewById(R.id.goods_name_text_view)).getText().toString());
        // ServerCalls orders two of product 101, hence the quantity 2 after the unit price.
        assertEquals("¥39.90 × 2", ((TextView) goods.getChildAt(0).findViewById(R.id.amount_text_view)).getText().toString());

        View cancel = activity.findViewById(R.id.cancel_order_text_view);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // The click only opens a confirmation dialog; nothing is sent until the positive button is
        // pressed on the next line.
        cancel.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the cancel request returns, so the test waits on
        // isFinishing instead of asserting at once.
        TestSupport.waitUntil("the screen to close", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Reading the order through the API checks the state the server holds, not only what the
        // screen showed.
        JsonObject onServer = TestSupport.call(ApiGateway.API.ORDER_DETAIL, "orderId", order.get("fid").getAsString()).getAsJsonObject();
        assertEquals("已取消", onServer.get("fstatusDes").getAsString());
    }

    @Test
    public void deliveringOrderHasNoCancelButton() {
        MyOrderDetailActivity activity = open("701");
        assertEquals("订单状态：配送中", text(activity, R.id.order_state_text_view));
        assertEquals("收货地址：广东省广州市天河区天河路100号", text(activity, R.id.address_text_view));
        assertEquals(View.GONE, activity.findViewById(R.id.cancel_order_text_view).getVisibility());
    }
}
