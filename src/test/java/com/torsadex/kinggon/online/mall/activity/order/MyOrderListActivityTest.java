/*
 * One scenario drives the order list screen, whose pager holds one PlaceholderFragment per order
 * state, keyed by the "arg_section_id" argument. tab() finds a fragment by that key, and list()
 * gives its CardRecyclerView. cards() turns the cards into one comparable list: the bill number
 * for each order card and the layout id for any other card. The test checks the all and pending
 * tabs and the empty complete tab. It then adds ten pending orders to cover refresh, paging and a
 * confirmed cancel.
 */
package com.torsadex.kinggon.online.mall.activity.order;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonObject;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.scwsl.card.Card;
import com.torsadex.scwsl.card.CardRecyclerView;
import com.torsadex.scwsl.card.CardRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Orders by state, empty state with hot goods, refresh, load more, cancel with confirm. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderListActivityTest {

    /**
     * Returns null when no fragment carries that state, which is why the wait on the complete tab
     * checks for null before using it.
     */
    private static MyOrderListActivity.PlaceholderFragment tab(MyOrderListActivity activity, String status) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (status.equals(fragment.getArguments().getString("arg_section_id"))) {
                return (MyOrderListActivity.PlaceholderFragment) fragment;
            }
        }
        return null;
    }

    private static CardRecyclerView list(MyOrderListActivity activity, String status) {
        return (CardRecyclerView) tab(activity, status).getView().findViewById(R.id.card_recycler_view);
    }

    /** The layout of each card, and the bill number of each order card. */
    private static List<Object> cards(CardRecyclerView list) {
        CardRecyclerViewAdapter adapter = list.getAdapter();
        List<Object> cards = new ArrayList<>();
        // The loop has no size bound; it stops at the first index where getCard returns null, so
        // it relies on getCard returning null past the end.
        for (int i = 0; adapter.getCard(i) != null; i++) {
            Card card = adapter.getCard(i);
            cards.add(card.getProvider().getLayoutId() == R.layout.card_my_order_iem
                    ? ((JsonObject) card.getData()).get("fbillNo").getAsString() : card.getProvider().getLayoutId());
        }
        return cards;
    }

    @Test
    public void listsOrdersByStateLoadsMoreAndCancels() {
        TestSupport.signIn("demo", "123456");
        MyOrderListActivity activity = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        CardRecyclerView all = list(activity, "");
        CardRecyclerView pending = list(activity, "0");
        TestSupport.waitUntil("all orders", () -> cards(all).size() == 2);
        // Before the test adds orders, the demo user has two orders, listed with the later bill
        // number first, and only one of them is pending.
        assertEquals("[KG20250215702, KG20250301701]", cards(all).toString());
        TestSupport.waitUntil("pending orders", () -> cards(pending).size() == 1);
        assertEquals("[KG20250215702]", cards(pending).toString());
        // none complete: the empty card, then "may want to buy" and the hot goods
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Item 3 is the tab with state "7". More than two cards means the hot goods have arrived
        // after the empty card and the heading card.
        TestSupport.waitUntil("the hot goods", () -> tab(activity, "7") != null && cards(list(activity, "7")).size() > 2);
        List<Object> complete = cards(list(activity, "7"));
        assertEquals(R.layout.card_my_order_empty, complete.get(0));
        assertEquals(R.layout.card_empty_may_want_to_buy, complete.get(1));
        assertEquals(R.layout.card_tab_home_hot_item, complete.get(2));

        List<String> bills = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Inserting each new bill at index 0 gives newest-first order, as the list shows it.
            // Appending the existing pending order last makes eleven bills.
            bills.add(0, ServerCalls.addPendingOrder().get("fbillNo").getAsString());
        }
        bills.add("KG20250215702");
        // A refresh reloads from the first page, which holds ten orders, so the eleventh can only
        // come from paging.
        tab(activity, "0").onRefresh();
        TestSupport.waitUntil("the first page", () -> cards(pending).size() == 10);
        assertEquals(bills.subList(0, 10), cards(pending));

        // Scrolling to the last adapter position makes the list ask for the next page.
        pending.scrollToPosition(pending.getAdapter().getItemCount() - 1);
        TestSupport.waitUntil("the next page", () -> cards(pending).size() >= 11);
        // The extra wait lets any further load finish, so the full equality below would also catch
        // a page loaded twice.
        TestSupport.settle(300);
        assertEquals(bills, cards(pending));

        // cancel the newest order, confirmed
        pending.scrollToPosition(0);
        TestSupport.settle(100);
        // A view holder exists for position 0 only once it is laid out again, hence the scroll and
        // the wait before this lookup.
        pending.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel_order_text_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling the first bill removes its card, leaving the other ten of the eleven in the
        // same order.
        TestSupport.waitUntil("the pending list without it", () -> !cards(pending).contains(bills.get(0)) && cards(pending).size() == 10);
        assertEquals(bills.subList(1, 11), cards(pending));
    }
}
